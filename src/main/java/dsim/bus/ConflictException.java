/*
 * Declares a checked exception with no members of its own, used as the base of the address
 * conflict exception.
 */
package dsim.bus;

public class ConflictException extends Exception {
}
