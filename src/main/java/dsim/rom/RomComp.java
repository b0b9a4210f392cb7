package dsim.rom;

import dsim.interfaces.connector.Connector;
import dsim.interfaces.dlxbus.DlxbusError;
import dsim.interfaces.dlxbus.DlxbusPlug;
import dsim.lib.util.Dbg;
import dsim.lib.util.Number;

import java.util.Observable;

/**
 * Stores memory as a bank of 32-bit words with base 0. The addrBase
 * parameter indicates where the first word appears within the
 * address space.
 * <P>
 * Provides the Connector "dlxbus".
 *
 */

public class RomComp extends Observable {

  // Used to create address space ranges
  protected String  name;           // our name in the structure, e.g. "p0"
  protected int     addrBase;       // the address of the first item
  protected int     addrMask;       // a mask of the valid address bits

  // Stores the words
  protected int[] memWord;

  private DlxbusPlug busConn;

  /**
   *
   * Constructor.
   */
  public RomComp(String name, int baseAddr, int addrMask) {

    if (Dbg.isEnabled) {
      Dbg.msg("RomComp: name="+name);
      Dbg.msg("RomComp: addr="+Integer.toHexString(baseAddr));
      Dbg.msg("RomComp: addrMask="+Integer.toHexString(addrMask));
    }

    this.name = name;
    this.addrBase = baseAddr;
    this.addrMask = addrMask;

    // Check mask and memory values
    if ((addrMask & (addrMask+1)) != 0)
      throw new RuntimeException("Cannot create "+
                "memory: addrMask must be a power of two.");
    // The base must be aligned to the block size so that checkAddress can match an address by
    // masking.
    if ((addrBase & addrMask) != 0)
      throw new RuntimeException("Cannot create memory: "+
                "base address must be a multiple of addrMask.");

    busConn = new DlxbusPlug ("dlxbus") {
      public int getAddrBase()
      { return addrBase; } // or should it be zero??
      public int getAddrMask()
      { return addrMask; } // or should it be zero??

      public void slaveReset() { }

      // The array index is the byte offset divided by four. With base 0x2000, address 0x2008 reads
      // word 2. The low two bits are dropped, so any byte address returns its whole containing
      // word.
      public int slaveRead(int address)
        throws DlxbusError {
        // Check that address is for this memory //
        checkAddress(address);
        // Read memory word at given off-set address //
        return memWord[(address - addrBase) >>> 2];
      }
      // Writes from the bus never modify the array. They only check the address and return the
      // current word, which is what makes this device read-only.
      public int slaveWrite(int address, int data, int byteIndicator)
        throws DlxbusError {
        // Check that address is for this memory //
        checkAddress(address);
        // Read memory word at given off-set address //
        return memWord[(address - addrBase) >>> 2];
      }
      public int slaveExamine(int address)
              throws DlxbusError {
        // Check that address is for this memory //
        checkAddress(address);
        // Read memory word at given off-set address //
        return memWord[(address - addrBase) >>> 2];
      }
      // Deposit is the only path that changes the contents. Only the bits set in byteIndicator are
      // replaced, and observers receive the byte address so that the view can refresh.
      public int slaveDeposit(int address, int data, int byteIndicator)
              throws DlxbusError {
        // Check that address is for this memory //
        checkAddress(address);
        // Update the indicated bits of the memory word at given off-set address //
        int result = memWord[(address - addrBase) >>> 2] =
          (memWord[(address - addrBase) >>> 2] & ~byteIndicator) |
          (data               & byteIndicator);
        setChanged();
        notifyObservers(new Integer(address));

        return result;
      }

      public boolean intrHandler() {
        // we don't have to do anything
        return false;
      }
      public void intrIndication(int n) {
        // we don't have to do anything
      }
    };

    // The array holds one int per four bytes. For example, a mask of 0xFFF gives 1024 words.
    memWord = new int [(addrMask + 1) / 4];

    // Initialise memory to zero
    for(int i =0; i<memWord.length; i++)
      memWord[i] = 0;
  }


  /**
   * Destroy memory device.
   */
  public void destroy() {
  }


  /**
   *
   * @return name of this component
   */
  public String toString() {
    return name;
  }

  /**
   *
   * @param name name of the connector
   * @return the wanted connecor is found, null otherwise
   */
  public Connector getConnector(String name) {
    if(busConn.getName().equals(name))
      return busConn;
    return null;
  }

  /**
   *
   * @return name of this component
   */
  public String getName() {
    return name;
  }

  /**
   * Check an address against this memory.
   * @param address a bus address in bytes
   * @exception DlxbusError
   */
  private void checkAddress(int address)
          throws DlxbusError {

    // An address belongs to this device only if its bits above the mask equal the base.
    if ((address & ~addrMask) != addrBase)
      throw new DlxbusError("Non-existent address: "+
                            Number.toHexString(address));
  }

  /**
   * Write a memory word. Do not allow this operation.
   * @param address an offset address in bytes
   * @param data the word to write
   * @param byteIndicator byte indicator
   * @exception DlxbusError
   */
    public void write(int address, int data, int byteIndicator)
     throws DlxbusError { }


}
