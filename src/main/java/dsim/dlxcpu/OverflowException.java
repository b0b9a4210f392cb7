package dsim.dlxcpu;

/** Signals overflow from some arithmetic instruction.
 */
public class OverflowException extends Exception {
  /**
   * Fixed serial version so serialized instances stay compatible across builds.
   */
  private static final long serialVersionUID = 0;

  /** No argument constructor. */
  public OverflowException() {
    super();
  }

}
