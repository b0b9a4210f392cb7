package dsim.oven;

import dsim.interfaces.DsimComponentException;
import dsim.lib.register.Register;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JFrame;

/**
 * The animation window animates the oven.
 */
public class AnimationWindow extends JFrame {
    private final OvenComp      ovenComp;
    private Animator            ovenView;


    /**
     * Create the animation window.
     * We need a copy of the oven component so that when
     * the user clicks on the animation window, we can
     * close the oven door (opening the door is done via
     * the ControlWindow "open door" key).
     */
    public AnimationWindow(String deviceName, OvenComp ovenComp)
        throws DsimComponentException
    {
        super(deviceName + " - Animation");

        final int       WW = 345;
        final int       WH = 235;
        final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

        this.ovenComp = ovenComp;

        // Pin the size of the window
        setSize(new Dimension(WW, WH));
        // Centred on the screen, e.g. a 1920x1080 screen puts it at (787, 422).
        setLocation((screen.width - WW) / 2, (screen.height - WH) / 2);

        setDefaultCloseOperation(HIDE_ON_CLOSE);
        setResizable(false);

        // Install the animator in the window
        Register controlReg = ovenComp.getRegister("ovenCtrl");

        // Any click in the window closes the door, whatever the oven state.
        MouseListener   ml = new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                // Simulate closing the door
                AnimationWindow.this.ovenComp.closeDoor();
            }
        };
        addMouseListener(ml);
        ovenView = new Animator(controlReg);
        getContentPane().add(ovenView);
    }


    /**
     * This method is called when the simulation is shutting down.
     * This method stops the animator observing the control register.
     */
    public void destroy() {
        // The animator stops observing the register and ends its frame thread.
        ovenView.destroy();
    }


    public void setVisible(boolean vis) {
        super.setVisible(vis);
    }
}
