package dsim.lights;

import dsim.interfaces.DsimComponent;
import dsim.interfaces.DsimComponentException;
import dsim.interfaces.connector.Connector;
import dsim.lib.devicegui.DeviceGUI;
import dsim.lib.gui.AboutWindow;
import dsim.lib.gui.RegisterWindow;
import dsim.lib.register.Register;
import dsim.lib.util.Dbg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * This class is a DSim device that does nothing but show the bits of its
 * register on lights.  It can serve as a skeleton for writing other
 * device drivers.
 *
 * The device has a single 32-bit register, called lights, whose bits
 * are shown as lights (LEDs).  The register is on the slave DLX-bus at
 * the address given as the first argument.
 *
 * The driver responds to the commands examine, deposit, show, about
 * and help.
 */
public class Lights implements DsimComponent, ActionListener {
    // General
    private String              deviceName;
    private int                 deviceAddr;
    // Our interface with the computer
    private LightsComp          guts;
    // Interface with the DSim framework
    private DeviceGUI           icon;
    private RegisterWindow      registerWindow;
    private JMenuItem           registerMenuItem;
    private LightsWindow        lightsWindow;
    private JMenuItem           lightsMenuItem;
    private AboutWindow         aboutWindow;
    private JMenuItem           aboutMenuItem;


    public Lights(String name, String[] args)
        throws DsimComponentException
    {
        deviceName = name;
        // The icon and the windows are created later by getGUI()
        icon = null;

        // Compute device address from the first argument
        if (args.length == 0)
            throw new DsimComponentException("Syntax is: ADDRESS");
        try {
            // Only the first argument is read.
            deviceAddr = dsim.lib.util.Number.parseHexInt(args[0]);
        } catch (NumberFormatException e) {
            throw new DsimComponentException("ADDRESS is not a valid hex number: " + args[0]);
        }

        Dbg.msg("Lights: name=" + name +
            " addr=" + dsim.lib.util.Number.toHexString(deviceAddr) + " ...");
        // The address is fixed here, and the bus plug created inside LightsComp reports it as its
        // base for its whole life.
        guts = new LightsComp(name, deviceAddr);
        Dbg.msg("Lights: ... completed");
    }


    public Connector getConnector(String name) {
        // Only the name "dlxbus" returns a connector; any other name gives null.
        return guts.getConnector(name);
    }


    public String getName() {
        return deviceName;
    }


    public void doCommand(int argc, StringTokenizer args)
        throws DsimComponentException
    {
        // A command line with no tokens falls through to the help branch.
        String      cmd = "help";

        // If args.len==0, default command is help
        if (args.hasMoreTokens()) {
            cmd = args.nextToken();
        }

        // ###################################################################
        // "examine"
        //  Syntax is: examine
        //  This command examines the value of the lights register
        if (cmd.equals("examine") || cmd.equals("exam")) {
            Register r;
            // The register is looked up by the name "lights", which must match the name given when
            // LightsComp creates it.
            r = guts.registers.get("lights");
            System.out.println(dsim.lib.util.Number.toString(16, r.examine()));
            return;
        }

        // ###################################################################
        // "deposit"
        //  Syntax is: deposit NUMBER
        //  This command changes the lights by overwriting the lights
        //  register with an arbitrary value
        if (cmd.equals("deposit") || cmd.equals("dep")) {
            // countTokens counts what is left after the command word, so exactly one operand is
            // required.
            if (args.countTokens() != 1) {
                throw new DsimComponentException("Syntax is: \"deposit NUMBER\"");
            }
            int num = 0;
            try {
                // This parser may accept more than one radix, unlike parseHexInt used for the
                // address.
                num = dsim.lib.util.Number.parseInt(args.nextToken());
            } catch (NumberFormatException e) {
                throw new DsimComponentException("NUMBER is not valid");
            }
            // This writes without going through the bus, so no address check is made.
            guts.registers.get("lights").deposit(num);
            return;
        }

        // ###################################################################
        // "show"
        //  Syntax is: show (lights|register)
        //  This command pops up a window that shows either the light display
        //  or the lights register
        if (cmd.equals("show")) {
            if (args.countTokens() != 1) {
                throw new DsimComponentException("Syntax is: \"show WINDOW\"  where WINDOW=register|lights");
            }
            String win = args.nextToken();

            if (win.equals("register")) {
                // The windows exist only after getGUI has run; before then "show" does nothing and
                // raises no error.
                if (registerWindow == null)
                    return;
                registerWindow.setVisible(true);
                return;
            }

            if (win.equals("lights")) {
                if (lightsWindow == null)
                    return;
                lightsWindow.setVisible(true);
                return;
            }

            throw new DsimComponentException("Unknown WINDOW \"" + win + "\"");
        }

        // ###################################################################
        // "about"
        //  Syntax is: about
        //  This command prints some information about the simulated
        //  device and its author
        if (cmd.equals("about")) {
            // aboutWindow is created only in getGUI; without the GUI the command is ignored.
            if (aboutWindow != null)
                aboutWindow.print();
            return;
        }

        // ###################################################################
        // "help"
        //  Syntax is: help
        //  This command prints a list of this driver's useful commands
        if (cmd.equals("help")) {
            System.out.println("Commands are:");
            System.out.println("examine");
            System.out.println("deposit NUMBER");
            System.out.println("show lights");
            System.out.println("show register");
            System.out.println("help");
            System.out.println("about");
            return;
        }

        // ###################################################################
        // ###################################################################
        // All other commands are unrecognised

        throw new DsimComponentException("Unknown command \"" + cmd + "\"");
    }


    /**
     * This method returns the AWT graphical item to be used by the
     * framework in the main Dsim screen.  DSim calls this method
     * on component creation and thereafter displays the returned
     * value.  If a null is returned from this method, then DSim
     * assumes that the component is text-only.
     * This method creates the icon, our windows, and their menu items.
     */
    public JComponent getGUI()
        throws DsimComponentException
    {
        // Repeated calls return the same icon, so windows and menu items are built only once.
        if (icon != null)
            return icon;

        // Create device main window and its menu item descriptors
        icon = new DeviceGUI("Lights", deviceName);

        // Create the lights window
        lightsWindow = new LightsWindow(deviceName, guts);

        // Create the lights window menu item
        lightsMenuItem = new JMenuItem("Lights");
        // All three menu items share this object as listener; actionPerformed tells them apart by
        // the source.
        lightsMenuItem.addActionListener(this);
        icon.addMenuItem(lightsMenuItem);

        // Create the register window
        registerWindow = new RegisterWindow(deviceName, guts.registers);

        // Create the register window menu item
        registerMenuItem = new JMenuItem("Register");
        registerMenuItem.addActionListener(this);
        icon.addMenuItem(registerMenuItem);

        // Create the about window and its menu item
        aboutWindow = new AboutWindow(deviceName, deviceAddr);
        // Each addText call adds one line to the about text, in the order of the calls.
        aboutWindow.addText("At $Revision: 561 $");
        aboutWindow.addText("Written & edited by:");
        aboutWindow.addText("Alex Example (alex@mail.example)");
        aboutWindow.addText("Sam Sample (sam@dept.example)");
        aboutMenuItem = new JMenuItem("About");
        aboutMenuItem.addActionListener(this);
        icon.addMenuItem(aboutMenuItem);

        return icon;
    }


    /**
     * The main Dsim device menu defines these menu items and this method
     * manages them;
     */
    public void actionPerformed(ActionEvent evt) {
        Object      source;

        // Comparing by reference works because every menu item is a separate object made in
        // getGUI.
        source = evt.getSource();

        // Lights
        if (source == lightsMenuItem) {
            lightsWindow.setVisible(true);
        }

        // Register
        if (source == registerMenuItem) {
            registerWindow.setVisible(true);
        }

        // About
        if (source == aboutMenuItem) {
            aboutWindow.show();
        }
    }
}
