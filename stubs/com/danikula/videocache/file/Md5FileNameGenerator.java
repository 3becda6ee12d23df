/* Stand-in for AndroidVideoCache's cache file naming (com.danikula:videocache, not served): MD5 of the URL plus its
   file extension. */
package com.danikula.videocache.file;

import android.net.Uri;

import java.math.BigInteger;
import java.security.MessageDigest;

public class Md5FileNameGenerator {

    public String generate(String url) {
        String path = Uri.parse(url).getPath();
        String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String extension = dot >= 0 && name.length() - dot <= 5 ? name.substring(dot) : "";
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest)) + extension;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
