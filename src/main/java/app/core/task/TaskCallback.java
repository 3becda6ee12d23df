package app.core.task;

/**
 * Receives the outcome of a BackgroundTask: its result, or the exception it threw.
 */
public interface TaskCallback<T> {
    void onComplete(T result);

    /**
     * A task that fails without a callback that handles errors still leaves a trace in the log.
     */
    default void onError(Throwable error) {
        error.printStackTrace();
    }
}
