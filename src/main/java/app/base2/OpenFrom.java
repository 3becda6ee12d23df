package app.base2;

/** Where a screen was opened from: the extra key and the values (those of Codes). */
public final class OpenFrom {
    public static final String EXTRA_FROM = Codes.EXTRA_FROM;
    public static final int FROM_FORWARD = Codes.FROM_FORWARD;

    private OpenFrom() {}
}
