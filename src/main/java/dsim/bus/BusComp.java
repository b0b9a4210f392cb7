/*
 * Multiplexes nrSlots bus sockets onto one shared address space: each slot is a socket whose
 * master accesses are decoded by address and forwarded to the slave side of the matching slot.
 * When something connects to a slot, the slot records that device's address base and mask, which
 * socketFor then uses for decoding. Interrupt requests are kept per slot and ORed together, and
 * the combined value is sent to every connected slot that handles interrupts. A master reset
 * resets all connected slots and clears their requests.
 */
package dsim.bus;

import dsim.interfaces.connector.Connector;
import dsim.interfaces.connector.ConnectorException;
import dsim.interfaces.dlxbus.DlxbusError;
import dsim.interfaces.dlxbus.DlxbusSocket;
import dsim.lib.util.Number;

/**
 * The purpose of the BusComp class is to be used by various entities that 
 * must implement a single bus which they can attach components to, but do 
 * not actually want to make available many different DlxbusSockets. They 
 * will use one internally, and will then use this class to forward all
 * activity.
 */

public class BusComp {
	private String name;
	int nrSlots;
	private DlxbusSocket[] sockets;
	/**
	 * Indexed by slot; a base of -1 with mask 0 marks a slot with no decoded address range.
	 */
	private int[] intrRequests, addrMasks, addrBases;
	/**
	 * Loop counter used by the constructor; each socket copies its value into mySlot when it is
	 * created.
	 */
	private int currentSlot;

    /**
     * Console-side access: decodes the address and calls slave examine on the slot that owns it,
     * throwing DlxbusError if no slot does.
     */
    public int examine(int adr) throws DlxbusError 
    	{ return socketFor(adr).slaveExamine(adr); }
    public int deposit(int adr, int val, int flags) throws DlxbusError 
    	{ return socketFor(adr).slaveDeposit(adr, val, flags); }

	public BusComp(String name, int nrSlots) {
		this.name = name;
		this.nrSlots = nrSlots;
		sockets = new DlxbusSocket[nrSlots];
		intrRequests = new int[nrSlots];
		addrMasks = new int[nrSlots];
		addrBases = new int[nrSlots];
		for (currentSlot = 0; currentSlot < nrSlots; currentSlot++) {
			intrRequests[currentSlot] = 0;
			addrBases[currentSlot] = -1;
			addrMasks[currentSlot] = 0;
			sockets[currentSlot] = new DlxbusSocket("slot"+currentSlot) {
				// Captured at construction, so the anonymous socket keeps its own index while
				// currentSlot keeps changing.
				private final int mySlot = currentSlot;
				
				public void connect(Connector other) 
					throws ConnectorException 
				{
					super.connect(other);
					int base = getAddrBase();
					int mask = getAddrMask();
					// A zero mask means the device claims no addresses, so the base is set to -1
					// to keep it out of decoding.
					if (mask == 0)
						base = -1;
					addrBases[mySlot] = base;
					addrMasks[mySlot] = mask;
				}
				
				public void masterReset() { doReset(); }
				
	    		// A master access from any slot is decoded over all slots, including the slot
	    		// making the request.
	    		public int masterRead(int a) throws DlxbusError 
	    			{ return socketFor(a).slaveRead(a); }
	    		public int masterWrite(int a, int b, int f) throws DlxbusError
	    			{ return socketFor(a).slaveWrite(a, b, f); }
	    		public int masterExamine(int a) throws DlxbusError
	    			{ return socketFor(a).slaveExamine(a); }
	    		public int masterDeposit(int a, int b, int f) throws DlxbusError
	    			{ return socketFor(a).slaveDeposit(a, b, f); }
	    		
				// Replaces this slot's previous request instead of adding to it, so a device
				// withdraws by requesting 0.
				public void intrRequest(int n) {
					intrRequests[mySlot] = n;
					updateInterrupts();
				}
			};
		}
	}
	
	private void doReset() {
		for (int i = 0; i < nrSlots; i++) 
			if (sockets[i].isConnected()) {
				intrRequests[i] = 0;
				sockets[i].slaveReset();
			}
		updateInterrupts();
	}
	
	private void updateInterrupts() {
		// ORs every slot's request, e.g. slot 1 at 0x2 and slot 3 at 0x4 give 0x6, then sends that
		// value to connected slots whose intrHandler returns true.
		int i, v = 0;
		for (i = 0; i < nrSlots; i++)
			v |= intrRequests[i];
		for (i = 0; i < nrSlots; i++) 
			if (sockets[i].isConnected() && sockets[i].intrHandler()) 
				sockets[i].intrIndication(v);
	}
	
	/**
	 * A slot owns an address when clearing its mask bits leaves its base, so base 0x400 with mask
	 * 0x1F matches 0x400 to 0x41F. Slots are tried in order, so the lowest matching slot wins if
	 * ranges overlap.
	 */
	private DlxbusSocket socketFor(int adr) throws DlxbusError {
		for (int i = 0; i < nrSlots; i++) 
			if (addrMasks[i] != 0 &&
					(adr & ~addrMasks[i]) == addrBases[i])
				return sockets[i];
		throw new DlxbusError("Non-existent address: " +
				Number.toHexString(adr));
	}
	
	public String toString() { return name; }
	public String getName() { return name; }

	/**
	 * Linear search by socket name; returns null when no slot has that name.
	 */
	public Connector getConnector(String conName) {
		for (int i = 0; i < nrSlots; i++) {
			DlxbusSocket s = sockets[i]; 
			if (s.getName().equals(conName))
				return s;
		}
		return null;
	}

	/**
	 * Prints every slot, including unmapped ones, whose base shows as -1.
	 */
	public void printMap() {
		for (int i = 0; i < nrSlots; i++) {
			System.out.print(sockets[i].getName());
			System.out.print(" addr="+ 
					Number.toHexString(addrBases[i]));
			System.out.println(" mask=" +
					Number.toHexString(addrMasks[i]));
		}
	}

}
