package app.network;

import app.core.AppConfig;
import app.network.api.ApiBuilder;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class ApiClients {

    public static r.m_2 createRequest(String baseUrl) {
        return new ApiBuilder()
                .create(ClientHolder.defaultClient, baseUrl);
    }

    public static r.m_2 createInterceptedRequest(String baseUrl) {
        return new ApiBuilder()
                .create(ClientHolder.interceptedClient, baseUrl);
    }



    @Deprecated
    public static r.m_2 createRequest(String baseUrl, boolean anonymous) {
        if (anonymous) {
            return new ApiBuilder()
                    .create(ClientHolder.interceptedClient, baseUrl);
        } else {
            return new ApiBuilder()
                    .create(ClientHolder.defaultClient, baseUrl);
        }
    }

    public static ApiBuilder builder() {
        return new ApiBuilder()
                .setUseCookies(NetworkManager.isUseCookies())
                .setHeaderFactory(NetworkManager.getHeaderFactory())
                .setCookieJar(NetworkManager.getCookieJar());
    }

    public static ApiBuilder interceptedBuilder() {
        return builder()
                .addInterceptors(new Interceptor[]{new AppConfig().createService()});
    }

    public static final class ClientHolder {

        public static final OkHttpClient defaultClient = HttpClientFactory.createClient()
                .build();

        public static final OkHttpClient interceptedClient = HttpClientFactory.createClient(true)
                .build();
    }
}
