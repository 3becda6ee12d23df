package app.core.reader.book.loader;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a reader's loads one after another on its own background thread and hands each result,
 * or the error, to the callback on the main thread. After shutdown no further loads run.
 */
public class PageLoader {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** One load: compute runs in the background, then onSuccess or onError on the main thread. */
    public abstract static class Callback2<T> {
        public abstract T compute() throws Exception;

        public abstract void onSuccess(T result);

        public abstract void onError(Throwable error);
    }

    /** A load with no result to hand back; a failure is only logged. */
    public interface Task {
        void execute() throws Exception;
    }

    public void submit(final Task task) {
        if (executor.isShutdown()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public <T> void submit(final Callback2<T> callback) {
        if (executor.isShutdown()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = callback.compute();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (final Throwable error) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(error);
                        }
                    });
                }
            }
        });
    }

    public <T> void execute(Callback2<T> callback) {
        submit(callback);
    }

    public void shutdown() {
        executor.shutdownNow();
    }
}
