/*
 * Sends a POST with a string body through a fresh Apache HttpClient and returns the response body
 * as text, bridging cookies with the Android WebView CookieManager. The request carries the
 * cookies stored for the URL and an Accept-Language header from the app locale. Redirects are
 * followed, and when flag is true each hop's Set-Cookie headers are stored under the URL that
 * produced them. Any status other than 200 after redirects raises NetworkException, and every
 * client is shut down after its single request.
 */
package app.group.dynamic.request;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.fanzhou.util.NetworkException;

import app.base.AppContext;

import java.net.HttpURLConnection;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpClientHelper {
    /**
     * 用户请求超时时间
     */
    public static int requestTimeout = 60000;
    public static String userAgent = "com.superlib/3.9.4.2010_ANDROID_2.6";

    /**
     * Sets flag to true and isReserveCookie to false.
     */
    public static String post(String urlString, StringEntity se) throws Exception {
        return post(urlString, se, true);
    }

    /**
     * Sets flag to true and passes isReserveCookie through.
     */
    public static String post(boolean isReserveCookie,String urlString, StringEntity se) throws Exception {
        return postFollowingRedirects(urlString, se, true,isReserveCookie);
    }

    /**
     * Sets isReserveCookie to false.
     */
    public static String post(String urlString, StringEntity se, boolean flag) throws Exception {
        return postFollowingRedirects(urlString, se, flag,false);
    }

    public static String postFollowingRedirects(String urlString, StringEntity se, boolean flag,boolean isReserveCookie) throws Exception {
        String result;
        DefaultHttpClient httpClient = createClient();
        HttpPost httppost = new HttpPost(urlString);
        addLanguageHeader(httppost);
        try {
            httppost.setEntity(se);

            String cookie = CookieManager.getInstance().getCookie(urlString);
            httppost.addHeader("Cookie", cookie);

            // A one-element array lets the anonymous handler change the URL it tracks: it starts
            // at the request URL and moves to each redirect target.
            final String[] p1=new String[]{urlString};
            httpClient.setRedirectHandler(new DefaultRedirectHandler() {
                @Override
                public URI getLocationURI(HttpResponse response,
                                          HttpContext context) throws ProtocolException {
                    // Cookies from a redirect response belong to the URL that sent it, so they are
                    // stored before p1[0] advances to the Location target.
                    if(flag)
                        syncCookies(p1[0], response,isReserveCookie);
                    URI uri = super.getLocationURI(response, context);
                    p1[0] =uri.toString();
                    return uri;
                }
            });

            HttpResponse response = httpClient.execute(httppost);
            int statusCode = response.getStatusLine().getStatusCode();
            // A non-200 response throws before the final cookies are stored or the body is read;
            // the finally block still releases the connection.
            if (statusCode != 200) {
                throw new NetworkException("请求失败(code:" + statusCode + ")");
            }
            // p1[0] is now the last URL in the redirect chain, so these cookies are stored against
            // the address that actually answered.
            if(flag)
                syncCookies(p1[0], response,isReserveCookie);
            result = EntityUtils.toString(response.getEntity());
            if (response != null && response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
        } finally {
            // Aborting and shutting down the connection manager here means a client from
            // createClient serves only one request.
            if (!httppost.isAborted()) {
                httppost.abort();
            }
            ClientConnectionManager cm = httpClient.getConnectionManager();
            if (cm != null) {
                cm.shutdown();
            }
        }
        return result;
    }

    public static DefaultHttpClient createClient() throws Exception {
        BasicHttpParams parames = new BasicHttpParams();
        HttpProtocolParams.setVersion(parames, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(parames, "UTF-8");
        HttpConnectionParams.setConnectionTimeout(parames, requestTimeout);
        HttpConnectionParams.setSoTimeout(parames, requestTimeout);
        HttpProtocolParams.setUserAgent(parames, userAgent);
        return new DefaultHttpClient(parames);
    }

    public static void syncCookies(String url, HttpResponse httpResponse,boolean isReserveCookie) {
        Header[] headerCookies = httpResponse.getHeaders("Set-Cookie");
        // When there are no Set-Cookie headers, nothing is written and no sync is run.
        if (headerCookies != null && headerCookies.length > 0) {
            CookieManager cookieManager = CookieManager.getInstance();
            for (Header header : headerCookies) {
                cookieManager.setCookie(url, header.getValue());
            }
            // Stores each header value under the same url and then flushes the cookie store once
            // for the batch.
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * 添加语言头参数
     * @param request
     */
    public static void addLanguageHeader(HttpRequest request){
        // With no application context, no Accept-Language header is added.
        Context context=AppContext.getContext();
        if(context!=null){
            // The locale's toString form is sent as is, for example "en_US".
            request.addHeader("Accept-Language",context.getResources().getConfiguration().locale.toString());
        }
    }

    public static void addLanguageHeader(HttpURLConnection request){
        Context context=AppContext.getContext();
        if(context!=null){
            request.setRequestProperty("Accept-Language",context.getResources().getConfiguration().locale.toString());
        }
    }
}
