/*
 * Writes the bitmap through ImageLoader2.saveImage. When a path comes back, it asks the media
 * scanner to index that file and shows the path in a toast.
 */
package app.study.mobile.player;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

import app.util2.ImageLoader2;

/** Saves a player screenshot in the pictures folder and tells the gallery. */
public class ScreenshotSaver {

    public static String save(Activity activity, Bitmap bitmap) {
        // Returns null without saving when there is no activity or bitmap, or when the activity is
        // already destroyed.
        if (activity == null || bitmap == null || ImageLoader2.isActivityDestroyed(activity)) {
            return null;
        }
        String path = ImageLoader2.saveImage(activity, bitmap);
        // A null path is returned as is, and nothing is broadcast or shown.
        if (path != null) {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
            Toast.makeText(activity, path, Toast.LENGTH_SHORT).show();
        }
        return path;
    }
}
