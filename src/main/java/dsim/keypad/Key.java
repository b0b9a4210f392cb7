package dsim.keypad;

import dsim.lib.register.Register;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.border.Border;

/**
 * Swing button for one keypad cell. A click writes the key's row and column, encoded as a bus
 * word, into the shared register.
 */
public class Key extends JButton implements ActionListener {
    /**
    * A keypad is a set of buttons arranged in a grid. The bit value of each
    * button is calculated using its integer column and row coordinate.
    * This coordinate is then mapped to a dlxbus word as follows.
    * bit 31: set to true
    * bits 0-15: true bit at the column index
    * bits 16-30: true bit at the row index
    */
    public static final int COLUMN_OFFSET    = 0;
    // Offset of the first row bit in the bus word
    public static final int ROW_OFFSET       = 16;
    // Bit that is set on every key press
    public static final int CONTROL_OFFSET   = 31;

    private Register m_Register;
    private int m_Col;
    private int m_Row;

    public Key(String Label, Register ptrReg, int x, int y, Border Border, double ButtonSize) {
        m_Col       = x;
        m_Row       = y;
        m_Register  = ptrReg;
        
        setForeground(Color.gray);
        setBackground(Color.white);
        setFocusPainted(false);
        setBorder(Border);

        // Labels use '_' for spaces so that a single argument can start with spaces. The number of
        // leading spaces picks the key style.
        String KeyText = Label.replace('_', ' '); // replace '_' with ' '

        // Two leading spaces mark an image key. The rest of the label is first looked up under
        // "keypad/" on the class path, then used as a file path.
        if (KeyText.startsWith("  ")) { // image ?
            URL ImageLocation = ClassLoader.getSystemResource("keypad/" + KeyText.trim());
            ImageIcon icon;

            if (ImageLocation != null) {
                icon = new ImageIcon(ImageLocation);
            }
            else {
                icon = new ImageIcon(KeyText.trim());
            }
            setIcon(icon);

            // Both sides are scaled, and the larger becomes width and height so image keys are
            // square. For example, 40x30 at 1.5 gives 60x60.
            Dimension dim = this.getPreferredSize();  // make squared buttons
            dim.width = Math.max((int)(dim.width*ButtonSize),
                                 (int)(dim.height*ButtonSize));
            dim.height = dim.width;
            this.setPreferredSize(dim);

        } else { // text ?
            setText(KeyText.trim());
            Font    f  = new Font("SansSerif", Font.BOLD, 20);
            FontMetrics fm = this.getFontMetrics(f);

            setFont(f);
            Dimension dim = this.getPreferredSize();
            // Add some extra width to the button
            dim.width = Math.max((dim.width + fm.charWidth('8')),
                                 (int)(fm.getHeight()*ButtonSize));
            // Text keys are at least one '8' wider than their text and at least the scaled font
            // height. For example, a 24-pixel font at 1.5 gives at least 36.
            dim.height = Math.max(dim.height, (int)(fm.getHeight()*ButtonSize));
            setPreferredSize(dim);

            // A single leading space gives a grey key with white text.
            if (KeyText.startsWith(" ")) {
                setBackground(Color.lightGray);
                setForeground(Color.white);
            }

            // A label of exactly one space is hidden. Its index still advances the row and column
            // of the keys after it.
            if(KeyText.compareTo(" ") == 0)
                setVisible(false);
        }

        addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == this) {
            // Sets bit 31, bit 16+row and bit column. For example, row 1, column 2 gives
            // 0x80020004. The layout holds only for rows 0-14 and columns 0-15.
            int word = (1<<CONTROL_OFFSET) | (1<<(m_Row+ROW_OFFSET)) | (1<<(m_Col+COLUMN_OFFSET));
            m_Register.write(word);
        }

        processEvent(e);
    }
}
