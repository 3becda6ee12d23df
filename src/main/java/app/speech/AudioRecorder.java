/*
 * Records 8 kHz mono audio from the microphone and saves it as an AMR file through a shared
 * singleton. startRecording3 launches two workers. An AsyncTask reads the AudioRecord, reports
 * each chunk and its loudness to the RecordCallback, and queues the chunk in buffers. A
 * FileWriterTask thread drains that queue into a .pcm file beside the target. The volatile
 * recording flag ends capture, and the volatile status field (1 capturing, 0 finished, 2 failed)
 * tells the writer when to stop and whether to convert the PCM file or discard it.
 */
package app.speech;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class AudioRecorder {
    // 音源以麦克风为数据源
    public static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
    // 采样率
    public static final int SAMPLE_RATE = 8000;
    // 声道 单声道
    public static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    // 录音编码方式
    public static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * This is the single shared recorder, and all recording state lives in its fields.
     */
    public static AudioRecorder INSTANCE = new AudioRecorder();
    private volatile boolean recording = false;
    private AudioRecord recorder;
    private File audioFile;
    private RecordCallback callback;
    /**
     * Zero means the size has not been queried yet; computeBufferSize fills it once, and the
     * capture loop allocates and reads chunks of this size.
     */
    private int bufferSize = 0;

    public static AudioRecorder getInstance() {
        return INSTANCE;
    }

    private int computeBufferSize() {
        if (bufferSize == 0) {
            bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);
        }
        return bufferSize;
    }

    private AudioRecord createRecorder() {
        int minBufferSize = computeBufferSize();
        return new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE, CHANNEL_CONFIG, AudioFormat.ENCODING_DEFAULT, minBufferSize);
    }

    /**
     * Chunks handed from the capture task to the writer thread, oldest first; both sides lock on
     * the list itself.
     */
    private ArrayList<byte[]> buffers = new ArrayList<>();
    /**
     * FileWriterTask polls this field: 1 while capturing, 0 after a normal end, 2 after a capture
     * error.
     */
    private volatile int status;

    public void startRecording3(final File audioFile, final RecordCallback callback) {
        // Only guards while already recording. The flag is checked and set under the lock, so
        // only one of two quick calls gets past this check.
        synchronized (this) {
            if (recording) return;
            recording = true;
            status = 1;
        }
        // FileWriterTask reads these fields, so they must be set before its thread is started
        // below.
        this.audioFile = audioFile;
        this.callback = callback;
        new AsyncTask<Void, byte[], Void>() {

            @Override
            public Void doInBackground(Void... params) {
                // The flag is set by startRecording3, so stopRecording called before the task starts
                // ends the loop at once.
                final AudioRecord rec = createRecorder();
                // The recorder is published under the instance lock, so stopRecording, which stops
                // the device under the same lock, sees it.
                synchronized (AudioRecorder.this) {
                    recorder = rec;
                }

                try {
                    // 开始录音
                    recorder.startRecording();
                    byte[] buffer;
                    int read;
                    while (recording) {
                        // read是实际读取的数据长度
                        buffer = new byte[bufferSize];
                        read = recorder.read(buffer, 0, bufferSize);
                        // A read that reports ERROR_INVALID_OPERATION is skipped, and the loop
                        // keeps going while recording stays set.
                        if (AudioRecord.ERROR_INVALID_OPERATION != read) {
                            byte[] sBuffer = Arrays.copyOf(buffer, read);
                            if (callback != null) {                            
                                double volume = calculateVolume(sBuffer);
                                callback.onBuffer(sBuffer, volume);
                            }
                            synchronized (buffers) {
                                // The trimmed copy is queued, so only the bytes actually read are
                                // written to the file.
                                buffers.add(sBuffer);
                            }
                        }
                    }
                    // Status is set only after the loop ends, so the writer keeps polling until
                    // every chunk of this recording has been queued.
                    status = 0;
                } catch (Throwable e) {
                    // Status 2 makes the writer delete the partial .pcm file without sending a
                    // second onError, since this one already reports the failure.
                    status = 2;
                    // 发生异常
                    if (callback != null) {
                        callback.onError(e);
                    }
                } finally {
                    synchronized (AudioRecorder.this) {
                        // The field is cleared only if it still holds this task's recorder, so a
                        // later recording's device is left untouched.
                        if (recorder == rec) recorder = null;
                        rec.release();
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
            }
        }.execute();

        // 保存录音的线程
        new Thread(new FileWriterTask()).start();
    }

    public void stopRecording() {
        // Flipping the flag ends the capture loop. The recorder is stopped here and released by
        // the capture task.
        if (!recording) return;
        // 停止录音，这行改变recording
        recording = false;

        synchronized (this) {
            if (recorder != null) {
                // This runs under the same lock as the capture task's release, and that task nulls
                // the field first, so a device already released here is never stopped.
                recorder.stop();
            }
        }
    }

    /**
     * Gives a loudness score: each pair of bytes is read as a little-endian 16-bit sample, the
     * magnitudes are averaged, and the result is mapped to 10·log10(1 + average). For example, an
     * average magnitude of 99 gives 10·log10(100) = 20, and silence gives 0.
     */
    public static double calculateVolume(byte[] buffer) {
        double sumVolume = 0.0;
        double avgVolume = 0.0;
        double volume = 0.0;

        for (int i = 0; i < buffer.length; i += 2) {
            int v1 = buffer[i] & 0xff;
            int v2 = buffer[i + 1] & 0xff;
            int temp = v1 + (v2 << 8);// 小端
            // Negative samples (bit 15 set) are folded to 0xffff minus the value: bytes 0x00 0x80
            // (-32768) become 32767, and bytes 0xff 0xff (-1) become 0.
            if (temp >= 0x8000) {
                temp = 0xffff - temp;
            }
            sumVolume += Math.abs(temp);
        }
        // 计算音量
        avgVolume = sumVolume / (buffer.length / 2);
        volume = Math.log10(1 + avgVolume) * 10;
        return volume;
    }

    /**
     * 保存录音数据到文件，结束后转换为amr
     */
    public class FileWriterTask implements Runnable {

        @Override
        public void run() {
            File file = null;
            try {
                if (audioFile == null) return;
                // status 1, set by startRecording3, keeps this loop polling until capture sets 0 or 2
                // and the queue is empty. It busy-spins while the queue is empty.
                FileOutputStream out = null;
                try {
                    // The raw PCM goes to the target path plus ".pcm", for example voice.amr.pcm,
                    // and is converted into the target afterwards.
                    file = new File(audioFile + ".pcm");

                    // 如果文件存在，删除它
                    if (file.exists()) file.delete();
                    // 将录音数据写到文件
                    out = new FileOutputStream(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                IOException writeError = null;
                while (true) {
                    // The loop continues while capture runs or chunks remain, so the queue is
                    // fully drained even after status leaves 1.
                    if (status == 1 || buffers.size() > 0) {
                        byte[] buffer = null;
                        synchronized (buffers) {
                            // The oldest chunk is taken under the lock but written outside it, so
                            // disk writes never hold up the capture task.
                            if (buffers.size() > 0) {
                                buffer = buffers.get(0);
                                buffers.remove(0);
                            }
                        }

                        if (buffer != null) {
                            try {
                                out.write(buffer);
                                out.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                                writeError = e;
                            }
                        }
                    } else {
                        break;
                    }
                }

                out.close();
                // A capture failure (status 2) or a write failure drops the PCM file. onError is
                // sent here only for the write failure, and status is reset to 0 in both cases.
                if (status == 2 || writeError != null) {
                    file.delete();
                    if (status != 2 && callback != null) {
                        callback.onError(writeError);
                    }
                    status = 0;
                } else {
                    // Converts the PCM byte count to milliseconds at 8000 samples/s × 2 bytes =
                    // 16000 bytes/s; for example, 32000 bytes give 2000 ms.
                    long duration = file.length() * 1000 / (8000 * 16 / 8);

                    // The .pcm file is encoded straight into the target file, and opening it for
                    // output replaces any earlier content.
                    AudioFileConverter.convertToAmr(file, audioFile);
                    // 将amr文件另存他处时，就删除它以免其占用资源
                    if (audioFile.isFile()) {
                        file.delete();
                    }
                    if (callback != null) {
                        callback.onRecordFinished(audioFile, duration);
                    }
                }
            } catch (Throwable t) {
                if (callback != null) callback.onError(t);
            }
        }
    }

    /**
     * onBuffer, and onError for capture failures, run on the AsyncTask's background thread;
     * onRecordFinished, and onError for write failures, run on the writer thread.
     */
    public interface RecordCallback {
        public void onBuffer(byte[] buffer, double dB);

        public void onRecordFinished(File file, long duration);

        public void onError(Throwable e);
    }
}
