package dsim.switches;

import dsim.lib.register.Register;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;

/**
	GUI for the switches register.
	
	Mouse: This object's job is to convert mouse click coords into a bit position and toggle that bit.
*/
class SwitchesPanel extends JPanel implements Observer, MouseListener {
	//Colours.
	private final Color ONCOLOR = Color.red;
	private final Color DARKGRAY = Color.getHSBColor(0, 0, .6f);
	private final Color LIGHTGRAY = Color.getHSBColor(0, 0, .75f);
	private final Color SLOTCOLOR = Color.gray;
	private final Color KNOBCOLOR = Color.black;
	private final Color TEXTCOLOR = Color.black;
	
	//Precaculated measurements.
	private final int TEXTHEIGHT = 17;
	private final int SLIDERHEIGHT = 30;
	private final int SWITCHSPACING = 16;
	private final int KNOBSIZE = 12;
	private final int MARGIN = 2;
	
	//These must be kept in-sync with OVERALLWIDTH and OVERALLHEIGHT.
	private final int SWZEROX = 504;
	private final int SWZEROY = 34;
	
	//The max size for this component.
	private final int OVERALLWIDTH = 528;
	/**
	 * 2*2 + 30 + 17 = 51 pixels.
	 */
	private final int OVERALLHEIGHT = MARGIN*2 + SLIDERHEIGHT + TEXTHEIGHT;
	
	//mouseclick -> bit calc.
	private final int NILBIT = -1;
	
	//The register object.
	private Register register;
	
	/**
		Constructor.
	*/
	SwitchesPanel(Register register) {
		this.register = register;
		
		//Contraints.
		Dimension size = new Dimension(OVERALLWIDTH, OVERALLHEIGHT);
		setMinimumSize(size);
		setPreferredSize(size);
		
		//Events.
		register.addObserver(this);
		addMouseListener(this);
	}
	
	public void destroy() {
		register.deleteObserver(this);
		register = null;
	}
	
	// ----- MouseListener interface ----------------------------------------
	
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	
	public void mouseClicked(MouseEvent e) {
		int b = findBit(e.getX(), e.getY());
		
		//Null action: empty space.
		if (b < 0) {
			return;
		}
		
		// ^ binds looser than <<, so this toggles only bit b. The deposit notifies observers,
		// which triggers a repaint.
		register.deposit(register.examine() ^ 1 << b);
	}
	
	public void mouseEntered(MouseEvent e) {
		//Do nothing.
	}
	
	public void mouseExited(MouseEvent e) {
		//Do nothing.
	}
	
	// ----- Observer interface ---------------------------------------------
	
	public void update(Observable o, Object arg) {
		repaint();
	}
	
	// ----- Private --------------------------------------------------------
	
	// ~~~~~ findBit()
	/**
		Check if x and y lies within any bounding box.  
		
		@return The bit matching the coords, else a negative value if none match.
	*/
	private int findBit(int x, int y) {
		int yd = y - SWZEROY;
		int xd = x - SWZEROX;
		
		// Clicks outside the slider's vertical band, 34 ± 15, hit no switch.
		if (yd < -SLIDERHEIGHT/2 || yd > SLIDERHEIGHT/2) {
			return Integer.MIN_VALUE;
		}
		
		//Snap-to-nearest sucks if there's an empty space... but luckily,
		// i have the highest bits on the left side.
		int bit = -(xd - SWITCHSPACING/2) / SWITCHSPACING;
		// Clicks right of bit 0 or left of bit 31 fall outside 0..31.
		if (bit < 0 || bit > 31) {
			return Integer.MIN_VALUE;
		}
		
		return bit;
	}
	
	// ----- JPanel ---------------------------------------------------------
	
	/**
		Fill the component from right to left with adjustable panels
		representing bits of the register.
		
		NOTE: References to "Swz" mean the actual switches
		while Slider refers to the parts that the actual switches move within.
		
		Keypoints:
		- Index values are drawn at the top, the switches below them.
		- Each switch moves vertically.
	*/
	public void paint(Graphics g) {
		// The value is read once, so the whole frame shows one consistent state.
		int val = register.examine();
		
		//Print the colour background and index values.
		super.paint(g);
		FontMetrics fm = g.getFontMetrics();
		int descent = fm.getMaxDescent();
		int swColX = SWZEROX;  //Actully, not the "start of column X"; it's actually the "middle of column X" coord.
		int x = 8;
		int y = 0;
		
		//The background colours & indicies.
		for (int col = 0; col < 8; col++) {
			if ((col & 1) == 0) {  //Alternate colouring: grey/silver
				g.setColor(LIGHTGRAY);
			} else {
				g.setColor(DARKGRAY);
			}
			
			// Each band covers four switches, 64 = 4*16, and is labelled with its lowest bit
			// number: 0, 4, ..., 28.
			g.fillRect(swColX - 48 - x, y, 64, OVERALLHEIGHT);
			String s = String.valueOf(col*4);  //Index value.
			g.setColor(TEXTCOLOR);
			g.drawString(s, swColX - fm.stringWidth(s)/2, TEXTHEIGHT - descent);
			
			//Next swtich.
			swColX -= 64;
		}
		
		//The switches.
		int swx = SWZEROX;
		
		// Only the low 32 steps fall inside the panel; later ones are drawn left of x=0. Since
		// Java masks shift counts to 5 bits, they repeat the same bit pattern.
		for (int b = 0; b < 32*10; b++) {
			//Top (down) half.
			if (((val >> b) & 1) == 0) {
				//The knob first, then the slot.
				g.setColor(KNOBCOLOR);
				g.fillRect(swx - KNOBSIZE/2, SWZEROY + KNOBSIZE/4, KNOBSIZE, KNOBSIZE);
				
				g.setColor(SLOTCOLOR);
				g.fillRect(swx - KNOBSIZE/4, SWZEROY - SLIDERHEIGHT/2, KNOBSIZE/2, SLIDERHEIGHT/2 + KNOBSIZE/4);
				
			//Bottom (up) half.
			} else {
				//The knob first, then the on-indicator if on.
				g.setColor(KNOBCOLOR);
				g.fillRect(swx - KNOBSIZE/2, SWZEROY - SLIDERHEIGHT/2, KNOBSIZE, KNOBSIZE);
				
				g.setColor(ONCOLOR);
				g.fillRect(swx - KNOBSIZE/4, SWZEROY - KNOBSIZE/4, KNOBSIZE/2, SLIDERHEIGHT/2 + KNOBSIZE/4);
			}
			
			//Next switch.
			swx -= SWITCHSPACING;
		}
	}
}
