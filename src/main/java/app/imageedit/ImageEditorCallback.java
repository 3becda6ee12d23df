/*
 * Declares the callback through which an editor reports a finished edit, returning a boolean.
 */
package app.imageedit;

import android.support.v7.app.AppCompatActivity;

public interface ImageEditorCallback {
    boolean onEditFinished(AppCompatActivity activity, String filePath, boolean modified, String action);
}
