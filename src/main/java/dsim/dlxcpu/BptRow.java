/*
 * One row of breakpoint controls: an on/off toggle, a hex address field, fetch, read and write
 * check boxes, and a size choice. Their edits are pushed into the owning DlxcpuComp through bpSet
 * and bpClear. Each handled action event and each focus loss ends in updateBp, which re-reads the
 * widgets. It then either clears the breakpoint at the current address or sets it with a byte-lane
 * mask built from the size and the low address bits. The address text is parsed only when the
 * field loses focus, so typing alone changes nothing.
 */
package dsim.dlxcpu;

class BptRow
        implements java.awt.event.ActionListener,
        java.awt.event.FocusListener {
    public javax.swing.JToggleButton onOffButton;
    public javax.swing.JTextField addressField;
    public javax.swing.JCheckBox fetchBox, readBox, writeBox;
    public javax.swing.JComboBox sizeCombo;

    private DlxcpuComp dlxcpu;
    private int rowNr;
    /**
     * The address the breakpoint is currently registered under. It is kept so that the old entry
     * can be cleared when the field is edited or the row is switched off.
     */
    private int address;
    private final int SIZEBYTE = 0;
    private final int SIZEHALF = 1;
    private final int SIZEWORD = 2;

    public BptRow (DlxcpuComp dlxcpu, int rowNr) {
        this.dlxcpu = dlxcpu;
        this.rowNr = rowNr;
        this.address = 0;
        onOffButton = new javax.swing.JToggleButton ("Bp " + rowNr);
        onOffButton.addActionListener (this);
        onOffButton.setSelected (false);
        addressField =
                new javax.swing.JTextField (dsim.lib.util.Number.toHexString (address));
        addressField.setHorizontalAlignment
                (javax.swing.JTextField.RIGHT);
        // Every editing widget starts disabled and becomes editable only while the toggle is on.
        addressField.setEnabled (false);
        addressField.addFocusListener (this);
        fetchBox = new javax.swing.JCheckBox ("", true);
        fetchBox.setEnabled (false);
        fetchBox.addActionListener (this);
        readBox = new javax.swing.JCheckBox ("", true);
        readBox.setEnabled (false);
        readBox.addActionListener (this);
        writeBox = new javax.swing.JCheckBox ("", true);
        writeBox.setEnabled (false);
        writeBox.addActionListener (this);
        sizeCombo = new javax.swing.JComboBox ();
        sizeCombo.addItem ("Byte");
        sizeCombo.addItem ("Half");
        sizeCombo.addItem ("Word");
        // Word is the default size, which gives the full 0xFFFFFFFF mask in updateBp.
        sizeCombo.setSelectedIndex (SIZEWORD);
        sizeCombo.setEnabled (false);
        sizeCombo.addActionListener (this);
    } //BptRow ()

    public void actionPerformed (java.awt.event.ActionEvent e) {
        Object sender = e.getSource ();
        if (sender == onOffButton) {
            boolean b = onOffButton.isSelected ();
            addressField.setEnabled (b);
            fetchBox.setEnabled (b);
            readBox.setEnabled (b);
            writeBox.setEnabled (b);
            // Size only matters for data accesses, so the combo is enabled only when read or write
            // is ticked. With fetch alone ticked, the combo stays disabled.
            sizeCombo.setEnabled (b && (readBox.isSelected ()
                                        || writeBox.isSelected ()));
            updateBp ();
        }
        else if (sender == fetchBox) {
            updateBp ();
        }
        else if (sender == readBox) {
            sizeCombo.setEnabled (onOffButton.isSelected () && (
                                          readBox.isSelected () || writeBox.isSelected ()));
            updateBp ();
        }
        else if (sender == writeBox) {
            sizeCombo.setEnabled (onOffButton.isSelected () && (
                                          readBox.isSelected () || writeBox.isSelected ()));
            updateBp ();
        }
        else if (sender == sizeCombo) {
            updateBp ();
        }
    } //actionPerformed ()

    public void focusGained (java.awt.event.FocusEvent e) {
        // Selecting the whole text on focus lets a newly typed address replace the old one
        // outright.
        addressField.selectAll ();
    }

    public void focusLost (java.awt.event.FocusEvent e) {
        try {
            // The old address is cleared first so that an edited address does not leave a stale
            // breakpoint behind; if parsing fails, the old breakpoint is set again.
            dlxcpu.bpClear (address);
            address = dsim.lib.util.Number.parseHexInt (addressField.getText ());
            updateBp ();
        }
        catch (NumberFormatException exc) {
            //keep the old value.
            updateBp ();
        }
        // Rewrites the field in canonical hex form. After a parse failure, this also puts the old
        // address text back.
        addressField.setText (dsim.lib.util.Number.toHexString (address));
    }

    private void updateBp () {
        if (!onOffButton.isSelected ()) {
            dlxcpu.bpClear (address);
            return;
        }
        boolean fetch = fetchBox.isSelected ();
        boolean read = readBox.isSelected ();
        boolean write = writeBox.isSelected ();
        // With no access kind selected the breakpoint is cleared and none is set.
        if (!(fetch || read || write)) {
            dlxcpu.bpClear (address);
            return;
        }
        int sizeFlag;
        switch (sizeCombo.getSelectedIndex ()) {
        case SIZEBYTE:
            // The lowest byte address maps to the most significant lane. Address 0x100 (low bits
            // 00) gives 0xFF << 24 = 0xFF000000, and 0x103 gives 0x000000FF.
            sizeFlag = 0xFF << 8 * (~address & 0x3);
            break;
        case SIZEHALF:
            // Halfword lane from address bit 1: 0x100 gives 0xFFFF0000, 0x102 gives 0x0000FFFF.
            sizeFlag = 0xFFFF << 16 * ((~address >> 1) & 0x1);
            break;
        case SIZEWORD:
            // Word size covers all four byte lanes regardless of the low address bits.
            sizeFlag = 0xFFFFFFFF;
            break;
        default:
            throw new RuntimeException ("Impossible Error");
        }
        dlxcpu.bpSet (address, fetch, read, write, sizeFlag);
    } //updateBp ()
} //class BptRow
