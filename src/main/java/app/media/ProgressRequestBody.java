/*
 * writeTo streams the file to the sink in 8 KB chunks and passes the running byte count to the
 * listener after each chunk, against the same length contentLength reports. For a 20000-byte file
 * the listener hears 8192, 16384, then 20000 with done true. An empty file is written with no call
 * at all.
 */
package app.media;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A file as an upload body that tells its {@link ProgressListener} the bytes written after each
 * chunk, and when the whole file is sent.
 */
public class ProgressRequestBody extends RequestBody {
    private static final int BUFFER_SIZE = 8192;
    private final File file;
    private final ProgressListener listener;

    public ProgressRequestBody(File file, ProgressListener listener) {
        this.file = file;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("application/octet-stream");
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long length = file.length();
        long written = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        try (FileInputStream in = new FileInputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                written += read;
                if (listener != null) {
                    listener.onProgress(written, length, written >= length);
                }
            }
        }
    }
}
