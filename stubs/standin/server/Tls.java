// Stand-in for the servers of the app's hosts (*.example, *.elnoren.com): see standin.server.StandinServer.
package standin.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The stand-in's certificate: one self-signed RSA certificate whose subjectAltNames are the names
 * of the hosts file (plus "*." of each parent domain), made with the JDK's keytool into
 * stubs/standin/standin.p12 (key and certificate) and stubs/standin/trust.p12 (the certificate
 * alone). Both are kept in the repository, so the trust store exists before any JVM starts; the
 * program's JVM trusts it through -Djavax.net.ssl.trustStore=stubs/standin/trust.p12
 * -Djavax.net.ssl.trustStorePassword=standin. They are made again (by the stand-in's start, or
 * by {@code java -cp … standin.server.Tls}) when the hosts file names a host they don't cover.
 */
public final class Tls {

    public static final String PASSWORD = "standin";
    public static final String KEYSTORE = "standin.p12";
    public static final String TRUSTSTORE = "trust.p12";

    private Tls() {
    }

    /** Remakes the key material of stubs/standin (or args[0]) for stubs/standin/hosts (or args[1]). */
    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "stubs/standin");
        File hosts = new File(args.length > 1 ? args[1] : "stubs/standin/hosts");
        System.out.println(ensure(dir, StandinServer.readNames(hosts)) ? "made " + new File(dir, KEYSTORE) : "up to date");
    }

    /** Makes dir/standin.p12 and dir/trust.p12 unless they exist and cover every name. */
    public static synchronized boolean ensure(File dir, List<String> names) throws Exception {
        File key = new File(dir, KEYSTORE);
        File trust = new File(dir, TRUSTSTORE);
        if (key.isFile() && trust.isFile() && covers(load(key), names)) return false;
        dir.mkdirs();
        File tmp = new File(dir, KEYSTORE + ".tmp");
        tmp.delete();
        Set<String> sans = new LinkedHashSet<>();
        for (String n : names) {
            sans.add(n);
            int dot = n.indexOf('.');
            if (dot > 0 && n.indexOf('.', dot + 1) > 0) sans.add("*" + n.substring(dot));
        }
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1,dns:localhost");
        for (String n : sans) san.append(",dns:").append(n);
        List<String> cmd = new ArrayList<>();
        cmd.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        for (String a : new String[]{"-genkeypair", "-keystore", tmp.getPath(), "-storetype", "PKCS12",
                "-storepass", PASSWORD, "-keypass", PASSWORD, "-alias", "standin", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "7300", "-dname", "CN=stand-in", "-ext", san.toString()}) {
            cmd.add(a);
        }
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
        KeyStore ts = KeyStore.getInstance("PKCS12", "SUN");
        ts.load(null, null);
        ts.setCertificateEntry("standin", load(tmp).getCertificate("standin"));
        File ttmp = new File(dir, TRUSTSTORE + ".tmp");
        try (OutputStream o = new FileOutputStream(ttmp)) {
            ts.store(o, PASSWORD.toCharArray());
        }
        if (!tmp.renameTo(key) || !ttmp.renameTo(trust)) throw new IOException("cannot write " + dir);
        return true;
    }

    /** Whether the certificate's names (exact or "*.parent") cover every host name. */
    private static boolean covers(KeyStore ks, List<String> names) throws Exception {
        X509Certificate cert = (X509Certificate) ks.getCertificate("standin");
        Set<String> dns = new LinkedHashSet<>();
        if (cert.getSubjectAlternativeNames() != null) {
            for (List<?> n : cert.getSubjectAlternativeNames()) dns.add(String.valueOf(n.get(1)));
        }
        for (String n : names) {
            int dot = n.indexOf('.');
            if (!dns.contains(n) && !(dot > 0 && dns.contains("*" + n.substring(dot)))) return false;
        }
        return cert.getNotAfter().getTime() > System.currentTimeMillis() + 86400000L;
    }

    /**
     * The server side: an SSLContext with the stand-in's key. Under Robolectric the Conscrypt
     * provider comes first (from the first test's set-up on), and the JDK's SunJSSE then fails in its
     * own set-up (it looks up "EC" parameters and gets Conscrypt's, which reject some curves), so
     * the server uses Conscrypt whenever it is on the class path.
     */
    public static SSLContext serverContext(File dir) throws Exception {
        KeyStore ks = load(new File(dir, KEYSTORE));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS", serverProvider());
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** Conscrypt when it is on the class path (Robolectric brings it), else the JDK's SunJSSE. */
    private static Provider serverProvider() {
        Provider p = Security.getProvider("Conscrypt");
        if (p != null) return p;
        try {
            p = (Provider) Class.forName("org.conscrypt.OpenSSLProvider").getConstructor().newInstance();
            SSLContext.getInstance("TLS", p);
            return p;
        } catch (Throwable e) {
            return Security.getProvider("SunJSSE");
        }
    }

    private static KeyStore load(File f) throws Exception {
        try (InputStream in = new FileInputStream(f)) {
            KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
            ks.load(in, PASSWORD.toCharArray());
            return ks;
        }
    }
}
