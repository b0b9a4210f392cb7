package dsim.interfaces;

import dsim.interfaces.connector.Connector;

import java.util.StringTokenizer;

import javax.swing.JComponent;

/** An abstract DSIM component.
 */
public interface DsimComponent {

    /** Get the component's name.
     *
     * @return The component's name.
     */
    public String getName();

    /** Carry out the specified command.
     *
     * @param cmd The command code.
     * @param cln The command line parameters.
     */
    public void doCommand(int cmd,
                          StringTokenizer cln)
          throws DsimComponentException;


    /** Get the connector associated with the specified plug/socket name.
     *
     * @param name The plug/socket name.
     * @return The connector.
     */
    public Connector getConnector(String name);

    /** Get the window (JComponent) to be displayed on the DSIM workspace.
     *
     * @return The GUI component to be displayed.
     */
    public JComponent getGUI() throws DsimComponentException;

}
