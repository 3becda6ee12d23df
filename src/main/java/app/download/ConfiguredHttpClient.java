/*
 * Builds Apache HttpClient instances for the download service with fixed pooling, cookie, protocol
 * and timeout settings, an optional custom user agent and optional basic credentials. createClient
 * is the factory the download manager calls for each task; the constructors only pass through to
 * DefaultHttpClient.
 */
package app.download;

import app.net.http2.HttpHelper;

import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class ConfiguredHttpClient extends DefaultHttpClient {
    public static final int CONNECT_TIMEOUT = 30000;//30s
    public static final int READ_TIMEOUT = 30000;//30s
    public static final int HTTP_CONNECTION_TIMEOUT = 60000;//60s
    public static final int HTTP_SOCKET_TIMEOUT = 90000;//90s

    public ConfiguredHttpClient() {
        super();
    }

    public static ConfiguredHttpClient createClient(String userAgent, String auth, String connection) {

        HttpParams params = new BasicHttpParams();
        // The later setConnectionTimeout and setSoTimeout calls write these same two keys, so the
        // values in effect are the 30-second ones set further down.
        params.setParameter("http.connection.timeout", Integer.valueOf(HTTP_CONNECTION_TIMEOUT));
        params.setParameter("http.socket.timeout", Integer.valueOf(HTTP_SOCKET_TIMEOUT));

        // Up to 64 pooled connections in total, and at most 32 to any one route.
        ConnManagerParams.setMaxTotalConnections(params, 64);
        ConnManagerParams.setMaxConnectionsPerRoute(params,
                new ConnPerRouteBean(32));
        HttpClientParams.setCookiePolicy(params,
                CookiePolicy.BROWSER_COMPATIBILITY);
        // 协议版本
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

        // A null user agent falls back to the app-wide one from HttpHelper.
        if (userAgent == null) {
            HttpProtocolParams.setUserAgent(params, HttpHelper.userAgent);
        } else {
            HttpProtocolParams.setUserAgent(params, userAgent);
        }
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT); // 设置连接超时时间
        HttpConnectionParams.setLinger(params, 4 * 2000);
        HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT);  //设置socket读超时时间

        ConfiguredHttpClient client = new ConfiguredHttpClient(params);
        // Credentials are set only when both values are given; auth becomes the user name and
        // connection the password, and the null AuthScope matches any host, port and realm.
        if (auth != null && connection != null) {
            ((DefaultHttpClient) client)
                    .getCredentialsProvider()
                    .setCredentials(
                            new AuthScope(null, -1, null),
                            new UsernamePasswordCredentials(auth, connection));
        }
        return client;
    }

    public ConfiguredHttpClient(ClientConnectionManager conman,
                                HttpParams params) {
        super(conman, params);
    }

    public ConfiguredHttpClient(HttpParams params) {
        super(params);
    }

}
