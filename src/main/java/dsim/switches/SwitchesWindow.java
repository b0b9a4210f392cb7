/*
 * Hosts a SwitchesPanel for the "switches" register in a fixed-size frame that starts hidden and
 * hides rather than disposes on close, so one instance can be shown again and again; destroy
 * unhooks the panel from the register.
 */
package dsim.switches;

import dsim.lib.register.Register;

import java.awt.Container;

import javax.swing.JFrame;

/**
	Swtiches window content.
*/
public class SwitchesWindow extends JFrame {
	//Panel.
	private SwitchesPanel switchesPanel;
	
	/**
		Constructor.
	*/
	public SwitchesWindow(String deviceName, SwitchesComp sc) {
		super(deviceName);
		
		Register r = sc.registers.get("switches");
		
		//Content.
		Container c = getContentPane();
		switchesPanel = new SwitchesPanel(r);
		c.add(switchesPanel);
		
		//Window.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		pack();
		setResizable(false);
		setVisible(false);
	}
	
	public void destroy() {
		switchesPanel.destroy();
		switchesPanel = null;
	}
}
