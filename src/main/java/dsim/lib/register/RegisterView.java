package dsim.lib.register;

import dsim.lib.codec.CodecManager;
import dsim.lib.codec.CodecMenu;
import dsim.lib.codec.EncodingException;
import dsim.lib.refreshable.RefreshTimer;
import dsim.lib.refreshable.Refreshable;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Provides a display of a register that can be viewed as either a word, or
 * two half words, or 4 bytes. The view can be changed on the fly using
 * a popup menu associated with the RegisterView's encoder.
 * 
 */

public class RegisterView extends JPanel implements ActionListener,
		FocusListener, KeyListener, MouseListener, Observer,
		PopupMenuListener, DocumentListener, Refreshable {

	private static final long serialVersionUID = 0;

	/**
	 * The register whose value is being shown.
	 */
	private Register register;

	private CodecManager codec;

	private CodecMenu menu;

	private JPopupMenu popup;

	/** Contains the small text box fields. */
	private Vector<JTextField> fields;

	private GridBagConstraints constraints;

	/** The panels that allow for 4 bytes, 2 halfs or 1 word */
	private JPanel bytePanel, halfPanel, wordPanel, currentPanel;

	private JTextField bytes[], halves[], word;

	/**
	 * The text font for normal operation, and a bold one shown while the user
	 * is editing.
	 */
	private Font boldFont = new JTextField().getFont().deriveFont(Font.BOLD);

	private Font plainFont = new JTextField().getFont().deriveFont(Font.PLAIN);

	/** Indicates that a change has occured since the last tick */
	private boolean registerChanged;

	private JTextField curField;

	/** true during edit mode, false after commit or update */
	private boolean userEditing;

	/**
	 * To keep loops from forming when underlying objects get deposited,
	 * no event callbacks take place during refreshTick()
	 */
	private boolean refresh = false;

	// ---------------------------------------------------------------------

	/**
	 * Creates a register view with a label on the left hand side in the
	 * user interface.
	 * 
	 * @param reg
	 *            The register to show
	 */
	public RegisterView(Register reg) {
		this(reg, true);
	}

	/**
	 * Creates a Register text view with or without a label to the left
	 * depending on showLabel.
	 * 
	 * @param reg
	 *            The register to show
	 * @param showLabel
	 *            True if a label showing the name of the register is to be
	 *            added to the left of the text box
	 */

	public RegisterView(Register reg, boolean showLabel) {
		super(true);
		fields = new Vector<JTextField>();
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 12, 4, 2);
		constraints.weightx = 1.0;

		// Without a label the panel keeps JPanel's default FlowLayout, and the constraints are
		// ignored.
		if (showLabel)
			setLayout(new GridBagLayout());

		// Grab the register we want to show, and look into it for changes.

		register = reg;
		// The view only raises a flag here; the fields are redrawn later on the next refresh tick.
		register.addObserver(this);

		// generates a pop-up menu for changing views

		codec = new CodecManager(CodecManager.BYTE | CodecManager.HALF | CodecManager.WORD);
		menu = new CodecMenu(codec);
		popup = menu.getPopupMenu();
		popup.addPopupMenuListener(this);

		// make the word panel that holds view of registers in words

		wordPanel = new JPanel();
		GridLayout gl = new GridLayout(1, -1);
		wordPanel.setLayout(gl);
		if (showLabel) {
			JLabel nLabel = new JLabel(reg.getName(), JLabel.RIGHT);
			constraints.anchor = GridBagConstraints.EAST;
			this.add(nLabel, constraints);
		}
		word = getNewJTextField();
		Dimension d = new Dimension(155, 17);
		word.setPreferredSize(d);
		wordPanel.add(word);

		// the byte and half word panels share the word's width

		bytePanel = new JPanel(new GridLayout(1, -1));
		bytes = new JTextField[4];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = getNewJTextField();
			bytes[i].setPreferredSize(new Dimension(d.width / 4, d.height));
			bytePanel.add(bytes[i]);
		}
		halfPanel = new JPanel(new GridLayout(1, -1));
		halves = new JTextField[2];
		for (int i = 0; i < halves.length; i++) {
			halves[i] = getNewJTextField();
			halves[i].setPreferredSize(new Dimension(d.width / 2, d.height));
			halfPanel.add(halves[i]);
		}
		constraints.insets = new Insets(4, 2, 4, 8); // provide a little space
		// for user
		constraints.anchor = GridBagConstraints.EAST;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.fill = GridBagConstraints.VERTICAL;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		// The word view is the starting panel, and refreshTick() swaps it when the codec block
		// size changes.
		currentPanel = wordPanel;
		this.add(wordPanel, constraints);
		registerChanged = true;
		userEditing = false;
		// The timer holds this view until deleted, so views that are dropped keep getting ticks.
		RefreshTimer.add(this);
	} // constructor

	public CodecMenu getCodecMenu() {
		return menu;
	}

	private JTextField getNewJTextField() {
		JTextField f = new JTextField();
		f.addActionListener(this);
		f.addFocusListener(this);
		f.addKeyListener(this);
		f.addMouseListener(this);
		// The document listener is what turns typing into edit mode.
		f.getDocument().addDocumentListener(this);
		f.setHorizontalAlignment(JTextField.RIGHT);
		fields.add(f);
		return f;
	}

	//
	// Register update logic. Current state is kept in the text fields
	// bytes, halves, word. The observer method flags a register change,
	// and refreshTick() copies the register value into the fields.

	/**
	 * Provides an indication that a change has occurred to the register since
	 * the last refreshTick().
	 */
	public void update(Observable arg0, Object arg1) {
		registerChanged = true;
	}

	/**
	 * Updates the register text windows if the register has changed. Called
	 * periodically by the RefreshTimer.
	 */

	public void refreshTick() {

		// Any of these checks returns early and leaves registerChanged set, so the update is shown
		// on a later tick.
		if (!isShowing())
			return; // window is closed, do nothing
		if (!registerChanged)
			return; // no new register values to display
		if (userEditing)
			return; // no refresh while editing

		/*
		 * Put us in a state to defeat update()/refresh() looping.
		 */
		refresh = true;
		// Cleared before reading the register, so a change that arrives during this refresh causes
		// another one.
		registerChanged = false;

		/*
		 * Save the caret and selected text location and range so we can restore
		 * it after update.
		 */
		int c = 0, s = 0, e = 0;
		if (getCurField() != null) {
			c = getCurField().getCaretPosition();
			s = getCurField().getSelectionStart();
			e = getCurField().getSelectionEnd();
		}

		// Get the register's value and place it in the text boxes according
		// to the current view mode.

		int regval = register.examine();
		switch (codec.getBlockSize()) {
		case CodecManager.BYTE:
			// decode gets the value shifted into its low bits; the codec is expected to use only
			// the low block-size bits.
			bytes[0].setText(codec.decode(regval >>> 24));
			bytes[1].setText(codec.decode(regval >>> 16));
			bytes[2].setText(codec.decode(regval >>> 8));
			bytes[3].setText(codec.decode(regval));
			setCurrentPanel(bytePanel);
			break;
		case CodecManager.HALF:
			halves[0].setText(codec.decode(regval >>> 16));
			halves[1].setText(codec.decode(regval));
			setCurrentPanel(halfPanel);
			break;
		case CodecManager.WORD:
		// Both 32 and 64 show the single word field.
		case CodecManager.DWORD:
			word.setText(codec.decode(regval));
			setCurrentPanel(wordPanel);
			break;
		default:
			throw new RuntimeException("Impossible!");
		} // switch

		// The bold editing font returns to plain, since the text now matches the register.
		setViewFont(plainFont);

		/*
		 * Restore the caret and selection of the current field. If the text
		 * got shorter, don't set the caret past the edge of the text.
		 */
		if (getCurField() != null) {
			int l = getCurField().getText().length();
			int c2 = c;
			if (c2 > l)
				c2 = l;
			getCurField().setCaretPosition(c2);
			// The selection bounds are not clamped the way the caret is.
			getCurField().setSelectionStart(s);
			getCurField().setSelectionEnd(e);
		}

		refresh = false;
	}

	/**
	 * Keep track of any outstanding modifications made by the user that have
	 * not been committed. Edited fields are shown in bold and are not
	 * refreshed.
	 */

	private void setEdit(boolean value) {
		this.userEditing = value;
		if (value) {
			setViewFont(boldFont);
		} else {
			setViewFont(plainFont);
		}
	}

	private void setCurField(JTextField field) {
		this.curField = field;
	}

	private void setViewFont(Font font) {
		switch (codec.getBlockSize()) {
		case CodecManager.BYTE:
			for (int i = 0; i < 4; i++)
				bytes[i].setFont(font);
			break;
		case CodecManager.HALF:
			for (int i = 0; i < 2; i++)
				halves[i].setFont(font);
			break;
		case CodecManager.WORD:
		case CodecManager.DWORD:
			word.setFont(font);
			break;
		default:
			throw new RuntimeException("Impossible!");
		}
	}

	private JTextField getCurField() {
		return curField;
	}

	private void setCurrentPanel(JPanel newPanel) {
		if (newPanel != currentPanel) {
			if (currentPanel != null)
				remove(currentPanel);
			currentPanel = newPanel;
			this.add(currentPanel, constraints);
			validate();
			repaint();
		}
	} // setCurrentPanel

	/**
	 * Update the register with any changes made using codec.
	 */

	private void writeToRegister() {
		int newregval;

		try {
			switch (codec.getBlockSize()) {
			case CodecManager.BYTE:
				// Each field is cut to its width before shifting; e.g. bytes 12,34,56,78 hex give
				// 0x12345678.
				newregval = (((byte) codec.encode(bytes[0].getText()) & 0xff) << 24)
						| (((byte) codec.encode(bytes[1].getText()) & 0xff) << 16)
						| (((byte) codec.encode(bytes[2].getText()) & 0xff) << 8)
						| ((byte) codec.encode(bytes[3].getText()) & 0xff);
				// Goes through write(), so read-only bits stay as they were whatever the user
				// typed.
				register.write(newregval);
				break;
			case CodecManager.HALF:
				newregval = (((short) codec.encode(halves[0].getText()) & 0xffff) << 16)
						| ((short) codec.encode(halves[1].getText()) & 0xffff);
				register.write(newregval);
				break;
			case CodecManager.WORD:
			case CodecManager.DWORD:
				newregval = (int) codec.encode(word.getText());
				register.write(newregval);
				break;
			default:
				throw new RuntimeException("Impossible!");
			}
		} catch (EncodingException nfe) {
			// When the text doesn't parse, the fields are reset to the register value before the
			// error is shown.
			registerChanged = true;
			refreshTick();
			JOptionPane.showMessageDialog(null, nfe.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	// ////////////////////////////////////////////////////////////////////
	//
	// textbox-specific methods

	public void actionPerformed(ActionEvent event) {
		setEdit(false);
		writeToRegister();
	}

	/**
	 * Commits the new value and refreshes the display when focus is lost
	 * permanently.
	 */
	public void focusLost(FocusEvent event) {
		// Temporary focus loss, such as the popup opening, does not commit.
		if (!event.isTemporary()) {
			setEdit(false);
			writeToRegister();
		}
	}

	/**
	 * Keep track of which field is getting focus. highlight text if there's
	 * no _temporary_ transfer of focus.
	 */

	public void focusGained(FocusEvent event) {
		Object source = event.getSource();
		// Only this view's own text fields are tracked as the current field.
		if (fields.contains(source)) {
			setCurField((JTextField) source);

			if (!event.isTemporary())
				getCurField().selectAll();
		}
	}

	//
	// Key events are not used.
	//

	public void keyPressed(KeyEvent arg0) {
	}

	public void keyReleased(KeyEvent arg0) {
	}

	public void keyTyped(KeyEvent arg0) {
	}

	//
	// The popup menu stuff ...
	//

	public void mousePressed(MouseEvent event) {
		maybeDoPopup(event);
	}

	public void mouseReleased(MouseEvent event) {
		maybeDoPopup(event);
	}

	public void mouseEntered(MouseEvent arg0) {
	}

	public void mouseExited(MouseEvent arg0) {
	}

	public void mouseClicked(MouseEvent arg0) {
	}

	private void maybeDoPopup(MouseEvent evt) {
		// Needs button 3 and a platform popup trigger, so the popup is checked on both press and
		// release.
		if ((evt.getModifiers() & MouseEvent.BUTTON3_MASK) > 0) {
			if (evt.isPopupTrigger()) {
				popup.show(evt.getComponent(), evt.getX(), evt.getY());
			}
		}
	}

	// ///////////////////////////////////////////////////////////////

	public void popupMenuCanceled(PopupMenuEvent arg0) {
	}

	/**
	 * Marks the register as changed so the next tick redraws using the codec picked from the menu.
	 */
	public void popupMenuWillBecomeInvisible(PopupMenuEvent arg0) {
		// Update the display using the new view
		this.update(register, this);
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent arg0) {
		// nothing needed
	}

	// /////////////////////////////////////////////////////
	//
	// The document listener intercepts changes to the content

	public void insertUpdate(DocumentEvent arg0) {
		if (refresh) return;
		setEdit(true);
	}

	public void removeUpdate(DocumentEvent arg0) {
		if (refresh) return;
		setEdit(true);
	}

	public void changedUpdate(DocumentEvent arg0) {
		// Attribute changes never start edit mode.
		if (refresh) return;
	}
}
