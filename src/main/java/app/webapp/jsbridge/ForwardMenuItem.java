/*
 * Turns a card's CLIENT_FORWARD_CARD call into a forward. handleClientCall parses the card's JSON
 * into a web page attachment. It wraps the attachment and the raw JSON in a SourceData and passes
 * them, with the fragment, to AttachmentFactory.forward.
 */
package app.webapp.jsbridge;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.webkit.WebView;

import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.forward.SourceData;

import org.json.JSONObject;

import app.forward.AttachmentFactory;

/**
 * "Forward" of a web card's menu: the card posts CLIENT_FORWARD_CARD with its title, url, logo
 * and text, and the page is forwarded as a web page attachment.
 */
public class ForwardMenuItem extends BaseJsBridge {

    private final Fragment fragment;

    public ForwardMenuItem(Activity activity, Fragment fragment, WebView webView) {
        super(activity, webView);
        this.fragment = fragment;
        jsMethod = "CLIENT_FORWARD_CARD";
    }

    @Override
    public void handleClientCall(String data) {
        // Empty data, or a fragment that is null or not added, ends the call and nothing is
        // forwarded.
        if (TextUtils.isEmpty(data) || fragment == null || !fragment.isAdded()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            AttWebPage webPage = new AttWebPage();
            webPage.setTitle(json.optString("title"));
            webPage.setUrl(json.optString("url"));
            webPage.setLogo(json.optString("logo"));
            webPage.setContent(json.optString("content"));
            // Missing string fields become empty strings through optString, and a missing
            // toolbarType falls back to 2.
            webPage.setToolbarType(json.optInt("toolbarType", 2));
            SourceData source = new SourceData();
            source.setSourceType(25);
            source.setAttWebPage(webPage);
            // The unparsed JSON text goes along unchanged next to the parsed fields.
            source.setResWebJson(data);
            AttachmentFactory.forward(fragment, source);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
