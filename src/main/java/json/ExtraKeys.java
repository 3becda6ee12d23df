/*
 * Several constant names alias the same two strings, so any of them reads the same extra. All four
 * mode names give "selectMode", and all three original-image names give "canChooseOriginalImg".
 */
package json;

/**
 * Intent extra names of the image pickers.
 */
public class ExtraKeys {

    public static final String CAN_CHOOSE_ORIGINAL = "canChooseOriginalImg";
    public static final String CAN_CHOOSE_ORIGINAL_IMG = CAN_CHOOSE_ORIGINAL;
    public static final String CHOOSE_ORIGINAL_IMAGE = "canChooseOriginalImg";
    public static final String SELECT_MODE = "selectMode";
    public static final String EXTRA_SELECT_MODE = SELECT_MODE;
    public static final String EXTRA_MODE = SELECT_MODE;
    public static final String KEY_MODE = SELECT_MODE;
}
