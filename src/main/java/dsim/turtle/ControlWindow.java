package dsim.turtle;

import dsim.lib.register.Register;
import dsim.lib.register.RegisterTable;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Control panel for one turtle. Each button or menu action puts its operand in the data register
 * first, then writes a command code with the go bit into the control register.
 */
public class ControlWindow extends JFrame
	implements ActionListener, ChangeListener, ItemListener {
	private TurtleData turtleData;

	private Register dataRegister;
	private Register ctrlRegister;

	private JTextField moveTextField;
	private JButton backwardButton;
	private JButton forwardButton;

	private JTextField turnTextField;
	private JButton rightButton;
	private JButton leftButton;

	private JComboBox penComboBox;
	private JSlider speedSlider;

	/**
	 * Constructs the control window for Turtle device.
	 */
	public ControlWindow(String name, RegisterTable regTable, TurtleData turtleData) {
		super(name);
		this.turtleData = turtleData;
		// The registers are looked up by the names they were given in TurtleComp, so those names
		// must match exactly.
		dataRegister = regTable.get("dataRegister");
		ctrlRegister = regTable.get("ctrlRegister");

		Container contentPane = getContentPane();

		JPanel mainPanel = new JPanel();	// main panel that hosts all components
		mainPanel.setLayout(new GridLayout(4,1));
		contentPane.add(mainPanel);

		// Move controls
		JPanel aPanel = new JPanel();
		aPanel.setBorder(BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(),"Move"));
			aPanel.setLayout(new GridLayout(2,1));
		mainPanel.add(aPanel);

		moveTextField = new JTextField("100");
		aPanel.add(moveTextField);

		// Forward and Backward buttons
		JPanel fb_panel = new JPanel();
		fb_panel.setLayout(new GridLayout(1,2));
		aPanel.add(fb_panel);

		backwardButton = new JButton("backward");
		backwardButton.addActionListener(this);
		fb_panel.add(backwardButton);

		forwardButton = new JButton("forward");
		forwardButton.addActionListener(this);
		fb_panel.add(forwardButton);


		// Turn controls
		aPanel = new JPanel();
		aPanel.setBorder(BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(),"Turn"));
			aPanel.setLayout(new GridLayout(2,1));
		mainPanel.add(aPanel);

		turnTextField = new JTextField("90");
		aPanel.add(turnTextField);

		// Left and Right buttons
		JPanel lr_panel = new JPanel();
		lr_panel.setLayout(new GridLayout(1,2));
		aPanel.add(lr_panel);

		leftButton = new JButton("left");
		leftButton.addActionListener(this);
		lr_panel.add(leftButton);

		rightButton = new JButton("right");
		rightButton.addActionListener(this);
		lr_panel.add(rightButton);

		// Pen selection controls
		aPanel = new JPanel();
		aPanel.setBorder(BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(),"Pen"));
			aPanel.setLayout(new GridLayout(1,2));
		mainPanel.add(aPanel);

		penComboBox = new JComboBox();
		penComboBox.addItem("Pen Up");
		penComboBox.addItem("Red");
		penComboBox.addItem("Green");
		penComboBox.addItem("Yellow");
		penComboBox.addItem("Blue");
		penComboBox.addItem("Magenta");
		penComboBox.addItem("Cyan");
		penComboBox.addItem("White");
		penComboBox.addItemListener(this);
		aPanel.add(penComboBox);

		// Speed control
		aPanel = new JPanel();
		aPanel.setBorder(BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(),"Speed"));
			aPanel.setLayout(new FlowLayout());
		mainPanel.add(aPanel);

		// The slider shows speed as 300 minus the delay, so a delay of 200 starts the knob at 100.
		// The range 0..299 maps to delays 300..1.
		speedSlider = new JSlider(JSlider.HORIZONTAL,
										0, 299, 300-turtleData.getDelay());
		speedSlider.putClientProperty("JSlider.isFilled", Boolean.TRUE);
		speedSlider.setMajorTickSpacing(20);
		speedSlider.addChangeListener(this);
		aPanel.add(speedSlider);

		this.pack();
		this.setDefaultCloseOperation(this.HIDE_ON_CLOSE);
		this.setResizable(true);
		this.setVisible(false);
	}


	public void stateChanged(ChangeEvent e) {
		// This is the inverse of the mapping above: a slider value of 299 gives a delay of 1, and
		// 0 gives 300.
		int delay = 300 - speedSlider.getValue();
		turtleData.setDelay(delay);
	}

	public void itemStateChanged(ItemEvent e) {
		// The combo index is the pen operand: 0 is pen up and 1..7 are the colours in the order
		// they were added. A selection change fires for both the deselected and the selected item,
		// and each call sends the current index.
		doPen(penComboBox.getSelectedIndex());
	}

	/*
	* Process buttons events
	*/
	public void actionPerformed(ActionEvent e) {
		// Sign sets the direction: forward and left use +1, backward and right use -1.
		if (e.getSource() == forwardButton) {
			askMove(1);
			return;
		}

		if (e.getSource() == backwardButton) {
			askMove(-1);
			return;
		}

		if (e.getSource() == leftButton) {
			askTurn(1);
			return;
		}

		if (e.getSource() == rightButton) {
			askTurn(-1);
			return;
		}
	}

	/**
	* Processes a move request from the user.
	* Reads the distance from the move text field.
	*/
	private void askMove(int multiplier) {
		String askStr = "Invalid distance";

		try {
			// Long.decode accepts a sign and decimal, 0x/# hex or leading-zero octal. intValue
			// keeps only the low 32 bits of a larger value.
			int distance = Long.decode(moveTextField.getText()).intValue();
			doMove(multiplier * distance);
		}
		catch (NumberFormatException ex) {
			JOptionPane.showMessageDialog((Component)null, askStr,
																		"Warning", JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	* Processes a turn request from the user.
	* Reads the angle from the turn text field.
	*/
	private void askTurn(int multiplier) {
		String askStr = "Invalid angle";

    try {
			int angle = Long.decode(turnTextField.getText()).intValue();
			doTurn(multiplier * angle);
		}
    catch(NumberFormatException ex) {
			JOptionPane.showMessageDialog((Component)null, askStr,
																		"Warning", JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	* Performs a move operation.
	*/
	private void doMove(int offset) {
		// The operand is written before the command so that it is in place when the go bit is
		// seen.
		dataRegister.write(offset);
		// clear the low three command bits, select move (2) and set the go bit (1)
		ctrlRegister.write(ctrlRegister.read() & (~7) |
			TurtleData.CMD_MOVE | TurtleData.GOBIT);
	}

	/**
	* Performs a turn operation.
	*/
	private void doTurn (int angle) {
		dataRegister.write(angle);
		// clear the low three command bits, select turn (4) and set the go bit (1)
		ctrlRegister.write(ctrlRegister.read() & (~7) |
			TurtleData.CMD_TURN | TurtleData.GOBIT);
	}

	/*
	* Perform a pen selection operation
	*/
	private void doPen(int pos) {
		// The pen index goes through the same data register as the distances and angles.
		dataRegister.write(pos);
		// clear the low three command bits, select pen (6) and set the go bit (1)
		ctrlRegister.write(ctrlRegister.read() & (~7) |
			TurtleData.CMD_PEN | TurtleData.GOBIT);
	}
}
