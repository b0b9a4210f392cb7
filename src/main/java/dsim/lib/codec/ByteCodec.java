/*
 * Codec for 8-bit values: decode formats a byte, and encodeByte parses text or throws.
 */
package dsim.lib.codec;

public interface ByteCodec extends Codec {
    String decode(byte b);

    byte encodeByte(String s) throws EncodingException;
} // interface ByteCodec
