package app.media;

import java.util.Collection;

/**
 * Helpers for lists that may be null.
 */
public class ListUtils {

    /** True when the collection is null or holds nothing. */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
