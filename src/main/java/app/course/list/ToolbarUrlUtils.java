/*
 * Adds a cxs_toolbar=1 query parameter to web links. It can do this for any URL, or only when a
 * ResWeb has source "300000001" or an Attachment has type 3; otherwise those gated helpers return
 * null. Every path ends in appendToolbarParam, which places the parameter before any fragment. It
 * returns null for a null URL, for one that already names cxs_toolbar, or when the rewrite throws.
 */
package app.course.list;

import android.net.Uri;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.resource.ResWeb;

import app.util2.CommonUtils2;

/**
 * Utility methods for appending the cxs_toolbar URL parameter.
 */
public class ToolbarUrlUtils {

    public static String toolbarUrlForWeb(ResWeb resWeb) {
        if (resWeb != null && "300000001".equals(resWeb.get_source_())) {
            return appendToolbarParam(resWeb.getResUrl());
        }
        return null;
    }

    public static String toolbarUrl(String url) {
        return appendToolbarParam(url);
    }

    public static String toolbarUrlForAttachment(Attachment attachment, String childUrl) {
        if (attachment != null && attachment.getAttachmentType() == 3) {
            return appendToolbarParam(childUrl);
        }
        return null;
    }

    public static String appendToolbarParam(String url) {
        if (url != null && !url.contains("cxs_toolbar")) {
            try {
                String newUrl;
                int hash = url.indexOf("#");
                // A "?" counts as the start of the query only past index 0 and before any "#"; in
                // "a#f?x" it lies inside the fragment, so the hash branch runs instead.
                if (url.indexOf("?") > 0 && (hash < 0 || url.indexOf("?") < hash)) {
                    Uri uri = Uri.parse(url);
                    String query = uri.getEncodedQuery();
                    if (CommonUtils2.isNotBlank(query)) {
                        // The parameter is inserted right after the query part only.
                        // Example: "a?x=1" becomes "a?x=1&cxs_toolbar=1".
                        int end = url.indexOf(query, url.indexOf("?")) + query.length();
                        newUrl = url.substring(0, end) + "&cxs_toolbar=1" + url.substring(end);
                    } else {
                        // An empty query has nothing to follow, so no "&" is used: "a?#f" becomes
                        // "a?cxs_toolbar=1#f".
                        newUrl = url.replaceFirst("\\?", "?cxs_toolbar=1");
                    }
                } else if (hash >= 0) {
                    // With no query but a fragment, the parameter goes before the "#": "a#f"
                    // becomes "a?cxs_toolbar=1#f".
                    newUrl = url.substring(0, hash) + "?cxs_toolbar=1" + url.substring(hash);
                } else {
                    newUrl = url + "?cxs_toolbar=1";
                }
                return newUrl;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
