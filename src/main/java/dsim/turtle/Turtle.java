/*
 * Sits between the simulator and the Turtle device: the constructor parses a hexadecimal base
 * address and builds a TurtleComp, which owns the registers, the turtle data and the bus plug. The
 * simulator then asks this class for connectors, for text commands through doCommand and for its
 * GUI. getGUI builds the turtle, register, control and about windows and their menu items once and
 * caches the result. The window fields are set only there, so menu clicks and the show command
 * rely on getGUI having run first.
 */
package dsim.turtle;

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
 * Turtle device component is responsible for forwarding requests to
 * Turtle device connector and feedbacks GUI.
 */
public class Turtle implements DsimComponent, ActionListener {
	public static final int DELAY = 200;

	private int deviceAddress;
	private final int deviceSize = 8;
	private String deviceName;

	// GUI
	private TurtleWindow turtleWindow;	// turtle graphics
	private RegisterWindow registerWindow;
	private ControlWindow controlWindow;
	private AboutWindow aboutWindow;
	protected TurtleComp turtleComp;	// Turtle device connector
	private DeviceGUI deviceGui;

	private JMenuItem aboutMenuItem;
	private JMenuItem turtleMenuItem;
	private JMenuItem registerMenuItem;
	private JMenuItem controlMenuItem;

	private int delay;

	/**
	 * Constructs the Turtle device component.
	 */
	public Turtle(String name, String[] args) {
		deviceName = name;

		try {
			// The first argument is read as a hexadecimal address; on a bad value the message is
			// printed and a new NumberFormatException without the original text is thrown, so
			// construction fails.
			deviceAddress = dsim.lib.util.Number.parseHexInt(args[0]);
		}
		catch (NumberFormatException e) {
			System.err.println("Turtle: invalid address:" + args[0]);
			throw new NumberFormatException();
		}

		Dbg.msg("Turtle: name=" + deviceName +
			" addr=" + dsim.lib.util.Number.toHexString(deviceAddress) + " ...");

		// Every later register, window and connector request reaches the device through this one
		// TurtleComp.
		turtleComp = new TurtleComp(deviceName, deviceAddress);

		Dbg.msg("Turtle: ...completed");
	}

	/*
	* Process menu items events
	*/
	public void actionPerformed(ActionEvent e) {
		// Sources are compared by identity against the menu items created in getGUI.
		Object obj = e.getSource();

		if (obj == turtleMenuItem) {
			turtleWindow.setVisible(true);
			return;
		}

		if (obj == registerMenuItem) {
			registerWindow.setVisible(true);
			return;
		}

		if (obj == controlMenuItem) {
			controlWindow.setVisible(true);
			return;
		}

		if (obj == aboutMenuItem) {
			aboutWindow.show();
			return;
		}
	}

	/*
	* This method is called by the simulator to query for the Turtle
	* device component name.
	*/
	public String getName() {
		return deviceName;
	}

	public Connector getConnector(String name) {
		// TurtleComp returns its plug only when the name matches the plug's own name, and null
		// otherwise.
		return turtleComp.getConnector(name);
	}

	/**
	* This function is needed by the simulator to execute Turtle
	* simulator	commands.
	*/
	public void doCommand (int cmdCode, StringTokenizer tokens)
		throws DsimComponentException {

		// With no tokens at all the command falls back to help, so an empty command prints the
		// command list.
		String cmdStr = "help";

		// Get the command string
		if (tokens.hasMoreTokens()) {
			// Only the command word is lowercased; register names are looked up as typed.
			cmdStr = tokens.nextToken().toLowerCase();
		}

		if (cmdStr.equals("deposit") || cmdStr.equals("dep")) {
			// countTokens counts only what is left after the command word, so "deposit
			// dataRegister 10" passes with exactly two.
			if (tokens.countTokens() != 2) {
				throw new DsimComponentException("Syntax is: deposit REGISTER VALUE");
			}

			String regStr = tokens.nextToken();
			Register theReg = turtleComp.registers.get(regStr);

			if (theReg == null) {
				throw new DsimComponentException("Unknown register \"" + regStr + "\"");
			}

			String valStr = tokens.nextToken();
			int val;

			try {
				val = dsim.lib.util.Number.parseInt(valStr);
			}
			catch (NumberFormatException e) {
				throw new DsimComponentException("Invalid hex number: \"" + valStr + "\"");
			}

			theReg.deposit(val);
			return;
		}

		if (cmdStr.equals("examine") || cmdStr.equals("exam")) {
			if (tokens.countTokens() != 1) {
				throw new DsimComponentException("Syntax is: examine REGISTER");
			}

			String theRegStr = tokens.nextToken();
			Register theReg = turtleComp.registers.get(theRegStr);
			if (theReg == null) {
				throw new DsimComponentException("Unknown register: " + theRegStr);
			}

			// The examined value is always printed in hexadecimal.
			System.out.println(dsim.lib.util.Number.toHexString(theReg.examine()));
			return;
		}

		if (cmdStr.equals("fwrite")) {
			if (tokens.countTokens()!=1) {
				throw new DsimComponentException(
					"Syntax is: fwrite FILENAME");
			}

			String theRegStr = tokens.nextToken();
			// fopen flushes and closes any file already open; movements are written out only
			// later, when fclose calls fwrite.
			turtleComp.fopen(theRegStr);
			return;
		}

		if (cmdStr.equals("fclose")) {
			// fclose writes every recorded movement and then closes the file, and does nothing
			// when no file is open.
			turtleComp.fclose();
			return;
		}

		if (cmdStr.equals("show")) {
			if (tokens.countTokens()!=1) {
				throw new DsimComponentException("Syntax is: show WINDOW");
			}

			String windowName = tokens.nextToken().toLowerCase();

			// The window name was lowercased, so "Registers" and "registers" both match.
			if (windowName.equals("registers")) {
				registerWindow.setVisible(true);
				return;
			}

			if (windowName.equals("turtle")) {
				turtleWindow.setVisible(true);
				return;
			}

			throw new DsimComponentException("Unknown WINDOW \"" + windowName + "\"");
		}

		if (cmdStr.equals("reset")) {
			// The control register goes back to the ready bit, the data register to 0, and the
			// turtle data is reset.
			turtleComp.reset();
			return;
		}

		if (cmdStr.equals("about")) {
			// Before getGUI has run there is no about window, so nothing is printed.
			if (aboutWindow != null)
				aboutWindow.print();
			return;
		}

		if (cmdStr.equals("help")) {
			System.out.println("Commands are:");
			System.out.println("nice on|off");
			System.out.println("examine REGISTER");
			System.out.println("deposit REGISTER NUMBER");
			System.out.println("fwrite FILENAME");
			System.out.println("fclose");
			System.out.println("reset");
			System.out.println("show turtle|registers");
			System.out.println("about");
			System.out.println("help");
			return;
		}

		throw new DsimComponentException("Turtle: Unknown command: " + cmdStr);
	}

	/**
	 * This method is called by the simulator to query for
	 * Turtle simulator GUI component.
	 */
	public JComponent getGUI() {
		// Repeated calls return the same DeviceGUI and do not create the windows again.
		if (deviceGui != null) {
			return deviceGui;
		}

		deviceGui = new DeviceGUI("Turtle", deviceName);

		// Add Turtle window to the device interface (DeviceGUI)
		turtleWindow = new TurtleWindow(deviceName, this, turtleComp.turtleData);
		// The turtle window shares the same TurtleData that TurtleComp updates from its registers.
		turtleMenuItem = new JMenuItem("Turtle");
		turtleMenuItem.addActionListener(this);
		deviceGui.addMenuItem(turtleMenuItem);

		// Add Register window to the device interface (DeviceGUI)
		registerWindow = new RegisterWindow(deviceName, turtleComp.registers);
		registerMenuItem = new JMenuItem("Registers");
		registerMenuItem.addActionListener(this);
		deviceGui.addMenuItem(registerMenuItem);

		// Add Control window to the device interface (DeviceGUI)
		controlWindow = new ControlWindow(deviceName + " - Controls", turtleComp.registers, turtleComp.turtleData);
		// The control window writes into the same register objects, so its commands go through the
		// control register's go-bit and ready check just like bus writes.
		controlMenuItem = new JMenuItem("Controls");
		controlMenuItem.addActionListener(this);
		deviceGui.addMenuItem(controlMenuItem);

		aboutWindow = new AboutWindow(deviceName, deviceAddress);
		aboutWindow.addText("At $Revision: 569 $.");
		aboutWindow.addText("Written & edited by:");
		aboutWindow.addText("Jordan Vale (jordan.vale@mail.example)");
		aboutWindow.addText("Sam Rivers (sam.rivers@mail.example)");
		aboutWindow.addText("Lee Marlow (lee.marlow@mail.example)");
		aboutMenuItem = new JMenuItem("About");
		aboutMenuItem.addActionListener(this);
		deviceGui.addMenuItem(aboutMenuItem);

		return deviceGui;
	}

	public void destroy() {
		// Only the turtle data is torn down here; the windows are left as they are.
		turtleComp.turtleData.destroy();
	}

	/**
	 * Constructs a Turtle device from the command-line arguments.
	 */
	public static void main(String args[]) {
		// No GUI is built here, since getGUI is not called.
		new Turtle("Turtle", args);
	}
}
