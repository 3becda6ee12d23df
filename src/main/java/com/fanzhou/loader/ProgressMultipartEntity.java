package com.fanzhou.loader;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * A multipart request body that tells its listener how many bytes have been written so far, so an
 * upload can show its progress.
 */
public class ProgressMultipartEntity extends MultipartEntity {

    public interface ProgressListener {
        void transferred(long bytes);
    }

    private final ProgressListener listener;

    public ProgressMultipartEntity(HttpMultipartMode mode, String boundary, Charset charset, ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new CountingOutputStream(outstream, listener));
    }

    private static class CountingOutputStream extends FilterOutputStream {
        private final ProgressListener listener;
        private long transferred;

        CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            transferred += len;
            if (listener != null) {
                listener.transferred(transferred);
            }
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            transferred++;
            if (listener != null) {
                listener.transferred(transferred);
            }
        }
    }
}
