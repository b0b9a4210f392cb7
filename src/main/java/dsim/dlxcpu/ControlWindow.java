/*
 * Control panel for a CPU component. Reset, Run/Stop and Step buttons send commands to the
 * component. The panel also shows a log of executed instructions, the next-instruction status, and
 * eight named registers. The window registers itself with RefreshTimer, and each refreshTick pulls
 * the log, the running state and the status from the component to update the text areas and the
 * button label. actionPerformed only issues commands and leaves every display update to the next
 * tick.
 */
package dsim.dlxcpu;

import dsim.lib.refreshable.RefreshTimer;
import dsim.lib.refreshable.Refreshable;
import dsim.lib.register.Register;
import dsim.lib.register.RegisterView;

import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BoxLayout;

public class ControlWindow extends javax.swing.JFrame
        implements java.awt.event.ActionListener, Refreshable {
    public static final long serialVersionUID = 0;
    private DlxcpuComp dlxcpu;
    /**
     * Running state as last seen by refreshTick. It is compared with the component's current state
     * to detect a switch to running.
     */
    private boolean isRunning;
    private javax.swing.JButton resetButton, runStopButton, stepButton;
    private javax.swing.JTextArea logArea;
    private javax.swing.JTextArea statusArea;
    private RegisterView[] regViews;

    public ControlWindow (String compName, DlxcpuComp comp) {
        super (compName + " control panel");
        dlxcpu = comp;
        isRunning = false;

        Container content = getContentPane ();
        content.setLayout (new BoxLayout (content, BoxLayout.Y_AXIS));
        javax.swing.JPanel buttonPanel = new javax.swing.JPanel
                (new GridLayout (1, 3));
        content.add (buttonPanel);
        resetButton = new javax.swing.JButton ("Reset");
        resetButton.addActionListener (this);
        buttonPanel.add (resetButton);
        runStopButton = new javax.swing.JButton ("Run");
        runStopButton.addActionListener (this);
        buttonPanel.add (runStopButton);
        stepButton = new javax.swing.JButton ("Step");
        stepButton.addActionListener (this);
        buttonPanel.add (stepButton);
        Font font = new Font ("Monospaced", Font.PLAIN, 12);
        logArea = new javax.swing.JTextArea ();
        logArea.setFont (font);
        logArea.setBorder (javax.swing.BorderFactory.
                            createTitledBorder ("Previously executed instructions"));
        content.add (logArea);
        statusArea = new javax.swing.JTextArea (2, 1);
        statusArea.setFont (font);
        statusArea.setBorder (javax.swing.BorderFactory.
                               createTitledBorder ("Next instruction"));
        content.add (statusArea);

        // Eight special registers are looked up by name. Each name must resolve to a register,
        // because getName is called on every entry below.
        Register[] regs = new Register[8];
        regs[0] = comp.getRegister ("pc");
        regs[1] = comp.getRegister ("psw");
        regs[2] = comp.getRegister ("xar");
        regs[3] = comp.getRegister ("xbr");
        regs[4] = comp.getRegister ("mbr");
        regs[5] = comp.getRegister ("mlr");
        regs[6] = comp.getRegister ("tsr");
        regs[7] = comp.getRegister ("tcr");

        javax.swing.JPanel regsPanel = new javax.swing.JPanel ();
        regsPanel.setBorder (javax.swing.BorderFactory.createEtchedBorder ());
        regsPanel.setLayout (new BoxLayout (regsPanel, BoxLayout.X_AXIS));
        content.add (regsPanel);
        javax.swing.JPanel regsNamePanel = new javax.swing.JPanel ();
        regsNamePanel.setLayout (new GridLayout (regs.length, 1));
        regsPanel.add (regsNamePanel);
        javax.swing.JPanel regsValuesPanel = new javax.swing.JPanel ();
        regsValuesPanel.setLayout (new GridLayout (regs.length, 1));
        regsPanel.add (regsValuesPanel);
        regViews = new RegisterView[regs.length];
        for (int i = 0; i < regViews.length; i++) {
            regViews[i] = new RegisterView (regs[i], false);
            regsNamePanel.add (new javax.swing.JLabel (regs[i].getName (), javax.swing.JLabel.RIGHT));
            regsValuesPanel.add (regViews[i]);
        }
        String logString = comp.getLog ().toString ();
        logArea.setText (logString);
        // Initial status text. The first refreshTick while the CPU is stopped replaces it with the
        // getStatus output if the two differ.
        String statusString = "INITIAL1\nINITIAL2";
        statusArea.setText (statusString);
        pack ();
        setResizable (false);
        // Registration comes after all widgets exist, since refreshTick reads logArea, statusArea
        // and runStopButton.
        RefreshTimer.add (this);
    } //ControlWindow ()

    public void actionPerformed (java.awt.event.ActionEvent e) {
        Object sender = e.getSource ();
        if (sender == resetButton) {
            dlxcpu.getLog ().clear ();
            // The log is cleared before reset, so entries from the previous run are not shown
            // afterwards.
            dlxcpu.reset ();
            runStopButton.setEnabled (true);
            stepButton.setEnabled (true);
        }
        else if (sender == runStopButton) {
            if (dlxcpu.isRunning ())
                dlxcpu.stop ();
            else
                dlxcpu.start ();
        }
        else if (sender == stepButton) {
            // Stepping while running first stops the component, so that exactly one step call
            // follows.
            if (dlxcpu.isRunning ())
                dlxcpu.stop ();
            dlxcpu.step ();
        }
    } //actionPerformed ()

    /**
     * Refreshable interface
     */

    public void refreshTick () {
        String logString = dlxcpu.getLog ().toString ();
        // A null log string leaves the previous log text in place.
        if (logString != null) {
            logArea.setText (logString);
        }
        boolean running = dlxcpu.isRunning ();
        // Only a switch to running changes the status text and label here. The stopped case is
        // handled below on every tick.
        if (running != isRunning) {
            isRunning = running;
            if (isRunning) {
                statusArea.setText ("Running...\n");
                runStopButton.setText ("Stop");
            }
        }
        if (!isRunning) {
            String statusString = dlxcpu.getStatus ();
            // The status text is replaced only when it differs, which avoids a redundant setText
            // on each tick.
            if (!statusArea.getText ().equals (statusString)) {
                statusArea.setText (statusString);
            }
            // While the CPU is stopped, the button label is set back to Run on every tick.
            runStopButton.setText ("Run");
        }
    }
}
