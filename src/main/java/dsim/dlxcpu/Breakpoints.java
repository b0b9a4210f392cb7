/*
 * Fixed table of up to eight breakpoints keyed by word-aligned address, each carrying fetch, read
 * and write flags plus a byte-lane mask. set adds an entry or overwrites an existing one, and
 * clear removes an entry by shifting the later ones down. fetchAt, readAt and writeAt answer
 * whether an access at a given address should break.
 */
package dsim.dlxcpu;

public class Breakpoints {
    private final int MAXBPS = 8;
    /**
     * Count of live entries; only slots 0 to nrBps - 1 are searched.
     */
    private int nrBps;
    private int[] bpAddr = new int[MAXBPS];
    private int[] bpFlags = new int[MAXBPS];
    private boolean[] bpFetch = new boolean[MAXBPS];
    private boolean[] bpRead = new boolean[MAXBPS];
    private boolean[] bpWrite = new boolean[MAXBPS];

    public Breakpoints () {
        for (int i = 0; i < MAXBPS; i++) {
            bpAddr[i] = 0;
            bpFlags[i] = 0xFFFFFFFF;
            bpFetch[i] = false;
            bpRead[i] = false;
            bpWrite[i] = false;
        }
        nrBps = 0;
    } //Breakpoints ()

    private int lookup (int address) {
        // Any address within a word matches the same entry: 0x101 and 0x103 both look up 0x100.
        int a = address & ~3;
        for (int i = 0; i < nrBps; i++)
            if (bpAddr[i] == a) {
                return i;
            }
        return -1;
    }

    public void set (int address, boolean fetch, boolean read, boolean write, int flags) {
        int i = lookup (address);
        if (i < 0) { //new bp
            // When all eight slots are used, a new breakpoint is silently ignored.
            if (nrBps == MAXBPS)
                return;
            i = nrBps;
            nrBps++;
        }
        bpAddr[i] = address & ~3;
        bpFetch[i] = fetch;
        bpRead[i] = read;
        bpWrite[i] = write;
        bpFlags[i] = flags;
    } //set ()

    public void clear (int address) {
        int i = lookup (address);
        if (i < 0) { //no bp
            return;
        }
        int j = i + 1;
        // Shifts every later slot down by one, up to the end of the array, so the live entries
        // stay contiguous.
        while (j < MAXBPS) {
            bpAddr[i] = bpAddr[j];
            bpFetch[i] = bpFetch[j];
            bpRead[i] = bpRead[j];
            bpWrite[i] = bpWrite[j];
            bpFlags[i] = bpFlags[j];
            j++;
            i++;
        }
        nrBps--;
    } //clear ()

    public String toString () {
        StringBuilder buf = new StringBuilder ();
        for (int i = 0; i < nrBps; i++) {
            buf.append (dsim.lib.util.Number.toHexString (bpAddr[i]));
            buf.append (" ");
            buf.append (bpFetch[i] ? "F" : "-");
            buf.append (bpRead[i] ? "R" : "-");
            buf.append (bpWrite[i] ? "W" : "-");
            buf.append (" ");
            buf.append (dsim.lib.util.Number.toHexString (bpFlags[i]));
            buf.append ("\n");
        }
        return buf.toString ();
    } //toString ()

    /**
     * mask & ~0x3 prevents us from having to allocate 4 mask bits.
     */

    public boolean fetchAt (int address) {
        int i = lookup (address & ~0x3);
        return i >= 0 && bpFetch[i];
    }

    public boolean readAt (int address, int mask) {
        int i = lookup (address & ~0x3);
        // The access mask must overlap the stored lanes. A byte read with mask 0x000000FF hits a
        // word breakpoint (0xFFFFFFFF) but not one set with 0xFF000000.
        return i >= 0 && bpRead[i] && (bpFlags[i] & mask) != 0;
    }

    public boolean writeAt (int address, int mask) {
        int i = lookup (address & ~0x3);
        return i >= 0 && bpWrite[i] && (bpFlags[i] & mask) != 0;
    }
}
