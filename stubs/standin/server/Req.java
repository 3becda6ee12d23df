// Stand-in for the servers of the app's hosts (*.example, *.elnoren.com): see standin.server.StandinServer.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * One request, read once: host, path, query, form fields, multipart parts, JSON body, cookies.
 * {@link #param} looks a name up in path variables, query, form, multipart text parts and the
 * top level of a JSON body, in that order.
 */
public final class Req {

    /** One part of a multipart body. fileName is null for plain fields. */
    public static final class Part {
        public final String name;
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        Part(String name, String fileName, String contentType, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    public final HttpExchange exchange;
    public final String method;
    public final String scheme;
    public final String host;
    public final String path;
    public final String rawQuery;
    public final byte[] body;
    public final Map<String, List<String>> query;
    public final Map<String, List<String>> form = new LinkedHashMap<>();
    public final List<Part> parts = new ArrayList<>();
    public final Map<String, String> cookies = new LinkedHashMap<>();
    public final Map<String, String> vars = new LinkedHashMap<>();
    /** The parsed JSON body (Map or List), or null. */
    public Object json;
    public final Store store;

    Req(HttpExchange ex, Store store) throws IOException {
        this.exchange = ex;
        this.store = store;
        this.method = ex.getRequestMethod().toUpperCase();
        this.scheme = ex instanceof HttpsExchange ? "https" : "http";
        String h = ex.getRequestHeaders().getFirst("Host");
        if (h == null) h = ex.getRequestURI().getHost();
        if (h == null) h = "";
        int colon = h.lastIndexOf(':');
        if (colon > 0 && h.indexOf(']') < colon) h = h.substring(0, colon);
        this.host = h.toLowerCase();
        String p = ex.getRequestURI().getRawPath();
        p = p == null || p.isEmpty() ? "/" : decode(p.replaceAll("/{2,}", "/"));
        this.path = p;
        this.rawQuery = ex.getRequestURI().getRawQuery();
        this.query = parseForm(rawQuery);
        this.body = readAll(ex);
        String type = header("Content-Type");
        String t = type == null ? "" : type.toLowerCase();
        if (t.startsWith("application/x-www-form-urlencoded")) {
            form.putAll(parseForm(bodyText()));
        } else if (t.startsWith("multipart/")) {
            parseMultipart(type);
        } else if (t.contains("json") || looksLikeJson()) {
            try {
                json = Json.parse(bodyText());
            } catch (RuntimeException ignored) {
                // not JSON after all: the body stays available as bytes
            }
        }
        String c = header("Cookie");
        if (c != null) {
            for (String kv : c.split(";")) {
                int eq = kv.indexOf('=');
                if (eq > 0) cookies.put(kv.substring(0, eq).trim(), kv.substring(eq + 1).trim());
            }
        }
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** scheme://host of this request, e.g. to build the URL of an uploaded file. */
    public String baseUrl() {
        return scheme + "://" + host;
    }

    /** The first non-empty value among the names (path variable, query, form, part, JSON). */
    public String param(String... names) {
        for (String n : names) {
            String v = vars.get(n);
            if (isEmpty(v)) v = first(query, n);
            if (isEmpty(v)) v = first(form, n);
            if (isEmpty(v)) {
                Part part = part(n);
                if (part != null && part.fileName == null) v = part.text();
            }
            if (isEmpty(v) && json instanceof Map) {
                Object o = ((Map<?, ?>) json).get(n);
                if (o != null) v = o instanceof String ? (String) o : Json.write(o);
            }
            if (!isEmpty(v)) return v;
        }
        return null;
    }

    public String paramOr(String name, String def) {
        String v = param(name);
        return isEmpty(v) ? def : v;
    }

    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public long longParam(String name, long def) {
        try {
            return Long.parseLong(param(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** The page asked for (page, pageNum, pageIndex, pageNo; from 1), default 1. */
    public int page() {
        String n = firstName("page", "pageNum", "pageIndex", "pageNo");
        return n == null ? 1 : Math.max(1, intParam(n, 1));
    }

    /** The page size asked for (pageSize, size, limit, count), default 0 = everything. */
    public int pageSize() {
        String n = firstName("pageSize", "size", "limit", "count");
        return n == null ? 0 : intParam(n, 0);
    }

    private String firstName(String... names) {
        for (String n : names) if (param(n) != null) return n;
        return null;
    }

    /** Every request field (query, form, text parts, JSON top level) as one record. */
    public Map<String, Object> fields() {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : query.entrySet()) m.put(e.getKey(), e.getValue().get(0));
        for (Map.Entry<String, List<String>> e : form.entrySet()) m.put(e.getKey(), e.getValue().get(0));
        for (Part part : parts) if (part.fileName == null) m.put(part.name, part.text());
        if (json instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) json).entrySet()) m.put(String.valueOf(e.getKey()), e.getValue());
        }
        return m;
    }

    public Part part(String name) {
        for (Part p : parts) if (p.name.equals(name)) return p;
        return null;
    }

    /** The first uploaded file of the request (a multipart part with a file name), or null. */
    public Part file() {
        for (Part p : parts) if (p.fileName != null) return p;
        return null;
    }

    /**
     * Keeps the first uploaded file (or, without multipart, the raw body) in the store and returns
     * a record about it: id, name, size, contentType and url (served by the stand-in itself).
     */
    public Map<String, Object> saveUpload() {
        Part f = file();
        byte[] data = f != null ? f.data : body;
        String name = f != null ? f.fileName : paramOr("name", paramOr("fileName", "upload.bin"));
        String type = f != null ? f.contentType : header("Content-Type");
        String id = store.putBlob(data, name, type);
        return Json.obj("id", id, "name", name, "size", (long) data.length, "contentType", type,
                "url", baseUrl() + "/standin/blob/" + id + "/" + encodePath(name));
    }

    private static String encodePath(String name) {
        return java.net.URLEncoder.encode(name == null ? "file" : name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private boolean looksLikeJson() {
        for (byte b : body) {
            if (b == ' ' || b == '\n' || b == '\r' || b == '\t') continue;
            return b == '{' || b == '[';
        }
        return false;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String first(Map<String, List<String>> m, String n) {
        List<String> l = m.get(n);
        return l == null || l.isEmpty() ? null : l.get(0);
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static Map<String, List<String>> parseForm(String s) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq);
            String v = eq < 0 ? "" : kv.substring(eq + 1);
            try {
                k = URLDecoder.decode(k, StandardCharsets.UTF_8);
                v = URLDecoder.decode(v, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException ignored) {
                // keep the raw text
            }
            m.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return m;
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private void parseMultipart(String type) {
        String boundary = null;
        for (String p : type.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            int next = indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // CRLF before the next boundary
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
            String name = null, fileName = null, ctype = null;
            for (String line : head.split("\r\n")) {
                String l = line.toLowerCase();
                if (l.startsWith("content-disposition:")) {
                    name = attr(line, "name");
                    fileName = attr(line, "filename");
                } else if (l.startsWith("content-type:")) {
                    ctype = line.substring(13).trim();
                }
            }
            if (name != null) parts.add(new Part(name, fileName, ctype, data));
            pos = next;
        }
    }

    private static String attr(String line, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("(?i);\\s*" + key + "=\"([^\"]*)\"|;\\s*" + key + "=([^;\\s]*)").matcher(line);
        if (!m.find()) return null;
        return m.group(1) != null ? m.group(1) : m.group(2);
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    @Override
    public String toString() {
        return method + " " + scheme + "://" + host + path + (rawQuery == null ? "" : "?" + rawQuery);
    }
}
