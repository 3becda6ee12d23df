package app.network.interceptor.handler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Response;
import transport.ResponseChain;

/**
 * An OkHttp interceptor that shows each response, with its body text, to its handlers in the order
 * they were added; the caller still gets the response with its body unread.
 */
public class DeviceInfo2 implements Interceptor {

    public final List<CloudManager> handlers = new ArrayList<>();

    public DeviceInfo2() {
    }

    public DeviceInfo2(CloudConfig config) {
        handlers.addAll(config.handlers);
    }

    public DeviceInfo2 addInterceptor(CloudManager handler) {
        handlers.add(handler);
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (!handlers.isEmpty()) {
            ResponseChain responseChain = new ResponseChain(response, response.peekBody(Long.MAX_VALUE).string());
            for (CloudManager handler : handlers) {
                handler.intercept(responseChain);
            }
        }
        return response;
    }
}
