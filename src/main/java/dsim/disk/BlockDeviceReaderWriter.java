package dsim.disk;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * The common interface to all classes capable of reading or writing BlockDevices.
 *
 */

public interface BlockDeviceReaderWriter {

  /**
   * Reads the BlockDevice from the source.  Blocks must be stored
   * by using the {@link BlockDevice#setBlock setBlock()} method.
   *
   * @throws IOException               Could be thrown by the supplied reader.
   * @throws BlockFileFormatException  Thrown if the file is not in the expected format, and could
   *                                   not be understood.
   */
  public void read(Reader source, BlockDevice dev) throws IOException, BlockFileFormatException;

  /**
   * Writes out all blocks currently in the BlockDevice.
   *
   * @throws IOException  Could be thrown by the supplied writer.
   */
  public void write(Writer target, BlockDevice dev) throws IOException;

}
