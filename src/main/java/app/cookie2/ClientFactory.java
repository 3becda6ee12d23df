/*
 * Builds OkHttp clients with a fixed interceptor order and a cookie jar picked from what is
 * configured. The setters keep options across builds, and each buildClient call makes a new client
 * from them.
 */
package app.cookie2;

import com.elnoren.reader.CReader;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class ClientFactory {

    public Interceptor[] interceptors;
    public CookieStore cookieStore;

    public ClientFactory() {

    }


    public static ClientFactory create() {
        return new ClientFactory();
    }

    public ClientFactory setInterceptors(Interceptor... interception) {
        interceptors = interception;
        return this;
    }

    public void setCookieStore(CookieStore store) {
        this.cookieStore = store;
    }

    public OkHttpClient buildClient() {
        OkHttpClient.Builder httpBuilder = new OkHttpClient().newBuilder();
        // Order matters: HttpConfig runs first, then the caller's interceptors in array order, and
        // in development builds the body logger runs last, so it sees requests as the others left
        // them.
        httpBuilder.addInterceptor(new HttpConfig());
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                httpBuilder.addInterceptor(interceptor);
            }
        }
        httpBuilder.readTimeout(60, TimeUnit.SECONDS);
        httpBuilder.connectTimeout(60, TimeUnit.SECONDS);
        // Cookie source, in order: the store set here, else the CReader cookie handler if it has
        // one, else WebView's shared cookies.
        if (cookieStore != null) {
            httpBuilder.cookieJar(new StoreCookieJar(cookieStore));
        } else {
            if (CReader.get().getCookieHandler() != null) {
                httpBuilder.cookieJar(new StoreCookieJar(CReader.get().getCookieHandler()));
            } else {
                httpBuilder.cookieJar(new StoreCookieJar(new WebViewCookieStore()));
            }

        }
        if (CReader.DEVELOP) {
            //HttpLoggingInterceptor在开发环境中使用
            HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            httpBuilder.addInterceptor(logInterceptor);
        }
        return httpBuilder.build();

    }
}
