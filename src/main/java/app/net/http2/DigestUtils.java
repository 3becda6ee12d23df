/*
 * Hashes a string with MD5 and passes null through rather than hashing it.
 */
package app.net.http2;

import app.util2.Md5Utils;

/**
 * Digests of text.
 */
public class DigestUtils {

    public static String md5(String s) {
        return s == null ? null : Md5Utils.md5(s);
    }
}
