/*
 * Hexadecimal codec for all four sizes. Formatting and parsing go to the matching overloads in
 * Number, picked by the argument type or the parse method name. Each encode method turns a
 * NumberFormatException into an EncodingException whose message quotes the input and names the
 * size.
 */
package dsim.lib.codec;

import dsim.lib.util.Number;

public class HexCodec implements ByteCodec, HalfCodec, WordCodec, DWordCodec {
    public String getName() {
	return "Hexadecimal";
    } // getName()

    public int justification() {
	return RIGHT;
    } // justification()

    public int ordering() {
	return UP;
    } // ordering()

    public String decode(byte b) {
	// The byte argument selects Number's byte overload, so the value is formatted at byte width
	// rather than widened to int.
	return Number.toHexString(b);
    } // decode(byte)

    public String decode(short s) {
	return Number.toHexString(s);
    } // decode(short)

    public String decode(int i) {
	return Number.toHexString(i);
    } // decode(int)

    public String decode(long l) {
        return Number.toHexString(l);
    } // decode(long)

    public byte encodeByte(String s) throws EncodingException {
	try {
	    return Number.parseHexByte(s);
	} catch (NumberFormatException e) {
	    throw new EncodingException("\"" + s +
					"\" is not a valid byte value");
	} // try
    } // encodeByte(String)

    public short encodeHalf(String s) throws EncodingException {
	try {
	    // Uses the short parser, so the size of the result matches the halfword interface.
	    return Number.parseHexShort(s);
	} catch (NumberFormatException e) {
	    throw new EncodingException("\"" + s +
					"\" is not a valid halfword value");
	} // try
    } // encodeHalf(String)

    public int encodeWord(String s) throws EncodingException {
	try {
	    // Uses the int parser, matching the word interface.
	    return Number.parseHexInt(s);
	} catch (NumberFormatException e) {
	    throw new EncodingException("\"" + s +
					"\" is not a valid word value");
	} // try
    } // encodeWord(String)

    public long encodeDWord(String s) throws EncodingException {
        try {
            // Uses the long parser. Its failure message says "doubleword", unlike SignedCodec's.
            return Number.parseHexLong(s);
        } catch (NumberFormatException e) {
            throw new EncodingException("\"" + s +
                                        "\" is not a valid doubleword value");
        } // try
    } // encodeDWord(String)

} // class HexCodec
