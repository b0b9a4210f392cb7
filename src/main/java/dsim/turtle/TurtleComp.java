package dsim.turtle;

import dsim.interfaces.dlxbus.DlxbusError;
import dsim.interfaces.dlxbus.DlxbusPlug;
import dsim.lib.register.Register;
import dsim.lib.register.RegisterTable;
import dsim.lib.util.Dbg;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Observable;

/**
 * This class is a device connector that hooks dsim device to the DlxBus.
 */
public class TurtleComp extends Observable 
  {

  private String deviceName;

  private final int addrBase;
  /**
   * A mask of 7 gives an 8-byte window. Only offsets 0 (data) and 4 (control) are decoded; any
   * other low bits reach a default case and throw.
   */
  private final int addrMask = 7;

  protected TurtleData turtleData;	// data model

  private DlxbusPlug busConn;
  private PrintWriter outFile;

  private Register ctrlRegister;
  private Register dataRegister;

  public RegisterTable registers;


  // Register offsets from the base address.
  private static final int DATAOFFSET = 0x0;
  private static final int CTRLOFFSET = 0x4;


  public TurtleComp (String name, int addr) {
    deviceName = name;
    addrBase = addr;

    dataRegister = new Register("dataRegister",511);
    ctrlRegister = new Register("ctrlRegister",0xFF00C7)
      {
      // A write takes effect only if bit 0 (go) is set and the turtle is ready; otherwise it is
      // dropped and the current contents returned. This uses turtleData, so deposits and not
      // writes must be used before it is assigned.
      public int write (int newContent, int mask) {
        int ctrlValue=examine();

        // a write only takes effect with the go bit set and the turtle ready
        if (((newContent & TurtleData.GOBIT) != 0) && turtleData.isReady()) {
          ctrlValue = super.write(newContent, mask);
          turtleData.resetWords();
        }

        return ctrlValue;
      }
    };
    // A deposit bypasses the go/ready check above; reset restores this same value.
    ctrlRegister.deposit(TurtleData.READY_BIT);

    busConn = new DlxbusPlug("dlxbus") {
				public int getAddrBase() {
					return addrBase;
				}

				public int getAddrMask() {
					return addrMask;
				}

				public void slaveReset() {
					Dbg.msg("TurtleComp.reset");
					TurtleComp.this.reset();
				}

				public int slaveRead(int addr) throws DlxbusError {
					checkAddress(addr);
					int ret = 0;

					// checkAddress has already matched the upper bits, so only the low three bits
					// choose the register.
					switch (addr & addrMask) {
					case DATAOFFSET: ret = dataRegister.read(); break;
					case CTRLOFFSET: ret = ctrlRegister.read(); break;
					default:
					  throw new RuntimeException("Impossible!");
					}

					return ret;
				}

				public int slaveWrite(int addr, int data, int busMask) throws DlxbusError {
					checkAddress(addr);

					switch (addr & addrMask) {
					case DATAOFFSET:
						return dataRegister.write(data, busMask);
					case CTRLOFFSET:
						return ctrlRegister.write(data, busMask);
					default:
						throw new RuntimeException("Impossible!");
					}
				}

				public int slaveExamine(int addr) throws DlxbusError {
					checkAddress(addr);

					int ret = 0;
					switch (addr & addrMask) {
					case DATAOFFSET: ret = dataRegister.examine(); break;
					case CTRLOFFSET: ret = ctrlRegister.examine(); break;
					default: throw new RuntimeException("Impossible!");
					}

					return ret;
				}

				public int slaveDeposit(int addr, int data, int busMask) throws DlxbusError {
					checkAddress(addr);
					int ret = 0;

					switch (addr & addrMask) {
					case DATAOFFSET:
						ret = dataRegister.deposit(data, busMask); break;
					case CTRLOFFSET:
						ret = ctrlRegister.deposit(data, busMask); break;
					default:
						throw new RuntimeException("Impossible!");
					}

					return ret;
				}

				public boolean intrHandler() {
					return false;
				}

				public void intrIndication(int data) {
					throw new RuntimeException("Impossible!");
				}
		};

    // turtleData depends on registers
    turtleData = new TurtleData(dataRegister,ctrlRegister);

    // These table entries are what deposit/examine commands and the register window find by name.
    registers = new RegisterTable(2);
    registers.put(ctrlRegister);
    registers.put(dataRegister);
  }

	/**
	 * Get specified connector by checking the name of bus connectors.
	 * @param busName Specify which bus to be plugged into
	 */
  public DlxbusPlug getConnector (String busName) {
    if (busConn.getName().equals(busName)) return busConn;
    return null;
  }

	/**
	* func to be called by simulator
	*/
  public String getName() {
    return deviceName;
  }

  /**
	* Opens the file that the movements are recorded to
	*/
  public void fopen (String filename){
		try {
			// A previously open file is closed without its movements being written; only fclose
			// writes them.
			if (outFile!=null) {
				outFile.flush();
				outFile.close();
			}

			outFile = new PrintWriter(new BufferedWriter(new FileWriter(filename)));
		}
		catch (IOException exp) {
			System.err.println("Turtle.doCommand(): " + exp);
			// On failure the writer is null, so fwrite and fclose do nothing.
			outFile = null;
		}
  }


  public void fwrite () {
		if (outFile!=null)
			for (int i=0; i<turtleData.getMovements().size();i++) {
				Movement m = turtleData.getMovements().getMovementAt(i);
				outFile.write(m.toString());
			}
	}


	public void fclose (){
		if (outFile!=null) {
			fwrite();			
			outFile.close();
		}
  }

	/**
	 * Checks to see if this address is lied within this device address range
	 * @param addr address to be checked
	 */
  private void checkAddress(int addr) throws DlxbusError {
		// The base must have its low three bits clear. For example, with base 0x1000, 0x1004 is
		// accepted and 0x1002 and 0x1008 are rejected.
		if ((addr & ~addrMask) != addrBase || (addr & 3) != 0) {
			throw new DlxbusError("Non-existent memory: " +
				dsim.lib.util.Number.toHexString(addr));
		}
  }

	/**
	 * Resets the registers to their initial values and resets the
	 * turtle data.
	 */
  public void reset () {
    // The data register is cleared and the control register goes back to its construction value
    // before the turtle data is reset.
    ctrlRegister.deposit(TurtleData.READY_BIT);
    dataRegister.deposit(0);

    turtleData.reset();
  }
}
