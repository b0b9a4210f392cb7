package dsim.disk;

// ==========================================================================
/** Interface between the DiskComp and its viewer.
 *
*/
public interface ViewerInterface
{

	/** Connect to a {@link DiskViewer} */
	public void connectViewer(DiskViewer viewer);

	/** Read block data from disk.
	 */
	public int[] readBlock(int blkno);

	/** Write block data to a disk.
	 */
	public void writeBlock(int blkno, int [] data);

}
