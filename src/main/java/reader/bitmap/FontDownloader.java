/*
 * Starts okdownload tasks that save a font from its URL into the reader's font folder and forwards
 * progress and the end cause to a FontDownloadCallback. Each running task is kept in a map keyed
 * by the font's list position. The same position tags the task and keys the map, so
 * cancel(position) finds the task started for that row until the task ends and removes itself.
 */
package reader.bitmap;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.elnoren.reader.epub.BookFont;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import reader.StorageUtils;

/**
 * Downloads fonts of the font list into the font folder as "objectId.suffix", one task per list
 * position, and reports progress and the end to the list.
 */
public class FontDownloader {

    private static FontDownloader instance;

    /**
     * Running tasks by list position; an entry lives from download until taskEnd or cancel.
     */
    private final SparseArray<DownloadTask> tasks = new SparseArray<>();

    public static synchronized FontDownloader getInstance() {
        if (instance == null) {
            instance = new FontDownloader();
        }
        return instance;
    }

    /**
     * The callback must not be null, since the listener calls it without a check; starting again
     * for the same position replaces that position's map entry.
     */
    public void download(Context context, final int position, BookFont font, final FontDownloadCallback callback) {
        // Progress reaches the listener at most about every 300 ms, and a file already completed
        // is downloaded again rather than passed.
        DownloadTask task = new DownloadTask.Builder(font.getUrl(), StorageUtils.getFontDir(context),
                font.getObjectId() + "." + font.getSuffix())
                .setMinIntervalMillisCallbackProcess(300)
                .setPassIfAlreadyCompleted(false)
                .build();
        task.setTag(position);
        tasks.put(position, task);
        task.enqueue(new DownloadListener1() {
            @Override
            public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
            }

            @Override
            public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
            }

            @Override
            public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {
            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                // An unknown or zero total length is skipped; the percent uses long arithmetic,
                // e.g. 512000 of 2048000 bytes gives 25.
                if (totalLength > 0) {
                    callback.onProgress(task, (int) (currentOffset * 100 / totalLength));
                }
            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause,
                                @NonNull Listener1Assist.Listener1Model model) {
                // Every end removes the entry first. Only COMPLETED and CANCELED have their own
                // callbacks; any other cause is reported as an error.
                tasks.remove(position);
                if (cause == EndCause.COMPLETED) {
                    callback.onCompleted(task);
                } else if (cause == EndCause.CANCELED) {
                    callback.onCanceled(task);
                } else {
                    callback.onError(task);
                }
            }
        });
    }

    /** Cancels the download of the given list position, if one runs. */
    public void cancel(int position) {
        DownloadTask task = tasks.get(position);
        if (task != null) {
            tasks.remove(position);
            task.cancel();
        }
    }
}
