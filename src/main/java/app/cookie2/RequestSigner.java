package app.cookie2;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.lifecycle.AppInfo2;

/**
 * Header values that identify the client to the reader servers: A is the product and version, B a
 * daily token (MD5 of product id and date).
 */
public final class RequestSigner {

    private RequestSigner() {}

    public static String getHeaderValueA() {
        return AppInfo2.productId + "/" + AppInfo2.version;
    }

    public static String getHeaderValueB() {
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] d = md.digest((AppInfo2.productId + day).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return day;
        }
    }
}
