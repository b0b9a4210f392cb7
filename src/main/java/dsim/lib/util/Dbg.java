package dsim.lib.util;

/**
 * Debug output for the whole program. It starts silent; "dsim debug on" turns it on.
 */
public class Dbg {
	/**
	 * Read directly by callers that want to skip building a message while silent.
	 */
	public static boolean isEnabled = false;

	/**
	 * The inverse of isEnabled: setSilent(false) turns output on.
	 */
	public static void setSilent(boolean silent) {
		isEnabled = !silent;
	}

	/**
	 * Prints the line only while debugging is enabled.
	 */
	public static void msg(String s) {
		if (isEnabled)
			System.out.println(s);
	}
}
