package app.files.scan;

import android.os.Handler;
import android.os.Looper;

import com.elnoren.bookshelf.imports.ImportFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import app.async.TaskCallback;

/**
 * Lists one folder of the device's storage for the file picker: its sub folders first, then its
 * files, each sorted by name, hidden entries left out. The listing runs on the given executor (on
 * the calling thread without one); the callback hears every entry and the end on the main thread.
 */
public class ScanTask {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private TaskCallback callback;
    private Executor executor;

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
    }

    public void execute(final String path) {
        if (callback != null) {
            callback.onPreExecute();
        }
        Runnable work = new Runnable() {
            @Override
            public void run() {
                for (final ImportFileInfo info : scan(path)) {
                    if (cancelled) {
                        return;
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (!cancelled && callback != null) {
                                callback.onUpdateProgress(info);
                            }
                        }
                    });
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled && callback != null) {
                            callback.onPostExecute(null);
                        }
                    }
                });
            }
        };
        if (executor != null) {
            executor.execute(work);
        } else {
            work.run();
        }
    }

    /** The visible entries of the folder: folders, then files, each sorted by name. */
    public static List<ImportFileInfo> scan(String path) {
        List<ImportFileInfo> result = new ArrayList<>();
        File[] entries = path != null ? new File(path).listFiles() : null;
        if (entries == null) {
            return result;
        }
        List<File> folders = new ArrayList<>();
        List<File> files = new ArrayList<>();
        for (File entry : entries) {
            if (entry.isHidden()) {
                continue;
            }
            (entry.isDirectory() ? folders : files).add(entry);
        }
        Collections.sort(folders);
        Collections.sort(files);
        for (File folder : folders) {
            result.add(new ImportFileInfo(folder));
        }
        for (File file : files) {
            result.add(new ImportFileInfo(file));
        }
        return result;
    }

    private void post(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
