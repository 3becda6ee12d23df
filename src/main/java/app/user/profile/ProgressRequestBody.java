/*
 * Streams a file as an octet-stream OkHttp request body in 2048-byte chunks. After each chunk it
 * reports the cumulative percentage written to an optional ProgressListener.
 */
package app.user.profile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody{
    public static final int BUFFER_SIZE = 2048;
    public String filePath;
    public ProgressListener listener;
    public ProgressRequestBody(String path){
        this.filePath = path;
    }
    public void setListener(ProgressListener listener){
        this.listener = listener;
    }
    @Override
    public long contentLength() throws IOException {
        // The length is read from disk on each call, so it reflects the file as it is at that
        // moment.
        File file = new File(filePath);
        return file.length();
    }
    @Override
    public MediaType contentType() {
        return MediaType.parse("application/octet-stream");
    }
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        File file = new File(filePath);
        long fileLength = file.length();
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        long total = 0;
        FileInputStream in = new FileInputStream(file);
        try {
            while ((read = in.read(buffer)) != -1 ) {
                total += read;
                sink.write(buffer,0,read);
                // The percentage comes from bytes written so far; e.g. after 2048 of 8192 bytes it
                // is 25. Values above 100, which can occur if the file grew after its length was
                // read, are clamped.
                int percentage = (int) (((float)total/fileLength)*100);
                if (percentage > 100) {
                    percentage = 100;
                }
                if (listener != null) {
                    listener.onProgress(percentage);
                }
            }
        }finally {
            in.close();
        }
    }
}
