/*
 * Holds a constant revision string in a public static field.
 */
package dsim;

public class Revision {
	public static final String REVISION = "578M";
}
