/*
 * Keeps one chosen codec per value size and a block size that says which one is active. decode,
 * encode, justification, ordering and getEncoding all dispatch on that block size. Static lists of
 * available codecs, one per size, are shared by every instance. They are filled lazily with the
 * built-in codecs the first time a constructor or addCodec runs. The showSizes mask decides which
 * of those lists an instance offers, and CodecMenu turns them into menus.
 */
package dsim.lib.codec;

import java.util.Vector;

public class CodecManager {
    /**
     * Each size is a separate bit, so sizes can be OR-ed into a mask. ALL is 8 + 16 + 32 + 64 =
     * 120.
     */
    public static final int BYTE = 1 << 3;
    public static final int HALF = 1 << 4;
    public static final int WORD = 1 << 5;
    public static final int DWORD = 1 << 6;
    public static final int ALL = BYTE + HALF + WORD + DWORD;

    private ByteCodec byteCodec;
    private HalfCodec halfCodec;
    private WordCodec wordCodec;
    private DWordCodec dwordCodec;
    /**
     * Holds one of the size constants and is set by the last setEncoding call. The dispatching
     * methods throw for any other value.
     */
    private int blockSize;
    /**
     * Mask of sizes whose codec lists this instance offers. It is checked by each get*Codecs
     * method.
     */
    private int showSizes;

    private static Vector<ByteCodec> byteCodecs;
    private static Vector<HalfCodec> halfCodecs;
    private static Vector<WordCodec> wordCodecs;
    private static Vector<DWordCodec> dwordCodecs;
    /**
     * Guards the one-time lazy setup of the shared lists.
     */
    private static boolean vectorsInitialised = false;

    public CodecManager() {
	this(ALL);
    } // CodecManager()

    public CodecManager(int sizes) {
	mightInitVectors();
	this.byteCodec = null;
	this.halfCodec = null;
	this.wordCodec = null;
	this.dwordCodec = null;
	// Rejects any bit outside ALL. For example, sizes = 1 gives 1 & ~120 = 1, so it throws. BYTE |
	// WORD = 40 passes.
	if ((sizes & ~(ALL)) != 0) {
	    throw new IllegalArgumentException
		("An invalid size was specified." +
		 " Valid sizes are constants in CodecManager.");
	} else if (sizes == 0) {
	    throw new IllegalArgumentException
		("No sizes were specified!");
	} // if
	this.showSizes = sizes;
	// The default is hexadecimal, preferring the sizes in the order WORD, DWORD, HALF, BYTE. The
	// casts pick the setEncoding overload, because HexCodec implements all four interfaces and the
	// call would otherwise be ambiguous. After the checks above, sizes is nonzero and within ALL,
	// so one branch always matches before the final else.
	if ((sizes & WORD) != 0)
	    this.setEncoding((WordCodec) new HexCodec());
	else if ((sizes & DWORD) != 0)
	    this.setEncoding((DWordCodec) new HexCodec());
	else if ((sizes & HALF) != 0)
	    this.setEncoding((HalfCodec) new HexCodec());
	else if ((sizes & BYTE) != 0)
	    this.setEncoding((ByteCodec) new HexCodec());
	else
	    throw new RuntimeException("Bug in constructor of CodecManager!");
    } // CodecManager(int)

    private static void mightInitVectors() {
	if (!vectorsInitialised) {
	    byteCodecs = new Vector<ByteCodec>();
	    halfCodecs = new Vector<HalfCodec>();
	    wordCodecs = new Vector<WordCodec>();
	    dwordCodecs = new Vector<DWordCodec>();
	    // The flag is set before the codecs are added because addCodec calls mightInitVectors
	    // again. With the flag already true, that nested call returns at once instead of
	    // recursing.
	    vectorsInitialised = true;
	    // Add basic codecs:
	    CodecManager.addCodec(new AsciiCodec());
	    // Each built-in codec goes into every list whose interface it implements. UnsignedCodec is
	    // not a DWordCodec, so the doubleword list gets three codecs and the others get four.
	    CodecManager.addCodec(new HexCodec());
            CodecManager.addCodec(new SignedCodec());
            CodecManager.addCodec(new UnsignedCodec());
	} // if
    } // mightInitVectors()

    /** Add an object to the list of codecs maintained by CodecManager.
     *  codec may be a ByteCodec, a HalfCodec, a WordCodec,
     *  a DWordCodec, or several of them. The lists are shared
     *  by all CodecManagers.
     *  @return true if the new codec was added to at least one vector.
     */
    public static boolean addCodec(Object codec) {
	// Lets addCodec be called before any CodecManager is built.
	CodecManager.mightInitVectors();
	boolean result = false;
	// These are separate ifs, not else-ifs, so one object is added to every list it fits.
	// Duplicates are not checked, so adding the same object twice lists it twice. An object that
	// implements none of the four interfaces returns false.
	if (codec instanceof ByteCodec) {
	    byteCodecs.add((ByteCodec) codec);
	    result = true;
	} // if
	if (codec instanceof HalfCodec) {
	    halfCodecs.add((HalfCodec) codec);
	    result = true;
	} // if
	if (codec instanceof WordCodec) {
	    wordCodecs.add((WordCodec) codec);
	    result = true;
	} // if
	if (codec instanceof DWordCodec) {
	    dwordCodecs.add((DWordCodec) codec);
	    result = true;
	} // if
	return result;
    } // addCodec(..)

    /**
     * Returns one of the size constants, as set by the last setEncoding call.
     */
    public int getBlockSize() {
	return this.blockSize;
    } // getBlockSize()
    
    /**
     * Skips mightInitVectors and leaves showSizes at 0. On an instance built this way, every
     * get*Codecs call returns null.
     */
    public CodecManager(WordCodec codec) {
	this.byteCodec = null;
	this.halfCodec = null;
	this.dwordCodec = null;
	setEncoding(codec);
    } // CodecManager(WordCodec)

    /**
     * Returns the name of the codec for the active size. CodecMenu matches this name to preselect
     * a menu item.
     */
    public String getEncoding() {
	String enc;
	switch (this.blockSize) {
	case BYTE:
	    enc = this.byteCodec.getName();
	    break;
	case HALF:
	    enc = this.halfCodec.getName();
	    break;
	case WORD:
	    enc = this.wordCodec.getName();
	    break;
	case DWORD:
	    enc = this.dwordCodec.getName();
	    break;
	default:
	    throw new RuntimeException
		("An impossible error has occurred.");
	}
	return enc;
    } // getEncoding()

    public ByteCodec[] getByteCodecs() {
	// Returns null when the size is not in showSizes. CodecMenu then leaves out that submenu.
	if (0 == (this.showSizes & BYTE))
	    return null;
	// Copies the list into a new typed array, so later addCodec calls do not change the returned
	// array.
	Object[] arr = byteCodecs.toArray();
	ByteCodec[] cs = new ByteCodec[arr.length];
	for (int i = 0; i < arr.length; i++)
	    cs[i] = (ByteCodec) arr[i];
	return cs;
    } // getByteCodecs()

    public HalfCodec[] getHalfCodecs() {
	if (0 == (this.showSizes & HALF))
	    return null;
	Object[] arr = halfCodecs.toArray();
	HalfCodec[] cs = new HalfCodec[arr.length];
	for (int i = 0; i < arr.length; i++)
	    cs[i] = (HalfCodec) arr[i];
	return cs;
    } // getHalfCodecs()

    public WordCodec[] getWordCodecs() {
	if (0 == (this.showSizes & WORD))
	    return null;
	Object[] arr = wordCodecs.toArray();
	WordCodec[] cs = new WordCodec[arr.length];
	for (int i = 0; i < arr.length; i++)
	    cs[i] = (WordCodec) arr[i];
	return cs;
    } // getWordCodecs()
    
    public DWordCodec[] getDWordCodecs() {
	if (0 == (this.showSizes & DWORD))
	    return null;
	Object[] arr = dwordCodecs.toArray();
	DWordCodec[] cs = new DWordCodec[arr.length];
	for (int i = 0; i < arr.length; i++)
	    cs[i] = (DWordCodec) arr[i];
	return cs;
    } // getDWordCodecs()

    /**
     * Each setEncoding switches the active size as well as the codec. The codecs kept for other
     * sizes stay stored but are inactive.
     */
    public void setEncoding(ByteCodec codec) {
	this.blockSize = BYTE;
	this.byteCodec = codec;
    } // setEncoding(ByteCodec)

    public void setEncoding(HalfCodec codec) {
	this.blockSize = HALF;
	this.halfCodec = codec;
    } // setEncoding(HalfCodec)

    public void setEncoding(WordCodec codec) {
	this.blockSize = WORD;
	this.wordCodec = codec;
    } // setEncoding(WordCodec)

    public void setEncoding(DWordCodec codec) {
	this.blockSize = DWORD;
	this.dwordCodec = codec;
    } // setEncoding(DWordCodec)

    /**
     * The cast keeps only the low bits for the active size. With HALF active, 0x12345 is passed as
     * (short) 0x2345.
     */
    public String decode(long value) {
	switch (this.blockSize) {
	case BYTE:
	    return this.byteCodec.decode((byte) value);
	case HALF:
	    return this.halfCodec.decode((short) value);
	case WORD:
	    return this.wordCodec.decode((int) value);
	case DWORD:
	    return this.dwordCodec.decode(value);
	default:
	    throw new RuntimeException("Impossible!");
	} // switch
    } // decode(long)

    public int justification() {
	switch (this.blockSize) {
	case BYTE:
	    return this.byteCodec.justification();
	case HALF:
	    return this.halfCodec.justification();
	case WORD:
	    return this.wordCodec.justification();
	case DWORD:
	    return this.dwordCodec.justification();
	default:
	    throw new RuntimeException("Impossible!");
	} // switch
    } // justification()

    public int ordering() {
	switch (this.blockSize) {
	case BYTE:
	    return this.byteCodec.ordering();
	case HALF:
	    return this.halfCodec.ordering();
	case WORD:
	    return this.wordCodec.ordering();
	case DWORD:
	    return this.dwordCodec.ordering();
	default:
	    throw new RuntimeException("Impossible!");
	} // switch
    } // ordering()

    /**
     * Masking widens the result without sign extension. A byte codec result of -1 comes back as
     * 255, and a word result of -1 as 4294967295. A doubleword uses all 64 bits, so it is returned
     * as is.
     */
    public long encode(String s) throws EncodingException {
	switch (this.blockSize) {
	case BYTE:
	    return this.byteCodec.encodeByte(s) & 0xFFL;
	case HALF:
	    return this.halfCodec.encodeHalf(s) & 0xFFFFL;
	case WORD:
	    return this.wordCodec.encodeWord(s) & 0xFFFFFFFFL;
	case DWORD:
	    return this.dwordCodec.encodeDWord(s);
	default:
	    throw new RuntimeException("Impossible!");
	} // switch
    } // encode(String)

} // class CodecManager
