/*
 * Wraps one DiskComp as a simulator component. The constructor parses the hex base address and
 * builds the DiskComp, doCommand runs console commands against it, and getGUI builds the icon,
 * windows and context menu on its first call. Console load/save and the menu's Load.../Save... all
 * go through BlockDeviceTextReaderWriter on the same DiskComp. They differ in how errors surface:
 * console commands throw DsimComponentException, while menu actions show a dialog. The windows
 * exist only after getGUI has run, so before that the show command does nothing.
 */
package dsim.disk;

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
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Disk component: wraps a <code>DiskComp</code> and provides its console
 * commands and its GUI icon with context menu.
 *
 */
public class Disk implements DsimComponent, ActionListener {

  /**
   * The register window, if any is opened.
   */
  private RegisterWindow registerWindow;

  /**
   * The About register window.
   */
  private AboutWindow aboutWindow;

  /**
   * The Viewer window, if any is opened.
   */
  private DiskViewer viewerWindow;

  /**
   * The Animation window, if any is opened.
   */
  private DiskAnimation animationWindow;

  private String deviceName;
  /**
   * Parsed from param[0]; it is passed to DiskComp and shown in the about window.
   */
  private int deviceAddr;

  /**
   * The single device that every command, window and file operation acts on.
   */
  private DiskComp diskComp;

  /**
   * Null until the first getGUI call; once set, it marks that the windows and menu items are
   * built, and it is the parent of the error dialogs.
   */
  private DeviceGUI icon;

  /* context menu */
  private JMenuItem registerMenuItem;
  /**
   * Set in getGUI and compared by identity in actionPerformed to tell which entry fired.
   */
  private JMenuItem viewerMenuItem;
  private JMenuItem animationMenuItem;
  private JMenuItem clearMenuItem;
  private JMenuItem loadMenuItem;
  private JMenuItem saveMenuItem;
  private JMenuItem aboutMenuItem;

  /**
   * Only param[0] is used. It must parse as hex, or construction fails with
   * DsimComponentException.
   */
  public Disk(String name, String param[]) throws DsimComponentException {

    deviceName = name;

    try {
      deviceAddr = Number.parseHexInt(param[0]);
    } catch (NumberFormatException e) {
      throw new DsimComponentException("Disk: base address is not a valid hex number: " + param[0]);
    }

    Dbg.msg("Disk: name=" + deviceName
            + " addr=" + Number.toHexString(deviceAddr) + " ...");

    diskComp = new DiskComp(deviceName, deviceAddr);

    Dbg.msg("Disk: ...completed");
  }

  /**
   * Connectors belong to the DiskComp; this component only forwards the lookup.
   */
  public Connector getConnector(String name) {
    return diskComp.getConnector(name);
  }

  // implementation of the DsimComponent interface
  public String getName() {
    return deviceName;
  }

  // implementation of the DsimComponent interface
  public void doCommand(int runState, StringTokenizer st) throws
          DsimComponentException {

    // With no tokens the command defaults to help, so an empty command prints the command list.
    String cmd = "help";
    if (st.hasMoreTokens()) {
      // The command word is lower-cased so commands are case-insensitive; register names and
      // arguments keep their case.
      cmd = st.nextToken().toLowerCase();
    }

    if (cmd.equals("examine") || cmd.equals("exam")) {
      // countTokens counts only what remains after the command word, so exactly one register name
      // must follow.
      if (st.countTokens() != 1) {
        throw new DsimComponentException("Syntax is: exam REGISTERNAME");
      }
      String name = st.nextToken();
      Register reg = diskComp.getRegister(name);
      if (reg == null) {
        throw new DsimComponentException("Unknown register: " + name);
      }
      System.out.println(Number.toHexString(reg.examine()));
    }

    else if (cmd.equals("deposit") || cmd.equals("dep")) {
      if (st.countTokens() != 2) {
        throw new DsimComponentException("Syntax is: dep REGISTERNAME NUMBER");
      }
      String name = st.nextToken();
      Register reg = diskComp.getRegister(name);
      if (reg == null) {
        throw new DsimComponentException("Unknown register: " + name);
      }
      String numStr = st.nextToken();
      int num;
      try {
        // The value is read as hex: "dep dskBlk 10" writes 16.
        num = Number.parseHexInt(numStr);
      } catch (NumberFormatException e) {
        throw new DsimComponentException("Invalid number: " + numStr);
      }
      reg.write(num);
    }

    else if (cmd.equals("show")) {
      if (st.countTokens() != 1) {
        throw new DsimComponentException(
                "Syntax is: show registers | animation | viewer | about");
      }
      String what = st.nextToken().toLowerCase();
      if (what.equals("registers")) {
        // Each window is null until getGUI runs, so show before that returns with no output.
        if (registerWindow == null) return;
        registerWindow.setVisible(true);
      } else if (what.equals("animation")) {
        if (animationWindow == null) return;
        animationWindow.setVisible(true);
      } else if (what.equals("viewer")) {
        if (viewerWindow == null) return;
        viewerWindow.setVisible(true);
      } else if (what.equals("about")) {
        if (aboutWindow == null) return;
        // show about prints the text to the console instead of opening the window.
        aboutWindow.print();
      } else {
        throw new DsimComponentException("Unknown window name: " + what);
      }
    }

    else if (cmd.equals("load")) {
      // Unlike the other commands, a wrong argument count for load or save prints the usage and
      // returns instead of throwing.
      if (st.countTokens() != 1) {
        System.out.println("Syntax is: load FILENAME");
        return;
      }
      File theFile = new File(st.nextToken());

      try (Reader fin = new FileReader(theFile)) {
        // read clears the device before parsing, so a file that fails partway leaves only the
        // blocks finished before the error. Any exception, including the line-prefixed format
        // error, is rethrown with its message.
        BlockDeviceTextReaderWriter.read(fin, diskComp);
      } catch (Exception ex) {
        throw new DsimComponentException("Error reading file: " +
                ex.getMessage());
      }
    }

    else if (cmd.equals("save")) {
      if (st.countTokens() != 1) {
        System.out.println("Syntax is: save FILENAME");
        return;
      }
      File theFile = new File(st.nextToken());
      try {
        // createNewFile returns false for an existing file, which is ignored; FileWriter then
        // truncates and overwrites it.
        theFile.createNewFile();
        try (Writer fout = new FileWriter(theFile)) {
          BlockDeviceTextReaderWriter.write(fout, diskComp);
        }
      } catch (Exception ex) {
        throw new DsimComponentException("Error writing file: " +
                ex.getMessage());
      }
    }

    else if (cmd.equals("rpm")) {
      if (st.countTokens() != 1) {
        throw new DsimComponentException("Syntax is: rpm POSITIVE_NUMBER");
      }
      String str = st.nextToken();
      int hz;
      try {
        hz = Number.parseInt(str);
      } catch (NumberFormatException e) {
        throw new DsimComponentException("Illegal number " + str);
      }
      // Zero and negative values are rejected here, so DiskComp only ever receives a positive rpm.
      if (hz <= 0) {
        throw new DsimComponentException("RPM must be a positive number");
      }
      diskComp.setRpm(hz);
    }

    else if (cmd.equals("ast")) {
      if (st.countTokens() != 1) {
        throw new DsimComponentException("Syntax is: ast POSITIVE_NUMBER");
      }
      String str = st.nextToken();
      int hz;
      try {
        hz = Number.parseInt(str);
      } catch (NumberFormatException e) {
        throw new DsimComponentException("Illegal number " + str);
      }
      // Same check as rpm: only a positive value reaches setAst.
      if (hz <= 0) {
        throw new DsimComponentException("AST must be a positive number");
      }
      diskComp.setAst(hz);
    }

    else if (cmd.equals("help")) {
      System.out.println("Commands are:");
      System.out.println(
              " examine | exam    dskCtrl | dskBlk | dskCnt | dskDma");
      System.out.println(
              " deposit | dep    dskCtrl | dskBlk | dskCnt | dskDma    NUMBER");
      System.out.println(" show  animation | registers | viewer | about");
      System.out.println(" rpm NUMBER");
      System.out.println(" ast NUMBER");
      System.out.println(" load FILENAME");
      System.out.println(" save FILENAME");
      System.out.println(" help");
    }

    else {
      // Any other word, including a misspelt command, is an error rather than a fallback to help.
      throw new DsimComponentException("Unknown command: " + cmd);
    }
  }

  /**
   * Builds everything once. Later calls return the cached icon, so the windows keep their state
   * across calls.
   */
  public JComponent getGUI() {

    if (icon != null) {
      return icon;
    }

    // Each window is created before its menu item is registered, so once an item can fire, the
    // window it opens already exists.
    icon = new DeviceGUI("Disk", deviceName);

    // the animation window
    animationWindow = new DiskAnimation(diskComp, deviceName);
    animationMenuItem = new JMenuItem("Disk Animation");
    animationMenuItem.addActionListener(this);
    icon.addMenuItem(animationMenuItem);

    // the register window
    registerWindow = new RegisterWindow(deviceName, diskComp.regTable);
    // The register window reads the DiskComp's regTable directly.
    registerMenuItem = new JMenuItem("Registers");
    registerMenuItem.addActionListener(this);
    icon.addMenuItem(registerMenuItem);

    // the viewer window
    viewerWindow = new DiskViewer(deviceName, diskComp);
    viewerMenuItem = new JMenuItem("Viewer");
    viewerMenuItem.addActionListener(this);
    icon.addMenuItem(viewerMenuItem);

    // load disk button
    loadMenuItem = new JMenuItem("Load...");
    loadMenuItem.addActionListener(this);
    icon.addMenuItem(loadMenuItem);

    // save disk button
    saveMenuItem = new JMenuItem("Save...");
    saveMenuItem.addActionListener(this);
    icon.addMenuItem(saveMenuItem);

    // clear disk button
    clearMenuItem = new JMenuItem("Clear");
    clearMenuItem.addActionListener(this);
    icon.addMenuItem(clearMenuItem);

    // the about window
    aboutWindow = new AboutWindow(deviceName, deviceAddr);
    // The about text is stored in the window and shown later from the menu, or printed by show
    // about.
    aboutWindow.addText("At $Revision: 560 $.");
    aboutWindow.addText("Written & edited by:");
    aboutWindow.addText("Alex Example");
    aboutWindow.addText("Sam Sample");
    aboutWindow.addText("Jordan Placeholder");
    aboutWindow.addText("Casey Demo");
    aboutMenuItem = new JMenuItem("About");
    aboutMenuItem.addActionListener(this);
    icon.addMenuItem(aboutMenuItem);

    return icon;
  }

  // Open a file and load its contents onto the disk
  private void loadDiskFile(File theFile) {
    // Same read path as the load command, but the error is shown in a dialog over the icon instead
    // of being thrown.
    try (Reader fin = new FileReader(theFile)) {
      BlockDeviceTextReaderWriter.read(fin, diskComp);
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(icon, ex.getMessage(),
              "Error while loading file", JOptionPane.ERROR_MESSAGE);
    }
  }

  // Write the current contents of the disk to a file
  private void saveDiskFile(File theFile) {
    // Same write path as the save command, with the error shown in a dialog instead of being
    // thrown.
    try {
      theFile.createNewFile();
      try (Writer fout = new FileWriter(theFile)) {
        BlockDeviceTextReaderWriter.write(fout, diskComp);
      }
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(icon, ex.getMessage(),
              "Error while saving file", JOptionPane.ERROR_MESSAGE);
    }
  }

  // handles the entries of the icon's context menu
  public void actionPerformed(ActionEvent ev) {
    // Events arrive only from the items getGUI registered this listener on, so the window fields
    // are set by then.
    Object o = ev.getSource();
    if (o == registerMenuItem) {
      registerWindow.setVisible(true);
    } else if (o == loadMenuItem) {
      // The chooser starts in the working directory; cancelling or closing it leaves the disk
      // untouched.
      JFileChooser fc = new JFileChooser(".");
      fc.setApproveButtonText("Load");
      fc.setApproveButtonMnemonic('l');
      fc.setMultiSelectionEnabled(false);
      if (fc.showDialog(icon, null) != JFileChooser.APPROVE_OPTION) {
        return;
      }
      loadDiskFile(fc.getSelectedFile());
    } else if (o == saveMenuItem) {
      JFileChooser fc = new JFileChooser(".");
      fc.setApproveButtonText("Save");
      fc.setApproveButtonMnemonic('s');
      fc.setMultiSelectionEnabled(false);
      if (fc.showDialog(icon, null) != JFileChooser.APPROVE_OPTION) {
        return;
      }
      saveDiskFile(fc.getSelectedFile());
    } else if (o == clearMenuItem) {
      // Clears every block at once, with no confirmation.
      diskComp.clear();
    } else if (o == viewerMenuItem) {
      viewerWindow.setVisible(true);
    } else if (o == animationMenuItem) {
      animationWindow.setVisible(true);
    } else if (o == aboutMenuItem) {
      // From the menu the about window is opened, whereas the console show about prints its text.
      aboutWindow.show();
    }
  }

}
