package dsim.rom;

import dsim.interfaces.dlxbus.DlxbusError;
import dsim.interfaces.dlxbus.DlxbusPlug;
import dsim.lib.codec.Codec;
import dsim.lib.codec.CodecManager;
import dsim.lib.codec.CodecMenu;
import dsim.lib.codec.EncodingException;
import dsim.lib.devicegui.DeviceGUI;
import dsim.lib.util.Dbg;
import dsim.lib.util.Number;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Displays the contents of a Memory in Java Simulator.
 *
 *
 */
public class RomGui extends AbstractTableModel
  implements ActionListener, MenuListener, Observer
{

  // Display formatting constants
  private final int ADDRWIDTH = 70; // display width of address
  private final int DATAWIDTH = 200; // display width of data

  // Swing components
  private JTable table;
  private JFrame   frame;

  private RomComp dev; // device providing the memory
  private DlxbusPlug romBus; // device bus
  private int addrBase; // bus address range
  private int addrMask;

  private CodecManager codec;

  private JMenu codecMenu; // codec options for all cell display formats

  /**
   * Constructor for the RomGui object
   */
  public RomGui(RomComp dev, DlxbusPlug romBus, int addrBase, int addrMask) {
    this.dev = dev;
    this.romBus = romBus;
    this.addrBase = addrBase;
    this.addrMask = addrMask;
    codec = new CodecManager();

    codecMenu = new CodecMenu(codec);
    codecMenu.addMenuListener(this);
    table = new JTable(this);
    table.setFont(new Font("Courier",Font.PLAIN,12));
    TableColumn col = table.getColumnModel().getColumn(0);
    col.setHeaderValue("Address");
    col.setPreferredWidth(ADDRWIDTH);
    {
      DefaultTableCellRenderer cellRenderer = new DefaultTableCellRenderer(); 
      cellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
      col.setCellRenderer(cellRenderer); 
    }
    {
      col = table.getColumnModel().getColumn(1);
      col.setHeaderValue("Data");
      col.setPreferredWidth(DATAWIDTH);

      DefaultTableCellRenderer cellRenderer = new DefaultTableCellRenderer(); 
      cellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
      col.setCellRenderer(cellRenderer); 
    }

    // Watch for change
    dev.addObserver(this);

    // Build the frame
    frame = new JFrame(this.dev.getName());

    Container cp = frame.getContentPane();
    cp.add(getPanel());
    JMenuBar menuBar = new JMenuBar();
    frame.setJMenuBar(menuBar);
    menuBar.add( getMenu());
    frame.setSize(frame.getPreferredSize());
    frame.pack();

  }

  /**
   * Destroy memory device.
   */
  public void destroy() {
    dev.deleteObserver(this);
  }

  /*
   * JTable model interface methods
   */

  /**
   * Returns the total number of rows.
   * @return number of rows needed to display memory contents
   */
  public int getRowCount() {
    // Block size is in bits, so >>>3 gives bytes per row. A 4 KiB ROM shown as 16-bit cells has
    // 2048 rows.
    return (addrMask+1)/(codec.getBlockSize() >>> 3);
  }

  /**
   * Returns the columns
   * @return number (2) of colmns
   */
  public int getColumnCount() {
    return 2;
  }

  private int getAddressOfRow(int row)
  {
    // Ordering UP flips the row index, so row 0 shows the highest block.
    switch (codec.ordering())
    {
      case Codec.UP:
        // reversed ordering: highest address first
        row = getRowCount()-1-row;
        break;
      default:
        break;
    }
    // Example: with 16-bit blocks and base 0x2000, row 3 maps to address 0x2006.
    return row*(codec.getBlockSize() >>> 3)+addrBase;
  }

  /**
   * Returns the value corresponding to a view column.
   * @param row row number (0 - )
   * @param col column (0 - 1)
   * @return data at the selected row and column
   */
  public Object getValueAt(int row, int col)
  {
    int address = getAddressOfRow(row);

    if(col == 0)
      return Number.toHexString(address)+" ";
    else
    {
      // Force cell alignment
      DefaultTableCellRenderer cellRenderer = (DefaultTableCellRenderer)table.getColumnModel().getColumn(1).getCellRenderer();
      // Column alignment is reapplied on every data-cell read, so a change of justification in the
      // codec takes effect the next time the table repaints.
      switch (codec.justification())
      {
        case Codec.LEFT:
          cellRenderer.setHorizontalAlignment(SwingConstants.LEFT);
          break;
        case Codec.RIGHT:
          cellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
          break;
        case Codec.CENTER:
          cellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
          break;
        default:
          Dbg.msg("RomGui.menuDeselected: Unknow justification value");
          break;
      }
      // retrieve corresponding memory value
      long value = 0;
      try {
        // The whole aligned word is fetched, and the narrower block sizes below extract their
        // bytes from it.
        value = (long)(romBus.slaveExamine(address & ~0x03));
      } catch(DlxbusError eg) {
        throw new RuntimeException();
      }
      switch (codec.getBlockSize())
      {
        case CodecManager.DWORD:
        {
          long hi = value&0xFFFFFFFFL;
          long lo = 0;
          try
          {
            // The second word of a 64-bit block is optional. If it lies past the device, that half
            // is shown as zero.
            lo = ((long)(romBus.slaveExamine(address+4)))&0xFFFFFFFFL;
          } catch(DlxbusError eg) { }
          value = (hi<<32) | lo;
          break;
        }
        case CodecManager.WORD:
          value = value&0xFFFFFFFFL;
          break;
        case CodecManager.HALF:
          // Bytes are big-endian within the word. Offset 0 takes bits 31..16 and offset 2 takes
          // bits 15..0.
          value = (value>>16-((address&0x02)<<3))&0xFFFF;
          break;
        case CodecManager.BYTE:
          // Example: offset 1 shifts right by 16, so the second-highest byte is taken.
          value = (value>>24-((address&0x03)<<3))&0xFF;
          break;
        default:
          throw new RuntimeException("Should be impossible to get here.");
      }
      return " "+codec.decode(value);
    }
  }


  /** 
   * Returns a panel which looks the part.
   * @return GUI panel for this device
   */
  public JPanel getDevGUI() {

    // Get device parameters
    String devName  = dev.getName();

    // This is a separate 32-bit codec, so the address and size text does not depend on the user's
    // chosen display format.
    CodecManager cwc = new CodecManager(CodecManager.WORD);
    String addrSt = "Addr="+cwc.decode(addrBase);
    String sizeSt = "Size="+cwc.decode(addrMask+1);

    // Construct device and return it
    return new DeviceGUI("Memory??", devName);
  }

  private JMenu getMenu()
  {
    return codecMenu;
  }

  /**
   * Constructs the JPanel that contains table presentation
   * @return the jpanel
   */
  private JPanel getPanel() {
    JScrollPane scroller = new JScrollPane();
    scroller.setPreferredSize(new java.awt.Dimension(270, 403));
    scroller.setViewportView(table);
    scroller.setVisible(true);
    JPanel p = new JPanel();
    p.add(scroller);
    p.setName(dev.getName());
    return p;
  }

  /**
   * Returns the class of the view:s cell
   * @return class
   */
  public Class getColumnClass(int col)
  {
    return String.class;
  }

  /**
   * Return true(editable) if cell is not in the address column.
   * @param row row number ( 0- )
   * @param col column (0-1)
   * @return true or false.
   */
  public boolean isCellEditable(int row, int col)
  {
    // The address column is not editable
    return col>0;
  }

  /**
   * Updates the model depending on the content the editor
   * @param o new from the editor
   * @param row row number ( 0- )
   * @param col column number ( 0-1 )
   */
  public void setValueAt(Object o, int row, int col) {
    int address = getAddressOfRow(row);
    try {
      switch (codec.getBlockSize())
      {
        case CodecManager.DWORD:
        {
          long lData = codec.encode((String)o);
          // The high half of a 64-bit value goes to the lower address, matching how getValueAt
          // assembles it.
          romBus.slaveDeposit(address, (int)(lData>>>32), 0xFFFFFFFF);
          romBus.slaveDeposit(address+4, (int)lData, 0xFFFFFFFF);
          break;
        }
        case CodecManager.WORD:
        {
          int iData = (int)codec.encode((String)o);
          romBus.slaveDeposit(address, iData, 0xFFFFFFFF);
          break;
        }
        case CodecManager.HALF:
        {
          int iData = (int)codec.encode((String)o);
          // Example: at offset 2, from is 16, so the data shift and the byte mask are both zero
          // and the low halfword is written.
          int from = (address&0x02)<<3;
          address &= ~0x03;
	  romBus.slaveDeposit(address, iData<<(16-from), 0xFFFF<<(16-from));
          break;
        }
        case CodecManager.BYTE:
        {
          int iData = (int)codec.encode((String)o);
          int from = (address&0x03)<<3;
          address &= ~0x03;
          romBus.slaveDeposit(address, iData<<(24-from), 0xFF<<(24-from));
          break;
        }
        default:
          throw new RuntimeException("Should not reach this point.");
      }
    } catch (DlxbusError e) {
      throw new RuntimeException(e+": RomGui tried to deposit at a bad address??");
    } catch (EncodingException ee) {
      JOptionPane.showMessageDialog( null, ee.getMessage(),
                                     "Error", JOptionPane.ERROR_MESSAGE );
      // on errors, we must clear the data by following finalisation code
    } finally {
      // The cell is refreshed even after an encoding error, so the editor's invalid text is
      // replaced by the stored value.
      fireTableCellUpdated(row, col);
    }
  }


  /**
   * Model data has changed.
   * @param obs the observed object
   * @param arg object that was sent from notifyObservers()
   */
  public void update(Observable obs, Object arg) {
    // There's a difference between fireTableDataChanged and
    // fireTableRowsUpdated that I have not been able to determine
    if(arg != null && Integer.class.isInstance(arg)) {
      // The notified address is converted to a row using the current block size. The refreshed
      // span is then widened per block size to cover the cells that a one-word change touches.
      int row = (((Integer)arg).intValue() - addrBase) / (codec.getBlockSize() >>> 3);
      if (codec.ordering() == Codec.UP) // flip row order, as getAddressOfRow does; the rows of the
        // following addresses then come before it
        row = getRowCount()-1-row - (codec.getBlockSize() < CodecManager.WORD ? CodecManager.WORD/codec.getBlockSize() : 0);
      switch (codec.getBlockSize())
      {
        case CodecManager.BYTE:
          fireTableRowsUpdated(row, row+4); break;
        case CodecManager.HALF:
          fireTableRowsUpdated(row, row+2); break;
        case CodecManager.WORD:
          fireTableRowsUpdated(row, row); break;
        case CodecManager.DWORD:
          fireTableRowsUpdated(row, row+1); break;
        default:
          throw new RuntimeException("Not prepared to do that blocksize.");
      }
    } else {
      Dbg.msg("unknown data changed");
      fireTableDataChanged();
    }
  }

  /**
   * Shows the frame.
   */
  public void actionPerformed(ActionEvent e) {
    frame.setVisible(true);
  }

  /**
   * make the frame visible or invisible
   * @param v true or false
   */
  public void setVisible(boolean v) {
    frame.setVisible(v);
  }

  /**
   * MenuListener interface
   */
  public void menuSelected(MenuEvent e) {
  }
  /**
   * Redisplays the table after a codec menu choice.
   */
  public void menuDeselected(MenuEvent e) {
    // A codec choice can change the block size, ordering or format, so the whole table is redrawn,
    // including the row count.
    fireTableDataChanged(); // Force re-rendering
  }
  /**
   * MenuListener interface
   */
  public void menuCanceled(MenuEvent e) {
  }

}
