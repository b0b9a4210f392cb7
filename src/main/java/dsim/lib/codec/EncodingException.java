/*
 * Checked exception thrown by codecs when a string cannot become a value. It carries only a
 * message.
 */
package dsim.lib.codec;

public class EncodingException extends Exception {
    private static final long serialVersionUID = 0;
    
    public EncodingException(String msg) {
	super(msg);
    } // EncodingException(String)

} // class EncodingException
