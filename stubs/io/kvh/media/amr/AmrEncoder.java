/* Stand-in for the AMR-NB encoder (io.kvh:amr, native codec, not served). It encodes no speech: every 20 ms frame of
   PCM becomes an AMR NO_DATA frame (one header byte), which AMR players read as silence, so the files it makes are valid. */
package io.kvh.media.amr;

public class AmrEncoder {
    /** Bit-rate modes of AMR-NB, in order (ordinal = mode number). */
    public enum Mode {
        MR475, MR515, MR59, MR67, MR74, MR795, MR102, MR122, MRDTX
    }

    private static final byte NO_DATA_FRAME = (byte) 0x7C;
    private static boolean initialised;

    public static void init(int dtx) {
        initialised = true;
    }

    /** Encodes one frame (160 samples) into out; returns the bytes written (-1 before init). */
    public static int encode(int mode, short[] in, byte[] out) {
        if (!initialised || out == null || out.length == 0) {
            return -1;
        }
        out[0] = NO_DATA_FRAME;
        return 1;
    }

    public static void exit() {
        initialised = false;
    }
}
