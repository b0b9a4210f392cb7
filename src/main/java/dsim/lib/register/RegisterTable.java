/*
 * Holds up to a fixed number of registers in insertion order, with lookup by name and an iterator
 * over the filled slots that does not support removal.
 */
package dsim.lib.register;

import java.util.Iterator;

/**
 * An array of Register classes
 * 
 */

public class RegisterTable {

	private int n;

	private Register registers[];

	public RegisterTable(int rmax) {
		registers = new Register[rmax];
		n = 0;
	}

	public int size() {
		return n;
	}

	/**
	 * Exceeding the capacity given to the constructor throws ArrayIndexOutOfBoundsException.
	 */
	public void put(Register reg) {
		registers[n] = reg;
		n++;
	}

	/**
	 * Linear search that returns the first register with that name, or null.
	 */
	public Register get(String name) {
		for (int i = 0; i < n; i++) {
			if (registers[i].getName().equals(name))
				return registers[i];
		}
		return null;
	}

	public Iterator<Register> iterator() {
		return new RtIterator();
	}

	class RtIterator implements Iterator<Register> {

		int i = 0;

		public RtIterator() {
		}

		public boolean hasNext() {
			return i<n;
		}

		public Register next() {
			Register x = registers[i];
			i++;
			return x;
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
}
