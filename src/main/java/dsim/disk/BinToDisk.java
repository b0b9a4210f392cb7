/*
 * Converts a raw binary file into the text disk-image format. It reads up to one disk's worth of
 * bytes, packs each four bytes big-endian into an int word, and stores the words block by block on
 * a new DiskComp. It then writes that device out through BlockDeviceTextReaderWriter. It exits
 * with 1 on missing arguments or an I/O error, and with 0 on success.
 */
package dsim.disk;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

public class BinToDisk {

  public static void main(String[] args) {

    if (args.length < 2) {
      System.err.println("Usage: BinToDisk <infile> <outfile>");
      System.exit(1);
    }

    String infile = args[0];
    String outfile = args[1];
    BlockDevice device = new DiskComp("hd", -0xe0);
    BlockDeviceTextReaderWriter blockDeviceRW = new BlockDeviceTextReaderWriter();
    int blocks = 0;

    try {

      // read 0.5Mb of data
      byte[] rawData = new byte[DiskComp.BLOCKS_PER_DISK * DiskComp.BYTES_PER_BLOCK];

      FileInputStream memfis = new FileInputStream(infile);
      int actualBytesRead = memfis.read(rawData);
      memfis.close();
      System.out.println("Read " + actualBytesRead + " bytes");

      // move into blocks

      blocks = (actualBytesRead + DiskComp.BYTES_PER_BLOCK - 1) / DiskComp.BYTES_PER_BLOCK;

      // The ceiling division above counts a trailing partial block as a whole one: 600 bytes with
      // 256-byte blocks gives (600+255)/256 = 3. The unread tail of that block stays zero, because
      // a new array is zero-filled.
      for (int i = 0; i < blocks; i++) {

        // unwrap each 256 bytes/64 words into the block
        int[] block = new int[64];
        int offset = (i * DiskComp.BYTES_PER_BLOCK);

        for (int j = 0; j < 64; j++) {
          // The masks drop the sign extension of Java's signed bytes, so the bytes 0x12 0x34 0x56
          // 0xFF become 0x123456FF.
          int word =
                  ((rawData[offset + j * 4 + 0] << 24) & 0xFF000000)
                          | ((rawData[offset + j * 4 + 1] << 16) & 0x00FF0000)
                          | ((rawData[offset + j * 4 + 2] << 8) & 0x0000FF00)
                          | ((rawData[offset + j * 4 + 3] << 0) & 0x000000FF);

          block[j] = word;

        }

        // fill up the block on the storage
        device.setBlock(block, i);

      }

      // save it in a text file
      try (FileWriter fwo = new FileWriter(outfile)) {
        System.out.println("Before writing");
        blockDeviceRW.write(fwo, device);
        System.out.println("After writing");
      }

      System.out.println("After close");

      System.exit(0);

    } catch (IOException e) {
      System.out.println(e);
      System.exit(1);
    }

  }
}
