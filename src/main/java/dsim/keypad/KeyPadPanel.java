/*
 * Lays out one Key per label in a grid of the given column count, with 8-pixel gaps. The grid sits
 * inside a bordered inner panel, which sits inside the white outer panel; each card layout holds a
 * single card, so it simply fills its parent.
 */
package dsim.keypad;

import dsim.lib.register.Register;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JPanel;

public class KeyPadPanel extends JPanel
{
    GridLayout Grid = new GridLayout ();
    CardLayout CardL = new CardLayout ();
    CardLayout CardL2 = new CardLayout ();
    JPanel Pn = new JPanel();
    JPanel Pn2 = new JPanel();

    public KeyPadPanel(int columns, Register ptrReg, String[] Labels, double ButtonSize) {
        CardL2.setHgap (8);
        CardL2.setVgap (8);
        this.setLayout (CardL2);
        this.setBackground(Color.white);

        CardL.setHgap (8);
        CardL.setVgap (8);

        // A single border instance is shared by the inner panel and every key.
        RoundCornerBorder border = new RoundCornerBorder(Color.lightGray, 2);
        
        Pn2.setBorder(border);
        Pn2.setLayout (CardL);
        Pn2.setBackground(Color.white);
        this.add(Pn2, "jpanel");

        Grid.setColumns (columns);
        // Zero rows lets GridLayout add as many rows as the labels need.
        Grid.setRows (0);
        Grid.setHgap (8);
        Grid.setVgap (8);
        Pn.setLayout (Grid);
        Pn.setBackground(Color.white);
        Pn2.add (Pn,"jpanel");

        for (int i=0; i<Labels.length; i++) {
            // Labels fill the grid row by row: with 4 columns, label 9 sits at x=1, y=2. Key turns
            // this into the bus word 0x80000000 | 1<<18 | 1<<1 = 0x80040002.
            int x = i % columns;
            int y = i / columns;
            Key k = new Key ( Labels[i], ptrReg, x, y, border, ButtonSize );
            
            Pn.add (k);
        }
    }
}
