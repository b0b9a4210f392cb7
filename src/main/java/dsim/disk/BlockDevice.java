package dsim.disk;

/**
 * The interface to a generic block I/O device.
 * <p>A block device is essentially a non-volatile memory where data
 * is stored as an array of blocks.  Implementing classes must store the blocks
 * in such a way that any block can be accessed randomly and without any significant
 * delay.
 *
 */

public interface BlockDevice {

  /**
   * Returns the number of blocks on the device.
   */
  public int getBlockCount();


  /**
   * Returns the block size in bytes.
   */
  public int getBlockSize();

  /**
   * Clears all blocks from the media.
   */
  public void clear();

  /**
   * Given the BlockIndex, this method returns a copy of the given block
   * as an array of <code>int</code>s.
   *
   * @param blockIx The index of the block that must be returned.
   * @return A copy of the block.
   */
  public int[] getBlock(int blockIx);

  /**
   * Given the BlockIndex, block is written to the device.
   * Implementing classes may assume that they can keep a reference to
   * block without making a clone.
   *
   * @param block   The block to write to the device as an array of <code>int</code>s.
   * @param blockIx The index of the block.
   */
  public void setBlock(int[] block, int blockIx);
}
