/*
 * Computes MD5 digests as 32-character lowercase hex text from a string, a file or an input
 * stream, with short variants that keep the middle 16 characters. The short and alias methods all
 * go through md5, md5File or md5Stream, and each of them returns null instead of throwing when the
 * input is missing or reading fails.
 */
package app.util2;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Utils {
    /**
     * md5加密方法，产生32位字符串
     *
     * @param s 原始字符串
     * @return MD5字符串
     */
    public static String md5(@NonNull String s) {
        // Despite the annotation, null is checked and gives null.
        if (s == null) {
            return null;
        }

        String resultString = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform's default charset, so non-ASCII text hashes by that
            // encoding.
            md.update(s.getBytes());
            byte[] resultByte = md.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < resultByte.length; i++) {
                // %02x formats each byte as two hex digits of its unsigned value (byte -1 gives
                // ff), so 16 digest bytes make 32 characters.
                sb.append(String.format("%02x", resultByte[i]));
            }
            return sb.toString();
        } catch (Exception e) {
        }
        // Reached only when hashing throws, so resultString is still null.
        return resultString;
    }

    public static String shortMd5(@NonNull String s) {
        try {
            String fullMd5 = Md5Utils.md5(s);
            if (fullMd5 != null && fullMd5.length() == 32) {
                // Characters 8 to 23: for c0e14691403f9333ae4dd51d3f84a384 this gives
                // 403f9333ae4dd51d.
                return fullMd5.substring(8, 16 + 8);
            }
        } catch (Exception ex) {
        }
        return null;
    }

    public static String shortMd5File(@NonNull File file) {
        try {
            String fullMd5 = Md5Utils.md5File(file);
            if (fullMd5 != null && fullMd5.length() == 32) {
                //32位匹配的md5如:c0e14691403f9333ae4dd51d3f84a384 去掉头尾取得16进制数就行，这里使用头尾8位
                return fullMd5.substring(8, 16 + 8);
            }
        } catch (Exception ex) {
        }
        return null;
    }

    public static String shortMd5Stream(@NonNull InputStream is) {
        try {
            String fullMd5 = Md5Utils.md5Stream(is);
            if (fullMd5 != null && fullMd5.length() == 32) {
                //32位匹配的md5如:c0e14691403f9333ae4dd51d3f84a384 去掉头尾取得16进制数就行，这里使用头尾8位
                return fullMd5.substring(8, 16 + 8);
            }
        } catch (Exception ex) {
        }
        return null;
    }


    public static String md5File(@NonNull File file) {
        FileInputStream in = null;
        try {
            // Null, missing paths and directories give null before any stream is opened.
            if (file == null || !file.exists() || !file.isFile()) {
                return null;
            }

            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            final int maxBuf = 256 * 1024;//256kb
            // The buffer is the file length when that is non-zero and under 256 KB, otherwise
            // 256 KB.
            byte[] buffer = new byte[file.length() > 0 && file.length() < maxBuf ? (int) file.length() : maxBuf];
            int len;
            // Example: a 1000-byte file gets a 1000-byte buffer and usually one read; an empty
            // file keeps the 256 KB buffer, reads -1 at once and yields the digest of no bytes.
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }

            byte[] resultByte = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < resultByte.length; i++) {
                sb.append(String.format("%02x", resultByte[i]));
            }
            return sb.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            // Runs in every outcome, including the early return, where in is still null.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    public static String md5Stream(@NonNull InputStream is) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");

            final int maxBuf = 256 * 1024;//256kb
            byte[] buffer = new byte[maxBuf];
            int len;
            while ((len = is.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            // The stream is closed here only after a full read; if reading throws, it stays open
            // for the caller.
            is.close();
            byte[] resultByte = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < resultByte.length; i++) {
                sb.append(String.format("%02x", resultByte[i]));
            }
            return sb.toString();
        } catch (Exception ex) {
            return null;
        }
    }

    public static String md5Hex(@NonNull String s) {
        return md5(s);
    }

    public static String fileMd5(@NonNull File file) {
        return md5File(file);
    }
}
