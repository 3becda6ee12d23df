package app.imageedit.lib.editimage.task;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.elnoren.imageeditlibrary.editimage.EditImageActivity;

import app.imageedit.ProgressDialogs;
import app.imageedit.lib.editimage.callback.EditActionListener;

/**
 * Draws a tool's pending work onto a copy of the main bitmap off the main thread, then hands the new bitmap
 * to onSaveDone and tells the listener. colorConfig 1 keeps an alpha channel (ARGB_8888 copy of a png),
 * any other value draws on an RGB_565 copy.
 */
public abstract class EditSaveTask extends AsyncTask<Bitmap, Void, Bitmap> {

    public final EditImageActivity activity;
    public final EditActionListener listener;
    public final int colorMode;
    private Dialog dialog;

    public EditSaveTask(EditImageActivity activity, EditActionListener listener, int colorConfig) {
        this.activity = activity;
        this.listener = listener;
        this.colorMode = colorConfig;
    }

    /** Draws the tool's work; the matrix maps the view's canvas onto the bitmap. */
    public abstract void drawOnCanvas(Canvas canvas, Matrix viewCanvasMatrix);

    public abstract void onSaveDone(Bitmap result);

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!activity.isFinishing()) {
            dialog = ProgressDialogs.createProgressDialog(activity, "", false);
            dialog.show();
        }
    }

    @Override
    protected Bitmap doInBackground(Bitmap... params) {
        Bitmap source = params != null && params.length > 0 ? params[0] : null;
        if (source == null) {
            return null;
        }
        Bitmap.Config config = colorMode == 1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap result = source.copy(config, true);
        Canvas canvas = new Canvas(result);
        Matrix matrix = activity.mainImage.getDisplayMatrix(null);
        drawOnCanvas(canvas, matrix);
        return result;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dismiss();
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        dismiss();
        if (result != null) {
            onSaveDone(result);
        }
        if (listener != null) {
            listener.onDone();
        }
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
