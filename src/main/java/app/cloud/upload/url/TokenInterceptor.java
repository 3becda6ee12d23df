/*
 * An OkHttp interceptor that asks the TokenManager singleton's refreshToken for a token on every
 * request and adds it to the URL as a _token query parameter.
 */
package app.cloud.upload.url;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TokenInterceptor implements Interceptor {

    private String fetchToken() {
        return TokenManager.getInstance().refreshToken();
    }

    @Override public Response intercept(Chain chain) throws IOException {
        String token = fetchToken();
        // A null token fails the call with an IOException, so the request is never sent.
        if (token == null) {
            throw new IOException("获取token失败");
        }
        Request originalRequest = chain.request();
        HttpUrl.Builder builder = originalRequest.url().newBuilder();
        // addQueryParameter appends, so a URL that already has _token gets a second one.
        builder.addQueryParameter("_token", token);
        HttpUrl url = builder.build();
        Request newRequest = originalRequest.newBuilder()
                .url(url)
                .build();
        return chain.proceed(newRequest);
    }
}
