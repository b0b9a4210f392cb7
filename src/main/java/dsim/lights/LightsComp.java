package dsim.lights;

import dsim.interfaces.dlxbus.DlxbusError;
import dsim.interfaces.dlxbus.DlxbusPlug;
import dsim.lib.register.Register;
import dsim.lib.register.RegisterTable;
import dsim.lib.util.Dbg;

/**
 * This class defines the interface between the computer and the mini-device.
 * It provides a single dlxbus connector, which gives access to the
 * lights register.
 */
public class LightsComp {
    private String              deviceName;
    private final int           addrBase;
    /**
     * The two low address bits are ignored when decoding, so the device answers at four
     * consecutive addresses, all mapped to the same register.
     */
    private final int           addrMask = 03;
    // What is connected to the computer (also the driver to the register)
    private DlxbusPlug          busConn;
    // Device internals:
    public RegisterTable        registers;
    private Register            register;


    public LightsComp(String name, int addr) {
        Dbg.msg("LightsComp: name=" + name +
            " addr=" + dsim.lib.util.Number.toHexString(addr));
        deviceName = name;
        addrBase = addr;

        // Create a DLXBUS connector.
        // The methods of this connector are actually the Drivers, giving
        // a clean division between the connector & the thing itself.
        busConn = new DlxbusPlug("dlxbus") {
            // These anonymous methods are the bus drivers, and every access goes to the single
            // lights register.
            public int getAddrBase() {
                return addrBase;
            }

            public int getAddrMask() {
                return addrMask;
            }

            public void slaveReset() {
                Dbg.msg("LightsComp.reset");
                // A bus reset clears all 32 lights.
                register.write(0);
            }

            public int slaveRead(int offset)
                throws DlxbusError
            {
                // Every access checks the address first, so an address outside the window raises
                // DlxbusError and leaves the register untouched.
                checkAddress(offset);
                return register.read();
            }

            public int slaveWrite(int offset, int data, int mask)
                throws DlxbusError
            {
                checkAddress(offset);
                return register.write(data, mask);
            }

            public int slaveExamine(int offset)
                throws DlxbusError
            {
                checkAddress(offset);
                return register.examine();
            }

            public int slaveDeposit(int offset, int data, int mask)
                throws DlxbusError
            {
                checkAddress(offset);
                return register.deposit(data, mask);
            }

            // The device never raises interrupts, so the handler claims none.
            public boolean intrHandler() {
                return false;
            }

            public void intrIndication(int level) {
                ;
            }
        };


        // Create the lights register
        register = new Register("lights");
        // ...and put it in a register table
        registers = new RegisterTable(1);
        registers.put(register);

        Dbg.msg("LightsComp: ...completed");
    }


    public void destroy() {
    }


    /**
     * This method is used by the slave access methods to simulate
     * the fact that if we were implementing some real hardware,
     * a non-existent address would cause an error -- the whole
     * point of an address mask...
     */
    private void checkAddress(int addrbus)
        throws DlxbusError
    {
        // The offset is masked and compared with the base, e.g. base 0x100 accepts 0x100 through
        // 0x103, and 0x104 fails.
        if ((addrbus & ~addrMask) != addrBase) {
            throw new DlxbusError("Non-existent address: " +
                dsim.lib.util.Number.toHexString(addrbus));
        }
    }


    public DlxbusPlug getConnector(String name) {
        // Connectors are matched by exact name, here "dlxbus".
        if (busConn.getName().equals(name))
            return busConn;
        return null;
    }
}
