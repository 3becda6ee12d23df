/*
 * Null checks written as static predicates; isNotNull and nonNull return the same result.
 */
package app.welvatix;

public class ObjectUtils {
    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    public static boolean nonNull(Object object) {
        return object != null;
    }
}
