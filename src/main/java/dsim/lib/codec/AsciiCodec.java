/*
 * Shows a value as raw characters, one per byte, with the highest byte first, and packs a string
 * back into a value the same way. Each decode method shifts and masks out every byte in turn. Each
 * encode method checks the string length against the number of bytes, then shifts each character
 * in from the right.
 */
package dsim.lib.codec;

public class AsciiCodec implements ByteCodec, HalfCodec, WordCodec, DWordCodec {
    public String getName() {
	return "Ascii";
    } // getName()

    public int justification() {
	return RIGHT;
    } // justification()

    public int ordering() {
	return UP;
    } // ordering()

    /**
     * The byte is masked, so a negative byte such as 0x80 becomes char 0x80, not 0xFF80.
     */
    public String decode(byte b) {
	return new String(new char[] { (char) (b & 0xff) });
    } // decode(byte)

    public String decode(short s) {
	// The high byte comes first: 0x4142 gives "AB".
	return new String(new char[] { (char) ((s >> 8) & 0xff), (char) (s & 0xff) });
    } // decode(short)

    public String decode(int i) {
	// Takes bytes from bit 24 down to bit 0, so 0x41424344 gives "ABCD".
	return new String(new char[] { (char) ((i >> 24) & 0xff),
				       (char) ((i >> 16) & 0xff),
				       (char) ((i >> 8) & 0xff),
				       (char) (i & 0xff) });
    } // decode(int)

    public String decode(long l) {
	return new String(new char[] { (char) ((l >> 56) & 0xff),
				       (char) ((l >> 48) & 0xff),
				       (char) ((l >> 40) & 0xff),
				       (char) ((l >> 32) & 0xff),
				       (char) ((l >> 24) & 0xff),
				       (char) ((l >> 16) & 0xff),
				       (char) ((l >> 8) & 0xff),
				       (char) (l & 0xff) });
    } // decode(long)

    public byte encodeByte(String s) throws EncodingException {
	// An empty string is accepted and encodes as 0. Only strings longer than one character are
	// rejected.
	if (s.length() > 1)
	    throw new EncodingException("String has more than 1 character");
	if (s.length() == 0)
	    return 0;
	// The cast keeps only the low 8 bits of the character.
	return (byte) s.charAt(0);
    } // encodeByte(String)

    public short encodeHalf(String s) throws EncodingException {
	// Unlike the byte, word and doubleword versions, an empty string is an error here.
	if (s.length() == 0)
	    throw new EncodingException("String must contain characters");
	if (s.length() > 2)
	    throw new EncodingException("String has more than 2 characters");
	int x = 0;
	// Each step moves the earlier characters up one byte: "AB" gives 0x41, then 0x4142.
	for (int i = 0; i < s.length(); i++)
	    x = (x << 8) | s.charAt(i);
	return (short) x;
    } // encodeHalf(String)

    public int encodeWord(String s) throws EncodingException {
	if (s.length() > 4)
	    throw new EncodingException("String has more than 4 characters");
	// Strings shorter than 4 characters end up in the low bytes. "AB" gives 0x00004142, and
	// decode(int) turns that into two NUL characters followed by "AB". The empty string gives 0.
	int x = 0;
	for (int i = 0; i < s.length(); i++)
	    x = (x << 8) | s.charAt(i);
	return x;
    } // encodeWord(String)

    public long encodeDWord(String s) throws EncodingException {
        if (s.length() > 8)
            throw new EncodingException("String has more than 8 characters");
        // Works like encodeWord on a long, so up to 8 characters fit and shorter strings land in
        // the low bytes.
        long l = 0;
        for (int i = 0; i < s.length(); i++)
            l = (l << 8) | s.charAt(i);
        return l;
    } // encodeDWord(String)

} // class AsciiCodec
