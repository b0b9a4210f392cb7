/*
 * Puts a TurtlePanel for the given TurtleData in a fixed-size frame and registers the panel as the
 * data's observer, so each notification repaints it. The frame starts hidden and only hides on
 * close, and destroy unregisters the panel.
 */
package dsim.turtle;

import javax.swing.JFrame;

public class TurtleWindow
   extends JFrame {
   
   private Turtle te;
   TurtlePanel turtlePanel;
   TurtleData turtleData;

   public TurtleWindow(String title, Turtle turtle, TurtleData tD) {
      super(title);
      this.te = turtle;
      this.turtlePanel = new TurtlePanel(tD);
      this.turtleData = tD;
      this.turtleData.addObserver(this.turtlePanel);
      getContentPane().add(this.turtlePanel);
      pack();
      setVisible(false);
      setDefaultCloseOperation(HIDE_ON_CLOSE);
      setResizable(false);
   }

   public void destroy() {
      turtleData.deleteObserver(turtlePanel);
      turtleData = null;
   }
}
