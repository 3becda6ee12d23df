/*
 * Runs the app's HTTP requests and keeps login state in the WebView CookieManager, so cookies set
 * by one request are sent on later ones. The Apache-client paths build a new client for each call.
 * They record redirect hops in a one-element array, store Set-Cookie headers, and then abort the
 * request and shut the client down. The HttpURLConnection paths apply timeouts, headers and stored
 * cookies, follow 301/302 by hand, read a possibly gzipped body and store the final cookies.
 * Failures go to reportError. The remaining helpers check connectivity and split, encode or parse
 * URLs and query strings.
 */
package app.net.http2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import app.base.AppContext;
import app.log.Logger;
import app.net.util.NetLogger;

import com.elnoren.library.network.util.LDNetTraceRoute2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Keeps no per-request state; the two mutable statics below are read each time a request is set
 * up, so changing them affects later requests from both HTTP stacks.
 */
public class HttpHelper {

    /**
     * In milliseconds, so 60 000 is one minute. createHttpClient and applyConnectionSettings use
     * it as both the connect and the read timeout, and fetchParsedWithTimeout uses it as its
     * connect timeout.
     */
    public static int timeout = 1000 * 60;

    /**
     * Sent as the User-Agent by the Apache clients through protocol params, by
     * applyConnectionSettings and by prepareRequest. USER_AGENT copies this value when the class
     * loads, so a later reassignment here does not change that constant.
     */
    public static String userAgent = "com.superlib/3.9.4.2010_ANDROID_2.6";

    public static boolean isWifiConnected(Context context) {
        // Scans every network the ConnectivityManager reports, not only the active one, and
        // returns true at the first one whose type name equals "WIFI" in any case and is
        // connected; a missing manager or a missing network list gives false.
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = null;
        NetworkInfo[] networkInfos;
        if (connManager != null) {
            networkInfos = connManager.getAllNetworkInfo();
        } else {
            return false;
        }

        if (networkInfos != null) {
            for (int i = 0; i < networkInfos.length; i++) {
                mWifi = networkInfos[i];
                if (mWifi.getTypeName().equalsIgnoreCase("WIFI") && mWifi.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isNetworkConnected(Context context) {
        // Checks only the active network and also counts it while it is still connecting, so true
        // does not promise that a request will succeed; a null context or a missing manager gives
        // false.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnectedOrConnecting();
        }
    }

    public static boolean isMobileConnected(Context context) {
        // True when the active network's type is TYPE_MOBILE; the connection state is not checked.
        // The context must not be null, because getSystemService is called on it directly.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        }
    }


    public static void storeCookies(HttpURLConnection connection, boolean hasCookie) {
        // Copies each Set-Cookie value into CookieManager under the connection's current URL,
        // which after manual redirects is the URL that answered. Reading the header fields makes
        // the connection complete the request if it has not already done so.
        Map<String, List<String>> headerFields = connection.getHeaderFields();
        CookieManager cookieManager = CookieManager.getInstance();
        if (headerFields != null) {
            List<String> list = headerFields.get("Set-Cookie");
            if (list != null) {
                for (String text : list) {
                    cookieManager.setCookie(connection.getURL().toString(), text);
                }
            }
            // The sync runs whenever the header map exists, even when it held no Set-Cookie entry.
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Safe fetch that follows redirects; returns null on failure instead of throwing.
     */
    public static String fetchTextSafeWithRedirects(String url) {
        // The call chain ends in fetchBytesOptions(false, url, true), the HttpURLConnection path
        // that follows 301/302 by hand and stores cookies, with the bytes decoded as UTF-8.
        return fetchTextSafe(url, true);
    }

    /**
     * Safe fetch returns null on failure instead of throwing.
     */
    public static String fetchTextSafe(String url, boolean followRedirects) {
        // followRedirects is passed on as the chain-cookies argument, with false in front. True
        // selects the manual redirect-and-cookie path of fetchBytesOptions; false sends a single
        // request and leaves redirects to HttpURLConnection's default handling.
        return fetchTextOrNull(false, url, followRedirects);
    }

    /**
     * Fetch text response or null on failure.
     */
    public static String fetchTextOrNull(boolean ignored, String url, boolean followRedirects) {
        try {
            // Any exception, including a malformed URL, is printed and turned into null, so
            // callers cannot tell a failed request apart from a blank URL.
            return readBodyText(ignored, url, followRedirects);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * GET that stores the cookies of every redirect and of the final response.
     */
    public static String fetchTextSavingCookies(String url) throws Exception {
        // No stored cookies are sent; this call only collects them. A 200 yields the body as UTF-8
        // unless the response declares a charset. Other statuses are reported with their code and
        // give null, and exceptions are reported with -1 and rethrown.
        NetLogger.logNetUrl(url);
        HttpGet httpGet = new HttpGet(url);
        addLanguageHeader(httpGet);
        DefaultHttpClient httpClient = createHttpClient();
        HttpResponse response = null;
        try {
            final String[] redirectUrl = {url};
            httpClient.setRedirectHandler(new DefaultRedirectHandler() {
                @Override
                public URI getLocationURI(HttpResponse response, HttpContext httpContext) throws ProtocolException {
                    // The redirect's cookies are stored under the URL that sent them, before the
                    // location is resolved and the slot moves on to the new target.
                    saveCookies(redirectUrl[0], response);
                    URI uri = super.getLocationURI(response, httpContext);
                    redirectUrl[0] = uri.toString();
                    return uri;
                }
            });
            response = httpClient.execute(httpGet);
            // Stored under the requested URL, not the last redirect target; the handler above has
            // already stored the cookies of each hop under that hop's own URL.
            saveCookies(url, response);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                return EntityUtils.toString(response.getEntity(), "UTF-8");
            }
            reportError(url, statusCode, null);
            return null;
        } catch (Exception e) {
            reportError(url, -1, e.getMessage());
            throw e;
        } finally {
            // Aborting releases the connection without reading the rest of the body, and
            // consumeContent then closes the entity stream if a response arrived.
            if (!httpGet.isAborted()) {
                httpGet.abort();

                if (response != null) {
                    HttpEntity entity = response.getEntity();
                    if (null != entity) {
                        try {
                            entity.consumeContent();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetch text response, following redirects and storing cookies.
     */
    public static String fetchTextWithCookies(String url) throws Exception {
        // Resolves to fetchTextWithOptions(url, true, false): a gzip-aware GET that sends the
        // stored cookies and stores the cookies of each redirect and of the final response.
        return fetchTextWithFlag(url, true);
    }

    /**
     * Fetch raw bytes with redirect-following and cookie persistence.
     */
    public static byte[] fetchBytes(String url) throws Exception {
        // Resolves to fetchBytesOptions(false, url, true), so failures inside the request come
        // back as null rather than as an exception.
        return fetchBytesRaw(url, true);
    }

    /**
     * Fetch text, optionally tracking cookies.
     */
    public static String fetchTextWithFlag(String url, boolean chainCookies) throws Exception {
        // The third argument of fetchTextWithOptions is always false here.
        return fetchTextWithOptions(url, chainCookies, false);
    }

    /**
     * Core GET with gzip support and optional cookie tracking.
     */
    public static String fetchTextWithOptions(String url, boolean chainCookies, boolean followRedirects) throws Exception {
        // Sends Accept-Encoding gzip and any stored cookies for the URL. When chainCookies is
        // true, each redirect's cookies are stored as the hop happens, and the final response's
        // cookies are stored after the body has been read.
        String responseString = null;
        NetLogger.logNetUrl(url);
        DefaultHttpClient httpClient = createHttpClient();
        HttpGet httpGet = new HttpGet(url);
        // Asking for gzip means the body can arrive compressed, which the Content-Encoding check
        // below handles by hand.
        httpGet.addHeader("Accept-Encoding", "gzip");
        addLanguageHeader(httpGet);
        try {
            String cookies = CookieManager.getInstance().getCookie(url);
            if (cookies != null && cookies.trim().length() > 0) {
                httpGet.addHeader("Cookie", cookies);
            }

            // The one-element array lets the anonymous handler move the current hop URL forward.
            // Once the request returns, it holds the final URL, which is used when the last
            // cookies are saved.
            final String[] redirectUrl = {url};
            httpClient.setRedirectHandler(new DefaultRedirectHandler() {
                @Override
                public URI getLocationURI(HttpResponse response, HttpContext httpContext) throws ProtocolException {
                    if (chainCookies) {
                        saveCookies(redirectUrl[0], response);
                    }
                    URI uri = super.getLocationURI(response, httpContext);
                    redirectUrl[0] = uri.toString();
                    return uri;
                }
            });

            HttpResponse response = httpClient.execute(httpGet);
            // Only a 200 is read. Any other status is reported with -1 in place of the code,
            // responseString stays null, and the method returns null without throwing.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity httpResponseEntity = response.getEntity();
                boolean isGzip = false;

                if (httpResponseEntity != null) {
                    // Content-Encoding can list several codings, such as "gzip, deflate"; any
                    // element named gzip, in any case, selects decompression.
                    Header headerEncoding = httpResponseEntity.getContentEncoding();
                    if (headerEncoding != null) {
                        HeaderElement[] codecs = headerEncoding.getElements();

                        for (int i = 0; i < codecs.length; i++) {
                            if (codecs[i].getName().equalsIgnoreCase("gzip")) {
                                isGzip = true;
                                break;
                            }
                        }
                    }
                }

                if (!isGzip) {
                    // Without an explicit charset, EntityUtils uses the charset declared by the
                    // response or the library default, whereas the gzip branch below always
                    // decodes as UTF-8.
                    responseString = EntityUtils.toString(response.getEntity());
                } else {

                    GZIPInputStream gzipInputStream = null;
                    ByteArrayOutputStream output = null;
                    try {
                        // Reads the decompressed stream into memory in 4 KB chunks. A body that is
                        // not valid gzip makes the constructor or a read throw IOException, which
                        // the outer catch reports and rethrows.
                        gzipInputStream = new GZIPInputStream(httpResponseEntity.getContent());
                        output = new ByteArrayOutputStream();
                        int scanned;
                        byte[] data = new byte[4096];

                        while ((scanned = gzipInputStream.read(data)) != -1) {
                            output.write(data, 0, scanned);
                        }
                        responseString = new String(output.toByteArray(), "UTF-8");
                    } finally {
                        if (null != output) {
                            try {
                                output.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (gzipInputStream != null) {
                            try {
                                gzipInputStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                if (chainCookies) {
                    // The final response's cookies are stored under the last redirect target, like
                    // the POST helpers, which use redirectUrl[0].
                    saveCookies(redirectUrl[0], response);
                }
            } else {
                reportError(url, -1, null);
            }
            if (response != null) {
                // Consuming the entity closes its stream before the finally block aborts the
                // request and shuts the connection manager down.
                if (response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
            }
        } catch (Exception e) {
            reportError(url, -1, e.getMessage());
            throw e;
        } finally {
            // Each call creates its own client, so aborting and shutting down its connection
            // manager frees that call's sockets; no connection is reused between calls.
            if (!httpGet.isAborted())
                httpGet.abort();
            ClientConnectionManager auto = httpClient.getConnectionManager();
            if (auto != null) {
                auto.shutdown();
            }
        }
        return responseString;
    }

    /**
     * GET with gzip support and optional cookie tracking, using the given timeout.
     */
    public static String fetchTextWithTimeout(String url, int timeoutMillis, boolean chainCookies) throws Exception {
        // Follows the same flow as fetchTextWithOptions, with three differences. timeoutMillis
        // sets both the connect and the socket timeout. A non-200 status is reported with its real
        // code. The final response's cookies go under the requested URL rather than the last
        // redirect target.
        String responseString = null;
        NetLogger.logNetUrl(url);
        DefaultHttpClient httpClient = createHttpClientWithTimeout(timeoutMillis);
        HttpGet httpGet = new HttpGet(url);
        httpGet.addHeader("Accept-Encoding", "gzip");
        addLanguageHeader(httpGet);
        try {
            String cookies = CookieManager.getInstance().getCookie(url);
            if (cookies != null && cookies.trim().length() > 0) {
                httpGet.addHeader("Cookie", cookies);
            }

            final String[] redirectUrl = {url};
            httpClient.setRedirectHandler(new DefaultRedirectHandler() {
                @Override
                public URI getLocationURI(HttpResponse response, HttpContext httpContext) throws ProtocolException {
                    if (chainCookies) {
                        saveCookies(redirectUrl[0], response);
                    }
                    URI uri = super.getLocationURI(response, httpContext);
                    redirectUrl[0] = uri.toString();
                    return uri;
                }
            });

            HttpResponse response = httpClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                HttpEntity httpResponseEntity = response.getEntity();
                boolean isGzip = false;

                if (httpResponseEntity != null) {
                    Header headerEncoding = httpResponseEntity.getContentEncoding();
                    if (headerEncoding != null) {
                        HeaderElement[] codecs = headerEncoding.getElements();

                        for (int i = 0; i < codecs.length; i++) {
                            if (codecs[i].getName().equalsIgnoreCase("gzip")) {
                                isGzip = true;
                                break;
                            }
                        }
                    }
                }

                if (!isGzip) {
                    responseString = EntityUtils.toString(response.getEntity());
                } else {

                    GZIPInputStream gzipInputStream = null;
                    ByteArrayOutputStream output = null;
                    try {
                        gzipInputStream = new GZIPInputStream(httpResponseEntity.getContent());
                        output = new ByteArrayOutputStream();
                        int scanned;
                        byte[] data = new byte[4096];

                        while ((scanned = gzipInputStream.read(data)) != -1) {
                            output.write(data, 0, scanned);
                        }
                        responseString = new String(output.toByteArray(), "UTF-8");
                    } finally {
                        if (null != output) {
                            try {
                                output.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (gzipInputStream != null) {
                            try {
                                gzipInputStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                if (chainCookies) {
                    // Stored under the original URL even after redirects; the handler has already
                    // stored each hop's cookies under that hop's own URL.
                    saveCookies(url, response);
                }
            } else {
                reportError(url, statusCode, null);
            }
            if (response != null) {
                if (response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
            }
        } catch (Exception e) {
            reportError(url, -1, e.getMessage());
            throw e;
        } finally {
            if (!httpGet.isAborted())
                httpGet.abort();
            ClientConnectionManager auto = httpClient.getConnectionManager();
            if (auto != null) {
                auto.shutdown();
            }
        }
        return responseString;
    }


    /**
     * Plain GET returning the body, or null on failure.
     */
    public static String fetchTextQuietly(String url) {
        // Sends neither stored cookies nor Accept-Encoding, saves no cookies and does not throw. A
        // non-200 status is reported with its code and an exception with -1, and both give null.
        // The body is decoded as UTF-8 unless the response declares a charset.
        String responseString = null;
        NetLogger.logNetUrl(url);
        DefaultHttpClient httpClient = null;
        HttpGet httpGet = null;
        HttpResponse response = null;
        try {
            httpClient = createHttpClient();
            httpGet = new HttpGet(url);
            addLanguageHeader(httpGet);

            response = httpClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
            } else {
                reportError(url, statusCode, null);
            }
        } catch (Exception e) {
            reportError(url, -1, e.getMessage());
        } finally {
            // httpGet is null only when creating the client failed, so this guard keeps the
            // finally block from throwing over the failure already reported.
            if (null != httpGet && !httpGet.isAborted()) {
                httpGet.abort();

                if (response != null) {
                    HttpEntity entity = response.getEntity();
                    if (null != entity) {
                        try {
                            entity.consumeContent();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return responseString;
    }

    /**
     * Fetch raw bytes, optionally following redirects and storing cookies.
     */
    public static byte[] fetchBytesRaw(String url, boolean chainCookies) throws Exception {
        // Passes false as the redirect flag, so chainCookies alone decides whether
        // fetchBytesOptions follows redirects by hand and stores cookies.
        return fetchBytesOrNull(false, url, chainCookies);
    }

    /**
     * GET through HttpClient returning the raw body, optionally tracking cookies.
     */
    public static byte[] fetchBytesWithClient(String url, final boolean chainCookies) throws Exception {
        // Uses the Apache client for the same job as fetchBytesOptions. It sends the stored
        // cookies and stores redirect cookies when chainCookies is true. On a 200 it stores the
        // final cookies under the requested URL before reading the raw body. Accept-Encoding is
        // not sent, and the bytes are returned without any decompression.
        NetLogger.logNetUrl(url);
        DefaultHttpClient httpClient = createHttpClient();
        HttpGet httpGet = new HttpGet(url);
        addLanguageHeader(httpGet);
        byte[] data = null;
        try {
            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie != null && cookie.trim().length() > 0) {
                httpGet.addHeader("Cookie", cookie);
            }
            final String[] redirectUrl = {url};
            httpClient.setRedirectHandler(new DefaultRedirectHandler() {
                @Override
                public URI getLocationURI(HttpResponse response, HttpContext httpContext) throws ProtocolException {
                    if (chainCookies) {
                        saveCookies(redirectUrl[0], response);
                    }
                    URI uri = super.getLocationURI(response, httpContext);
                    redirectUrl[0] = uri.toString();
                    return uri;
                }
            });

            HttpResponse response = httpClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                if (chainCookies) {
                    saveCookies(url, response);
                }
                data = EntityUtils.toByteArray(response.getEntity());
            } else {
                reportError(url, statusCode, null);
            }
            if (!httpGet.isAborted()) {
                httpGet.abort();
            }
            if (response != null) {
                if (response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
            }
        } catch (Exception e) {
            reportError(url, -1, e.getMessage());
            throw e;
        } finally {
            if (!httpGet.isAborted())
                httpGet.abort();
            ClientConnectionManager auto = httpClient.getConnectionManager();
            if (auto != null) {
                auto.shutdown();
            }
        }
        return data;
    }

    public static byte[] fetchBytesOrNull(boolean followRedirects, String url, boolean chainCookies) throws Exception {
        // A null URL returns null before logging or connecting. A blank or malformed URL reaches
        // fetchBytesOptions, whose catch turns the failure into null.
        if (url == null) {
            return null;
        }
        return fetchBytesOptions(followRedirects, url, chainCookies);
    }

    /**
     * Download with optional redirect following and cookie persistence.
     */
    public static byte[] fetchBytesOptions(boolean followRedirects, String url, boolean chainCookies) throws Exception {
        // Opens an HttpURLConnection, applies the timeouts, headers and stored cookies, and when
        // chainCookies is true follows 301/302 by hand and stores each hop's cookies. The final
        // connection's cookies are stored only after the body has been read. Exceptions inside the
        // request are caught, so a failure returns null.
        NetLogger.logNetUrl(url);
        HttpURLConnection connection = null;
        byte[] bytes = null;
        try {
            URL _url = new URL(url);
            if (_url.getProtocol().equals("https")) {
                connection = (HttpsURLConnection) _url.openConnection();
            } else {
                connection = (HttpURLConnection) _url.openConnection();
            }
            applyConnectionSettings(followRedirects, connection);
            if (chainCookies) {
                connection = followRedirectsDefault(connection);
            }
            // The redirect loop returns null when a redirect carries an empty Location; nothing is
            // then read and the result stays null.
            if (connection != null) {
                bytes = readResponseBytes(connection);
                if (chainCookies) {
                    storeCookiesDefault(connection);
                }
            }
        } catch (Exception e) {
            // report the failure together with the response code
            if (connection != null) {
                try {
                    // getResponseCode can itself throw, for example after a connect timeout, so it
                    // has its own catch. When no connection was opened, such as for a malformed
                    // URL, nothing is reported.
                    int responseCode = connection.getResponseCode();
                    reportError(url, responseCode, e.getMessage());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bytes;
    }


    public static void storeCookiesDefault(HttpURLConnection connection) {
        storeCookies(connection, false);
    }

    public static void applyConnectionSettings(boolean followRedirects, HttpURLConnection connection) {
        // The connect and read timeouts both use the shared timeout.
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setRequestProperty("User-agent", userAgent);
        connection.setRequestProperty("contentType", "utf-8");
        addLanguageHeaderToConnection(connection);

        // apply cookie
        String cookie = CookieManager.getInstance().getCookie(connection.getURL().toString());
        // Cookies are looked up for the connection's own URL, so a connection opened for a
        // redirect target gets the cookies stored from the previous hop just before it was opened.
        if (!TextUtils.isEmpty(cookie)) {
            connection.setRequestProperty("Cookie", cookie);
        }
    }

    /**
     * Sets the stored cookies of the given url on the connection.
     */
    public static void applyCookie(boolean ignored, HttpURLConnection connection, String url) {
        // The lookup uses the given url, which need not be the connection's URL; an empty or
        // missing cookie string leaves the request unchanged.
        String cookie = CookieManager.getInstance().getCookie(url);
        if (!TextUtils.isEmpty(cookie)) {
            connection.setRequestProperty("Cookie", cookie);
        }
    }

    public static HttpURLConnection followRedirectsDefault(HttpURLConnection connection) throws Exception {
        return followRedirects(connection, false);
    }

    public static HttpURLConnection followRedirects(HttpURLConnection connection, boolean withConnection) throws Exception {
        // Starts the hop count at zero, so the depth check in followRedirectsDepth allows at most
        // ten redirects.
        return followRedirectsDepth(connection, 0, withConnection);
    }

    public static HttpURLConnection followRedirectsDepth(HttpURLConnection connection, int depth, boolean withConnection) throws Exception {
        // Calls at depths 0 to 9 may redirect. The connection handed to the call at depth 10 is
        // returned without any redirect check.
        if (depth >= 10) {
            return connection;
        }
        // With built-in following turned off, getResponseCode returns the 3xx itself, so its
        // Set-Cookie headers can be stored before moving on. HttpURLConnection's own following
        // would hide them and would not cross between http and https.
        connection.setInstanceFollowRedirects(false);
        int responseCode = connection.getResponseCode();
        // process redirect.
        if (responseCode == HttpURLConnection.HTTP_MOVED_PERM
                || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
            storeCookies(connection, withConnection);
            connection.disconnect();

            String location = connection.getHeaderField("Location");
            URL url = new URL(connection.getURL(), location);
            if (url.getProtocol().equals("https")) {
                connection = (HttpsURLConnection) url.openConnection();
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }
            // The new connection gets fresh timeouts, headers and the cookies for its URL,
            // including those just stored from the redirect response.
            applyRequestHeaders(connection);
            // An empty Location ends the chain with null instead of another hop; callers treat
            // null as nothing to read.
            if (!TextUtils.isEmpty(location)) {
                return followRedirectsDepth(connection, depth + 1, withConnection);
            } else {
                return null;
            }
        }
        return connection;
    }

    public static void applyRequestHeaders(HttpURLConnection connection) {
        // Shared by the redirect loop and requestMap, so every connection they open gets the same
        // settings as the first one.
        applyConnectionSettings(false, connection);
    }

    public static byte[] readResponseBytes(HttpURLConnection connection) throws Exception {
        int len;
        // Reads the whole body into memory in 1 KB chunks, decompressing when Content-Encoding
        // contains gzip in any case. For a status of 400 or above, getInputStream throws, so error
        // bodies never reach this loop.
        byte[] buffer = new byte[1024];
        InputStream inputStream = null;
        InputStream cpInputStream = null;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] data = null;
        try {
            inputStream = connection.getInputStream();
            cpInputStream = inputStream;
            if (!TextUtils.isEmpty(connection.getContentEncoding())) {
                String contentEncoding = connection.getContentEncoding().toLowerCase();
                if (!TextUtils.isEmpty(contentEncoding) && contentEncoding.indexOf("gzip") >= 0) {
                    cpInputStream = new GZIPInputStream(cpInputStream);
                }
            }
            while ((len = cpInputStream.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            data = output.toByteArray();
        } catch (IOException e) {
            throw e;
        } finally {
            // Closing the gzip wrapper also closes the stream beneath it, so only one of the two
            // is closed.
            if (cpInputStream != null) {
                cpInputStream.close();
            } else if (inputStream != null) {
                inputStream.close();
            }
            output.close();
        }
        return data;
    }


    /**
     * Fetch the response body and status code as a map; optional cookie persistence.
     */
    public static Map<String, String> fetchMapSafe(String url, boolean chainCookies, boolean withConnection) throws Exception {
        Map map = new HashMap<String, String>();
        // A null or empty URL gives an empty map. Otherwise chainCookies becomes requestMap's
        // redirect flag, so true means 301/302 are followed by hand with cookies stored at each
        // hop and at the end.
        if (TextUtils.isEmpty(url)) {
            return map;
        } else {
            map = requestMap(url, chainCookies, withConnection);
            return map;
        }
    }

    public static Map<String, String> fetchMap(String url, boolean chainCookies) throws Exception {
        return fetchMapSafe(url, chainCookies, false);
    }


    public static Map<String, String> requestMap(String urlPath, boolean followRedirects, boolean hasCookie) throws Exception {
        // Returns a map with "response", the body as UTF-8 or null when it could not be read, and
        // "status", the code as text such as "404". A null, blank or malformed URL gives null. A
        // failure after the connection was opened is reported and ends with the map as filled so
        // far, because the outer catch swallows the rethrown exception.
        NetLogger.logNetUrl(urlPath);
        Map map = new HashMap<String, String>();
        HttpURLConnection connection = null;
        URL url = null;
        if (null != urlPath) {
            try {
                if (urlPath.trim().equals("")) {
                    return null;
                }

                try {
                    url = new URL(urlPath);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return null;
                }
                if (null == url) {
                    return null;
                }

                try {
                    if (url.getProtocol().equals("https")) {
                        connection = (HttpsURLConnection) url.openConnection();
                    } else {
                        connection = (HttpURLConnection) url.openConnection();
                    }
                    applyRequestHeaders(connection);
                    if (followRedirects) {
                        connection = followRedirects(connection, hasCookie);
                    }
                    if (connection != null) {
                        // The status is read before the body, so a 404 still fills "status" even
                        // though readResponseBytes then throws and "response" stays null.
                        int code = connection.getResponseCode();
                        byte[] data = null;
                        try {
                            data = readResponseBytes(connection);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (followRedirects) {
                            storeCookies(connection, hasCookie);
                        }
                        String response = null;
                        if (data != null) {
                            response = new String(data, "utf-8");
                        }
                        map.put("response", response);
                        map.put("status", String.valueOf(code));
                    }
                } catch (Exception e) {
                    if (null != connection) {
                        reportError(urlPath, -1, e.getMessage());
                    }
                    throw e;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                StringBuilder sb = new StringBuilder();
                SimpleDateFormat sdf = new SimpleDateFormat("MMdd:HH:mm:ss");
                sb.append(sdf.format(new Date()).toString() + "\n");
                sb.append(urlPath + "\n");
                sb.append(e.getMessage() + "\n");
            }
            return map;
        }
        return null;
    }

    public static void reportError(String url, int responseCode, String reason) {
        try {
            // Passes the failure to LDNetTraceRoute2, with responseCode -1 when no status was
            // available. An exception from this call is printed, so it never replaces the caller's
            // own result or exception.
            LDNetTraceRoute2.getInstance().onRequestError(url, responseCode, reason);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetch text as UTF-8, optionally following redirects and storing cookies.
     */
    public static String readBodyText(boolean ignored, String url, boolean chainCookies) throws Exception {
        // A null or whitespace-only URL gives null without a request. Otherwise the bytes from
        // fetchBytesOrNull are decoded as UTF-8, and a failed download passes its null straight
        // through.
        if (url == null || url.trim().equals("")) {
            return null;
        }
        byte[] data = fetchBytesOrNull(ignored, url, chainCookies);
        if (data == null) {
            return null;
        }
        return new String(data, "utf-8");
    }

    /**
     * POST multipart, storing the cookies of redirects and of the final response.
     */
    public static String postMultipart(String url, MultipartEntity multipartEntity) throws Exception {
        // Sends the entity, or an empty POST when it is null, with the stored cookies for the URL.
        // Redirect cookies are stored under the hop that sent them, and on a 200 the final cookies
        // go under the last target. A non-200 returns null after it is reported; exceptions are
        // reported and rethrown.
        NetLogger.logNetUrl(url);
        DefaultHttpClient httpClient = createHttpClient();
        HttpPost httpPost = new HttpPost(url);
        addLanguageHeader(httpPost);
        HttpResponse response = null;
        String responseString = null;
        try {
            if (multipartEntity != null) {
                httpPost.setEntity(multipartEntity);
            }
            addCookieHeader(httpPost, url);
            final String[] redirectUrl = {url};
            httpClient.setRedirectHandler(new DefaultRedirectHandler() {
                @Override
                public URI getLocationURI(HttpResponse response, HttpContext httpContext) throws ProtocolException {
                    saveResponseCookies(redirectUrl[0], response);
                    URI uri = super.getLocationURI(response, httpContext);
                    redirectUrl[0] = uri.toString();
                    return uri;
                }
            });
            response = httpClient.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                saveResponseCookies(redirectUrl[0], response);
                responseString = EntityUtils.toString(response.getEntity());
            } else {
                reportError(url, statusCode, null);
            }
            if (response != null) {
                if (response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
            }
        } catch (Exception e) {
            reportError(url, -1, e.getMessage());
            throw e;
        } finally {
            if (!httpPost.isAborted()) {
                httpPost.abort();
            }
            ClientConnectionManager auto = httpClient.getConnectionManager();
            if (auto != null) {
                auto.shutdown();
            }
        }
        return responseString;
    }

    public static void addCookieHeader(HttpPost httpPost, String url) {
        // Adds rather than replaces the header, so calling it twice on one request sends two
        // Cookie headers.
        httpPost.addHeader("Cookie", CookieManager.getInstance().getCookie(url));
    }

    public static void saveResponseCookies(String url, HttpResponse response) {
        CookieManager cookieManager = CookieManager.getInstance();
        // Each Set-Cookie value is stored under url, and the sync runs only when at least one such
        // header exists.
        Header[] headers = response.getHeaders("Set-Cookie");
        if (headers != null && headers.length > 0) {
            for (Header header : headers) {
                header.getValue();
                cookieManager.setCookie(url, header.getValue());
            }
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Internal helper: POST multipart (optionally chain cookies).
     */
    public static String postMultipartCookies(String url, MultipartEntity multipartEntity, final boolean withCookie) throws Exception {
        // Passes false as keepCookies; with withCookie true, cookies are stored at each redirect
        // and on the final 200, as in postMultipart.
        return postMultipartFull(url, multipartEntity, withCookie, false);
    }

    /**
     * Variant of POST multipart that can optionally store cookies.
     */
    public static String postMultipartFull(String url, MultipartEntity multipartEntity, final boolean withFlag, final boolean keepCookies) throws Exception {
        // Sets the entity even when it is null. Cookie storing for redirects and for the final 200
        // depends on withFlag, and keepCookies is handed only to saveCookiesWithFlag.
        NetLogger.logNetUrl(url);
        DefaultHttpClient httpClient = createHttpClient();
        HttpPost httpPost = new HttpPost(url);
        addLanguageHeader(httpPost);
        HttpResponse response = null;
        String responseString = null;
        try {
            httpPost.setEntity(multipartEntity);
            httpPost.addHeader("Cookie", CookieManager.getInstance().getCookie(url));
            final String[] redirectUrl = {url};
            httpClient.setRedirectHandler(new DefaultRedirectHandler() {
                @Override
                public URI getLocationURI(HttpResponse response, HttpContext httpContext) throws ProtocolException {
                    if (withFlag) {
                        saveCookiesWithFlag(redirectUrl[0], response, keepCookies);
                    }
                    URI uri = super.getLocationURI(response, httpContext);
                    redirectUrl[0] = uri.toString();
                    return uri;
                }
            });
            response = httpClient.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                if (withFlag) {
                    saveCookiesWithFlag(redirectUrl[0], response, keepCookies);
                }
                responseString = EntityUtils.toString(response.getEntity());
            } else {
                reportError(url, statusCode, null);
            }
            if (response != null) {
                if (response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
            }
        } catch (Exception e) {
            reportError(url, -1, e.getMessage());
            throw e;
        } finally {
            if (!httpPost.isAborted()) {
                httpPost.abort();
            }
            ClientConnectionManager auto = httpClient.getConnectionManager();
            if (auto != null) {
                auto.shutdown();
            }
        }
        return responseString;
    }

    /**
     * Appends the body of a GET to a local file; returns the total byte count or a negative code.
     */
    public static long downloadFile(String url, File localFile) throws Exception {
        // Resumes a partial file: an existing length n is sent as Range "bytes=n-", a 206 is
        // appended and a 200 rewrites the file. It returns the final size on success, -1 when a
        // known Content-Length does not match, -3 when a body of unknown length added nothing, and
        // -2 when reading or writing fails. Example: with 500 bytes on disk, a 206 carrying
        // Content-Length 300 ends at 800 and returns 800.
        NetLogger.logNetUrl(url);
        InputStream is = null;
        FileOutputStream fos = null;
        long contentLength = 0;

        if (!localFile.getParentFile().exists()) {
            localFile.getParentFile().mkdirs();
        }

        if (!localFile.exists()) {
            try {
                localFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // resume from breakpoint
        long localFileLen = localFile.length();

        DefaultHttpClient httpClient = createHttpClient();
        HttpGet httpGet = new HttpGet(url);
        addLanguageHeader(httpGet);
        String cookie = CookieManager.getInstance().getCookie(url);
        httpGet.addHeader("Cookie", cookie);
        if (localFileLen > 0) {
            httpGet.addHeader("Range", "bytes=" + localFileLen + "-");
        }

        try {
            HttpResponse response = httpClient.execute(httpGet);
            // Cookies are stored under the requested URL before the status is checked, so they are
            // kept even when the download is refused.
            saveCookies(url, response);

            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_PARTIAL_CONTENT) {
                if (statusCode == HttpStatus.SC_OK) {
                    // A full body replaces any partial content already on disk.
                    localFileLen = 0;
                }
                HttpEntity entity = response.getEntity();
                is = entity.getContent();
                contentLength = entity.getContentLength();
            } else {
                reportError(url, statusCode, null);
            }
        } catch (Exception e) {
            // When the request itself fails, is stays null, and the read in the next block throws;
            // that block's catch turns this into -2.
            e.printStackTrace();
            contentLength = 0;
        }

        try {
            // The second argument opens the file in append mode when resuming, so a leftover
            // partial file is extended rather than overwritten.
            fos = new FileOutputStream(localFile, localFileLen > 0);
            byte[] buf = new byte[4096];
            int ch = -1;
            // Starting from the existing length makes the result the size of the whole file after
            // a resume. Because the count is an int, a file of 2 GiB or more exceeds its range.
            int count = (int) localFileLen;
            while ((ch = is.read(buf)) > 0) {
                fos.write(buf, 0, ch);
                count += ch;
            }
            if (contentLength == -1) { // chunk case
                // Without a Content-Length (-1, as with chunked bodies), success can only be
                // judged by whether any byte arrived; if none did, the result is -3.
                if (count == localFileLen) {
                    return -3;
                } else {
                    return count;
                }
            } else {
                // Example: a resume at 500 with Content-Length 300 must end at 800; if the
                // connection drops at 750, the result is -1.
                if (count == contentLength + localFileLen) {
                    return count;
                }
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        } finally {
            // Runs for every return above. A close that fails here throws out of the method in
            // place of the computed return value.
            if (!httpGet.isAborted()) {
                httpGet.abort();
            }
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
            ClientConnectionManager auto = httpClient.getConnectionManager();
            if (auto != null) {
                auto.shutdown();
            }
        }
    }


    /**
     * Download to a temporary file and rename it when the downloaded length matches; returns true on success.
     */
    public static boolean downloadToFile(String url, String filePath) {
        NetLogger.logNetUrl(url);
        // Downloads into filePath + ".temp", so a temp file left by an interrupted attempt is
        // resumed by downloadFile and the target path appears only when the download is complete.
        if (url == null || url.equals("")) {
            return false;
        }

        File temp = new File(filePath + ".temp");
        File file = new File(filePath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        if (!temp.exists()) {
            try {
                temp.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        try {
            long result = downloadFile(url, temp);
            // Success needs a positive result equal to the temp file's length, such as 800 and
            // 800. Any other result deletes the temp file so the next attempt starts over, while
            // an exception keeps it and logs the URL.
            if (result > 0 && temp.length() == result) {
                temp.renameTo(file);
                return true;
            } else {
                temp.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logUrl(url);
        }
        return false;
    }


    public static DefaultHttpClient createHttpClient() throws Exception {
        // Builds a new client on each call with HTTP/1.1, a UTF-8 content charset, the shared
        // timeout for both connecting and waiting for data, and the app User-Agent. Callers shut
        // its connection manager down when they are done.
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);
        HttpProtocolParams.setUserAgent(params, userAgent);
        return new DefaultHttpClient(params);
    }

    public static DefaultHttpClient createHttpClientWithTimeout(int connTimeout) throws Exception {
        // The same as createHttpClient except that connTimeout replaces the shared timeout for
        // both limits.
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        // set the timeout in milliseconds until a connection is established
        // the default value is zero, that means the timeout is not used
        HttpConnectionParams.setConnectionTimeout(params, connTimeout);
        // set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data
        HttpConnectionParams.setSoTimeout(params, connTimeout);
        HttpProtocolParams.setUserAgent(params, userAgent);

        return new DefaultHttpClient(params);
    }


    /**
     * Keep only the scheme and host part of a URL (or the same string if it has no path).
     */
    public static String stripPath(String url) {
        if (url == null) {
            return null;
        }
        int i = -1;
        if (url.startsWith("http://")) {
            i = url.indexOf("/", 7);
        } else if (url.startsWith("https://")) {
            i = url.indexOf("/", 8);
        } else if (url.startsWith("ftp://")) {
            i = url.indexOf("/", 6);
        }
        if (i == -1) return url;
        return url.substring(0, i);
    }

    public static String stripScheme(String url) {
        if (url == null) {
            return null;
        }
        int i = -1;
        int p = 0;
        if (url.startsWith("http://")) {
            p = 7;
            i = url.indexOf("/", 7);
        } else if (url.startsWith("https://")) {
            p = 8;
            i = url.indexOf("/", 8);
        } else if (url.startsWith("ftp://")) {
            p = 6;
            i = url.indexOf("/", 6);
        }
        if (i == -1) return url.substring(p);
        return url.substring(p, i);
    }

    public static String encodeUrl(String url, String charset) {
        // One pass of encodeRepeatedly, so a space becomes %20 rather than +.
        return encodeRepeatedly(url, charset, 1);
    }

    /**
     * Rebuilds the URL through URI so that illegal characters get escaped.
     */
    public static String normalizeUrl(String url) {
        if (StringUtils2.isEmpty(url)) {
            return url;
        }
        String normalizedUrl = null;
        try {
            URL tempUrl = new URL(url);
            URI uri = new URI(tempUrl.getProtocol(), tempUrl.getUserInfo(), tempUrl.getHost(), tempUrl.getPort(), tempUrl.getPath(), tempUrl.getQuery(), tempUrl.getRef());
            normalizedUrl = uri.toURL().toString();
        } catch (Exception e) {
            e.printStackTrace();
            return url;
        }
        return normalizedUrl;
    }

    public static String encodeUrlUtf8(String value) {
        return encodeUrl(value, "utf-8");
    }

    /**
     * URL-encodes the string the given number of times, writing spaces as %20.
     */
    public static String encodeRepeatedly(String encodeString, String charset, int times) {
        // Each pass runs URLEncoder and then turns its + into %20, so two passes over "a b" give
        // "a%20b" and then "a%2520b". A times value of 0 or less returns the input as it is. An
        // unsupported charset leaves that pass's input unchanged.
        String encode = encodeString;
        if (encodeString == null) {
            return null;
        }
        for (int i = 0; i < times; i++) {
            try {
                encode = URLEncoder.encode(encode, charset);
                encode = encode.replaceAll("\\+", "%20");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return encode;
    }

    public static void addLanguageHeader(HttpRequest request) {
        // Sends the locale of the app resources in Java's toString form, such as "zh_CN" with an
        // underscore. When there is no app context, no header is added.
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }
        Locale locale = context.getResources().getConfiguration().locale;
        request.addHeader("Accept-Language", locale.toString());
    }

    public static void addLanguageHeaderToConnection(HttpURLConnection connection) {
        // The same header for HttpURLConnection; setRequestProperty replaces an earlier value
        // instead of adding a second one.
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }
        Locale locale = context.getResources().getConfiguration().locale;
        connection.setRequestProperty("Accept-Language", locale.toString());
    }


    public static String getParamValue(List<NameValuePair> nvps, String paramName) {
        // Returns the value of the first pair whose name matches exactly, case included. A null
        // list and a missing name both give "", so an absent parameter looks the same as an empty
        // one.
        if (nvps == null) {
            return "";
        }
        for (NameValuePair nvp : nvps) {
            if (nvp.getName().equals(paramName)) {
                return nvp.getValue();
            }
        }
        return "";
    }

    public static String toQueryString(List<NameValuePair> nvps) {
        // Skips pairs with a null or empty value, so q="a b", x="", n="1" gives "q=a%20b&n=1".
        // Values are UTF-8 encoded with %20 for spaces, while names are appended unencoded.
        if (nvps == null) {
            return "";
        }
        StringBuffer query = new StringBuffer();
        boolean first = true;
        for (NameValuePair nvp : nvps) {
            if (TextUtils.isEmpty(nvp.getValue())) {
                continue;
            }
            if (first) {
                first = false;
            } else {
                query.append("&");
            }
            query.append(nvp.getName());
            query.append("=");
            query.append(encodeUrlUtf8(nvp.getValue()));
        }
        return query.toString();
    }

    public static String getQueryParam(String url, String name) {
        // A URL that URI cannot parse makes parseUriQueryList return null, which getParamValue
        // turns into "".
        List<NameValuePair> nvps = parseUriQueryList(url);
        return getParamValue(nvps, name);
    }

    public static List<NameValuePair> parseUriQueryList(String url) {
        try {
            // Decodes the URI's query into UTF-8 pairs; syntax errors and IllegalArgumentException
            // are swallowed and give null.
            return URLEncodedUtils.parse(new URI(url), "utf-8");
        } catch (URISyntaxException e) {
        } catch (IllegalArgumentException e) {
        }

        return null;
    }

    public static List<NameValuePair> parseQueryParams(String queryParams) {
        // Splits on & and then on =, and URL-decodes only the values. For example,
        // "a=1&b&c=x=y&d=" gives a="1", b="" and d="", while c is dropped because it splits into
        // three parts. queryParams must not be null.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String[] nvps = queryParams.split("&");
        for (String nvp : nvps) {
            String[] nv = nvp.split("=");
            String name = null, value = null;
            if (nv.length == 2) {
                name = nv[0].trim();
                value = nv[1].trim();
                try {
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (nv.length == 1) {
                name = nv[0].trim();
                value = "";
            }
            if (name != null && value != null) {
                params.add(new BasicNameValuePair(name, value));
            }
        }
        return params;
    }

    public static void saveCookies(String url, HttpResponse response) {
        // Most cookie storing on the Apache-client paths goes through here, with the flag fixed to
        // false.
        saveCookiesWithFlag(url, response, false);
    }

    /**
     * Persist cookies from a response into WebView CookieManager; the flag is not used.
     */
    public static void saveCookiesWithFlag(String url, HttpResponse response, boolean withSecureFlag) {
        Header[] headers;
        CookieManager cookieManager;
        // Values are passed to CookieManager exactly as received, so their domain, path and expiry
        // attributes are read relative to url.
        headers = response.getHeaders("Set-Cookie");
        if (headers != null && headers.length > 0) {
            cookieManager = CookieManager.getInstance();
            for (Header header : headers) {
                cookieManager.setCookie(url, header.getValue());
            }
            CookieSyncManager.getInstance().sync();
        }
    }


    /**
     * fetchParsed and fetchParsedWithTimeout call parse with format 1. The entity is consumed as
     * soon as parse returns, so the parser must read everything it needs inside the call.
     */
    public interface ResponseParser<T> {
        public T parse(int format, HttpEntity entity);
    }

    public static <T> T fetchParsed(String url, boolean chainCookies, ResponseParser<T> parser) throws Exception {
        // Handles cookies and redirects the same way as fetchBytesWithClient but hands the 200
        // entity to parser. The request asks for gzip, yet the entity is passed on undecoded, so a
        // compressed body reaches the parser compressed. A null parser or a non-200 status gives
        // null.
        T responseValue = null;
        NetLogger.logNetUrl(url);
        DefaultHttpClient httpClient = createHttpClient();
        HttpGet httpGet = new HttpGet(url);
        httpGet.addHeader("Accept-Encoding", "gzip");
        addLanguageHeader(httpGet);

        try {
            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie != null && cookie.trim().length() > 0) {
                httpGet.addHeader("Cookie", cookie);
            }
            final String[] redirectUrl = {url};
            httpClient.setRedirectHandler(new DefaultRedirectHandler() {
                @Override
                public URI getLocationURI(HttpResponse response, HttpContext httpContext) throws ProtocolException {
                    if (chainCookies) {
                        saveCookies(redirectUrl[0], response);
                    }
                    URI uri = super.getLocationURI(response, httpContext);
                    redirectUrl[0] = uri.toString();
                    return uri;
                }
            });

            HttpResponse response = httpClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                if (chainCookies) {
                    saveCookies(url, response);
                }

                if (parser != null) {
                    responseValue = parser.parse(1, response.getEntity());
                }
            } else {
                reportError(url, statusCode, null);
            }

            if (response != null) {
                if (response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
            }
        } catch (Exception e) {
            reportError(url, -1, e.getMessage());
            throw e;
        } finally {
            if (!httpGet.isAborted())
                httpGet.abort();
            ClientConnectionManager auto = httpClient.getConnectionManager();
            if (auto != null) {
                auto.shutdown();
            }
        }
        return responseValue;
    }

    /**
     * Fetch parsed response using a ResponseParser with overridable timeout and cookie persistence.
     */
    public static <T> T fetchParsedWithTimeout(String url, boolean chainCookies, int timeoutMillis, ResponseParser<T> parser) throws Exception {
        T responseValue = null;
        NetLogger.logNetUrl(url);
        DefaultHttpClient httpClient = createHttpClient();
        HttpGet httpGet = new HttpGet(url);
        httpGet.addHeader("Accept-Encoding", "gzip");
        addLanguageHeader(httpGet);

        try {
            HttpParams httpParams = httpClient.getParams();
            // The connect timeout stays at the shared value, and only the socket timeout uses
            // timeoutMillis, falling back to the shared value when it is 0 or less. For example,
            // 5000 gives a 60 s connect limit and a 5 s read limit.
            HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
            HttpConnectionParams.setSoTimeout(httpParams, timeoutMillis <= 0 ? timeout : timeoutMillis);

            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie != null && cookie.trim().length() > 0) {
                httpGet.addHeader("Cookie", cookie);
            }
            final String[] redirectUrl = {url};
            httpClient.setRedirectHandler(new DefaultRedirectHandler() {
                @Override
                public URI getLocationURI(HttpResponse response, HttpContext httpContext) throws ProtocolException {
                    if (chainCookies) {
                        saveCookies(redirectUrl[0], response);
                    }
                    URI uri = super.getLocationURI(response, httpContext);
                    redirectUrl[0] = uri.toString();
                    return uri;
                }
            });

            HttpResponse response = httpClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                if (chainCookies) {
                    saveCookies(url, response);
                }

                if (parser != null) {
                    responseValue = parser.parse(1, response.getEntity());
                }
            } else {
                reportError(url, statusCode, null);
            }

            if (response != null) {
                if (response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
            }
        } catch (Exception e) {
            reportError(url, -1, e.getMessage());
            throw e;
        } finally {
            if (!httpGet.isAborted())
                httpGet.abort();
            ClientConnectionManager auto = httpClient.getConnectionManager();
            if (auto != null) {
                auto.shutdown();
            }
        }
        return responseValue;
    }

    /**
     * POST form fields (form or multipart) with cookie chaining by default.
     */
    public static String postForm(String url, List<NameValuePair> nvps) throws Exception {
        // Sends a URL-encoded form and stores cookies; exceptions propagate to the caller.
        return postFormOrMultipart(url, nvps, true, true);
    }

    public static String postFormSafe(String url, List<NameValuePair> nvps) {
        // The same request as postForm, but exceptions are printed and null is returned.
        return postFormWithOptions(url, nvps, true, true);
    }

    public static String postFormWithOptions(String url, List<NameValuePair> nvps, boolean chainCookies, boolean asForm) {
        String response = null;
        try {
            response = postFormOrMultipart(url, nvps, chainCookies, asForm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public static String postFormOrMultipart(String postUrl, List<NameValuePair> nvps, final boolean withCookie, boolean withMethod) throws Exception {
        // withMethod true sends a UTF-8 application/x-www-form-urlencoded body; false sends a
        // browser-compatible multipart body with one UTF-8 text part per pair. The stored cookies
        // for postUrl are always sent. withCookie controls storing of redirect cookies and of the
        // final 200's cookies, which go under the last target.
        NetLogger.logNetUrl(postUrl);
        DefaultHttpClient httpClient = createHttpClient();
        HttpPost httpPost = new HttpPost(postUrl);
        addLanguageHeader(httpPost);
        HttpResponse response = null;
        String responseString = null;
        try {
            if (withMethod) {
                httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
            } else {
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                for (NameValuePair pair : nvps) {
                    entity.addPart(pair.getName(), new StringBody(pair.getValue(), Charset.forName("UTF-8")));
                }
                httpPost.setEntity(entity);
            }
            httpPost.addHeader("Cookie", CookieManager.getInstance().getCookie(postUrl));

            final String[] redirectUrl = {postUrl};
            httpClient.setRedirectHandler(new DefaultRedirectHandler() {
                @Override
                public URI getLocationURI(HttpResponse response, HttpContext httpContext) throws ProtocolException {
                    if (withCookie) {
                        saveCookies(redirectUrl[0], response);
                    }
                    URI uri = super.getLocationURI(response, httpContext);
                    redirectUrl[0] = uri.toString();
                    return uri;
                }
            });
            response = httpClient.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                if (withCookie) {
                    saveCookies(redirectUrl[0], response);
                }
                responseString = EntityUtils.toString(response.getEntity());
            } else {
                reportError(postUrl, statusCode, null);
            }
            if (response != null) {
                if (response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
            }
        } catch (Exception e) {
            reportError(postUrl, -1, e.getMessage());
            throw e;
        } finally {
            if (!httpPost.isAborted()) {
                httpPost.abort();
            }
            ClientConnectionManager auto = httpClient.getConnectionManager();
            if (auto != null) {
                auto.shutdown();
            }
        }
        return responseString;
    }

    /**
     * Post multipart entity with cookie persistence.
     */
    public static String postMultipartText(String url, MultipartEntity multipartEntity) throws Exception {
        return postMultipartCookies(url, multipartEntity, true);
    }

    public static String postMultipartRedirect(boolean withRedirect, String url, MultipartEntity multipartEntity) throws Exception {
        // withRedirect reaches only saveCookiesWithFlag as its flag; redirect and final cookies
        // are stored in either case.
        return postMultipartFull(url, multipartEntity, true, withRedirect);
    }

    public static Map<String, List<String>> parseQuery(URL url) throws UnsupportedEncodingException {
        // Keeps names in order of first appearance and collects repeated names, so "a=1&a=2&b&c="
        // gives a=[1, 2], b=[null] and c=[null]. A name is decoded only when an "=" follows it, so
        // "x%20y" with no "=" stays encoded.
        Map<String, List<String>> query_pairs = new LinkedHashMap<>();
        String query = url.getQuery();
        if (StringUtils3.isEmpty(query)) {
            return query_pairs;
        }
        String[] pairs = query.split("&");
        if (pairs != null) {
            for (String pair : pairs) {
                int idx = pair.indexOf("=");
                String name = idx > 0 ? URLDecoder.decode(pair.substring(0, idx), "UTF-8") : pair;
                if (!query_pairs.containsKey(name)) {
                    query_pairs.put(name, new LinkedList<>());
                }
                String value = idx > 0 && pair.length() > idx + 1 ? URLDecoder.decode(pair.substring(idx + 1), "UTF-8") : null;
                query_pairs.get(name).add(value);
            }
        }
        return query_pairs;
    }


    // region Short names that callers use

    public static final String USER_AGENT = userAgent;

    /** GET of the body as text, or null when it fails. */
    public static String fetchText(String url) {
        return fetchTextQuietly(url);
    }

    /**
     * This and the other one-line aliases around it delegate to fetchTextQuietly: no cookies, no
     * gzip, and null on any failure.
     */
    public static String get(String url) {
        return fetchTextQuietly(url);
    }

    public static String fetchString(String url) {
        return fetchTextQuietly(url);
    }

    public static String getText(String url) {
        return fetchTextQuietly(url);
    }

    public static String getString(String url) {
        return fetchTextQuietly(url);
    }

    public static String httpGet(String url) {
        return fetchTextQuietly(url);
    }

    /** The app's User-Agent, language and cookies on a request made with the Apache client. */
    public static void prepareRequest(HttpGet request) {
        // setHeader replaces any earlier User-Agent and Cookie values, while Accept-Language is
        // added and appears twice if this runs again. Cookies are looked up for the request's URI,
        // and when none exist the Cookie header is left alone.
        request.setHeader("User-Agent", userAgent);
        addLanguageHeader(request);
        String cookie = CookieManager.getInstance().getCookie(request.getURI().toString());
        if (cookie != null) {
            request.setHeader("Cookie", cookie);
        }
    }

    public static String getQueryParameter(String url, String name) {
        // Parses with Android's Uri, which decodes the value. A null URL or a missing parameter
        // gives null.
        return url == null ? null : android.net.Uri.parse(url).getQueryParameter(name);
    }

    // endregion
}
