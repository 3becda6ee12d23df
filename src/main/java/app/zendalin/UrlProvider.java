/*
 * Supplies the URL a preloaded WebView loads; PreloadWebView asks for it on each load.
 */
package app.zendalin;

public interface UrlProvider {

    String getUrl();
}
