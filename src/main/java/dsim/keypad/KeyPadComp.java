/*
 * Exposes a single 32-bit register, named "Data", as a bus slave. An anonymous DlxbusPlug sends
 * reads, writes, examines and deposits to that register, each after checkAddress confirms the
 * offset falls in the device's four-address window. A reset clears the register to zero, and the
 * device raises no interrupts.
 */
package dsim.keypad;

import dsim.interfaces.dlxbus.DlxbusError;
import dsim.interfaces.dlxbus.DlxbusPlug;
import dsim.lib.register.Register;
import dsim.lib.util.Dbg;

public class KeyPadComp {
    private String deviceName;
    private final int addrBase;
    /**
     * Two low address bits are ignored, so the device answers at four consecutive addresses, all
     * mapped to the same register.
     */
    private final int addrMask = 3;
    private DlxbusPlug busConn;
    public Register register;

    public KeyPadComp(String name, int addrBase) {
        if (Dbg.isEnabled)
            Dbg.msg("KeyPadComp: name=" + name);
        deviceName = name;
        this.addrBase = addrBase;

        // The plug is named "dlxbus"; getConnector hands it out only under that name.
        busConn = new DlxbusPlug("dlxbus") {
                public int getAddrBase() {return addrBase;}

                public int getAddrMask() {return addrMask;}

                public void slaveReset() {
                    if (Dbg.isEnabled)
                        Dbg.msg("KeyPadComp.reset");
                    // The register is assigned after the plug is built, which works only because
                    // these callbacks run later, once construction has finished.
                    register.write(0);
                }

                public int slaveRead(int offset) throws DlxbusError {
                    checkAddress (offset);
                    return register.read ();
                }

                public int slaveWrite(int offset, int message, int flags) throws DlxbusError  {
                    checkAddress (offset);
                    return register.write(message,flags);
                }

                public int slaveExamine (int offset) throws DlxbusError  {
                    checkAddress (offset);
                    return register.examine ();
                }

                public int slaveDeposit (int offset, int message, int flags) throws DlxbusError  {
                    checkAddress (offset);
                    return register.deposit (message, flags);
                }

                public boolean intrHandler () {
                    return false;
                }

                public void intrIndication (int flags) {
                    // no interrupts
                }
            };

        register = new Register("Data");
        if (Dbg.isEnabled)
            Dbg.msg("KeyPadComp: ...completed");
    }

    private void checkAddress (int addr) throws DlxbusError {
        // The low bits are masked off before comparing with the base. With base 0xF000, address
        // 0xF003 passes (0xF003 & ~3 = 0xF000) but 0xF004 fails. A base that has either low bit
        // set can never match.
        if (((addr) & ~(addrMask)) != addrBase) {
            String msg = "Non-existent address: " + dsim.lib.util.Number.toHexString(addr);
            throw new DlxbusError(msg);
        }
    }

    public String getName() {
        return deviceName;
    }

    public DlxbusPlug getConnector(String name) {
        if (busConn.getName().equals(name))
            return busConn;
        // Any name other than the plug's yields null.
        return null;
    }
}
