package app.common;

/**
 * Common string helpers.
 */
public final class CommonUtil {

    private CommonUtil() {
    }

    /** Null, empty or whitespace only. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }
}
