package dsim.leddisplay;

import dsim.interfaces.dlxbus.DlxbusError;
import dsim.interfaces.dlxbus.DlxbusPlug;
import dsim.lib.register.Register;
import dsim.lib.util.Dbg;

public class LedDisplayComp{
    private String                         deviceName;
    private final int                      addrBase;
    private final int                      nrDigits;
    /**
     * Each register covers four byte addresses; the mask spans them all, rounded up to a power of
     * two, and the base must be aligned to it. The rounding may span addresses past the last
     * register, which checkAddress refuses.
     */
    private final int                      addrMask;

    private DlxbusPlug                     busConn;
    protected Register[]                   registers;
    
    public LedDisplayComp(String name,int base, int numDigits){
        if(Dbg.isEnabled) Dbg.msg("LedDisplayComp: name="+name);

        deviceName =name;
        addrBase=base;
        nrDigits=numDigits;
        // Rounds up: four digits per register, so 1..4 digits need one register, 5..8 need two.
        registers=new Register[(nrDigits+3)>>2];
        for(int i=0;i<registers.length;i++)
            registers[i]=new Register("");
        addrMask=Integer.highestOneBit(registers.length*4-1)*2-1;
      
        busConn =new DlxbusPlug("dlxbus"){
            public int getAddrBase(){
                return addrBase;
            }
            public int getAddrMask(){
                return addrMask;
            }
            public void slaveReset(){
                if(Dbg.isEnabled) Dbg.msg("LedDisplayComp.reset");
                int i;
                for (i=0;i<registers.length;i++)
                    registers[i].write(0);
            }
            public int slaveRead(int address) throws DlxbusError{
                checkAddress(address);
                // Each register takes four addresses, so base+4 reaches the second register.
                int reg=(address-addrBase)>>2;
                return registers[reg].read();
            }
            public int slaveWrite(int address,int data,int mask) throws DlxbusError{
                checkAddress(address);
                int reg=(address-addrBase)>>2;
                return registers[reg].write(data,mask);
            }
            public int slaveExamine(int address) throws DlxbusError{
                checkAddress(address);
                int reg=(address-addrBase)>>2;
                return registers[reg].read();
            }
            public int slaveDeposit(int address,int data,int mask) throws DlxbusError{
                checkAddress(address);
                int reg=(address-addrBase)>>2;
                return registers[reg].write(data,mask);
            }
            // Returns false: this device raises no interrupts.
            public boolean intrHandler(){
                return false;
            }
            public void intrIndication(int level){
                // Never expected to be called on this plug, since it reports no interrupts.
                throw new RuntimeException("Impossible!");
            }
        };
       
        if (Dbg.isEnabled) Dbg.msg("LedDisplayComp: ...completed");
    }

    public int nrDigits() {
        return nrDigits;
    }
   
    private void checkAddress(int address) throws DlxbusError{
        // Clearing the mask bits must give the base exactly, and the address must fall before the
        // last register's end, so any byte of any register is accepted and nothing past it.
        if((address&~addrMask)!=addrBase || address-addrBase>=registers.length*4)
            throw new DlxbusError("Non-existent address: "+dsim.lib.util.Number.toHexString(address));
    }

    public String getName(){
        return deviceName;
    }
    
    public DlxbusPlug getConnector(String connName){
        // Returns null for any name other than the plug's own name.
        if(busConn.getName().equals(connName)) return busConn;
        return null;
    }

}
