/*
 * Shows the RAM in a window as a two-column table, one row per block whose size and display format
 * come from the codec chosen in its menu. Each data cell is read by fetching the containing word
 * through examine and cutting out the addressed big-endian byte, halfword, word or pair of words.
 * Edits encode the typed text and deposit it under a mask that covers only the addressed lane. The
 * constructor registers the viewer with RamComp, so bus writes call dataHasChanged. Closing the
 * codec menu redraws the whole table, and ordering UP reverses the rows so the highest address
 * comes first.
 */
package dsim.ram;

import dsim.lib.codec.Codec;
import dsim.lib.codec.CodecManager;
import dsim.lib.codec.CodecMenu;
import dsim.lib.codec.EncodingException;
import dsim.lib.devicegui.DeviceGUI;
import dsim.lib.util.Number;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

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
 * Window for viewing (and depositing into) a RAM component.
 */
public class RamViewer
        extends AbstractTableModel
        implements ActionListener, MenuListener {
    /**
     * Preferred pixel widths of the address and data columns.
     */
    private final int ADDRWIDTH = 70;
	private final int DATAWIDTH = 200;
    private JTable table;
    private JFrame frame;
    private RamComp ramComp;
    private int addrBase;
    private int addrMask;
    private CodecManager codec;
    private JMenu codecMenu;

    public RamViewer(RamComp mc, int addrBase, int addrMask) {
        this.ramComp = mc;
        this.addrBase = addrBase;
        this.addrMask = addrMask;
        codec = new CodecManager();
        codecMenu = new CodecMenu(codec);
        codecMenu.addMenuListener(this);
        table = new JTable(this);
        table.setFont(new Font("Courier", Font.PLAIN, 12));

		TableColumn tc = table.getColumnModel().getColumn(0);
        tc.setHeaderValue("Address");
		tc.setPreferredWidth(ADDRWIDTH);
		DefaultTableCellRenderer cr = new DefaultTableCellRenderer();
		cr.setHorizontalAlignment(SwingConstants.RIGHT);
		tc.setCellRenderer(cr);

		tc = table.getColumnModel().getColumn(1);
        tc.setHeaderValue("Data");
		tc.setPreferredWidth(DATAWIDTH);
		cr = new DefaultTableCellRenderer();
		cr.setHorizontalAlignment(SwingConstants.RIGHT);
		tc.setCellRenderer(cr);

        frame = new JFrame(this.ramComp.getName());
        frame.getContentPane().add(getPanel());
        
        JMenuBar bar = new JMenuBar();
        frame.setJMenuBar(bar); 
        bar.add(getMenu());
        frame.setSize(frame.getPreferredSize());
        frame.pack();
        // Registered last, so bus writes only call back into a viewer whose table and frame
        // already exist.
        ramComp.connectViewer(this);        
    }


    ///////////////////////////////////////////////////////////////////////
    // AbstractTableModel implementation
    ///////////////////////////////////////////////////////////////////////

	public int getRowCount() {
        // getBlockSize is in bits and >>> 3 gives bytes per row: a 32-bit block means 4 bytes, so
        // 4096 bytes of memory give 1024 rows.
        return (addrMask + 1) / (codec.getBlockSize() >>> 3);
    }

	public int getColumnCount() {
        return 2;       // address, data
    }

	public Class getColumnClass(int col) {
		return String.class;
	}

    public int getAddressOfRow(int row) {
    	// Ordering UP shows the highest address in the first row.
    	switch (codec.ordering()) {
    		case Codec.UP:
    			// With 1024 rows, row 0 becomes row 1023 and shows the highest block.
    			row = getRowCount() - 1 - row;	// flip row order
    			break;
    		default:
    			break;
    	}
        // Row 3 in a 4-byte view with base 0x1000 maps to 0x100C.
        return row * (codec.getBlockSize() >>> 3) + addrBase;
    }
    	    
    public Object getValueAt(int row, int col) {
    	int addr = getAddressOfRow(row);
        if (col == 0) {
			return Number.toHexString(addr) + " ";
		} else {
			// print data at that address, according to the codec
			DefaultTableCellRenderer dtcr = (DefaultTableCellRenderer)
			        table.getColumnModel().getColumn(1).getCellRenderer();
			// The data column's shared renderer is realigned on every fetch, following the codec's
			// current justification.
			switch (codec.justification()) {
				case Codec.LEFT:
					dtcr.setHorizontalAlignment(SwingConstants.LEFT);
					break;
				case Codec.RIGHT:
					dtcr.setHorizontalAlignment(SwingConstants.RIGHT);
					break;
				case Codec.CENTER:
					dtcr.setHorizontalAlignment(SwingConstants.CENTER);
					break;
				default:
					throw new RuntimeException("Impossible!");
			}
			// The aligned word is fetched and widened to long so that the shifts and masks below
			// can give unsigned values.
			long word = ramComp.examine(addr & ~3);
			long data;

    		switch (codec.getBlockSize()) {
    		case CodecManager.BYTE:
				// shift addressed byte to LS 8 bits
				data = (word >> (24 - ((addr & 3) << 3))) & 0xFF;
				break;
			case CodecManager.HALF:
				// shift addressed halfword to LS 16 bits
				data = (word >> (16 - ((addr & 2) << 3))) & 0xFFFF;
				break;
			case CodecManager.WORD:
				data = word & 0xFFFFFFFFL;
				break;
			case CodecManager.DWORD:
				// The word at addr becomes the high half and the word at addr + 4 the low half;
				// the shift by 32 drops the sign extension of word.
				data = (word << 32) |
			        (ramComp.examine(addr + 4) & 0xFFFFFFFFL);
				break;
			default:
				throw new RuntimeException("Impossible!");
			}
			return codec.decode(data).toString();
		}
    }

    public JPanel getDevGUI() {
        CodecManager cm = new CodecManager(CodecManager.WORD);
        int addrStart = addrBase;
        int addrEnd = addrMask + 1;
        String sett = "Addr=" + cm.decode(addrStart) +
                " Size=" + cm.decode(addrEnd);
        // Returns a new DeviceGUI on each call.
        return new DeviceGUI("Ram", ramComp.getName());
    }

    private JMenu getMenu() {
        return codecMenu;
    }

    private JPanel getPanel() {
        JScrollPane sp = new JScrollPane();
        sp.setPreferredSize(new Dimension(270, 403));
        sp.setViewportView(table);
        sp.setVisible(true);
        JPanel p = new JPanel();
        p.add(sp);
        p.setName(ramComp.getName());
        return p;
    }

	public boolean isCellEditable(int row, int col) {
		// Only the data column takes edits; addresses are fixed.
		return col > 0;
	}
	
	public void setValueAt(Object val, int row, int col) {
    	int addr = getAddressOfRow(row);
		try {
			switch (codec.getBlockSize()) {
				case CodecManager.BYTE: {
					int v = (int)codec.encode((String)val);
					// move value into the addressed byte of the word
					int shift = 24 - ((addr & 3) << 3);
					v <<= shift;
					ramComp.deposit(addr & ~3, v, 0xFF << shift);
					break;
				}
				case CodecManager.HALF: {
					int v = (int)codec.encode((String)val);
					// move value into the addressed halfword of the word
					int shift = 16 - ((addr & 2) << 3);
					v <<= shift;
					ramComp.deposit(addr & ~3, v, 0xFFFF << shift);
					break;
				}
				case CodecManager.WORD: {
					int v = (int)codec.encode((String)val);
					// A full word is replaced, so the mask is all ones.
					ramComp.deposit(addr, v, -1);
					break;
				}
				case CodecManager.DWORD:
					// High 32 bits go to addr and low 32 bits to addr + 4, matching the read order
					// in getValueAt.
					long l = codec.encode((String)val);
					ramComp.deposit(addr, (int)(l >>> 32), -1);
					ramComp.deposit(addr + 4, (int)l, -1);
					break;
				default:
					throw new RuntimeException("Impossible!");
			}
		} catch (EncodingException ee) {
			// On bad input memory is left as it was; the cell is still redrawn below, which puts
			// back the old value.
			JOptionPane.showMessageDialog(null, ee.getMessage(), "Error",
			        JOptionPane.ERROR_MESSAGE);
		}
		fireTableCellUpdated(row, col);
    }

    public void dataHasChanged(int addr) {
        // The row of the changed address at the current bytes per row, before any flip for
        // ordering UP.
        int row = (addr - addrBase) / (codec.getBlockSize() >>> 3);
    	switch (codec.ordering()) {
    		case Codec.UP:
    			// flip row order; the rows of the following addresses then come before it
    			row = getRowCount() - 1 - row - (codec.getBlockSize() < CodecManager.WORD ? CodecManager.WORD / codec.getBlockSize() : 0);
    			break;
    		default:
    			break;
    	}
		switch (codec.getBlockSize()) {
			case CodecManager.BYTE:
				// The fired ranges cover the rows that can show the changed word at the current
				// block size.
				fireTableRowsUpdated(row, row + 4);
				break;
			case CodecManager.HALF:
				fireTableRowsUpdated(row, row + 2);
				break;
			case CodecManager.WORD:
				fireTableRowsUpdated(row, row);
				break;
			case CodecManager.DWORD:
				fireTableRowsUpdated(row, row + 1);
				break;
			default:
				throw new RuntimeException("Impossible!");
		}
    }

    // Action Listener for memviewer
    public void actionPerformed(ActionEvent e) {
        // Selecting the menu entry that this viewer listens to shows the window.
        frame.setVisible(true);
   }
   
    public void setVisible(boolean truth) {
        frame.setVisible(truth);
    }
    
	// MenuListener
	public void menuSelected(MenuEvent evt) {
	}

	public void menuDeselected(MenuEvent evt) {
		// make viewer update values
		fireTableDataChanged();
	}

	public void menuCanceled(MenuEvent evt) {
	}

}
