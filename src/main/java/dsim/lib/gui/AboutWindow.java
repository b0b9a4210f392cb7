package dsim.lib.gui;

import javax.swing.JOptionPane;

/**
 * Used for generating information windows.
 * 
 */
public class AboutWindow {

	String title;

	int deviceAddress;

	String deviceName;

	String message;

	/** Quick way for getting started */
	public AboutWindow() {
		this("");
	}

	/** Usual way for getting started */
	public AboutWindow(String name) {
		// An address of -1 means "no address", so show() and print() leave out the device notes.
		this(name, -1);
	}

	/** Set up the window */
	public AboutWindow(String name, int addr) {
		deviceName = name;
		deviceAddress = addr;
		title = "About " + deviceName + " ...";
		message = "";
	}

	/** Add a string to the already posted message */
	public void addText(String t) {
		// Each call appends one line; the newline is added here, so callers pass text without one.
		message += t + "\n";
	}

	/** Put the window up */
	public void show() {

		String m = message;
		// The address notes are appended to a copy, so repeated calls never stack them onto the
		// message.
		if (deviceAddress != -1) {
			m += "\n" + deviceName + " notes:\n";
			m += "Device address is " + dsim.lib.util.Number.toHexString(deviceAddress)
					+ "\n";
		}

		JOptionPane.showMessageDialog(null, m, title,
				JOptionPane.INFORMATION_MESSAGE);
	}

	/** Same as show(), but print message */
	public void print() {
		// Builds the same text as show() but writes it to standard output instead of a dialog.
		String m = message;
		if (deviceAddress != -1) {
			m += "\n" + deviceName + " notes:\n";
			m += "Device address is " + dsim.lib.util.Number.toHexString(deviceAddress)
					+ "\n";
		}

		System.out.print(title + "\n");
		System.out.print(m );
	}

}
