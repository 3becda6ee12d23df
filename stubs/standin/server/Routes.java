// Stand-in for the servers of the app's hosts (*.example, *.elnoren.com): see standin.server.StandinServer.
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The route registry: handlers keyed by method, host pattern and path pattern.
 *
 * <ul>
 * <li>hosts: comma-separated globs, "*" matches any run of characters ("passport*", "*.example",
 * "sso.*,passport2.elnoren.com"); "*" alone means every host.</li>
 * <li>path: "/apis/user/getUser"; "{name}" takes one segment into {@code req.vars}; "*" matches
 * within a segment ("/v*&#47;login"); a trailing "/**" matches the rest.</li>
 * </ul>
 * When several routes match, the one with the most literal text in its path (then in its host)
 * wins, so a specific route beats a catch-all whatever the order of registration.
 */
public final class Routes {

    /** A route's code: reads the request (and the store) and returns the answer (see Reply). */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    static final class Route {
        final String method;
        final String hosts;
        final String path;
        final Pattern hostRe;
        final Pattern pathRe;
        final List<String> varNames = new ArrayList<>();
        final int weight;
        final Handler handler;

        Route(String method, String hosts, String path, Handler handler) {
            this.method = method;
            this.hosts = hosts;
            this.path = path;
            this.handler = handler;
            StringBuilder h = new StringBuilder();
            for (String alt : hosts.split(",")) {
                if (h.length() > 0) h.append('|');
                h.append(glob(alt.trim().toLowerCase(), ".*"));
            }
            this.hostRe = Pattern.compile(h.toString());
            StringBuilder p = new StringBuilder();
            Matcher m = Pattern.compile("\\{(\\w+)}|/\\*\\*$|\\*").matcher(path);
            int last = 0;
            int literal = 0;
            while (m.find()) {
                p.append(Pattern.quote(path.substring(last, m.start())));
                literal += m.start() - last;
                if (m.group(1) != null) {
                    varNames.add(m.group(1));
                    p.append("([^/]+)");
                } else if (m.group().equals("/**")) {
                    p.append("(?:/.*)?");
                } else {
                    p.append("[^/]*");
                }
                last = m.end();
            }
            p.append(Pattern.quote(path.substring(last)));
            literal += path.length() - last;
            this.pathRe = Pattern.compile(p.toString() + "/?");
            this.weight = literal * 1000 + hosts.replace("*", "").length();
        }

        private static String glob(String s, String star) {
            StringBuilder b = new StringBuilder();
            for (String piece : s.split("\\*", -1)) {
                if (b.length() > 0) b.append(star);
                b.append(Pattern.quote(piece));
            }
            return b.toString();
        }
    }

    private final List<Route> routes = new ArrayList<>();

    public Routes get(String hosts, String path, Handler h) {
        return add("GET", hosts, path, h);
    }

    public Routes post(String hosts, String path, Handler h) {
        return add("POST", hosts, path, h);
    }

    /** Any method. */
    public Routes any(String hosts, String path, Handler h) {
        return add("*", hosts, path, h);
    }

    public synchronized Routes add(String method, String hosts, String path, Handler h) {
        if (!path.startsWith("/")) path = "/" + path;
        routes.add(new Route(method.toUpperCase(), hosts, path, h));
        return this;
    }

    /** The best route for the request, with its path variables put into req.vars; or null. */
    synchronized Route find(Req req) {
        Route best = null;
        Matcher bestMatch = null;
        for (Route r : routes) {
            if (!r.method.equals("*") && !r.method.equals(req.method)
                    && !(r.method.equals("GET") && req.method.equals("HEAD"))) {
                continue;
            }
            if (!r.hostRe.matcher(req.host).matches()) continue;
            Matcher m = r.pathRe.matcher(req.path);
            if (!m.matches()) continue;
            if (best == null || r.weight > best.weight) {
                best = r;
                bestMatch = m;
            }
        }
        if (best != null) {
            for (int i = 0; i < best.varNames.size(); i++) {
                req.vars.put(best.varNames.get(i), bestMatch.group(i + 1));
            }
        }
        return best;
    }

    public synchronized int size() {
        return routes.size();
    }
}
