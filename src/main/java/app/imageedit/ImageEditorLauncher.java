/*
 * Starts the image editor activity and keeps the caller's callback in a static field, so the
 * editor side can report back through invokeCallback. launch stores the callback, packs the editor
 * parameters into intent extras and starts EditImageActivity. release clears the callback, so
 * later invocations return false.
 */
package app.imageedit;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.elnoren.imageeditlibrary.EditorParams;
import com.elnoren.imageeditlibrary.editimage.EditImageActivity;

public class ImageEditorLauncher {
    public ImageEditorLauncher() {
    }

    public static final class SingletonHolder {
        public final static ImageEditorLauncher instance = new ImageEditorLauncher();

        public static ImageEditorLauncher getInstance() {
            return instance;
        }
    }

    public static ImageEditorLauncher getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Shared across all launches; each launch overwrites it, so only the most recent caller's
     * callback is invoked.
     */
    public static ImageEditorCallback callback;

    public void launch(Context context, EditorParams params, ImageEditorCallback callback) {
        ImageEditorLauncher.callback = callback;
        Intent intent = new Intent(context, EditImageActivity.class);
        intent.putExtra("file_path", params.getImagePath());
        intent.putExtra("extra_output", params.getOutputPath());
        intent.putExtra("showMenu", params.getShowMenu());
        intent.putExtra("menuItem", params.getMenuList());
        context.startActivity(intent);
    }

    /**
     * Returns false when no callback is registered, for example after release.
     */
    public static boolean invokeCallback(AppCompatActivity activity, String filePath, boolean modified, String action) {
        if (callback != null) {
            return callback.onEditFinished(activity, filePath, modified, action);
        }
        return false;
    }

    /**
     * After this, invokeCallback returns false until launch registers a new callback.
     */
    public static void release() {
        if (callback != null) {
            callback = null;
        }
    }
}
