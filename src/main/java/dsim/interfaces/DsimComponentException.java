package dsim.interfaces;

/** Exception thrown by DsimComponent interface.
 */
public class DsimComponentException extends Exception {
    /**
     * Fixed serial version so serialized instances stay compatible across builds.
     */
    private static final long serialVersionUID = 0;

    /** Creates an Exception with the specified detail message.
     *
     * @param s Detail message.
     */
    public DsimComponentException(String s) {
        super(s);
    }

}
