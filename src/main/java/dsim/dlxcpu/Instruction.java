/*
 * Decodes and disassembles 32-bit DLX instruction words. Named byte constants give the primary
 * opcode (bits 31..26) and, for the OP_SPECIAL and OP_FLOATING groups, the function code in the
 * low six bits. Parallel name tables are indexed by those same numbers. Static field extractors
 * pull the register fields, the 16-bit and 26-bit immediates and their sign-extended forms from
 * any int, and instance wrappers apply them to the one word held by the object. disassemble picks
 * an operand layout by opcode and hands special and floating-point words to disassembleSp and
 * disassembleFP, which switch on the function code instead.
 */
package dsim.dlxcpu;

import dsim.lib.util.Number;

// opcodes
public class Instruction {
    /**
     * Primary opcodes are the values returned by getOpcode, 0 through 0x3F. disassemble switches
     * on them and also uses the same number as the index into OP_NAMES, so a constant and its name
     * entry must stay at the same position.
     */
    public final static byte OP_SPECIAL     = (byte) 0x00;        // secondary opcode field, (register mode)
    public final static byte OP_FLOATING    = (byte) 0x01;        // secondary opcode field, (float mode)
    public final static byte OP_J           = (byte) 0x02;        // jump; this is L-type
    public final static byte OP_JAL         = (byte) 0x03;        // jump and link; this is L-type
    public final static byte OP_BEQZ        = (byte) 0x04;        // branch equal to zero, K = signed offset
    public final static byte OP_BNEZ        = (byte) 0x05;        // branch not equal to zero
    public final static byte OP_BFPT        = (byte) 0x06;        // branch FP true
    public final static byte OP_BFPF        = (byte) 0x07;        // branch FP false
    public final static byte OP_ADDI        = (byte) 0x08;        // Add immediate signed, op rt, rs, signed offset
    public final static byte OP_ADDUI       = (byte) 0x09;        // Add immediate unsigned
    public final static byte OP_SUBI        = (byte) 0x0A;        // Sub immediate signed
    public final static byte OP_SUBUI       = (byte) 0x0B;        // Sub immediate unsigned
    public final static byte OP_ANDI        = (byte) 0x0C;        // AND immediate =0> zero extended imm. (K) (signed, unsigned)
    public final static byte OP_ORI         = (byte) 0x0D;        // OR immediate
    public final static byte OP_XORI        = (byte) 0x0E;        // XOR immediate
    public final static byte OP_LHI         = (byte) 0x0F;        // load half word immediate : K[15:0] > rt[31:16]
    public final static byte OP_RFE         = (byte) 0x10;        // return from exception
    public final static byte OP_TRAP        = (byte) 0x11;        // trap: .K
    public final static byte OP_JR          = (byte) 0x12;        // jump register (long)
    public final static byte OP_JALR        = (byte) 0x13;        // jump and link register (long)
    public final static byte OP_SLLI        = (byte) 0x14;        // shift left logical immediate: rs>rt, .K
    public final static byte OP_UNDEF15     = (byte) 0x15;
    public final static byte OP_SRLI        = (byte) 0x16;        // shift right logical immediate: rs>rt, .K
    public final static byte OP_SRAI        = (byte) 0x17;        // shift right arithmetic immediate: rs>rt, .K
    public final static byte OP_SEQI        = (byte) 0x18;        // set equal signed immediate: rs cmp Ksigned =0> rt (1:0)
    public final static byte OP_SNEI        = (byte) 0x19;        // set not equal signed immediate
    public final static byte OP_SLTI        = (byte) 0x1A;        // set lower than signed immediate
    public final static byte OP_SGTI        = (byte) 0x1B;        // set greater signed immediate
    public final static byte OP_SLEI        = (byte) 0x1C;        // set lower/equal signed immediate
    public final static byte OP_SGEI        = (byte) 0x1D;        // set greater/equal signed immediate
    public final static byte OP_UNDEF1E     = (byte) 0x1E;
    public final static byte OP_UNDEF1F     = (byte) 0x1F;
    public final static byte OP_LB          = (byte) 0x20;        // load signed byte: mem(Ksigned(base)) > rt (likewise lh, lw)
    public final static byte OP_LH          = (byte) 0x21;        // load signed half word
    public final static byte OP_22          = (byte) 0x22;
    public final static byte OP_LW          = (byte) 0x23;        // load signed word
    public final static byte OP_LBU         = (byte) 0x24;        // load unsigned byte: mem(Ksigned(base)) > rt (likewise lhu)
    public final static byte OP_LHU         = (byte) 0x25;        // load unsigned half word
    public final static byte OP_LF          = (byte) 0x26;        // load float (32 bits)
    public final static byte OP_LD          = (byte) 0x27;        // load double (64 bits)
    public final static byte OP_SB          = (byte) 0x28;        // store byte: rt{31:24} > mem(Ksigned(base)) (likewise sh, sw)
    public final static byte OP_SH          = (byte) 0x29;        // store half word
    public final static byte OP_XW          = (byte) 0x2A;
    public final static byte OP_SW          = (byte) 0x2B;        // store word
    public final static byte OP_2C          = (byte) 0x2C;
    public final static byte OP_2D          = (byte) 0x2D;
    public final static byte OP_SF          = (byte) 0x2E;        // store float
    public final static byte OP_SD          = (byte) 0x2F;        // store double
    public final static byte OP_SEQUI       = (byte) 0x30;        // set equal unsigned immediate: rs cmp K =0> rt (1:0)
    public final static byte OP_SNEUI       = (byte) 0x31;        // set not equal unsigned immediate
    public final static byte OP_SLTUI       = (byte) 0x32;        // set lower than unsigned immediate
    public final static byte OP_SGTUI       = (byte) 0x33;        // set greater than unsigned immediate
    public final static byte OP_SLEUI       = (byte) 0x34;        // set lower/equal unsigned immediate
    public final static byte OP_SGEUI       = (byte) 0x35;        // set greater/equal unsigned immediate
    public final static byte OP_36          = (byte) 0x36;
    public final static byte OP_37          = (byte) 0x37;
    public final static byte OP_38          = (byte) 0x38;
    public final static byte OP_39          = (byte) 0x39;
    public final static byte OP_3A          = (byte) 0x3A;
    public final static byte OP_3B          = (byte) 0x3B;
    public final static byte OP_3C          = (byte) 0x3C;
    public final static byte OP_3D          = (byte) 0x3D;
    public final static byte OP_3E          = (byte) 0x3E;
    public final static byte OP_3F          = (byte) 0x3F;
    
    // Special function codes (primary opcode = OP_SPECIAL)
    public final static byte SP_NOP         = (byte) 0x00;        // nop: all zero's
    /**
     * Function codes for the OP_SPECIAL group are compared with getFunction, the low six bits, and
     * index SP_NAMES the same way. They reuse the numbers of the FP codes below, so the primary
     * opcode alone decides which table applies to a word.
     */
    public final static byte SP_HALT        = (byte) 0x01;        
    public final static byte SP_WAIT        = (byte) 0x02;        
    public final static byte SP_UNDEF03     = (byte) 0x03;        
    public final static byte SP_SLL         = (byte) 0x04;        // shift left logical: rs < .K, rs > rd
    public final static byte SP_05          = (byte) 0x05;        
    public final static byte SP_SRL         = (byte) 0x06;        // shift right logical
    public final static byte SP_SRA         = (byte) 0x07;        // shift right arithmetic
    public final static byte SP_08          = (byte) 0x08;        
    public final static byte SP_09          = (byte) 0x09;        
    public final static byte SP_0A          = (byte) 0x0A;        
    public final static byte SP_0B          = (byte) 0x0B;        
    public final static byte SP_0C          = (byte) 0x0C;        
    public final static byte SP_0D          = (byte) 0x0D;        
    public final static byte SP_0E          = (byte) 0x0E;        
    public final static byte SP_0F          = (byte) 0x0F;        
    public final static byte SP_SEQU        = (byte) 0x10;        // set equal unsigned: rs < rd =0> rd (1/0)
    public final static byte SP_SNEU        = (byte) 0x11;        // set not equal unsigned
    public final static byte SP_SLTU        = (byte) 0x12;        // set lower than unsigned
    public final static byte SP_SGTU        = (byte) 0x13;        // set greater than unsigned
    public final static byte SP_SLEU        = (byte) 0x14;        // set lower/equal unsigned
    public final static byte SP_SGEU        = (byte) 0x15;        // set greater/equal unsigned
    public final static byte SP_16          = (byte) 0x16;        
    public final static byte SP_17          = (byte) 0x17;        
    public final static byte SP_18          = (byte) 0x18;        
    public final static byte SP_19          = (byte) 0x19;        
    public final static byte SP_1A          = (byte) 0x1A;        
    public final static byte SP_1B          = (byte) 0x1B;        
    public final static byte SP_1C          = (byte) 0x1C;        
    public final static byte SP_1D          = (byte) 0x1D;        
    public final static byte SP_1E          = (byte) 0x1E;        
    public final static byte SP_1F          = (byte) 0x1F;        
    public final static byte SP_ADD         = (byte) 0x20;        // add signed
    public final static byte SP_ADDU        = (byte) 0x21;        // add unsigned
    public final static byte SP_SUB         = (byte) 0x22;        // subtract signed
    public final static byte SP_SUBU        = (byte) 0x23;        // subtract unsigned
    public final static byte SP_AND         = (byte) 0x24;        // logic and
    public final static byte SP_OR          = (byte) 0x25;        // logic or
    public final static byte SP_XOR         = (byte) 0x26;        // logic xor
    public final static byte SP_27          = (byte) 0x27;        
    public final static byte SP_SEQ         = (byte) 0x28;        // set equal signed
    public final static byte SP_SNE         = (byte) 0x29;        // set not equal signed
    public final static byte SP_SLT         = (byte) 0x2A;        // set lower than signed
    public final static byte SP_SGT         = (byte) 0x2B;        // set greater signed
    public final static byte SP_SLE         = (byte) 0x2C;        // set lower/equal signed
    public final static byte SP_SGE         = (byte) 0x2D;        // set greater/equal signed
    public final static byte SP_2E          = (byte) 0x2E;        
    public final static byte SP_2F          = (byte) 0x2F;              
    public final static byte SP_MOVI2S      = (byte) 0x30;        // move integer to special: rs > rd(specials), same for others
    public final static byte SP_MOVS2I      = (byte) 0x31;        // move special to integer: rs > rd, same for others
    public final static byte SP_MOVF        = (byte) 0x32;        // move float
    public final static byte SP_MOVD        = (byte) 0x33;        // move double
    public final static byte SP_MOVF2I      = (byte) 0x34;        // move float to integer
    public final static byte SP_MOVI2F      = (byte) 0x35;        // move integer to float
    public final static byte SP_36          = (byte) 0x36;        
    public final static byte SP_37          = (byte) 0x37;        
    public final static byte SP_38          = (byte) 0x38;        
    public final static byte SP_39          = (byte) 0x39;        
    public final static byte SP_3A          = (byte) 0x3A;        
    public final static byte SP_3B          = (byte) 0x3B;        
    public final static byte SP_3C          = (byte) 0x3C;        
    public final static byte SP_3D          = (byte) 0x3D;        
    public final static byte SP_3E          = (byte) 0x3E;        
    public final static byte SP_3F          = (byte) 0x3F;        
    
    // FP function codes (primary opcode = OP_FLOATING)
    public final static byte FP_ADDF        = (byte) 0x00;        
    /**
     * Floating-point function codes, also taken from the low six bits but only when the primary
     * opcode is OP_FLOATING; disassembleFP switches on them and indexes FP_NAMES with them.
     */
    public final static byte FP_SUBF        = (byte) 0x01;        
    public final static byte FP_MULTF       = (byte) 0x02;        
    public final static byte FP_DIVF        = (byte) 0x03;        
    public final static byte FP_ADDD        = (byte) 0x04;        
    public final static byte FP_SUBD        = (byte) 0x05;        
    public final static byte FP_MULTD       = (byte) 0x06;        
    public final static byte FP_DIVD        = (byte) 0x07;        
    public final static byte FP_CVTF2D      = (byte) 0x08;        // convert float to double: cvtf2d fd, fs, foo
    public final static byte FP_CVTF2I      = (byte) 0x09;        // convert float to integer: cvtf2i rd, fs, foo
    public final static byte FP_CVTD2F      = (byte) 0x0A;        // convert double to float: cvtd2f fd, fs, foo
    public final static byte FP_CVTD2I      = (byte) 0x0B;        // convert double to integer: cvtd2i rd, fs, foo
    public final static byte FP_CVTI2F      = (byte) 0x0C;        // convert integer to float: cvti2f fd, rs, foo
    public final static byte FP_CVTI2D      = (byte) 0x0D;        // convert integer to double: cvti2d fd, rs, foo
    public final static byte FP_MULT        = (byte) 0x0E;
    public final static byte FP_DIV         = (byte) 0x0F;
    public final static byte FP_EQF         = (byte) 0x10;        // set equal float: frs, frt =0> fcc (1:0)
    public final static byte FP_NEF         = (byte) 0x11;        // set not equal float
    public final static byte FP_LTF         = (byte) 0x12;        // set lower than float
    public final static byte FP_GTF         = (byte) 0x13;        // set greater float
    public final static byte FP_LEF         = (byte) 0x14;        // set lower/equal float
    public final static byte FP_GEF         = (byte) 0x15;        // set greater/equal float
    public final static byte FP_MULTU       = (byte) 0x16;
    public final static byte FP_DIVU        = (byte) 0x17;
    public final static byte FP_EQD         = (byte) 0x18;        // set equal double: frs, frt =0> fcc (1:0)
    public final static byte FP_NED         = (byte) 0x19;        // set not equal double
    public final static byte FP_LTD         = (byte) 0x1A;        // set lower than double
    public final static byte FP_GTD         = (byte) 0x1B;        // set greater double
    public final static byte FP_LED         = (byte) 0x1C;        // set lower/equal double
    public final static byte FP_GED         = (byte) 0x1D;        // set greater/equal double
    public final static byte FP_UNDEF1E     = (byte) 0x1E;
    public final static byte FP_UNDEF1F     = (byte) 0x1F;
        
    // Instruction names
    public final static String[] OP_NAMES  = { "??Sp  ", "??Fp  ", "j     ", "jal   ",         // 00-03
                                "beqz  ", "bnez  ", "bfpt  ", "bfpf  ",         // 04-07
                                "addi  ", "addui ", "subi  ", "subui ",         // 08-0B
                                "andi  ", "ori   ", "xori  ", "lhi   ",         // 0C-0F
                                "rfe   ", "trap  ", "jr    ", "jalr  ",         // 10-13
                                "slli  ", "??15  ", "srli  ", "srai  ",         // 14-17
                                "seqi  ", "snei  ", "slti  ", "sgti  ",         // 18-1B
                                "slei  ", "sgei  ", "??1E  ", "??1F  ",         // 1C-1F
                                "lb    ", "lh    ", "??22  ", "lw    ",         // 20-23
                                "lbu   ", "lhu   ", "lf    ", "ld    ",         // 24-27
                                "sb    ", "sh    ", "xw    ", "sw    ",         // 28-2B
                                "??2C  ", "??2D  ", "sf    ", "sd    ",         // 2C-2F
                                "sequi ", "sneui ", "sltui ", "sgtui ",         // 30-33
                                "sleui ", "sgeui ", "??36  ", "??37  ",         // 34-37
                                "??38  ", "??39  ", "??3A  ", "??3B  ",         // 38-3B
                                "??3C  ", "??3D  ", "??3E  ", "??3F  " };       // 3C-3F
  
    // Special function names
    public final static String[] SP_NAMES  = { "nop   ", "halt  ", "wait  ", "??sp03",         // 00-03
                                "sll   ", "??sp05", "srl   ", "sra   ",         // 04-07
                                "??sp08", "??sp09", "??sp0A", "??sp0B ",        // 08-0B
                                "??sp0C", "??sp0D", "??sp0E", "??sp0F",         // 0C-0F
                                "sequ  ", "sneu  ", "sltu  ", "sgtu  ",         // 10-13
                                "sleu  ", "sgeu  ", "??sp16", "??sp17",         // 14-17
                                "??sp18", "??sp19", "??sp1A", "??sp1B",         // 18-1B
                                "??sp1C", "??sp1D", "??sp1E", "??sp1F",         // 1C-1F
                                "add   ", "addu  ", "sub   ", "subu  ",         // 20-23
                                "and   ", "or    ", "xor   ", "??sp27",         // 24-27
                                "seq   ", "sne   ", "slt   ", "sgt   ",         // 28-2B
                                "sle   ", "sge   ", "??2E  ", "??2F  ",         // 2C-2F
                                "movi2s", "movs2i", "movf  ", "movd  ",         // 30-33
                                "movf2i", "movi2f", "??sp36", "??sp37",         // 34-37
                                "??sp38", "??sp39", "??sp3A", "??sp3B",         // 38-3B
                                "??3C  ", "??3D  ", "??3E  ", "??3F  " };       // 3C-3F

   // FP function names
   public final static String[] FP_NAMES  = { "addf  ", "subf  ", "multf ", "divf  ",         // 00-03
                                "addd  ", "subd  ", "multd ", "divd  ",         // 04-07
                                "cvtf2d", "cvtf2i", "cvtd2f", "cvtd2i",         // 08-0B
                                "cvti2f", "cvti2d", "mult  ", "div   ",         // 0C-0F
                                "eqf   ", "nef   ", "ltf   ", "gtf   ",         // 10-13
                                "lef   ", "gef   ", "multu ", "divu  ",         // 14-17
                                "eqd   ", "ned   ", "ltd   ", "gtd   ",         // 18-1B
                                "led   ", "ged   ", "??fp1E", "??fp1F",         // 1C-1F
                                "??fp20", "??fp21", "??fp22", "??fp23",         // 20-23
                                "??fp24", "??fp25", "??fp26", "??fp27",         // 24-27
                                "??fp28", "??fp29", "??fp2A", "??fp2B",         // 28-2B
                                "??fp2C", "??fp2D", "??fp2E", "??fp2F",         // 2C-2F
                                "??fp30", "??fp31", "??fp32", "??fp33",         // 30-33
                                "??fp34", "??fp35", "??fp36", "??fp37",         // 34-37
                                "??fp38", "??fp39", "??fp3A", "??fp3B",         // 38-3B
                                "??fp3C", "??fp3D", "??fp3E", "??fp3F" };       // 3C-3F
                                    
    /**
     * Integer register names. There are 32 entries, so any five-bit field from getI, getJ or getK
     * (0 to 31) is a valid index and no bounds check is needed.
     */
    private static final String[] REG_NAMES  = { "r0",  "r1",  "r2",  "r3",                 // 00-03
                                "r4",  "r5",  "r6",  "r7",                 // 04-07
                                "r8",  "r9",  "r10", "r11",                // 08-0B
                                "r12", "r13", "r14", "r15",                // 0C-0F
                                "r16", "r17", "r18", "r19",                // 10-13
                                "r20", "r21", "r22", "r23",                // 14-17
                                "r24", "r25", "r26", "r27",                // 18-1B
                                "r28", "r29", "r30", "r31" };              // 1C-1F
                                
    /**
     * Floating-point register names, indexed by the same five-bit fields wherever an operand is an
     * FP register rather than an integer one.
     */
    private static final String[] FREG_NAMES  = { "f0",  "f1",  "f2",  "f3",                 // 00-03
                                "f4",  "f5",  "f6",  "f7",                 // 04-07
                                "f8",  "f9",  "f10", "f11",                // 08-0B
                                "f12", "f13", "f14", "f15",                // 0C-0F
                                "f16", "f17", "f18", "f19",                // 10-13
                                "f20", "f21", "f22", "f23",                // 14-17
                                "f24", "f25", "f26", "f27",                // 18-1B
                                "f28", "f29", "f30", "f31" };              // 1C-1F
                                
    /**
     * Special register names used by MOVI2S and MOVS2I. The first eight have their own mnemonics
     * and the rest are numbered s8 to s31, again 32 entries for a five-bit field.
     */
    private static final String[] SREG_NAMES  = { "pc",  "psw", "xar", "xbr",                // 00-03
                                "mbr", "mlr", "tsr", "tcr",                // 04-07
                                "s8",  "s9",  "s10", "s11",                // 08-0B
                                "s12", "s13", "s14", "s15",                // 0C-0F
                                "s16", "s17", "s18", "s19",                // 10-13
                                "s20", "s21", "s22", "s23",                // 14-17
                                "s24", "s25", "s26", "s27",                // 18-1B
                                "s28", "s29", "s30", "s31" };              // 1C-1F
    /**
     * The word decoded by the instance methods. Its start value 1 has opcode 0 and function 1, so
     * toString on a fresh object disassembles it through disassembleSp as halt.
     */
    private int instruction = 1;
    
    /**
     * write replaces the held word and read returns it unchanged; no decoding happens until a
     * getter or toString is called.
     */
    public void write(int instr) { instruction = instr; }
    public int  read()           { return instruction;  }
    
    public int getOpcode()       { return getOpcode(instruction); }
    /**
     * The unsigned shift keeps the result in 0..63 even when bit 31 is set. An arithmetic shift
     * would give a negative value there and an out-of-range index into OP_NAMES.
     */
    public static int getOpcode(int i) { return (i >>> 26);       }
    public int getI()            { return getI(instruction);      }
    /**
     * Bits 25..21, the first register field; disassemble treats it as the source or base register
     * rS.
     */
    public static int getI(int i)      { return ((i >>> 21) & 0x01F);    }
    public int getJ()            { return getJ(instruction);      }
    /**
     * Bits 20..16, the second register field; in immediate, load and store forms it names the
     * destination or the stored register.
     */
    public static int getJ(int i)      { return ((i >>> 16) & 0x01F);    }
    public int getK()            { return getK(instruction);      }
    /**
     * Bits 15..11, the third register field, read only for register-register forms where it names
     * the destination. In immediate forms these bits belong to the 16-bit immediate instead.
     */
    public static int getK(int i)      { return ((i >>> 11) & 0x01F);    }
    
    public int getKuns()         { return getKuns(instruction);   }
    /**
     * Low 16 bits taken as unsigned, 0 to 0xFFFF, for logical, shift and unsigned immediates.
     */
    public static int getKuns(int i)   { return (i & 0xFFFF);           }
    public String getKunsToString() { return getKunsToString(instruction); }
    public static String getKunsToString(int i) {
        // Renders the unsigned immediate in base 16 through Number.toString; the mask leaves the
        // value unchanged because getKuns already limits it to 16 bits.
        return Number.toString(16, getKuns(i) & 0xFFFF); 
    }
    
    public int getKsgn() { return getKsgn(instruction); }
    /**
     * Sign-extends bit 15: the left shift moves it to bit 31 and the arithmetic right shift copies
     * it back down. Low bits 0xFFFC give -4, while 0x7FFF stays 32767.
     */
    public static int getKsgn(int i) { return (i << 16) >> 16; }
    public String getKsgnToString() { return getKsgnToString(instruction); }
    /**
     * Prints a negative immediate as a minus sign and the hex magnitude rather than a 32-bit
     * two's-complement pattern. For -4 that is "-" followed by the hex of 4. The lowest value,
     * -32768, has magnitude 0x8000, which still passes the mask intact.
     */
    public static String getKsgnToString(int i) {
        i = getKsgn(i);
        if (i >= 0)
            return Number.toString(16,i & 0xFFFF);
        else
            return "-" + Number.toString(16,(-i) & 0xFFFF);
    }

    public int getLuns()         { return getLuns(instruction);   }
    /**
     * Low 26 bits as unsigned, the long field used by jump and trap words.
     */
    public static int getLuns(int i)  { return (i & 0x3FFFFFF);   }
    public String getLunsToString() { return getLunsToString(instruction); }
    public static String getLunsToString(int i) {
        return Number.toString(16,getLuns(i));
    }
    
    public int getLsgn() { return getLsgn(instruction); }
    /**
     * Sign-extends bit 25 of the 26-bit field by shifting it up to bit 31 and back arithmetically;
     * 0x03FFFFFC becomes -4.
     */
    public static int getLsgn(int i)  { return (i << 6) >> 6; }
    public String getLsgnToString() { return getLsgnToString(instruction); }
    /**
     * Uses the same sign-and-magnitude form as getKsgnToString, without a mask because the
     * magnitude of any 26-bit value fits an int.
     */
    public static String getLsgnToString(int i) {
        i = getLsgn(i);
        if (i >= 0)
            return Number.toString(16,i);
        else
            return "-" + Number.toString(16,-i);
    }
    
    public int getFunction()    { return getFunction(instruction);}
    /**
     * Low six bits, 0 to 63, selecting the operation within the OP_SPECIAL and OP_FLOATING groups.
     * The result is always a valid index into SP_NAMES and FP_NAMES, which both have 64 entries.
     */
    public static int getFunction(int i) { return (i & 0x03F); }    
    
    /**
     * Both toString forms delegate to disassemble, so a caller holding only a raw word, such as
     * Log, can render it without creating an Instruction.
     */
    public String toString() { return disassemble(instruction); }
    public static String toString(int instruction) { return disassemble(instruction); }

    public static String disassemble(int instr) {
        int op = getOpcode(instr);
        int rS = getI(instr);
        int r1 = getJ(instr);
        StringBuilder str = new StringBuilder(50);
        str.append(OP_NAMES[op]);
        str.append("  ");
 
        switch (op) {
            case OP_ANDI:
            case OP_ORI:
            case OP_XORI:
            case OP_SLLI:
            case OP_SRLI:
            case OP_SRAI:
            case OP_SEQUI:
            case OP_SNEUI:
            case OP_SLTUI:
            case OP_SGTUI:
            case OP_SLEUI:
            case OP_SGEUI:
                str.append(REG_NAMES[r1]); 
                str.append(",");
                str.append(REG_NAMES[rS]);
                str.append(",");
                str.append(getKunsToString(instr));
                break;
            // LHI has no source register, so only the destination and the raw 16-bit value are
            // shown.
            case OP_LHI:
                str.append(REG_NAMES[r1]); 
                str.append(",");
                str.append(getKunsToString(instr));
                break;
            // Signed arithmetic and compare immediates use the same register order but show the
            // sign-extended immediate, so low bits 0xFFFC appear as -4 rather than as the unsigned
            // value 0xFFFC.
            case OP_ADDI:
            case OP_SUBI:
            case OP_SEQI:
            case OP_SNEI:
            case OP_SLTI:
            case OP_SGTI:
            case OP_SLEI:
            case OP_SGEI:
                str.append(REG_NAMES[r1]); 
                str.append(",");
                str.append(REG_NAMES[rS]);
                str.append(",");
                str.append(getKsgnToString(instr));
                break;
            // ADDUI and SUBUI are kept apart from the signed group so that their immediate is
            // shown unsigned.
            case OP_ADDUI:
            case OP_SUBUI:
                str.append(REG_NAMES[r1]); 
                str.append(",");
                str.append(REG_NAMES[rS]);
                str.append(",");
                str.append(getKunsToString(instr));
                break;
            case OP_J:
            case OP_JAL:
                // Shows the 26-bit signed field plus 4 as a displacement after $+ or $-, choosing
                // the sign from the sum. A field of -8 gives $- with 4, and a field of -4 gives $+
                // with 0.
                if ((getLsgn(instr) + 4) >= 0) {
                    str.append("$+");
                    str.append(Number.toString(16,getLsgn(instr) + 4));
                }
                else {
                    str.append("$-");
                    str.append(Number.toString(16,-(getLsgn(instr) + 4)));
                }
                break;
            case OP_RFE:
                break;
            case OP_BEQZ:
            case OP_BNEZ:
                str.append(REG_NAMES[rS]);
                str.append(",");
                // The displacement is the sign-extended 16-bit field plus 4, narrowed to short.
                // For a field of -20 this is -16, printed as $- followed by the hex of 16.
                short imm = (short) (getKsgn(instr) + 4);
                if (imm >= 0) {
                    str.append("$+");
                    str.append(Number.toString(16,imm));
                }
                else {
                    str.append("$-");
                    str.append(Number.toString(16,-imm));
                }
                break;
            case OP_BFPT:
            case OP_BFPF:
                str.append("$");
                // imm is declared in the BEQZ case. All cases of a switch share one scope, so this
                // line only assigns it; moving this case above that one, or removing that case,
                // would stop the code compiling.
                imm = (short) (getKsgn(instr) + 4);
                if (imm >= 0) {
                    str.append("$+");
                    str.append(Number.toString(16,imm));
                }
                else {
                    str.append("$-");
                    str.append(Number.toString(16,-imm));
                }
                break;
            case OP_LB:
            case OP_LH:
            case OP_LW:
            case OP_LBU:
            case OP_LHU:
            case OP_LF:
            case OP_LD:
                // Loads print the target register first, then the address in offset(base) form.
                str.append(REG_NAMES[r1]);
                str.append(",");
                if (rS == 0) {
                    str.append(getKsgnToString(instr));
                }
                else {
                    if (getKsgn(instr) != 0) str.append(getKsgnToString(instr));
                    str.append("(");
                    str.append(REG_NAMES[rS]);
                    str.append(")");
                }
                break;
            case OP_SB:
            case OP_SH:
            case OP_XW:
            case OP_SW:
            case OP_SF:
            case OP_SD:
                // Stores put the address first and the stored register (J field) last, the reverse
                // of loads, using the same offset and base rules.
                if (rS == 0) {
                    str.append(getKsgnToString(instr));
                }
                else {
                    if (getKsgn(instr) != 0) str.append(getKsgnToString(instr));
                    str.append("(");
                    str.append(REG_NAMES[rS]);
                    str.append(")");
                }
                str.append(",");
                str.append(REG_NAMES[r1]);
                break;
            case OP_SPECIAL:    
                // Both groups return the sub-disassembler's text directly and discard the OP_NAMES
                // placeholder already in str, because the real mnemonic comes from the function
                // code.
                return disassembleSp(instr);
            case OP_FLOATING:   
                return disassembleFP(instr);
            case OP_JR:
            case OP_JALR:
                str.append(REG_NAMES[rS]);
                break;
            case OP_TRAP:
                // TRAP shows the whole 26-bit field unsigned, not the 16-bit immediate.
                str.append(getLunsToString(instr));
                break;
            }
        return str.toString();
    }
    
    /**
     * Disassembles OP_SPECIAL words by function code. Register-register operations use all three
     * register fields, listed as destination (K field), then first source (I), then second source
     * (J); ADD with I=2, J=3 and K=1 reads r1,r2,r3. Function codes without a case, NOP among
     * them, give only the name.
     */
    private static String disassembleSp(int instr) {
        int function = getFunction(instr);
        int rS = getI(instr);
        int r1 = getJ(instr);
        int r2 = getK(instr);
        StringBuilder str = new StringBuilder(50);
        str.append(SP_NAMES[function]);
        str.append("  ");
 
        switch (function) {
            case SP_ADD:
            case SP_ADDU:
            case SP_SUB:
            case SP_SUBU:
            case SP_AND:
            case SP_OR:
            case SP_XOR:
            case SP_SEQU:
            case SP_SNEU:
            case SP_SLTU:
            case SP_SGTU:
            case SP_SLEU:
            case SP_SGEU:
            case SP_SEQ:
            case SP_SNE:
            case SP_SLT:
            case SP_SGT:
            case SP_SLE:
            case SP_SGE:
            // SLL, SRL and SRA are printed in the same three-register form as the ALU operations.
            case SP_SLL:
            case SP_SRL:
            case SP_SRA:
                str.append(REG_NAMES[r2]);
                str.append(",");
                str.append(REG_NAMES[rS]);
                str.append(",");
                str.append(REG_NAMES[r1]);
                break;
            case SP_WAIT:
            case SP_HALT:
                break;
            case SP_MOVI2S:
                str.append(SREG_NAMES[r2]);
                str.append(",");
                str.append(REG_NAMES[rS]);
                break;
            case SP_MOVS2I:
                str.append(REG_NAMES[r2]);
                str.append(",");
                str.append(SREG_NAMES[rS]);
                break;
            // MOVF and MOVD name FP registers on both sides.
            case SP_MOVF:
            case SP_MOVD:
                str.append(FREG_NAMES[r2]);
                str.append(",");
                str.append(FREG_NAMES[rS]);
                break;
            // The FP-integer moves mix tables: MOVF2I writes an integer register from an FP one,
            // and MOVI2F the opposite.
            case SP_MOVF2I:
                str.append(REG_NAMES[r2]);
                str.append(",");
                str.append(FREG_NAMES[rS]);
                break;
            case SP_MOVI2F:
                str.append(FREG_NAMES[r2]);
                str.append(",");
                str.append(REG_NAMES[rS]);
                break;
        }
        return str.toString();
    }

    private static String disassembleFP(int instr) {
        int function = getFunction(instr);
        int rS = getI(instr);
        int r1 = getJ(instr);
        int r2 = getK(instr);
        StringBuilder str = new StringBuilder(50);
        str.append(FP_NAMES[function]);
        str.append("  ");
 
        switch (function) {
            case FP_ADDF:
            case FP_SUBF:
            case FP_MULTF:
            case FP_DIVF: 
            case FP_ADDD:  
            case FP_SUBD:    
            case FP_MULTD:  
            case FP_DIVD:   
            // MULT, DIV, MULTU and DIVU are grouped with the FP arithmetic, so they show three FP
            // register names.
            case FP_MULT: 
            case FP_DIV: 
            case FP_MULTU:
            case FP_DIVU:   
                str.append(FREG_NAMES[r2]);
                str.append(",");
                str.append(FREG_NAMES[rS]);
                str.append(",");
                str.append(FREG_NAMES[r1]);
                break;
            case FP_CVTF2D:
            case FP_CVTD2F:
                str.append(FREG_NAMES[r2]);
                str.append(",");
                str.append(FREG_NAMES[rS]);
                break;
            // Conversions from an integer take their source name from REG_NAMES; the conversions
            // to an integer below take their destination name from it instead.
            case FP_CVTI2F:
            case FP_CVTI2D:
                str.append(FREG_NAMES[r2]);
                str.append(",");
                str.append(REG_NAMES[rS]);
                break;
            case FP_CVTF2I:
            case FP_CVTD2I:
                str.append(REG_NAMES[r2]);
                str.append(",");
                str.append(FREG_NAMES[rS]);
                break;
            case FP_EQF:  
            case FP_NEF:   
            case FP_LTF:    
            case FP_GTF:   
            case FP_LEF:  
            case FP_GEF:
            case FP_EQD:  
            case FP_NED:   
            case FP_LTD:    
            case FP_GTD:   
            case FP_LED:  
            case FP_GED: 
                str.append(FREG_NAMES[rS]);
                str.append(",");
                str.append(FREG_NAMES[r1]);
                break;
       }
       return str.toString(); 
    }
}
