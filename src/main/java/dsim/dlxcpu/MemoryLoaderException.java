package dsim.dlxcpu;

/** Exception thrown by MemoryLoader class.
 */
public class MemoryLoaderException extends Exception {
    /**
     * Fixed serial version so serialized instances stay compatible across builds.
     */
    public static final long serialVersionUID = 0;

    /** Creates an Exception with the specified detail message.
     *
     * @param s Detail message.
     */
    public MemoryLoaderException(String s) {
        super(s);
    }

}
