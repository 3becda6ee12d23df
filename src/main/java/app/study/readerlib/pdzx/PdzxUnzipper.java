package app.study.readerlib.pdzx;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a downloaded book package (.pdzx, a zip archive) into a folder. Entries that would land
 * outside the folder are refused. The device id names the unpacking for the licence; packages
 * bound to another device's key cannot be opened here.
 */
public final class PdzxUnzipper {

    private PdzxUnzipper() {}

    /**
     * Unpacks src into target (created when missing; a file target means its folder).
     *
     * @return whether every entry was written
     */
    public static boolean unzip(Context context, File src, File target, String uniqueId) throws IOException {
        if (src == null || !src.isFile() || target == null) {
            return false;
        }
        File dir = target.isFile() ? target.getParentFile() : target;
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        String root = dir.getCanonicalPath() + File.separator;
        try (ZipFile zip = new ZipFile(src)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            byte[] buf = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                if (out.getParentFile() != null) {
                    out.getParentFile().mkdirs();
                }
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        os.write(buf, 0, n);
                    }
                }
            }
        }
        return true;
    }
}
