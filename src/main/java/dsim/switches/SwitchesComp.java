/*
 * Models the switches as a single register that a bus master can read but not change. A DlxbusPlug
 * checks each slave access against the base and mask, then forwards it to the register, whose
 * write keeps the old value. The same register is published in a RegisterTable for the console and
 * windows.
 */
package dsim.switches;

import dsim.interfaces.dlxbus.DlxbusError;
import dsim.interfaces.dlxbus.DlxbusPlug;
import dsim.lib.register.Register;
import dsim.lib.register.RegisterTable;
import dsim.lib.util.Dbg;
import dsim.lib.util.Number;

public class SwitchesComp {
	//General component members.
	private String deviceName;

	//Connectors.
	private final int addrBase;
	/**
	 * With mask 0x3 the device answers four addresses: for a base of 0x1000, checkAddress accepts
	 * 0x1000 through 0x1003 and rejects 0x1004.
	 */
	private static final int addrMask = 0x3;
	private DlxbusPlug busConn;

	//Internal device members.
	private Register register;
	public RegisterTable registers;

	/**
		Constructor.
		Initialize the switches register and the bus connector.
	*/
	public SwitchesComp(String deviceName, int deviceAddr) {
		Dbg.msg("SwitchesComp: name=" + deviceName + " addr=" + Number.toHexString(deviceAddr));
		this.deviceName = deviceName;
		addrBase = deviceAddr;
		
		busConn = new DlxbusPlug("dlxbus") {
			public int getAddrBase() {
				return addrBase;
			}
			public int getAddrMask() {
				return addrMask;
			}
			public void slaveReset(){
				//Do nothing.
			}
			public int slaveRead(int addr) throws DlxbusError {
				checkAddress(addr);
				return register.read();
			}
			public int slaveWrite(int addr, int val, int stm) throws DlxbusError {
				checkAddress(addr);
				return register.write(val, stm);
			}
			public int slaveExamine(int addr) throws DlxbusError {
				checkAddress(addr);
				return register.examine();
			}
			public int slaveDeposit(int addr, int val, int stm) throws DlxbusError {
				checkAddress(addr);
				return register.deposit(val, stm);
			}
			public boolean intrHandler() {
				return false;
			}
			public void intrIndication(int level) {
				throw new RuntimeException("Impossible error");
			}
		};
		
		//Bus writes keep the current value: the switches are read-only.
		register = new Register("switches") {
			// Calls the parent write with the current value, so its stm handling still runs but
			// the stored bits stay as they were.
			public int write(int val, int stm) {
				return super.write(super.read(), stm);
			}
		};
		
		registers = new RegisterTable(1);
		registers.put(register);
			
		Dbg.msg("SwitchesComp: ...completed");
	}
	
	public void destroy() {
		//Do nothing.
	}
	
	private void checkAddress(int addr) throws DlxbusError {
		// Clearing the low two bits must give the base exactly, so a base with either of those
		// bits set matches no address.
		if ((addr & ~addrMask) != addrBase) {
			throw new DlxbusError("Non-existent address: " +
					Number.toHexString(addr));
		}
	}
	
	public String getName() {
		return deviceName;
	}
	
	public DlxbusPlug getConnector(String cName) {
		if (busConn.getName().equals(cName)) {
			return busConn;
		} else {
			return null;
		}
	}
}
