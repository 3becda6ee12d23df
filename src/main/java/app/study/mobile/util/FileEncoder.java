package app.study.mobile.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a file as Base64 text (for handing a picked file to a page).
 */
public final class FileEncoder {

    private FileEncoder() {
    }

    /** The file's bytes as Base64 (no line breaks); "" when it cannot be read. */
    public static String encodeFileToBase64(String filePath) {
        try (InputStream in = new FileInputStream(filePath); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
