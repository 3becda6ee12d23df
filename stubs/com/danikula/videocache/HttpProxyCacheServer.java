/* Stand-in for AndroidVideoCache's local caching proxy (com.danikula:videocache, not served): a loopback HTTP server
   that fetches a video from its origin (with the injected headers), hands it to the player while writing it to
   <cache>/<name>.download, renames the file to <name> once complete, and reports the cached percentage to the
   listeners of that URL. A fully cached URL is played from its file. */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import com.danikula.videocache.file.Md5FileNameGenerator;
import com.danikula.videocache.headers.HeaderInjector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Nothing here limits the cache's size or evicts old files, so the cache directory only grows. The
 * library's own proxy, by default, deletes the least recently used files once the cache passes 512
 * MB.
 */
public class HttpProxyCacheServer {

    private final File cacheRoot;
    private final HeaderInjector headerInjector;
    private final Md5FileNameGenerator names = new Md5FileNameGenerator();
    private final Map<String, List<CacheListener>> listeners = new HashMap<>();
    private final ServerSocket serverSocket;

    private HttpProxyCacheServer(File cacheRoot, HeaderInjector headerInjector) {
        this.cacheRoot = cacheRoot;
        this.headerInjector = headerInjector;
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("proxy can't start", e);
        }
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    Thread worker = new Thread(() -> serve(socket), "video-proxy");
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "video-proxy-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String getProxyUrl(String url) {
        File cached = new File(cacheRoot, names.generate(url));
        if (cached.exists()) {
            return Uri.fromFile(cached).toString();
        }
        try {
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            return url;
        }
    }

    public synchronized void registerCacheListener(CacheListener listener, String url) {
        List<CacheListener> list = listeners.get(url);
        if (list == null) {
            listeners.put(url, list = new CopyOnWriteArrayList<>());
        }
        list.add(listener);
    }

    public synchronized void unregisterCacheListener(CacheListener listener) {
        for (List<CacheListener> list : listeners.values()) {
            list.remove(listener);
        }
    }

    public void shutdown() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private synchronized List<CacheListener> listenersOf(String url) {
        List<CacheListener> list = listeners.get(url);
        return list == null ? new CopyOnWriteArrayList<>() : list;
    }

    private void serve(Socket socket) {
        try (Socket client = socket; OutputStream out = client.getOutputStream()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
            String[] requestLine = in.readLine().split(" ");
            long offset = 0;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                if (line.toLowerCase().startsWith("range: bytes=")) {
                    String from = line.substring(13).split("-")[0].trim();
                    offset = from.isEmpty() ? 0 : Long.parseLong(from);
                }
            }
            String url = URLDecoder.decode(requestLine[1].substring(1), "UTF-8");
            File complete = new File(cacheRoot, names.generate(url));
            if (complete.exists()) {
                try (InputStream file = new FileInputStream(complete)) {
                    respond(out, file, offset, complete.length(), offset > 0);
                }
                return;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            Map<String, String> headers = headerInjector == null ? null : headerInjector.addHeaders(url);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (offset > 0) {
                // Only a download from the start is cached; a later part is passed through.
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
                try (InputStream body = connection.getInputStream()) {
                    respond(out, body, offset, offset + connection.getContentLengthLong(), true);
                }
                return;
            }
            long length = connection.getContentLengthLong();
            cacheRoot.mkdirs();
            File partial = new File(cacheRoot, complete.getName() + ".download");
            try (InputStream body = connection.getInputStream(); OutputStream cache = new FileOutputStream(partial)) {
                writeHead(out, 0, length, false);
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                for (int n; (n = body.read(buffer)) > 0; ) {
                    cache.write(buffer, 0, n);
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = length > 0 ? (int) (done * 100 / length) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        // The listeners are called on the proxy's worker thread. The library
                        // instead hands cache progress to the main looper before calling them, so
                        // a listener that touches views runs on the UI thread there but not here.
                        for (CacheListener listener : listenersOf(url)) {
                            listener.onCacheAvailable(partial, url, percent);
                        }
                    }
                }
            }
            if (partial.renameTo(complete)) {
                for (CacheListener listener : listenersOf(url)) {
                    listener.onCacheAvailable(complete, url, 100);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void writeHead(OutputStream out, long offset, long total, boolean partial) throws IOException {
        StringBuilder head = new StringBuilder(partial ? "HTTP/1.1 206 PARTIAL CONTENT\r\n" : "HTTP/1.1 200 OK\r\n");
        head.append("Accept-Ranges: bytes\r\n");
        if (total > 0) {
            head.append("Content-Length: ").append(total - offset).append("\r\n");
            if (partial) {
                head.append("Content-Range: bytes ").append(offset).append('-').append(total - 1).append('/').append(total).append("\r\n");
            }
        }
        out.write(head.append("\r\n").toString().getBytes("ISO-8859-1"));
    }

    private static void respond(OutputStream out, InputStream body, long offset, long total, boolean partial) throws IOException {
        writeHead(out, offset, total, partial);
        if (body instanceof FileInputStream) {
            body.skip(offset);
        }
        byte[] buffer = new byte[8192];
        for (int n; (n = body.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }

    public static final class Builder {
        private File cacheRoot;
        private HeaderInjector headerInjector;

        public Builder(Context context) {
            File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            cacheRoot = new File(base, "video-cache");
        }

        public Builder cacheDirectory(File file) {
            cacheRoot = file;
            return this;
        }

        public Builder headerInjection(HeaderInjector headerInjector) {
            this.headerInjector = headerInjector;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheRoot, headerInjector);
        }
    }
}
