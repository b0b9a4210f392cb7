/*
 * Codec for 16-bit values: decode formats a short, and encodeHalf parses text or throws.
 */
package dsim.lib.codec;

public interface HalfCodec extends Codec {
    String decode(short value);
    short encodeHalf(String string) throws EncodingException;
} // interface HalfCodec
