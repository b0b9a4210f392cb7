package dsim.terminal;

import dsim.interfaces.DsimComponent;
import dsim.interfaces.DsimComponentException;
import dsim.interfaces.connector.Connector;
import dsim.lib.devicegui.DeviceGUI;
import dsim.lib.gui.AboutWindow;
import dsim.lib.gui.RegisterWindow;
import dsim.lib.register.Register;
import dsim.lib.util.Dbg;
import dsim.lib.util.Number;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * Terminal component of the DSim Simulator
 */

public class Terminal implements DsimComponent, ActionListener {

  /**
   * Instance name of this terminal.
   */
  private String deviceName;

  /**
   * Base address of this terminal.
   */
  private int deviceAddr;

  /**
   * The Terminal components of the terminal
   */
  private TerminalComp terminalComp;

  /**
   * The device icon.
   */
  private DeviceGUI icon;

  /**
   * The window for displaying terminal I/O
   */
  private TerminalWindow terminalWindow;

  /**
   * The register window for viewing register values.
   */
  private RegisterWindow registerWindow;

  /**
   * The window for displaying information about the system
   */
  private AboutWindow aboutWindow;


  /**
   * The menu item object that the user clicks to select the terminal window.
   */
  private JMenuItem terminalMenuItem;

  /**
   * The menu item object that the user clicks to select the register window.
   */
  private JMenuItem registerMenuItem;

  /**
   * The menu item object that the user clicks to select the about window.
   */
  private JMenuItem aboutMenuItem;


  /**
   * Construct a Terminal.
   *
   * @param deviceName The instance name of this Terminal
   * @param args      Parameters for this Terminal component
   */
  public Terminal (String deviceName, String[] args)
      throws DsimComponentException {

    this.deviceName = deviceName;

    // Parameter is device address
    try {
      // args[0] is the base address, always read as hex.
      deviceAddr = Number.parseHexInt(args[0]);
    } catch (NumberFormatException ex) {
      throw new DsimComponentException(
          "Terminal: deviceAddr is not a valid hex number");
    }

    // Device address must be a multiple of 16#10.
    if ((deviceAddr&0xf) != 0) {
      // TerminalComp picks the register from the low four address bits, so the base must have them
      // clear. 0x1000 is accepted; 0x1008 is rejected.
      throw new DsimComponentException(
          "Terminal: deviceAddr is not a multiple of 16#10");
    }

    Dbg.msg("Terminal: name=" + deviceName +
            " addr=" + Number.toHexString(deviceAddr) + " ...");

    // Create the terminalComp terminalComp
    terminalComp = new TerminalComp(deviceName, deviceAddr);

    Dbg.msg("Terminal: ...completed");
  }

  /**
   * Handler for menu pick corresponding to this component from the
   * system's device menu.
   */
  public void actionPerformed( ActionEvent evt ) {
    // The windows and menu items exist only after getGUI has run. The source is compared by
    // identity with each item.
    Object menuItemObject = evt.getSource();

    // If the event was caused by the user clicking the terminal menu item ...
    if (menuItemObject == terminalMenuItem) {
      // ... show the terminal window.
      terminalWindow.setVisible(true);
    }

    // If the event was caused by the user clicking the register menu item ...
    if (menuItemObject == registerMenuItem) {
      // ... show the register window.
      registerWindow.setVisible(true);
      return;
    }

    // If the event was caused by the user clicking the about menu item ...
    if (menuItemObject == aboutMenuItem) {
      // ... show the about window.
      aboutWindow.show();
      return;
    }

  }

  /**
   * Get a connector of the Terminal component.
   *
   * @param connName The connector name provided in 'connect' element for this component
   */
  public Connector getConnector (String connName)  {
    return terminalComp.getConnector(connName);
  }

  /**
   * Get the identifier of this terminal.
   */
  public String getName() {
    return deviceName;
  }

  /**
   * Get the GUI device JComponent used to iconify this component on the
   * system GUI.
   */
  public JComponent getGUI() {
    // If the GUI device for this terminal already exists ...
    if (icon != null) {
      // ... ignore the request to create another instance
      return icon;
    }

    // Create the GUI device
    icon = new DeviceGUI("Terminal", deviceName);

    // Create a terminal window to show the terminal I/O
    terminalWindow = new TerminalWindow(deviceName, terminalComp);

    // Add a terminal menu item to show the terminal window
    terminalMenuItem = new JMenuItem("Terminal");
    // All three menu items report to actionPerformed, which tells them apart by event source.
    terminalMenuItem.addActionListener(this);
    icon.addMenuItem(terminalMenuItem);

    // Create a register window on the terminal component
    registerWindow = new RegisterWindow(deviceName, terminalComp.registers);

    // Add a register menu item to the display the register window
    registerMenuItem = new JMenuItem("Registers");
    registerMenuItem.addActionListener(this);
    icon.addMenuItem(registerMenuItem);

    // Create an about window to show information about the system
    aboutWindow = new AboutWindow(deviceName, deviceAddr);
    aboutWindow.addText("At $Revision: 566 $.");
    aboutWindow.addText("Written & edited by:");
    aboutWindow.addText("Alex Example (alex@authors.example)");
    aboutWindow.addText("Sam Sample (sam@authors.example)");
    aboutWindow.addText("Jordan Placeholder (jordan@authors.example)");

    // Add a about menu item to the display the about window
    aboutMenuItem = new JMenuItem("About");
    aboutMenuItem.addActionListener(this);
    icon.addMenuItem(aboutMenuItem);
    // Later calls return this same icon, so the windows are built only once.
    return icon;
  }

  /**
   * Receive a StringTokenizer of user input, only after the instance name has
   * been identified.
   *
   * @param pushed The number of times this terminal's command line has been
   *         "pushed" in the window. pushed=1 means it is the current
   *         window/level; pushed=2 means it is second level, etc.
   * @param st     The StringTokenizer of user input
   * @exception DsimComponentException for an user input error.
   */
  public void doCommand (int pushed, StringTokenizer st)
      throws DsimComponentException {
    // With no tokens the command defaults to help.
    String command = "help";
    if (st.hasMoreTokens()) {
      // Command words match case-insensitively. Register names and file names keep their case.
      command = st.nextToken().toLowerCase();
    }

    // Deposit into register
    if (command.equals("deposit") || command.equals("dep")) {

      // There are two tokens for this command
      if (st.countTokens() != 2) {
        // countTokens counts only what is left after the command word, so deposit needs exactly a
        // register and a number.
        throw new DsimComponentException(
            "Syntax is: \"deposit REGISTER NUMBER\""
            + " where REGISTER=kbdCtrl|kbdData|dspCtrl|dspData");
      }

      // First token is register name
      String regName  = st.nextToken();
      // Lookup uses the name as typed, e.g. kbdCtrl.
      Register theReg = terminalComp.registers.get(regName);
      if (theReg==null) {
        throw new DsimComponentException("Unknown register \"" + regName + "\"");
      }

      // Second token is a number
      String token = st.nextToken();
      int value;
      try {
        // The number is always read as hex, so 41 means 0x41.
        value = Number.parseHexInt(token);
      } catch (NumberFormatException ex) {
        throw new DsimComponentException("NUMBER is not valid");
      }

      // write runs the register's side effects. dspData shows the character and copies it to any
      // output file; kbdData sets the ready flag and may raise an interrupt.
      theReg.write(value);

      return;
    }

    // Examine a register
    if (command.equals("examine") || command.equals("exam")) {

      // There is one token for this command
      if (st.countTokens() != 1) {
          throw new DsimComponentException(
              "Syntax is: \"deposit REGISTER\""
              + " where REGISTER=kbdCtrl|kbdData|dspCtrl|dspData");
      }

      // First token is register name
      String regName = st.nextToken();
      // Only examine is used below, so kbdData's read handling (clearing the ready flag, taking
      // the next file character) is not triggered.
      Register theReg = terminalComp.registers.get(regName);
      if (theReg == null) {
          throw new DsimComponentException("Unknown register \"" + regName + "\"");
      }

      // Print the contents of the register
      System.out.println(Number.toHexString(theReg.examine()));
      return;
    }

    // Offer a "fwrite OUTPUT_FILE" command
    if (command.equals("fwrite")) {

      // There is one token for this command
      if (st.countTokens() != 1) {
        throw new DsimComponentException("Syntax is: \"fwrite FILENAME\"");
      }

      // The one token is the filename
      String outFileName = st.nextToken();

      // Display output written before this call is not copied into the file.
      terminalComp.fwrite(outFileName);
      return;
    }

    // Offer a "fread INPUT_FILE" command
    if (command.equals("fread")) {

      // There is one token for this command
      if (st.countTokens() != 1) {
        throw new DsimComponentException("Syntax is: \"fread FILENAME\"");
      }

      // The one token is the filename
      String inFileName = st.nextToken();
      try {
        terminalComp.fread(inFileName);
      } catch (FileNotFoundException ex) {
        throw new DsimComponentException(deviceName + " fread: " + ex);
      }
      return;
    }

    // Offer an "fclose" command to close any files
    if (command.equals("fclose")) {
      terminalComp.fclose();
      return;
    }

    // Reset the terminal
    if (command.equals("reset")) {

      // Restores register values and blanks the screen. Open input and output files are left as
      // they are.
      terminalComp.reset();
      return;
    }

    // Show windows
    if (command.equals("show")) {

      // There is one token for this command
      if (st.countTokens() != 1) {
        throw new DsimComponentException(
          "Syntax is: \"show WINDOW\"  where WINDOW=registers|terminal");
      }

      // The one token is the window name
      String thisWindow = st.nextToken().toLowerCase();

      // Window names are lowercased, so Registers or TERMINAL also match. Before getGUI has run,
      // both windows are null and show does nothing.
      if (thisWindow.equals("registers")) {
        // If this terminal does not have a register window ...
        if (registerWindow == null) {
          // ignore the request
          return;
        }
        registerWindow.setVisible(true);
        return;
      } // end if registers

      if (thisWindow.equals("terminal")) {
        // If this terminal does not have a terminal window ...
        if (terminalWindow == null) {
          // ignore the request
          return;
        }
        terminalWindow.setVisible(true);
        return;

      }  else {
        throw new DsimComponentException(
            "Terminal: " + deviceName + " Unknown window: " + thisWindow);
      } // end if unknown
    } // end show command

    // Output information about this system application
    if (command.equals("about")) {
      // If this terminal does not have an about window ...
      if (aboutWindow == null) {
        // ignore the command
        return;
      }
      aboutWindow.print();
      return;
    }

    // Show commands available
    if (command.equals("help")) {
      System.out.println("Commands are:");
      System.out.println("examine REGISTER");
      System.out.println("deposit REGISTER NUMBER");
      System.out.println("show terminal|registers");
      System.out.println("fread FILENAME");
      System.out.println("fwrite FILENAME");
      System.out.println("fclose");
      System.out.println("reset");
      System.out.println("about");
      System.out.println("help");
      System.out.println("NOTE: Where two or more arguments are given after\n"
          + "a possible command, only one is required.\n"
          + "Also, to output to a file, the output file MUST be\n"
          + "selected (via fwrite) BEFORE any input is done either \n"
          + "via input files or the keyboard.");
      return;
    }

    // Unknown command
    System.err.println(
      "Terminal: " + deviceName + "Unknown command: \"" + command + "\"" );
    // An unknown command is reported on standard error rather than thrown, so the caller sees no
    // exception.
    return;
  }
}
