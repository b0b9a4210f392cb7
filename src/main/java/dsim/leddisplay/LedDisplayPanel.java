/*
 * Frames the digit display in a white panel with a light gray rounded border. The outer card
 * layout keeps an 8-pixel margin around the bordered inner panel, whose own card layout keeps
 * another 8 pixels around the panel that paints the registers. Each layout holds a single card, so
 * that card fills the space less the gaps.
 */
package dsim.leddisplay;

import dsim.keypad.RoundCornerBorder;
import dsim.lib.register.Register;

import java.awt.CardLayout;
import java.awt.Color;

import javax.swing.JPanel;

public
class LedDisplayPanel extends JPanel {
    InnerLedDisplayPanel innerLedDisplayPanel;
    CardLayout outerCardLayout = new CardLayout();
    CardLayout innerCardLayout = new CardLayout();
    RoundCornerBorder roundedCornerBorder;
    JPanel innerJPanel = new JPanel();
    
    public LedDisplayPanel(int nrDigits,Register[] registers) {
        
        outerCardLayout.setHgap(8);
        outerCardLayout.setVgap(8);

        setLayout(outerCardLayout);
        setBackground(Color.white);

	RoundCornerBorder roundedCornerBorder = new  RoundCornerBorder(Color.lightGray,2);
        
        innerCardLayout.setHgap(8);
        innerCardLayout.setVgap(8);

        
        innerJPanel.setLayout(innerCardLayout);
        innerJPanel.setBackground(Color.white);
        innerJPanel.setBorder(roundedCornerBorder);
        add(innerJPanel,"JPanel");
        
        innerLedDisplayPanel=new InnerLedDisplayPanel(nrDigits,registers);
        innerJPanel.add(innerLedDisplayPanel,"JPanel");
    }
}
