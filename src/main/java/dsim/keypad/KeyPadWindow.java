/*
 * Frame that shows the keypad panel on its own, or, when View > Registers is checked, in a
 * vertical split pane with a RegisterView above it. The frame starts hidden and is shown by
 * KeyPad's menu item or "show" command. Each toggle rearranges the content pane and repacks the
 * frame.
 */
package dsim.keypad;

import dsim.interfaces.DsimComponent;
import dsim.lib.devicegui.DeviceGUI;
import dsim.lib.register.Register;
import dsim.lib.register.RegisterView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JSplitPane;

public class KeyPadWindow extends JFrame implements ActionListener 
{
    KeyPadPanel keyPadPanel;
    BorderLayout borderLayout = new BorderLayout();
    private JSplitPane jSplitPane1;
    
    RegisterView registerView;

    private JButton button;
    private JCheckBoxMenuItem regView = new JCheckBoxMenuItem("Registers", false);

    private DeviceGUI deviceGUI;

    public KeyPadWindow(DsimComponent parent, String deviceName, int columns, Register ptrReg, String[] labels, double ButtonSize)
    {
        super(deviceName);

        keyPadPanel     = new KeyPadPanel(columns, ptrReg, labels, ButtonSize);
        registerView    = new RegisterView(ptrReg, false);
        // The panel is placed in the split pane here, but adding it to the content pane on the
        // next line takes it away again, because a Swing component has only one parent.
        jSplitPane1     = new JSplitPane(javax.swing.JSplitPane.VERTICAL_SPLIT, registerView, keyPadPanel);

        getContentPane().add(keyPadPanel, "Center");
        getContentPane().setBackground(Color.white);

        deviceGUI = new DeviceGUI("Keypad",deviceName);
    
        JMenuBar m_MenuBar = new JMenuBar();
        JMenu   m_Menu     = new JMenu("View");
        regView.addActionListener(this);
        m_Menu.add(regView);
        m_MenuBar.add(m_Menu);
        setJMenuBar(m_MenuBar);
    
        pack();
        this.setVisible(false);
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        if (source == button) {
            this.setVisible(true);
        }

        if (source == regView) {
            if (regView.getState()) {
                // The panel is removed first so it can be placed back into the split pane as its
                // lower component before the pane is shown.
                getContentPane().remove(keyPadPanel);
                jSplitPane1.setRightComponent(keyPadPanel);
                getContentPane().add(jSplitPane1);
            }

            else {
                getContentPane().remove(jSplitPane1);
                // Unchecking the box drops the split pane and puts the panel back alone.
                getContentPane().add(keyPadPanel);
            }
        }
        else {
            // Events from other sources return early and leave the layout and size untouched.
            return;
        }

        // Repacking resizes the frame to fit the register view being added or removed.
        pack();
    }

    /**
     * Shows the window with its register view on, as View > Registers does.
     */
    public void showRegister() {
        // doClick flips the checkbox and fires actionPerformed, so the split layout is built the
        // same way as from the menu; if the box is already checked, nothing is toggled.
        if (!regView.getState())
            regView.doClick();
        setVisible(true);
    }
  
    public JComponent getButton() {
        // Returns the DeviceGUI created in the constructor.
        return deviceGUI;
    }
}
