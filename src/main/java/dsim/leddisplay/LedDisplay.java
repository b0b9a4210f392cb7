package dsim.leddisplay;

import dsim.interfaces.DsimComponent;
import dsim.interfaces.connector.Connector;
import dsim.lib.devicegui.DeviceGUI;
import dsim.lib.gui.AboutWindow;
import dsim.lib.refreshable.Refreshable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * Simulator device wrapping LedDisplayComp; the GUI is built lazily, on the first getGUI call.
 */
public class LedDisplay implements DsimComponent, Refreshable, ActionListener {
    private int baseAddress;
    private String deviceName;
    private DeviceGUI deviceGUI;
    private JMenuItem ledDisplayMenuItem;
    private JMenuItem aboutMenuItem;
    private LedDisplayWindow ledDisplayWindow;
    private AboutWindow aboutWindow;
    private LedDisplayComp ledDisplayComp;
    private boolean changed = false;
    
    /**
     * Constructor for the LedDisplay object
     */
    public LedDisplay(String name, String[] args) {
        // Six digits unless a second argument gives another count.
        int numDigits=6;
        deviceName = name;
        try{
            // args[0] is required; if it does not parse, baseAddress stays 0 and construction goes
            // on.
            baseAddress = dsim.lib.util.Number.parseHexInt(args[0]);
        }catch(NumberFormatException e){
            System.err.println("LedDisplay: invalid base address: " + args[0]);
        }
        if (args.length > 1) {
            try{
                // The digit count is parsed as hexadecimal, so "10" means sixteen digits.
                numDigits = dsim.lib.util.Number.parseHexInt(args[1]);
            }catch(NumberFormatException e){
                System.err.println("LedDisplay: invalid base address: " + args[0]);
            }
        }
        // The register count is fixed here from numDigits and the window built later shares the
        // same array.
        ledDisplayComp = new LedDisplayComp(deviceName,baseAddress,numDigits);
    }
    
    /**
     * Sets the name attribute of the LedDisplay object
     */
    public void setName(String name) {
        deviceName = name;
    }
    
    /**
     * Gets the connector attribute of the LedDisplay object
     */
    public Connector getConnector(String name) {
        return ledDisplayComp.getConnector(name);
    }
    
    /**
     * Gets the name attribute of the LedDisplay object
     */
    public String getName() {
        return deviceName;
    }
    
    /**
     * Handles a command; this device has none
     */
    public void doCommand(int cmd, StringTokenizer st) {
        return;
    }
    
    /**
     * Gets the gUI attribute of the LedDisplay object
     */
    public JComponent getGUI() {
        // Later calls return the same GUI, so the window and menu items are created only once.
        if (deviceGUI != null)
            return deviceGUI;
        deviceGUI = new DeviceGUI("LedDisplayPad", deviceName);
        ledDisplayWindow = new LedDisplayWindow(this,ledDisplayComp.nrDigits(),ledDisplayComp.registers,deviceName);
        ledDisplayMenuItem = new JMenuItem("LedDisplay");
        ledDisplayMenuItem.addActionListener(this);
        deviceGUI.addMenuItem(ledDisplayMenuItem);
        aboutWindow = new AboutWindow(deviceName,baseAddress);
        aboutWindow.addText("Written & edited by:");
        aboutWindow.addText("Alex Sample (alex@mail.example)");
        aboutWindow.addText("Jordan Doe (jordan@mail.example)");
        aboutWindow.addText("Casey Roe (casey@mail.example)");
        aboutMenuItem = new JMenuItem("About");
        aboutMenuItem.addActionListener(this);
        deviceGUI.addMenuItem(aboutMenuItem);
        return deviceGUI;
    }
    
    /**
     * Destroys the object
     */
    public void destroy() 
    {
    }
    
    /**
     * Called when a menu item is selected 
     */
    public void actionPerformed(ActionEvent ev) {
        Object src = ev.getSource();
        // These fields are set only by getGUI; before that no event source matches them.
        if ( (src == ledDisplayMenuItem))
            ledDisplayWindow.setVisible(true);
        if ( (src == aboutMenuItem))
            aboutWindow.show();
    }
    
    /**
     * Gets an indication of a state change since this method was last called
     */
    
    public boolean hasChanged() {
        // Reading the flag clears it, so each change is reported once.
        boolean result = changed;
        changed = false;
        return result;
    }
    
    /**
     * Repaints the window if it is showing, otherwise marks a change
     */
    public void refreshTick() {
        // getGUI must have run first, since ledDisplayWindow is created there.
        if (ledDisplayWindow.isShowing()) {
            ledDisplayWindow.repaint();
        } else {
            changed = true;
        }
    }
    public static void main(String[] args){
      new LedDisplay("Test LED", args);
    }
}
