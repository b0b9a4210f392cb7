package dsim.lights;

import dsim.lib.refreshable.RefreshTimer;
import dsim.lib.refreshable.Refreshable;
import dsim.lib.register.Register;
import dsim.lib.util.Dbg;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;

/**
 * This panel shows the 32 bits of the register as indicator lights.  The
 * panel uses a refresh timer to ensure that it is redrawn current with
 * changes to the register being watched.  If the panel is not showing,
 * then it doesn't redraw its lights.
 */
class LightsPanel extends JPanel implements Observer, Refreshable
{
    private final Color     OFFCOLOR = Color.black;
    private final Color     ONCOLOR = Color.red;
    /**
     * The two grey shades mark alternate 4-bit nibbles so that the bits are easier to count.
     */
    private final Color     LOCOLOR = Color.getHSBColor(0, 0, 0.6F);
    private final Color     HICOLOR = Color.getHSBColor(0, 0, 0.75F);
    private final Color     TEXTCOLOR = Color.black;

    private final int       DOTDIAMETER = 12;
    private final int       DOTSEPARATION = 16;
    private final int       BOXHEIGHT = 35;

    private Register        register;
    private boolean         changed;


    public LightsPanel(Register r)
    {
        register = r;
        // Starting as changed makes the first refresh tick paint the panel.
        changed = true;

        // Our dimensions are to be fixed
        Dimension       dimen = new Dimension(32 * DOTSEPARATION, BOXHEIGHT);
        setMinimumSize(dimen);
        setPreferredSize(dimen);

        r.addObserver(this);
        // The panel stays registered with the observer and the timer until destroy undoes both.
        RefreshTimer.add(this);
    }


    /**
     * This method is called when the lights panel is no-longer needed,
     * i.e. the simulation is being shut down and the device that owns
     * the light is being destroyed.
     */
    public void destroy()
    {
        Dbg.msg("LightsPanel.destroy");
        setVisible(false);
        register.deleteObserver(this);
        // After this, paint would fail on the null register, so the panel must already be hidden.
        register = null;
        RefreshTimer.delete(this);
    }


    /**
     * This method is called by the observed register when it has
     * had its value changed.  This method marks our panel as
     * outdated.
     */
    public void update(Observable reg, Object regPrevInt)
    {
        // Only a flag is set here; the repaint waits for the next refresh tick, so a burst of
        // writes costs a single redraw.
        changed = true;
    }


    /**
     * This method reports whether the panel is outdated and clears
     * the flag; used together with refreshTick().
     */
    public boolean hasChanged()
    {
        Dbg.msg("hasChanged: " + changed);
        boolean ch = changed;
        // Reading the flag clears it, so a second call returns false until the register changes
        // again.
        changed = false;
        return ch;
    }


    /**
     * This method is called on each refresh tick; the panel
     * repaints itself if it is outdated and showing.
     */
    public void refreshTick()
    {
        if (!changed)
            return;
        // When the panel is not showing, the flag is kept set, so the panel is redrawn once it
        // appears.
        if (!isShowing())
            return;
        changed = false;
        repaint();
    }


    public void paint(Graphics g)
    {
        super.paint(g);

        int             regVal;
        int             i, x;

        regVal = register.examine();

        FontMetrics     fm;
        int             textY;

        fm = g.getFontMetrics();
        // Baseline of the labels, with 2 pixels of top margin.
        textY = 1 + 1 + fm.getMaxAscent();

        //--------------------------------------------------------------------
        // Draw register slices on the background and text labels
        String          s;
        int             stringWidth;

        // x is the centre of the current bit column, starting half a column in.
        x = DOTSEPARATION / 2;

        for (i=0 ; i<8 ; i++) {
            // Slice background
            if (0 == (i & 1)) {
                g.setColor(LOCOLOR);
            } else {
                g.setColor(HICOLOR);
            }
            // Each slice covers four bit columns, 64 pixels wide.
            g.fillRect(x - DOTSEPARATION / 2, 0,
                4 * DOTSEPARATION, BOXHEIGHT);
            // Text label
            s = String.valueOf(32-4 - i * 4);
            stringWidth = fm.stringWidth(s);
            g.setColor(TEXTCOLOR);
            // The label is centred on the slice's last column, e.g. the first slice puts "28" over
            // x=56, which is bit 28.
            g.drawString(s, x + 3 * DOTSEPARATION - stringWidth / 2, textY);

            x += 4 * DOTSEPARATION;
        }

        //--------------------------------------------------------------------
        // Draw the coloured dots corresponding to the register bits

        x = DOTSEPARATION / 2;

        // The loop runs from bit 31 down to 0, so the most significant bit is drawn on the left.
        for (i=32 ; --i>=0 ; ) {
            if (0 == ((regVal >> i) & 1))
                g.setColor(OFFCOLOR);
            else
                g.setColor(ONCOLOR);
            g.fillArc(
                x - DOTDIAMETER / 2,
                BOXHEIGHT - DOTSEPARATION / 2 - DOTDIAMETER / 2,
                DOTDIAMETER,
                DOTDIAMETER,
                0,
                360
            );
            x += DOTSEPARATION;
        }
    }
}
