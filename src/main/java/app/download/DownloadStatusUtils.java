/*
 * Keeps one Task per id in a static map, runs each transfer on a pool of three threads and posts
 * every listener event to the main looper. download registers a Task and queues transfer, which
 * resumes the path's .tmp file with an HTTP Range request and renames it to the target when done.
 * pause and cancel only set flags on the Task; the transfer loop checks them between reads and
 * ends with onPause or onCancel. A paused Task stays in the map with its partial file, so the next
 * download under that id goes on from there.
 */
package app.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.core.download.DownloadEntry;
import com.elnoren.download.entity.DownloadFileInfo;
import app.resources.DownloadListener2;

/**
 * Downloads files over HTTP in the background, one task per id, and keeps the state of every task
 * (running, paused) for the whole app. A paused task keeps its partial file and goes on from there
 * when it is started again; a cancelled one drops it. Listeners hear onStart, onProgress,
 * onComplete (with the file's path), onPause, onCancel and onError, on the main thread.
 */
public class DownloadStatusUtils {

    private static final int STATE_RUNNING = 1;
    private static final int STATE_PAUSED = 2;

    /**
     * Holds a task from download until completion, error or cancel; a paused task stays in it.
     * Static, so every instance and static method sees the same tasks.
     */
    private static final Map<String, Task> TASKS = new ConcurrentHashMap<>();
    /**
     * At most three transfers run at once; more wait in the pool's queue, already in the running
     * state.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;

    private static class Task {
        final DownloadEntry entry;
        final String url;
        final String path;
        final List<DownloadListener2> listeners = new ArrayList<>();
        /**
         * Running from creation, even while queued; only pause moves it to paused, and nothing
         * here moves it back.
         */
        volatile int state = STATE_RUNNING;
        volatile boolean cancelled;

        Task(String id, String url, String path) {
            this.entry = new DownloadEntry(id);
            this.url = url;
            this.path = path;
        }
    }

    public DownloadStatusUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The download under id that is running or paused now: its url and the bytes already on disk
     * (total unknown: -1); null when there is none.
     */
    public static DownloadFileInfo getDownloadInfo(Context context, String id) {
        Task task = id == null ? null : TASKS.get(id);
        if (task == null) {
            return null;
        }
        // The bytes on disk come from the .tmp file the transfer writes into, 0 before its first
        // write.
        File partial = new File(task.path + ".tmp");
        return new DownloadFileInfo(task.url, partial.exists() ? partial.length() : 0, -1);
    }

    public void download(String id, String url, String path, DownloadListener2... listeners) {
        download(id, url, path, null, null, listeners);
    }

    /**
     * Starts (or goes on with) the download of url into the file path under id. headers are sent
     * with the request; the client, when given, is not needed for a plain GET and is ignored.
     */
    public void download(final String id, String url, String path, HttpClient client, final Header[] headers,
                         DownloadListener2... listeners) {
        Task running = TASKS.get(id);
        // A running task only gains the new listeners. A paused one falls through and is replaced
        // by a new Task, which resumes from the .tmp file but does not keep the old task's
        // listeners.
        if (running != null && running.state == STATE_RUNNING) {
            if (listeners != null) {
                running.listeners.addAll(Arrays.asList(listeners));
            }
            return;
        }
        final Task task = new Task(id, url, path);
        if (listeners != null) {
            for (DownloadListener2 listener : listeners) {
                if (listener != null) {
                    task.listeners.add(listener);
                }
            }
        }
        TASKS.put(id, task);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                transfer(task, headers);
            }
        });
    }

    private static void post(final Task task, final Event event) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Iterates over a copy, so a listener added through pause or cancel while events
                // are being sent does not break the loop.
                for (DownloadListener2 listener : new ArrayList<>(task.listeners)) {
                    event.send(listener);
                }
            }
        });
    }

    private interface Event {
        void send(DownloadListener2 listener);
    }

    private static void transfer(final Task task, Header[] headers) {
        final String id = task.entry.getTaskId();
        post(task, new Event() {
            @Override
            public void send(DownloadListener2 listener) {
                listener.onStart(id);
            }
        });
        File target = new File(task.path);
        File partial = new File(task.path + ".tmp");
        HttpURLConnection connection = null;
        try {
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            // Bytes left by an earlier paused or failed run; they decide the Range request below.
            long done = partial.exists() ? partial.length() : 0;
            connection = (HttpURLConnection) new URL(task.url).openConnection();
            if (headers != null) {
                for (Header header : headers) {
                    connection.setRequestProperty(header.getName(), header.getValue());
                }
            }
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            // A 200 means the server sent the whole file despite the Range, so writing restarts at
            // 0 and setLength below cuts the old partial data.
            if (code == HttpURLConnection.HTTP_OK) {
                done = 0;
            }
            // Whole size as the bytes on disk plus this response's length, e.g. 500 kept and a 206
            // of 1500 gives 2000.
            final long total = done + connection.getContentLength();
            try (InputStream in = connection.getInputStream();
                 RandomAccessFile out = new RandomAccessFile(partial, "rw")) {
                out.setLength(done);
                out.seek(done);
                byte[] buffer = new byte[8192];
                int read;
                long lastReported = 0;
                while ((read = in.read(buffer)) != -1) {
                    // Checked after each read and before writing, so the chunk just read is
                    // dropped and a pause or cancel only takes hold when the next read returns.
                    if (task.cancelled || task.state == STATE_PAUSED) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    final long current = done;
                    // E.g. 500 of 2000 bytes gives 25; the percent is 0 when total is not above
                    // zero.
                    final int percent = total > 0 ? (int) (current * 100 / total) : 0;
                    task.entry.setProgress(percent);
                    long now = System.currentTimeMillis();
                    // At most one progress event per 300 ms; lastReported starts at 0, so the
                    // first chunk is always reported, while the last bytes may go unreported
                    // before onComplete.
                    if (now - lastReported > 300) {
                        lastReported = now;
                        post(task, new Event() {
                            @Override
                            public void send(DownloadListener2 listener) {
                                listener.onProgress(current, total, percent, id);
                            }
                        });
                    }
                }
            }
            if (task.cancelled) {
                partial.delete();
                TASKS.remove(id);
                post(task, new Event() {
                    @Override
                    public void send(DownloadListener2 listener) {
                        listener.onCancel(id);
                    }
                });
            } else if (task.state == STATE_PAUSED) {
                // The task and its .tmp file stay, so isPaused is true and a later download under
                // the id resumes.
                post(task, new Event() {
                    @Override
                    public void send(DownloadListener2 listener) {
                        listener.onPause(id);
                    }
                });
            } else {
                // The old target is deleted first because renameTo may refuse to overwrite; a
                // failed rename is thrown and ends as onError.
                if (target.exists()) {
                    target.delete();
                }
                if (!partial.renameTo(target)) {
                    throw new IOException("can't move the downloaded file to " + task.path);
                }
                task.entry.setProgress(100);
                TASKS.remove(id);
                post(task, new Event() {
                    @Override
                    public void send(DownloadListener2 listener) {
                        listener.onComplete(id, task.path);
                    }
                });
            }
        } catch (final Exception e) {
            // The task is dropped but the .tmp file is kept, so a new download under the id
            // resumes from it.
            TASKS.remove(id);
            post(task, new Event() {
                @Override
                public void send(DownloadListener2 listener) {
                    listener.onError(id, e);
                }
            });
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static boolean isDownloading(String id) {
        Task task = id == null ? null : TASKS.get(id);
        return task != null && task.state == STATE_RUNNING;
    }

    public static boolean isPaused(String id) {
        Task task = id == null ? null : TASKS.get(id);
        return task != null && task.state == STATE_PAUSED;
    }

    /** Pauses the task; its partial file stays for the next start. */
    public static void pause(String id) {
        Task task = id == null ? null : TASKS.get(id);
        if (task != null) {
            task.state = STATE_PAUSED;
        }
    }

    public static void pause(String id, DownloadListener2 listener) {
        Task task = id == null ? null : TASKS.get(id);
        if (task != null && listener != null && !task.listeners.contains(listener)) {
            task.listeners.add(listener);
        }
        // The listener is added before the flag is set, so it hears the onPause the transfer
        // posts.
        pause(id);
    }

    /** Stops the task and drops its partial file. */
    public static void cancel(String id) {
        Task task = id == null ? null : TASKS.get(id);
        if (task == null) {
            return;
        }
        task.cancelled = true;
        // A running task only gets the flag, and the transfer loop deletes the file, removes the
        // task and posts onCancel. A paused task's file and entry are dropped here at once, and
        // this path posts no onCancel.
        if (task.state == STATE_PAUSED) {
            new File(task.path + ".tmp").delete();
            TASKS.remove(id);
        }
    }

    public static void cancel(String id, DownloadListener2 listener) {
        Task task = id == null ? null : TASKS.get(id);
        if (task != null && listener != null && !task.listeners.contains(listener)) {
            task.listeners.add(listener);
        }
        cancel(id);
    }

    public static void cancelAll() {
        // Iterates over a copy of the ids, since cancel may remove entries.
        for (String id : new ArrayList<>(TASKS.keySet())) {
            cancel(id);
        }
    }

    /** Forgets a finished or paused task (its state), keeping any running one. */
    public static void clearStatus(String id) {
        Task task = id == null ? null : TASKS.get(id);
        // Only paused tasks can be removed here; completed, failed and cancelled ones are already
        // gone from the map.
        if (task != null && task.state != STATE_RUNNING) {
            TASKS.remove(id);
        }
    }

    public static int getRunningCount() {
        int count = 0;
        for (Task task : TASKS.values()) {
            // Queued tasks count too, since a task is running from creation.
            if (task.state == STATE_RUNNING) {
                count++;
            }
        }
        return count;
    }

    /** The progress record of a task, or null when there is no such task. */
    public static DownloadEntry findEntry(String id) {
        Task task = id == null ? null : TASKS.get(id);
        return task == null ? null : task.entry;
    }
}
