package app.base;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.util.concurrent.Future;

/**
 * Runs HTTP requests off the caller's thread: either as a Future, or with the response handed to
 * a ResponseCallback together with an attachment ("extra") given with the request.
 */
public interface AsyncHttpClient {

    /** Receives the response (or the IOException) of an async request. */
    interface ResponseCallback {
        void callback(HttpUriRequest request, HttpResponse response, Object extra, IOException exception);
    }

    /** Runs the request with an optional context and attachment, the response going to the callback. */
    void executeAsync(HttpUriRequest request, HttpContext context, Object extra, ResponseCallback callback);

    /** Runs the request; the Future gives its response. */
    Future<HttpResponse> execute(HttpUriRequest request, HttpContext context);

    default boolean isReady() {
        return true;
    }

    default Future<HttpResponse> execute(HttpUriRequest request) {
        return execute(request, null);
    }

    default void executeAsync(HttpUriRequest request, ResponseCallback callback) {
        executeAsync(request, null, null, callback);
    }

    default void executeAsync(HttpUriRequest request, Object extra, ResponseCallback callback) {
        executeAsync(request, null, extra, callback);
    }

    default void executeWithAttachment(HttpUriRequest request, Object extra, ResponseCallback callback) {
        executeAsync(request, extra, callback);
    }

    default void executeWithContextAttachment(HttpUriRequest request, HttpContext context, Object extra,
                                              ResponseCallback callback) {
        executeAsync(request, context, extra, callback);
    }
}
