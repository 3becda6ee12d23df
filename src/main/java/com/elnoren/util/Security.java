package com.elnoren.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * The reader's request signing and reply decoding. The original is a native library; this Java
 * version keeps its contract with plain schemes: SSIds are hex-encoded, auth codes are MD5, path
 * replies come unencrypted and codes are Base64 (XOR-ed with the key when one is given).
 */
public class Security {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** The SSId as the catalog server expects it in URLs (hex of its bytes). */
    public String EncodeSSId(String ssid) {
        if (ssid == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : ssid.getBytes(UTF8)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** The auth code of a request for an SSId (MD5 hex). */
    public String MakeAuthCodeV1(String ssid) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] d = md.digest((ssid == null ? "" : ssid).getBytes(UTF8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The plain bytes of a path reply body of the given length; null for no data. */
    public byte[] DecodeData(byte[] data, int length) {
        if (data == null || length <= 0) {
            return null;
        }
        return Arrays.copyOf(data, Math.min(length, data.length));
    }

    /** Decodes a scanned code to its text: Base64, XOR-ed with the key bytes when a key is given. */
    public String Decode(String code, String key, int mode) {
        if (code == null) {
            return null;
        }
        byte[] bytes;
        try {
            bytes = Base64.decode(code.trim(), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return code;
        }
        if (key != null && !key.isEmpty() && mode != 0) {
            byte[] k = key.getBytes(UTF8);
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] ^= k[i % k.length];
            }
        }
        return new String(bytes, UTF8);
    }
}
