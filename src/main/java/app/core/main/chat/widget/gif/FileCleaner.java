/*
 * read buffers the whole stream into a byte array and hands it to a StandardGifDecoder with a
 * non-pooling bitmap provider. It then walks the frames in order, copying each one and storing its
 * delay at the same index. The frame and delay lists are the only state, and they are reset at the
 * start of every read, so the getters reflect only the latest stream.
 */
package app.core.main.chat.widget.gif;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes every frame of a GIF (through Glide's GIF decoder) and keeps each frame's bitmap and
 * delay in milliseconds. A stream that is not a GIF gives no frames.
 */
public class FileCleaner {

    private final List<Bitmap> frames = new ArrayList<>();
    private final List<Integer> delays = new ArrayList<>();

    /** Reads and decodes the whole stream; returns the decoder's status (0 when it went well). */
    public int read(InputStream in) {
        frames.clear();
        delays.clear();
        byte[] data;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            data = out.toByteArray();
        } catch (IOException e) {
            // A failed read returns the decoder's open-error status with no frames kept.
            return GifDecoder.STATUS_OPEN_ERROR;
        }
        StandardGifDecoder decoder = new StandardGifDecoder(new SimpleBitmapProvider());
        int status = decoder.read(data);
        if (status != GifDecoder.STATUS_OK) {
            // A bad header leaves both lists empty and returns the decoder's status.
            return status;
        }
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            // advance moves to the next frame before getNextFrame renders it; the first call moves
            // to frame 0.
            decoder.advance();
            Bitmap frame = decoder.getNextFrame();
            if (frame == null) {
                // A frame that cannot be rendered ends the loop, keeping only the frames before it
                // while still returning the OK status.
                break;
            }
            // Copies the rendered bitmap so the kept frame is separate from the decoder's own
            // bitmap.
            frames.add(frame.copy(Bitmap.Config.ARGB_8888, false));
            delays.add(decoder.getDelay(i));
        }
        decoder.clear();
        return status;
    }

    public int getFrameCount() {
        return frames.size();
    }

    public Bitmap getFrame(int index) {
        return frames.get(index);
    }

    public int getDelay(int index) {
        return delays.get(index);
    }

    /** Plain allocations for the decoder; nothing is pooled. */
    static class SimpleBitmapProvider implements GifDecoder.BitmapProvider {
        @NonNull
        @Override
        public Bitmap obtain(int width, int height, @NonNull Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(@NonNull Bitmap bitmap) {
        }

        @NonNull
        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(@NonNull byte[] bytes) {
        }

        @NonNull
        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(@NonNull int[] array) {
        }
    }
}
