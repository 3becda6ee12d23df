package app.network.http;

import okhttp3.CookieJar;

/**
 * The cookie store that the app's HTTP clients use.
 */
public interface CookieJar2 extends CookieJar {
}
