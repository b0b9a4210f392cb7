/*
 * Holds the simulated memory as an array of 32-bit words, one for every four bytes of the address
 * window, and serves it to the bus through a plug named "dlxbus". Bus accesses check that the
 * address lies in the window and turn it into a word index by dropping the two low bits of its
 * offset from the base. Bus writes merge data under a mask, return the previous word and then tell
 * a connected RamViewer which address changed. The viewer uses examine and deposit directly, which
 * skip the window check. Memory starts with random contents, and eraseMemory refills it the same
 * way.
 */
package dsim.ram;

import dsim.interfaces.connector.Connector;
import dsim.interfaces.dlxbus.DlxbusError;
import dsim.interfaces.dlxbus.DlxbusPlug;
import dsim.lib.util.Dbg;
import dsim.lib.util.Number;

import java.util.Observable;
import java.util.Random;

/**
 * Ram Component.
 */
public class RamComp extends Observable implements ViewerInterface {
    protected String name;
    protected int addrBase;
    protected int addrMask;
    protected int[] memory;

    private DlxbusPlug busConn;
    private RamViewer ramViewer;

    public RamComp(String name, int addrBase, int addrMask) {
        if (Dbg.isEnabled) {
            Dbg.msg("RamComp: name=" + name);
            Dbg.msg("RamComp: addr=" + Integer.toHexString(addrBase));
            Dbg.msg("RamComp: addrMask=" + Integer.toHexString(addrMask));
        }

        this.name = name;
        this.addrBase = addrBase;
        this.addrMask = addrMask;

        // addrMask + 1 is the memory size and must be a power of two: 0xFFF gives 0x1000, and
        // 0xFFF & 0x1000 is 0.
        if ((this.addrMask & (this.addrMask + 1)) != 0)
            throw new RuntimeException(
                "Cannot create memory: addrMask must be a power of two.");

        // The base must be aligned to the size so that masking an address with ~addrMask gives
        // back exactly the base.
        if ((this.addrBase & this.addrMask) != 0)
            throw new RuntimeException(
                "Cannot create memory: base address must be a multiple of addrMask.");

        busConn = new DlxbusPlug("dlxbus") {
            public int getAddrBase(){
                return addrBase;
            }
            public int getAddrMask(){
                return addrMask;
            }
            public void slaveReset() {
            }
            public int slaveRead(int addr)  throws DlxbusError {
                checkAddress(addr);
                // Word index from the byte offset, for example base 0x1000 and addr 0x100E give
                // offset 0xE and index 3; the byte within the word is ignored.
                int i = (addr - addrBase) >>> 2;
                return memory[i];
            }

            public int slaveWrite(int addr, int data, int mask)
                    throws DlxbusError {
                checkAddress(addr);
                int i = (addr - addrBase) >>> 2;
                int v;
                // The read-modify-write is done under the lock of the plug object, and the old
                // word is kept for the return value.
                synchronized(this) {
                    v = memory[i];
                    // Only bits set in mask take the new data, so mask 0x0000FF00 replaces one
                    // byte and keeps the other 24 bits.
                    memory[i] = (memory[i] & ~mask) | (data & mask);
                }
                if (ramViewer != null)
                    ramViewer.dataHasChanged(addr);
                return v;
            }
            public int slaveExamine(int addr)  throws DlxbusError {
                checkAddress(addr);
                int i = (addr - addrBase) >>> 2;
                return memory[i];
            }

            public int slaveDeposit(int addr, int data, int mask)
                    throws DlxbusError {
                checkAddress(addr);
                int i = (addr - addrBase) >>> 2;
                int v;
                synchronized(this) {
                    v = memory[i];
                    memory[i] = (memory[i] & ~mask) | (data & mask);
                }
                if (ramViewer != null)
                    ramViewer.dataHasChanged(addr);
                return v;
            }

            public void intrIndication(int busIntr) {
            }

            public boolean intrHandler() {
                return false;
            }
        };

        ramViewer = null;
        // One int for every four bytes, so a mask of 0xFFF gives 1024 words; the array must exist
        // before eraseMemory fills it.
        memory = new int[(this.addrMask + 1) / 4];
        eraseMemory();
    }

    public void eraseMemory() {
        Random r = new Random();
        for (int i = 0; i < memory.length; i++)
            memory[i] = r.nextInt();
    }

    public String toString() {
        return name;
    }

    public Connector getConnector(String s) {
        if (busConn.getName().equals(s))
            return busConn;
        return null;
    }
    
    public String getName() {
        return name;
    }

	private void checkAddress(int addr) throws DlxbusError {
		// Accepts only addresses whose high bits equal the base: with base 0x1000 and mask 0xFFF,
		// 0x1FFC passes, while 0x2000 masks to 0x2000 and is rejected.
		if ((addr & ~addrMask) != addrBase)
			throw new DlxbusError("Non-existent address: "
			   + Number.toHexString(addr));
	}

    public int write(int addr, int data, int mask) throws DlxbusError {
        return -1;
    }

    public void connectViewer(RamViewer viewer) {
        ramViewer = viewer;
    }

    /**
     * No window check here; an address outside it gives an index outside the array and throws
     * ArrayIndexOutOfBoundsException.
     */
    public int examine(int addr) {
        int i= (addr - addrBase) >>> 2;
        return memory[i];
    }

    /**
     * Unlike the bus path, this does not call the viewer back; RamViewer refreshes the edited cell
     * itself.
     */
    public synchronized void deposit(int addr, int value, int mask) {
        int i = (addr - addrBase) >>> 2;
        memory[i] = (memory[i] & ~mask) | (value & mask);
    }
}
