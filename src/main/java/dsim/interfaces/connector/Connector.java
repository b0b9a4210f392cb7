package dsim.interfaces.connector;

/** Provides an interface for managing connections between DSIM or
 * hardware components.
 */
public interface Connector {
    
    /** Connect itself to given connector. This method succeeds, if and
     *  only if both Connectors are unconnected and are of the opposite
     *  type (plug/socket).
     */
    public void connect(Connector c) throws ConnectorException;
    
    /** Disconnect itself. Unconditionally makes the current connection 
     *  terminated.
     */
    public void disconnect();
    
    /** Provides the query mechanism for checking the connection status.
     *  Both connected Connectors will return true from this method.
     *
     * @return <b>True</b> if The Connector is connected, <b>false</b>
     * otherwise.
     */
    public boolean isConnected();

}
