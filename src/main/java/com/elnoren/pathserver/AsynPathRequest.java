/*
 * Turns a path URL into an XML POST request, sends it through an AsyncHttpClient, and hands the
 * parsed reply to a PathRequestCallback. The reply can arrive asynchronously through request or
 * synchronously through blockRequest. makeupHttpRequest reads the query parameters from the URI
 * that the injected RequestUriProvider builds, and genPostData wraps them, along with userName and
 * uniqueId, into the XML body. ResponseHandler reads the reply: for URLs containing "ssid=", a 200
 * body is decoded by Security and then parsed, while any other status is parsed as UTF-8 XML.
 * setClient must be called before request or blockRequest, because both use client without a null
 * check.
 */
package com.elnoren.pathserver;

import com.elnoren.util.Security;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import app.base.AsyncHttpClient;
import app.net.http2.StringUtils2;
import app.log.Logger;
import app.misavio.AppConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

@Singleton
public class AsynPathRequest {
    public static final String REQUEST_TYPE_OPEN = "Open";
    public static final String REQUEST_TYPE_DOWNLOAD = "DownLoad";
    /**
     * genPostData indexes this array with usestyle: 0 gives an empty operation, 1 gives "Open",
     * and the default 2 gives "DownLoad". Any other usestyle throws ArrayIndexOutOfBoundsException
     * while the body is being built.
     */
    public static final String[] REQUEST_TYPES = {"", REQUEST_TYPE_OPEN, REQUEST_TYPE_DOWNLOAD};

    public static final int DOWNLOAD_TYPE_PAGES = 0;
    public static final int DOWNLOAD_TYPE_SINGLE = 1;

    public static final String TAG = "AsynPathRequest";

    /**
     * pathResponse and exception can both be non-null: a non-200 reply on an ssid URL passes the
     * parsed error response together with an IOException that carries the status.
     */
    public interface PathRequestCallback {
        void onPathResponse(String path, PathResponse pathResponse, AsynPathRequest request, IOException exception);
    }

    /**
     * The charset is used three times: to decode the query parameters, to encode the POST body,
     * and to read the decoded 200 reply.
     */
    public interface RequestUriProvider {
        URI buildUri(String path);

        String charset();
    }

    public String uniqueId;//唯一标识
    public String userName;//用户名
    @Inject
    public RequestUriProvider creator;
    /**
     * Injected only through setClient, never by the injector.
     */
    public AsyncHttpClient client;

    /**
     * ssid and operId are ints and are inserted as they are, while every string value goes through
     * escapeXml first.
     */
    private String genPostData(String userName, int ssid, int operId, String id, String build2ua, int qssunknown, String dun, String bkType) {
        Logger.verbose(TAG, "--------genPostData");
        String head = "<?xml version=\"1.0\" encoding=\"GB2312\"?>";
        String request =
                "<Request><SSID>" + ssid + "</SSID><UserInfo Account=\"2\" name=\"" + escapeXml(userName)
                        + "\" HddKey=\"" + escapeXml(id)
                        + "\"/><Operation>"
                        + REQUEST_TYPES[operId]
                        + "</Operation><ResVer>0</ResVer><ServerKey></ServerKey><AppVer>"
                        + AppConstants.clientVersion
                        + "</AppVer><UrlAuth></UrlAuth><url-params>"
                        + "<p name=\"ssid\" value=\""
                        + ssid
                        + "\"/>"
                        + "<p name=\"bed\" value=\"2010-12-18\"/>"
                        + "<p name=\"ua\" value=\""
                        + escapeXml(build2ua)
                        + "\"/>"
                        + "<p name=\"dun\" value=\""
                        + escapeXml(dun)
                        + "\"/>"
                        + "<p name=\"username\" value=\""
                        + escapeXml(userName)
                        + "\"/>"
                        + "<p name=\"ipad_req_type\" value=\""
                        + operId
                        + "\"/>"
                        + "<p name=\"req_book_type\" value=\""
                        + escapeXml(bkType)
                        + "\"/>"
                        + "</url-params>"
                        + "<ulib-info membertype=\"\" expdate=\"\" authcode=\"\"/></Request>";
        return head + request;
    }

    // Escapes characters that would otherwise break out of an XML attribute or element
    private static String escapeXml(String value) {
        // A null stays null, so the string concatenation in genPostData writes the text "null"
        // into the XML.
        if (value == null) {
            return null;
        }
        // The ampersand is replaced first so that entities made by the later replacements are not
        // escaped again; for example "<" becomes "&lt;" and not "&amp;lt;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Serves both as the asynchronous callback that request registers and as a plain object that
     * blockRequest calls directly.
     */
    public class ResponseHandler implements AsyncHttpClient.ResponseCallback {

        public String url;
        public PathRequestCallback callback;

        public ResponseHandler(String p, PathRequestCallback callback) {
            Logger.verbose(TAG, "HttpCallback");
            this.url = p;
            this.callback = callback;
        }

        @Override
        public void callback(HttpUriRequest req, HttpResponse result, Object context, IOException exception) {
            // An IOException thrown while reading the body is still delivered to the caller, with
            // a null response.
            try {
                onResponse(req, result, context, exception);
            } catch (IOException e) {
                callback.onPathResponse(url, null, AsynPathRequest.this, e);
            }
        }

        public void onResponse(HttpUriRequest req, HttpResponse result, Object context, IOException exception)
                throws IOException {
            Logger.verbose(TAG, "callback PathRequestCallback callback.callback");
            // This is checked before result is touched, because blockRequest passes a null result
            // whenever it has an exception.
            if (exception != null) {
                callback.onPathResponse(url, null, AsynPathRequest.this, exception);
                return;
            }
            StatusLine statusLine = result.getStatusLine();
            HttpEntity entity = result.getEntity();
            PathResponse tmp = null;
            long contentLength = entity.getContentLength();
            // An unknown length is -1, and a length beyond int range is also mapped to -1, so both
            // are rejected below for ssid URLs.
            int sl = contentLength > Integer.MAX_VALUE ? -1 : (int) contentLength;
            // The check is indexOf > 0, so "ssid=" at position 0 does not count. URLs without it
            // skip reading the body entirely.
            if (this.url.indexOf("ssid=") > 0) {
                if (sl < 0) {
                    callback.onPathResponse(url, null, AsynPathRequest.this, new IOException(
                            "The server is unservicable!"));
                    return;
                }
                InputStream content = entity.getContent();
                int offset = 0, count;
                ByteArrayOutputStream received = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                try {
                    // Reads at most sl bytes in chunks of up to 8192. For example, sl = 20000
                    // reads 8192, 8192 and then 3616. An early end of stream leaves offset below
                    // sl.
                    while (offset < sl
                            && (count = content.read(chunk, 0, Math.min(chunk.length, sl - offset))) != -1) {
                        received.write(chunk, 0, count);
                        offset += count;
                    }
                } finally {
                    // Runs in finally so the entity is released even when a read throws.
                    entity.consumeContent();
                }
                byte[] buffer = received.toByteArray();
                int status = statusLine.getStatusCode();
                // On an error status the body is parsed as UTF-8 XML, and parse failures are only
                // logged, so tmp may stay null.
                if (status != 200) {
                    try {
                        tmp = xmlToObject(new InputStreamReader(new ByteArrayInputStream(buffer), "utf-8"));
                    } catch (ParserConfigurationException e2) {
                        Logger.error(TAG, e2.getMessage(), e2);
                    } catch (SAXException e2) {
                        Logger.error(TAG, e2.getMessage(), e2);
                    }
                } else {
                    Security sAuth = new Security();
                    // Only the offset bytes actually received are decoded.
                    byte[] bookPath = sAuth.DecodeData(buffer, offset);
                    // offset != sl means the body was cut short, and the message reports both
                    // counts.
                    if (bookPath == null || offset != sl) {
                        callback.onPathResponse(url, null, AsynPathRequest.this, new IOException(
                                "Parses xml data error.(Server:" + sl + ",Client:" + offset + ")"));
                        return;
                    }
                    try {
                        tmp = xmlToObject(new InputStreamReader(new ByteArrayInputStream(bookPath), creator
                                .charset()));
                        tmp.setServerAuth(getHeader("ServerAuth", result));
                        tmp.setSSRand(getHeader("ssrand", result));
                        String uact = getHeader("uact", result);
                        // getHeader returns "" for a missing header, so a missing uact becomes
                        // account 0.
                        tmp.setUserAccount(uact == null || uact.length() <= 0 ? 0 : Integer.parseInt(uact));
                        tmp.setSSCT(getHeader("SSCT", result));
                    } catch (ParserConfigurationException e2) {
                        Logger.error(TAG, e2.getMessage(), e2);
                        callback.onPathResponse(url, null, AsynPathRequest.this, new IOException(
                                "Parses xml data error."));
                        return;
                    } catch (SAXException e2) {
                        Logger.error(TAG, e2.getMessage(), e2);
                        callback.onPathResponse(url, null, AsynPathRequest.this, new IOException(
                                "Parses xml data error."));
                        return;
                    }
                }
                // Error replies go to the caller with whatever was parsed plus an IOException
                // naming the status, for example "(500)The server is unservicable!".
                if (status != 200) {
                    callback.onPathResponse(url, tmp, AsynPathRequest.this, new IOException("(" + status
                            + ")The server is unservicable!"));
                    return;
                }
            } else {
                // No network body is read for these URLs. The id is the absolute hash of the URL,
                // which is the same value makeupHttpRequest used as ssid for a URL without an ssid
                // parameter.
                tmp = new PathResponse();
                tmp.setBookUrl(url);
                tmp.setSSId(Math.abs(this.url.hashCode()) + "");
            }
            // exception is always null here, because a non-null exception returned earlier.
            callback.onPathResponse(url, tmp, AsynPathRequest.this, exception);
        }
    }

    /**
     * Returns "" instead of null, so callers can call length() or compare the value directly.
     */
    private String getHeader(String name, HttpResponse result) {
        Logger.verbose(TAG, "--------getHeader");
        Header sha = result.getFirstHeader(name);
        String value = "";
        if (sha != null) {
            value = sha.getValue();
        }
        return value;
    }

    /**
     * Parses with PathResponse.XmlHandler, and the reader is closed in finally whether parsing
     * succeeds or throws.
     */
    private PathResponse xmlToObject(Reader in) throws ParserConfigurationException, SAXException, IOException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            // Do not resolve external entities from the response
            try {
                // Turning off external entities keeps the parser from fetching referenced
                // resources; a parser that lacks these features keeps its defaults.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
                // Parser does not support these features
            }
            PathResponse.XmlHandler handler = new PathResponse.XmlHandler();
            reader.setContentHandler(handler);
            reader.parse(new InputSource(in));
            return handler.getPathResponse();
        } finally {
            if (null != in) {
                in.close();
            }
        }
    }

    /**
     * Blocks the calling thread until the response arrives. On failure result stays null; an
     * IOException cause is passed on as the exception, any other failure is wrapped in one.
     */
    public void blockRequest(String url, PathRequestCallback callback) {
        Logger.verbose(TAG, "blockRequest");
        HttpUriRequest req = makeupHttpRequest(url, creator);
        Future<HttpResponse> fur = client.execute(req);
        HttpResponse result = null;
        IOException exception = null;
        ResponseHandler handler = new ResponseHandler(url, callback);
        try {
            // Blocks until the client finishes the request or fails.
            result = fur.get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof IOException) {
                exception = (IOException) cause;
            } else {
                Logger.error(TAG, "", e);
                exception = new IOException("Request failed: " + cause);
            }
        } catch (InterruptedException e) {
            Logger.error(TAG, "", e);
            // Restores the interrupt flag that was cleared when InterruptedException was thrown,
            // so callers further up can still see it.
            Thread.currentThread().interrupt();
            exception = new IOException("Request interrupted");
        }
        try {
            // On failure result is null and exception is set, and onResponse reports the exception
            // before it reads result.
            handler.onResponse(req, result, null, exception);
        } catch (IOException e) {
            // Unlike ResponseHandler.callback, an IOException thrown while reading here is only
            // printed and is not passed to callback.
            e.printStackTrace();
        }
    }

    public HttpUriRequest makeupHttpRequest(String url, RequestUriProvider creator) {
        Logger.verbose(TAG, "--------makeupHttpRequest");
        URI uri = creator.buildUri(url);
        List<NameValuePair> params = URLEncodedUtils.parse(uri, creator.charset());
        // Defaults to 2, so a URL without usestyle sends the "DownLoad" operation.
        int usestyle = 2;
        String build2ua = "";
        String dun = "";
        String bkType = "";
        int ssid = 0;
        boolean hasSsid = false;
        for (NameValuePair p : params) {
            if (p.getName().equals("ssid")) {
                hasSsid = true;
                ssid = StringUtils2.toInt((Object) p.getValue());
            } else if (p.getName().equals("usestyle")) {
                usestyle = StringUtils2.toInt((Object) p.getValue());
            } else if (p.getName().equals("ua")) {
                build2ua = p.getValue();
            } else if (p.getName().equals("dun")) {
                dun = p.getValue();
            } else if (p.getName().equals("req_book_type")) {
                bkType = p.getValue();
            }
        }
        // With no ssid parameter, the id becomes the absolute hash of the raw URL, and the request
        // goes to the raw URL itself. If the raw URL fails to parse, the built URI is kept.
        if (!hasSsid) {
            ssid = Math.abs(url.hashCode());
            try {
                uri = new URI(url);
            } catch (URISyntaxException e1) {
                e1.printStackTrace();
            }
        }
        // An ssid of 0 stops the request here, before any body is built.
        if(ssid==0){
            throw new IllegalArgumentException();
        }
        // usestyle fills both the Operation element and the ipad_req_type parameter.
        String data = genPostData(userName, ssid, usestyle, uniqueId, build2ua, usestyle == 1 ? 0 : 1, dun, bkType);
        String urlStr = uri.toString();
        try {
            uri = new URI(urlStr);
            Logger.debug("bookurlpath", urlStr);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        HttpPost post = new HttpPost(uri);
        StringEntity sentity = null;
        try {
            // The body is encoded with the provider's charset, and the same charset is also sent
            // as the content encoding.
            sentity = new StringEntity(data, creator.charset());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sentity.setContentType("text/xml");
        sentity.setContentEncoding(creator.charset());
        post.setEntity(sentity);
        return post;
    }

    public void request(String url, PathRequestCallback callback) {
        Logger.verbose(TAG, "request");
        // A client that is not ready is reported through the callback instead of by throwing, but
        // makeupHttpRequest below can still throw IllegalArgumentException on the caller's thread.
        if (!client.isReady()) {
            callback.onPathResponse(url, null, this, new IOException("Can't connect HttpAsyncService!"));
            return;
        }
        HttpUriRequest req = makeupHttpRequest(url, creator);
        client.executeAsync(req, new ResponseHandler(url, callback));
    }

    public AsynPathRequest setClient(AsyncHttpClient client) {
        this.client = client;
        return this;
    }

    /**
     * 设置唯一标识
     */
    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * 设置用户名
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }
}
