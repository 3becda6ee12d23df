package app.main.core.util;

import android.text.TextUtils;

/**
 * Checks of values typed by the user.
 */
public class Validator {

    /** A value is valid when it holds something other than blanks. */
    public static boolean isValid(String value) {
        return !TextUtils.isEmpty(value) && !TextUtils.isEmpty(value.trim());
    }
}
