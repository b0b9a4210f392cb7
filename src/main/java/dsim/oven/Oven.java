package dsim.oven;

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
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

/** Implementation of the oven simulation.
 */
public class Oven implements ActionListener,DsimComponent {
  private String deviceName;
  private int baseAddr;
  private OvenComp ovenComp;

  private DeviceGUI icon;

  private AnimationWindow animationWindow;
  private ControlWindow controlWindow;
  private RegisterWindow registerWindow;
  private AboutWindow aboutWindow;

  private JMenuItem animationMenuItem, controlMenuItem;
  private JMenuItem registerMenuItem, aboutMenuItem;

  private Hashtable<String,Integer> keyTable;
  private LinkedList<Integer> keyBuffer;

  /** Create a new Oven object.
   *
   * @param deviceName The name of the oven.
   * @param params The parameters for this Oven.
   *                parms[0] = base address.
   *
   * @throws  DsimComponentException
   */
  public Oven(String deviceName, String[] params)
    throws DsimComponentException {
    this.deviceName = deviceName;
    keyTable = new Hashtable<String,Integer>();
    keyBuffer = new LinkedList<Integer>();

    this.icon = null;

    // Parse the base address.
    try {
      // Only params[0] is read; an empty array throws ArrayIndexOutOfBoundsException rather than
      // DsimComponentException.
      baseAddr = Number.parseHexInt(params[0]);
    } catch (java.lang.NumberFormatException e) {
      throw new DsimComponentException(
        ("Invalid address \""+params[0]+"\""));
    }

    Dbg.msg("Oven: name= "+deviceName
            +" addr="+Number.toHexString(baseAddr)+" ...");

    // Initialise the oven component (device simulation).
    ovenComp = new OvenComp(deviceName,baseAddr,keyBuffer);

    // Keys are stored in lower case because the press command lowercases each token before the
    // lookup.
    keyTable.put("0",new Integer(ovenComp.KEY0));
    keyTable.put("1",new Integer(ovenComp.KEY1));
    keyTable.put("2",new Integer(ovenComp.KEY2));
    keyTable.put("3",new Integer(ovenComp.KEY3));
    keyTable.put("4",new Integer(ovenComp.KEY4));
    keyTable.put("5",new Integer(ovenComp.KEY5));
    keyTable.put("6",new Integer(ovenComp.KEY6));
    keyTable.put("7",new Integer(ovenComp.KEY7));
    keyTable.put("8",new Integer(ovenComp.KEY8));
    keyTable.put("9",new Integer(ovenComp.KEY9));
    keyTable.put("start",new Integer(ovenComp.KEYSTART));
    keyTable.put("stop",new Integer(ovenComp.KEYSTOP));
    keyTable.put("door",new Integer(ovenComp.KEYDOOR));

    Dbg.msg("Oven: ...completed");
  } // End of Oven constructor.

  /** Destroy this Oven.
   */
  public void destroy() {
    // Nothing to do.
  }

  /** Get a connector specified by the given name.
   *
   * @param name The name of the connector required.
   *
   * @return  Reference to the requested connector, or null if not found.
   */
  public Connector getConnector(String name) {
    return ovenComp.getConnector(name);
  }

  /** Get the name of this Oven.
   *
   * @return The name assigned to this oven object.
   */
  public String getName() {
    return deviceName;
  }

  /** Execute a command for this Oven.
   */
  public void doCommand(int nrwindows, StringTokenizer args)
    throws DsimComponentException {
    // With no tokens the command defaults to help.
    String cmd= "help";
    if (args.hasMoreTokens()) {
      cmd = args.nextToken().toLowerCase(); // Ignore case.
    }

    // Provide DEP(osit) and EXAM(ine) commands for all registers.
    if (cmd.equals("deposit") || cmd.equals("dep")) {
      // countTokens is taken after the command token is consumed, so exactly a register name and a
      // value must follow.
      if (args.countTokens() != 2) {
        throw new DsimComponentException("Syntax is: dep REGISTER VALUE");
      }
      String regname = args.nextToken();
      // Mappings from short names to real names.
      if (regname.equalsIgnoreCase("c")) regname= "ovenCtrl";
      if (regname.equalsIgnoreCase("d")) regname= "ovenDsp";
      if (regname.equalsIgnoreCase("k")) regname= "ovenKey";

      Register r= ovenComp.getRegister(regname);
      if (r == null) {
        throw new DsimComponentException("Unknown register \""+regname+"\"");
      }
      // Get new register value as a hex number.
      String value= args.nextToken();
      int newv;
      try {
        // The value is always read as hex, with or without a prefix, as far as parseHexInt accepts
        // it.
        newv = Number.parseHexInt(value);
      } catch (java.lang.NumberFormatException e) {
        throw new DsimComponentException("Invalid hex number \""+value+"\"");
      }
      // This uses deposit, not write, so the register's bus-side write rules such as the door lock
      // and read-only key register are bypassed.
      r.deposit(newv);
    } // end of deposit/dep command.

    else if (cmd.equals("examine") || cmd.equals("exam")) {
      if (args.countTokens() != 1) {
        throw new DsimComponentException("Syntax is: exam REGISTER");
      }
      // Mappings from short names to real names.
      String regname = args.nextToken();
      if (regname.equalsIgnoreCase("c")) regname= "ovenCtrl";
      if (regname.equalsIgnoreCase("d")) regname= "ovenDsp";
      if (regname.equalsIgnoreCase("k")) regname= "ovenKey";

      Register r= ovenComp.getRegister(regname);
      if (r == null) {
        throw new DsimComponentException("Unknown register \""+regname+"\"");
      }

      // Print register value as hex number.
      String value= Number.toHexString(r.examine());
      // The value goes to standard output, not to a window.
      System.out.println(value);
    } // end of examine/exam command.


    // Simulate button press sequence.
    else if (cmd.equals("press")) {
      // If no keys provided lets clear the key buffer.
      if (!args.hasMoreTokens()) {
        // A bare press empties any keys still queued and not yet read by the bus.
        keyBuffer.clear();
      }
      while (args.hasMoreTokens()) {
        // Keys are appended one at a time, so an unknown key throws after the keys before it have
        // already been queued.
        String value= args.nextToken().toLowerCase();
        Integer keyVal = keyTable.get(value);
        if (keyVal == null) {
          throw new DsimComponentException("Unrecognized keyname: "+value);
        } else {
          keyBuffer.addLast(keyVal);
        }
      }
      return;
    }

    // Close the oven door.
    else if (cmd.equals("close")) {
      ovenComp.closeDoor();
    } // end close.


    // Display a window.
    else if (cmd.equals("show")) {
      if (args.countTokens() != 1) {
        throw new DsimComponentException("Syntax is: show WINDOWNAME");
      }
      String wname= args.nextToken().toLowerCase();

      if (wname.equals("animation")) {
        // Windows exist only after getGUI has run; before that, show does nothing without
        // reporting an error.
        if (animationWindow == null) {
          return;
        }
        animationWindow.setVisible(true);
        return;
      }

      if (wname.equals("controls")) {
        if (controlWindow == null) {
          return;
        }
        controlWindow.setVisible(true);
        return;
      }

      if (wname.equals("registers")) {
        if (registerWindow == null) {
          return;
        }
        registerWindow.setVisible(true);
        return;
      }

      if (wname.equals("about")) {
        if (aboutWindow == null) {
          return;
        }
        aboutWindow.show();
        return;
      }

      throw new DsimComponentException("Unknown window \""+wname+"\"");
    } // end show.

    // Create new Timer object.
    // Accepts tick interval in milliseconds.
    else if (cmd.equals("tmrtick")) {
      if (args.countTokens() != 1) {
        throw new DsimComponentException(
          "Syntax is: tmrtick INTERVAL (in milliseconds)");
      }
      String time= args.nextToken();

      long msec;
      try {
        msec = Number.parseDecLong(time);
      } catch (java.lang.NumberFormatException e) {
        throw new DsimComponentException("Bad number \""+time+"\"");
      }
      if (msec<=0) {
        throw new DsimComponentException("Delay must be a positive number");
      }
      // This replaces the running timer, but does not change whether ticks are delivered.
      ovenComp.createTimer(msec);
      return;
    } // End of oven timer creation.

    // Start the timer running according to the time interval.
    else if (cmd.equals("tmrrun")) {
      ovenComp.timerRun(true);
      return;
    } // End of oven timer run.

    // Stop the timer running according to the time interval.
    else if (cmd.equals("tmrstop")) {
      ovenComp.timerRun(false);
      return;
    } // End of oven timer stop.

    // Step the timer for a fixed number of intervals.
    else if (cmd.equals("tmrstep")) {
      // Parameter is the number of intervals to step forward.
      if (args.countTokens() != 1) {
        throw new DsimComponentException("Syntax is: tmrstep STEPCOUNT");
      }
      String step= args.nextToken();

      int intervals;
      try {
        intervals = Number.parseDecInt(step);
      } catch (java.lang.NumberFormatException e) {
        throw new DsimComponentException("Bad number \""+step+"\"");
      }
      if (intervals<=0) {
        throw new DsimComponentException("STEPCOUNT must be positive");
      }
      // This blocks the calling thread for count times the tick interval.
      ovenComp.timerStep(intervals);
      return;
    } // End of oven timer step.




    // Give help
    else if (cmd.equals("help")) {
      System.out.println("Commands are:");
      System.out.println("------------");
      System.out.println("[deposit|dep] REGISTER");
      System.out.println("[examine|exam] REGISTER");
      System.out.println("   REGISTER= ovenCtrl ovenDsp ovenKey");
      System.out.println("press KEY KEY ...");
      System.out.println("   KEY= 0 1 2 3 4 5 6 7 8 9 start stop door");
      System.out.println("show WINDOW");
      System.out.println("   WINDOW= animation controls registers about");
      System.out.println("tmrtick INTERVAL");
      System.out.println("tmrrun");
      System.out.println("tmrstop");
      System.out.println("tmrstep STEPCOUNT");
      System.out.println("close");
      System.out.println("help");
      return;
    } // end of help command.

    else {
      throw new DsimComponentException("Unknown command \""+cmd+"\"");
    }
  } // end of doCommand.


  /** Build a GUI for this Oven.
   * If a GUI already exists, then just return a reference to it.
   */
  public JComponent getGUI()
    throws DsimComponentException {

    // The GUI is built only once; later calls return the same icon, so windows and menu items are
    // not duplicated.
    if (icon != null) {
      return icon;
    }

    // Create an icon to represent the simulated device in the main panel.
    icon = new DeviceGUI("Oven",deviceName);


    // Create the animation window.
    animationWindow = new AnimationWindow(deviceName,ovenComp);

    // Add option to browse animation window.
    animationMenuItem = new JMenuItem("Animation");
    animationMenuItem.addActionListener(this);
    icon.addMenuItem(animationMenuItem);

    // Create the control window.
    controlWindow = new ControlWindow(deviceName,ovenComp);

    // Add option to browse control window.
    controlMenuItem = new JMenuItem("Controls");
    controlMenuItem.addActionListener(this);
    icon.addMenuItem(controlMenuItem);

    // Create the register window.
    registerWindow = new RegisterWindow(deviceName,ovenComp.registers);

    // Add option to browse RegisterWindow, via a menu item.
    registerMenuItem = new JMenuItem("Registers");
    registerMenuItem.addActionListener(this);
    icon.addMenuItem(registerMenuItem);

    // About window.
    aboutWindow = new AboutWindow(deviceName,baseAddr);
    // The about text is added once, on the single build of the GUI.
    aboutWindow.addText("At $Revision: 565 $.");
    aboutWindow.addText("Written & edited by:");
    aboutWindow.addText("v1.0 Alex Example (alex@mail.example)");
    aboutWindow.addText("v1.1 Sam Sample (sam@cs.example)");

    aboutMenuItem = new JMenuItem("About");
    aboutMenuItem.addActionListener(this);
    icon.addMenuItem(aboutMenuItem);

    return icon;
  }


  /** Callback handler for the menubar.
   */
  public void actionPerformed(ActionEvent e) {

    Object source= e.getSource();

    // Animation window requested.
    if (source == animationMenuItem) {
      // Display animator window.
      animationWindow.setVisible(true);
    }

    // Control window requested.
    else if (source == controlMenuItem) {
      // Display control window.
      controlWindow.setVisible(true);
    }

    // Register window requested.
    else if (source == registerMenuItem) {
      // Display the register window so user can view/edit registers.
      registerWindow.setVisible(true);
    }

    // "About window" requested.
    else if (source == aboutMenuItem) {
      aboutWindow.show();
    }
  }
} // end of Oven class.
