package app.study.api.net;

import app.cookie2.WebViewCookieStore;

/**
 * The cookie store of the reader's downloads: the web views' cookies, so the reader's requests
 * carry the signed-in session.
 */
public class HttpCallback2 extends WebViewCookieStore {
}
