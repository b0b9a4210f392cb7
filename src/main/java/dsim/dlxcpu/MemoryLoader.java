package dsim.dlxcpu;

import dsim.interfaces.dlxbus.DlxbusError;
import dsim.interfaces.dlxbus.DlxbusPlug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/** Memory image loader for ABS files.
 */
public class MemoryLoader {
    /** Parse an abs file and load the memory bus.
     *
     * @param mem Memory bus to load.
     * @param cpu Cpu module being modified.
     * @param s Stream to read the file from.
     * @return Number of bytes loaded.
     */
    public static int loadFile(DlxbusPlug mem, DlxcpuComp cpu,
            FileInputStream s) throws MemoryLoaderException {
        InputStreamReader isr = null;
        BufferedReader r = null;
        String line;
        // Only the first non-blank line may be the .abs header; every later line is parsed as a
        // block record.
        boolean firstLine = true;
        // True between the header and the .start record; data records are accepted only while it
        // is set.
        boolean blockParsing = false;
        // Set once a .start record has been read, so end of file after it is a normal finish.
        boolean blockAllowsStart = false;
        int num_loaded = 0;

        try {
            isr=new InputStreamReader(s);
            r=new BufferedReader(isr);

            do {
                line = r.readLine();
                if (line == null) {
                    // End of file is accepted after the header, with or without a .start record; a
                    // file that is empty or only blank has no header and is rejected.
                    if (blockParsing == true || blockAllowsStart == true) break;
                    else throw new MemoryLoaderException(
                            "End of file encountered prematurely");
                }
                // Lowercasing makes ".ABS", ".Start" and hex digits case-insensitive.
                line = line.toLowerCase();
                StringTokenizer st = new StringTokenizer(line);
                // Blank or whitespace-only lines are skipped anywhere, even before the header.
                if (st.hasMoreTokens() == false) continue;
                if (firstLine == true) {
                    // check first line
                    if (st.nextToken().equals(".abs") == false) {
                        throw new MemoryLoaderException(
                            ".abs record missing");
                    }
                    if (st.hasMoreTokens() == true) {
                        throw new MemoryLoaderException(
                            "Extraneous characters after .abs");
                    }
                    firstLine = false;
                    blockParsing = true;
                } else if (blockParsing == false) {
                    // Any non-blank line after the .start record is rejected, so .start must be
                    // the last record.
                    throw new MemoryLoaderException(
                        "Extraneous lines after .Start");
                } else {
                    // parse a block line
                    String recordType = st.nextToken();
                    // startsWith also matches a token such as ".start100" with no space;
                    // parseStart cuts six characters off the whole trimmed line, so both spellings
                    // yield the same address.
                    if (recordType.startsWith(".start") == true) {
                        int start_addr = parseStart(line.trim());
                        // The cpu may be null, in which case memory is loaded and the start
                        // address is parsed but dropped.
                        if (cpu != null) cpu.setProgramCounter(start_addr);
                        blockParsing = false;
                        blockAllowsStart = true;
                    } else {
                        // A data record is an address token followed by zero or more hex bytes
                        // stored at consecutive addresses.
                        int addr = parseAddress(recordType);
                        while (st.hasMoreTokens()) { 
                            byte dSrc = parseByte(st.nextToken());
                            // load the byte lane correctly.
                            try {
                                // Bytes sit big-endian in the 32-bit word: address offset 0 goes
                                // to bits 31..24 and offset 3 to bits 7..0. For addr 0x1002, shift
                                // = 24 - (2 << 3) = 8, so the data is placed at bits 15..8 and the
                                // enable mask is 0xff00.
                                int shift = 24 - ((addr & 0x3) << 3);
                                mem.masterDeposit(
                                    addr,
                                    ((dSrc & 0xff) << shift),
                                    (0xff << shift));
                                // Counts only bytes the bus accepted; a failure aborts the whole
                                // load with bytes already written left in memory.
                                num_loaded++;
                            } catch (DlxbusError e) {
                                throw new MemoryLoaderException(
                                    "Error loading program: address "
                                    + Long.toHexString(addr&0xffffffffL)
                                    + " in the file refers to non-existent "
                                    + "memory.");
                            }
                            // Incrementing past 0xffffffff wraps to 0 as an int, with no check.
                            addr++;
                        }
                    }
                }
            } while (true);
        } catch (IOException e) {
            e.printStackTrace();
            // An I/O failure ends the process instead of reaching the caller as a
            // MemoryLoaderException.
            System.exit(1);
        } finally {
            try {
                if (r != null) r.close();
                // Closing the reader also closes the stream passed in, so callers receive a closed
                // stream.
                if (isr != null) isr.close();
            } catch (IOException e) {
                e.printStackTrace();
                System.exit(1);
            }
        }
        // Bytes from every data record, including records holding no bytes, which add zero.
        return num_loaded;
    }

    /** Parse an abs file and load the memory bus.
     *
     * @param mem Memory bus to load.
     * @param cpu Cpu module being modified.
     * @param f File to be read from.
     * @return Number of bytes loaded.
     */
    public static int loadFile(DlxbusPlug mem, DlxcpuComp cpu, File f)
            throws MemoryLoaderException {
        FileInputStream s = null;
        int num_loaded = 0;

        try {
            s = new FileInputStream(f);
            num_loaded = loadFile(mem, cpu, s);
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(1);
        } finally {
            try {
                // s is null here if the FileInputStream constructor threw, so this close would
                // throw a NullPointerException.
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
                System.exit(1);
            }
        }
        return num_loaded;
    }

    /** Parse an abs file and load the memory bus.
     *
     * @param mem Memory bus to load.
     * @param cpu Cpu module being modified.
     * @param fileName Name of the file to read.
     */
    public static void loadFile(DlxbusPlug mem,
                                DlxcpuComp cpu,
                                String fileName)
            throws FileNotFoundException, MemoryLoaderException {
        FileInputStream s = null;

        // Opened outside the try so a missing file reaches the caller as FileNotFoundException.
        s = new FileInputStream(fileName);

        try {
            // The byte count is discarded in this overload.
            loadFile(mem, cpu, s);
        } catch (MemoryLoaderException e) {
            try {
                s.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            throw e;
        }
    }


    /** Parse a data record.
     *
     * @param s Data record to parse.
     * @return Value.
     */
    private static byte parseByte(String s) throws MemoryLoaderException {
        int i;

        try {
            i = Integer.parseInt(s, 16);
        } catch (NumberFormatException e) {
            throw new MemoryLoaderException("Format error in data byte: " + s);
        }
        // Parsing accepts any hex width and a sign, so "-1" or "100" parse and must be rejected
        // here; the result must fit 0..0xff.
        if (i < 0 || i > 0xff) {
            throw new MemoryLoaderException("Data value out of range: " + i);
        }
        // Values 0x80..0xff become negative bytes; the caller masks with 0xff to undo the sign
        // extension.
        return((byte) i);
    }

    /** Parse an address record.
     *
     * @param s Address record to parse.
     * @return Value.
     */
    private static int parseAddress(String s) throws MemoryLoaderException {
        long l;

        try {
            l = Long.parseLong(s, 16);
        } catch (NumberFormatException e) {
            throw new MemoryLoaderException("Format error in address: " + s);
        }
        // Parsed as a long so the full unsigned 32-bit range fits; values above 0x7fffffff wrap to
        // negative ints when cast.
        if (l < 0 || l > 0xffffffffL) {
            throw new MemoryLoaderException("Address out of range: " + l);
        }
        return((int) l);
    }

    /** Parse a start record.
     *
     * @param s Start record to parse.
     * @return Value.
     */
    private static int parseStart(String s) throws MemoryLoaderException {
        long l;
        // Skips the six characters of ".start" and takes the rest of the line as the address, so
        // extra tokens after it make a format error.
        String saddr = s.substring(6).trim();

        try {
            l = Long.parseLong(saddr, 16);
        } catch (NumberFormatException e) {
            throw new MemoryLoaderException(
                "Format error in start address: " + saddr);
        }
        if (l < 0 || l > 0xffffffffL) {
            throw new MemoryLoaderException("Address out of range: " + l);
        }
        return((int) l);
    }

}
