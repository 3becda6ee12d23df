/*
 * Copies every track of a video, sample by sample and without decoding, into a new MP4 file on one
 * background thread, and reports to the listener on the main looper. compress checks the input and
 * then queues a job on the single-thread executor. The job runs remux, which reads from a
 * MediaExtractor, writes to a MediaMuxer and posts progress for each sample. After that it posts
 * one final callback: success, cancel (on thread interrupt) or failure. On cancel or failure it
 * deletes the partial output first. All callbacks go through the same Handler, so every progress
 * update arrives before the outcome.
 */
package app.compress;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.compress.config.CompressConfig;

/**
 * Writes a video into a new MP4 file in the background, track by track, reporting progress
 * (0 to 1) and the outcome on the main thread. Cancelling the returned Future stops it and
 * reports onCancel.
 */
public class VideoCompressor {

    /**
     * One shared instance, so the jobs of all callers queue on the same executor.
     */
    private static final VideoCompressor INSTANCE = new VideoCompressor();

    /**
     * A single worker thread, so jobs run one after another in the order they were submitted and
     * never in parallel.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread posts
     * them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface CompressListener {
        void onProgress(double progress);

        void onSuccess();

        void onCancel();

        void onFailure(Exception e);
    }

    public static VideoCompressor getInstance() {
        return INSTANCE;
    }

    public Future<Void> compress(final String inputPath, final String outputPath, CompressConfig config,
                                 final CompressListener listener) throws IOException {
        // The input is checked on the caller's thread before anything is queued. A missing path or
        // a directory throws FileNotFoundException at once, with the message "null" for a null
        // path, and no job is submitted.
        if (inputPath == null || !new File(inputPath).isFile()) {
            throw new FileNotFoundException(String.valueOf(inputPath));
        }
        // Cancelling the Future with interruption sets the worker's interrupt flag, which remux
        // checks before each sample. A job cancelled before it starts never runs, so no callback
        // is posted for it.
        return executor.submit(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    remux(inputPath, outputPath, listener);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess();
                        }
                    });
                } catch (InterruptedException e) {
                    // The partial output is deleted before onCancel is posted, so the listener
                    // never sees a half-written file.
                    deletePartial(outputPath);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCancel();
                        }
                    });
                } catch (final Exception e) {
                    // This catches every other exception from remux, such as IOException from the
                    // extractor or the muxer.
                    deletePartial(outputPath);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(e);
                        }
                    });
                }
                // The result is always null; the Future only signals that the job ended.
                return null;
            }
        });
    }

    private void remux(String inputPath, String outputPath, final CompressListener listener) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(inputPath);
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            // Maps each extractor track index to the index the muxer assigned; samples arrive
            // tagged with the extractor index.
            int[] outTracks = new int[trackCount];
            // The longest track duration in microseconds, taken as 100% for progress. It stays 0
            // when no track declares a duration, and then no progress is posted.
            long duration = 0;
            // Sample buffer size: at least 1 MiB, raised to the largest max input size any track
            // declares, so one whole sample fits.
            int maxInput = 1024 * 1024;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                // Every track is selected, so the extractor yields the samples of all tracks
                // interleaved in its own order.
                extractor.selectTrack(i);
                outTracks[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    duration = Math.max(duration, format.getLong(MediaFormat.KEY_DURATION));
                }
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    maxInput = Math.max(maxInput, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
            // MediaMuxer needs all tracks added before start, which is why the track loop runs
            // first.
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(maxInput);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                // Thread.interrupted also clears the flag, so the executor thread starts its next
                // job uninterrupted.
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                info.size = extractor.readSampleData(buffer, 0);
                // A negative size means no samples remain.
                if (info.size < 0) {
                    break;
                }
                info.offset = 0;
                info.presentationTimeUs = extractor.getSampleTime();
                info.flags = extractor.getSampleFlags();
                muxer.writeSampleData(outTracks[extractor.getSampleTrackIndex()], buffer, info);
                if (duration > 0) {
                    // For example, a sample at 2,500,000 us of a 10,000,000 us video gives 0.25.
                    // The value is capped at 1 in case a sample time passes the declared duration.
                    final double progress = Math.min(1d, info.presentationTimeUs / (double) duration);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(progress);
                        }
                    });
                }
                extractor.advance();
            }
            // Reached only on normal end; after an exception the finally block only releases.
            muxer.stop();
        } finally {
            extractor.release();
            // The muxer is still null when setDataSource or the MediaMuxer constructor threw.
            if (muxer != null) {
                muxer.release();
            }
        }
    }

    private static void deletePartial(String outputPath) {
        File output = new File(outputPath);
        // Only a regular file is deleted; if the muxer never created the file, nothing happens.
        if (output.isFile()) {
            output.delete();
        }
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
