/*
 * Shows a disk simulation in its own window: a drawn platter with sector lines, the current track
 * ring, the target sectors and an arm whose head follows the simulation's current track and
 * sector. The constructor registers the frame with the simulation and installs the inner panel.
 * `setVisible` starts a thread that repaints at a fixed rate while the frame is visible. Each
 * repaint reads the simulation's counts, positions and state code, and draws everything in
 * panel-centred coordinates scaled by half the panel's shorter side.
 */
package dsim.disk;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * The <code>DiskAnimation</code> class allows
 * you to view the disk simulation.
 *
 */
public class DiskAnimation extends JFrame implements Runnable {
	
	public static final long serialVersionUID = 0;
	
	private JPanel panel;
	/**
	 * Must be assigned before the panel is built, because the inner panel's constructor reads
	 * sector and track counts from it.
	 */
	private DiskSim diskSim;
	
	private static final int WINDOW_WIDTH = 400;
	private static final int WINDOW_HEIGHT = 400;
	
	private static final int FPS = 26;
	
	/**
	 * The repaint thread; it is replaced when the previous one has ended.
	 */
	private Thread animThread;
	
	/**
	 * Hiding on close ends the repaint loop, since `run` polls `isVisible`, but keeps the frame so
	 * it can be shown again.
	 */
	public DiskAnimation(DiskSim diskSim, String windowTitle) {
		super(windowTitle);
		this.diskSim = diskSim;
		this.diskSim.connectAnimation(this);
		panel = new DiskPanel();
		this.getContentPane().add(panel);
		this.setDefaultCloseOperation(HIDE_ON_CLOSE);
		this.setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
		this.setPreferredSize(new Dimension(WINDOW_WIDTH, WINDOW_HEIGHT));
		this.pack();
		this.setBackground(Color.BLACK);
	}
	
	public void setVisible(boolean b) {
		super.setVisible(b);
		// Starts a thread only if none is running, so repeated calls don't stack repaint loops.
		if (animThread == null || 
			animThread.isAlive() == false) {
			animThread = new Thread(this);
			animThread.start();
		}
	}
	
	public void run() {
		// 1000 / 26 gives 38.46, truncated to a 38 ms pause between repaints.
		int sleepMsecs = (int) (1000.0 / (double) FPS);
		// An interrupt during the sleep ends the loop silently; the thread then dies and the next
		// `setVisible` starts a new one.
		try {
			while (this.isVisible()) {
				this.repaint();
				Thread.sleep(sleepMsecs);
			}
		} catch (InterruptedException e) {
		}
	}
	
	/**
	 * The <code>DiskPanel</code> class is an internal class that displays the state
	 * of the simulation every time it is repainted.
	 * 
	 * The diagram is scaled in order to fill up the entire panel.
	 * - All dimensions are between -1.0 and 1.0.
	 *
	 */
	private class DiskPanel extends JPanel {
		
		public static final long serialVersionUID = 0;
		
		private static final double TRACK_OFFSET = 0.02;
		
		private Color bg_color = Color.LIGHT_GRAY,
					  platter_fill = new Color(96,96,96),
					  platter_outline = Color.BLACK,
					  screw_color = Color.DARK_GRAY,
					  first_color = Color.WHITE,
					  sector_color = Color.BLACK,
					  target_color = Color.RED,
					  target_idle_color = Color.YELLOW,
					  arm_pivot_color = new Color(40, 40, 40),
					  arm_color = new Color(60, 60, 60),
					  arm_base_color = new Color(80, 80, 80),
					  arm_outline = Color.BLACK,
					  head_idle_color = Color.BLACK,
					  head_read_color = Color.GREEN,
					  head_write_color = Color.YELLOW,
					  track_color = Color.WHITE;
		
		private Stroke thin = new BasicStroke(1.0f),
					   medium = new BasicStroke(2.0f),
					   thick = new BasicStroke(4.0f),					   
					   extraThick = new BasicStroke(6.0f);
		
		/**
		 * Angle of one sector, with its sine and cosine, used to step the sector lines round the
		 * platter by one rotation per line.
		 */
		private double sectorTh,
					   sectorSin,
					   sectorCos;
		
		private final double platterR = 0.9,
							 platterHubR = 0.15,
							 platterHoleR = 0.07,
							 screwR = 0.03;
		
		/**
		 * The tracks share a band 0.71 wide, starting at radius 0.88 and moving inward, so track t
		 * lies at radius 0.88 - t * trackW.
		 */
		private double trackSpace,
					   trackW;
		
		private final double armPivotR = 0.125,
							 armPivotX = 0.75,
							 armPivotY = -0.75;
		
		private double armL;
		
		private final double headR = 0.03;
		
		/**
		 * Fixed angle on the platter at which the head reads; everything that turns is measured
		 * from it.
		 */
		private double headReadTh,
					   headReadSin,
					   headReadCos;
		
		/**
		 * Shared shapes that are re-set and redrawn for each part of every paint.
		 */
		private Ellipse2D.Double circle;
		private Line2D.Double line;
		private Arc2D.Double sectorShape;
		private Polygon polygon;
		
		public DiskPanel() {
			super();
			
			this.setBackground(bg_color);
			
			sectorTh = (2.0 * Math.PI) / diskSim.getNrSectors();
			sectorSin = Math.sin(sectorTh);
			sectorCos = Math.cos(sectorTh);
			
			trackSpace = 0.71;
			trackW = trackSpace / (double) diskSim.getNrTracks();
			
			// 0.75π is about 2.356 and hypot(0.75, -0.75) is about 1.061, so the acos of 0.495 is
			// about 1.053 and headReadTh is about 1.303 rad.
			headReadTh = 0.75 * Math.PI - Math.acos(0.525 / 
					Math.hypot(armPivotX,  armPivotY));
			headReadSin = Math.sin(headReadTh);
			headReadCos = Math.cos(headReadTh);
			
			circle = new Ellipse2D.Double();
			sectorShape = new Arc2D.Double(Arc2D.OPEN);
			line = new Line2D.Double();
			polygon = new Polygon();
			
		}
		
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			
			Graphics2D g2d = (Graphics2D) g;
			AffineTransform tform = g2d.getTransform();
			
			int w = this.getWidth(),
				h = this.getHeight(),
				r = Math.min(w,  h) / 2,
				x1, y1, x2, y2,
				x3, y3, x4, y4;
			
			// Moves the origin to the panel centre; multiplying unit coordinates by r makes -1..1
			// span the shorter side.
			tform.translate(w / 2.0, h / 2.0);
			g2d.setTransform(tform);
			
			// With 100 tracks, trackW is 0.0071, so track 0 lies at radius 0.88 and track 99 at
			// about 0.177, just outside the hub of radius 0.15. The head sits at that radius on
			// the side opposite headReadTh, since both coordinates are negated.
			double trackR = 0.88 - diskSim.getCurrentTrack() * trackW,
				   headX = -trackR * headReadCos,
				   headY = -trackR * headReadSin,
				   headDX, headDY,
				   headHX, headHY,
				   armNX, armNY,
				   armPerpX, armPerpY,
				   thisX, thisY,
				   nextX, nextY,
				   chSector;
			
			double armDX = (armPivotR / armL) * 
					(armPivotY - headY),
					armDY = (armPivotR / armL) * 
					(armPivotX - headX);
			
			// Unit vector from pivot to head, its perpendicular (nY, -nX), and the point headR
			// short of the head centre that the head rectangle starts from.
			headDX = headX - armPivotX;
			headDY = headY - armPivotY;
			armL = Math.hypot(headDX, headDY);
			armNX = headDX / armL;
			armNY = headDY / armL;
			armPerpX = armNY;
			armPerpY = -armNX;
			headHX = armPivotX + armNX * (armL - headR);
			headHY = armPivotY + armNY * (armL - headR);
			
			// Corners of the arm trapezoid: 0.75 of the pivot radius either side at the pivot end,
			// 0.02 either side at the head end.
			x1 = (int) ((armPivotX + armPerpX * armPivotR * 
					0.75) * r);
			y1 = (int) ((armPivotY + armPerpY * armPivotR * 
					0.75) * r);
			x2 = (int) ((armPivotX - armPerpX * armPivotR * 
					0.75) * r);
			y2 = (int) ((armPivotY - armPerpY * armPivotR * 
					0.75) * r);
			x3 = (int) ((headHX + armPerpX * 0.02) * r);
			y3 = (int) ((headHY + armPerpY * 0.02) * r);
			x4 = (int) ((headHX - armPerpX * 0.02) * r);
			y4 = (int) ((headHY - armPerpY * 0.02) * r);
			
			// Turns the platter drawing with the current sector; at sector s the whole pattern is
			// rotated s sector angles past the head angle.
			chSector = sectorTh * diskSim.getCurrentSector() + headReadTh;
						
			g2d.setColor(arm_base_color);
			// A 0.6r square from (0.3r, -0.9r) that contains the arm pivot at (0.75r, -0.75r).
			g2d.fillRect((int) (platterR * r / 3.0), 
					(int) (-platterR * r), 
					(int) (1.8 * r / 3.0), 
					(int) (1.8 * r / 3.0));
			g2d.setColor(arm_outline);
			g2d.drawRect((int) (platterR * r / 3.0),
					(int) (-platterR * r),
					(int) (1.8 * r / 3.0),
					(int) (1.8 * r / 3.0));
			
			g2d.setColor(platter_fill);
			circle.x = -platterR * r;
			circle.y = -platterR * r;
			circle.width = 2.0 * platterR * r;
			circle.height = 2.0 * platterR * r;
			g2d.fill(circle);
								
			nextX = Math.cos(chSector);
			nextY = Math.sin(chSector);
			
			// the first sector line is drawn in a different colour
			g2d.setColor(first_color);
			// Each line is drawn from the rim to the hub at the negated point, then the direction
			// is rotated by -sectorTh. Only the first line uses first_color, because the colour is
			// switched after it is drawn.
			for (int i = 0; i < diskSim.getNrSectors(); i++) {
				g2d.drawLine(-(int) (platterR * nextX * r),
						-(int) (platterR * nextY * r),
						-(int) (platterHubR * nextX * r),
						-(int) (platterHubR * nextY * r));
				g2d.setColor(sector_color);
				
				thisX = nextX * sectorCos + nextY * sectorSin;
				thisY = -nextX * sectorSin + nextY * sectorCos;
				
				nextX = thisX;
				nextY = thisY;				
			}
			
			g2d.setColor(platter_outline);
			g2d.draw(circle);
			
			g2d.setColor(platter_fill);
			
			circle.x = -platterHubR * r;
			circle.y = -platterHubR * r;
			circle.width = 2.0 * platterHubR * r;
			circle.height = 2.0 * platterHubR * r;
			g2d.fill(circle);
			
			g2d.setColor(platter_outline);
			g2d.draw(circle);
			
			g2d.setColor(bg_color);
			
			circle.x = -platterHoleR * r;
			circle.y = -platterHoleR * r;
			circle.width = 2.0 * platterHoleR * r;
			circle.height = 2.0 * platterHoleR * r;
			g2d.fill(circle);
			
			g2d.setColor(platter_outline);
			g2d.draw(circle);
			
			// Four screws sit 0.11 from the centre, placed at quarter turns of one another by
			// swapping and negating x and y, so they turn with the sectors.
			double dist = 0.11;
			double x = dist * Math.cos(chSector);
			double y = dist * Math.sin(chSector);
			
			circle.height = screwR * 2.0 * (double) r;
			circle.width = circle.height;
			circle.x = (-x - screwR) * (double) r;
			circle.y = (-y - screwR) * (double) r;
			g2d.setColor(screw_color);
			g2d.fill(circle);
			g2d.setColor(platter_outline);
			g2d.draw(circle);
			
			circle.x = (y - screwR) * (double) r;
			circle.y = (-x - screwR) * (double) r;
			g2d.setColor(screw_color);
			g2d.fill(circle);
			g2d.setColor(platter_outline);
			g2d.draw(circle);
			
			circle.x = (-y - screwR) * (double) r;
			circle.y = (x - screwR) * (double) r;
			g2d.setColor(screw_color);
			g2d.fill(circle);
			g2d.setColor(platter_outline);
			g2d.draw(circle);
			
			circle.x = (x - screwR) * (double) r;
			circle.y = (y - screwR) * (double) r;
			g2d.setColor(screw_color);
			g2d.fill(circle);
			g2d.setColor(platter_outline);
			g2d.draw(circle);
			
			circle.x = -trackR * (double) r;
			circle.y = -trackR * (double) r;
			circle.width = 2.0 * trackR * (double) r;
			circle.height = 2.0 * trackR * (double) r;
			g2d.setColor(track_color);
			g2d.setStroke(thin);
			g2d.draw(circle);
			
			int destTrack = diskSim.getDestinationTrack(),
				destSector = diskSim.getDestinationSector(),
				numSectors = diskSim.getTargetCount(),
				sectorOffs;
			
			g2d.setStroke(thick);
			
			// State 0 draws the targets in the idle colour; every other state uses the active
			// colour.
			if (diskSim.getState() == 0) {
				g2d.setColor(target_idle_color);
			} else {
				g2d.setColor(target_color);				
			}
							
			for (int i = 0; i < numSectors; i++) {
				
				// Runs past the last sector wrap onto following tracks; with 16 sectors,
				// destSector 14 and i = 3, offset 17 becomes track +1, sector 1.
				sectorOffs = destSector + i;
				int sectorTrack = destTrack;
				
				if (sectorOffs >= diskSim.getNrSectors()) {
					sectorTrack += sectorOffs / diskSim.getNrSectors();
					sectorOffs = sectorOffs % diskSim.getNrSectors();
				}
				
				// Arc2D angles count counterclockwise as seen on screen while y points down, so
				// the platter angle is negated; adding 180 matches the negated points of the
				// sector lines. When the current sector equals sectorOffs, sectorSection equals
				// headReadTh and the arc starts at the head.
				double sectorR = 0.88 - sectorTrack * trackW,
					   sectorSection = chSector - sectorOffs * sectorTh;
				
				sectorShape.x = -sectorR * (double) r;
				sectorShape.y = -sectorR * (double) r;
				sectorShape.width = 2.0 * sectorR * (double) r;
				sectorShape.height = 2.0 * sectorR * (double) r;
				sectorShape.start = -Math.toDegrees(sectorSection) + 180.0;
				sectorShape.extent = Math.toDegrees(sectorTh);
				
				g2d.draw(sectorShape);
				
			}
			
			g2d.setStroke(thick);
			
			// State 1 colours the head for reading, state 2 for writing, any other value as idle.
			if (diskSim.getState() == 1) {
				g2d.setColor(head_read_color);
			} else if (diskSim.getState() == 2) {
				g2d.setColor(head_write_color);
			} else {
				g2d.setColor(head_idle_color);
			}			
			
			// The head is a square of side 2 * headR, centred on the head position and aligned
			// with the arm.
			int hx3 = (int) ((headHX + headR * armPerpX) * r);
			int hy3 = (int) ((headHY + headR * armPerpY) * r);
			int hx4 = (int) ((headHX - headR * armPerpX) * r);
			int hy4 = (int) ((headHY - headR * armPerpY) * r);
			
			int hx1 = hx3 + (int) (headR * armNX * 2.0 * r);				
			int hy1 = hy3 + (int) (headR * armNY * 2.0 * r);
			int hx2 = hx4 + (int) (headR * armNX * 2.0 * r);				
			int hy2 = hy4 + (int) (headR * armNY * 2.0 * r);
			
			polygon.reset();
			polygon.addPoint(hx3, hy3);
			polygon.addPoint(hx4, hy4);
			polygon.addPoint(hx2, hy2);
			polygon.addPoint(hx1, hy1);
			g2d.draw(polygon);
			
			// The arm is filled after the head outline, so it covers the head's inner half.
			polygon.reset();
			polygon.addPoint(x1, y1);
			polygon.addPoint(x3, y3);
			polygon.addPoint(x4, y4);
			polygon.addPoint(x2, y2);
			
			g2d.setStroke(thin);
			g2d.setColor(arm_color);
			g2d.fill(polygon);
			
			line.x1 = armPivotX * (double) r;
			line.y1 = armPivotY * (double) r;
			line.x2 = headHX * (double) r;
			line.y2 = headHY * (double) r;
			g2d.setColor(arm_outline);
			g2d.draw(line);
			
			// The pivot disc is drawn last so it sits over the arm's base end.
			g2d.setColor(arm_pivot_color);
			circle.x = (armPivotX - armPivotR) * r;
			circle.y = (armPivotY - armPivotR) * r;
			circle.width = 2.0 * armPivotR * r;
			circle.height = 2.0 * armPivotR * r;
			g2d.fill(circle);
			g2d.setColor(arm_outline);
			g2d.draw(circle);
			
		}
		
	}

}
