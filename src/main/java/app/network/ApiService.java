package app.network;

import java.io.IOException;

import app.util2.Md5Utils;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Signs each request with the app's key: it sends the key, the time, and the MD5 of key, time and
 * secret, so the server can tell the app's requests apart. The secret itself is not sent.
 */
public class ApiService implements Interceptor {

    private final String appKey;
    private final String appSecret;

    public ApiService(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        String time = String.valueOf(System.currentTimeMillis());
        Request request = chain.request().newBuilder()
                .header("appKey", appKey)
                .header("timestamp", time)
                .header("sign", Md5Utils.md5(appKey + time + appSecret))
                .build();
        return chain.proceed(request);
    }
}
