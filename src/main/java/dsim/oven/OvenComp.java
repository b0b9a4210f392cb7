package dsim.oven;

import dsim.interfaces.dlxbus.DlxbusError;
import dsim.interfaces.dlxbus.DlxbusPlug;
import dsim.lib.register.Register;
import dsim.lib.register.RegisterTable;
import dsim.lib.util.Dbg;
import dsim.lib.util.Number;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

/** Device model implementation.
 * The registers are mapped as follows:
 * <pre>
 * A+0  ovenCtrl  door | magnetron | light | turntable
 *             8=door bit (0=closed)
 *             4=magnetron on
 *             2=light on
 *             1=turntable on
 *
 * A+4  ovenDsp   7-segs (4 of)
 * A+8  ovenKey   Key buffer.
 * A+12 ovenTmr   Timer tick flag (bit 7), cleared when read.
 * </pre>
 */
public class OvenComp {
  /**
   * Interval used for the timer created in the constructor; tmrtick can replace it later.
   */
  private final static int TICKINTERVAL = 200; // 200 mSec/tick.

  // Register offsets within simulation.
  private final static int CTRL_OFS= 0;
  private final static int DSP_OFS= 4;
  private final static int KEY_OFS= 8;
  private final static int TMR_OFS= 12;

  private String deviceName; // The name of this simulation.
  private final int addrBase; // The base address for this board
  /**
   * The mask covers offsets 0..15, and only 0, 4, 8 and 12 are decoded.
   */
  private final int addrMask= 0xf; // Address mask covering all four registers.
  private DlxbusPlug busConn; // The bus connector.
  private Timer timer;
  private long timerInterval;
  private boolean timerRunning;

  /** Table of registers on the bus.
   */
  public RegisterTable registers;

  // Oven control register (turntable, light, magnetron, door).
  public static final int TURNTABLEBIT= 0x0001; // turntable on bit
  public static final int LIGHTBIT= 0x0002; // light on bit
  public static final int MAGNETRONBIT= 0x0004; // magnetron on bit
  public static final int DOORBIT= 0x0008; // door bit, 0=closed
  public Register ctrlRegister;

  // Oven timer register.
  public static final int TICKERBIT= 0x0080;
  public Register tmrRegister;

  // Key codes in key buffer. These get deposited by the connected keypanel.
  public final static int KEY0=    0x0001; //   0
  public final static int KEY1=    0x0002; //   1
  public final static int KEY2=    0x0004; //   2
  public final static int KEY3=    0x0008; //   3
  public final static int KEY4=    0x0010; //   4
  public final static int KEY5=    0x0020; //   5
  public final static int KEY6=    0x0040; //   6
  public final static int KEY7=    0x0080; //   7
  public final static int KEY8=    0x0100; //   8
  public final static int KEY9=    0x0200; //   9

  public final static int KEYSTART= 0x1000; //  START key (cook)
  public final static int KEYSTOP=  0x2000; //  STOP key (pause)
  public final static int KEYDOOR=  0x4000; //  open/close door key
  public Register keyRegister;

  // Oven display register (output, 7-segs).
  public Register dspRegister;

  // Key buffer from which to pull key presses.
  private LinkedList keyBuffer;

  /** Create a new OvenComp object.
  *
  * @param deviceName The name of this simulation.
  * @param addrBase The base bus address for registers
  * @param keyBuffer The buffer from which key presses are taken.
  */
  public OvenComp(String deviceName, int addrBase, LinkedList keyBuffer) {
    Dbg.msg("OvenComp: name= "+deviceName
            +" addr="+Number.toHexString(addrBase));

    this.deviceName= deviceName; // The name of this simulation.
    this.addrBase= addrBase; // The base bus address for registers
    this.keyBuffer = keyBuffer;

    // Every display bit starts set, so all segments and dots are lit until written.
    dspRegister = new Register("ovenDsp",0xffffffff); // Save GUI having to
                                 // initialise segments after building them.

    // Reading the key register loads the next key press from the buffer;
    // writes leave it unchanged.
    keyRegister = new Register("ovenKey", (KEY0|KEY1|KEY2|KEY3|KEY4|
      KEY5|KEY6|KEY7|KEY8|KEY9|KEYSTART|KEYSTOP|KEYDOOR)){
      // The value returned is the key latched by the previous read, and the next queued key, or 0
      // when the queue is empty, is latched for the following read. The first read after a reset
      // returns 0.
      public int read() {
        int regData = super.read();
        if (keyBuffer.isEmpty()) {
          keyRegister.deposit(0);
        } else {
          keyRegister.deposit((int)((Integer)keyBuffer.removeFirst()));
        }
        return regData;
      }
      public int write(int dataIn, int mask) {
        // Bus writes store the current value again, so the key register is read-only from the bus.
        return keyRegister.deposit(keyRegister.examine());
      }
    };

    ctrlRegister = new Register("ovenCtrl",TURNTABLEBIT|
        LIGHTBIT|MAGNETRONBIT|DOORBIT) {
      public int write(int dataIn, int mask) {
        // When the door bit is set, the write mask drops that bit, so software cannot close the
        // door; only closeDoor or a deposit can clear it.
        int doorBit = examine() & DOORBIT;
        if ( doorBit != 0) {
          mask &= ~DOORBIT;
        }
        return super.write(dataIn,mask);
      }
    };

    tmrRegister = new Register("ovenTmr",TICKERBIT) {
        public synchronized int read() {
            // Reading returns the tick flag and clears it, so each tick is seen by one read only;
            // timerTick holds the same lock, so no tick is set between the two.
            int v = tmrRegister.examine();
            tmrRegister.deposit(0,TICKERBIT);
            return v;
        }
    };

    // Create the register table.
    registers= new RegisterTable(4);
    registers.put(dspRegister);
    registers.put(keyRegister);
    registers.put(ctrlRegister);
    registers.put(tmrRegister);

    // Initialise the connector on the bus.
    busConn= new DlxbusPlug("dlxbus") {
        // Return the base address for this simulation.
        public int getAddrBase() {
          return addrBase;
        }

        // Return the mask for the whole simulation.
        public int getAddrMask() {
          return addrMask;
        }

        // Reset all registers when system is reset.
        public void slaveReset() {
          // Reset clears every register, including the door bit, but the key queue keeps any
          // pending presses.
          ctrlRegister.deposit(00);
          keyRegister.deposit(00);
          dspRegister.deposit(00);
          tmrRegister.deposit(00);
        }

        // Called when the slave simulation must perform a read operation, using
        // the given full address.
        public int slaveRead(int addr)
          throws DlxbusError {

          checkAddress(addr);
          // checkAddress has already limited addr to this board, so only the low four bits remain.
          // The offsets 1-3, 5-7, 9-11 and 13-15 fall through to the default and throw.
          switch(addr & addrMask) { // Get offset into this board.
            case CTRL_OFS: return ctrlRegister.read();
            case DSP_OFS:  return dspRegister.read();
            case KEY_OFS:  return keyRegister.read();
            case TMR_OFS:  return tmrRegister.read();
            default: throw (new RuntimeException("Impossible!"));
          }
        }

        // Called when the slave simulation must perform a write operation, using
        // the given full address and data.
        public int slaveWrite(int addr, int data, int mask)
          throws DlxbusError {

          checkAddress(addr);
          switch(addr & addrMask) { // Get offset into this board.
            case CTRL_OFS: return ctrlRegister.write(data, mask);
            case DSP_OFS:  return dspRegister.write(data, mask);
            case KEY_OFS:  return keyRegister.write(data, mask);
            case TMR_OFS:  return tmrRegister.write(data, mask);
            default: throw (new RuntimeException("Impossible!"));
          }
        }

        // Called when the slave simulation must perform an examine operation
        // during debugging, using the given full address.
        public int slaveExamine(int addr)
          throws DlxbusError {

          checkAddress(addr);
          switch(addr & addrMask) { // Get offset into this board.
            case CTRL_OFS: return ctrlRegister.examine();
            case DSP_OFS:  return dspRegister.examine();
            case KEY_OFS:  return keyRegister.examine();
            case TMR_OFS:  return tmrRegister.examine();
            default: throw (new RuntimeException("Impossible error"));
          }
        }

        // Called when the slave simulation must perform a deposit operation
        // during debugging, using the given full address and data.
        public int slaveDeposit(int addr, int data, int mask)
          throws DlxbusError {

          checkAddress(addr);
          switch(addr & addrMask) { // Get offset into this board.
            case CTRL_OFS: return ctrlRegister.deposit(data, mask);
            case DSP_OFS:  return dspRegister.deposit(data, mask);
            case KEY_OFS:  return keyRegister.deposit(data, mask);
            case TMR_OFS:  return tmrRegister.deposit(data, mask);
            default:  throw new RuntimeException("Impossible!");
          }
        }

        public boolean intrHandler() { // Null interrupt handler.
                return false;
        }

        public void intrIndication(int status) {
                throw new RuntimeException("Impossible error");
        }
      };

    // Must be null before the first createTimer, which cancels any existing timer.
    timer=null;
    createTimer(TICKINTERVAL);
    // Ticks are delivered from construction on, until tmrstop.
    timerRunning= true;

    Dbg.msg("OvenComp: ...completed");
  } // End of OvenComp constructor.

  /** Indicate oven door has been closed.
  *
  */
  public void closeDoor() {
    ctrlRegister.deposit(0,DOORBIT);
  }

  /** Create new oven timer.
  * Create a new timer with the required inteval (in msec).
  * @param interval Specifies the tick interval in msec.
  */
  public void createTimer(long interval) {
    // Cancel the old timer first so two timers never tick together.
    if (timer != null)
      timer.cancel();
    timerInterval = interval;
    timer= new Timer();
    // The first tick is set at once, with no delay.
    timer.schedule(new OvenTask(), 0, timerInterval);
  }

  /** Set whether the timer ticks are delivered.
  *
  * @param flag Set to true to let the timer run, false to stop it.
  */
  public void timerRun(boolean flag) {
    timerRunning = flag;
  }

  class OvenTask extends TimerTask {
    public void run() {
      // When stopped, the timer thread keeps running, but its ticks are dropped.
      if (timerRunning) {
        timerTick();
      }
    }
  }

  /** Force a certain number of timer ticks to occur.
  * One tick is done per timer interval.
  * @param count Number of ticks.
  */
  public void timerStep(int count) {
    // Stepping sets the tick flag directly, even when the timer is stopped; the periodic timer may
    // add ticks during the sleep.
    while (count > 0) {
      timerTick();
      try {
        Thread.sleep(timerInterval);
        count--;
      } catch (InterruptedException e) {
          // On interrupt, the remaining steps are dropped.
          return;
      }
    }
  }

  /** Do a timer tick.
  * Sets the ticker bit in the timer register if it is not already set.
  */
  private void timerTick() {
    synchronized (tmrRegister) {
      int tcr = tmrRegister.examine();
      // Ticks do not queue up: one unread tick holds the flag, and further ticks are lost until it
      // is read.
      if ((tcr & TICKERBIT) == 0) {
        tmrRegister.deposit(0xffffffff,TICKERBIT);
      }
    }
  }

  /** Stop the timer.
  */
  public void destroy() {
    timer.cancel();
  }

  /** Checks if the address is in the address range of this simulation.
   * @param addr The full address to be checked.
   * @exception  DlxbusError if the address is not in the range
   * of this simulation.
   */
  private void checkAddress(int addr)
    throws DlxbusError {

    // The base must have its low four bits clear, or no address matches. For example, base 0x100
    // accepts the registers at 0x100, 0x104, 0x108 and 0x10C.
    if ((addr & ~addrMask) != addrBase || (addr & 3) != 0) {
      throw(new DlxbusError("OvenComp: checkAddress("+
            addr+") failed."));
    }
  }

  /** Get the name of this simulation.
   *
   * @return The simulation instance name that was set in the constructor.
   */
  public String getName() {
    return deviceName;
  }

  /** Return the connector specified by the given name if valid.
   * @param name The name of the connector required.
   * @return  Reference to a connector object or null if an invalid name is given.
   */
  public DlxbusPlug getConnector(String name) {
    if (busConn.getName().equals(name)) {
      return busConn;
    }
    else {
      return null;
    }
  }

  /** Get the named register so long as it exists.
   *
   * @param name The name of the register that is requested.
   *
   * @return A reference to the register specified by name, otherwise null.
   */
  public Register getRegister(String name) {
    return registers.get(name);
  }
} // End of OvenComp.
