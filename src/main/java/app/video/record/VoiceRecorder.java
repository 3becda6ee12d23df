/*
 * A process-wide recorder, used in this order: setFileName and setCallback, an optional prepare,
 * startRecording, then stopRecording. startRecording snapshots the file name and callback, then
 * starts a worker thread. The worker runs record, which reads chunks while the volatile recording
 * flag stays set, then save writes them and the callback is posted to the main looper. Because
 * record clears the flag in finally, a new start is accepted only after the previous capture loop
 * has ended.
 */
package app.video.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Records 16 kHz mono 16-bit PCM from the microphone for speech input. A recording ends when
 * stopRecording is called or after MAX_MILLIS; the captured chunks are then saved to the file
 * name given (raw PCM) and handed to the callback on the main thread.
 */
public class VoiceRecorder {
    /**
     * At 16-bit mono this is 32000 bytes of PCM per second, so a full MAX_MILLIS recording is
     * about 1,920,000 bytes.
     */
    public static final int SAMPLE_RATE = 16000;
    public static final long MAX_MILLIS = 60 * 1000;
    private static VoiceRecorder instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String fileName;
    private RecordDataCallback callback;
    private int bufferSize;
    /**
     * Written by the caller in start and stop and by the worker in record's finally. volatile lets
     * the read loop see stopRecording without extra locking.
     */
    private volatile boolean recording;
    private Thread thread;

    public static synchronized VoiceRecorder getInstance() {
        if (instance == null) {
            instance = new VoiceRecorder();
        }
        return instance;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setCallback(RecordDataCallback callback) {
        this.callback = callback;
    }

    /**
     * getMinBufferSize can return a negative error code or a small size. Taking the max with 2048
     * keeps bufferSize at 2048 bytes or more, which is 1024 samples or 64 ms at 16 kHz.
     */
    public void prepare() {
        bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 2048);
    }

    public void startRecording() {
        if (recording) {
            return;
        }
        if (bufferSize <= 0) {
            prepare();
        }
        recording = true;
        // Copied into finals so that a later setFileName or setCallback does not change where this
        // recording goes.
        final String target = fileName;
        final RecordDataCallback listener = callback;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<byte[]> dataList = record();
                // Runs on the worker thread, so file writing stays off the main thread. A null
                // list skips saving but is still passed to the callback.
                save(target, dataList);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRecordData(dataList);
                        }
                    }
                });
            }
        }, "voice-recorder");
        thread.start();
    }

    private ArrayList<byte[]> record() {
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // When the AudioRecord could not initialise, null is returned, and finally still
            // releases it.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                return null;
            }
            ArrayList<byte[]> dataList = new ArrayList<>();
            audioRecord.startRecording();
            long start = System.currentTimeMillis();
            // The loop ends when stopRecording clears the flag or after 60 seconds of wall-clock
            // time. A read in progress finishes before the flag is checked again.
            while (recording && System.currentTimeMillis() - start < MAX_MILLIS) {
                // A fresh buffer on each pass, because the chunk stored below is a copy trimmed to
                // the bytes actually read. A negative read is an error code and ends the loop.
                byte[] buffer = new byte[bufferSize];
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read < 0) {
                    break;
                }
                if (read > 0) {
                    byte[] chunk = new byte[read];
                    System.arraycopy(buffer, 0, chunk, 0, read);
                    dataList.add(chunk);
                }
            }
            return dataList;
        } catch (RuntimeException e) {
            return null;
        } finally {
            // Cleared on every exit (stop, timeout, failure or exception) so that startRecording
            // accepts the next call.
            recording = false;
            if (audioRecord != null) {
                try {
                    // stop throws IllegalStateException when recording never started; that is
                    // ignored so that release still frees the recorder.
                    audioRecord.stop();
                } catch (IllegalStateException ignore) {
                }
                audioRecord.release();
            }
        }
    }

    private static void save(String target, ArrayList<byte[]> dataList) {
        if (target == null || dataList == null) {
            return;
        }
        // Replaces any existing file and writes the chunks in capture order as raw PCM with no
        // header.
        try (FileOutputStream out = new FileOutputStream(target)) {
            for (byte[] chunk : dataList) {
                out.write(chunk);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Ends the recording; the data goes to the callback once the last chunk is read. */
    public void stopRecording() {
        recording = false;
    }

    public interface RecordDataCallback {
        /** The recording's PCM chunks in order, or null when the microphone could not be used. */
        void onRecordData(ArrayList<byte[]> dataList);
    }
}
