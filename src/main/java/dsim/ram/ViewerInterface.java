package dsim.ram;

/**
 * Interface between RamComp and RamViewer.
 */
public interface ViewerInterface {
    /**
     * Connects and updates a RamViewer object to the RamComp.
     *
     * @param mv a RamViewer object.
     */
    public void connectViewer(RamViewer mv);
	
	/**
	 * Examines contents of memory at an address.
	 *
	 * @param addr address to examine.
	 */
	public int examine(int addr);
	
	/**
	 * Deposits contents into memory at an address.
	 *
	 * @param addr address to deposit into.
	 * @param value new value after masking.
	 * @param mask bitmask of value to use.
	 */
	public void deposit(int addr, int value, int mask);
}
