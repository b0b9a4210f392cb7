/*
 * Puts a LightsPanel, watching the component's "lights" register, in a fixed-size frame that
 * starts hidden; destroy hides the frame and detaches the panel from the register and the refresh
 * timer.
 */
package dsim.lights;

import dsim.lib.register.Register;
import dsim.lib.util.Dbg;

import java.awt.Container;

import javax.swing.JFrame;

public class LightsWindow extends JFrame
{
    private LightsPanel             lightsPanel;


    public LightsWindow(String deviceName, LightsComp lights)
    {
        super(deviceName);
        Container       cp = getContentPane();

        Register reg = lights.registers.get("lights");
        lightsPanel = new LightsPanel(reg);
        cp.add(lightsPanel);

        // Closing only hides the frame, so it can be shown again later.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        setResizable(false);
        pack();
        setVisible(false);
    }


    public void destroy()
    {
        Dbg.msg("LightsWindow.destroy");
        setVisible(false);
        lightsPanel.destroy();
        lightsPanel = null;
    }
}
