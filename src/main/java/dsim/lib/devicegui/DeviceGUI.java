package dsim.lib.devicegui;

import dsim.lib.util.Dbg;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.TitledBorder;

/**
 * A GUI for a device. Current support involves a button and a popup menu
 * associated with it from which windows can be popped up.
 */

public class DeviceGUI extends JPanel implements ActionListener {
	private static final long serialVersionUID = 0;
	private JButton deviceButton;
	private JPopupMenu buttonMenu;
	/**
	 * Maps keys to windows; created empty here and not otherwise touched within this class.
	 */
	private Hashtable windowTable;

	/**
	 * The GUI consists of a device name panel at the top and a button at the
	 * bottom that brings up a popup menu.
	 * 
	 * @param name
	 *            The name of the device
	 * @param title
	 *            The name of the particular GUI
	 */

	public DeviceGUI(String name, String title) {
		super();
		if (Dbg.isEnabled) Dbg.msg("DeviceGui: " + name);
		// ------------------------------
		setLayout(new BorderLayout());
		setBorder(new TitledBorder(title));
		// ------------------------------
		JPanel p = new JPanel();
		add(p, BorderLayout.NORTH);
		p.add(Box.createHorizontalGlue());
		p.add(new JLabel(name));
		p.add(Box.createHorizontalGlue());
		// ------------------------------
		deviceButton = new JButton("Show");
		add(deviceButton, BorderLayout.SOUTH);
		// ------------------------------
		buttonMenu = new JPopupMenu();
		// The button only opens the popup; the menu items added through addMenuItem carry their
		// own actions.
		deviceButton.addActionListener(this);
		// ------------------------------
		windowTable = new Hashtable();
	} // constructor

	/**
	 * Items appear in the popup in the order they are added.
	 */
	public void addMenuItem(JMenuItem m) {
		buttonMenu.add(m);
	}

	public void actionPerformed(ActionEvent e) {

		if (e.getSource() == deviceButton) {
			// The popup opens at the centre of the button, using its current size.
			buttonMenu.show(deviceButton, deviceButton.getWidth() / 2,
					deviceButton.getHeight() / 2);
		}
	}
}
