/*
 * Draws the turtle room and its path, and repaints whenever the observed TurtleData calls
 * notifyObs. The paint pass fills a cyan frame and a black room. It then replays every stored
 * Movement as a line that starts where the previous one ended, beginning at the room centre.
 * Finally it draws the head, the body and a pen-colour dot at the last end point, reading the
 * turtle's cosine and sine fields directly.
 */
package dsim.turtle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;

/**
* Canvas within turtle should be drawn
*/
class TurtlePanel
   extends JPanel
   implements Observer {

   // room and more - values
   public static final int ROOM = 512,
                           MARGIN = 15,
                           HEIGHT = ROOM + 2*MARGIN,
                           WIDTH = HEIGHT,
                           // borders coords
                           LEFT_WALL = MARGIN,
                           RIGHT_WALL = LEFT_WALL + ROOM,
                           TOP_WALL = MARGIN,
                           BOTTOM_WALL = TOP_WALL + ROOM;
   // turtle image parts
   private final int R_BODY = 20,
                     R_HEAD = 6;
   private final Color BODY_COLOR = Color.green.darker(),
                       HEAD_COLOR = Color.green;
   private Color backgroundColor;
   private TurtleData turtleData;

   public TurtlePanel(TurtleData tD) {
      super();
      setMinimumSize(new Dimension(WIDTH, HEIGHT));
      setPreferredSize(new Dimension(WIDTH, HEIGHT));
      this.backgroundColor = Color.black;
      this.turtleData = tD;
   }

   @Override
   public void paint(Graphics g) {
      super.paint(g);
      // paint background Canvas:
      setBackground(Color.black);
      // The cyan rectangle starts at (10,10) and is 522 wide, and the black room drawn over it
      // spans 15 to 527, so a 5-pixel cyan frame stays visible on each side.
      g.setColor(Color.cyan);
      // cyan border
      g.fillRect(LEFT_WALL-MARGIN+10,TOP_WALL-MARGIN+10, ROOM+10, ROOM+10);
      g.setColor(this.backgroundColor);
      // black background
      g.fillRect(LEFT_WALL,TOP_WALL,ROOM,ROOM);
      // turtle room
      g.setColor(this.backgroundColor);
      // markers of the previous positions
      int tmpX = RIGHT_WALL - ROOM / 2; // starting position
      // Both start coordinates come out as 271 (527 - 256), the same room centre that TurtleData
      // uses for its wall checks.
      int tmpY = BOTTOM_WALL - ROOM / 2; // starting position
      Movement nextMoving;
      for (int j = 0; j < this.turtleData.getMovements().size(); ++j) {
         // get next movement (from turtle room (center) to the next position)
         nextMoving = this.turtleData.getMovements().getMovementAt(j);
         g.setColor(nextMoving.color);
         g.drawLine(tmpX, tmpY, tmpX + nextMoving.x, tmpY + nextMoving.y);
         tmpX += nextMoving.x;
         tmpY += nextMoving.y;
      }
      // head
      g.setColor(HEAD_COLOR);
      // The head sits R_BODY pixels out along the heading; at angle 0, cosine 1 and sine 0 put its
      // centre 20 pixels right of the body centre.
      g.fillOval((int)(tmpX+R_BODY*this.turtleData.cosine)-R_HEAD,
                 (int)(tmpY+R_BODY*this.turtleData.sine)-R_HEAD,
                 2*R_HEAD, 2*R_HEAD);
      // body
      g.setColor(BODY_COLOR);
      g.fillOval(tmpX-R_BODY, tmpY-R_BODY, 2*R_BODY, 2*R_BODY);
      g.fillOval(tmpX-R_BODY, tmpY-R_BODY, 2*R_BODY, 2*R_BODY);
      // small point of current pen color
      g.setColor(this.turtleData.penColor);
      g.fillOval(tmpX-R_HEAD/2, tmpY-R_HEAD/2, R_HEAD, R_HEAD);
   }

   @Override
   public void update(Observable o, Object obj) {
      // repaint only queues a paint request, so it can be called from the turtle thread that sends
      // the notification.
      repaint();
   }
}
