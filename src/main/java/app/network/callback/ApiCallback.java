package app.network.callback;

/**
 * The answer of one request: the parsed body, or what went wrong.
 */
public interface ApiCallback<T> {

    void onResponse(T result);

    void onFailure(Throwable e);
}
