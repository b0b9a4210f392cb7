/*
 * Simulates a DLX processor attached to a dlxbus. fetchExecute is the single instruction cycle: it
 * first dispatches an enabled pending interrupt, then fetches the word at pc through the MMU and
 * the breakpoint checks, decodes it in execute or executeSp, and commits nextPc to pc only if
 * nothing was thrown. An execution exception carries a trap number. It either vectors to xbr +
 * 4*trapNr with kernel mode and interrupts off, or stops the simulation when the psw does not
 * enable that trap. A java.util.Timer task or step drives the cycle, and the shared running and
 * status fields report why it stopped. Inner classes model MMU base/limit relocation, an
 * instruction-counting timer that raises interrupt levels, and the two exception kinds.
 */
package dsim.dlxcpu;

import dsim.interfaces.connector.Connector;
import dsim.interfaces.dlxbus.DlxbusError;
import dsim.interfaces.dlxbus.DlxbusPlug;
import dsim.lib.codec.CodecManager;
import dsim.lib.register.Register;
import dsim.lib.register.RegisterTable;
import dsim.lib.util.Dbg;

import java.util.Timer;
import java.util.TimerTask;

public class DlxcpuComp {
  private String deviceName;

  /**
   * Bus connection used as master for all memory traffic; as a slave it rejects every read, write,
   * examine and deposit.
   */
  private DlxbusPlug busConn;

  /**
   * Zero is allowed and means the timer task runs up to 256 instructions per firing instead of
   * one; the schedule itself never uses a period below 1 ms.
   */
  public int ticPeriod; // the period of the tic in milliseconds

  // ------------------------------------------------------------------
  // State variables
  // ------------------------------------------------------------------

  private int initialPc;
  /**
   * Holds the address of the instruction being executed. It advances only when execute finishes
   * without throwing, so after any trap it still points at the faulting instruction.
   */
  private Register pc;
  private int nextPc; // is a pure virtual register, so no need to use a Register object
  /**
   * Instruction register, loaded by fetch and read by execute and executeSp for the opcode, the
   * register fields and the immediates.
   */
  private Instruction ir;

  // Processor status word
  private Register psw;
  private static final int PSW_MXE = 0; // 0/1: interrupts and exceptions enabled
  private static final int PSW_UP = 2; // 0/1: previous user state, saved on exception
  private static final int PSW_U = 3; // 0/1: current state is user state
  private static final int PSW_FIE = 4; // 0/1: floating point instructions enabled
  /**
   * Bits 8..15 are per-trap enable bits: fetchExecute tests bit trapNr+8, so TRAP_OFE (3) is
   * enabled by bit 11 and TRAP_UTE (7) by bit 15.
   */
  private static final int PSW_IIE = 8; // generate exception when executing illegal instruction
  private static final int PSW_IME = 9; // generate exception on misaligned addresses
  private static final int PSW_MPE = 10; // generate exception on memory protection errors
  private static final int PSW_OFE = 11; // generate exception on arithmetic overflow
  private static final int PSW_FPE = 12; // generate exception when floating point op with FIE==0
  private static final int PSW_UTE = 15; // generate exception when executing utrap
  /**
   * Bits 16..23 line up with the interrupt bits in irqPending and in the timer's irq, so one AND
   * with psw drops the disabled levels.
   */
  private static final int PSW_IE0 = 16; // interrupt enable for level 0..7
  private static final int PSW_IE1 = 17;
  private static final int PSW_IE2 = 18;
  private static final int PSW_IE3 = 19;
  private static final int PSW_IE4 = 20;
  private static final int PSW_IE5 = 21;
  private static final int PSW_IE6 = 22;
  private static final int PSW_IE7 = 23;

  // Trap numbers
  private static final int TRAP_IIE = 0;
  private static final int TRAP_IME = 1;
  private static final int TRAP_MPE = 2;
  private static final int TRAP_OFE = 3;
  private static final int TRAP_FPE = 4;
  private static final int TRAP_UTE = 7;
  /**
   * Interrupt level n uses trap number 8 + n, so its handler slot lies after the eight exception
   * slots; for example INTR_2 is at xbr + 40.
   */
  private static final int INTR_0 = 8;
  private static final int INTR_1 = 9;
  private static final int INTR_2 = 10;
  private static final int INTR_3 = 11;
  private static final int INTR_4 = 12;
  private static final int INTR_5 = 13;
  private static final int INTR_6 = 14;
  private static final int INTR_7 = 15;

  private Register xar; // exception address register -- accessible in kernel mode only
  private Register xbr; // exception base register -- accessible in kernel mode only

  /**
   * The index order is what movi2s and movs2i address: 0 pc, 1 psw, 2 xar, 3 xbr, 4 mbr, 5 mlr, 6
   * tsr, 7 tcr. Indexes 8 and up trap as illegal.
   */
  private Register[] s; // special registers
  private Register[] r; // general registers, r[0] is always 0
  private Register[] f; // floating point registers

  /**
   * Name lookup for getRegister; it holds the 72 registers from r, f and s.
   */
  private RegisterTable regTable; // symbolic tables

  /**
   * Address translation shared by fetch, every load and store, and getStatus; it is enabled only
   * while psw is in user state.
   */
  private HardwareMmu hwMmu;

  /**
   * Counts executed instructions through tick and contributes its irq mask to interrupt dispatch.
   */
  private HardwareTimer hwTmr;

  /**
   * Trace of fetched instructions, exceptions and rfe returns, exposed through getLog.
   */
  private Log log;

  // ------------------------------------------------------------------
  // Simulation variables
  // - these are used by the simulator to run or step the simulation
  // ------------------------------------------------------------------

  Timer cpuTimer;
  /**
   * start cancels the previous task before scheduling a new one, and stop cancels it, so at most
   * one CpuTimerHandler runs per cpu; cpuTimer itself is reused.
   */
  TimerTask cpuTimerHandler;

  /**
   * Replaced as a whole by each intrIndication call and never cleared by dispatch, so a level
   * stays pending until the bus signals a new mask.
   */
  private int irqPending; // mask with intr's that are pending -- bit 16 -> irq 0, bit 23 -> irq 7

  static final byte[] ENCODER = new byte[] { -1, 0, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, };

  private Breakpoints bp;
  /**
   * Set false right after a fetch breakpoint fires, so the retried fetch at the same address
   * passes once; any check that does not fire sets it true again.
   */
  private boolean bpFetchActive;
  /**
   * Shared by the read and write checks, so a hit of either kind lets the next data access pass
   * once.
   */
  private boolean bpExecuteActive;

  /**
   * Cleared by halt, stop, reset, a breakpoint, or an exception the psw does not enable;
   * CpuTimerHandler returns at once while it is false.
   */
  private boolean running;
  private String status = "stopped"; // holds the cause of why the program stopped

  /**
   * Construction order matters: hwMmu and hwTmr must exist before psw is written and before s
   * references their registers, and every register must exist before cpuReset writes them.
   */
  public DlxcpuComp(String name) {
    Dbg.msg("DlxcpuComp: name="+name);

    // build the device
    this.deviceName = name;
    // Only slaveReset and intrIndication do real work on the slave side; a bus reset reaches this
    // CPU through cpuReset.
    this.busConn = new DlxbusPlug("dlxbus") {
      @Override public int getAddrBase() { return -1; }
      @Override public int getAddrMask() { return 0; }
      @Override public void slaveReset() { cpuReset(); }
      @Override public int slaveRead(int addr) throws DlxbusError { throw new DlxbusError("Cannot read from dlxcpu"); }
      @Override public int slaveWrite(int addr, int data, int mask) throws DlxbusError { throw new DlxbusError("Cannot write to dlxcpu"); }
      @Override public int slaveExamine(int addr) throws DlxbusError { throw new DlxbusError("Cannot examine dlxcpu"); }
      @Override public int slaveDeposit(int addr, int data, int mask) throws DlxbusError { throw new DlxbusError("cannot deposit to dlxcpu"); }
      @Override public boolean intrHandler() { return true; }
      // The new mask replaces irqPending entirely, and fetchExecute reads it on the next cycle.
      @Override public void intrIndication(int mask) {
        if ((irqPending & ~0x00ff0000) != 0)
          throw new RuntimeException("Illegal intr request");
        irqPending = mask;
      }
    };

    CodecManager.addCodec(new DlxcpuCodec()); // add alternative codec

    this.hwMmu = new HardwareMmu();
    this.hwTmr = new HardwareTimer();

    this.pc = new Register("pc");
    this.ir = new Instruction();
    // Every write through this overload derives the MMU state again from the U bit, so switching
    // psw into or out of user state toggles address translation at once.
    this.psw = new Register("psw") {
      @Override public int write(int addr, int mask) {
        int result = super.write(addr, mask);
        // the MMU is active in user state only
        hwMmu.enable((examine() & (1<<PSW_U)) != 0);
        return result;
      }
    };
    this.xar = new Register("xar");
    this.xbr = new Register("xbr");

    this.r = new Register[32];
    this.r[0] = new Register("r0", 0x00000000); // r[0] is always 0, cannot be changed
    for (int i = 1; i < 32; i++) this.r[i] = new Register("r" + i);

    this.f = new Register[32];
    for (int i = 0; i < 32; i++) this.f[i] = new Register("f" + i);

    // s holds the same Register objects as pc, psw, xar, xbr and the MMU and timer fields, so a
    // write through either path is seen by both.
    this.s = new Register[8];
    this.s[0] = pc;
    this.s[1] = psw;
    this.s[2] = xar;
    this.s[3] = xbr;
    this.s[4] = hwMmu.mbr;
    this.s[5] = hwMmu.mlr;
    this.s[6] = hwTmr.tsr;
    this.s[7] = hwTmr.tcr;

    // Capacity 32 + 32 + 8 = 72, one slot per register put below.
    this.regTable = new RegisterTable(this.r.length + this.f.length + this.s.length);
    for (int i = 0; i < 32; i++) this.regTable.put(this.r[i]);
    for (int i = 0; i < 32; i++) this.regTable.put(this.f[i]);
    this.regTable.put(this.pc);
    this.regTable.put(this.psw);
    this.regTable.put(this.xar);
    this.regTable.put(this.xbr);
    this.regTable.put(this.hwMmu.mbr);
    this.regTable.put(this.hwMmu.mlr);
    this.regTable.put(this.hwTmr.tsr);
    this.regTable.put(this.hwTmr.tcr);

    this.bp = new Breakpoints();
    // Both breakpoint kinds start armed.
    this.bpFetchActive = true;
    this.bpExecuteActive = true;

    this.log = new Log();

    Dbg.msg("...resetting cpu...");
    // Reset loads pc from initialPc, so it must be set before cpuReset; setProgramCounter changes
    // it later.
    initialPc = 0;
    cpuReset();

    running = false;
    this.cpuTimer = new Timer();
    // running is still false, so setTic only records the 1 ms period and schedules nothing.
    setTic(1);
    Dbg.msg("DlxcpuComp: ...completed");
  }

  public synchronized String getName() {
    return deviceName;
  }

  /**
   * Returns the bus plug for the name it was created with ("dlxbus") and null for any other name.
   */
  public Connector getConnector(String name) {
    if (busConn.getName().equals(name)) return busConn;
    return null;
  }

  public Register getRegister(String registerName) {
    return regTable.get(registerName);
  }

  public synchronized Log getLog() { return log; }

  /**
   * Negative periods are rejected, while zero is kept and selects batched execution in
   * CpuTimerHandler. A running CPU is rescheduled so the new period takes effect at once, and
   * notify wakes one thread waiting on this object's monitor, if any.
   */
  public synchronized void setTic(int tic) {
    if (tic < 0)
      throw new IllegalArgumentException("Cannot have a negative tic!");
    ticPeriod = tic;
    if (running) start(); // reschedule the running task with the new period
    notify();
  }

  public synchronized int getTic() {
    return ticPeriod;
  }

  /**
   * Invoked through the bus slaveReset rather than directly by reset(). psw 0 means kernel mode
   * with interrupts and every trap disabled. A scheduled timer task stays scheduled and simply
   * returns while running is false.
   */
  private synchronized void cpuReset() {
    Dbg.msg("Cpu.reset: " + deviceName);
    pc.write(initialPc);
    psw.write(0);
    xar.write(0); // anything goes
    xbr.write(0); // anything goes
    this.hwTmr.reset();

    status = "Stopped";
    running = false; // stop CPU
  }

  public void reset() {
    busConn.masterReset(); // the actual reset will be executed by cpuReset()
  }

  /**
   * Fixed-rate scheduling with no initial delay. A zero ticPeriod is scheduled at 1 ms and made up
   * for by running 256 instructions per firing.
   */
  public synchronized void start() {
    this.running = true;
    if (this.cpuTimerHandler != null) this.cpuTimerHandler.cancel();
    this.cpuTimerHandler = new CpuTimerHandler();
    this.cpuTimer.scheduleAtFixedRate(this.cpuTimerHandler, 0, Math.max(1, this.ticPeriod));
    Dbg.msg("Dlxcpu.start: name="+deviceName);
  }

  /**
   * Leaves pc untouched, so a later start resumes at the current instruction.
   */
  public synchronized void stop() {
    Dbg.msg("Dlxcpu.stop: name="+deviceName);
    this.running = false;
    if (this.cpuTimerHandler != null) this.cpuTimerHandler.cancel();
    this.status = "Stopped";
  }

  public synchronized void step() {
    step(1);
  }

  /**
   * Runs up to count instructions, and because of the do-while step(0) still executes one. halt,
   * or an exception the psw does not enable, clears running inside fetchExecute and ends the loop
   * early; halt leaves status unchanged. A breakpoint stops the loop here with its message. If
   * count is reached while still running, status becomes "Stopped".
   */
  public synchronized void step(int count) {
    running = true;
    int steps = 0;
    do {
      try {
        fetchExecute();
        steps++;
      }
      catch (BreakpointException e) {
        status = e.getMessage();
        running = false;
      }
    } while (running && steps < count);
    if (running) {
      running = false;
      status = "Stopped";
    }
  }

  /**
   * One instruction cycle. Interrupts are tested before the fetch, so a dispatched interrupt makes
   * this same call fetch the first handler instruction. Because execute writes pc only at its end,
   * a trap leaves pc on the faulting instruction: that is where the CPU stops, or what
   * gotoExceptionHandler saves into xar.
   */
  private synchronized void fetchExecute() throws BreakpointException {

    int psw = this.psw.read();

    // check if the interrupts are on
    if ((psw & (1<<PSW_MXE)) != 0) {
      // interrupts are enabled, check if there is an interrupt pending
      int irq = psw & (this.irqPending | this.hwTmr.irq);
      if (irq != 0) {
        // With pending bits in 16..23, level holds levels 7..0 in its low eight bits.
        int level = irq >>> 16;
        // the highest pending level wins
        int trapNr = INTR_4 + ENCODER[(level >> 4) & 0xf];
        if (trapNr < INTR_4) trapNr = INTR_0 + ENCODER[level & 0xf];
        log.addException(trapNr);
        gotoExceptionHandler(trapNr);
      }
    }

    // Read after any interrupt dispatch, so it is the handler address when one was taken; it is
    // logged with the fetched word.
    int pc = this.pc.read();
    try {
      fetch();
      log.add(pc, ir.read());
      execute();
    }
    catch (ExecutionException e) {
      log.addException(e.trapNr);
      // Read again because an interrupt dispatched earlier in this call may already have rewritten
      // psw and cleared MXE.
      psw = this.psw.read();
      // Example: overflow is trap 3, so it is handled only if MXE and bit 11 (PSW_OFE) are both
      // set; otherwise the CPU stops with "Trap: Integer overflow".
      if ((psw & (1<<PSW_MXE)) == 0 || (psw & (1<<(e.trapNr+8))) == 0) {
        this.status = e.getMessage();
        this.running = false;
      }
      else
        gotoExceptionHandler(e.trapNr);
    }
  }

  /**
   * Enters kernel mode with interrupts off and keeps the previous U bit in UP so rfe can restore
   * it. It then saves pc in xar and jumps to slot trapNr of the vector at xbr; xbr 0x1000 and
   * TRAP_MPE (2) give pc 0x1008. A further trap before rfe overwrites xar and UP.
   */
  private void gotoExceptionHandler(int trapNr) {
    int rfe = psw.read();

    // set the new PSW for the exception handler
    rfe &= ~(1<<PSW_MXE); // turn interrupts off
    rfe &= ~(1<<PSW_UP);
    rfe |= ((rfe >> PSW_U) & 1) << PSW_UP; // save the user state in UP
    rfe &= ~(1<<PSW_U); // switch to kernel mode
    psw.write(rfe);

    // set registers
    xar.write(this.pc.read()); // save the current state
    pc.write(xbr.read() + 4 * trapNr); // and jump to the handler
  }

  public boolean isRunning() {
    return running;
  }

  /**
   * Returns the live array, so callers see and can change the CPU's registers directly.
   */
  public synchronized Register[] getFloatRegs() {
    return f;
  }

  public synchronized Register[] getGeneralRegs() {
    return r;
  }

  public synchronized Register[] getSpecialRegs() {
    return s;
  }

  public synchronized int getProgramCounter() {
    return pc.read();
  }

  /**
   * Only a placeholder is returned while running. Otherwise the result is the status, pc in hex,
   * and the disassembled word at pc. A bus error prints as non-existent memory and an MMU limit
   * violation as a protection error.
   */
  public String getStatus() {
    if (this.running) return "running...\n";
    StringBuilder sb = new StringBuilder();
    sb.append(this.status);
    sb.append("\n");
    sb.append(dsim.lib.util.Number.toHexString(this.pc.read()));
    sb.append("  ");
    try {

      // The word is read with masterExamine on the mapped pc, so the fetch breakpoint check used
      // by busFetchWord does not apply here.
      if (this.busConn == null) return this.status + "??";

      int instruction = this.busConn.masterExamine(this.hwMmu.map(this.pc.read()));
      Instruction tmp = new Instruction();
      tmp.write(instruction);
      sb.append(tmp.toString());
    }
    catch (DlxbusError e) {
      sb.append("(Non existent memory)");
    }
    catch (ExecutionException e) {
      sb.append("(Protection error)");
    }
    return sb.toString();
  }

  // ------------------------------------------------------------------

  public synchronized void setProgramCounter(int pc) {
    // The new pc is applied by the reset path through cpuReset, which also clears psw, xar, xbr
    // and the timer and stops the CPU.
    this.initialPc = pc;
    reset();
  }

  public synchronized String toString() {
    return this.deviceName;
  }

  public String instructionToString(int word) {
    return Instruction.toString(word);
  }

  // ------------------------------------------------------------------
  // internal routines
  // ------------------------------------------------------------------

  // fetches the next instruction pointed to by pc

  private synchronized void fetch() throws BreakpointException, ExecutionException {
    // pc is virtual; busFetchWord maps it through the MMU.
    int addr = pc.read();
    int instr = busFetchWord(addr);
    ir.write(instr);
    // Defaults to the following word, and execute may replace it for jumps and branches, so every
    // branch offset is relative to pc + 4.
    nextPc = addr + 4;
  }

  // executes the current instruction

  private synchronized void execute() throws BreakpointException, ExecutionException {

    int rs = ir.getI();
    int rt = ir.getJ();
    switch (ir.getOpcode()) {

      case Instruction.OP_JR: // jr
        nextPc = r[rs].read();
        break;

      case Instruction.OP_JALR: { // jalr
        // The target is read first, so "jalr r31" jumps to the old r31.
        int target = r[rs].read();
        r[31].write(nextPc);
        nextPc = target;
        break;
      }

      // The offset is added to nextPc: beqz at 0x100 with immediate 8 goes to 0x10C when the
      // register is zero, and to 0x104 otherwise.
      case Instruction.OP_BEQZ: // beqz
        if (r[rs].read() == 0)
          nextPc += ir.getKsgn();
        break;

      case Instruction.OP_BNEZ: // bnez
        if (r[rs].read() != 0)
          nextPc += ir.getKsgn();
        break;

      case Instruction.OP_RFE: // rfe
        if ((psw.read() & (1<<PSW_U)) != 0) { // only in kernel mode
          throw new ExecutionException(TRAP_IIE, "Trap: Illegal instruction");
        }
        // Returns to the address gotoExceptionHandler saved; U is restored from UP and interrupts
        // are enabled again in a single psw write.
        nextPc = xar.read();
        int rfe = psw.read();
        rfe &= ~(1<<PSW_U);
        rfe |= ((rfe >> PSW_UP) & 1) << PSW_U; // restore the user state from UP
        rfe |= 1<<PSW_MXE; // enable interrupt
        psw.write(rfe);
        log.addRfe();
        break;

      // Always traps; it is handled only when MXE and PSW_UTE (bit 15) are set.
      case Instruction.OP_TRAP: // utrap
        throw new ExecutionException(TRAP_UTE, "Trap: User initiated");

      // --- computational operations
      case Instruction.OP_LHI: // lhi
        // The immediate goes to the upper half and the lower half is cleared: 0x1234 gives
        // 0x12340000.
        r[rt].write(ir.getKuns() << 16);
        break;

      // integer compare operations (signed versions)
      case Instruction.OP_SEQI: // seqi
        // Signed compares use the sign-extended immediate and put 1 or 0 in rt.
        r[rt].write(Alu.cmpSgn(r[rs].read(), ir.getKsgn()) == 0 ? 1 : 0);
        break;
      case Instruction.OP_SNEI: // snei
        r[rt].write(Alu.cmpSgn(r[rs].read(), ir.getKsgn()) != 0 ? 1 : 0);
        break;
      case Instruction.OP_SLTI: // slti
        r[rt].write(Alu.cmpSgn(r[rs].read(), ir.getKsgn()) < 0 ? 1 : 0);
        break;
      case Instruction.OP_SGTI: // sgti
        r[rt].write(Alu.cmpSgn(r[rs].read(), ir.getKsgn()) > 0 ? 1 : 0);
        break;
      case Instruction.OP_SLEI: // slei
        r[rt].write(Alu.cmpSgn(r[rs].read(), ir.getKsgn()) <= 0 ? 1 : 0);
        break;
      case Instruction.OP_SGEI: // sgei
        r[rt].write(Alu.cmpSgn(r[rs].read(), ir.getKsgn()) >= 0 ? 1 : 0);
        break;

      // integer compare operations (unsigned versions)
      case Instruction.OP_SEQUI: // sequi
        // The unsigned forms use the zero-extended immediate.
        r[rt].write(Alu.cmpUns(r[rs].read(), ir.getKuns()) == 0 ? 1 : 0);
        break;

      case Instruction.OP_SNEUI: // sneui
        r[rt].write(Alu.cmpUns(r[rs].read(), ir.getKuns()) != 0 ? 1 : 0);
        break;

      case Instruction.OP_SLTUI:
        r[rt].write(Alu.cmpUns(r[rs].read(), ir.getKuns()) < 0 ? 1 : 0);
        break;

      case Instruction.OP_SGTUI:
        r[rt].write(Alu.cmpUns(r[rs].read(), ir.getKuns()) > 0 ? 1 : 0);
        break;

      case Instruction.OP_SLEUI:
        r[rt].write(Alu.cmpUns(r[rs].read(), ir.getKuns()) <= 0 ? 1 : 0);
        break;

      case Instruction.OP_SGEUI:
        r[rt].write(Alu.cmpUns(r[rs].read(), ir.getKuns()) >= 0 ? 1 : 0);
        break;

      case Instruction.OP_SLLI: // slli
        // Shift amounts use only the low five bits, so an immediate of 33 shifts by 1.
        r[rt].write(r[rs].read() << (ir.getKuns() & 0x1F));
        break;

      // arithmetic operations
      case Instruction.OP_ADDI: // addi
        // Only the signed add and subtract trap on overflow (TRAP_OFE); addui and subui never
        // throw.
        try {
          r[rt].write(Alu.addSgn(r[rs].read(), ir.getKsgn()));
        }
        catch (OverflowException e) {
          throw new ExecutionException(TRAP_OFE, "Trap: Integer overflow");
        }
        break;

      case Instruction.OP_ADDUI: // addui
        r[rt].write(Alu.addUns(r[rs].read(), ir.getKuns()));
        break;

      case Instruction.OP_SUBI: // subi
        try {
          r[rt].write(Alu.subSgn(r[rs].read(), ir.getKsgn()));
        }
        catch (OverflowException e) {
          throw new ExecutionException(TRAP_OFE, "Trap: Integer overflow");
        }
        break;

      case Instruction.OP_SUBUI: // subui
        r[rt].write(Alu.subUns(r[rs].read(), ir.getKuns()));
        break;

      // logical operations
      case Instruction.OP_ANDI: // andi
        // Logical immediates are zero-extended, so andi clears the upper 16 bits of rt.
        r[rt].write(r[rs].read() & ir.getKuns());
        break;

      case Instruction.OP_ORI: // ori
        r[rt].write(r[rs].read() | ir.getKuns());
        break;

      case Instruction.OP_XORI: // xori
        r[rt].write(r[rs].read() ^ ir.getKuns());
        break;

      // srli fills with zeros and srai with copies of the sign bit: 0x80000000 shifted by 4 gives
      // 0x08000000 and 0xF8000000 respectively.
      case Instruction.OP_SRLI: // srli
        r[rt].write(r[rs].read() >>> (ir.getKuns() & 0x1F));
        break;

      case Instruction.OP_SRAI: // srai
        r[rt].write(r[rs].read() >> (ir.getKuns() & 0x1F));
        break;

      // --- branching operations
      case Instruction.OP_J: // j
        // The wider L offset is also relative to pc + 4.
        nextPc += ir.getLsgn();
        break;

      case Instruction.OP_JAL: // jal
        // The link is written before the offset is applied, so r31 holds pc + 4.
        r[31].write(nextPc);
        nextPc += ir.getLsgn();
        break;

      // --- load/store operations
      case Instruction.OP_LB: { // lb
        // The effective address is the register plus the sign-extended immediate, wrapping on
        // overflow; the MMU, breakpoint and alignment checks happen in the bus helpers.
        int addr = r[rs].read() + ir.getKsgn();
        r[rt].write(busReadByteSgn(addr));
        break;
      }

      case Instruction.OP_LH: { // lh
        int addr = r[rs].read() + ir.getKsgn();
        r[rt].write(busReadHalfSgn(addr));
        break;
      }

      case Instruction.OP_LBU: { // lbu
        int addr = r[rs].read() + ir.getKsgn();
        r[rt].write(busReadByteUns(addr));
        break;
      }

      case Instruction.OP_LHU: { // lhu
        int addr = r[rs].read() + ir.getKsgn();
        r[rt].write(busReadHalfUns(addr));
        break;
      }

      case Instruction.OP_LW: { // lw
        int addr = r[rs].read() + ir.getKsgn();
        r[rt].write(busReadWord(addr));
        break;
      }

      case Instruction.OP_SB: { // sb
        int addr = r[rs].read() + ir.getKsgn();
        busWriteByte(addr, r[rt].read());
        break;
      }

      case Instruction.OP_SH: { // sh
        int addr = r[rs].read() + ir.getKsgn();
        busWriteHalf(addr, r[rt].read());
        break;
      }

      case Instruction.OP_SW: { // sw
        int addr = r[rs].read() + ir.getKsgn();
        busWriteWord(addr, r[rt].read());
        break;
      }

      case Instruction.OP_XW: { // swapw
        int addr = r[rs].read() + ir.getKsgn();
        // The value returned by the bus write becomes the new rt, so a single masterWrite call
        // both stores and loads.
        int tmp = busWriteWord(addr, r[rt].read());
        r[rt].write(tmp);
        break;
      }

      case Instruction.OP_FLOATING: // floating point operations
        executeFp();
        break;

      case Instruction.OP_SPECIAL: // register-register operations
        executeSp();
        break;

      default:
        throw new ExecutionException(TRAP_IIE, "Trap: Illegal instruction");
    }

    // Reached only when no exception was thrown, so trapped instructions are not counted and pc
    // stays on them.
    hwTmr.tick(); // the timer counts executed instructions

    pc.write(nextPc);
  }

  private synchronized void executeFp() throws ExecutionException {
    int rs = ir.getI();
    int rt = ir.getJ();
    int rd = ir.getK();
    switch (ir.getFunction()) {

      default:
        throw new ExecutionException(TRAP_IIE, "Trap: Illegal Instruction");
    }
  }

  /**
   * Register-register forms write rd from rs and rt; the cases that depend on psw check kernel
   * mode or FIE before touching any register.
   */
  private synchronized void executeSp() throws ExecutionException {
    int rs = ir.getI();
    int rt = ir.getJ();
    int rd = ir.getK();
    switch (ir.getFunction()) {

      case Instruction.SP_NOP: // nop
        break;

      case Instruction.SP_HALT: // halt
        if ((psw.read() & (1<<PSW_U)) != 0) { // only in kernel mode
          throw new ExecutionException(TRAP_IIE, "Trap: Illegal instruction");
        }
        // pc is left on the halt itself because nextPc is set back to it; running false ends step
        // and the timer loop.
        running = false;
        nextPc = pc.read();
        break;

      // integer compare operations (signed versions)

      case Instruction.SP_SEQ: // seq
        // Same compare scheme as the immediate forms, with rt as the second operand and rd as the
        // destination.
        r[rd].write(Alu.cmpSgn(r[rs].read(), r[rt].read()) == 0 ? 1 : 0);
        break;

      case Instruction.SP_SNE: // sne
        r[rd].write(Alu.cmpSgn(r[rs].read(), r[rt].read()) != 0 ? 1 : 0);
        break;

      case Instruction.SP_SLT: // slt
        r[rd].write(Alu.cmpSgn(r[rs].read(), r[rt].read()) < 0 ? 1 : 0);
        break;

      case Instruction.SP_SGT: // sgt
        r[rd].write(Alu.cmpSgn(r[rs].read(), r[rt].read()) > 0 ? 1 : 0);
        break;

      case Instruction.SP_SLE: // sle
        r[rd].write(Alu.cmpSgn(r[rs].read(), r[rt].read()) <= 0 ? 1 : 0);
        break;

      case Instruction.SP_SGE: // sge
        r[rd].write(Alu.cmpSgn(r[rs].read(), r[rt].read()) >= 0 ? 1 : 0);
        break;

      // integer compare operations (unsigned versions)
      case Instruction.SP_SEQU: // sequ
        r[rd].write(Alu.cmpUns(r[rs].read(), r[rt].read()) == 0 ? 1 : 0);
        break;

      case Instruction.SP_SNEU: // sneu
        r[rd].write(Alu.cmpUns(r[rs].read(), r[rt].read()) != 0 ? 1 : 0);
        break;

      case Instruction.SP_SLTU: // sltu
        r[rd].write(Alu.cmpUns(r[rs].read(), r[rt].read()) < 0 ? 1 : 0);
        break;

      case Instruction.SP_SGTU: // sgtu
        r[rd].write(Alu.cmpUns(r[rs].read(), r[rt].read()) > 0 ? 1 : 0);
        break;

      case Instruction.SP_SLEU: // sleu
        r[rd].write(Alu.cmpUns(r[rs].read(), r[rt].read()) <= 0 ? 1 : 0);
        break;

      case Instruction.SP_SGEU: // sgeu
        r[rd].write(Alu.cmpUns(r[rs].read(), r[rt].read()) >= 0 ? 1 : 0);
        break;

      // As with addi, only add and sub trap on signed overflow.
      case Instruction.SP_ADD: // add
        try {
          r[rd].write(Alu.addSgn(r[rs].read(), r[rt].read()));
        }
        catch (OverflowException e) {
          throw new ExecutionException(TRAP_OFE, "Trap: Integer overflow");
        }
        break;

      case Instruction.SP_ADDU: // addu
        r[rd].write(Alu.addUns(r[rs].read(), r[rt].read()));
        break;

      case Instruction.SP_SUB: // sub
        try {
          r[rd].write(Alu.subSgn(r[rs].read(), r[rt].read()));
        }
        catch (OverflowException e) {
          throw new ExecutionException(TRAP_OFE, "Trap: Integer overflow");
        }
        break;

      case Instruction.SP_SUBU: // subu
        r[rd].write(Alu.subUns(r[rs].read(), r[rt].read()));
        break;

      case Instruction.SP_AND: // and
        r[rd].write(r[rs].read() & r[rt].read());
        break;

      case Instruction.SP_OR: // or
        r[rd].write(r[rs].read() | r[rt].read());
        break;

      case Instruction.SP_XOR: // xor
        r[rd].write(r[rs].read() ^ r[rt].read());
        break;

      case Instruction.SP_SLL: // sll
        // The shift count comes from the low five bits of rt.
        r[rd].write(r[rs].read() << (r[rt].read() & 0x1F));
        break;

      case Instruction.SP_SRA: // sra
        r[rd].write(r[rs].read() >> (r[rt].read() & 0x1F));
        break;

      case Instruction.SP_SRL: // srl
        r[rd].write(r[rs].read() >>> (r[rt].read() & 0x1F));
        break;

      case Instruction.SP_MOVI2S: { // movi2s
        int x = psw.read();
        if ((x & (1<<PSW_U)) != 0) { // only in kernel mode
          throw new ExecutionException(TRAP_IIE, "Trap: Illegal instruction");
        }
        // rd indexes s, which has only 8 entries, so larger values trap as illegal instead of
        // indexing out of bounds.
        if (rd >= this.s.length) {
          throw new ExecutionException(TRAP_IIE, "Trap: Illegal instruction");
        }
        s[rd].write(r[rs].read());
        break;
      }

      case Instruction.SP_MOVS2I: { // movs2i
        int x = psw.read();
        if ((x & (1<<PSW_U)) != 0) { // only in kernel mode
          throw new ExecutionException(TRAP_IIE, "Trap: Illegal instruction");
        }
        if (rs >= this.s.length) {
          throw new ExecutionException(TRAP_IIE, "Trap: Illegal instruction");
        }
        r[rd].write(s[rs].read());
        break;
      }

      case Instruction.SP_MOVF: { // mov.S
        // Every FP move traps with TRAP_FPE while FIE is clear, before any register changes.
        verifyFpEnabled();
        f[rd].write(f[rs].read());
        break;
      }

      case Instruction.SP_MOVD: { // mov.D
        verifyFpEnabled();
        f[rd].write(f[rs].read());
        // Also moves the odd partner of the pair: rd 4 and rs 6 copy f7 into f5 as well. With an
        // odd rd the same register is written twice.
        f[rd|1].write(f[rs|1].read());
        break;
      }

      case Instruction.SP_MOVF2I: { // movf2i
        verifyFpEnabled();
        // A raw bit copy between the register files, with no conversion.
        r[rd].write(f[rs].read());
        break;
      }

      case Instruction.SP_MOVI2F: { // movi2f
        verifyFpEnabled();
        f[rd].write(r[rs].read());
        break;
      }

      default:
        throw new ExecutionException(TRAP_IIE, "Trap: Illegal instruction");
    }
  }

  /**
   * FIE is psw bit 4. A clear bit raises trap 4, which reaches a handler only if MXE and PSW_FPE
   * (bit 12) are set.
   */
  private void verifyFpEnabled() throws ExecutionException {
    if ((this.psw.read() & (1<<PSW_FIE)) == 0)
      throw new ExecutionException(TRAP_FPE, "Trap: Floating point");
  }

  // ------------------------------------------------------------------
  // memory access routines
  // ------------------------------------------------------------------

  int busFetchWord(int addr) throws BreakpointException, ExecutionException {
    // The order is map, breakpoint, alignment. An MMU limit violation therefore wins over a
    // misaligned address, and breakpoints compare physical addresses.
    addr = hwMmu.map(addr);
    bpCheckFetch(addr);
    if ((addr & 0x00000003) != 0)
      throw new ExecutionException(TRAP_IME, "Misaligned address: " + dsim.lib.util.Number.toHexString(addr));
    try {
      return busConn.masterRead(addr);
    }
    catch (DlxbusError e) {
      // Bus errors are reported as TRAP_IME, carrying the bus's message.
      throw new ExecutionException(TRAP_IME, e.getMessage());
    }
  }

  int busReadWord(int addr) throws BreakpointException, ExecutionException {
    addr = hwMmu.map(addr);
    bpCheckRead(addr, 0xffffffff);
    if ((addr & 0x00000003) != 0) {
      throw new ExecutionException(TRAP_IME, "Misaligned address: " + dsim.lib.util.Number.toHexString(addr));
    }
    try {
      return busConn.masterRead(addr);
    }
    catch (DlxbusError e) {
      throw new ExecutionException(TRAP_IME, e.getMessage());
    }
  }

  /**
   * Returns whatever masterWrite returns; only swapw uses that value.
   */
  private int busWriteWord(int addr, int data) throws BreakpointException, ExecutionException {
    addr = hwMmu.map(addr);
    bpCheckWrite(addr, 0xffffffff);
    if ((addr & 0x00000003) != 0) {
      throw new ExecutionException(TRAP_IME, "Misaligned address: " + dsim.lib.util.Number.toHexString(addr));
    }
    try {
      return busConn.masterWrite(addr, data, 0xffffffff);
    }
    catch (DlxbusError e) {
      throw new ExecutionException(TRAP_IME, e.getMessage());
    }
  }

  /**
   * Half-words are big-endian: address bit 1 selects the upper half (0) or the lower half (1) of
   * the containing word, and the breakpoint mask covers just that half. Word 0x11223344 at 0x100,
   * read at 0x102, returns 0x3344.
   */
  private int busReadHalfUns(int addr) throws BreakpointException, ExecutionException {
    final int[] maskTable = { 0xffff0000, 0x0000ffff };
    addr = hwMmu.map(addr);
    int selectedHalf = (addr & 2) >> 1;
    bpCheckRead(addr, maskTable[selectedHalf]);
    // The breakpoint check comes before the odd-address trap, so a breakpoint still fires for a
    // misaligned access.
    if ((addr & 1) != 0) throw new ExecutionException(TRAP_IME, "Misaligned address: " + dsim.lib.util.Number.toHexString(addr));
    addr &= 0xfffffffc;
    try {
      switch (selectedHalf) {
        // big-endian byte order
        case 0:
          return (busConn.masterRead(addr) >>> 16) & 0x0000ffff;
        case 1:
          return (busConn.masterRead(addr) & 0x0000ffff);
      }
    }
    catch (DlxbusError e) {
      throw new ExecutionException(TRAP_IME, e.getMessage());
    }
    // Reached by no input: selectedHalf is always 0 or 1, and both cases return or throw.
    throw new RuntimeException("Impossible error");
  }

  /**
   * Same lane selection as busReadHalfUns, but arithmetic shifts sign-extend: half 0x8000 reads as
   * 0xFFFF8000.
   */
  private int busReadHalfSgn(int addr) throws BreakpointException, ExecutionException {
    final int[] maskTable = { 0xffff0000, 0x0000ffff };
    addr = hwMmu.map(addr);
    int selectedHalf = (addr & 2) >> 1;
    bpCheckRead(addr, maskTable[selectedHalf]);
    if ((addr & 1) != 0) throw new ExecutionException(TRAP_IME, "Misaligned address: " + dsim.lib.util.Number.toHexString(addr));
    addr &= 0xfffffffc;
    try {
      switch (selectedHalf) {
        // big-endian byte order
        case 0:
          return busConn.masterRead(addr) >> 16;
        case 1:
          return (busConn.masterRead(addr) << 16) >> 16;
      }
    }
    catch (DlxbusError e) {
      throw new ExecutionException(TRAP_IME, e.getMessage());
    }
    throw new RuntimeException("Impossible error");
  }

  /**
   * data << 16 with mask 0xffff0000 targets the upper half; data with mask 0x0000ffff targets the
   * lower half.
   */
  private void busWriteHalf(int addr, int data) throws BreakpointException, ExecutionException {
    final int[] maskTable = { 0xffff0000, 0x0000ffff };
    addr = hwMmu.map(addr);
    int selectedHalf = (addr & 2) >> 1;
    bpCheckWrite(addr, maskTable[selectedHalf]);
    if ((addr & 1) != 0) throw new ExecutionException(TRAP_IME, "Misaligned address: " + dsim.lib.util.Number.toHexString(addr));
    addr &= 0xfffffffc;
    try {
      switch (selectedHalf) {
        // big-endian byte order
        case 0:
          busConn.masterWrite(addr, data << 16, 0xffff0000);
          return;
        case 1:
          busConn.masterWrite(addr, data, 0x0000ffff);
          return;
      }
    }
    catch (DlxbusError e) {
      throw new ExecutionException(TRAP_IME, e.getMessage());
    }
  }

  /**
   * Byte lanes are big-endian: address bits 0..1 select byte 0 (bits 31..24) through byte 3 (bits
   * 7..0), and no alignment trap applies. Word 0x11223344 read at 0x101 gives (word << 8) >>> 24 =
   * 0x22.
   */
  private int busReadByteUns(int addr) throws BreakpointException, ExecutionException {
    final int[] maskTable = { 0xff000000, 0x00ff0000, 0x0000ff00, 0x000000ff };
    addr = hwMmu.map(addr);
    int selectedByte = addr & 0x00000003;
    bpCheckRead(addr, maskTable[selectedByte]);
    addr &= 0xfffffffc;
    try {
      switch (selectedByte) {
        // big-endian byte order
        case 0:
          return busConn.masterRead(addr) >>> 24;
        case 1:
          return (busConn.masterRead(addr) << 8) >>> 24;
        case 2:
          return (busConn.masterRead(addr) << 16) >>> 24;
        case 3:
          return (busConn.masterRead(addr) << 24) >>> 24;
      }
    }
    catch (DlxbusError e) {
      throw new ExecutionException(TRAP_IME, e.getMessage());
    }
    throw new RuntimeException("Impossible error");
  }

  /**
   * The arithmetic right shift sign-extends, so byte 0x80 reads as -128.
   */
  private int busReadByteSgn(int addr) throws BreakpointException, ExecutionException {
    final int[] maskTable = { 0xff000000, 0x00ff0000, 0x0000ff00, 0x000000ff };
    addr = hwMmu.map(addr);
    int selectedByte = addr & 0x00000003;
    bpCheckRead(addr, maskTable[selectedByte]);
    addr &= 0xfffffffc;
    try {
      switch (selectedByte) {
        // big-endian byte order
        case 0:
          return busConn.masterRead(addr) >> 24;
        case 1:
          return (busConn.masterRead(addr) << 8) >> 24;
        case 2:
          return (busConn.masterRead(addr) << 16) >> 24;
        case 3:
          return (busConn.masterRead(addr) << 24) >> 24;
      }
    }
    catch (DlxbusError e) {
      throw new ExecutionException(TRAP_IME, e.getMessage());
    }
    throw new RuntimeException("Impossible error");
  }

  /**
   * Shifts data into the selected lane, e.g. byte 2 as data << 8 with mask 0x0000ff00.
   */
  private void busWriteByte(int addr, int data) throws BreakpointException, ExecutionException {
    final int[] maskTable = { 0xff000000, 0x00ff0000, 0x0000ff00, 0x000000ff };
    addr = hwMmu.map(addr);
    int selectedByte = addr & 0x00000003;
    bpCheckWrite(addr, maskTable[selectedByte]);
    addr &= 0xfffffffc;
    try {
      switch (selectedByte) {
        // big-endian byte order
        case 0:
          busConn.masterWrite(addr, data << 24, 0xff000000);
          return;
        case 1:
          busConn.masterWrite(addr, data << 16, 0x00ff0000);
          return;
        case 2:
          busConn.masterWrite(addr, data << 8, 0x0000ff00);
          return;
        case 3:
          busConn.masterWrite(addr, data, 0x000000ff);
          return;
      }
    }
    catch (DlxbusError e) {
      throw new ExecutionException(TRAP_IME, e.getMessage());
    }
    throw new RuntimeException("Impossible error");
  }

  // ------------------------------------------------------------------
  // Breakpoint routines
  // ------------------------------------------------------------------

  public void bpSet(int start, boolean fetch, boolean read, boolean write, int length) {
    // Arguments go straight to Breakpoints; the checks compare them against the physical addresses
    // the MMU produces.
    bp.set(start, fetch, read, write, length);
  }

  public void bpClear(int start) {
    bp.clear(start);
  }

  public String bpList() {
    return bp.toString();
  }

  /**
   * Fires at most once in a row at an address: after a hit the flag is false, so the retried fetch
   * passes and arms the check again.
   */
  private void bpCheckFetch(int addr) throws BreakpointException {
    if (bp.fetchAt(addr) && bpFetchActive) {
      bpFetchActive = false;
      throw new BreakpointException("Fetch breakpoint");
    }
    bpFetchActive = true;
  }

  /**
   * Same once-per-hit rule as fetch, using the lane mask so only the bytes actually accessed are
   * matched.
   */
  private void bpCheckRead(int addr, int mask) throws BreakpointException {
    if (bp.readAt(addr, mask) && bpExecuteActive) {
      bpExecuteActive = false;
      throw new BreakpointException("Read breakpoint");
    }
    bpExecuteActive = true;
  }

  private void bpCheckWrite(int addr, int mask) throws BreakpointException {
    if (bp.writeAt(addr, mask) && bpExecuteActive) {
      bpExecuteActive = false;
      throw new BreakpointException("Write breakpoint");
    }
    bpExecuteActive = true;
  }

  // ******************************************************************
  // HardwareMmu
  // ******************************************************************

  private class HardwareMmu {

    /**
     * Added to every virtual address while translation is enabled.
     */
    public Register mbr;
    /**
     * Highest allowed virtual address, compared unsigned and inclusive.
     */
    public Register mlr;
    private boolean enabled;

    public HardwareMmu() {
      mbr = new Register("mbr", 0xfffffffc);
      mlr = new Register("mlr", 0xfffffffc);
      enabled = false;
    }

    public void enable(boolean isEnabled) {
      this.enabled = isEnabled;
    }

    /**
     * Identity while disabled (kernel mode). When enabled with mbr 0x10000 and mlr 0xFFC, virtual
     * 0x100 maps to 0x10100, 0xFFC is still allowed, and 0x1000 traps with TRAP_MPE.
     */
    public int map(int virtAddress) throws ExecutionException {
      if (!this.enabled)
        return virtAddress;
      else if (Alu.cmpUns(virtAddress, mlr.examine()) > 0)
        throw new ExecutionException(TRAP_MPE, "Memory protection");
      else
        return mbr.examine() + virtAddress;
    }
  }

  // ******************************************************************
  // HardwareTimer
  // ******************************************************************

  private class HardwareTimer {

    /**
     * Status register: bit 0 starts counting, next sets bit 7 while tcr is zero, and when bits 6
     * and 7 are both set, bits 16..23 become the interrupt levels in irq.
     */
    public Register tsr;
    /**
     * Counter decremented once per executed instruction while the timer is running.
     */
    public Register tcr;

    private static final int ST_STOPPED       = 0;
    private static final int ST_RUNNING       = 1;

    private int state;
    /**
     * Interrupt levels in bits 16..23, recomputed by next and ORed with irqPending in
     * fetchExecute.
     */
    public int irq;

    public HardwareTimer() {
      tsr = new Register("tsr", 0x00ff00c1) {
        // Bit 0 of the stored value selects the next state, and each write runs next again so the
        // zero bit and irq reflect the new contents.
        @Override public int write(int arg, int mask) {
          arg = super.write(arg, mask);
          int tsrValue = this.examine();
          switch (state) {
            case ST_STOPPED:
              if ((tsrValue & 0x00000001) == 0)
                next(ST_STOPPED);
              else
                next(ST_RUNNING);
              break;
            case ST_RUNNING:
              if ((tsrValue & 0x00000001) > 0)
                next(ST_RUNNING);
              else
                next(ST_STOPPED);
              break;
            default:
              throw new RuntimeException("Impossible!");
          }
          return arg;
        }
      };
      tsr.deposit(0x00000000);

      tcr = new Register("tcr") {
        // Writing the counter keeps the state but refreshes the zero bit and irq through next.
        @Override public int write(int arg, int mask) {
          arg = super.write(arg, mask);
          switch (state) {
            case ST_STOPPED:
              next(ST_STOPPED);
              break;
            case ST_RUNNING:
              next(ST_RUNNING);
              break;
            default:
              throw new RuntimeException("Impossible!");
          }
          return arg;
        }
      };
      tcr.deposit(0x00000000);
    }

    public void reset() {
      tsr.write(0x00000000);
      tcr.write(0x00000000);
      next(ST_STOPPED);
    }

    /**
     * Updates only bit 7 of tsr, through a deposit masked to 0x80, from whether tcr is zero, then
     * derives irq. For example, tsr 0x00040040 with tcr zero becomes 0x000400C0 and gives irq
     * 0x00040000.
     */
    private void next(int newState) {
      state = newState;
      switch (state) {

        case ST_STOPPED: {
          int tsrValue = 0;
          if (tcr.examine() == 0) tsrValue |= 0x00000080;
          tsr.deposit(tsrValue, 0x00000080); // update the zero bit
          tsrValue = tsr.examine();
          irq = 0;
          if ((tsrValue & 0x000000c0) == 0x000000c0) irq = (tsrValue & 0x00ff0000);
          break;
        }

        case ST_RUNNING: {
          int tsrValue = 0;
          if (tcr.examine() == 0) tsrValue |= 0x00000080;
          tsr.deposit(tsrValue, 0x00000080); // update the zero bit
          tsrValue = tsr.examine();
          irq = 0;
          if ((tsrValue & 0x000000c0) == 0x000000c0) irq = (tsrValue & 0x00ff0000);
          break;
        }

        default:
          throw new RuntimeException("Impossible!");
      }
    }

    /**
     * Called by execute after every completed instruction. While running, a nonzero tcr is
     * decremented, and a zero tcr stays zero; tcr 3 reaches zero on the third instruction.
     */
    public void tick() {
      switch (this.state) {

        case ST_STOPPED:
          break;

        case ST_RUNNING:
          int counter = tcr.read();
          if (0 == counter) return;
          counter--;
          tcr.write(counter);
          if (0 == counter) return;
          next(ST_RUNNING);
          break;

        default:
          throw new RuntimeException("Impossible!");
      }
    }
  }

  // ******************************************************************
  // BreakpointException
  // ******************************************************************

  private class BreakpointException extends Exception {
    private static final long serialVersionUID = 0;

    /**
     * Stops the simulation without entering a trap handler, and its message becomes status.
     */
    public BreakpointException(String msg) {
      super(msg);
    }
  }

  // ******************************************************************
  // ExecutionException
  // ******************************************************************

  private class ExecutionException extends Exception {
    private static final long serialVersionUID = 0;

    /**
     * Selects both the handler slot xbr + 4 * trapNr and the psw enable bit trapNr + 8.
     */
    public int trapNr;

    public ExecutionException(int trapNr, String msg) {
      super(msg);
      this.trapNr = trapNr;
    }
  }

  // ------------------------------------------------------------------
  // CpuTimerHandler
  // ------------------------------------------------------------------

  public class CpuTimerHandler extends TimerTask {

    @Override
    public void run() {
      // Returns while stopped, because halt or stop may clear running between firings and reset
      // leaves the task scheduled.
      if (!running)
        return;
      try {
        // With a zero period, up to 256 instructions run per 1 ms firing, stopping early if one of
        // them clears running.
        if (ticPeriod == 0) {
          int cnt = 256;
          while (cnt > 0 && running) {
            fetchExecute();
            cnt--;
          }
        }
        else {
          fetchExecute();
        }
      }
      catch (Exception e) {
        // Breakpoints and runtime errors alike end the run, with the exception's message as
        // status.
        status = e.getMessage();
        running = false;
      }
    }
  }

}
