package dsim.dlxcpu;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;

/**
 * Frame that lays out a grid of breakpoint controls for a CPU component. The grid is a header row
 * of column labels followed by MAXBREAKPOINTS rows. Each row is built by BptRow and wired directly
 * to the component. The window itself only places widgets; breakpoint changes flow from each row's
 * listeners to the component.
 */
public class BreakpointWindow extends javax.swing.JFrame {
    private static final long serialVersionUID = 0L;
    /**
     * Eight rows, the same count as the MAXBPS slots in Breakpoints.
     */
    private final int MAXBREAKPOINTS = 8;
    private DlxcpuComp dlxcpu;
    private boolean[] enabled;
    private int[] address;
    private boolean[] fetchBp, readBp, writeBp;

    public BreakpointWindow (DlxcpuComp comp) {
        super (comp.getName () + " breakpoint controls");
        dlxcpu = comp;
        GridBagLayout gbl = new GridBagLayout ();
        Container pane = getContentPane ();
        pane.setLayout (gbl);
        // One constraints object is reused for every cell. gridx and gridy are set for each cell,
        // but fill and anchor carry over from earlier cells, so each row cell sets what it needs.
        GridBagConstraints gbc = new GridBagConstraints ();
        JLabel col = new JLabel ("Enable");
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.ipadx = 4;
        pane.add (col);
        // Constraints are set after add. This order still works because GridBagLayout looks up a
        // component's constraints when it lays out the container.
        gbl.setConstraints (col, gbc);
        col = new JLabel ("Address");
        gbc.gridx = 1;
        gbc.ipadx = 4;
        pane.add (col);
        gbl.setConstraints (col, gbc);
        col = new JLabel (" Fetch ");
        gbc.gridx = 2;
        gbc.ipadx = 4;
        pane.add (col);
        gbl.setConstraints (col, gbc);
        col = new JLabel (" Read ");
        gbc.gridx = 3;
        gbc.ipadx = 4;
        pane.add (col);
        gbl.setConstraints (col, gbc);
        col = new JLabel (" Write ");
        gbc.gridx = 4;
        gbc.ipadx = 4;
        pane.add (col);
        gbl.setConstraints (col, gbc);
        col = new JLabel (" Size ");
        gbc.gridx = 5;
        pane.add (col);
        gbl.setConstraints (col, gbc);
        // Row i occupies grid row i + 1, just below the header labels.
        for (int i = 0; i < MAXBREAKPOINTS; i++) {
            BptRow row = new BptRow (comp, i);
            pane.add (row.onOffButton);
            gbc.gridx = 0;
            gbc.gridy = i + 1;
            // The toggle and the address field stretch to fill their cells. Fill is switched back
            // to NONE before the check boxes and the combo are placed.
            gbc.fill = GridBagConstraints.BOTH;
            gbl.setConstraints (row.onOffButton, gbc);
            pane.add (row.addressField);
            gbc.gridx = 1;
            gbc.gridy = i + 1;
            gbl.setConstraints (row.addressField, gbc);
            pane.add (row.fetchBox);
            gbc.gridx = 2;
            gbc.gridy = i + 1;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.CENTER;
            gbl.setConstraints (row.fetchBox, gbc);
            pane.add (row.readBox);
            gbc.gridx = 3;
            gbc.gridy = i + 1;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.CENTER;
            gbl.setConstraints (row.readBox, gbc);
            pane.add (row.writeBox);
            gbc.gridx = 4;
            gbc.gridy = i + 1;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.CENTER;
            gbl.setConstraints (row.writeBox, gbc);
            pane.add (row.sizeCombo);
            gbc.gridx = 5;
            gbc.gridy = i + 1;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.CENTER;
            gbl.setConstraints (row.sizeCombo, gbc);
        }
        // pack sizes the frame to the grid's preferred size, and the frame is then fixed at that
        // size.
        pack ();
        setResizable (false);
    } //BreakpointWindow ()

    public void destroy () {
    }
}
