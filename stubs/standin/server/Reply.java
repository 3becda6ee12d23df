// Stand-in for the servers of the app's hosts (*.example, *.elnoren.com): see standin.server.StandinServer.
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * What a handler answers when a plain return value is not enough (status, headers, cookies).
 * A handler may also return a Map or List (sent as JSON), a String (sent as JSON if it looks like
 * JSON, else as text/html), byte[] (octet stream) or null (204).
 */
public final class Reply {

    public int status = 200;
    public String contentType;
    public byte[] body = new byte[0];
    public final List<String[]> headers = new ArrayList<>();

    public static Reply json(Object value) {
        return of(200, "application/json;charset=utf-8", Json.write(value));
    }

    public static Reply text(String text) {
        return of(200, "text/plain;charset=utf-8", text);
    }

    public static Reply html(String html) {
        return of(200, "text/html;charset=utf-8", html);
    }

    public static Reply bytes(byte[] data, String contentType) {
        Reply r = new Reply();
        r.contentType = contentType;
        r.body = data;
        return r;
    }

    public static Reply status(int status, Object jsonValue) {
        Reply r = json(jsonValue);
        r.status = status;
        return r;
    }

    /** A redirect (302) to the URL. */
    public static Reply redirect(String url) {
        Reply r = of(302, "text/plain;charset=utf-8", "");
        return r.header("Location", url);
    }

    public static Reply of(int status, String contentType, String body) {
        Reply r = new Reply();
        r.status = status;
        r.contentType = contentType;
        r.body = body.getBytes(StandardCharsets.UTF_8);
        return r;
    }

    public Reply header(String name, String value) {
        headers.add(new String[]{name, value});
        return this;
    }

    /** Sets a cookie for the domain (null: the request host only), path /. */
    public Reply cookie(String name, String value, String domain) {
        return header("Set-Cookie", name + "=" + value + (domain == null ? "" : "; Domain=" + domain)
                + "; Path=/; Max-Age=2592000");
    }

    /** Turns a handler's return value into a Reply (see the class comment). */
    public static Reply from(Object o) {
        if (o instanceof Reply) return (Reply) o;
        if (o == null) {
            Reply r = new Reply();
            r.status = 204;
            return r;
        }
        if (o instanceof byte[]) return bytes((byte[]) o, "application/octet-stream");
        if (o instanceof String) {
            String s = ((String) o).trim();
            if (s.startsWith("{") || s.startsWith("[")) return of(200, "application/json;charset=utf-8", (String) o);
            return html((String) o);
        }
        return json(o);
    }
}
