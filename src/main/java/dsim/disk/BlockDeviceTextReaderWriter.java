package dsim.disk;

import dsim.lib.util.Number;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.StringTokenizer;

/**
 * A class for writing out and reading in the contents of a BlockDevice
 * from a text source.
 * <p>The text starts with the header <code>BLOCKSIZE: n</code>, where n is the
 * block size in bytes.
 * Each stored block follows as its block index in hex with a trailing ':',
 * then its bytes as hex values separated by whitespace, <code>ROW_WIDTH</code>
 * words per row.
 * A token beginning with "//" starts a comment that runs to the end of the line;
 * the writer uses this to print the ascii form of each row.
 *
 */
public class BlockDeviceTextReaderWriter {

  /**
   * Number of words written per text row before the ascii comment and line break.
   */
  private static final int ROW_WIDTH = 4;

  private static final byte EOF = '\032';
  private static final byte LF = 10;
  private static final byte CR = 13;

  // Starting state, read headers
  private static final int INIT = 0;
  // Read BLOCKSIZE
  private static final int FOUND_HEADER = 1;
  // Read BLOCKSIZE: BYTES
  private static final int FOUND_HEADER_VALUE = 2;
  // Looking for next Block Index or else return to value
  private static final int READ_BLOCK_NUMBER = 3;
  private static final int FOUND_BYTE1 = 4;
  private static final int FOUND_BYTE2 = 5;
  private static final int FOUND_BYTE3 = 6;
  private static final int FOUND_BYTE4 = 7;

  /**
   * Reader state lives in static fields, so two reads running at once would corrupt each other.
   */
  private static int readState;
  private static String readToken;
  private static int readBlockIx;       // Current BlockIndex read
  private static int readCurrentWord;   // word currently being read
  private static int readBytesRead;     // Numbers of bytes read for current block
  private static int readLineNr;        // Line number we are reading
  private static int readBlockSizeBytes; // Number of bytes per block
  private static BlockDevice readDevice;    // Where the blocks are written to
  private static int readBlock[];       // Current block read


  /**
   * Writes the BLOCKSIZE header, then every block that getBlock returns as non-null, each byte as
   * hex.
   */
  public static void write(Writer target, BlockDevice dev) throws IOException {
    PrintWriter out = new PrintWriter(target);

    int blockCnt = dev.getBlockCount();
    int blockSizeBytes = dev.getBlockSize();

    int word;
    String ascii = new String("");
    out.write("BLOCKSIZE: " + blockSizeBytes + "\n\n");

    for (int blockIx = 0; blockIx < blockCnt; blockIx++) {
      int[] block = dev.getBlock(blockIx);
      if (block != null) {
        out.print(Number.toHexString(blockIx) + ":\n ");
        for (int i = 0; i < block.length; i++) {
          word = block[i];
          // Casting to byte keeps only the low eight bits of the shifted word, giving bytes in
          // big-endian order.
          out.print(Number.toHexString((byte) (word >> 24)));
          out.print(' ');
          out.print(Number.toHexString((byte) (word >> 16)));
          out.print(' ');
          out.print(Number.toHexString((byte) (word >> 8)));
          out.print(' ');
          out.print(Number.toHexString((byte) word));
          out.print(' ');
          out.print(' ');
          ascii += wordToAscii(word);

          // After every fourth word the row ends with a "//" comment holding the ascii form, which
          // the reader skips.
          if (((i + 1) % ROW_WIDTH == 0) && (i != 0)) {
            out.print("//" + ascii);
            ascii = new String("");
            out.print("\n ");
          }

        }
        // A final row shorter than ROW_WIDTH words gets no ascii comment.
        out.println();
      }

    }
    out.flush();
  }

  /**
   * Maps the four bytes of a word to chars, most significant first, with control characters
   * replaced by spaces so each row stays on one line.
   */
  private static String wordToAscii(int w) {
    char[] chars = new char[4];

    chars[0] = (char) (byte) (w >> 24);
    chars[1] = (char) (byte) (w >> 16);
    chars[2] = (char) (byte) (w >> 8);
    chars[3] = (char) (byte) (w);

    for (int i = 0; i < chars.length; i++) {
      if (Character.getType(chars[i]) == Character.CONTROL) {
        // Remove control chars
        chars[i] = ' ';
      }
    }
    return new String(chars);
  }

  /**
   * Must run before any token is consumed; it also clears the device, so a failed read leaves it
   * partly loaded rather than unchanged.
   */
  private static void readInitialise(BlockDevice dev) throws BlockFileFormatException {

    readNext(INIT);
    readCurrentWord = 0;
    readBytesRead = 0;
    readLineNr = 1; // line numbers start at 1
    readDevice = dev;
    readBlockSizeBytes = readDevice.getBlockSize();
    // Blocks hold int words, so the array length is the byte size over four; e.g. 256 bytes gives
    // 64 words.
    readBlock = new int[readBlockSizeBytes / 4];

    // Clear existing blocks
    dev.clear();
  }

  /**
   * Enters newState and acts on the current token; any malformed token raises
   * BlockFileFormatException with the current line.
   */
  private static void readNext(int newState) throws BlockFileFormatException {


    // Move into new state and make any necessary actions
    readState = newState;

    switch (readState) {
      case INIT:
        return;

      case FOUND_HEADER:
        if (!readToken.equalsIgnoreCase("BLOCKSIZE:")) {
          throw new BlockFileFormatException(readLineNr,
                  "Expected BLOCKSIZE:, found '" + readToken + "'.");
        }
        return;

      case FOUND_HEADER_VALUE:
        int parsedSize;

        try {
          parsedSize = Integer.parseInt(readToken);

        } catch (NumberFormatException e) {
          throw new BlockFileFormatException(readLineNr,
                  "BlockSize is not a valid number: " + readToken + ".");
        }

        // The header must match the device block size exactly, so a file cannot be loaded into a
        // device with a different size.
        if (parsedSize != readBlockSizeBytes) {
          throw new BlockFileFormatException(readLineNr, "File contains blocks of size " +
                  parsedSize + " device expects" + readBlockSizeBytes + ".");
        }
        return;

      case READ_BLOCK_NUMBER:
        // The BlockIndex should end with a ':' and have atleast length of 1
        if (readToken.endsWith(":") && (readToken.length() > 1)) {
          try {
            readBlockIx = Number.parseHexInt(readToken.substring(0,
                    readToken.length() - 1)); // Remove trailing ':'

          } catch (NumberFormatException e) {
            throw new BlockFileFormatException(readLineNr, "Invalid BlockIndex: " + readToken +
                    ".");
          }
          if (readBlockIx < 0) {
            throw new BlockFileFormatException(readLineNr, "BlockIndex must be positive.  Found: " +
                    readBlockIx + ".");
          }
        } else {
          throw new BlockFileFormatException(readLineNr, "Expected BlockIndex, found '" +
                  readToken + "'.");
        }
        return;

      case FOUND_BYTE1:
        try {
          int byteVal = Number.parseHexByte(readToken);

          readCurrentWord |= (0xFF & byteVal) << 24;

          readBytesRead++;

        } catch (NumberFormatException e) {
          throw new BlockFileFormatException(readLineNr, "Invalid byte value: '" + readToken + "'.");
        }
        return;

      case FOUND_BYTE2:
        try {
          int byteVal = Number.parseHexByte(readToken);

          readCurrentWord |= (0xFF & byteVal) << 16;

          readBytesRead++;

        } catch (NumberFormatException e) {
          throw new BlockFileFormatException(readLineNr, "Invalid byte value: '" + readToken + "'.");
        }

        return;

      case FOUND_BYTE3:
        try {
          int byteVal = Number.parseHexByte(readToken);

          readCurrentWord |= (0xFF & byteVal) << 8;

          readBytesRead++;

        } catch (NumberFormatException e) {
          throw new BlockFileFormatException(readLineNr, "Invalid byte value: '" + readToken + "'.");
        }
        return;

      case FOUND_BYTE4:
        //set the word into the block
        int position = (readBytesRead / 4);

        try {
          int byteVal = Number.parseHexByte(readToken);

          readCurrentWord |= (0xFF & byteVal) << 0;

          readBytesRead++;

        } catch (NumberFormatException e) {
          throw new BlockFileFormatException(readLineNr, "Invalid byte value: '" + readToken + "'.");
        }

        // Store the word into the current block
        readBlock[position] = readCurrentWord;

        // A full block is handed to the device, then a new array is made, because setBlock may
        // keep the reference it is given.
        if (readBytesRead == readBlockSizeBytes) {
          // Current block has been fully read
          readDevice.setBlock(readBlock, readBlockIx);

          readBlock = new int[readBlockSizeBytes / 4];

        }

        return;

      default:
        throw new RuntimeException("Impossible");
    }
  }

  /**
   * Advances the state machine by one token; after a fourth byte it starts either a new word or,
   * on a full block, a new block index.
   */
  private static void readToken() throws BlockFileFormatException {

    // handle states divide based off current state
    switch (readState) {
      case INIT:
        // Looking for HEADER, expect it is BLOCKSIZE:
      {
        readNext(FOUND_HEADER);
        return;
      }

      case FOUND_HEADER:
        readNext(FOUND_HEADER_VALUE);
        return;

      case FOUND_HEADER_VALUE:
        readNext(READ_BLOCK_NUMBER);
        return;

      case READ_BLOCK_NUMBER:
        readNext(FOUND_BYTE1);
        return;

      case FOUND_BYTE1:
        readNext(FOUND_BYTE2);
        return;

      case FOUND_BYTE2:
        readNext(FOUND_BYTE3);
        return;

      case FOUND_BYTE3:
        readNext(FOUND_BYTE4);
        return;

      case FOUND_BYTE4:
        // Clear final word
        readCurrentWord = 0;
        // readBytesRead is reset only here, at a block boundary, so the final check can tell a
        // complete last block from a partial one.
        if (readBytesRead == readBlockSizeBytes) {
          // Reset our read bytes counter
          readBytesRead = 0;
          readNext(READ_BLOCK_NUMBER);

        } else {
          readNext(FOUND_BYTE1);

        }
        return;

      default:
        throw new RuntimeException("Impossible");
    }
  }


  /**
   * Reads the text format into dev; tokens after a "//" token on the same line are ignored.
   */
  public static void read(Reader source, BlockDevice dev) throws IOException, BlockFileFormatException {
    BufferedReader in = new BufferedReader(source);

    dev.getBlockCount();

    String line = in.readLine();
    StringTokenizer tok = new StringTokenizer(line == null ? "" : line);
    boolean comment = false;
    readInitialise(dev);

    while (line != null) {

      while (!tok.hasMoreTokens() && line != null) {
        line = in.readLine();
        if (line != null) {
          tok = new StringTokenizer(line);
          readLineNr++;
        }
        // A comment runs only to the end of its line, so the flag clears whenever a new line is
        // fetched.
        comment = false;
      }

      if (tok.hasMoreTokens()) {
        readToken = tok.nextToken();
      } else {
        //EOF
        break;
      }

      // At this point, we have a token.

      if (readToken.startsWith("//")) {
        //DO NOT perform action on comments
        comment = true;
      }

      if (!comment) {
        readToken();
      }
    }


    // Ensure final state is not ambiguous
    switch (readState) {
      case INIT:
        // Device was supposed to have at least a header of "BLOCKSIZE: INT"
        throw new BlockFileFormatException(readLineNr, "Could not find block size header.");

      case FOUND_HEADER:
        // Works in conjunction with above -- same throw exception
        throw new BlockFileFormatException(readLineNr, "Could not find block size header value.");

      // A file with a header but no blocks is accepted and leaves the device cleared.
      case FOUND_HEADER_VALUE:
        // Nothing to be done
        return;

      case READ_BLOCK_NUMBER:
      case FOUND_BYTE1:
      case FOUND_BYTE2:
      case FOUND_BYTE3:
      case FOUND_BYTE4:
        // Verify we only have fully read blocks.  Do not handle incomplete blocks as they make
        // the device state unknown
        if (readBytesRead == readBlockSizeBytes) {
          return;
        } else {
          throw new BlockFileFormatException(readLineNr, "Incomplete block: Number of bytes read" +
                  " didn't match the expected block size.");
        }

      default:
        throw new RuntimeException("Impossible");
    }
  }
}
