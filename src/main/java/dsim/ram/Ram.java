package dsim.ram;

import dsim.interfaces.DsimComponent;
import dsim.interfaces.DsimComponentException;
import dsim.interfaces.connector.Connector;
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
 * Main class of the Ram simulator.
 * Implements the DsimComponent interface.
 *
 * <p>Parameters: <i>address</i> <i>size</i></p>
 * Where <i>address</i> is the base address of memory, in hex, and <i>size</i>
 * is the size of memory, in hex.
 * Memory size must be a power of two, and the base address must be a multiple
 * of that size.  The memory size must be at least 4 bytes.
 *
 * <p>Data is in big endian format irrespective of what the host byte
 * ordering is.</p>
 */
public class Ram implements ActionListener, DsimComponent {
    private String deviceName;
    private RamComp ramComp;
    private int addrBase;
    private int addrMask;
    private DeviceGUI icon;
    private JMenuItem ramMenuItem;
    private RamViewer ramViewer;
    private AboutWindow aboutWindow;
    private JMenuItem eraseMenuItem;
    private JMenuItem aboutMenuItem;

    /**
     * Construct instance.
     *
     * @param deviceName  name of this memory device.
     * @param params  simulator configuration parameters for Ram.
     *
     * @throws DsimComponentException  if any of the parameters are invalid.
     */
    public Ram(String deviceName, String[] params)
            throws DsimComponentException {
        if (params.length != 2)
            throw new DsimComponentException("ADDRESS SIZE expected");

        try {
            this.addrBase = Number.parseHexInt(params[0]);
        } catch (NumberFormatException e) {
            throw new DsimComponentException(
                    "ADDRESS is not a valid hex number");
        }

        int size;
        try {
            size = Number.parseHexInt(params[1]);
        } catch (NumberFormatException e) {
            throw new DsimComponentException(
                    "SIZE is not a valid hex number");
        }

        // x & (x-1) is zero only for zero or a single set bit, so zero passes here and is caught
        // by the size check below.
        if ((size & (size - 1)) != 0)
            throw new DsimComponentException(
                    "SIZE must be a power of 2");

        // At least one 32-bit word is needed, since RamComp stores memory as an int per four
        // bytes.
        if (size < 4)
            throw new DsimComponentException(
                    "SIZE must be at least 4 bytes");

        // With size a power of two, size-1 has all lower bits set, e.g. size 0x1000 gives mask
        // 0xFFF.
        this.addrMask = size - 1;

        // Base must have no bits inside the mask so that (addr & ~mask) == base identifies every
        // address in range.
        if ((addrBase & addrMask) != 0)
            throw new DsimComponentException(
                    "ADDRESS must be a multiple of SIZE");

        this.deviceName = deviceName;

        Dbg.msg("Ram: name=" + deviceName +
                " addr=" + Number.toHexString(addrBase) +
                " size=" + Number.toHexString(size) + "...");
        ramComp = new RamComp(deviceName, addrBase, addrMask);
        Dbg.msg("Ram: ... completed");
    }

    public void destroy() {
    }

    public void doCommand(int cmd, StringTokenizer st)
            throws DsimComponentException {
        Dbg.msg("doCmd not yet implemented");
    }

    /**
     * Return a GUI component for the Ram.
     * The component is created on the first call and reused afterwards.
     *
     * @return a GUI component for the Ram
     *
     * @throws DsimComponentException if the GUI cannot be created.
     */
    public JComponent getGUI() throws DsimComponentException {
        // The GUI is built once; later calls return the same DeviceGUI and its menu items.
        if (icon != null)
            return icon;

        icon = new DeviceGUI("Ram", deviceName);

        // Creating the viewer also registers it with ramComp, so bus writes start refreshing the
        // table from here on.
        ramViewer = new RamViewer(ramComp, addrBase, addrMask);
        ramMenuItem = new JMenuItem("Viewer");
        ramMenuItem.addActionListener(this);
        icon.addMenuItem(ramMenuItem);
        eraseMenuItem = new JMenuItem("Erase");
        eraseMenuItem.addActionListener(this);
        icon.addMenuItem(eraseMenuItem);
        aboutMenuItem = new JMenuItem("About");
        aboutMenuItem.addActionListener(this);
        icon.addMenuItem(aboutMenuItem);
        aboutWindow = new AboutWindow(deviceName, addrBase);
        aboutWindow.addText("At $Revision: 564 $.");
        aboutWindow.addText("Written and edited by:");
        aboutWindow.addText("Alex Sample (asample@dsim.example)");

        return icon;
    }

    /**
     * Menu items are compared by identity; events from any other source are ignored.
     */
    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();

        if (src == ramMenuItem) {
            ramViewer.setVisible(true);
            return;
        }

        if (src == eraseMenuItem) {
            ramComp.eraseMemory();
            return;
        }

        if (src == aboutMenuItem) {
            aboutWindow.show();
            return;
        }
    }

    public String getName() {
        return deviceName;
    }

    public Connector getConnector(String name) {
        return ramComp.getConnector(name);
    }

}
