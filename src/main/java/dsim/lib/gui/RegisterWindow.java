/*
 * Builds a fixed-size frame that lists the registers of a RegisterTable in a two-column grid, one
 * row per register: a right-aligned name label in column 0 and a RegisterView without its own
 * label in column 1. Closing the frame hides it rather than disposing it.
 */
package dsim.lib.gui;

import dsim.lib.register.Register;
import dsim.lib.register.RegisterTable;
import dsim.lib.register.RegisterView;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * A window that shows a list of registers.
 */

public class RegisterWindow extends JFrame {
	private static final long serialVersionUID = 0;

	private RegisterView regView[];

	public RegisterWindow(String title, RegisterTable t) {
		super(title);
		setupWindow(t.iterator(), t.size());
	}

	private void setupWindow(Iterator<Register> it, int count) {

		GridBagLayout gb = new GridBagLayout();
		Container contentPane = this.getContentPane();
		contentPane.setLayout(gb);
		GridBagConstraints gbc = new GridBagConstraints();
		// Sized from the table's count, which matches the number of registers its iterator yields.
		regView = new RegisterView[count];
		int i = 0;
		while (it.hasNext()) {
			Register reg = it.next();

			gbc.gridx = 0;
			gbc.gridy = i;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.weightx = 1.0;
			JLabel nLabel = new JLabel("  " + reg.getName(), JLabel.RIGHT);
			gb.setConstraints(nLabel, gbc);
			contentPane.add(nLabel);

			gbc.gridx = 1;
			gbc.anchor = GridBagConstraints.WEST;
			regView[i] = new RegisterView(reg, false);
			gb.setConstraints(regView[i], gbc);
			// The post-increment moves the next register onto the following grid row.
			contentPane.add(regView[i++]);
		}
		this.pack();
		this.setResizable(false);
		this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
	} // setupWindow

} // class
