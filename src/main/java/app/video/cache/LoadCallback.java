/*
 * Generic callback with two methods that hand a value of type T back to its caller.
 */
package app.video.cache;

public interface LoadCallback<T> {
    void onSuccess(T data);

    void onResult(T result);
}
