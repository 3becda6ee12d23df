package app.core.lib.callback;

/**
 * Receives the outcome of a background data operation: the data, or why it failed.
 */
public interface DataCallback<T> {

    void onSuccess(T data);

    void onFailure(String message);
}
