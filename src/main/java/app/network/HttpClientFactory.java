/*
 * Builds an HttpConfig with fixed connect, read and write timeouts and with the cookie, header and
 * cookie-jar settings NetworkManager holds at call time. When printLog is true it adds one
 * interceptor from AppConfig. Callers build the OkHttpClient from the returned config.
 */
package app.network;

import app.core.AppConfig;
import app.cookie2.HttpConfig;

import okhttp3.Interceptor;

public class HttpClientFactory {

    public static HttpConfig createClient() {
        return createClient(false);
    }

    public static HttpConfig createClient(boolean printLog) {
        HttpConfig config = new HttpConfig();
        config.setUseCookies(NetworkManager.isUseCookies());
        config.setConnectTimeout(15000L);
        config.setReadTimeout(30000L);
        config.setWriteTimeout(30000L);
        config.setHeaderFactory(NetworkManager.getHeaderFactory());
        config.setCookieJar(NetworkManager.getCookieJar());
        if (printLog) {
            config.addInterceptors(new Interceptor[]{new AppConfig().createService()});
        }

        return config;
    }
}
