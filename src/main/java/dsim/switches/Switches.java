/*
 * Wraps a read-only switches device as a simulator component. The constructor builds the
 * bus-facing SwitchesComp, doCommand serves the text console, and getGUI lazily builds an icon
 * with three menu items whose clicks come back to actionPerformed. The windows and menu items
 * exist only after the first getGUI call, so console commands that touch a window check it for
 * null first, while actionPerformed is only reachable once the items exist. Console and GUI both
 * act on the same "switches" register held in SwitchesComp's table.
 */
package dsim.switches;

import dsim.interfaces.DsimComponent;
import dsim.interfaces.DsimComponentException;
import dsim.interfaces.connector.Connector;
import dsim.lib.devicegui.DeviceGUI;
import dsim.lib.gui.AboutWindow;
import dsim.lib.gui.RegisterWindow;
import dsim.lib.util.Dbg;
import dsim.lib.util.Number;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
	Add registers, commands, switches window, register window, about window.
*/
public class Switches implements DsimComponent, ActionListener {
	private String deviceName;
	
	//dlxbus slave device.
	private SwitchesComp switchesComp;
	
	//GUI part.
	private DeviceGUI icon;
	private SwitchesWindow switchesWindow;
	private JMenuItem switchesMenuItem;
	private RegisterWindow registerWindow;
	private JMenuItem registerMenuItem;
	private AboutWindow aboutWindow;
	private JMenuItem aboutMenuItem;
	
	//Constants.
	private int deviceAddr;	//Device address.
	
	/**
		Constructor.
		@param params params[0] is the hex device address.
		@throws DsimComponentException if the device address is not a valid hex number.
	*/
	public Switches(String deviceName, String[] params) throws DsimComponentException {
		this.deviceName = deviceName;
		
		//Test param format.
		try {
			// Only a NumberFormatException becomes a DsimComponentException; the parsed address
			// goes unchanged to SwitchesComp, which matches bus addresses against it.
			deviceAddr = Number.parseHexInt(params[0]);
		} catch (NumberFormatException e) {
			throw new DsimComponentException("Switches: deviceAddr is not a valid hex number");
		}
		
		Dbg.msg("Switches: name=" + deviceName + " addr=" + Number.toHexString(deviceAddr) + "...");
		switchesComp = new SwitchesComp(deviceName, deviceAddr);
		Dbg.msg("Switches: ...Completed");
	}
	
	public void destroy() {
		//Do nothing.
	}
	
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		
		// Sources are compared by identity with the menu items built in getGUI, and an event from
		// any other source is ignored.
		if (src == switchesMenuItem) {
			switchesWindow.setVisible(true);
		} else if (src == registerMenuItem) {
			registerWindow.setVisible(true);
		} else if (src == aboutMenuItem) {
			aboutWindow.show();
		}
	}
	
	// ----- DsimComponent interface ----------------------------------------
	
	public String getName() {
		return deviceName;
	}
	
	public void doCommand(int skipArg, StringTokenizer st)
			throws DsimComponentException {
		
		// With no tokens left, the command falls back to the help listing.
		String command = "help";
		if (st.hasMoreTokens()) {
			command = st.nextToken();
		}
		
		// ~~~~~~
		if (command.equals("examine") || command.equals("exam")) {
			// The value is read with examine rather than over the bus and printed in base 16.
			int value = switchesComp.registers
						.get("switches").examine();
			System.out.println(Number.toString(16, value));
			
		} else if (command.equals("deposit") || command.equals("dep")) {
			// Exactly one token must remain, so "deposit" alone or with extra words is rejected
			// before anything is parsed.
			if (st.countTokens() != 1) {
				throw new DsimComponentException("Syntax is: \"deposit NUMBER\"");
			} else {
				String arg = st.nextToken();
				int value = 0;
				try {
					value = Number.parseInt(arg);
				} catch (NumberFormatException e) {
					throw new DsimComponentException("NUMBER is not valid");
				}
				// This goes through deposit rather than the bus write path, whose override in
				// SwitchesComp keeps the old value.
				switchesComp.registers.get("switches")
						.deposit(value);
			}
			
			// ~~~~~~
		} else if (command.equals("show")) {
			if (st.countTokens() != 1) {
				throw new DsimComponentException("Syntax is: "+
						"\"show WINDOW\"  where WINDOW=register|switches");
			} else {
				String arg = st.nextToken();
				if (arg.equals("register")) {
					// Before getGUI has run the window does not exist, so the command returns
					// quietly instead of failing.
					if (registerWindow == null) {
						return;
					}
					registerWindow.setVisible(true);

				} else if(arg.equals("switches")) {
					if (switchesWindow == null) {
						return;
					}
					switchesWindow.setVisible(true);
				} else {
					throw new DsimComponentException(
							"Unknown WINDOW \"" + arg + "\"");
				}
			}
			
			// ~~~~~~
		} else if (command.equals("about")) {
			// aboutWindow is only created in getGUI(), so "about" before the GUI exists
			// is ignored.
			if (aboutWindow != null)
				aboutWindow.print();

		} else if (command.equals("help")) {
			System.out.println(deviceName + ": Commands are :");
			System.out.println("examine");
			System.out.println("deposit NUMBER");
			System.out.println("show switches");
			System.out.println("show register");
			System.out.println("help");
			System.out.println("about");
			
		} else {
			throw new DsimComponentException("Unknown command \"" + command + "\"");
		}
	}
	
	public Connector getConnector(String connectorName) {
		// Delegates the lookup, so an unknown connector name yields null rather than an exception.
		return switchesComp.getConnector(connectorName);
	}
	
	public JComponent getGUI() {
		//One-time requests.
		if (icon != null) {
			return icon;
		}

		//Compile GUI.
		icon = new DeviceGUI("Switches", deviceName);

		//Switches menu item.
		switchesWindow = new SwitchesWindow(deviceName, switchesComp);
		// SwitchesWindow creates its frame hidden; it is shown only from this menu item or the
		// "show switches" command.
		switchesMenuItem = new JMenuItem("Switches");
		switchesMenuItem.addActionListener(this);
		icon.addMenuItem(switchesMenuItem);

		//Register menu item.
		registerWindow = new RegisterWindow(deviceName, switchesComp.registers);
		registerMenuItem = new JMenuItem("Register");
		registerMenuItem.addActionListener(this);
		icon.addMenuItem(registerMenuItem);

		//About menu item.
		aboutWindow = new AboutWindow(deviceName, deviceAddr);
		aboutWindow.addText("At $Revision: 562 $.");
		aboutWindow.addText("Written & edited by:");
		aboutWindow.addText("Alex Writer (alex.writer@mail.example)");
		aboutWindow.addText("Sam Editor (sam.editor@mail.example)");
		aboutWindow.addText("Jo Maintainer (jo.maintainer@mail.example)");
		
		aboutMenuItem = new JMenuItem("About");
		aboutMenuItem.addActionListener(this);
		icon.addMenuItem(aboutMenuItem);
		
		return icon;
	}
}
