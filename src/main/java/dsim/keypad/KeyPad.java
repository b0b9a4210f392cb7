/*
 * Builds a keypad device for the simulator. The constructor parses its arguments and creates a
 * KeyPadComp, whose register takes the bus traffic. The keypad window shares that same register,
 * so a key press written there is what the bus reads back. The window, menu items and about window
 * are built only when getGUI first runs, so the "show" and "about" commands and the menu actions
 * depend on that call having happened. The refresh loop polls hasChanged and calls refreshTick.
 */
package dsim.keypad;

import dsim.interfaces.DsimComponent;
import dsim.interfaces.DsimComponentException;
import dsim.interfaces.connector.Connector;
import dsim.lib.devicegui.DeviceGUI;
import dsim.lib.gui.AboutWindow;
import dsim.lib.refreshable.Refreshable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

public class KeyPad implements DsimComponent, Refreshable, ActionListener {
    private int baseAddress;
    private final int memorySize = 4;
    private String  deviceName;

    private DeviceGUI deviceGUI;
    private KeyPadWindow keyPadWindow;
    private AboutWindow aboutWindow;

    private JMenuItem keyPadMenuItem;
    private JMenuItem aboutMenuItem;

    private KeyPadComp keyPadComp;

    // Scale factor for the button size
    private double ButtonSize = 1.5;
    // Number of columns in the keypad grid
    private int columns = 4;

    private boolean changed = false;

    private final String[] defaultLabels = {
        "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
        "A", "B", "C", "D", "E", "F"
    };
    private String[] labels;

    public KeyPad(String name, String[] args) throws DsimComponentException {
        deviceName  = name;

        try {
            // Only the base address is required
            baseAddress = dsim.lib.util.Number.parseHexInt(args[0]);
            if (args.length > 1) {
                // The column count is read as hex, so "10" gives 16 columns and "4" gives 4.
                columns = dsim.lib.util.Number.parseHexInt(args[1]);
            }
            if (args.length > 2) {
                // The button scale factor is read as a plain decimal, for example "1.5".
                ButtonSize = Double.parseDouble(args[2]);
            }
            // This is reached only if every numeric argument parsed; otherwise no keypad is made.
            keyPadComp  = new KeyPadComp(deviceName, baseAddress);
        }

        catch(NumberFormatException | ArrayIndexOutOfBoundsException e) {
            // A missing first argument (ArrayIndexOutOfBounds) and any malformed number both end
            // up here, and the exception reports the whole argument list.
            throw new DsimComponentException("KeyPad: invalid arg: " + Arrays.toString(args));
        }

        // Every argument after the third becomes one key label, in grid order. For example,
        // {"F000","3","1.5","1","2","3"} gives three labels, which fill one row of a three-column
        // grid.
        if (args.length > 3) {
            labels = new String[args.length - 3];
            for (int i = 0;  i < args.length - 3;  i++) {
                labels[i] = new String(args[i + 3]);
            }
        } else {
            // Without explicit labels the keypad shows the 16 hex digits; the default array itself
            // is shared, not copied.
            labels = defaultLabels;
        }
    }

    // DsimComponent
    public Connector getConnector(String name) {
        return keyPadComp.getConnector(name);
    }

    public void setName(String name) {
        deviceName  = name;
    }

    public String getName() {
        return deviceName;
    }

    public void doCommand(int port, StringTokenizer st) throws DsimComponentException {
        String cmd;

        // A command line with no tokens is treated as "help".
        if (st.hasMoreTokens()) {
             cmd = st.nextToken();
        }

        else {
             cmd = "help";
        }

        if (cmd.equals("examine") || cmd.equals("exam")) {
            // Prints the register value in hex; examine is used rather than a bus read.
            System.out.println(Integer.toHexString(keyPadComp.register.examine()));
        }
        else if (cmd.equals("deposit") || cmd.equals("dep")) {
            // Exactly one token must follow "deposit"; zero or more than one is a syntax error.
            if (st.countTokens() == 1) {
                try {
                    // Decimal, or "0x" or "R#" based up to any 32-bit word.
                    int val = dsim.lib.util.Number.parseInt(st.nextToken());
                    keyPadComp.register.deposit(val);
                }

                catch (NumberFormatException e) {
                    // A malformed number is only reported on stderr, so the caller gets no
                    // exception and the register is left unchanged.
                    System.err.println(deviceName + " deposit: bad number");
                    return;
                }
            } else {
                throw new DsimComponentException("Syntax is: \"deposit NUMBER\"");
            }
        }
        else if (cmd.equals("show")) {
            if (st.countTokens() == 1) {
                String what = st.nextToken();
                // Before getGUI has built the window, show does nothing.
                if (what.equals("register")) {
                    if (keyPadWindow != null)
                        keyPadWindow.showRegister();
                }
                else if (what.equals("keypad")) {
                    if (keyPadWindow != null)
                        keyPadWindow.setVisible(true);
                }
                else {
                    throw new DsimComponentException("Unknown WINDOW \"" + what + "\"");
                }
            } else {
                throw new DsimComponentException("Syntax is: \"show WINDOW\"  where WINDOW=register|keypad");
            }
        }
        else if(cmd.equals("about")) {
            // aboutWindow exists only after getGUI has run; before that the command is ignored.
            if (aboutWindow != null)
                aboutWindow.print();
        }
        else if (cmd.equals("help")) {
            System.out.println("Commands are:");
            System.out.println("examine");
            System.out.println("deposit NUMBER");
            System.out.println("show keypad");
            System.out.println("show register");
            System.out.println("help");
            System.out.println("about");
        }
        else {
            throw new DsimComponentException("Unknown command \"" + cmd + "\"");
        }
    }

    public JComponent getGUI() {
        // The GUI is built once, and later calls return the same DeviceGUI, so the window and menu
        // items are never duplicated.
        if (deviceGUI != null) {
            return deviceGUI;
        }
        deviceGUI = new DeviceGUI("KeyPad", deviceName);
        // Passing keyPadComp.register makes key presses in the window write the very register the
        // bus reads.
        keyPadWindow = new KeyPadWindow(this, deviceName, columns, keyPadComp.register, labels, ButtonSize);

        keyPadMenuItem = new JMenuItem("KeyPad");
        keyPadMenuItem.addActionListener(this);
        deviceGUI.addMenuItem(keyPadMenuItem);

        // The about window is given the device name and base address.
        aboutWindow = new AboutWindow(deviceName, baseAddress);
        aboutWindow.addText("Written & edited by:");
        aboutWindow.addText("Lee Morgan (lee@mail.example)");
        aboutWindow.addText("Kim Porter (kim@mail.example)");
        aboutWindow.addText("Pat Hughes (pat@mail.example)");
        aboutMenuItem = new JMenuItem("About");
        aboutMenuItem.addActionListener(this);
        deviceGUI.addMenuItem(aboutMenuItem);

        return deviceGUI;
    }

    public void destroy() {
        if (keyPadWindow != null)
            keyPadWindow.dispose();
    }

    /**
     * Handles the two menu items added in getGUI; both fields are null before getGUI runs, so no
     * other source can match them.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        if (source == keyPadMenuItem) {
            keyPadWindow.setVisible(true);
        }
        if (source == aboutMenuItem) {
            aboutWindow.show();
        }
    }

    // Refreshable
    public boolean hasChanged() {
        // Returns the flag and clears it in one step, so each change is reported once.
        boolean ret = changed;
        changed = false;
        return ret;
    }

    /**
     * Repaints the keypad while it is on screen; otherwise it only sets the flag that hasChanged
     * reports.
     */
    public void refreshTick() {
        if (keyPadWindow.isShowing()) {
            keyPadWindow.repaint();
        } else {
            changed = true;
        }
    }

    // Have a little test...
    public static void main(String[] args) throws DsimComponentException
    {
        // Only builds the device from command-line arguments; no window is created or shown.
        new KeyPad("Test KeyPad", args);
    }
}
