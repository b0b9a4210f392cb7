/*
 * Codec for 64-bit values: decode formats a long, and encodeDWord parses text or throws.
 */
package dsim.lib.codec;

public interface DWordCodec extends Codec {
    String decode(long value);
    long encodeDWord(String string) throws EncodingException;
} // interface DWordCodec
