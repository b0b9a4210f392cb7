package dsim.lib.util;

import java.math.BigInteger;

/**
 * Formats and parses numbers at a fixed width. Hex output is unsigned and zero-padded to the
 * width of the argument's type. Every parser throws NumberFormatException on bad input.
 */
public class Number {

	public static String toHexString(byte b) {
		// The mask drops sign extension: (byte) 0x80 prints "80", not "ffffff80".
		return pad(Integer.toHexString(b & 0xFF), 2);
	}

	public static String toHexString(short s) {
		return pad(Integer.toHexString(s & 0xFFFF), 4);
	}

	public static String toHexString(int i) {
		// Integer.toHexString already prints two's complement as unsigned, so no mask is needed.
		return pad(Integer.toHexString(i), 8);
	}

	public static String toHexString(long l) {
		return pad(Long.toHexString(l), 16);
	}

	private static String pad(String s, int width) {
		// Each caller's digits fit its width, so the repeat count is never negative.
		return "0".repeat(width - s.length()) + s;
	}

	/**
	 * Signed decimal at the width of the argument's type.
	 */
	public static String toDecString(byte b) {
		return Byte.toString(b);
	}

	public static String toDecString(short s) {
		return Short.toString(s);
	}

	public static String toDecString(int i) {
		return Integer.toString(i);
	}

	public static String toDecString(long l) {
		return Long.toString(l);
	}

	/**
	 * The value as an unsigned 32-bit number in the radix, with the fewest digits and no prefix.
	 */
	public static String toString(int radix, int value) {
		// The mask widens the value as unsigned: -1 in radix 16 gives "ffffffff".
		return Long.toString(value & 0xFFFFFFFFL, radix);
	}

	/**
	 * Hex digits, with or without a "0x" prefix, or a based form such as "16#380". Anything up to
	 * the width's unsigned maximum is taken, so "ff" gives (byte) -1.
	 */
	public static byte parseHexByte(String s) {
		// The cast wraps: "ff" parses to 255 and becomes (byte) -1; "100" needs 9 bits and is
		// refused.
		return (byte) parseUnsigned(s, 8);
	}

	public static short parseHexShort(String s) {
		return (short) parseUnsigned(s, 16);
	}

	public static int parseHexInt(String s) {
		return (int) parseUnsigned(s, 32);
	}

	public static long parseHexLong(String s) {
		return parseUnsigned(s, 64);
	}

	/**
	 * Signed decimal within the type's range.
	 */
	public static byte parseDecByte(String s) {
		return Byte.parseByte(s);
	}

	public static short parseDecShort(String s) {
		return Short.parseShort(s);
	}

	public static int parseDecInt(String s) {
		return Integer.parseInt(s);
	}

	public static long parseDecLong(String s) {
		return Long.parseLong(s);
	}

	/**
	 * Signed decimal by default; with a "0x" prefix or a based form "R#DIGITS" the digits are read
	 * in that radix up to the width's unsigned maximum.
	 */
	public static short parseShort(String s) {
		return isBased(s) ? (short) parseUnsigned(s, 16) : Short.parseShort(s);
	}

	public static int parseInt(String s) {
		return isBased(s) ? (int) parseUnsigned(s, 32) : Integer.parseInt(s);
	}

	public static long parseLong(String s) {
		return isBased(s) ? parseUnsigned(s, 64) : Long.parseLong(s);
	}

	private static boolean isBased(String s) {
		// The '#' must have at least one character before it; "#10" is not based and goes to the
		// decimal parser.
		return s.startsWith("0x") || s.startsWith("0X") || s.indexOf('#') > 0;
	}

	private static long parseUnsigned(String s, int bits) {
		int radix = 16;
		String digits = s;
		int hash = s.indexOf('#');
		if (s.startsWith("0x") || s.startsWith("0X")) {
			digits = s.substring(2);
		} else if (hash > 0) {
			// A radix outside 2..36 makes Character.digit return -1 below, so it fails as not
			// valid.
			radix = Integer.parseInt(s.substring(0, hash));
			digits = s.substring(hash + 1);
		}
		// BigInteger would take a sign; only digits are allowed here.
		if (digits.isEmpty() || Character.digit(digits.charAt(0), radix) < 0)
			throw new NumberFormatException("\"" + s + "\" is not a valid number");
		BigInteger v = new BigInteger(digits, radix);
		// bitLength counts magnitude bits only, so the width's unsigned maximum passes: ffffffff
		// has 32.
		if (v.bitLength() > bits)
			throw new NumberFormatException("\"" + s + "\" is out of range");
		// Keeps the low 64 bits; the narrower callers cast down to their width.
		return v.longValue();
	}
}
