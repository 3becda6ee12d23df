package app.file;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Names for new files (edited or captured images): unique per call, so a new edit never overwrites an old
 * file; callers usually md5 them and add an extension. Also deletes cached files by path.
 */
public final class FileNameGenerator {

    private static final AtomicLong COUNTER = new AtomicLong();

    private FileNameGenerator() {
    }

    /** A name unique to this call: the time, a running number and a random part. */
    public static String generate() {
        return System.currentTimeMillis() + "_" + COUNTER.incrementAndGet() + "_"
                + UUID.randomUUID().toString().replace("-", "");
    }

    public static String generateName() {
        return generate();
    }

    /** Deletes the file at path (a "file://" uri is accepted); false when there was nothing to delete. */
    public static boolean deleteFile(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}
