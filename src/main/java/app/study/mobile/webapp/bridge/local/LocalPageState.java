package app.study.mobile.webapp.bridge.local;

/**
 * Whether the web page being opened is served online (true) or from a local package (false).
 */
public class LocalPageState {

    public static boolean online = true;
}
