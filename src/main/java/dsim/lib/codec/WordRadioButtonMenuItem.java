/*
 * A radio menu item, labelled with a word codec's name, that makes that codec the manager's active
 * encoding when chosen.
 */
package dsim.lib.codec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButtonMenuItem;

class WordRadioButtonMenuItem extends JRadioButtonMenuItem
implements ActionListener {
    private final WordCodec codec;
    private final CodecManager mgr;
    private static final long serialVersionUID = 0;
    
    public WordRadioButtonMenuItem(WordCodec codec, CodecManager manager) {
	// The label comes from getName, the same string CodecMenu compares with getEncoding to
	// preselect an item.
	this.setText(codec.getName());
	this.codec = codec;
	this.mgr = manager;
	// The item listens to itself, so a click goes straight to actionPerformed.
	this.addActionListener(this);
    } // WordRadioButtonMenuItem(WordCodec, CodecManager)

    public void actionPerformed(ActionEvent e) {
	// setEncoding also sets the block size to WORD, so choosing this item switches the active
	// size.
	this.mgr.setEncoding(this.codec);
    } // actionPerformed(..)

} // class WordRadioButtonMenuItem
