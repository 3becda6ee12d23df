/*
 * Builder-style client settings: each setter changes the instance and returns it. build turns the
 * current values into a new OkHttpClient, with the instance itself as its first interceptor.
 * MULTIPART and baseHost are shared static instances, so setting values on them changes every
 * client built from them later. As an interceptor, it fills in User-Agent and Accept-Language on
 * each request that lacks them.
 */
package app.cookie2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.network.HeaderFactory;
import app.network.NetworkManager;
import app.network.http.CookieJar2;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Settings of an HTTP client (timeouts, cookies, interceptors), and, as an interceptor, the
 * app's User-Agent and Accept-Language headers on every request.
 */
public class HttpConfig implements Interceptor {

    /**
     * Read once at class load from the http.agent system property, or "Android" when that property
     * is unset.
     */
    public static final String USER_AGENT = userAgent();

    /** Uploads: long timeouts. */
    public static final HttpConfig MULTIPART = new HttpConfig()
            .setConnectTimeout(30000L).setReadTimeout(120000L).setWriteTimeout(120000L);

    /** The default client settings. */
    public static final HttpConfig baseHost = new HttpConfig();

    /**
     * Defaults are in milliseconds: 15 s to connect and 30 s to read and write. MULTIPART raises
     * them to 30 s, 120 s and 120 s.
     */
    private boolean useCookies = true;
    private long connectTimeout = 15000L;
    private long readTimeout = 30000L;
    private long writeTimeout = 30000L;
    private HeaderFactory headerFactory;
    private CookieJar2 cookieJar;
    /**
     * Interceptors only accumulate: addInterceptors appends, nothing removes them, and each build
     * adds them all.
     */
    private final List<Interceptor> interceptors = new ArrayList<>();

    private static String userAgent() {
        String agent = System.getProperty("http.agent");
        return agent == null ? "Android" : agent;
    }

    public HttpConfig setUseCookies(boolean useCookies) {
        this.useCookies = useCookies;
        return this;
    }

    public HttpConfig setConnectTimeout(long millis) {
        connectTimeout = millis;
        return this;
    }

    public HttpConfig setReadTimeout(long millis) {
        readTimeout = millis;
        return this;
    }

    public HttpConfig setWriteTimeout(long millis) {
        writeTimeout = millis;
        return this;
    }

    public HttpConfig setHeaderFactory(HeaderFactory headerFactory) {
        this.headerFactory = headerFactory;
        return this;
    }

    public HeaderFactory getHeaderFactory() {
        return headerFactory;
    }

    public HttpConfig setCookieJar(CookieJar2 cookieJar) {
        this.cookieJar = cookieJar;
        return this;
    }

    /**
     * A null array is ignored. Order is kept, and these run after this class's own interceptor.
     */
    public HttpConfig addInterceptors(Interceptor[] list) {
        if (list != null) {
            Collections.addAll(interceptors, list);
        }
        return this;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public long getWriteTimeout() {
        return writeTimeout;
    }

    /** A client with these settings; it also sends the app's headers. */
    public OkHttpClient build() {
        // this is added before the extra interceptors, so they see the request with the headers
        // already filled in.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .addInterceptor(this);
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        // Cookies need both the flag and a jar. Without a setCookieJar call the client has no
        // cookie jar, even though useCookies defaults to true.
        if (useCookies && cookieJar != null) {
            builder.cookieJar(cookieJar);
        }
        return builder.build();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        // Headers the caller set are kept and only missing ones are added. Accept-Language is
        // skipped when getAppKey returns null.
        if (request.header("User-Agent") == null) {
            builder.header("User-Agent", USER_AGENT);
        }
        String language = NetworkManager.getAppKey();
        if (request.header("Accept-Language") == null && language != null) {
            builder.header("Accept-Language", language);
        }
        return chain.proceed(builder.build());
    }
}
