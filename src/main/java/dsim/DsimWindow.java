package dsim;

import dsim.bus.BusPanel;
import dsim.interfaces.DsimComponent;
import dsim.interfaces.DsimComponentException;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * The main window: the bus with an icon for every device connected to it. Closing it ends the
 * program.
 */
public class DsimWindow extends JFrame {
	private static final long serialVersionUID = 0;
	private BusPanel busPanel;

	public DsimWindow() {
		super("dsim " + Revision.REVISION);
		busPanel = new BusPanel(16);
		getContentPane().add(busPanel);
		// Closing does not dispose the frame by itself; the listener below routes every close
		// through Dsim.quit.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				Dsim.quit();
			}
		});
	}

	public void busAdd(DsimComponent comp) throws DsimComponentException {
		busPanel.add(comp);
	}

	/**
	 * Call once, after every device is added.
	 */
	public void busFinalise() {
		busPanel.finalise();
	}
}
