package dsim.rom;

import dsim.interfaces.DsimComponent;
import dsim.interfaces.DsimComponentException;
import dsim.interfaces.connector.Connector;
import dsim.interfaces.dlxbus.DlxbusPlug;
import dsim.lib.devicegui.DeviceGUI;
import dsim.lib.gui.AboutWindow;
import dsim.lib.util.Dbg;
import dsim.lib.util.Number;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * A read-only memory component for use in the Dlx Simulator.</p>
 * The device appears on the Dlx data bus but always ignores
 * all write requests.  Otherwise, the device behaves very similar
 * to the Memory device.</p>
 */

public class Rom implements ActionListener, DsimComponent {

  // device icon
  private DeviceGUI icon;

  private int addrBase, addrMask;
  private String deviceName;

  private RomComp romComp;

//  Each Rom device has a menu item which lets the user
//  view and edit the memory contents

  private RomGui memoryWindow;
  private JMenuItem memoryMenuItem;

  private AboutWindow aboutWindow;
  private JMenuItem aboutMenuItem;


  /**
   *
   * Constructor.
   */
  public Rom(String    deviceName,
             String [] args)
             throws DsimComponentException {

    // Exactly two arguments are required: the base address and the size, both in hex.
    if (args.length != 2)
      throw new DsimComponentException(
              "ADDRESS SIZE expected");

    try {
      addrBase = Number.parseHexInt(args[0]);
    } catch (NumberFormatException nfe) {
      throw new DsimComponentException(
              "ADDRESS is not a valid hex number");
    }

    int addrSize = 0;
    try {
      addrSize = Number.parseHexInt(args[1]);
    } catch (NumberFormatException nfe) {
      throw new DsimComponentException(
              "SIZE is not a valid hex number");
    }
    // A power of two has a single bit set, so clearing its lowest set bit leaves zero. A size of
    // zero also passes this test, which is why the minimum-size check follows.
    if ((addrSize & (addrSize - 1)) != 0)
      throw new DsimComponentException(
                   "SIZE must be a power of 2");
    if (addrSize < 4)
      throw new DsimComponentException(
                   "SIZE must be at least 4 bytes");
    // The mask keeps the offset bits inside the device. For example, a size of 0x1000 gives a mask
    // of 0xFFF.
    addrMask = addrSize - 1;
    // Requiring alignment lets RomComp claim an address by masking alone: (address & ~mask) ==
    // base. A base of 0x2000 with size 0x1000 is accepted, but 0x2800 is rejected.
    if ((addrBase & addrMask) != 0)
      throw new DsimComponentException(
                   "ADDRESS must be a multiple of SIZE");

    // Save the device name
    this.deviceName = deviceName;

    Dbg.msg("Rom: name=" + deviceName + " "+
                      "baseAddr=" + Number.toHexString(addrBase) + " "+
                      "size=" + Number.toHexString(addrSize) + " ...");

    // ----- Build memory component  -------------------------------//

    romComp = new RomComp(deviceName, addrBase, addrMask);

    // ----- Done  -------------------------------------------------//

    Dbg.msg("Rom: ...completed");
  }

  /**
   * Destroy ROM device.
   */
  public void destroy() {
  }

  /**
   * @param command as an integer
   * @param params list containing the command parameter list
   * @exception DsimComponentException.
   */
  public void doCommand(int command, StringTokenizer params)
          throws DsimComponentException {
      DsimComponentException dce = new DsimComponentException("doCmd not yet implemented");
      throw dce;
  }

  /**
   * @exception DsimComponentException.
   * @return the JComponent of this component
   */
  public JComponent getGUI() throws DsimComponentException {
    // The GUI is built only once, so repeated calls return the same icon and never add duplicate
    // menu items.
    if (icon != null)
      return icon;

    icon = new DeviceGUI("Rom", deviceName);

    // Get DLXbus connector
    DlxbusPlug
      dConn =(DlxbusPlug)romComp.getConnector("dlxbus");

    // Create the window showing the memory contents
    memoryWindow =
      new RomGui(romComp, dConn,
                 addrBase, addrMask);

    memoryMenuItem =
      new JMenuItem("RomComp");
    memoryMenuItem.addActionListener(this);
    icon.addMenuItem(memoryMenuItem);


    // Create an about window
    aboutMenuItem = new JMenuItem("About");
    aboutMenuItem.addActionListener(this);
    icon.addMenuItem(aboutMenuItem);

    aboutWindow   = new AboutWindow(deviceName, addrBase);
    // Add text lines for this About window
    aboutWindow.addText("At $Revision: 563 $.");
    aboutWindow.addText("Written and edited by:");
    aboutWindow.addText("Alex Example (alex@mail.example)");

    return icon;
  }


  /**
   * required by the ActionListener interface
   */
  public void actionPerformed(ActionEvent e) {
    Object  s = e.getSource();

    // Menu items are told apart by identity, because one listener serves both of them.
    if(s == memoryMenuItem) {
      memoryWindow.setVisible(true);
      return;
    }

    // ----- Check now if any 'about' menu items  ------------------//
    if(s == aboutMenuItem) {
      aboutWindow.show();
      return;
    }
  }

  /**
   * @return the name of this device
   */
  public String getName() {
    return deviceName;
  }

  /**
   * @param name connector name as a string
   * @return the named connector, or null if there is none
   */
  public Connector getConnector(String name) {
    return romComp.getConnector(name);
  }

}
