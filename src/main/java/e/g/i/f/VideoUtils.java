/*
 * Reads a video's duration from its metadata and copies a time range into a new MP4 by moving the
 * compressed samples of every track from a MediaExtractor into a MediaMuxer. cutVideo adds all
 * tracks before starting the muxer and seeks before reading. The extractor and muxer are released
 * in finally on every path.
 */
package e.g.i.f;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Length of a recorded video and cutting a part of it into a new file (tracks copied, not re-encoded).
 */
public final class VideoUtils {

    private VideoUtils() {
    }

    /** Duration in ms; 0 when it cannot be read. */
    public static long getVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration comes as a decimal string of milliseconds; an unparseable value throws,
            // falls into the catch and returns 0.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to release
            }
        }
    }

    /** Copies the part from startMs to endMs of src into the MP4 file dst. */
    public static void cutVideo(String src, String dst, long startMs, long endMs) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(src);
            muxer = new MediaMuxer(dst, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            int[] muxerTracks = new int[trackCount];
            // Starts at 1 MiB and grows to a track's KEY_MAX_INPUT_SIZE when that is larger, so
            // the one buffer fits the biggest sample of any track.
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                // Every track is selected, so readSampleData interleaves samples from all of them,
                // and getSampleTrackIndex later picks the matching muxer track.
                extractor.selectTrack(i);
                muxerTracks[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
            // Times are in microseconds. Seeking to the previous sync frame starts the output on a
            // key frame, possibly before startMs; e.g. startMs 2000 with key frames at 0 and 1.5 s
            // reads from 1,500,000 µs.
            extractor.seekTo(startMs * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                info.offset = 0;
                info.size = extractor.readSampleData(buffer, 0);
                // A negative size marks the end of the input.
                if (info.size < 0) {
                    break;
                }
                long time = extractor.getSampleTime();
                // Stops at the first sample past endMs, from whichever track comes next.
                if (time > endMs * 1000) {
                    break;
                }
                // Shifts times so the cut starts near 0, and clamps samples read before startMs
                // because of the sync seek; with startMs 2000, a sample at 1,500,000 µs gets 0 and
                // one at 2,500,000 µs gets 500,000.
                info.presentationTimeUs = Math.max(0, time - startMs * 1000);
                info.flags = extractor.getSampleFlags();
                muxer.writeSampleData(muxerTracks[extractor.getSampleTrackIndex()], buffer, info);
                extractor.advance();
            }
            // stop finalizes the MP4; when an exception leaves the loop it is skipped and only the
            // releases run.
            muxer.stop();
        } finally {
            extractor.release();
            if (muxer != null) {
                muxer.release();
            }
        }
    }
}
