// Stand-in for the servers of the app's hosts (*.example, *.elnoren.com): see standin.server.StandinServer.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.endpoints.Parts;

/**
 * The stand-in server: one handler behind plain HTTP and HTTPS, answering for every host of the
 * hosts file (stubs/standin/hosts) from the routes of standin.endpoints.Parts and an in-memory
 * {@link Store}.
 *
 * <p>Settings (system properties, all optional):
 * <ul>
 * <li>standin.http.port / standin.https.port: ports, default 80 / 443 (the URLs' own ports).</li>
 * <li>standin.address: the loopback address to serve on. Default: the address of the hosts file
 * named by jdk.net.hosts.file when that file is the template stubs/standin/hosts (127.0.0.1);
 * when jdk.net.hosts.file names another file (tests: target/standin/hosts), a free address
 * 127.x.y.z is picked and that file is written with it, so parallel test JVMs don't share ports.</li>
 * <li>standin.dir: the folder of the key material (standin.p12, trust.p12); default the folder of
 * javax.net.ssl.trustStore, else that of the hosts template (stubs/standin).</li>
 * <li>standin.hosts.template: the list of host names, default stubs/standin/hosts.</li>
 * <li>standin.log: "misses" (default: log requests without a route), "all", or "none".</li>
 * </ul>
 */
public final class StandinServer {

    private static final String HOLDER = "standin-holder";
    private static StandinServer running;
    private Thread holder;
    private boolean stopped;

    public final Store store = new Store();
    public final Routes routes = new Routes();
    public final String address;
    public final int httpPort;
    public final int httpsPort;
    private final List<String> misses = Collections.synchronizedList(new ArrayList<>());
    private final String log;
    private HttpServer http;
    private HttpsServer https;
    private StompFront stomp;
    private ExecutorService pool;

    private StandinServer(String address, int httpPort, int httpsPort) {
        this.address = address;
        this.httpPort = httpPort;
        this.httpsPort = httpsPort;
        this.log = System.getProperty("standin.log", "misses");
        for (Endpoints e : Parts.all()) e.register(routes, store);
        Builtins.register(routes, store);
    }

    // ---------------------------------------------------------------- static API for tests

    /**
     * Starts the stand-in, or returns the running one. One stand-in runs per JVM: a stand-in
     * started from another class loader (another Robolectric sandbox) is stopped first, and the
     * loopback address chosen first is kept for the JVM's life (the JVM caches name lookups).
     */
    public static synchronized StandinServer start() {
        if (running != null) return running;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (HOLDER.equals(t.getName())) {
                t.interrupt();
                try {
                    t.join(10000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        try {
            running = launch();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in: cannot start: " + e, e);
        }
        final StandinServer mine = running;
        Thread holder = new Thread(() -> {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                stopIfRunning(mine);
            }
        }, HOLDER);
        holder.setDaemon(true);
        holder.start();
        mine.holder = holder;
        return mine;
    }

    /** Stops the stand-in and forgets its store. */
    public static synchronized void stop() {
        if (running != null) stopIfRunning(running);
    }

    private static synchronized void stopIfRunning(StandinServer s) {
        s.shutdown();
        if (s.holder != null && s.holder != Thread.currentThread()) {
            s.holder.interrupt();
        }
        if (running == s) running = null;
    }

    /** The running stand-in, or null. */
    public static synchronized StandinServer get() {
        return running;
    }

    /** The store of the running stand-in (starting it if needed). */
    public static Store store() {
        return start().store;
    }

    /** Requests that found no route since the start ("GET https://host/path?query"). */
    public List<String> misses() {
        synchronized (misses) {
            return new ArrayList<>(misses);
        }
    }

    /**
     * Without arguments: serves until the process is stopped. With arguments: starts the stand-in,
     * then runs args[0] as a main class with the other arguments, in this JVM.
     */
    public static void main(String[] args) throws Exception {
        StandinServer s = start();
        System.out.println("stand-in: serving http://" + s.address + ":" + s.httpPort
                + " and https://" + s.address + ":" + s.httpsPort + " (" + s.routes.size() + " routes)");
        if (args.length > 0) {
            Class.forName(args[0]).getMethod("main", String[].class)
                    .invoke(null, (Object) java.util.Arrays.copyOfRange(args, 1, args.length));
            // the program ends when its own threads do (the server's dispatchers don't count)
            for (boolean waited = true; waited; ) {
                waited = false;
                for (Thread t : Thread.getAllStackTraces().keySet()) {
                    if (t != Thread.currentThread() && !t.isDaemon() && t.isAlive()
                            && !t.getName().startsWith("HTTP-Dispatcher") && !t.getName().equals("DestroyJavaVM")) {
                        t.join();
                        waited = true;
                    }
                }
            }
            stop();
            return;
        }
        Runtime.getRuntime().addShutdownHook(new Thread(StandinServer::stop));
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- set-up

    private static StandinServer launch() throws Exception {
        int httpPort = Integer.getInteger("standin.http.port", 80);
        int httpsPort = Integer.getInteger("standin.https.port", 443);
        File template = new File(System.getProperty("standin.hosts.template", "stubs/standin/hosts")).getAbsoluteFile();
        List<String> names = readNames(template);
        String trustProp = System.getProperty("javax.net.ssl.trustStore");
        File dir = new File(System.getProperty("standin.dir",
                trustProp != null ? new File(trustProp).getAbsoluteFile().getParent() : template.getParent()));
        Tls.ensure(dir, names);

        String hostsProp = System.getProperty("jdk.net.hosts.file");
        File hostsFile = hostsProp == null ? null : new File(hostsProp).getAbsoluteFile();
        boolean generate = hostsFile != null && !hostsFile.getCanonicalPath().equals(template.getCanonicalPath());
        String fixed = System.getProperty("standin.address");
        if (fixed == null && !generate) fixed = templateAddress(template);
        String earlier = System.getProperty("standin.jvm.address");
        Random random = new Random(ProcessHandle.current().pid() ^ System.nanoTime());
        for (int attempt = 0; ; attempt++) {
            String addr = fixed != null ? fixed : attempt == 0 && earlier != null ? earlier
                    : "127." + (1 + random.nextInt(254)) + "." + random.nextInt(256) + "." + (1 + random.nextInt(254));
            StandinServer s = new StandinServer(addr, httpPort, httpsPort);
            try {
                s.bind(dir);
            } catch (BindException e) {
                s.shutdown();
                if (fixed != null || attempt > 20) {
                    throw new BindException("stand-in: " + addr + ":" + httpPort + "/" + httpsPort
                            + " is taken (another stand-in?): " + e.getMessage());
                }
                continue;
            }
            if (generate) writeHosts(hostsFile, names, addr);
            System.setProperty("standin.jvm.address", addr);
            return s;
        }
    }

    private void bind(File dir) throws Exception {
        InetAddress ip = InetAddress.getByAddress(toBytes(address));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-" + httpsPort);
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(ip, httpPort), 64);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        https = HttpsServer.create(new InetSocketAddress(ip, httpsPort), 64);
        javax.net.ssl.SSLContext tls = Tls.serverContext(dir);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::handle);
        https.setExecutor(pool);
        http.start();
        https.start();
        stomp = StompFront.start(StompFront.addressFor(address), httpPort, httpsPort, tls, store);
    }

    private synchronized void shutdown() {
        if (stopped) return;
        stopped = true;
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (stomp != null) stomp.stop();
        if (pool != null) pool.shutdownNow();
    }

    private static byte[] toBytes(String dotted) {
        String[] p = dotted.split("\\.");
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) b[i] = (byte) Integer.parseInt(p[i]);
        return b;
    }

    /** The host names of the hosts file (the second and later words of each mapping line). */
    static List<String> readNames(File hosts) throws IOException {
        List<String> names = new ArrayList<>();
        for (String line : Files.readAllLines(hosts.toPath(), StandardCharsets.UTF_8)) {
            int hash = line.indexOf('#');
            if (hash >= 0) line = line.substring(0, hash);
            String[] w = line.trim().split("\\s+");
            for (int i = 1; i < w.length; i++) {
                if (!names.contains(w[i]) && !w[i].equals("localhost")) names.add(w[i]);
            }
        }
        return names;
    }

    private static String templateAddress(File hosts) throws IOException {
        for (String line : Files.readAllLines(hosts.toPath(), StandardCharsets.UTF_8)) {
            String t = line.trim();
            if (!t.isEmpty() && !t.startsWith("#")) return t.split("\\s+")[0];
        }
        return "127.0.0.1";
    }

    private static void writeHosts(File file, List<String> names, String addr) throws IOException {
        StringBuilder sb = new StringBuilder("# written by standin.server.StandinServer for this JVM\n");
        sb.append("127.0.0.1 localhost\n");
        String self = System.getenv("HOSTNAME");
        if (self != null && !self.isEmpty()) sb.append("127.0.0.1 ").append(self).append('\n');
        for (String n : names) sb.append(StompFront.HOSTS.contains(n) ? StompFront.addressFor(addr) : addr).append(' ').append(n).append('\n');
        file.getParentFile().mkdirs();
        File tmp = new File(file.getPath() + ".tmp");
        Files.write(tmp.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) {
        try {
            Reply reply;
            Req req = null;
            try {
                req = new Req(ex, store);
                Routes.Route route = routes.find(req);
                if (route == null) {
                    misses.add(req.toString());
                    if (!"none".equals(log)) System.err.println("stand-in: no route for " + req);
                    reply = Reply.status(404, Envelope.error("stand-in: no route for " + req));
                } else {
                    if ("all".equals(log)) System.err.println("stand-in: " + req);
                    reply = Reply.from(route.handler.handle(req));
                }
            } catch (Exception | Error e) {
                System.err.println("stand-in: " + req + " failed: " + e);
                e.printStackTrace();
                reply = Reply.status(500, Envelope.error("stand-in: " + e));
            }
            for (String[] h : reply.headers) ex.getResponseHeaders().add(h[0], h[1]);
            if (reply.contentType != null) ex.getResponseHeaders().set("Content-Type", reply.contentType);
            boolean noBody = reply.status == 204 || reply.status == 304 || "HEAD".equals(ex.getRequestMethod());
            // a HEAD answer tells the length its GET would send
            if ("HEAD".equals(ex.getRequestMethod())) ex.getResponseHeaders().set("Content-Length", String.valueOf(reply.body.length));
            ex.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
            if (!noBody) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    /** Routes every stand-in has: uploaded files, and a store door for tests and scripts. */
    static final class Builtins {
        static void register(Routes r, Store store) {
            // files kept by Req.saveUpload()
            r.get("*", "/standin/blob/{id}/**", req -> {
                Store.Blob b = store.blob(req.vars.get("id"));
                return b == null ? Reply.status(404, Envelope.error("no such file")) : Reply.bytes(b.data, b.contentType);
            });
            // GET lists a table, POST (JSON object) inserts a record, DELETE /standin/store clears all
            r.get("*", "/standin/store/{table}", req -> store.table(req.vars.get("table")).all());
            r.post("*", "/standin/store/{table}", req -> {
                @SuppressWarnings("unchecked")
                Map<String, Object> rec = req.json instanceof Map ? (Map<String, Object>) req.json : req.fields();
                return store.table(req.vars.get("table")).insert(rec);
            });
            r.add("DELETE", "*", "/standin/store", req -> {
                store.clear();
                return Envelope.ok("cleared");
            });
        }
    }
}
