/*
 * Pins the fixed-width formatting and parsing of Number: hex output zero-padded to the type's
 * width, hex parsers that wrap up to the unsigned maximum, decimal parsers kept to the signed
 * range, and general parsers that switch on a prefix or radix.
 */
package dsim.lib.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class NumberTest {

	@Test
	void formatsAtTheTypesWidth() {
		// The mask keeps a negative byte as two digits, so 0x80 prints "80" and not ffffff80.
		assertEquals("80", Number.toHexString((byte) 0x80));
		assertEquals("00ff", Number.toHexString((short) 0xff));
		assertEquals("deadbeef", Number.toHexString(0xdeadbeef));
		assertEquals("ffffffffffffffff", Number.toHexString(-1L));
		assertEquals("-1", Number.toDecString((byte) 0xff));
		assertEquals("-1", Number.toDecString((short) 0xffff));
		// toString adds no padding, so zero is just "0".
		assertEquals("deadbeef", Number.toString(16, 0xdeadbeef));
		assertEquals("0", Number.toString(16, 0));
	}

	@Test
	void hexParsersWrapUpToTheWidthAndTakePrefixes() {
		assertEquals((byte) -1, Number.parseHexByte("ff"));
		assertEquals((short) -2, Number.parseHexShort("0xfffe"));
		assertEquals(-1, Number.parseHexInt("ffffffff"));
		assertEquals(0x380, Number.parseHexInt("16#380"));
		assertEquals(-1L, Number.parseHexLong("ffffffffffffffff"));
		assertEquals(0x12, Number.parseHexInt(Number.toHexString(0x12)));
		// "100" is 256, too big for eight bits. "-1" and "+1" fail the first-digit check, "", "0x"
		// and "16#" leave no digits, and "g" is not a hex digit.
		for (String bad : new String[] { "100", "-1", "+1", "", "0x", "g", "16#" })
			assertThrows(NumberFormatException.class, () -> Number.parseHexByte(bad), bad);
		// 100000000 hex needs 33 bits, one more than an int holds.
		assertThrows(NumberFormatException.class, () -> Number.parseHexInt("100000000"));
	}

	@Test
	void decimalParsersKeepTheSignedRange() {
		assertEquals((byte) -128, Number.parseDecByte("-128"));
		assertEquals(32767, Number.parseDecShort("32767"));
		assertEquals(-5, Number.parseDecInt("-5"));
		assertEquals(10L, Number.parseDecLong("10"));
		assertThrows(NumberFormatException.class, () -> Number.parseDecByte("128"));
		assertThrows(NumberFormatException.class, () -> Number.parseDecInt("ff"));
	}

	@Test
	void generalParsersReadDecimalOrABase() {
		assertEquals(-12, Number.parseInt("-12"));
		assertEquals(0xdeadbeef, Number.parseInt("0xdeadbeef"));
		assertEquals(5, Number.parseInt("2#101"));
		assertEquals((short) -1, Number.parseShort("16#ffff"));
		// 4294967295 is beyond int but inside long's signed range.
		assertEquals(4294967295L, Number.parseLong("4294967295"));
		assertThrows(NumberFormatException.class, () -> Number.parseShort("32768"));
		// Without a prefix the text is signed decimal, so 2^31 overflows int.
		assertThrows(NumberFormatException.class, () -> Number.parseInt("2147483648"));
		assertThrows(NumberFormatException.class, () -> Number.parseInt("0x100000000"));
		// 2 is not a binary digit, so BigInteger rejects it after the first-digit check passes.
		assertThrows(NumberFormatException.class, () -> Number.parseInt("2#102"));
		// "ab" has no prefix or '#', so it goes to decimal parsing and fails.
		assertThrows(NumberFormatException.class, () -> Number.parseInt("ab"));
	}
}
