package dsim.interfaces.connector;

/** Exception indicating that the connection operation was unsuccessfull.
 */
public class ConnectorException extends Exception {
    /**
     * Fixed serial version so serialized instances stay compatible across builds.
     */
    private static final long serialVersionUID = 0;

    /** Default constructor. */
    public ConnectorException() {
        super();
    }
    /** Constructor specifying user's message.
     *
     * @param s The message.
     */
    public ConnectorException(String s) {
        super(s);
    }

}
