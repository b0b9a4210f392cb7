package dsim.interfaces.dlxbus;

/** Usual error condition used for calling methods on DLXBus.
 */
public class DlxbusError extends Exception {
    /**
     * Fixed serial version so serialized instances stay compatible across builds.
     */
    private static final long serialVersionUID = 0;

    /** Constructor with the error description parameter.
     *
     * @param s The textual description of the error condition.
     */
    public DlxbusError(String s) {
        super(s);
    }

}
