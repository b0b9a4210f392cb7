/*
 * Declares a conflict exception whose text appends an address-conflict label to the inherited
 * description.
 */
package dsim.bus;

public class AddressConflictException extends ConflictException {
	public String toString() {
		return super.toString() + ": Address Conflict";
	}
}
