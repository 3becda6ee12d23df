package app.network.http.header;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Extra request headers: as an interceptor it sets each of them on every request it passes on.
 */
public class HeaderMap implements Interceptor {

    private final Map<String, String> headers = new HashMap<>();

    /** Values that are not text (such as numbers read from JSON) are sent as their text. */
    public HeaderMap(Map<String, ?> headers) {
        if (headers != null) {
            for (Map.Entry<String, ?> header : headers.entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    this.headers.put(header.getKey(), String.valueOf(header.getValue()));
                }
            }
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return chain.proceed(builder.build());
    }
}
