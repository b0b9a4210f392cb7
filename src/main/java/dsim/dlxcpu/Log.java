/*
 * Keeps the last eight CPU events in a ring buffer and renders them as text, oldest first. add
 * records an executed instruction with its pc, while addException and addRfe record a code in
 * place of an instruction. toString disassembles instruction entries through Instruction.toString
 * and labels the rest. A changed flag makes toString return null when nothing was added or cleared
 * since the previous rendering.
 */
package dsim.dlxcpu;

import dsim.lib.util.Dbg;

public class Log {
    private final int LOGDEPTH = 8;
    private int[]     logPc;
    private int[]     logIr;
    private boolean[] isInstruction;
    /**
     * Index of the next slot to write. Once the buffer has wrapped it is also the oldest entry,
     * which is where toString starts.
     */
    private int       logIx;
    private boolean   logChanged;
    
    public Log() {
        Dbg.msg("Log:");
        logPc           = new int[LOGDEPTH];
        logIr           = new int[LOGDEPTH];
        isInstruction   = new boolean[LOGDEPTH];
        logChanged      = true;
        clear();
    }
    
    
    public void clear() {
        for (int i = 0; i < LOGDEPTH; i++) {
            // -1 together with isInstruction false marks an empty slot, which toString prints as a
            // blank line.
            logPc[i]            = -1;
            logIr[i]            = -1;
            isInstruction[i]    = false;
        }
        logIx       = 0;
        logChanged  = true;
    }
    
    public synchronized void add(int pc, int instr) {
        isInstruction[logIx]    = true;
        logPc[logIx]            = pc;
        logIr[logIx]            = instr;
        logIx++;
        // Wraps to slot 0 so that the oldest entry is overwritten after eight events.
        if (logIx == LOGDEPTH) logIx = 0;
        logChanged = true;
    }
    
    public synchronized void addException(int cause) {
        isInstruction[logIx]    = false;
        logIr[logIx]            = cause;
        logIx++;
        if (logIx == LOGDEPTH) logIx = 0;
        logChanged = true;
    }
    
    public synchronized void addRfe() {
        isInstruction[logIx]    = false;
        // 17 falls in the 16-and-above range that toString labels <RFE>.
        logIr[logIx]            = 17;
        logIx++;
        if (logIx == LOGDEPTH) logIx = 0;
        logChanged = true;
    }
    
    public synchronized String toString() {
        // Returns null when nothing changed since the last call, so a caller can skip redrawing;
        // the flag is cleared before the text is built.
        if (!logChanged) return null;
        logChanged = false;
        int t_logIx = logIx;
        StringBuilder str = new StringBuilder(500);
        while (true) {
            if (isInstruction[t_logIx]) {
                str.append(dsim.lib.util.Number.toHexString(logPc[t_logIx]));
                str.append("  ");
                str.append(Instruction.toString(logIr[t_logIx]));
            }
            else {
                // negative: empty slot, 0-7: trap, 8-15: interrupt, otherwise rfe
                int f = logIr[t_logIx];
                if (f < 0)              str.append("                                  ");
                else if (f < 8)         str.append("          <TRAP ").
                                            append(dsim.lib.util.Number.toDecString(f)).append(">");
                else if (f < 16)        str.append("          <INTR ").
                                            append(dsim.lib.util.Number.toDecString(f-8)).append(">");
                else                    str.append("          <RFE>");
            }
            str.append("\n");
            t_logIx++;
            if (t_logIx == LOGDEPTH) t_logIx = 0;
            if (t_logIx == logIx) break;
        }
        // Drops the trailing newline. The loop visits all eight slots once, so the result always
        // has eight lines.
        return str.substring(0, str.length() - 1);
    }
}
