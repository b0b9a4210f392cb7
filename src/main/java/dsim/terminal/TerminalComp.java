package dsim.terminal;

import dsim.interfaces.dlxbus.DlxbusError;
import dsim.interfaces.dlxbus.DlxbusPlug;
import dsim.lib.register.Register;
import dsim.lib.register.RegisterTable;
import dsim.lib.util.Dbg;
import dsim.lib.util.Number;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Terminal component of the DSim Simulator
 */
public class TerminalComp {

  /**
   * Instance name of the terminal component.
   */
  private String deviceName;

  /**
   * Base address of this device. The low order address bits are
   * all zero.
   */
  private final int addrBase;

  /**
   * Mask showing which address bits are needed to select a register.
   */
  private final int addrMask = 0xf;

  /**
   * Screen for displaying terminal I/O
   */
  protected Screen screen;

  /**
   * The connection to the DLX bus.
   * All access from the bus is in slaveRead, slaveWrite, slaveExamine
   * and slaveDeposit which are called by the bus component.
   * Interrupts are sent to the bus by intrRequest.
   */
  private DlxbusPlug busConn;


  /**
   * Keyboard control register.
   */
  private Register kbdCtrl;

  /**
   * Keyboard data register.
   */
  private Register kbdData;


  /**
   * Display control register.
   */
  private Register dspCtrl;

  /**
   * Display data register.
   */
  private Register dspData;

  /**
   * Reader of input data file
   */
  private BufferedReader inFile;

  /**
  * Table of registers used to access this terminal.
   */
  public RegisterTable registers;

  /**
   * Writer of output file
   */
  private PrintWriter outFile;


  /**
   * Offset of keyboard control register.
   */
  protected static final int KBDCTRL_OFS = 0x00;

  /**
   * Offset of keyboard data register.
   */
  protected static final int KBDDATA_OFS = 0x04;

  /**
   * Offset of display control register.
   */
  protected static final int DSPCTRL_OFS = 0x08;

  /**
   * Offset of display data register.
   */
  protected static final int DSPDATA_OFS = 0x0C;

  /**
   * Build the registers and bus connection of the terminal
   *
   * @param deviceName the device name provided in 'device' element for this component
   * @param addrBase The base address of this terminal.
   */
  public TerminalComp (String deviceName, int addrBase) {
    Dbg.msg("TerminalComp: name="+deviceName);
    this.deviceName = deviceName;
    // checkAddress compares each address, with its low four bits masked off, against addrBase. A
    // base with any of those bits set therefore matches nothing.
    this.addrBase = addrBase;

    // Create the screen that displays the I/O
    screen = new Screen();

    /*
     * Registers definitions.
     ****************************************************************************
     */

    // The keyboard control register
    kbdCtrl = new Register("kbdCtrl", 0xff00c0) {

      /**
       * Override definition of write method
       */
      public int write (int data, int mask) {
        // Get the normal behaviour of writing to a register
        int returnVal = super.write(data, mask);

        // If there is a pending interrupt ...
        int p = examine();
        // 0x80 is input ready, 0x40 is interrupt enable, and bits 16 to 23 hold the interrupt
        // number. Both flags must be set: 0x0300c0 requests 0x030000.
        if ((p & 0xc0) == 0xc0) {

          // ... send the supplied interrupt request number to the bus
          busConn.intrRequest(p & 0xff0000);
        }

        return returnVal;
      }

    };
    // Initialise the register to zero.
    kbdCtrl.deposit(0);

    // The keyboard data register
    kbdData = new Register("kbdData", 0xff) {

      /**
       * Override definition of read method
       */
      public int read() {
        // Clear the input ready flag
        kbdCtrl.deposit(kbdCtrl.examine() & ~0x80);

        // If a request for interrupts ...
        if ((kbdCtrl.examine()&0x40) !=0) {
          // ... clear the request
          busConn.intrRequest(0);
        }

        // Get the current contents of the kbdData register
        int returnVal = examine();

        // If an input file is being read ...
        if (inFile != null) {
          // The returned value was taken before the next file character is loaded, so the caller
          // gets the old one. The ready flag was cleared first, so write sets it again for the new
          // character. At end of file, or on an error, inFile is dropped and no more characters
          // arrive.
          try {
            // ... read a character from the input file ...
            int c = inFile.read();

            // ... if it is the end of the file ...
            if (c == -1) {
              // ... remember that the file is at the its end
              inFile = null;

            } else {
              // ... put the character into the kbdData register
              write(c);
            }

          } catch (IOException ex) {
            // Remember that the file has reached its end
            inFile = null;
          } // end if error
        } // end if

        // Return the register's original contents
        return returnVal;
      }  // end read()


      /**
       * Override definition of write method
       */
      public int write(int data, int mask) {
        // Store the value without the normal write behaviour
        int returnVal = super.deposit(data, mask);
        
        // Show that there is information ready to be read.
        kbdCtrl.deposit(kbdCtrl.examine() | 0x80);
        
        // If input interrupts are enabled ...
        int p = kbdCtrl.examine();
        // Storing a character always sets ready (0x80), replacing any unread one. An interrupt
        // follows only if enable (0x40) is set.
        if ((p&0x40) != 0) {

          // ... start the input interrupt
          busConn.intrRequest(p&0xff0000);
        }

        return returnVal;
      }  // end write(int, int)

    };
    // kbdData's deposit is not overridden, so this sets zero without touching kbdCtrl.
    kbdData.deposit(0);


    // The display control register
    dspCtrl = new Register("dspCtrl", 0xff0040) {

      /**
       * Override definition of examine method
       */
      public int examine() {
        // Get the normal examine behaviour
        int returnVal = super.examine();
        // The output is always ready ...
        returnVal |= 0x80;
        // Forcing 0x80 means a program polling dspCtrl never has to wait.
        return returnVal;
      }  // end examine()


      /**
       * Override the definition of read method
       */
      public int read() {
        // Get normal behaviour
        int result = super.read();
        // The output is always ready ...
        result |= 0x80;
        return result;
      }  // end read()


      /**
       * Override the definition of write method
       */
      public int write(int data, int mask) {
        // Store the value without the normal write behaviour
        int returnVal = super.deposit(data, mask);

        // After each write, send an interrupt request ...
        int p = dspCtrl.examine();
        // p comes from the overridden examine, which always has 0x80 set, so only the enable bit
        // 0x40 decides. If it is set, the number in bits 16 to 23 is raised; if not, any request
        // is withdrawn with 0.
        if ((p&0xc0)==0xc0) {
          busConn.intrRequest(p&0xff0000);
        } else {
          busConn.intrRequest(0);  // reset irequ
        }

        return returnVal;
      }  // end write()

    };
    // Initialise the register with the output ready bit set.
    dspCtrl.deposit(128);


    // The display data register
    dspData = new Register("dspData", 0xff) {

      /**
       * Override the deposit method
       */
      public int deposit (int v, int mask) {

        // Overwrite the register with the new value
        int returnVal = super.deposit(v, mask);

        // Output that character to the screen
        screen.putChar((char) v);

        // Because deposit also prints, the initial deposit(0) and reset send character 0 to the
        // screen, which putChar ignores.
        return returnVal;
      }

      /**
       * Override definition of write method
       */
      public int write(int data, int mask) {
       // Get the normal behaviour of writing to a register
        int returnVal = super.write(data, mask);
        
        // Show that writing can continue.
        dspCtrl.deposit(dspCtrl.examine() | 0x80);

        // If the display output is being redirected to a file ...
        if (outFile!=null) {
          // Only writes reach the file. A deposit shows the character on the screen alone.
          outFile.write((char)data);
        }

        // Output that character to the screen
        screen.putChar((char)data);

        return returnVal;
      }  // end write(int, int)

    };
    // Initialise the register to zero.
    dspData.deposit(0);

    /*
     * Connections definitions.
     ****************************************************************************
     */

    // The bus connection to the terminal
    busConn = new DlxbusPlug("dlxbus") {

      /**
       * Return the base address of the Terminal in the DLX address space.
       */
      public int getAddrBase() {
        return addrBase;
      }


      /**
       * Return the address mask containing the bits that select an individual register.
       */
      public int getAddrMask() {
        // Bits 0 to 3 select the register; checkAddress matches the rest against addrBase.
        return addrMask;
      }


      /**
       * Slave reset method for this component.
       */
      public void slaveReset() {
        if (Dbg.isEnabled) {
          Dbg.msg("TerminalComp.reset");
        }
        // A bus reset does the same as the reset command.
        TerminalComp.this.reset();
      }


      /**
       * Read method for this component.
       *
       * @param addr Address to read, a physical address
       * @return the value at addr
       */
      public int slaveRead (int addr)
          throws DlxbusError {

        // Ensure the address is good
        checkAddress(addr);

        // Offsets 0x0, 0x4, 0x8 and 0xC select the four registers; checkAddress refuses any
        // other low bits, e.g. base+0x2.
        switch (addr&addrMask) {

          case KBDCTRL_OFS:
            // Read the keyboard's control register
            return kbdCtrl.read();

          case KBDDATA_OFS:
            // Read the keyboard's data register
            return kbdData.read();

          case DSPCTRL_OFS:
            // Read the screen's control register
            return dspCtrl.read();

          case DSPDATA_OFS:
            // Read the screen's data register
            return dspData.read();

          default:
            throw new RuntimeException("Impossible!");
        }  // end switch
      }  // end slaveRead()


      /**
       * Write method for this component.
       *
       * @param addr Physical address to write
       * @param data  Value to write to physical address addr
       * @param mask  1-bits showing which bits in physical memory at addr to replace
       * @return The original value of the register that was altered
       */
      public int slaveWrite(int addr, int data, int mask)
          throws DlxbusError {
        // Ensure the address is good
        checkAddress(addr);

        switch (addr&addrMask) {

          case KBDCTRL_OFS:
            // Write to the keyboard's control register
            return kbdCtrl.write(data,mask);

          case KBDDATA_OFS:
            // Write to the keyboard's data register
            return kbdData.write(data,mask);

          case DSPCTRL_OFS:
            // Write to the display's control register
            return dspCtrl.write(data,mask);

          case DSPDATA_OFS:
            // Write to the display's data register
            return dspData.write(data,mask);

          default:
            throw new RuntimeException("Imposible!");

        }  // end switch
      }  // end slaveWrite()


      /**
       * Slave examine method for this component.
       *
       * @param addr Address to read, a physical address.
       * @return the value at addr.
       */
      public int slaveExamine (int addr)  throws DlxbusError {
        checkAddress(addr);

        // Examine bypasses read, so no flag is cleared and no file character is consumed.
        switch (addr&addrMask) {

          case KBDCTRL_OFS:
            // Examine the keyboard's control register
            return kbdCtrl.examine();

          case KBDDATA_OFS:
            // Examine the keyboard's data register
            return kbdData.examine();

          case DSPCTRL_OFS:
            // Examine the display's control register
            return dspCtrl.examine();

          case DSPDATA_OFS:
            // Examine the display's data register
            return dspData.examine();

          default:
            throw new RuntimeException("Impossible!");
        }  // end switch
      }  // end slaveExamine()


      /**
       * Slave deposit method for this component.
       *
       * @param addr Physical address to write.
       * @param data  Value to write to physical address addr.
       * @param mask  1-bits showing which bits in physical memory at addr to replace.
       * @return  The original value at the physical address modified.
       */
      public int slaveDeposit (int addr, int data, int mask)   throws DlxbusError {
        checkAddress(addr);

        switch (addr&addrMask) {

          case KBDCTRL_OFS:
            // Deposit into the keyboard's control register
            return kbdCtrl.deposit(data,mask);

          case KBDDATA_OFS:
            // Deposit into the keyboard's data register
            return kbdData.deposit(data,mask);

          case DSPCTRL_OFS:
            // Deposit into the display's control register
            return dspCtrl.deposit(data,mask);

          // This deposit still prints the character on the screen, but not to the output file.
          case DSPDATA_OFS:
            // Deposit into the display's data register
            return dspData.deposit(data,mask);

          default:
            throw new RuntimeException("Impossible!");
        }  // end switch
      }  // end slaveDeposit()


      /**
       * This component does not handle interrupt requests, only sends them.
       */
      public boolean intrHandler() {
        // Returning false tells the bus that this device handles no interrupts.
        return false;
      }

      // This component receives no interrupts to indicate.
      public void intrIndication(int number) {
        throw new RuntimeException("Impossible!");
      }

    };

    /*
     * Register table definition.
     ****************************************************************************
     */
    registers = new RegisterTable(4);
    // These are the register names that the deposit and examine commands look up.
    registers.put(kbdCtrl);
    registers.put(kbdData);
    registers.put(dspCtrl);
    registers.put(dspData);

    Dbg.msg("TerminalComp: ...completed");
  }  // end TerminalComp(String, int)


  /**
   * Does nothing.
   */
  public void destroy() {
  }


  /**
   * Open the output file, possibly overwriting an existing file of the same name.
   */
  public void fwrite (String outFileName) {
    // If we already have an output file open ...
    if (outFile!=null) {
      // ... close (and flush to disk) that file
      outFile.flush();
      // The previous file is flushed and closed before a new one replaces it.
      outFile.close();
    }

    // FileWriter truncates an existing file. On failure outFile stays null, so display output goes
    // to the screen only.
    try {
      // Open the new output file
      outFile = new PrintWriter(new BufferedWriter(new FileWriter(outFileName)));

    } catch (IOException ex) {
      // Show the user the error
      System.err.println(deviceName + " fwrite: " + ex);

      // Remember that there is no open output file
      outFile = null;
    }  // end try

  }  // end fwrite(String)


  /**
   * Open the input file, and place its first character into the kbdData register.
   */
  public void fread (String inFileName)
      throws FileNotFoundException {
    // If there is an existing input file ...
    if (inFile!=null) {
      try {
        // ... close that input file
        inFile.close();

      } catch (IOException ex) {
        // ignore any error
      }  // end try
    }  // end if

    // Opening and the first read share one try, so any failure is reported on standard error and
    // leaves inFile null. The first character goes through write, so the ready flag is set and an
    // interrupt may be raised at once; an empty file gives no character.
    try {
      // Open the new input file
      inFile = new BufferedReader(new FileReader(inFileName));

      // Provide the first piece of data from the input file
      int c = inFile.read();
      if (c == -1) {
        inFile.close();
        inFile = null;
      } else {
        kbdData.write(c);
      }

    } catch (IOException ex) {
      // Show the user the error
      System.err.println(deviceName + " fread: " + ex);

      // Remember that there is no active input file
      inFile = null;
    }  // end try

  }  // end fread(String)


  /**
   * Close any open input or output files.
   */
  public void fclose() {
    try {
      // If there is an open input file ...
      if (inFile!=null) {
        // ... close the input file
        inFile.close();
      }  // end if

      // If there is an open output file ...
      if (outFile!=null) {
        // ... ensure that all its data is written to disk and then close that file.
        outFile.flush();
        outFile.close();
      } // end if

    } catch (IOException ex) {
      // Show user the error
      System.err.println(deviceName + " fclose: " + ex);
    } // end try

  }  // end fclose()


  /**
   * Check for address out of range
   *
   * The address is out of range if:
   *   - the high order bits down to the address mask of the
   *     address do not match the register base address
   *     of this component
   *
   * @param addr The address to check
   *
   * @exception dsim.interfaces.dlxbus.DlxbusError addr is out of range
   */
  private void checkAddress (int addr)
    throws DlxbusError {

    // Compare the bits of the address above the bits of the address
    // defined by the address mask with the base register
    // address of this device.
    if ((addr & ~addrMask) != addrBase || (addr & 3) != 0) {

      // With base 0x1000, 0x100C is accepted and 0x1010 fails, since 0x1010 & ~0xf is 0x1010;
      // 0x1002 fails as it is no register's address.
      throw new DlxbusError("Non-existent memory: "
                            + Number.toHexString(addr));
    }  // end if

  }  // end checkAddress


  /**
   * Initialise terminal: set its registers to their initial values and delete
   * the contents of the Screen.
   */
  public void reset() {
    // Initialise kbdData
    kbdData.deposit(0);
    
    // Initialise kbdCtrl.  Reset all bits.
    kbdCtrl.deposit(0);

    // Writing can always continue.
    dspCtrl.deposit(128);

    // Initialise dspData
    dspData.deposit(0);

    // Empty the screen
    screen.reset();
  }


  /**
   * Get the Screen object corresponding to this Terminal Component.
   */
  public Screen getScreen() {
    return screen;
  }

  /**
   * Process a key typed in the screen: write it to the keyboard data register.
   */
  public void keyTyped (char key) {
    // write, not deposit, so the ready flag and interrupt behave as for file input. An unread key
    // is overwritten.
    kbdData.write(key);
  }

  /**
   * Get the instance name of this terminal component.
   */
  public String getName() {
    return deviceName;
  }

  /**
   * Get a connector to the terminal makes connections using only the
   * protocol dlxbus.
   *
   * @param protocol the protocol this component is implementing
   */
  public DlxbusPlug getConnector (String protocol) {
    // If the requested protocol matches ours ...
    if (busConn.getName().equals(protocol)) {
      // ... return that link.
      return busConn;
    }

    // The requested link was not found
    return null;
  }
}
