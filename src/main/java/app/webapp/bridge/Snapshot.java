/*
 * Renders the page's web view into an in-memory bitmap, saves it as a PNG in the app cache folder
 * and sends the file's absolute path to the page through triggerEvent. Nothing is sent when the
 * client or its web view is missing, or when writing fails.
 */
package app.webapp.bridge;

import android.app.Activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.webkit.WebView;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

/**
 * Takes a picture of the page.
 */
@Protocol(name = "CLIENT_SNAPSHOT")
public class Snapshot extends BaseProtocol {

    public Snapshot(Activity activity, WebClient client) {
        super(activity, client);
    }

    /** Saves a picture of the visible page as PNG and replies {"path": file}. */
    @Override
    public void execute(String data) {
        if (client == null || client.getWebView() == null) {
            return;
        }
        WebView webView = client.getWebView();
        // Width and height are at least 1 because createBitmap rejects a zero size, so a view that
        // is not laid out yet gives a 1×1 picture instead of an exception.
        int width = Math.max(1, webView.getWidth());
        int height = Math.max(1, webView.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        webView.draw(new Canvas(bitmap));
        File file = new File(activity.getCacheDir(), "snapshot_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            JSONObject json = new JSONObject();
            json.put("path", file.getAbsolutePath());
            triggerEvent(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The bitmap is recycled in finally, so its pixels are freed whether or not the write
            // and the reply succeeded.
            bitmap.recycle();
        }
    }
}
