package dsim.dlxcpu;

import dsim.interfaces.DsimComponent;
import dsim.interfaces.DsimComponentException;
import dsim.interfaces.connector.Connector;
import dsim.interfaces.dlxbus.DlxbusPlug;
import dsim.lib.devicegui.DeviceGUI;
import dsim.lib.gui.AboutWindow;
import dsim.lib.register.Register;
import dsim.lib.util.Dbg;
import dsim.lib.util.Number;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * This is the device wrapper for the Dlxcpu functional unit.
 */
public class Dlxcpu 
		implements DsimComponent, ActionListener {
	
	private String			deviceName;
	private DlxcpuComp		dlxcpu;
	private DeviceGUI		icon;
	
	private RegisterWindow		registerWindow;
	private JMenuItem			registerMenuItem;
	private ControlWindow		controlWindow;
	private JMenuItem			controlMenuItem;
	private BreakpointWindow	breakpointWindow;
	private JMenuItem			breakpointMenuItem;
	private AboutWindow			aboutWindow;
	private JMenuItem			aboutMenuItem;
	private JMenuItem			loadMenuItem;

	
	public Dlxcpu(String name, String[] initValues)
			throws DsimComponentException {
		deviceName = name;
		// A null icon tells getGUI that the GUI has not been built yet and must be created on
		// first call.
		icon = null;		// to signal that a new GUI is needed
		Dbg.msg("Cpu: name=" + name);	
		dlxcpu = new DlxcpuComp(name);
		Dbg.msg("Dlxcpu: ...Completed");
	}

	// ******************
	// Device interface
	// ******************
	public void destroy() {
		// Nothing to do here
	}
	
	/**
	 * Connector lookup is handed straight to the functional unit, so the names it accepts are the
	 * ones that unit defines.
	 */
	public Connector getConnector(String connName)  {
		return dlxcpu.getConnector(connName);
	}
	
	public String getName() {
		return deviceName;
	}

	/**
	 * Parses and dispatches the commands entered by the user for
	 * this device.
	 */
 	public void doCommand(int cmdId, StringTokenizer cmdLine) {
		// With no tokens at all the command falls back to "help", so an empty command line prints
		// the command list.
		String cmd = "help";
		int addr;
		
 		if (cmdLine.hasMoreTokens()) {
			cmd = cmdLine.nextToken();
		}
		
		if(cmd.equals("bp")) {
 			// bp - list all breakpoints
 			System.out.println(dlxcpu.bpList());

		} else if(cmd.equals("bpclr")) {
 			// bpclr <address> - clear a breakpoint at <address>
			if(!cmdLine.hasMoreTokens()) {
				System.err.println("Address expected");
				return;
			}
			String addrStr = cmdLine.nextToken();
			try {
				// Breakpoint addresses are always read as hex. On a parse failure the command
				// returns before touching the breakpoint list.
				addr = Number.parseHexInt(addrStr);
			} catch (NumberFormatException nfe) {
				System.err.println(addrStr + " is not a valid hex address");
				return;
			}
			dlxcpu.bpClear(addr);

		} else if(cmd.equals("bpset")) {
			//  bpset <address> - set a breakpoint at <address> 
			if(!cmdLine.hasMoreTokens()) {
				System.err.println("Address expected");
				return;
			}
			String addressString = cmdLine.nextToken();
			try {
				// Same hex-only parsing as bpclr. A bad address leaves the breakpoints unchanged.
				addr = Number.parseHexInt(addressString);
			} catch (NumberFormatException nfe) {
				System.err.println(addressString + " is not a valid address");
				return;
			}
		
			dlxcpu.bpSet(addr, true, true, true, -1);
		
		} else if(cmd.equals("deposit") || cmd.equals("dep")) {
			if(cmdLine.countTokens() != 2) {
				System.err.println("\"dep\" requires two parameters: the register, and the data to deposit.");
				System.err.println("e.g. \"dlx dep r1 0xdeadbeef\"");
				return;
			}
			
			String regName = cmdLine.nextToken();
			Register reg = dlxcpu.getRegister(regName);
			if(reg == null) {
				System.out.println("Register "+regName+" doesn't exist.");
				return;
			}			
			String dataString = cmdLine.nextToken();
			int data;
			try {
				// Register data uses the general number parser, unlike the hex-only breakpoint
				// addresses.
				data = Number.parseInt(dataString);
			} catch (NumberFormatException nfe) {
				System.err.println(dataString + " is not a valid number");
				return;
			}
			reg.write(data);
			
		} else if(cmd.equals("examine") || cmd.equals("exam")) {
			
			if (cmdLine.countTokens() != 1) {
				System.err.println("\"exam\" requires only one argument: the register to examine.");
				System.err.println("e.g. \"dlx exam r21\"");
				return;
			}
			
			String regName = cmdLine.nextToken();
			Register reg = dlxcpu.getRegister(regName);
			if(reg == null) {
				System.err.println("Register "+regName+" doesn't exist.");
				return;
			}
			System.out.println( Number.toHexString(reg.examine()) );
					
		} else if(cmd.equals("load")) {
			
			// load <filename> - load a "*.dlx" file
			if(!cmdLine.hasMoreTokens()) {
				System.err.println("Filename expected");
				return;
			}
			String filename = cmdLine.nextToken();
			// The extension is appended only when missing, so "prog" and "prog.dlx" both load
			// "prog.dlx".
			if(!filename.endsWith(".dlx")) {
				filename = filename + ".dlx";
			}
			try {
				// The "dlxbus" connector is cast to DlxbusPlug, so the loader writes memory
				// through the bus plug.
				MemoryLoader.loadFile(
						(DlxbusPlug) dlxcpu.getConnector("dlxbus"),
						dlxcpu, 
						filename);
			} catch(FileNotFoundException fne) {
				System.err.println( filename + " could not be found" );
			} catch(MemoryLoaderException mle) {
				System.err.print( filename + " is not correctly formatted: ");
				System.err.println( mle.getMessage() );
			}
			
		} else if(cmd.equals("reset")) {
			// reset - reset the CPU
			dlxcpu.reset();

		} else if(cmd.equals("run")) {
			// run - start executing instructions
			dlxcpu.start();

		} else if(cmd.equals("step")) {
			// step [<nrSteps>] - execute <nrSteps> instructions
			int nrSteps = 1;
			// Without an argument exactly one instruction is stepped.
			if(cmdLine.hasMoreTokens()) {
				String cmdValue = cmdLine.nextToken();

				try {
					nrSteps = Number.parseInt(cmdValue);
				} catch (NumberFormatException nfe) {
					System.err.println(cmdValue + " is not a valid number");
					return;
				}
				// Zero is let through and passed to step as is. Only negative counts are rejected.
				if(nrSteps < 0) {
					System.err.println("Nr steps must be positive");
					return;
				}
			}
			dlxcpu.step(nrSteps);
		
		} else if(cmd.equals("stop")) {
			// stop - stop executing instructions
			dlxcpu.stop();

		} else if(cmd.equals("tic")) {
			// tic [<tic_period>] - If no <tic_period>, display the
			// current tic, else, set the tic period in milliseconds
			if(!cmdLine.hasMoreTokens()) {
				// With no argument the current ticPeriod field is printed unchanged.
				System.out.println(dlxcpu.ticPeriod);
				return;
			}

			String ticStr = cmdLine.nextToken();
			try {
				// Integer.decode accepts decimal, 0x/# hex and leading-zero octal, so "16", "0x10"
				// and "020" all set a period of 16 ms.
				dlxcpu.setTic( Integer.decode(ticStr) );
			} catch (NumberFormatException nfe) {
				System.err.println(ticStr + " is not an integer.");
			} catch (IllegalArgumentException iae) {
				System.err.println(iae.getMessage());
			}
			
			//------------------------------------------------------
			// generic commands: help, show, about
			//------------------------------------------------------
		
		} else if(cmd.equals("help")) {
			// help - list the commands this device understands
			System.out.println("Valid commands for this device:");
			System.out.println("bp - list all breakpoints");
			System.out.println("bpclr - clear a breakpoint");
			System.out.println("bpset - set a breakpoint");
			System.out.println("dep r value - deposit value in register r");
			System.out.println("exam r - print the value in register r");
			System.out.println("load - load a (.dlx) file into memory");
			System.out.println("reset - reset the CPU");
			System.out.println("run - start executing instructions");
			System.out.println("step - execute one instruction");
			System.out.println("step n - execute n instructions");
			System.out.println("stop - stop executing instructions");
			System.out.println("tic - get/set the processor clock rate (ms)");

		} else if (cmd.equals("show")) {
			// show <panelname> - show a panel, if the GUI has been created
			if (!cmdLine.hasMoreTokens()) {
				System.err.println("show requires an arguments: the name of the panel to show: [control | registers | breakpoints]");
				return;
			}
			String panel = cmdLine.nextToken();
			if (panel.equals("registers")) {
				// The windows exist only after getGUI has run. Before that, "show" returns
				// silently without printing anything.
				if (registerWindow == null) return;
				registerWindow.setVisible(true);
			} else if (panel.equals("control")) {
				if (controlWindow == null) return;
				controlWindow.setVisible(true);				
			} else if (panel.equals("breakpoints")) {
				if (breakpointWindow == null) return;
				breakpointWindow.setVisible(true);				
			} else {
				System.err.println(deviceName+" show: Unknown panel");
			}
		} else if(cmd.equals("about")) {
			// about - print "about" window information, which exists only once getGUI has run
			if (aboutWindow != null)
				aboutWindow.print();
		} else {
			System.err.println("Cpu: " + deviceName + " does not understand \""+cmd+"\".");
		}			
	}

	/**
	 * Get a graphical representation for this component, built on the
	 * generic DeviceGUI. Its menu opens the register, control and
	 * breakpoint windows, loads a file and shows the about window.
	 * The icon is created only once.
	 */
	public JComponent getGUI()
			throws DsimComponentException {

		if(Dbg.isEnabled) Dbg.msg("DlxcpuDev.getGui...");
		// The icon and every window and menu item are built once and then reused. Later calls
		// return the same icon, and windows keep their state between openings.
		if(icon != null) return icon;

		// create the main icon, this will be returned by the method
		icon = new DeviceGUI("DLX cpu", deviceName);

		// register windows
		registerWindow = new RegisterWindow(deviceName, dlxcpu.getGeneralRegs());
		// Each menu item reports to this object; actionPerformed tells them apart by reference.
		registerMenuItem = new JMenuItem("Registers");
		registerMenuItem.addActionListener(this);
		icon.addMenuItem(registerMenuItem);

		// control windows
		controlWindow = new ControlWindow(deviceName, dlxcpu);
		controlMenuItem = new JMenuItem("Control panel");
		controlMenuItem.addActionListener(this);
		icon.addMenuItem(controlMenuItem);

		// breakpoint windows
		breakpointWindow = new BreakpointWindow(dlxcpu);
		breakpointMenuItem = new JMenuItem("Breakpoint controls");
		breakpointMenuItem.addActionListener(this);
		icon.addMenuItem(breakpointMenuItem);
	
		// load memory
		loadMenuItem = new JMenuItem("Load...");
		loadMenuItem.addActionListener(this);
		icon.addMenuItem(loadMenuItem);
	
		// about window
		aboutWindow = new AboutWindow(deviceName);
		// The about window holds fixed text lines that are added here and shown by the About menu
		// item or the "about" command.
		aboutWindow.addText("At $Revision: 573 $");
		aboutWindow.addText("Written & edited by:");
		aboutWindow.addText("Alex Example (alex@dsim.example)");
		aboutMenuItem = new JMenuItem("About");
		aboutMenuItem.addActionListener(this);
		icon.addMenuItem(aboutMenuItem);		

		Dbg.msg("Cpu icon complete");
		return icon;
	}	

	/**
	 * Handles the menu items of the device icon.
	 */
	public void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();
		
		// Sources are compared by identity with the items created in getGUI, so this handler only
		// reacts to those exact instances.
		if(source == controlMenuItem) {
			controlWindow.setVisible(true);
		} else if (source == registerMenuItem) {
			registerWindow.setVisible(true);
		} else if (source == breakpointMenuItem) {
			breakpointWindow.setVisible(true);
		} else if (source == loadMenuItem) {
			// The chooser opens in the JVM's working directory, filtered to DLX files, with a
			// single selection.
			JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
			chooser.setFileFilter(new DLXFileFilter());
			chooser.setApproveButtonText("Load");
			chooser.setApproveButtonMnemonic('l');
			chooser.setMultiSelectionEnabled(false);
			
			// show the dialog
			int ans = chooser.showDialog(icon, null);
			
			// Any answer other than approve, including cancel or a dialog error, loads nothing.
			if (ans != JFileChooser.APPROVE_OPTION) {
				// user cancelled, so abort
				return;
			}
			
			// get the file they want to open
			File toOpen = chooser.getSelectedFile();
			
			try {
				// This overload takes the File chosen in the dialog, and load errors are reported
				// in a dialog instead of on stderr.
				MemoryLoader.loadFile(
						(DlxbusPlug) dlxcpu.getConnector("dlxbus"),
						dlxcpu,
						toOpen);
			} catch ( MemoryLoaderException mle ) {
				JOptionPane.showMessageDialog(icon, 
						mle.getMessage(),
						"Error while loading file",
						JOptionPane.ERROR_MESSAGE);
			}
		} else if(source == aboutMenuItem) {
			aboutWindow.show();
		}
		return;
	}
}
