/*
 * Request body that copies a file to the sink in 2048-byte chunks. After each chunk it posts the
 * running byte count, the file length and a done flag to a ProgressListener on the main thread.
 */
package cloud.belrafen.upload;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody {
    public static final int BUFFER_SIZE = 2048;

    public final File file;
    public final RequestBody fileBody;
    public final ProgressListener listener;
    public Handler handler = new Handler(Looper.getMainLooper());

    public ProgressRequestBody(File file, ProgressListener listener) {
        this.file = file;

        // Used only for its application/octet-stream content type; the bytes themselves are
        // written by writeTo.
        this.fileBody = RequestBody.create(MediaType.parse("application/octet-stream"),file);
        this.listener = listener;
    }

    @Override
    public long contentLength() throws IOException {
        return this.file.length();
    }

    @Override
    public MediaType contentType() {
        return this.fileBody.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The length is read once, so every progress report uses the same total.
        final long fileLength = this.file.length();
        byte[] buffer = new byte[BUFFER_SIZE];

        FileInputStream in = new FileInputStream(file);
        long uploaded = 0;
        try {
            int read;

            while ((read = in.read(buffer)) != -1) {
                uploaded += read;
                // The count is copied into a final local because each posted Runnable needs the
                // value at this moment, not the later running total.
                final long newUploaded = uploaded;
                sink.write(buffer, 0, read);
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // For a 5000-byte file the reports are 2048, 4096 and 5000, and only the
                        // last one has done set to true.
                        listener.onProgress(newUploaded, fileLength, newUploaded == fileLength);
                    }
                });
            }
        } finally {
            in.close();
        }
    }
}
