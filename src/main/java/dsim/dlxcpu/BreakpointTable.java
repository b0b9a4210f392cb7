package dsim.dlxcpu;

/** Stores breakpoints in the form of address/size combinations.
 *
 * This class stores a number of bp addresses and their sizes
 * (i.e. the leftmost 28, 30, or 32 bits of an address), and provides
 * operations for testing a value of address/size against these
 * values.
 *
 * @see Breakpoints (code bps)
 *
 * This class is very static - compare with Breakpoints class.
 */

public class BreakpointTable {
  public static final int BYTE = 0;
  public static final int HALF = 1;
  public static final int WORD = 2;
  public static final int DWORD = 3;  //! or LWORD

  private int[] addr = new int[maxSize];
  private int[] sizeOfBp = new int[maxSize];
  private static final int maxSize = 8;
  private int size = 0;

  /**
   * Duplicate addresses are not checked, so the same address can be stored more than once.
   */
  public boolean add (int a) {
    return add (a, WORD);
  } //add ()

  public boolean add (int a, int flags) {
    if (flags > DWORD || flags < BYTE) throw new IllegalArgumentException
              ("The bpSize argument to BreakpointTable.add must " +
              "be one of the constants defined in the " +
              "BreakpointTable class.");
    // The table is fixed at maxSize entries; add returns false when full instead of growing.
    if (size >= addr.length)
      return false;
    else {
      addr[size] = a;
      sizeOfBp[size] = flags;
      size++;
      return true;
    }
  } //add ()

  public boolean hit (int a, int flags) {
    for (int i = 0; i < size; i++) {
      int bigFlag = flags > sizeOfBp[i] ? flags : sizeOfBp[i];
      // The address matches when only the low bits below the larger of the two sizes differ; with
      // WORD (2) addresses 0x100 and 0x103 match.
      if (((addr[i] ^ a) >> bigFlag) == 0) {
        return true;
      }
    }
    return false;
  } //hit ()

  public int size () {
    return size;
  }

  public boolean has (int a) {
    for (int i = 0; i < size; i++) {
      if (addr[i] == a) {
        return true;
      }
    }
    return false;
  }

  public void remove (int a) {
    int i = indexOf (a);
    if (i != -1) {
      // move the last entry into the freed slot
      size--;
      addr[i] = addr[size];
      sizeOfBp[i] = sizeOfBp[size];
    }
  }

  public int[] getAddrs () {
    int retval[] = new int[size];
    for (int i = 0; i < size; i++)
      retval[i] = addr[i];
    return retval;
  } //getAddrs ()

  public int[] getSizeOfBps () {
    int retval[] = new int[size];
    for (int i = 0; i < size; i++)
      retval[i] = sizeOfBp[i];
    return retval;
  } //getSizeOfBps ()

  private int indexOf (int a) {
    for (int i = 0; i < size; i++)
      if (addr[i] == a)
        return i;
    return -1;
  }
} //class BreakpointTable
