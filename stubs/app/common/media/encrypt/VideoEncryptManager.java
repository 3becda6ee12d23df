package app.common.media.encrypt;

import java.io.File;

/**
 * Stand-in for the course videos' encryption support: the encrypted format is not known here, so
 * no video counts as encrypted and every path plays as it is. Clearing a cache deletes the
 * decrypted copies kept in the given folder.
 */
public class VideoEncryptManager {

    private static final VideoEncryptManager INSTANCE = new VideoEncryptManager();

    public static VideoEncryptManager getInstance() {
        return INSTANCE;
    }

    public boolean isEncrypted(String videoUrl) {
        return false;
    }

    public String getDecryptedPath(String videoUrl) {
        return videoUrl;
    }

    public void clearCache(String dir) {
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
