/*
 * Unsigned decimal codec for byte, halfword and word sizes. It does not implement DWordCodec, so
 * it never appears in the doubleword list. Decoding masks each value into a wider type so the bits
 * read as non-negative. Encoding parses into a wider signed type and then narrows to the target
 * size.
 */
package dsim.lib.codec;

import dsim.lib.util.Number;

public class UnsignedCodec implements ByteCodec, HalfCodec, WordCodec {
    public String getName() {
	return "Unsigned decimal";
    } // getName()

    public int justification() {
	return RIGHT;
    } // justification()

    public int ordering() {
	return UP;
    } // ordering()

    public String decode(byte b) {
	// Masking into an int reads bits 0xFF as 255, not -1.
	return Number.toDecString(b & 0xFF);
    } // decode(byte)

    public String decode(short s) {
	// Masking reads the short -1 as 65535.
	return Number.toDecString(s & 0xFFFF);
    } // decode(short)

    public String decode(int i) {
	// Widened to long before masking, since an int cannot hold 4294967295. The int -1 gives that
	// value.
	return Number.toDecString(((long) i) & 0xFFFFFFFFL);
    } // decode(int)

    public byte encodeByte(String s) throws EncodingException {
	try {
	    // Parses as a short, then keeps the low 8 bits. "200" gives 200, which is stored as the
	    // byte -56 with bits 0xC8. "300" gives 300 & 0xFF = 44.
	    return (byte) (Number.parseShort(s) & 0xFF);
	} catch (NumberFormatException e) {
	    throw new EncodingException("\"" + s +
					"\" is not a valid byte value");
	} // try
    } // encodeByte(String)

    public short encodeHalf(String s) throws EncodingException {
	try {
	    // Parses as an int and keeps the low 16 bits. "65535" gives 0xFFFF, which is stored as the
	    // short -1.
	    return (short) (Number.parseInt(s) & 0xFFFF);
	} catch (NumberFormatException e) {
	    throw new EncodingException("\"" + s +
					"\" is not a valid halfword value");
	} // try
    } // encodeHalf(String)

    public int encodeWord(String s) throws EncodingException {
	try {
	    // Parses as a long and narrows to int, keeping the low 32 bits. "4294967295" is stored as
	    // -1.
	    return (int) (Number.parseLong(s) & 0xFFFFFFFF);
	} catch (NumberFormatException e) {
	    throw new EncodingException("\"" + s +
					"\" is not a valid word value");
	} // try
    } // encodeWord(String)

} // class UnsignedCodec
