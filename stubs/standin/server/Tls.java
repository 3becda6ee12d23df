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
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The stand-in's certificate: one self-signed RSA certificate whose subjectAltNames are all the
 * names of the hosts file, made with the JDK's keytool into KEYSTORE (key and certificate), and a
 * trust store TRUSTSTORE holding only the certificate. The program's JVM trusts it through
 * -Djavax.net.ssl.trustStore=…/trust.p12 -Djavax.net.ssl.trustStorePassword=standin.
 * Both are made again when the hosts file is newer than the key store.
 */
public final class Tls {

    public static final String PASSWORD = "standin";
    public static final String KEYSTORE = "standin.p12";
    public static final String TRUSTSTORE = "trust.p12";

    private Tls() {
    }

    /** Makes dir/standin.p12 (and the trust store) unless they are newer than the hosts file. */
    public static synchronized void ensure(File dir, File trustStore, List<String> names, File hostsFile)
            throws Exception {
        File key = new File(dir, KEYSTORE);
        boolean stale = !key.isFile() || (hostsFile != null && hostsFile.lastModified() > key.lastModified());
        if (stale) {
            dir.mkdirs();
            File tmp = new File(dir, KEYSTORE + ".tmp");
            tmp.delete();
            StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1,dns:localhost");
            for (String n : names) san.append(",dns:").append(n);
            List<String> cmd = new ArrayList<>();
            cmd.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
            for (String a : new String[]{"-genkeypair", "-keystore", tmp.getPath(), "-storetype", "PKCS12",
                    "-storepass", PASSWORD, "-keypass", PASSWORD, "-alias", "standin", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=stand-in", "-ext", san.toString()}) {
                cmd.add(a);
            }
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes());
            if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
            if (!tmp.renameTo(key)) throw new IOException("cannot write " + key);
        }
        if (stale || !trustStore.isFile() || trustStore.lastModified() < key.lastModified()) {
            KeyStore ks = load(key);
            Certificate cert = ks.getCertificate("standin");
            KeyStore ts = KeyStore.getInstance("PKCS12", "SUN");
            ts.load(null, null);
            ts.setCertificateEntry("standin", cert);
            if (trustStore.getParentFile() != null) trustStore.getParentFile().mkdirs();
            File tmp = new File(trustStore.getPath() + ".tmp");
            try (OutputStream o = new FileOutputStream(tmp)) {
                ts.store(o, PASSWORD.toCharArray());
            } catch (Exception e) {
                throw new IOException(e);
            }
            if (!tmp.renameTo(trustStore)) throw new IOException("cannot write " + trustStore);
        }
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

    private static KeyStore load(File f) throws IOException {
        try (InputStream in = new FileInputStream(f)) {
            KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
            ks.load(in, PASSWORD.toCharArray());
            return ks;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
