package app.async;

/** Callbacks of a background task: before it runs, its progress and its result. */
public interface AsyncTaskListener<T> {
    default void onPreExecute() {}

    default void onUpdateProgress(Object... values) {}

    void onPostExecute(T result);

    default void onCancelled() {}
}
