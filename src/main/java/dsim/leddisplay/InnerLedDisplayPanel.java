/*
 * Paints a row of segment digits with decimal points from register contents, one byte per digit
 * and four digits per register, with the leftmost digit in the high byte. On each paint, the sizes
 * are scaled from the panel's current height and width. Each set bit adds a stroke to one shared
 * path, and the whole path is sheared once before it is drawn.
 */
package dsim.leddisplay;

import dsim.lib.register.Register;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

import javax.swing.JPanel;

class InnerLedDisplayPanel extends JPanel {
    private int digits;
    private Register[] registers;
    final int segA=1; 
    final int segB=2;
    final int segC=4;
    final int segD=8;
    final int segE=0x10;
    final int segF=0x20;
    final int segG=0x40;
    final int segPoint=0x80;


    /**
     * Preferred size allows 40 pixels of width per digit at 80 pixels high; registers must hold at
     * least one entry per four digits, rounded up.
     */
    public InnerLedDisplayPanel(int digits,Register[] registers) {
        this.digits=digits;
        this.registers=registers;
        setBackground(Color.black);
	setForeground(Color.cyan);
        setPreferredSize(new Dimension(digits*40,80));
    }

    public void paint(Graphics g) {
        int h=getHeight();
        int w=getWidth();
        // Skip painting until the panel has an area, since every size below is derived from it.
        if ((w <= 0) || (h <= 0)) {
            return;
        }
        super.paint(g);
        // Stroke width is 6% of the height, at least 1. For example, h=80, w=240 and six digits
        // give lineWidth 4, digitHeight 40-12=28 and digitWidth (240-12)/6-12=26, so each digit
        // slot is 38 wide.
        int lineWidth=Math.max((int)(h*0.06),1);
        int digitHeight=(h/2)-(3*lineWidth);
        // The 0.15*h taken off the width leaves room for the slant that the shear adds.
        int digitWidth=((w-(int)(0.15*h))/digits)-(3*lineWidth);
        int x0=lineWidth;
        int y0=lineWidth;
	GeneralPath path = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        Graphics2D g2=((Graphics2D) g);

        for(int i=0;i<digits;i++) {
            // each register holds four digits, most significant byte first
            int[] bitmask={0xff000000,0x00ff0000,0x0000ff00,0x000000ff};
            // Digit 5, for example, masks register 1 with 0x00ff0000 and shifts right 16. For byte
            // 0 the arithmetic shift sign-extends, but only the low eight bits are tested.
            int segmask=(registers[i/4].read() & bitmask[i%4]) >> ((3-(i%4))*8);
            g2.setStroke(new BasicStroke(lineWidth,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));
            if ((segmask & segA) !=0) {
                path.moveTo(x0+digitWidth+lineWidth,2*lineWidth);
                path.lineTo(x0+digitWidth+lineWidth,2*lineWidth+digitHeight);       
            }
            if ((segmask & segB) !=0) {
                path.moveTo(x0+digitWidth+lineWidth,4*lineWidth+digitHeight);
	        path.lineTo(x0+digitWidth+lineWidth,4*lineWidth+2*digitHeight);
            }
            if ((segmask & segC) !=0) {
                path.moveTo(x0+2*lineWidth,5*lineWidth+2*digitHeight);
	        path.lineTo(x0+digitWidth,5*lineWidth+2*digitHeight);
            }
            if ((segmask & segD) !=0) {
                path.moveTo(x0+lineWidth,4*lineWidth+digitHeight);
	        path.lineTo(x0+lineWidth,4*lineWidth+2*digitHeight);
            }
            if ((segmask & segE) !=0) {
                path.moveTo(x0+lineWidth,2*lineWidth);
	        path.lineTo(x0+lineWidth,2*lineWidth+digitHeight);
            }
            if ((segmask & segF) !=0) {
                path.moveTo(x0+2*lineWidth,lineWidth);
	        path.lineTo(x0+digitWidth,lineWidth);
            }
            if ((segmask & segG) !=0) {
                path.moveTo(x0+2*lineWidth,3*lineWidth+digitHeight);
	        path.lineTo(x0+digitWidth,3*lineWidth+digitHeight);
            }
            if ((segmask & segPoint) !=0) {
                // A zero-length line with round caps paints a dot one stroke wide, right of the
                // digit's lower corner.
                path.moveTo(x0+digitWidth+((5*lineWidth)/2),5*lineWidth+2*digitHeight);
	        path.lineTo(x0+digitWidth+((5*lineWidth)/2),5*lineWidth+2*digitHeight);
            }
            // Move one slot right: the digit width plus a three-line-width gap.
            x0=x0+digitWidth+(3*lineWidth);
        }
	// shear the digits to give them a slanted look
	AffineTransform at=new AffineTransform(1.0,0.0,-0.15,1.0,0.15*(2*digitHeight+4*lineWidth),0.0);
	path.transform(at);
        g2.draw(path);
    }
}
