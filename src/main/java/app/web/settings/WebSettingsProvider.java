/*
 * Contract for configuring a WebView and then reading back its configured WebSettings.
 */
package app.web.settings;

import android.webkit.WebSettings;
import android.webkit.WebView;

public interface WebSettingsProvider {

    WebSettings getSettings();

    WebSettingsProvider configure(WebView webView, int cacheMode);
}
