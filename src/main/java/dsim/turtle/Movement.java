package dsim.turtle;

import java.awt.Color;

/**
 * One step of the turtle: how far it moved along x and y, and the pen colour it drew with.
 */
public class Movement {
  public int x;
  public int y;
  public Color color;

  public Movement(int x, int y, Color color){
    this.x = x;
    this.y = y;
    this.color = color;
  }

  /**
   * One line per movement, as fwrite writes them one after another.
   */
  public String toString(){
    // Each line ends in a newline, so concatenated movements give one per line.
    return x + " " + y + " " + color + "\n";
  }
}
