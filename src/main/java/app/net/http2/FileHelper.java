package app.net.http2;

import java.io.File;
import java.io.InputStream;

/**
 * Writing streams to files, and telling GIFs apart.
 */
public class FileHelper {

    public static boolean writeStream(String path, InputStream in, FileUtils2.ProgressListener listener) {
        return FileUtils2.write(path, in, listener);
    }

    public static boolean isGif(File file) {
        return FileUtils2.isGifFile(file);
    }
}
