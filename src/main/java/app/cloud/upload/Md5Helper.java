/*
 * Computes an MD5 fingerprint of a stream's content combined with its length, as raw bytes or as
 * lowercase hex. When available() reports over 1 MiB, only two 512 KiB buffers are hashed;
 * otherwise every byte is. The hex form of that length is always appended before the digest is
 * taken.
 */
package app.cloud.upload;

import java.io.InputStream;
import java.security.MessageDigest;

import org.apache.commons.io.IOUtils;

public class Md5Helper {

    public static byte[] md5Digest(InputStream is) throws Exception {
        byte[] buff = new byte[512 * 1024];
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        try {
            long len = is.available();
            // Example: available() is 3 MiB, so 512 KiB is read, 2 MiB skipped, and the final 512
            // KiB read.
            if (len > 1024 * 1024) {
                IOUtils.read(is, buff);
                md5.update(buff);
                IOUtils.skip(is, len - 1024 * 1024);
                IOUtils.read(is, buff);
                md5.update(buff);
            } else {
                int bytesRead;
                do {
                    bytesRead = is.read(buff);
                    if (bytesRead > 0) {
                        md5.update(buff, 0, bytesRead);
                    }
                } while (bytesRead != -1);
            }
            md5.update(Long.toHexString(len).getBytes());
        } finally {
            // The stream is closed here even when hashing fails, so callers must not reuse it.
            is.close();
        }
        return md5.digest();
    }

    public static String md5Hex(InputStream is) throws Exception {
        byte[] digest = md5Digest(is);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            // Adding 0x100 forces three hex digits and substring(1) drops the first, so byte 0x0a
            // gives "10a" and then "0a".
            sb.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }
}
