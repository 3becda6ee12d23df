/*
 * Wraps an OkDownload task behind the Downloader interface so that one URL is fetched into a
 * directory. Callers set url, fileName and directory (setSavePath is another name for
 * setDirectory), optionally set a listener, and then call start. start creates the directory,
 * builds a task that writes to fileName plus ".temp" with custom headers, and enqueues it with a
 * DownloadListener2. That inner listener forwards start, progress and error events to both the
 * per-call callback and the stored listener. On completion it first renames the temp file to
 * fileName and then reports success. cancel stops the last started task, if there is one.
 */
package app.dalnetia.download;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import app.download.task.Downloader;
import app.network.NetworkManager;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileDownloader implements Downloader {

    public String directory;
    public String fileName;
    public String url;
    public DownloadTask task;
    public DownloadListener listener;

    /**
     * Returns the length of the partial temp file, or -1 when it does not exist; buildHeaders
     * treats only positive values as resumable, so an empty temp file adds no range entry either.
     */
    private long getDownloadedLength() {
        File temp = new File(directory, buildTempName());
        if (temp.exists()) {
            return temp.length();
        }

        return -1;
    }

    @Override
    public void cancel() {
        if (task != null) {
            task.cancel();
        }
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void setDirectory(String directory) {
        this.directory = directory;
    }

    @Override
    public void setSavePath(String path) {
        setDirectory(path);
    }

    @Override
    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    private String buildTempName() {
        // For example, "report.pdf" becomes "report.pdf.temp"; taskEnd builds the same name to
        // find the file it renames.
        return fileName + ".temp";
    }

    /**
     * 构建header，包含User-Agent、Accept-Language，本地已有临时文件时附带range
     *
     * @return Map<String ,List<String>>
     */
    private Map<String, List<String>> buildHeaders() {
        Map<String, List<String>> headers = new HashMap<>();
        List<String> userAgent = new ArrayList<>();
        userAgent.add(NetworkManager.getBaseUrl());
        List<String> referer = new ArrayList<>();
        referer.add(NetworkManager.getSystemLanguage());

        headers.put("User-Agent", userAgent);
        headers.put("Accept-Language", referer);

        long local = getDownloadedLength();
        if (local > 0) {
            List<String> range = new ArrayList<>();
            // Example: a 1024-byte temp file gives the value "bytes=1024-", which asks for data
            // from offset 1024 onward.
            range.add("bytes=" + local + "-");
            headers.put("rang", range);
        }
        return headers;
    }

    @Override
    public void start(Callback callback) {
        // directory must be set before start, because new File with a null path string throws
        // NullPointerException.
        File dir = ensureDirectory();
        // Each start replaces task, so cancel affects only the most recently started download.
        task = new DownloadTask.Builder(this.url, dir)
                .setFilename(buildTempName())
                .setHeaderMapFields(buildHeaders())
                .setMinIntervalMillisCallbackProcess(20)
                .setPassIfAlreadyCompleted(false)
                .build();
        task.enqueue(new DownloadListener2(callback));
    }

    private File ensureDirectory() {
        File file = new File(directory);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * As an inner class it reads the outer directory, fileName and listener at callback time, so
     * changes made after start are seen here.
     */
    public class DownloadListener2 extends DownloadListener1 {
        public Callback callback;

        public DownloadListener2(Callback callback) {
            super();
            this.callback = callback;
        }

        @Override
        public void connected(@NonNull DownloadTask task, int blockIndex, long currentOffset, long totalLength) {

        }

        @Override
        public void connectEnd(@NonNull DownloadTask task, int modelIndex, int offset, @NonNull Map<String, List<String>> requestHeaderFields) {
            super.connectEnd(task, modelIndex, offset, requestHeaderFields);

        }

        @Override
        public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
            if (callback != null) {
                callback.onStart();
            }
            if (listener != null) {
                listener.onStart();
            }
        }

        @Override
        public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
            if (callback != null) {
                callback.onProgress(currentOffset, totalLength);
            }
            if (listener != null) {
                listener.onProgress(currentOffset, totalLength);
            }
        }

        @Override
        public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {
            if (cause == EndCause.COMPLETED) {
                // The rename uses the outer fields as they are now. If the temp file is missing,
                // neither receiver hears about completion.
                File tempFile = new File(directory, buildTempName());
                if (tempFile.exists()) {
                    File destFile = new File(directory, fileName);
                    tempFile.renameTo(destFile);

                    if (callback != null) {
                        callback.onComplete(destFile);
                    }
                    if (listener != null) {
                        listener.onSuccess(destFile);
                    }
                }
            } else if (realCause != null) {
                if (callback != null) {
                    callback.onError(realCause.getMessage());
                }
                if (listener != null) {
                    listener.onError(realCause.getMessage());
                }
            }
        }

        @Override
        public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
            // Each retry is passed to both receivers through onError, with the name of the cause's
            // enum constant as the message.
            if (cause != null) {
                if (callback != null) {
                    callback.onError(cause.name());
                }
                if (listener != null) {
                    listener.onError(cause.name());
                }
            }
        }
    }
}
