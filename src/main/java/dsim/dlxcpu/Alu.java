/*
 * Integer helpers for the CPU: three-way comparisons that return -1, 0 or 1, and add or subtract
 * that either wrap silently (the unsigned forms) or throw OverflowException when the exact result
 * falls outside int range (the signed forms).
 */
package dsim.dlxcpu;

/** Implements several arithmetic operations on signed and unsigned
 * integers.
 */

public class Alu
{
  public static int cmpUns (int a, int b) {
    // Unsigned order is decided by sign bit first, because a negative int reads as a large
    // unsigned value. So cmpUns(1, -1) returns -1, since -1 is 0xFFFFFFFF.
    if (a == b)
      return 0;
    else if (a >= 0)
      if (b >= 0)
        return a < b ? -1 : 1;
      else
        return -1;
    else if (b >= 0)
      return 1;
    else
      return a < b ? -1 : 1;
  }

  public static int cmpSgn (int a, int b) {
    if (a == b)
      return 0;
    else if (a < b)
      return -1;
    else
      return 1;
  }

  public static int addUns (int a, int b) {
    return a + b;  //! carry
  }

  public static int addSgn (int a, int b)
    throws OverflowException
  {
    // Summing in long gives the exact result. For example, Integer.MAX_VALUE + 1 gives 2147483648,
    // which is out of range, so the method throws.
    long r = (long) a + (long) b;
    if (r >= Integer.MIN_VALUE && r <= Integer.MAX_VALUE)
      return (int) r;
    else
      throw new OverflowException ();	//TODO overflow situation description
  }

  public static int subUns (int a, int b) {
    return a - b;  //! carry
  }

  public static int subSgn (int a, int b)
    throws OverflowException
  {
    long r = (long) a - (long) b;
    if (r >= Integer.MIN_VALUE && r <= Integer.MAX_VALUE)
      return (int) r;
    else
      throw new OverflowException ();	//TODO overflow situation description
  }
}
