package dsim.dlxcpu;

import dsim.lib.codec.EncodingException;
import dsim.lib.codec.WordCodec;

/**
 * A Dlxcpu codec. This is a pretty simple wrapper to all the work of
 * the Instruction class: just off loaded.
 */
public class DlxcpuCodec implements WordCodec {

	public String getName() {
		return "Dlx instruction";
	}
	
 	/**
	 * Convert an instruction word into a human-readable kind of
	 * thing. The main implementation for this is in the Instruction
	 * class.
	 */
	public String decode( int word) {
		// Decoding is entirely delegated to Instruction.toString, so any word value yields
		// whatever text that method builds.
		return Instruction.toString(word);
	}
	
	/**
	 * Return the justification for this codec.
	 */
	public int justification() {
		// Justification and ordering are fixed for every word.
		return LEFT;
	}

	/**
	 * Return the ordering for this codec.
	 */
	public int ordering() { return DOWN; }
	
	/**
	 * Encoding is not implemented yet.
	 */
	public int encodeWord( String inst) throws EncodingException {
		// Every call throws, so callers must handle EncodingException for any input string.
		throw new EncodingException("Sorry, not yet implemented");
	}	
}
