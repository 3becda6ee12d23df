/*
 * Sends one request through the OkHttp chain at most maxRetries + 1 times and returns the first
 * 2xx response.
 */
package app.network.okhttp.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Tries a request again, up to the given number of times, while it fails or gets no 2xx answer. */
public class ScheduleDao implements Interceptor {

    public final int maxRetries;

    public ScheduleDao(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        IOException failure = null;
        Response response = null;
        // With maxRetries 2, the loop makes up to three attempts (0, 1 and 2). With 0, it makes
        // just one.
        for (int attempt = 0; attempt <= maxRetries; attempt++) {
            if (response != null) {
                // The previous attempt's non-2xx response is closed before the request is sent
                // again.
                response.close();
            }
            try {
                response = chain.proceed(request);
                failure = null;
                if (response.isSuccessful()) {
                    return response;
                }
            } catch (IOException e) {
                response = null;
                failure = e;
            }
        }
        // Only the last attempt decides the result: its exception is rethrown, or else its non-2xx
        // response is returned open.
        if (failure != null) {
            throw failure;
        }
        return response;
    }
}
