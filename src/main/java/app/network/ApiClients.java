/*
 * Hands out Retrofit instances built by a new ApiBuilder around one of two shared OkHttpClients
 * kept in ClientHolder: `defaultClient` or `interceptedClient`. `builder()` instead returns an
 * ApiBuilder set up from NetworkManager's current cookie, header and cookie-jar settings. The
 * remaining static methods forward to these. The nested holder classes expose the same two client
 * instances under other names; none of them builds a client of its own.
 */
package app.network;

import app.core.AppConfig;
import app.network.api.ApiBuilder;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public class ApiClients {

    public static Retrofit createRequest(String baseUrl) {
        // A new ApiBuilder is made for every call, but the OkHttpClient is the single shared
        // instance.
        return new ApiBuilder()
                .create(ClientHolder.defaultClient, baseUrl);
    }

    public static Retrofit createInterceptedRequest(String baseUrl) {
        return new ApiBuilder()
                .create(ClientHolder.interceptedClient, baseUrl);
    }



    /**
     * anonymous = true selects `interceptedClient`, and false selects `defaultClient`.
     */
    @Deprecated
    public static Retrofit createRequest(String baseUrl, boolean anonymous) {
        if (anonymous) {
            return new ApiBuilder()
                    .create(ClientHolder.interceptedClient, baseUrl);
        } else {
            return new ApiBuilder()
                    .create(ClientHolder.defaultClient, baseUrl);
        }
    }

    /**
     * Reads NetworkManager's settings at call time, so changes made after startup are picked up
     * here, unlike in the shared clients.
     */
    public static ApiBuilder builder() {
        return new ApiBuilder()
                .setUseCookies(NetworkManager.isUseCookies())
                .setHeaderFactory(NetworkManager.getHeaderFactory())
                .setCookieJar(NetworkManager.getCookieJar());
    }

    public static ApiBuilder interceptedBuilder() {
        // Each call creates a new interceptor through `new AppConfig().createService()`.
        return builder()
                .addInterceptors(new Interceptor[]{new AppConfig().createService()});
    }

    /**
     * Every method from here to `getInstance` only forwards. `interceptedRequest` goes to the
     * intercepted client. The one-argument methods go to `createRequest(baseUrl)`. The boolean
     * ones go to the deprecated `createRequest(baseUrl, anonymous)`. The builder ones go to
     * `builder()`.
     */
    public static Retrofit interceptedRequest(String baseUrl) {
        return createInterceptedRequest(baseUrl);
    }

    public static Retrofit newRequest(String baseUrl) {
        return createRequest(baseUrl);
    }

    public static Retrofit forBaseUrl(String baseUrl) {
        return createRequest(baseUrl);
    }

    public static Retrofit withBaseUrl(String baseUrl) {
        return createRequest(baseUrl);
    }

    public static Retrofit forUrl(String baseUrl) {
        return createRequest(baseUrl);
    }

    public static Retrofit ofUrl(String baseUrl) {
        return createRequest(baseUrl);
    }

    public static Retrofit getClient(String baseUrl) {
        return createRequest(baseUrl);
    }

    public static Retrofit forCall(String baseUrl) {
        return createRequest(baseUrl);
    }

    public static Retrofit createLiveDataClient(String baseUrl) {
        return createRequest(baseUrl);
    }

    public static Retrofit createClient(String baseUrl, boolean anonymous) {
        return createRequest(baseUrl, anonymous);
    }

    public static Retrofit forLiveData(String baseUrl, boolean anonymous) {
        return createRequest(baseUrl, anonymous);
    }

    public static Retrofit ofUrlWithOption(String baseUrl, boolean anonymous) {
        return createRequest(baseUrl, anonymous);
    }

    public static Retrofit createAuthorizedRequest(String baseUrl, boolean anonymous) {
        return createRequest(baseUrl, anonymous);
    }

    public static ApiBuilder newBuilder() {
        return builder();
    }

    public static ApiBuilder createBuilder() {
        return builder();
    }

    public static ApiBuilder getInstance() {
        return builder();
    }

    /**
     * Both clients are built when this class is first initialized, which happens on the first
     * access to any of its fields, including through the alias classes below. They take
     * NetworkManager's settings from that moment, so `NetworkManager.init` must run before it;
     * later config changes do not reach them.
     */
    public static final class ClientHolder {

        public static final OkHttpClient defaultClient = HttpClientFactory.createClient()
                .build();

        /**
         * `printLog = true` adds the AppConfig interceptor to this client's config.
         */
        public static final OkHttpClient interceptedClient = HttpClientFactory.createClient(true)
                .build();
        public static final OkHttpClient DEFAULT_CLIENT = defaultClient;
        public static final OkHttpClient INTERCEPTED_CLIENT = interceptedClient;
    }

    /** The shared clients under the other names that callers use. */
    public static final class Holder {
        public static final OkHttpClient defaultClient = ClientHolder.defaultClient;
        public static final OkHttpClient client = ClientHolder.defaultClient;
        public static final OkHttpClient INSTANCE = ClientHolder.defaultClient;
    }

    /**
     * Like the classes around it, this only repeats a reference to a ClientHolder instance, and
     * reading it initializes ClientHolder.
     */
    public static final class Defaults {
        public static final OkHttpClient client = ClientHolder.defaultClient;
    }

    public static final class Config {
        public static final OkHttpClient DEFAULT = ClientHolder.defaultClient;
    }

    public static final class Client {
        public static final OkHttpClient DEFAULT = ClientHolder.defaultClient;
        public static final OkHttpClient defaultClient = ClientHolder.defaultClient;
        public static final OkHttpClient interceptedClient = ClientHolder.interceptedClient;
    }

    public static final class ClientType {
        public static final OkHttpClient DEFAULT = ClientHolder.defaultClient;
    }

    public static final class Factory {
        public static final OkHttpClient DEFAULT = ClientHolder.defaultClient;
    }
}
