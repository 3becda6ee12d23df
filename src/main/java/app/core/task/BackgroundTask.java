package app.core.task;

/**
 * Work that an AsyncJob runs off the main thread; its result (or the exception it throws) is
 * handed to the job's TaskCallback on the main thread.
 */
public interface BackgroundTask<T> {
    T doInBackground() throws Exception;
}
