/*
 * Groups integer constants into three sets: codes offset from a 16-bit mask, letter codes, and
 * command codes counting up from 0xA000. Most constants are computed from a base or from the one
 * before it, so changing a base shifts every code derived from it.
 */
package app.capture.task;

public class ResultCodes {
    public static final int CODE_MASK = 0x0000FFFF;
    /**
     * CODE_MASK is 65535, so this is 65535 - 255 = 65280, which is 0xFF00. Each following code
     * adds 1, ending at 0xFF07.
     */
    public static final int CODE_FF00 = CODE_MASK - 255;
    public static final int CODE_FF01 = CODE_MASK + 1 - 255;
    public static final int CODE_FF02 = CODE_MASK + 2 - 255;
    public static final int CODE_FF03 = CODE_MASK + 3 - 255;
    public static final int CODE_FF04 = CODE_MASK + 4 - 255;
    public static final int CODE_FF05 = CODE_MASK + 5 - 255;
    public static final int CODE_FF06 = CODE_MASK + 6 - 255;
    public static final int CODE_FF07 = CODE_MASK + 7 - 255;

    public static class LetterCodes {
        public static final int LETTER_A = 65;
        public static final int LETTER_B = 66;
        public static final int LETTER_C = 67;
        public static final int LETTER_D = 68;
        public static final int LETTER_E = 69;
        public static final int LETTER_F = 70;
        public static final int LETTER_G = 71;
        public static final int LETTER_H = 72;
        public static final int LETTER_I = 73;

        /**
         * This is 73 + 7 = 80. Nothing is defined for 74 to 79, and the chain below runs up to
         * LETTER_V = 86.
         */
        public static final  int LETTER_P = LETTER_I+7;
        public static final  int LETTER_Q = LETTER_P+1;
        public static final  int LETTER_R = LETTER_Q+1;
        public static final  int LETTER_S = LETTER_R+1;
        public static final  int LETTER_T = LETTER_S+1;
        public static final  int LETTER_U = LETTER_T+1;
        public static final  int LETTER_V = LETTER_U+1;
    }

    public static class CommandCodes {
        /**
         * These are thirteen consecutive codes, from 0xA000 (40960) up to 0xA00C (40972).
         */
        public static final int COMMAND_A000 = 0xA000;
        public static final int COMMAND_A001 = COMMAND_A000 + 1;
        public static final int COMMAND_A002 = COMMAND_A001 + 1;
        public static final int COMMAND_A003 = COMMAND_A002 + 1;
        public static final int COMMAND_A004 = COMMAND_A003 + 1;
        public static final int COMMAND_A005 = COMMAND_A004 + 1;
        public static final int COMMAND_A006 = COMMAND_A005 + 1;
        public static final int COMMAND_A007 = COMMAND_A006 + 1;
        public static final int COMMAND_A008 = COMMAND_A007 + 1;
        public static final int COMMAND_A009 = COMMAND_A008 + 1;
        public static final int COMMAND_A00A = COMMAND_A009 + 1;
        public static final int COMMAND_A00B = COMMAND_A00A + 1;
        public static final int COMMAND_A00C = COMMAND_A00B + 1;


    }

}
