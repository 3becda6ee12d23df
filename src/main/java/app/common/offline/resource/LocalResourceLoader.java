/*
 * canLoadUrl and canLoadUri accept only http or https URIs that have a host, a path and an
 * extension in STATIC_TYPES. loadUrl and loadUri then open the matching offline file with a
 * response type fitted to its extension.
 */
package app.common.offline.resource;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;

/**
 * Serves the static files of web pages (scripts, styles, images, fonts) from the offline copy kept in
 * the app's files (offline/&lt;host&gt;/&lt;path&gt;), so that pages load without fetching them; a file
 * that has no offline copy is left to the network (null).
 */
public final class LocalResourceLoader {

    private static final String[] STATIC_TYPES = {"js", "css", "png", "jpg", "jpeg", "gif", "webp", "svg", "woff", "woff2", "ttf"};

    private LocalResourceLoader() {
    }

    public static boolean canLoadUrl(String url) {
        return !TextUtils.isEmpty(url) && canLoadUri(Uri.parse(url));
    }

    public static boolean canLoadUri(Uri uri) {
        if (uri == null || uri.getHost() == null || uri.getPath() == null) {
            return false;
        }
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return false;
        }
        String ext = MimeTypeMap.getFileExtensionFromUrl(uri.getPath()).toLowerCase(Locale.ROOT);
        for (String type : STATIC_TYPES) {
            if (type.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    public static WebResourceResponse loadUrl(Context context, String url) {
        return loadUri(context, Uri.parse(url));
    }

    public static WebResourceResponse loadUri(Context context, Uri uri) {
        // The path keeps its leading slash, so host h with path /a/b.css maps to
        // offline/h/a/b.css. The URI is not checked here; callers are expected to pass one that
        // canLoadUri accepted.
        File file = new File(new File(context.getFilesDir(), "offline"), uri.getHost() + uri.getPath());
        if (!file.isFile()) {
            return null;
        }
        String ext = MimeTypeMap.getFileExtensionFromUrl(uri.getPath()).toLowerCase(Locale.ROOT);
        // js and css get fixed types; every other extension is looked up in MimeTypeMap. The
        // opened stream goes into the response for the WebView to read.
        String mime = "js".equals(ext) ? "application/javascript" : "css".equals(ext) ? "text/css"
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        try {
            return new WebResourceResponse(mime, "UTF-8", new FileInputStream(file));
        } catch (Exception e) {
            return null;
        }
    }
}
