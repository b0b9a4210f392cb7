/*
 * Builds the oven's control frame, stacked top to bottom: a "Time" panel that hands the "ovenDsp"
 * register to an LedInnerPanel, a keypad of ten digit keys, and a column of Start, Stop/Clear and
 * Open door buttons. Every button's listener makes one call, depositing all ones into the
 * "ovenKey" register under that key's OvenComp mask, so which bits a press touches is set by the
 * mask alone. The window keeps no state beyond that register and never reads it back.
 */
package dsim.oven;

import dsim.lib.register.Register;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

/**
 * This window defines a view on the microwave oven that also allows the
 * microwave to be controlled. The window has three panels: a display panel
 * with LEDs; a key panel with the number keys; and a panel with the start,
 * stop/clear and open door buttons.
 */
public class ControlWindow extends JFrame
{
    /**
     * Fetched once by name from the oven component and shared by all thirteen button listeners.
     */
    private final Register keyRegister;


    /**
     * The oven component is used only to look up the "ovenKey" and "ovenDsp" registers and is not
     * kept after construction.
     */
    public ControlWindow(String deviceName, OvenComp ovenComp)
    {
        setTitle(deviceName + " - Controls");

        keyRegister = ovenComp.getRegister("ovenKey");

        // Create the display panel
        JPanel         ledPanel = new JPanel();
        TitledBorder   ledBorder = new TitledBorder("Time");
        // The titled border gets a 2-pixel black line as its own border, so the "Time" title sits
        // on a dark frame around the display.
        ledBorder.setBorder(BorderFactory.createLineBorder(Color.black, 2));
        ledPanel.setBorder(ledBorder);
        ledPanel.setPreferredSize(new Dimension(160, 80));
        Register reg = ovenComp.getRegister("ovenDsp");
        // The display reads "ovenDsp" while the keys deposit into "ovenKey", so the two registers
        // are kept apart.
        ledPanel.add(new LedInnerPanel(reg));


        // Create the key panel
        BevelBorder    bevBorder = new BevelBorder(BevelBorder.RAISED);
        // One border and one size object are reused by all ten digit keys.
        Dimension      buttonSize = new Dimension(41, 26);

        JButton        key0 = new JButton("0");
        key0.setBorder(bevBorder);
        // Focus painting is off, so a clicked key shows no focus outline.
        key0.setFocusPainted(false);
        key0.setPreferredSize(buttonSize);
        key0.addActionListener(
          new ActionListener() {
              // The data is all ones for every key and only the mask differs, so adding a key
              // means adding a mask constant in OvenComp and a button like this one.
              public void actionPerformed( ActionEvent e )
              { keyRegister.deposit(0xffffffff, OvenComp.KEY0); }
        });
        JButton        key1 = new JButton("1");
        key1.setBorder(bevBorder);
        key1.setFocusPainted(false);
        key1.setPreferredSize(buttonSize);
        key1.addActionListener(
          new ActionListener() {
              public void actionPerformed( ActionEvent e )
              { keyRegister.deposit(0xffffffff, OvenComp.KEY1); }
        });
        JButton        key2 = new JButton("2");
        key2.setBorder(bevBorder);
        key2.setFocusPainted(false);
        key2.setPreferredSize(buttonSize);
        key2.addActionListener(
          new ActionListener() {
              public void actionPerformed( ActionEvent e )
              { keyRegister.deposit(0xffffffff, OvenComp.KEY2); }
        });
        JButton        key3 = new JButton("3");
        key3.setBorder(bevBorder);
        key3.setFocusPainted(false);
        key3.setPreferredSize(buttonSize);
        key3.addActionListener(
          new ActionListener() {
              public void actionPerformed( ActionEvent e )
              { keyRegister.deposit(0xffffffff, OvenComp.KEY3 ); }
        });
        JButton        key4 = new JButton("4");
        key4.setBorder(bevBorder);
        key4.setFocusPainted(false);
        key4.setPreferredSize(buttonSize);
        key4.addActionListener(
          new ActionListener() {
              public void actionPerformed( ActionEvent e )
              { keyRegister.deposit(0xffffffff, OvenComp.KEY4); }
        });
        JButton        key5 = new JButton("5");
        key5.setBorder(bevBorder);
        key5.setFocusPainted(false);
        key5.setPreferredSize(buttonSize);
        key5.addActionListener(
          new ActionListener() {
              public void actionPerformed( ActionEvent e )
              { keyRegister.deposit(0xffffffff, OvenComp.KEY5); }
        });
        JButton        key6 = new JButton("6");
        key6.setBorder(bevBorder);
        key6.setFocusPainted(false);
        key6.setPreferredSize(buttonSize);
        key6.addActionListener(
          new ActionListener() {
              public void actionPerformed( ActionEvent e )
              { keyRegister.deposit(0xffffffff, OvenComp.KEY6); }
        });
        JButton        key7 = new JButton("7");
        key7.setBorder(bevBorder);
        key7.setFocusPainted(false);
        key7.setPreferredSize(buttonSize);
        key7.addActionListener(
          new ActionListener() {
              public void actionPerformed( ActionEvent e )
              { keyRegister.deposit(0xffffffff, OvenComp.KEY7); }
        });
        JButton        key8 = new JButton("8");
        key8.setBorder(bevBorder);
        key8.setFocusPainted(false);
        key8.setPreferredSize(buttonSize);
        key8.addActionListener(
          new ActionListener() {
              public void actionPerformed( ActionEvent e )
              { keyRegister.deposit(0xffffffff, OvenComp.KEY8); }
        });
        JButton        key9 = new JButton("9");
        key9.setBorder(bevBorder);
        key9.setFocusPainted(false);
        key9.setPreferredSize(buttonSize);
        key9.addActionListener(
          new ActionListener() {
              public void actionPerformed( ActionEvent e )
              { keyRegister.deposit(0xffffffff, OvenComp.KEY9); }
        });
        JPanel         keyPanel = new JPanel();
        // Four rows of three cells: keys 1 to 9 fill the first three rows, a blank filler takes
        // the first cell of the last row, key 0 takes the middle and the last cell stays empty.
        keyPanel.setLayout(new GridLayout(4, 3));
        keyPanel.add(key1);
        keyPanel.add(key2);
        keyPanel.add(key3);
        keyPanel.add(key4);
        keyPanel.add(key5);
        keyPanel.add(key6);
        keyPanel.add(key7);
        keyPanel.add(key8);
        keyPanel.add(key9);
        // Insert an empty panel at 10th position in the grid
        keyPanel.add(new JPanel());
        // Added after the filler, so 0 sits under 8.
        keyPanel.add(key0);

        // Create the start, stop and open buttons
        Font           latchFont = new Font("Dialog", Font.PLAIN, 18);

        JButton        startKey = new JButton("Start");
        startKey.setFont(latchFont);
        startKey.setBorder(bevBorder);
        startKey.setFocusPainted(false);
        startKey.setPreferredSize(new Dimension(132, 38));
        startKey.addActionListener(
          new ActionListener() {
              public void actionPerformed( ActionEvent e )
              { keyRegister.deposit( 0xffffffff, OvenComp.KEYSTART ); }
        });

        JButton        stopKey = new JButton("Stop/Clear");
        stopKey.setFont(latchFont);
        stopKey.setBorder(bevBorder);
        stopKey.setFocusPainted(false);
        stopKey.setPreferredSize(new Dimension(132, 38));
        stopKey.addActionListener(
          new ActionListener() {
              public void actionPerformed( ActionEvent e )
              { keyRegister.deposit( 0xffffffff, OvenComp.KEYSTOP ); }
        });

        JButton        doorKey = new JButton("Open door");
        doorKey.setFont(latchFont);
        doorKey.setBorder(bevBorder);
        doorKey.setFocusPainted(false);
        doorKey.setPreferredSize(new Dimension(132, 38));
        doorKey.addActionListener(
          new ActionListener() {
              // This window can only ask for the door to open; closing it is done by clicking the
              // animation window, which calls closeDoor on the oven component.
              public void actionPerformed( ActionEvent e )
              { keyRegister.deposit( 0xffffffff, OvenComp.KEYDOOR ); }
        });

        JPanel          latchPanel = new JPanel();
        // One column of three equal rows, one per latch button.
        latchPanel.setLayout(new GridLayout(3, 1));
        latchPanel.add(startKey);
        latchPanel.add(stopKey);
        latchPanel.add(doorKey);

        // Add all to the window
        Container     cp = getContentPane();
        // The display, keypad and latch panels are stacked vertically in the order they are added.
        cp.setLayout(new BoxLayout(cp, BoxLayout.Y_AXIS));
        cp.add(ledPanel);
        cp.add(keyPanel);
        cp.add(latchPanel);

        // pack lays out the components, then setSize replaces the packed size with a fixed 180 by
        // 400 which, with resizing off, the user cannot change; no close operation is set, so
        // JFrame's default of hiding applies.
        pack();
        setSize(new Dimension(180, 400));
        setResizable(false);
    }
}
