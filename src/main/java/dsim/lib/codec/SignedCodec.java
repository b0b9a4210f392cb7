/*
 * Signed decimal codec for all four sizes. Decoding passes the primitive straight to Number,
 * keeping its sign. Encoding uses Number's decimal parser for the same width and turns a
 * NumberFormatException into an EncodingException that quotes the input.
 */
package dsim.lib.codec;

import dsim.lib.util.Number;

public class SignedCodec implements ByteCodec, HalfCodec, WordCodec, DWordCodec {
    public String getName() {
	return "Signed decimal";
    } // getName()

    public int justification() {
	return RIGHT;
    } // justification()

    public int ordering() {
	return UP;
    } // ordering()

    public String decode(byte b) {
	// The byte is passed as it is, so its bits 0xFF arrive as the value -1.
	return Number.toDecString(b);
    } // decode(byte)

    public String decode(short s) {
	// The short is not masked, so 0x8000 arrives as -32768.
	return Number.toDecString(s);
    } // decode(short)

    public String decode(int i) {
	return Number.toDecString(i);
    } // decode(int)

    public String decode(long l) {
        return Number.toDecString(l);
    } // decode(long)

    public byte encodeByte(String s) throws EncodingException {
	try {
	    // Parses into a byte, so the accepted range is the one Number's byte parser allows.
	    return Number.parseDecByte(s);
	} catch (NumberFormatException e) {
	    throw new EncodingException("\"" + s +
					"\" is not a valid byte value");
	} // try
    } // encodeByte(String)

    public short encodeHalf(String s) throws EncodingException {
	try {
	    // Parses into a short, for the 16-bit halfword width.
	    return Number.parseDecShort(s);
	} catch (NumberFormatException e) {
	    throw new EncodingException("\"" + s +
					"\" is not a valid halfword value");
	} // try
    } // encodeHalf(String)

    public int encodeWord(String s) throws EncodingException {
	try {
	    // Parses into an int, for the 32-bit word width.
	    return Number.parseDecInt(s);
	} catch (NumberFormatException e) {
	    throw new EncodingException("\"" + s +
					"\" is not a valid word value");
	} // try
    } // encodeWord(String)

    public long encodeDWord(String s) throws EncodingException {
	try {
	    // Parses into a long. A parse failure reports "double value".
	    return Number.parseDecLong(s);
	} catch (NumberFormatException e) {
	    throw new EncodingException("\"" + s +
					"\" is not a valid double value");
	} // try
    } // encodeDWord(String)
} // class SignedCodec
