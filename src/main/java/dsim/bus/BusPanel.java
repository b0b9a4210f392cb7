/*
 * Lays out device views around a drawn double-headed bus arrow: added components go alternately
 * into a top row and a bottom row, and the panel tracks each row's total width and tallest height.
 * finalise, called once after all adds, turns those totals into a preferred size and places both
 * rows by hand, since the panel has no layout manager. paint then draws the arrow outline in the
 * band between the rows.
 */
package dsim.bus;

import dsim.interfaces.DsimComponent;
import dsim.interfaces.DsimComponentException;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Polygon;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;

/** 
 * This panel places devices added to it alternately above and below a
 * drawn bus.
 */

public class BusPanel extends JPanel {
	private final int THICKNESS = 30;
	private final int ARROWHEIGHT = 20;
	private final int MARGIN = 20;
	private final int GAP = 10;
	private final int ARROWWIDTH = 35;
	private JPanel topPanel, bottomPanel;
	private boolean putOnTop;
	private int nrComponents;
	private int topPanelWidth, topPanelHeight, bottomPanelWidth, 
		bottomPanelHeight;
	
	public BusPanel(int nrslots) {
		// Null layout: the rows are positioned only by finalise, so they stay unplaced until it
		// runs.
		super(null);
		putOnTop = true;
		nrComponents = 0;
		topPanel = new JPanel();
		add(topPanel);
		bottomPanel = new JPanel();
		add(bottomPanel);
		
		topPanel.add(Box.createHorizontalGlue());
		bottomPanel.add(Box.createHorizontalGlue());

		// Row heights start at THICKNESS, so an empty row still reserves space.
		topPanelWidth = 0;
		topPanelHeight = THICKNESS;
		bottomPanelWidth = 0;
		bottomPanelHeight = THICKNESS;
	}
	
	/**
	 * Requires getGUI to return a component; its preferred width is added to the row width, and
	 * its height can raise the row height.
	 */
	public void add(DsimComponent comp) throws DsimComponentException {
		JComponent gui = comp.getGUI();
		Dimension d = gui.getPreferredSize();
		if (putOnTop) {
			topPanel.add(gui);
			topPanel.add(Box.createHorizontalGlue());
			topPanelWidth += d.width;
			topPanelHeight = Math.max(topPanelHeight, d.height);
		} else {
			bottomPanel.add(gui);
			bottomPanel.add(Box.createHorizontalGlue());
			bottomPanelWidth += d.width;
			bottomPanelHeight = Math.max(bottomPanelHeight, d.height);
		}
		putOnTop = !putOnTop;
		nrComponents++;
	}
	
	public void finalise() {
		// One GAP per component is added to both rows, so top width 100 and bottom width 80 with
		// two components give 120 and 100, and a total width of 20+35+120+35+20 = 230.
		topPanelWidth += GAP * nrComponents;
		bottomPanelWidth += GAP * nrComponents;
		int width = MARGIN + ARROWWIDTH + Math.max(topPanelWidth, bottomPanelWidth) + 
			ARROWWIDTH + MARGIN;
		// Top height 50 and bottom height 40 give 20+50+10+30+10+40+20 = 180; the top row sits at
		// y 20 and the bottom row at 180-(20+40) = 120, each centred horizontally.
		int height = MARGIN + 
			topPanelHeight + GAP + THICKNESS + GAP + bottomPanelHeight + MARGIN;
		setPreferredSize(new Dimension(width, height));

		topPanel.setLocation((width - topPanelWidth) / 2, MARGIN);
		topPanel.setSize(new Dimension(topPanelWidth, topPanelHeight));
		topPanel.setVisible(true);
		bottomPanel.setLocation((width - bottomPanelWidth) / 2, 
				height - (MARGIN + bottomPanelHeight));
		bottomPanel.setSize(new Dimension(bottomPanelWidth, bottomPanelHeight));
		bottomPanel.setVisible(true);
	}
	
	public void paint(Graphics g) {
		super.paint(g);
		// With a top row height of 50, the centre line is at 20+50+10+15 = 95, halfway through the
		// bus band.
		int h = 2 * (MARGIN + topPanelHeight + GAP) + THICKNESS; // h / 2: the middle of the gap
		int w = getWidth();
		
		// The tips are at MARGIN and at the width minus MARGIN on the centre line; with THICKNESS
		// 30, ARROWWIDTH 35 and ARROWHEIGHT 20, the shaft runs from 15 above to 15 below that line
		// and the arrowheads reach 35 to either side.
		Polygon p = new Polygon();
		p.addPoint(MARGIN, h / 2);
		p.addPoint(MARGIN + ARROWWIDTH, h / 2 - ARROWWIDTH);
		p.addPoint(MARGIN + ARROWWIDTH, h / 2 - ARROWWIDTH + ARROWHEIGHT);
		p.addPoint(w - (MARGIN + ARROWWIDTH), h / 2 - ARROWWIDTH + ARROWHEIGHT);
		p.addPoint(w - (MARGIN + ARROWWIDTH), h / 2 - ARROWWIDTH);
		p.addPoint(w - MARGIN, h / 2);
		p.addPoint(w - (MARGIN + ARROWWIDTH), 
				h / 2 + THICKNESS / 2 + ARROWHEIGHT);
		p.addPoint(w - (MARGIN + ARROWWIDTH), h / 2 + THICKNESS / 2);
		p.addPoint(MARGIN + ARROWWIDTH, h / 2 + THICKNESS / 2);
		p.addPoint(MARGIN + ARROWWIDTH, h / 2 + THICKNESS / 2 + ARROWHEIGHT);
		p.addPoint(MARGIN, h / 2);
		
		g.drawPolygon(p);
	}

}
