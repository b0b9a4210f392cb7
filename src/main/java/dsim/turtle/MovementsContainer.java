package dsim.turtle;

import java.util.Vector;

/**
 * This class keeps track of a series of movement.
*/
public class MovementsContainer {
  /**
   * Keeps a running position next to the list, so the totals stay in step with every add or
   * replace.
   */
  private Vector<Movement> mc;
  private int x_Pos = 0;
  private int y_Pos = 0;

  /**
   * Constructs movements container.
   */
  public MovementsContainer(){
    mc = new Vector<Movement>();
  }

  /**
   * Adds a movement into the container.
   * @param m the movement to be added
   */
  public void addMovement(Movement m){
    mc.addElement(m);
    x_Pos += m.x;
		// y is subtracted, so the stored position has its y axis inverted relative to the
		// movement's y.
		y_Pos -= m.y;
  }

  /**
   * Replaces last movement with given new one.
   * @param m new movement
   */
  public void replaceLastMovement(Movement m){
    // Needs at least one stored movement. The old last movement's share is taken out and the new
    // one's added, keeping the same sign rules as addMovement.
    x_Pos += m.x;
    x_Pos -= mc.elementAt(mc.size()-1).x;
		y_Pos -= m.y;
		y_Pos += mc.elementAt(mc.size()-1).y;
    mc.setElementAt(m, mc.size()-1);
  }

  /**
   * Gets movement at given position.
   * @param index the position of the movement
   * @return movement at given position
   */
  public Movement getMovementAt(int index){
    return mc.elementAt(index);
  }

	/**
	 * Gets number of movements stored in the container.
	 * @return number of movements
	 */
  public int size(){
    return mc.size();
  }

	/**
	 * Gets last movement.
	 * @return last movement
	 */
  public Movement getLastMovement(){
    return mc.lastElement();
  }

	/**
	 * Clears (removes all) the movements stored in this container.
	 */
	public void reset(){
    // The totals go back to the start with the list.
    mc.clear();
    x_Pos = 0;
    y_Pos = 0;
  }

  /**
   * Gets x position represented by the movements
   */
  public int getXPosition(){
    return x_Pos;
  }

  /**
   * Gets y position represented by the movements
   */
  public int getYPosition(){
    return y_Pos;
  }
}
