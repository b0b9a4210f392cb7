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
     * Each button deposits a single one-hot bit into this register with a full mask, overwriting
     * its previous value.
     */
    private final Register keyRegister;


    public ControlWindow(String deviceName, OvenComp ovenComp)
    {
        setTitle(deviceName + " - Controls");

        // The register names "ovenKey" and "ovenDsp" must match those registered by OvenComp.
        keyRegister = ovenComp.getRegister("ovenKey");

        // Create the display panel
        JPanel         ledPanel = new JPanel();
        TitledBorder   ledBorder = new TitledBorder("Time");
        ledBorder.setBorder(BorderFactory.createLineBorder(Color.black, 2));
        ledPanel.setBorder(ledBorder);
        ledPanel.setPreferredSize(new Dimension(160, 80));
        Register reg = ovenComp.getRegister("ovenDsp");
        ledPanel.add(new LedInnerPanel(reg));


        // Create the key panel
        BevelBorder    bevBorder = new BevelBorder(BevelBorder.RAISED);
        Dimension      buttonSize = new Dimension(41, 26);

        JButton        key0 = new JButton("0");
        key0.setBorder(bevBorder);
        key0.setFocusPainted(false);
        key0.setPreferredSize(buttonSize);
        key0.addActionListener(
          new ActionListener() {
              public void actionPerformed( ActionEvent e )
              { keyRegister.deposit(0xffffffff, 0x000000001); }
        });
        JButton        key1 = new JButton("1");
        key1.setBorder(bevBorder);
        key1.setFocusPainted(false);
        key1.setPreferredSize(buttonSize);
        key1.addActionListener(
          new ActionListener() {
              public void actionPerformed( ActionEvent e )
              { keyRegister.deposit(0xffffffff, 0x000000002); }
        });
        JButton        key2 = new JButton("2");
        key2.setBorder(bevBorder);
        key2.setFocusPainted(false);
        key2.setPreferredSize(buttonSize);
        key2.addActionListener(
          new ActionListener() {
              public void actionPerformed( ActionEvent e )
              { keyRegister.deposit(0xffffffff, 0x000000004); }
        });
        JButton        key3 = new JButton("3");
        key3.setBorder(bevBorder);
        key3.setFocusPainted(false);
        key3.setPreferredSize(buttonSize);
        key3.addActionListener(
          new ActionListener() {
              public void actionPerformed( ActionEvent e )
              { keyRegister.deposit(0xffffffff, 0x000000008 ); }
        });
        JButton        key4 = new JButton("4");
        key4.setBorder(bevBorder);
        key4.setFocusPainted(false);
        key4.setPreferredSize(buttonSize);
        key4.addActionListener(
          new ActionListener() {
              public void actionPerformed( ActionEvent e )
              { keyRegister.deposit(0xffffffff, 0x000000010); }
        });
        JButton        key5 = new JButton("5");
        key5.setBorder(bevBorder);
        key5.setFocusPainted(false);
        key5.setPreferredSize(buttonSize);
        key5.addActionListener(
          new ActionListener() {
              public void actionPerformed( ActionEvent e )
              { keyRegister.deposit(0xffffffff, 0x000000020); }
        });
        JButton        key6 = new JButton("6");
        key6.setBorder(bevBorder);
        key6.setFocusPainted(false);
        key6.setPreferredSize(buttonSize);
        key6.addActionListener(
          new ActionListener() {
              public void actionPerformed( ActionEvent e )
              { keyRegister.deposit(0xffffffff, 0x000000040); }
        });
        JButton        key7 = new JButton("7");
        key7.setBorder(bevBorder);
        key7.setFocusPainted(false);
        key7.setPreferredSize(buttonSize);
        key7.addActionListener(
          new ActionListener() {
              public void actionPerformed( ActionEvent e )
              { keyRegister.deposit(0xffffffff, 0x000000080); }
        });
        JButton        key8 = new JButton("8");
        key8.setBorder(bevBorder);
        key8.setFocusPainted(false);
        key8.setPreferredSize(buttonSize);
        key8.addActionListener(
          new ActionListener() {
              public void actionPerformed( ActionEvent e )
              { keyRegister.deposit(0xffffffff, 0x000000100); }
        });
        JButton        key9 = new JButton("9");
        key9.setBorder(bevBorder);
        key9.setFocusPainted(false);
        key9.setPreferredSize(buttonSize);
        key9.addActionListener(
          new ActionListener() {
              public void actionPerformed( ActionEvent e )
              { keyRegister.deposit(0xffffffff, 0x000000200); }
        });
        JPanel         keyPanel = new JPanel();
        // A 4x3 grid holds digits 1 to 9, then a blank cell, then 0, leaving the last cell empty.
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
        keyPanel.add(key0);

        // Create the start, stop and open buttons
        Font           latchFont = new Font("Dialog", Font.PLAIN, 18);

        JButton        key10 = new JButton("Start");
        key10.setFont(latchFont);
        key10.setBorder(bevBorder);
        key10.setFocusPainted(false);
        key10.setPreferredSize(new Dimension(132, 38));
        key10.addActionListener(
          new ActionListener() {
              public void actionPerformed( ActionEvent e )
              { keyRegister.deposit( 0xffffffff, 0x00001000 ); }
        });

        JButton        key11 = new JButton("Stop/Clear");
        key11.setFont(latchFont);
        key11.setBorder(bevBorder);
        key11.setFocusPainted(false);
        key11.setPreferredSize(new Dimension(132, 38));
        key11.addActionListener(
          new ActionListener() {
              public void actionPerformed( ActionEvent e )
              { keyRegister.deposit( 0xffffffff, 0x00002000 ); }
        });

        JButton        key12 = new JButton("Open door");
        key12.setFont(latchFont);
        key12.setBorder(bevBorder);
        key12.setFocusPainted(false);
        key12.setPreferredSize(new Dimension(132, 38));
        key12.addActionListener(
          new ActionListener() {
              public void actionPerformed( ActionEvent e )
              { keyRegister.deposit( 0xffffffff, 0x00004000 ); }
        });

        JPanel          latchPanel = new JPanel();
        latchPanel.setLayout(new GridLayout(3, 1));
        latchPanel.add(key10);
        latchPanel.add(key11);
        latchPanel.add(key12);

        // Add all to the window
        Container     cp = getContentPane();
        cp.setLayout(new BoxLayout(cp, BoxLayout.Y_AXIS));
        cp.add(ledPanel);
        cp.add(keyPanel);
        cp.add(latchPanel);

        pack();
        // The fixed size set after pack overrides the preferred sizes that pack computed.
        setSize(new Dimension(180, 400));
        setResizable(false);
    }
}
