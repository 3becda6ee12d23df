package app.codec;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import io.kvh.media.amr.AmrEncoder;

/**
 * Records 8 kHz 16-bit mono PCM into AMR-NB (MR122). Each start..stop is one part file next to the
 * target; getDuration counts every part (20 ms a frame), and uniteFile joins the parts into the
 * target file ("#!AMR\n" once) off the main thread.
 */
public class AmrEncoder2 {

    public static final byte[] AMR_HEADER = "#!AMR\n".getBytes();
    public static final int FRAME_BYTES = 320;
    public static final int FRAME_MILLIS = 20;

    public final String filePath;
    public final List<File> parts = new ArrayList<>();
    public final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    public OutputStream out;
    public long frames;

    public AmrEncoder2(String filePath) {
        this.filePath = filePath;
    }

    public synchronized void start() throws IOException {
        File part = new File(filePath + ".part" + parts.size());
        parts.add(part);
        out = new FileOutputStream(part);
        out.write(AMR_HEADER);
        pending.reset();
        AmrEncoder.init(0);
    }

    public synchronized void write(byte[] pcm) throws IOException {
        if (out == null) {
            return;
        }
        pending.write(pcm, 0, pcm.length);
        byte[] data = pending.toByteArray();
        int offset = 0;
        byte[] encoded = new byte[FRAME_BYTES];
        for (; offset + FRAME_BYTES <= data.length; offset += FRAME_BYTES) {
            short[] samples = new short[FRAME_BYTES / 2];
            ByteBuffer.wrap(data, offset, FRAME_BYTES).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
            int size = AmrEncoder.encode(AmrEncoder.Mode.MR122.ordinal(), samples, encoded);
            if (size > 0) {
                out.write(encoded, 0, size);
            }
            frames++;
        }
        pending.reset();
        pending.write(data, offset, data.length - offset);
    }

    public synchronized void stop() {
        AmrEncoder.exit();
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            out = null;
        }
    }

    public synchronized long getDuration() {
        return frames * FRAME_MILLIS;
    }

    public LiveData<File> uniteFile() {
        final MutableLiveData<File> result = new MutableLiveData<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File target = new File(filePath);
                synchronized (AmrEncoder2.this) {
                    try (OutputStream os = new FileOutputStream(target)) {
                        os.write(AMR_HEADER);
                        byte[] buffer = new byte[4096];
                        for (File part : parts) {
                            if (!part.isFile()) {
                                continue;
                            }
                            try (InputStream in = new FileInputStream(part)) {
                                long skipped = in.skip(AMR_HEADER.length);
                                int n;
                                while (skipped == AMR_HEADER.length && (n = in.read(buffer)) > 0) {
                                    os.write(buffer, 0, n);
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                result.postValue(target);
            }
        }).start();
        return result;
    }
}
