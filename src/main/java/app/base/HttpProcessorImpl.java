/*
 * Implements AsyncHttpClient by submitting each request as a task to the injected executor, where
 * the injected client runs it with or without an HttpContext.
 */
package app.base;

import com.google.inject.Inject;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Runs HTTP requests on the shared pool with the shared client (both bound by HttpModule); async
 * responses go to the caller's callback on the pool thread.
 */
public class HttpProcessorImpl implements AsyncHttpClient {

    @Inject
    public ExecutorService executor;
    @Inject
    public HttpClient httpClient;

    public HttpProcessorImpl() {
    }

    public HttpProcessorImpl(ExecutorService executor, HttpClient httpClient) {
        this.executor = executor;
        this.httpClient = httpClient;
    }

    @Override
    public boolean isReady() {
        // False until both fields are set, and after the pool is shut down, since submitting then
        // would be rejected.
        return executor != null && httpClient != null && !executor.isShutdown();
    }

    @Override
    public Future<HttpResponse> execute(final HttpUriRequest request, final HttpContext context) {
        // Any exception the client throws surfaces from Future.get, wrapped in an
        // ExecutionException.
        return executor.submit(new Callable<HttpResponse>() {
            @Override
            public HttpResponse call() throws Exception {
                return context == null ? httpClient.execute(request) : httpClient.execute(request, context);
            }
        });
    }

    @Override
    public void executeAsync(final HttpUriRequest request, final HttpContext context, final Object extra,
                             final ResponseCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpResponse response = null;
                IOException error = null;
                // Only an IOException reaches the callback, with a null response; other exceptions
                // end the task without calling it.
                try {
                    response = context == null ? httpClient.execute(request) : httpClient.execute(request, context);
                } catch (IOException e) {
                    error = e;
                }
                // With no callback the response is dropped.
                if (callback != null) {
                    callback.callback(request, response, extra, error);
                }
            }
        });
    }
}
