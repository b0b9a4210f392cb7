/*
 * Codec for 32-bit values: decode formats an int, and encodeWord parses text or throws.
 */
package dsim.lib.codec;

public interface WordCodec extends Codec {
    String decode(int value);
    int encodeWord(String string) throws EncodingException;
} // interface WordCodec
