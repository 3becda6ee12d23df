package app.core.library.util;

/**
 * Small string tests.
 */
public final class StringChecks {

    private StringChecks() {
    }

    /** Not null, not blank and not the text "null". */
    public static boolean isValid(String s) {
        return s != null && !s.trim().isEmpty() && !"null".equalsIgnoreCase(s.trim());
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
