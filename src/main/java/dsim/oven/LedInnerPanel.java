package dsim.oven;

import dsim.lib.register.Register;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;

class LedInnerPanel extends JPanel implements Observer {
  /** Segment bit masks. */
  private final int SEG_A = 0x01;
  private final int SEG_B = 0x02;
  private final int SEG_C = 0x04;
  private final int SEG_D = 0x08;
  private final int SEG_E = 0x10;
  private final int SEG_F = 0x20;
  private final int SEG_G = 0x40;
  private final int SEG_DOT =0x80;

  private final int NRDIGITS= 4;
  private Register register;

  /** Constructor of this class.
   * This object displays itself whenever the register changes.
   */
  public LedInnerPanel(Register register) {
    this.register = register;
    // The panel stays registered as an observer for as long as the register holds it.
    register.addObserver(this);

    Dimension d= new Dimension(160,60);
    setMinimumSize(d);
    setPreferredSize(d);
    setForeground(Color.blue); // Make LEDs blue
  }

  /** Callback method used to update the display when the register changes.
   */
  public void update(Observable obs, Object arg) {
    repaint();
  }

  /** Method to paint this display.
   * Each lit segment of each 7-segment digit is added as a line
   * to a GeneralPath, which is then drawn.
   *
   * @param g  The graphics object to draw on.
   */
  public void paint(Graphics g) {
    int h= getHeight(); // Expands vertically to fill area.
    int w= getWidth();  // Expands horizontally to fill area.

    // A panel that has not been laid out yet has zero size, and nothing is drawn then.
    if (w <=0 || h <=0) return;
    super.paint(g); // Clear to background color if any.

    // Sizes scale with panel height, and thickness is held at one pixel or more so strokes stay
    // visible on short panels.
    int thick = Math.max(1,(int)(h*0.06)); // Thickness of segment joins
    int len = (h/2 - 3*thick); // Length of segment strokes
    // The h*0.15 taken off the width is the room the slant shifts the top edge rightwards; each
    // digit also keeps 3*thick of gap for its dot and spacing.
    int segw = (w-(int)(h*0.15))/NRDIGITS - 3*thick; // Width of 7-segment digit
    int y= thick; // Vertical offset unit, equal to the segment thickness.
    int x= thick; // Start x for first digit(A) of next 7-segment digit.
    GeneralPath gp= new GeneralPath(GeneralPath.WIND_NON_ZERO);
    Graphics2D g2d= (Graphics2D)g;

    // Create object describing LEDs on this panel from the current
    // value in the register.
    int ledmap = register.examine();

    // Paint each digit onto this panel. (MSB digit is first)
    for (int face=24; face>=0; face-=8) {
      // Face 24 takes the top byte, so the leftmost digit is bits 31..24 and the rightmost is bits
      // 7..0.
      int leds = (ledmap >> face) & 0xff; // get LED bitmap for this digit.

      g2d.setStroke(new BasicStroke(thick, BasicStroke.CAP_ROUND,
                                     BasicStroke.JOIN_ROUND));

      if((leds & SEG_A) != 0) {
        gp.moveTo(x+2*thick, y);
        gp.lineTo(x+segw, y);
      }  //#A

      if((leds & SEG_B) != 0) {
        gp.moveTo(x+segw+thick, 2*y);
        gp.lineTo(x+segw+thick, len+2*y);
      }  //#B

      if((leds & SEG_C) != 0) {
        gp.moveTo(x+segw+thick, len+4*y);
        gp.lineTo(x+segw+thick, 2*len+4*y);
      }  //#C

      if((leds & SEG_D) != 0) {
        gp.moveTo(x+2*thick, 2*len+5*y);
        gp.lineTo(x+segw, 2*len+5*y);
      }  //#D

      if((leds & SEG_E) != 0) {
        gp.moveTo(x+thick, len+4*y);
        gp.lineTo(x+thick, 2*len+4*y);
      }  //#E

      if((leds & SEG_F) != 0) {
        gp.moveTo(x+thick, 2*y);
        gp.lineTo(x+thick, len+2*y);
      }  //#F

      if((leds & SEG_G) != 0) {
        gp.moveTo(x+2*thick, len+3*y);
        gp.lineTo(x+segw, len+3*y);
      }  //#G

      if((leds & SEG_DOT) != 0) {
        gp.moveTo(x+segw+(5*thick/2), 2*len+5*y);
        // A zero-length line still shows as a dot because the stroke uses round caps.
        gp.lineTo(x+segw+(5*thick/2), 2*len+5*y);  // just a dot!
      }  //#.

      // The step equals segw+3*thick, matching the width subtracted per digit above, so four
      // digits fit the usable width.
      x+= segw+3*thick; // onto next 7-segment digit (for it's segment A)
    } // Next digit.

    // Slant the whole string of digits.
    AffineTransform atx = new
      AffineTransform(1,0,-0.15,1,0.15*(2*len+4*y),0);
    gp.transform(atx);

    // Draw it.
    g2d.draw(gp);
  }
}
