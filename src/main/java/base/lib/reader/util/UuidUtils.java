package base.lib.reader.util;

import java.util.UUID;

/**
 * New random ids for notes and bookmarks.
 */
public class UuidUtils {

    public static String generate() {
        return UUID.randomUUID().toString();
    }

    public static String create() {
        return generate();
    }
}
