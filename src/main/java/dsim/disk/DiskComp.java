package dsim.disk;

import dsim.interfaces.dlxbus.DlxbusError;
import dsim.interfaces.dlxbus.DlxbusPlug;
import dsim.lib.register.Register;
import dsim.lib.register.RegisterTable;
import dsim.lib.util.Dbg;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

// ==========================================================================
/**
 * A simple disk controller device.
 * 
 */
public class DiskComp implements BlockDevice, ViewerInterface, DiskSim
{

  // Local constants
  // ---------------

  /** Number of blocks on the disk */
  public static final int   BLOCKS_PER_DISK    = 2048;

  /** Block size */
  public static final int   BYTES_PER_BLOCK    = 256;

  /** Disk geometry */
  public static final int   SECTORS_PER_TRACK  = 16;    // Each block is a sector

  // -- Intervals in ms
  private static final int  TICK_DELAY         = 3;     //ms

  // -- Limits on RPM and AST values.

  /** Minimum RPM */
  private static final int  RPM_MIN            = 1;

  /** Maximum RPM */
  private static final int  RPM_MAX            = 1250;

  /** Default RPM */
  private static final int  RPM_DEFAULT        = 10;

  /** Minimum AST (Average Seek Time) */
  private static final int  AST_MIN            = 1;

  /** Maximum AST */
  private static final int  AST_MAX            = 30000;

  /** Default AST (Average Seek Time) */
  private static final int  AST_DEFAULT        = 500;

  /** Block size in words */
  private static final int  WORDS_PER_BLOCK    = BYTES_PER_BLOCK >>> 2;

  /** Disk geometry */
  public static final int   TRACKS_PER_PLATTER = 128;

  // Register offsets

  /** Register offset: control register */
  private static final int  DSKCTRL_OFS        = 0x00;

  /** Register offset: block number register */
  private static final int  DSKBLK_OFS         = 0x04;

  /** Register offset: counter register */
  private static final int  DSKCNT_OFS         = 0x08;

  /** Register offset: DMA pointer register */
  private static final int  DSKDMA_OFS         = 0x0c;

  // Register bitfields:

  /** Control register: bits writable by the program */
  private static final int  DSKCTRL_PROTECT_MASK = 0x00ff0045;

  /** Control register: bits writable by the debugger */
  private static final int  DSKCTRL_DEPOSIT_MASK = 0x00ff7045;

  /** Control register: GO (initiate transfer) */
  private static final int  DSKCTRL_GO         = 0x01;

  /** Control register: WRT (write transfer) */
  private static final int  DSKCTRL_WRT        = 0x04;

  /** Control register: IEN (interrupt enable) */
  private static final int  DSKCTRL_IEN        = 0x40;

  /** Control register: RDY (ready) */
  private static final int  DSKCTRL_RDY        = 0x80;

  /** Control register: ERRDSK (disk error) */
  private static final int  DSKCTRL_ERRDSK     = 0x01 << 12;

  /** Control register: ERRALN (DMA address alignment error) */
  private static final int  DSKCTRL_ERRALN     = 0x01 << 13;

  /** Control register: ERRNXM (Non-existent memory error) */
  private static final int  DSKCTRL_ERRNXM     = 0x01 << 14;

  /** Control register: interrupt priority field */
  private static final int  INTR_PRIORITY_MASK = 0x00ff0000;
  

  // Instance variables
  // ------------------

  /** device name */
  private String            diskName;

  /** Bus base address */
  private int               addrBase;

  /** Address match mask */
  private int               addrMask;

  /** CTRL register */
  Register                  dskCtrl;

  /** BLK register */
  Register                  dskBlk;

  /** CNT register */
  Register                  dskCnt;

  /** DMA pointer register */
  Register                  dskDma;

  /** Collection of registers (for getRegister()) */
  public RegisterTable      regTable;

  /** DLX bus connection */
  private DlxbusPlug          busConn;

  /** Currently connected viewer */
  private DiskViewer        diskViewer;

  /** Keeps track of device initialisation */
  private boolean           ready          = false;

  // Timing

  /** Simulation on */
  private boolean           simRunning;

  /** Seek timing specification */
  private int               ast;

  /** Average number of Tracks per tick */
  private float             tracksPerTick;

  /** Disk rotation speed */
  private int               rpm;

  /** Average number of Sectors per tick */
  private float             sectorsPerTick;

  // User interface

  /** Named pin animation interface */
  private DiskAnimation     animation;

  // State

  /** Disk contents, one int[] array per block */
  private int[][]           blocks;

  /** Random number generator */
  private Random            rand           = new Random();

  // -- Timer used for dynamic aspects of the disk
  /** Timer thread */
  private Timer             timer;

  /** TimerTask instance that handles tick interrupts */
  private TickHandler       tickHandler;

  // -- Rotation
  /** Current rotation position (fractional sector number) */
  private float             rotPosition;

  // -- Controller
  //
  /** Control state: IDLE */
  private static final int  CTRL_IDLE          = 0;

  /** Control state: SEEKING TO TRACK */
  private static final int  CTRL_SEEKING       = 1;

  /** Control state: IN SECTOR AND TRANSFERRING DATA */
  private static final int  CTRL_TRANSFERRING  = 2;

  /** control state (see above) */
  private int               ctrlState;

  /** Current track (fractional track number) */
  private float             ctrlTrack;

  /** During transfer: start track */
  private int               transferTrack;

  /** During transfer: start sector */
  private int               transferSector;

  /** Control register at transfer start */
  private int               transferControl;


  // ==========================================================================
  // Constructor and initialisation

  /**
   * Constructor.
   * 
   * @param name Device name
   * @param addrBase Base address on DlxBus
   */
  public DiskComp(String name, int addrBase)
  {
    // Initialise
    this.diskName = name;
    this.addrBase = addrBase;
    this.addrMask = 0xf;
    this.timer = new Timer(true);

    // set rpm and ast. The RPM setter also initialises sectorsPerTick.
    this.setRpm(RPM_DEFAULT);
    this.setAst(AST_DEFAULT);

    //
    Dbg.msg("DiskDev: name= " + name + " addr= " + dsim.lib.util.Number.toHexString(this.addrBase));

    // create array for disk contents
    blocks = new int[BLOCKS_PER_DISK][];

    // Register model:
    dskCtrl = new Register("dskCtrl", (DSKCTRL_DEPOSIT_MASK | DSKCTRL_RDY))
    {
      // Program writes touch only the bits in DSKCTRL_PROTECT_MASK, so RDY and the error flags
      // cannot be set by the program. The GO check and the interrupt update read the register
      // after the write, so they see the new value; the tick handler holds the same lock, so no
      // transfer ends between the read and the interrupt update.
      public int write(int data, int enab)
      {
        synchronized (DiskComp.this) {
          // register update restricted to the program-writable bits
          data = super.write(data, (enab & DSKCTRL_PROTECT_MASK));

          // handle start, if set
          if ((dskCtrl.examine() & (DSKCTRL_GO | DSKCTRL_RDY)) == (DSKCTRL_GO | DSKCTRL_RDY))
            ctrlStart();

          // handle IEN/RDY change
          if ((dskCtrl.examine() & (DSKCTRL_IEN | DSKCTRL_RDY)) == (DSKCTRL_IEN | DSKCTRL_RDY))
            busConn.intrRequest(dskCtrl.examine() & INTR_PRIORITY_MASK); // RDY
                                                                         // + IEN
          else
            busConn.intrRequest(0);

          // Returns the value as given back by super.write.
          return data;
        }
      }
    };
    // Mask 2047 keeps block numbers inside the disk for register writes; the DMA path increments
    // with deposit, so the seek check against BLOCKS_PER_DISK still matters.
    this.dskBlk = new Register("dskBlk", (BLOCKS_PER_DISK - 1));
    this.dskCnt = new Register("dskCnt", 0xff);
    // Mask ~0x3 keeps the DMA pointer word aligned.
    this.dskDma = new Register("dskDma", ~0x3);
    this.regTable = new RegisterTable(4);
    regTable.put(this.dskCtrl);
    regTable.put(this.dskBlk);
    regTable.put(this.dskCnt);
    regTable.put(this.dskDma);

    // Bus connection
    busConn = new DlxbusPlug("dlxbus")
    {
      // Slave interface
      // ---------------
      public int getAddrBase()
      {
        return addrBase;
      }


      public int getAddrMask()
      {
        return addrMask;
      }


      public void slaveReset()
      {
        initialise();
      }


      @SuppressWarnings("synthetic-access")
      public int slaveRead(int addr) throws DlxbusError
      {
        checkAddress(addr);
        // Read register contents
        switch (addr & DiskComp.this.addrMask)
        {
          case DSKCTRL_OFS:
          return DiskComp.this.dskCtrl.read();
          case DSKBLK_OFS:
          return DiskComp.this.dskBlk.read();
          case DSKCNT_OFS:
          return DiskComp.this.dskCnt.read();
          case DSKDMA_OFS:
          return DiskComp.this.dskDma.read();
          default:
          throw new RuntimeException("Impossible!");
        }
      }


      @SuppressWarnings("synthetic-access")
      public int slaveWrite(int addr, int data, int enab) throws DlxbusError
      {
        checkAddress(addr);

        // Write any [31:0] group enabled
        switch (addr & DiskComp.this.addrMask)
        {
          case DSKCTRL_OFS:
          return DiskComp.this.dskCtrl.write(data, enab);
          case DSKBLK_OFS:
          return DiskComp.this.dskBlk.write(data, enab);
          case DSKCNT_OFS:
          return DiskComp.this.dskCnt.write(data, enab);
          case DSKDMA_OFS:
          return DiskComp.this.dskDma.write(data, enab);
          default:
          throw new RuntimeException("Impossible!");
        }
      }


      @SuppressWarnings("synthetic-access")
      public int slaveExamine(int addr) throws DlxbusError
      {
        checkAddress(addr);

        // Read register without side effects
        switch (addr & DiskComp.this.addrMask)
        {
          case DSKCTRL_OFS:
          return DiskComp.this.dskCtrl.examine();
          case DSKBLK_OFS:
          return DiskComp.this.dskBlk.examine();
          case DSKCNT_OFS:
          return DiskComp.this.dskCnt.examine();
          case DSKDMA_OFS:
          return DiskComp.this.dskDma.examine();
          default:
          throw new RuntimeException("Impossible!");
        }
      }


      @SuppressWarnings("synthetic-access")
      public int slaveDeposit(int addr, int data, int enab) throws DlxbusError
      {
        checkAddress(addr);

        // Debugger register write
        switch (addr & DiskComp.this.addrMask)
        {
          case DSKCTRL_OFS:
          // Debugger writes may set the error, priority, WRT, GO and IEN bits but never RDY, and
          // unlike write() this does not start a transfer or change the interrupt request.
          return DiskComp.this.dskCtrl.deposit(data,
                                               (enab & (INTR_PRIORITY_MASK | DSKCTRL_ERRNXM | DSKCTRL_ERRALN
                                                        | DSKCTRL_ERRDSK | DSKCTRL_WRT | DSKCTRL_GO | DSKCTRL_IEN)));
          case DSKBLK_OFS:
          return DiskComp.this.dskBlk.deposit(data, enab);
          case DSKCNT_OFS:
          return DiskComp.this.dskCnt.deposit(data, enab);
          case DSKDMA_OFS:
          return DiskComp.this.dskDma.deposit(data, enab);
          default:
          throw new RuntimeException("Impossible!");
        }
      }


      public boolean intrHandler()
      {
        // no shared interrupt signal
        return false;
      }


      // Called only for a shared interrupt line, which this device does not use.
      public void intrIndication(int rcvIntr)
      {
        // no shared interrupt signal
        throw new RuntimeException("Impossible!");
      }

    };

    // Initialize device
    initialise();

    // Log configuration
    Dbg.msg("DiskDev: name= " + name + " completed");
  }


  /**
   * Handle bus reset event.
   */
  private void initialise()
  {
    Dbg.msg("DiskComp.reset");

    // Reset registers
    dskCtrl.deposit(0x0);

    dskBlk.deposit(0x0);
    dskCnt.deposit(0x0);
    dskDma.deposit(0x0);

    rotInitialise();
    ctrlInitialise();

    // Cancels the previous tick task before scheduling a new one; without this a bus reset would
    // add a second task and double the tick rate.
    if (tickHandler != null)
      tickHandler.cancel();
    tickHandler = new TickHandler();

    timer.purge();
    // First tick runs at once, then every 3 ms at a fixed rate.
    timer.scheduleAtFixedRate(tickHandler, 0, TICK_DELAY);
  }


  /**
   * Check address. Throws DlxbusError exception if non-matching.
   * 
   * @param addr Bus address to be checked
   */
  private void checkAddress(int addr) throws DlxbusError
  {
    // Bits outside the 4-bit offset mask must equal the base address, so addrBase is expected to
    // have its low four bits clear; the offset must be a register's, a multiple of 4.
    if ((addr & ~addrMask) != addrBase || (addr & 3) != 0)
    {
      throw new DlxbusError("Non-existent memory: " + dsim.lib.util.Number.toHexString(addr));
    }
  }


  // ==========================================================================

  // Public methods, API required methods

  public DlxbusPlug getConnector(String name)
  {
    return (busConn.getName().equals(name)) ? busConn : null;
  }


  public Register getRegister(String name)
  {
    return regTable.get(name);
  }


  /**
   * Clear the disk.
   */
  public synchronized void clear()
  {
    for (int blockIx = 0; blockIx < BLOCKS_PER_DISK; blockIx++)
      if (blocks[blockIx] != null)
      {
        blocks[blockIx] = null;
        if (diskViewer != null)
          diskViewer.blockChanged(blockIx);
      }
  }


  /** Set RPM of the disk */
  public void setRpm(int rpm)
  {
    // check range
    if (rpm > RPM_MAX)
      rpm = RPM_MAX;
    if (rpm < RPM_MIN)
      rpm = RPM_MIN;

    // set rotation parameters
    this.rpm = rpm;
    // Sectors passed per 3 ms tick: rpm / 60000 ms * 16 sectors * 3 ms. At the default 10 rpm this
    // is 0.008, so one revolution takes 2000 ticks (about 6 s).
    this.sectorsPerTick = ((float) this.rpm) / (60 * 1000) * SECTORS_PER_TRACK * TICK_DELAY;
  }


  /** Set AST */
  public void setAst(int ast)
  {
    // check range
    if (ast > AST_MAX)
      ast = AST_MAX;
    if (ast < AST_MIN)
      ast = AST_MIN;

    // set seek parameters
    this.ast = ast;
    // Tracks moved per tick, where AST is the time to cross half the platter (64 tracks). At the
    // default 500 ms: 64 / 500 * 3 = 0.384 tracks per tick.
    this.tracksPerTick = ((float) (TRACKS_PER_PLATTER / 2)) / this.ast * TICK_DELAY;

  }
  /**
   * Return disk block size.
   * 
   * @return Number of bytes per disk block
   */
  public int getBlockSize()
  {
    return BYTES_PER_BLOCK;
  }


  /**
   * @return Number of blocks on the disk
   */
  public int getBlockCount()
  {
    return BLOCKS_PER_DISK;
  }


  /**
   * Read a disk block
   * 
   * @param blockIx Block number
   * @return Array of words, one for each word in the block
   */
  public int[] getBlock(int blockIx)
  {
    if ((blockIx < 0) || (blockIx >= BLOCKS_PER_DISK))
      throw new IllegalArgumentException("Invalid block index " + blockIx);

    return blocks[blockIx];
  }


  /**
   * Update a disk block
   * 
   * @param data Array of words, one for each word in the block
   * @param blockIx Block number
   */
  public void setBlock(int[] data, int blockIx)
  {
    // Only the array length is checked; the array itself is stored, so later changes to it by the
    // caller change the disk.
    if (data.length != WORDS_PER_BLOCK)
      throw new IllegalArgumentException("Invalid block size.  Must be " + BYTES_PER_BLOCK);

    if ((blockIx < 0) || (blockIx >= BLOCKS_PER_DISK))
      throw new IllegalArgumentException("Invalid block index " + blockIx);

    blocks[blockIx] = data;

    if (diskViewer != null)
      diskViewer.blockChanged(blockIx);
  }

  // ==========================================================================

  // Methods that implement ViewerInterface

  /**
   * Connect to a disk viewer.
   */
  public void connectViewer(DiskViewer diskViewer)
  {
    this.diskViewer = diskViewer;
  }


  /**
   * Read a block from the disk.
   * 
   * @param blockIx Block number
   * @return Array of words; one int for the contents of each word in the block
   */
  public synchronized int[] readBlock(int blockIx)
  {
    int[] block = blocks[blockIx];
    if (block == null)
    {
      block = new int[WORDS_PER_BLOCK];
      // Unwritten blocks are filled with pseudo-random words seeded by block number, so the same
      // unwritten block always reads back the same contents; nothing is stored, so the block stays
      // null.
      rand.setSeed((long) blockIx * WORDS_PER_BLOCK);
      for (int wordIx = 0; wordIx < WORDS_PER_BLOCK; wordIx++)
        block[wordIx] = rand.nextInt();
    }
    return block;
  }


  /**
   * Write a block to the disk.
   * 
   * @param blockIx Block number
   * @param data Array of words; one int for the contents of each word in the
   *          block
   */
  public void writeBlock(int blockIx, int[] data)
  {
    blocks[blockIx] = data; // assume automatic length ok

    // update attached viewer, if any
    if (diskViewer != null)
      diskViewer.blockChanged(blockIx);
  }

  // ==========================================================================

  // Methods that implement DiskSim

  /**
   * Connect a Named Pin animation.
   * 
   * @param animation Animation instance
   */
  public void connectAnimation(DiskAnimation animation)
  {
    this.animation = animation;
  }


  /**
   * Get number of tracks on disk. The head moves from track 0 to the innermost
   * track.
   * 
   * @return Number of tracks
   */
  public int getNrTracks()
  {
    return TRACKS_PER_PLATTER;
  }


  /**
   * Get number of sectors on a track.
   * 
   * @return Number of sectors per track
   */
  public int getNrSectors()
  {
    return SECTORS_PER_TRACK;
  }


  /**
   * Get current head position.
   * 
   * @return Fractional position from outer track
   */
  public float getCurrentTrack()
  {
    return ctrlTrack;
  }


  /**
   * Get disk rotation postion.
   * 
   * @return Fractional position of rotation
   */
  public float getCurrentSector()
  {
    return rotPosition;
  }


  /**
   * Get destination (seek) track.
   * 
   * @return Track address
   */
  public int getDestinationTrack()
  {
    // Blocks are numbered track-major: block 37 is track 2, sector 5.
    return (dskBlk.examine() / SECTORS_PER_TRACK);
  }


  /**
   * Get destination (seek) sector.
   * 
   * @return Sector address
   */
  public int getDestinationSector()
  {
    return (dskBlk.examine() % SECTORS_PER_TRACK);
  }


  /**
   * Get value of target count register.
   * 
   * @return Target count
   */
  public synchronized int getTargetCount()
  {
    return this.dskCnt.examine();
  }


  /**
   * Get current state of the drive
   * 
   * @return Drive state (see DISK_* constants)
   */
  public int getState()
  {
    if (ctrlState == CTRL_IDLE)
      return DISK_IDLE;
    else
    {
      // During a transfer the WRT bit latched at transfer start is used, so later control writes
      // do not change the reported direction.
      boolean write;
      if (ctrlState == CTRL_TRANSFERRING)
        write = (transferControl & DSKCTRL_WRT) != 0;
      else
        write = (dskCtrl.examine() & DSKCTRL_WRT) != 0;

      if (write)
        return DISK_WRITE;
      else
        return DISK_READ;
    }
  }
  

  // ==========================================================================
  // Private methods

  /**
   * DMA write transfer to disk.
   * <p>
   * Transfer one block of words from memory to the disk and increment
   * 'address', 'blkno' and 'targct'.
   * 
   * @exception DlxbusError Bus transfer error
   */
  private void dmaWriteBlock() throws DlxbusError
  {
    int[] block = new int[WORDS_PER_BLOCK];
    // collect all data before writing to disk

    int addr = dskDma.examine();
    for (int wordIx = 0; wordIx < WORDS_PER_BLOCK; wordIx++)
    {
      block[wordIx] = busConn.masterRead(addr);
      addr += 4;
    }

    // done, update disk state
    writeBlock(dskBlk.examine(), block);

    // update DMA transfer information
    dskDma.deposit(dskDma.examine() + BYTES_PER_BLOCK);
    dskBlk.deposit(dskBlk.examine() + 1);
    dskCnt.deposit(dskCnt.examine() - 1);
  }


  /**
   * DMA read transfer from disk.
   * <p>
   * Transfer one block of words from disk to memory, and increment
   * 'address', 'blkno' and 'targct'.
   * 
   * @exception DlxbusError Bus transfer error
   */
  private void dmaReadBlock() throws DlxbusError
  {
    int[] block = readBlock(dskBlk.examine());

    // Do DMA transfer
    int addr = dskDma.examine();
    for (int wordIx = 0; wordIx < WORDS_PER_BLOCK; wordIx++)
    {
      busConn.masterWrite(addr, block[wordIx], -1);
      addr += 4;
    }

    // update DMA transfer information
    dskDma.deposit(dskDma.examine() + BYTES_PER_BLOCK);
    dskBlk.deposit(dskBlk.examine() + 1);
    dskCnt.deposit(dskCnt.examine() - 1);
  }

  // ==========================================================================
  // Timer handling

  /**
   * Initialise rotational state.
   */
  private void rotInitialise()
  {
    rotPosition = 0;
  }


  /**
   * Handle rotation update per tick.
   */
  private void rotTick()
  {
    // Next whole sector above the current position, e.g. 5.7 gives 6.
    int s = (int) rotPosition + 1;

    // Stall until next whole number of sector
    if (rotPosition + sectorsPerTick > s)
      rotPosition = (float) s;

    // Rotate
    rotPosition += sectorsPerTick;
    // Wraps to 0 rather than subtracting, so the fractional remainder past the last sector is
    // dropped each revolution.
    if (rotPosition > SECTORS_PER_TRACK)
      rotPosition = 0;
  }


  /**
   * Initialise control part.
   */
  private void ctrlInitialise()
  {
    ctrlNext(CTRL_IDLE);
  }


  /**
   * Move to next state.
   *
   *@param next Next control state
   */
  private void ctrlNext(int next)
  {
    ctrlState = next;

    switch (this.ctrlState)
    {
      case CTRL_IDLE:
      // initiate idle state
      dskCtrl.deposit(DSKCTRL_RDY, (DSKCTRL_RDY | DSKCTRL_GO));

      // generate interrupt request
      if ((dskCtrl.examine() & DSKCTRL_IEN) != 0)
        busConn.intrRequest(dskCtrl.examine() & INTR_PRIORITY_MASK);
      break;

      case CTRL_SEEKING:
      // nothing to be done ..
      break;

      case CTRL_TRANSFERRING:
      // remember rotation position at end of seek
      transferTrack = (int) ctrlTrack;
      transferSector = (int) rotPosition;
      transferControl = dskCtrl.examine();
      break;

      default:
      throw new RuntimeException("Impossible");
    }
  }


  /**
   * Start disk operation.
   * <p>
   * Called whenever DSKCTRL is written with RDY=1, GO=1.
   * <p>
   * Initiates a disk seek operation when the controller is idle.
   */
  private void ctrlStart()
  {
    // Start DSKCTRL (GO)
    switch (ctrlState)
    {
      case CTRL_IDLE:
      // update DSKCTRL: clear RDY and the error flags
      dskCtrl.deposit(0, DSKCTRL_RDY | DSKCTRL_ERRALN | DSKCTRL_ERRDSK | DSKCTRL_ERRNXM);

      ctrlNext(CTRL_SEEKING);
      break;

      // GO while busy is ignored; write() starts only when RDY is set, and RDY is clear while
      // busy.
      case CTRL_SEEKING:
      // ignore
      break;

      case CTRL_TRANSFERRING:
      // ignore
      break;

      default:
    }

  }


  /**
   * Handle rotation and transfer, if any.
   */
  private void ctrlTick()
  {
    int currSector;

    switch (this.ctrlState)
    {
      case CTRL_IDLE:
      // no need to do anything
      break;

      case CTRL_SEEKING:

      // Seek requested
      if (dskCnt.examine() == 0)
      {
        // pseudo seek: cancel straight away
        ctrlNext(CTRL_IDLE);
        break;
      }
      else if (dskBlk.examine() >= BLOCKS_PER_DISK)
      {
        // seek beyond end of platter - return with error and cancel
        dskCtrl.deposit(DSKCTRL_ERRDSK, DSKCTRL_ERRDSK);
        ctrlNext(CTRL_IDLE);
        break;
      }
      else if (ctrlTrack < getDestinationTrack())
      {
        // track number is lower - seek outwards
        ctrlTrack += tracksPerTick;
        if (ctrlTrack > getDestinationTrack())
          ctrlTrack = getDestinationTrack();
      }
      else
      {
        // track number is higher - seek inwards
        ctrlTrack -= tracksPerTick;
        if (ctrlTrack < getDestinationTrack())
          ctrlTrack = getDestinationTrack();
      }

      //
      if (ctrlTrack != getDestinationTrack())
      {
        // still seeking
      }
      else if (rotPosition < getDestinationSector() || rotPosition > getDestinationSector() + 1)
      // rotationally missed the target sector - wait until next revolve
      {
      }
      else
      // at target sector: start transferring
      {
        ctrlNext(CTRL_TRANSFERRING);
      }

      break;

      case CTRL_TRANSFERRING:
      // next sector transfer in progress
      {
        // check if next sector has arrived (increment from the sector at which
        // the seek ended)
        currSector = (transferSector + 1) % SECTORS_PER_TRACK;
        if (rotPosition < currSector || rotPosition > currSector + 1)
        // not yet there ..
        {
        }
        else
        // ended at the current sector - transfer data
        {
          if ((transferControl & DSKCTRL_WRT) > 0)
          {
            // write to disk
            try
            {
              dmaWriteBlock();
            }
            catch (DlxbusError e)
            {
              // DMA not succesful: non-existent memory
              dskCtrl.deposit(DSKCTRL_ERRNXM, DSKCTRL_ERRNXM);
              ctrlNext(CTRL_IDLE);
              break;
            }
          }
          else
          {
            // read from disk
            try
            {
              dmaReadBlock();
            }
            catch (DlxbusError e)
            {
              // DMA not succesful: non-existent memory
              dskCtrl.deposit(DSKCTRL_ERRNXM, DSKCTRL_ERRNXM);
              ctrlNext(CTRL_IDLE);
              break;
            }
          }

          // decide whether to seek again or continue transferring
          if (dskCnt.examine() == 0)
          // done ...
          {
            ctrlNext(CTRL_IDLE);
          }
          else if (ctrlTrack != getDestinationTrack())
          // next tansfer on other track - seek again
          {
            ctrlNext(CTRL_SEEKING);
          }
          else
          // more transfers to be done in this track - continue
          {
            // Re-entering TRANSFERRING latches the current sector again, so following blocks on
            // the track go in successive sectors.
            ctrlNext(CTRL_TRANSFERRING);
          }
        }
      }
      break;

      default:
      break;
    }
  }


  // ==========================================================================

  /**
   * Handle ticks.
   */
  private class TickHandler extends TimerTask
  {
    public void run()
    {
      // <duration> ms have expired ...
      synchronized (DiskComp.this) {
        rotTick();
        ctrlTick();
      }
    }
  }
}
// =========================================================== End-of-Class ====
