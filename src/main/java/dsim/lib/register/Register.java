package dsim.lib.register;

import java.util.Observable;

/**
 * A cpu register.
 * 
 * 
 *         Division of labor: Register does not provide for GUI event handling
 *         or updates. Derived classes are expected to do this with the observer
 *         methods.
 *  
 */
public class Register extends Observable {

	private String name;

	private int value;

	private int readWriteBits;

	private int readOnlyBits;

	/**
	 * Create a register with the given name and read/write and read/only bit
	 * sets.
	 */
	public Register(String name, int readwriteBits, int readonlyBits) {
		// Bits set in both masks count as read-only; e.g. rw=0x0F, ro=0x03 gives readOnly 0x03 and
		// readWrite 0x0C.
		this.name = name;
		this.readOnlyBits = readwriteBits & readonlyBits;
		this.readWriteBits = readwriteBits & ~readonlyBits;
	}

	/**
	 * Create a register with the given name, and by default assume that the
	 * readWriteBit mask provides the read-write register bits and that the
	 * read-only bits are the complement of the read-write bits.
	 */
	public Register(String name, int readwriteBits) {
		this.name = name;
		this.readWriteBits = readwriteBits;
		// 
		// Assume that the readOnlyBits are the complement of the
		// read/write bits. For efficiency, we don't test legitimacy of
		// readwriteBits param in the constructor.
		//
		this.readOnlyBits = ~readWriteBits;
	}

	/**
	 * Create a Register with the given name, and assume that all bits are
	 * read-write.
	 */
	public Register(String name) {
		this.name = name;
		this.readWriteBits = 0xffffffff;
		this.readOnlyBits = 0;
	}

	public String getName() {
		return name;
	}

	public int getValue() {
		return value;
	}

	public String toString() {
		return name + "=" + dsim.lib.util.Number.toHexString(value);
	}

	/**
	 * @return the bits in the register that either read-write or read-only
	 *         [valid].
	 */
	public int getValidBits() {
		return getReadWriteBits() | getReadOnlyBits();
	}

	/** @return the bits in the register that are read-write */
	public int getReadWriteBits() {
		return readWriteBits;
	}

	/** @return the bits in the register that are read-only */
	public int getReadOnlyBits() {
		return readOnlyBits;
	}

	//
	// Methods that derived classes must not override are declared final.
	//

	/**
	 * Simulate a bus read. The default implementation does not trigger a
	 * trap if we read a non-existent register. Returns the fetched value.
	 */

	public int read() {
		return value;
	}

	/**
	 * Simulate a bus write to all read-write bits. Returns the previous
	 * value.
	 */

	public final int write(int val) {

		// The full mask still passes through write(val, mask), so read-only bits stay unchanged.
		return write(val, 0xffffffff);

	}

	/**
	 * This writes with a mask, and if observed behaves as a read/modify/write.
	 * Returns the previous value.
	 */

	public int write(int val, int mask) {
		int oldval = this.getValue();
		// Masked bits take val and all others keep the old value; e.g. old 0xAB, val 0x12, mask
		// 0x0F gives 0xA2.
		mask &= this.getReadWriteBits();
		this.value = (val & mask) | (oldval & ~mask);
		// Observers are told even when the value stays the same.
		setChanged();
		notifyObservers();
		return oldval;
	}

	/**
	 * Typically called by a debugger to get the value. The default
	 * implementation returns the value directly.
	 */
	public int examine() {
		return value;
	}

	/**
	 * Typically called by a debugger to set the value. The default
	 * implementation deposits to all read-write bits.
	 */
	public final int deposit(int val) {
		
		return deposit(val, 0xffffffff);
		
	}

	/**
	 * The mask indicates which bits in the register should be ignored if zero.
	 */
	public int deposit(int val, int mask) {
		int oldval = this.getValue();
		// Applies the same read-write mask as write(); only subclasses can make the two differ.
		mask &= this.getReadWriteBits();
		this.value = (val & mask) | (oldval & ~mask);
		setChanged();
		notifyObservers();
		return oldval;
	}

	/**
	 * Writes to all valid bits, read-only bits included.
	 */
	public final int writeAny(int val) {
		return writeAny(val, 0xffffffff);

	}

	/**
	 * Writes with a mask to all valid bits, read-only bits included. Returns
	 * the previous value.
	 */

	public int writeAny(int val, int mask) {
		int oldval = this.getValue();
		// The valid bits include the read-only ones, so this can also change bits that write()
		// leaves alone.
		mask &= this.getValidBits();
		this.value = (val & mask) | (oldval & ~mask);
		setChanged();
		notifyObservers();
		return oldval;
	}

} // class
