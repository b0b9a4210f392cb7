package dsim.terminal;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;

/**
 * Display the I/O for the terminal
 */
class ScreenView extends JPanel implements Observer {

  private static final Color BGCOLOUR = Color.white;
  private static final Color FGCOLOUR = Color.black;
  private static final String FONTNAME = "Monospaced";
  private static final int FONTSTYLE = Font.PLAIN;
  private static final int FONTSIZE = 12;

  /**
   * Terminal component corresponding to the terminal I/O being
   * displayed.
   */
  private final TerminalComp terminalComp;

  /**
   * Screen object corresponding to the terminal I/O being
   * displayed.
   */
  private Screen screen;

  /**
   * Requests the focus when the mouse enters the window.
   */
  private MouseAdapter mouseAdapter;

  /**
   * Passes typed keys on to the terminal component.
   */
  private KeyAdapter keyAdapter;

  /**
   * Width of a character being displayed. The screen may include further
   * margins around the display area.
   */
  private int charWidth;

  /**
   * Height of a character being displayed.
   */
  private int charHeight;

  /**
   * Descent beneath the character's baseline
   */
  private int charDescent;

  /**
   * Build a terminal screen
   */
  public ScreenView (TerminalComp terminalComp) {
    this.terminalComp = terminalComp;
    screen = terminalComp.getScreen();

    Font monospaceFont = new Font(FONTNAME, FONTSTYLE, FONTSIZE);
    FontMetrics fm = getFontMetrics(monospaceFont);
    // In a monospaced font every character has this width, so a column maps to x by
    // multiplication.
    charWidth = fm.charWidth('@');
    charHeight = fm.getHeight();
    charDescent = fm.getDescent();

    int screenWidth = charWidth * screen.getCols();
    int screenHeight = charHeight * screen.getRows();
    
    // Extra vertical space below the text area
    screenHeight += 24;

    setForeground(FGCOLOUR);
    setBackground(BGCOLOUR);
    setFont(monospaceFont);
    // Preferred size is the character grid, e.g. 80 by 24 characters, plus 24 extra pixels below
    // it.
    setPreferredSize(new Dimension(screenWidth, screenHeight));

    // Listen for mouse movements so that the focus can be made to
    // come to this display
    mouseAdapter = new MouseAdapter() {
      public void mouseEntered(MouseEvent evt) {
        // Key events only reach this panel while it has the focus.
        ScreenView.this.requestFocus();
      }
    };
    addMouseListener(mouseAdapter);

    // Listen for key presses
    keyAdapter = new KeyAdapter() {
      // keyTyped reports the character produced rather than a key code.
      public void keyTyped(KeyEvent evt) {
        // Write all key presses to the keyboard data port
        terminalComp.keyTyped(evt.getKeyChar());
      }
    };
    addKeyListener(keyAdapter);

    // Listen for updates to the information being displayed.
    screen.addObserver(this);
  }

  /**
   * Release resources held by this component.
   */
  public void destroy() {
    removeMouseListener(mouseAdapter);
    removeKeyListener(keyAdapter);
    keyAdapter = null;
    // Removing the observer stops the Screen from repainting a destroyed view. screen is null
    // afterwards, so this view must not paint again.
    screen.deleteObserver(this);
    screen = null;
  }

  /**
   * Method implementing Observer interface for the Screen class.
   *
   * This method gets called when the data in the Screen changes.
   */
  public void update(Observable o, Object arg) {
    // repaint only schedules painting, so it may be called from whatever thread changed the
    // Screen.
    repaint();
  }

  /**
   * Paint this component.
   */
  public void paintComponent(Graphics g) {
    super.paintComponent(g);

    for (int i = 0; i<screen.getRows(); ++i) {
      g.setColor(FGCOLOUR);
      // y is the text baseline: row i ends at (i+1)*charHeight, raised by the descent. A height of
      // 15 and a descent of 3 put row 0's baseline at 12.
      g.drawString(screen.getLine(i), 0, (i+1)*charHeight-charDescent);
    } // end for

    // Draw cursor
    g.setXORMode(BGCOLOUR);
    // In XOR mode the black block swaps black and white, so the character under the cursor shows
    // inverted and stays readable.
    g.setColor(FGCOLOUR);
    int cx = charWidth * screen.getCursorCol();
    int cy = charHeight * screen.getCursorRow();
    g.fillRect(cx, cy, charWidth, charHeight);
  }
}
