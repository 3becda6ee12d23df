/*
 * Runs web-page uploads as tasks keyed by tag in static tables shared by every instance. enqueue
 * registers listeners, stores a Task and hands it to a two-thread pool. The Task streams a
 * multipart body and reports progress, success or failure to whichever listeners the tag has at
 * that moment. cancelTask removes the task and sets its flag, and the worker checks the flag at
 * several points so that a stopped task reports nothing further. Listeners live in their own
 * table, so they outlast a finished or cancelled task until removeTask drops them.
 */
package app.capture.task;

import android.content.Context;

import app.resources.DownloadListener2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the web pages' file uploads: each task posts its text fields and files as one multipart
 * form to its URL on a worker thread and reports status, progress and the server's answer to the
 * task's listeners (the upload callbacks of DownloadListener2). Tasks are kept by their tag, in
 * one table for the whole process.
 */
public class TaskManager {
    /**
     * Status codes passed to onUploadStatusChanged, onUploadFailed and onUploadStopped.
     */
    public static final int STATUS_WAITING = 0;
    public static final int STATUS_UPLOADING = 1;
    public static final int STATUS_SUCCESS = 2;
    public static final int STATUS_FAILED = 3;
    public static final int STATUS_STOPPED = 4;

    /**
     * Holds only tags that are waiting or running; a finished, failed or cancelled task is
     * removed.
     */
    private static final Map<String, Task> tasks = new ConcurrentHashMap<>();
    private static final Map<String, List<DownloadListener2>> listeners = new ConcurrentHashMap<>();
    /**
     * At most two uploads run at once, and later tasks wait in the pool's queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);

    public Context context;

    public TaskManager(Context context) {
        this.context = context;
    }

    /**
     * Queues an upload under tag (a tag that is queued or running is not queued again); flag is
     * handed back with the answer.
     */
    public void enqueue(String tag, String url, Map<String, String> params, Map<String, File> files,
                        Map<String, String> requestHeaders, int flag, DownloadListener2... taskListeners) {
        // Listeners are added before the duplicate check, so enqueueing a tag that is already
        // running still attaches the new listeners to that upload.
        if (taskListeners != null) {
            for (DownloadListener2 l : taskListeners) {
                addListener(tag, l);
            }
        }
        if (isQueuedOrRunning(tag)) {
            return;
        }
        // The task is stored before it is executed, so isQueuedOrRunning is true from the moment
        // enqueue returns.
        Task task = new Task(tag, url, params, files, requestHeaders, flag);
        tasks.put(tag, task);
        notifyStatus(tag, STATUS_WAITING);
        executor.execute(task);
    }

    public static boolean isQueuedOrRunning(String tag) {
        return tag != null && tasks.containsKey(tag);
    }

    /** Stops the task and forgets its listeners. */
    public static void removeTask(String tag) {
        // After cancelling, the listeners are dropped, so a later enqueue under this tag starts
        // with none.
        cancelTask(tag);
        if (tag != null) {
            listeners.remove(tag);
        }
    }

    /** Stops the task; its listeners hear onUploadStopped. */
    public static void cancelTask(String tag) {
        // Removing the task first means the same tag can be enqueued again at once. Listeners hear
        // onUploadStopped even when no worker had started the task.
        Task task = tag == null ? null : tasks.remove(tag);
        if (task != null) {
            task.cancelled = true;
            for (DownloadListener2 l : listenersOf(tag)) {
                l.onUploadStopped(tag, STATUS_STOPPED);
            }
        }
    }

    public static void addListener(String tag, DownloadListener2 listener) {
        if (tag == null || listener == null) {
            return;
        }
        List<DownloadListener2> list = listeners.get(tag);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(tag, list);
        }
        // A listener already present is not added twice, so it hears each event once.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public static void removeListener(String tag, DownloadListener2 listener) {
        List<DownloadListener2> list = tag == null ? null : listeners.get(tag);
        if (list != null) {
            list.remove(listener);
        }
    }

    public static void cancelAll() {
        // ConcurrentHashMap lets cancelTask remove entries while this loop walks the keys.
        for (String tag : tasks.keySet()) {
            cancelTask(tag);
        }
    }

    private static List<DownloadListener2> listenersOf(String tag) {
        List<DownloadListener2> list = listeners.get(tag);
        // An empty list for an unknown tag lets callers loop without a null check.
        return list != null ? list : new CopyOnWriteArrayList<DownloadListener2>();
    }

    private static void notifyStatus(String tag, int status) {
        for (DownloadListener2 l : listenersOf(tag)) {
            l.onUploadStatusChanged(tag, status);
        }
    }

    private static class Task implements Runnable {
        final String tag;
        final String url;
        final Map<String, String> params;
        final Map<String, File> files;
        final Map<String, String> headers;
        final int flag;
        volatile boolean cancelled;

        Task(String tag, String url, Map<String, String> params, Map<String, File> files,
             Map<String, String> headers, int flag) {
            this.tag = tag;
            this.url = url;
            this.params = params;
            this.files = files;
            this.headers = headers;
            this.flag = flag;
        }

        @Override
        public void run() {
            // A task cancelled while still in the pool's queue exits here without any report.
            if (cancelled) {
                return;
            }
            notifyStatus(tag, STATUS_UPLOADING);
            HttpURLConnection conn = null;
            try {
                // The boundary is "----" followed by the 32 hex digits of a random UUID with its
                // dashes removed, so it is unlikely to occur in the data.
                String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
                // Progress counts only file bytes. For files of 3000 and 5000 bytes the total is
                // 8000, and after the first file the listeners see 3000 of 8000.
                long total = 0;
                if (files != null) {
                    for (File f : files.values()) {
                        total += f.length();
                    }
                }
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                // Chunked streaming sends the body without buffering it or knowing its length in
                // advance.
                conn.setChunkedStreamingMode(8192);
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                // Headers must be set before getOutputStream opens the connection.
                if (headers != null) {
                    for (Map.Entry<String, String> h : headers.entrySet()) {
                        conn.setRequestProperty(h.getKey(), h.getValue());
                    }
                }
                OutputStream out = conn.getOutputStream();
                if (params != null) {
                    for (Map.Entry<String, String> p : params.entrySet()) {
                        // Each text field becomes one form-data part, encoded as UTF-8.
                        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getKey()
                                + "\"\r\n\r\n" + p.getValue() + "\r\n").getBytes("UTF-8"));
                    }
                }
                long sent = 0;
                if (files != null) {
                    byte[] buf = new byte[8192];
                    for (Map.Entry<String, File> f : files.entrySet()) {
                        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey()
                                + "\"; filename=\"" + f.getValue().getName()
                                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                        InputStream in = new FileInputStream(f.getValue());
                        try {
                            int n;
                            while ((n = in.read(buf)) != -1) {
                                // The flag is checked on each chunk. Returning skips every report,
                                // and the finally blocks close the file and disconnect.
                                if (cancelled) {
                                    return;
                                }
                                out.write(buf, 0, n);
                                sent += n;
                                for (DownloadListener2 l : listenersOf(tag)) {
                                    l.onUploadProgress(tag, sent, total);
                                }
                            }
                        } finally {
                            in.close();
                        }
                        out.write("\r\n".getBytes("UTF-8"));
                    }
                }
                // The closing boundary ends the multipart body.
                out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                out.close();
                int code = conn.getResponseCode();
                // Codes of 400 and above are read from the error stream, which may be null; read
                // then gives "".
                InputStream body = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                String answer = read(body);
                // A cancel that arrives while the answer is being read suppresses the result.
                if (cancelled) {
                    return;
                }
                // The task is removed before listeners are told, so a listener may enqueue the
                // same tag again.
                tasks.remove(tag);
                if (code < 400) {
                    notifyStatus(tag, STATUS_SUCCESS);
                    for (DownloadListener2 l : listenersOf(tag)) {
                        l.onUploadSuccess(tag, flag, answer);
                    }
                } else {
                    // An HTTP error is reported as a failure whose message holds the code and the
                    // response text.
                    fail(new Exception("HTTP " + code + ": " + answer));
                }
            } catch (Exception e) {
                // Exceptions raised after a cancel are swallowed, because cancelTask already
                // reported the stop and removed the task.
                if (!cancelled) {
                    tasks.remove(tag);
                    fail(e);
                }
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        /**
         * This only notifies listeners; each caller removes the task first.
         */
        private void fail(Throwable error) {
            for (DownloadListener2 l : listenersOf(tag)) {
                l.onUploadFailed(tag, error, STATUS_FAILED);
            }
        }

        /**
         * Reads the stream to its end, closes it and decodes the bytes as UTF-8.
         */
        private static String read(InputStream in) throws java.io.IOException {
            if (in == null) {
                return "";
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        }
    }
}
