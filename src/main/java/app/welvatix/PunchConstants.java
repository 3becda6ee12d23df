/*
 * Integer punch mode constants built by shifting and combining MODE_FIRST.
 */
package app.welvatix;

public interface PunchConstants {
    int MODE_NONE = 0;
    int MODE_FIRST = 1;
    int MODE_SECOND = MODE_FIRST << 1;
    /**
     * Shift binds tighter than |, so this is (1 << 1) | 1 = 3, the same value as MODE_FIRST |
     * MODE_SECOND.
     */
    int MODE_THIRD = MODE_FIRST << 1 | MODE_FIRST;
    int MODE_FOURTH = MODE_FIRST << 2;
}
