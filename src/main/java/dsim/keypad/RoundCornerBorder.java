/*
 * A LineBorder with rounded corners. paintBorder draws a closed rectangle inset by half the line
 * thickness, using round caps and joins, so the corners come out rounded. The Graphics colour and
 * stroke are set for the drawing and restored afterwards.
 */
package dsim.keypad;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

import javax.swing.border.LineBorder;

// Use nice curved line borders around controls


public
class RoundCornerBorder
extends LineBorder
{
    public
    RoundCornerBorder(Color RGB, int Thickness)
    {
        super(RGB, Thickness, true);
    }


    public
    void
    paintBorder(Component ptrComponent, Graphics ptr_g, int x, int y, int cx, int cy)
    {
        // The current colour is saved so it can be restored once the border is drawn.
        Color      oldColour  = ptr_g.getColor();
        
        ptr_g.setColor(lineColor);

        GeneralPath path      = new GeneralPath();

        // Each edge is inset by half the thickness because the stroke is centred on the path. With
        // thickness 2 the path runs 1 pixel in, so the full line stays inside the component's
        // bounds.
        path.moveTo(x + thickness/2, y + thickness/2);
        path.lineTo(x + thickness/2, y + cy - thickness/2);
        path.lineTo(x + cx - thickness/2,  y + cy - thickness/2);
        path.lineTo(x + cx - thickness/2,  y + thickness/2);
        path.lineTo(x + thickness/2, y + thickness/2);

        Graphics2D g2 = (Graphics2D)ptr_g;
        Stroke     oldStroke = g2.getStroke();

        // A stroke as wide as the border, with round joins, is what rounds the four corners.
        g2.setStroke(new BasicStroke((float)thickness, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        
        g2.draw(path);

        // Restores the colour and stroke so later painting with this Graphics is unaffected.
        ptr_g.setColor(oldColour);
        g2.setStroke(oldStroke);
    }
}
