/*
 * Decodes an image from a Uri off the main thread at a size capped by the screen, applies
 * orientation through FileCleaner, and delivers the LoadResult to a weakly held CropImageView.
 * Cancellation is checked before decoding and again before rotating. Errors come back wrapped in a
 * LoadResult together with the Uri.
 */
package app.imageedit.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.elnoren.imageeditlibrary.coper.CropImageView;

import java.lang.ref.WeakReference;

public final class ImageLoadTask extends AsyncTask<Void, Void, ImageLoadTask.LoadResult> {
    public final Context context;
    public final WeakReference<CropImageView> viewRef;
    public final Uri uri;
    public final int reqWidth;
    public final int reqHeight;

    /**
     * The result of the async loading.
     */
    public final static class LoadResult {

        public final Uri uri;
        public final Bitmap bitmap;
        public final int sampleSize;
        public final int rotation;
        public final Exception error;

        public LoadResult(Uri uri, Bitmap bitmap, int sampleSize, int rotation) {
            this.uri = uri;
            this.bitmap = bitmap;
            this.rotation = rotation;
            this.sampleSize = sampleSize;
            this.error = null;
        }

        public LoadResult(Uri uri, Exception error) {
            this.uri = uri;
            this.bitmap = null;
            this.rotation = 0;
            this.sampleSize = 0;
            this.error = error;
        }
    }


    /**
     * The target size is the screen size divided by density when density exceeds 1: density 2.0 on
     * a 1080x1920 screen gives 540x960. At density 1 or below, the raw pixel size is used. The
     * view must be non-null.
     */
    public ImageLoadTask(CropImageView view, Uri uri) {
        this.uri = uri;
        this.viewRef = new WeakReference<>(view);
        this.context = view.getContext();
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        double density = 1.0;
        if (metrics.density > 1) {
            density = 1.0F / metrics.density;
        }
        reqWidth = (int) (density * (double) metrics.widthPixels);
        reqHeight = (int) (density * (double) metrics.heightPixels);
    }

    /**
     * The Android URI.
     */
    public Uri getUri() {
        return uri;
    }

    @Override
    public LoadResult doInBackground(Void... params) {
        try {
            if (!isCancelled()) {
                // decode the bitmap
                FileCleaner.Decoded decodeResult = FileCleaner.decodeSampled(context, uri, reqWidth, reqHeight);
                if (!isCancelled()) {
                    // rotate the bitmap
                    FileCleaner.Oriented orientResult = FileCleaner.rotateBitmap(decodeResult.bitmap, context, uri);
                    return new LoadResult(uri, orientResult.bitmap, decodeResult.sampleSize, orientResult.sampleSize);
                }
            }
            // Null when cancelled; onPostExecute skips null results.
            return null;
        } catch (Exception e) {
            return new LoadResult(uri, e);
        }
    }

    @Override
    public void onPostExecute(LoadResult loadResult) {
        if (loadResult != null) {
            boolean completeCompleted = false;
            if (!isCancelled()) {
                CropImageView cropImageView = viewRef.get();
                if (cropImageView != null) {
                    completeCompleted = true;
                    cropImageView.onLoadComplete(loadResult);
                }
            }
            // A bitmap that no view received is recycled here so its memory is freed.
            if (!completeCompleted && loadResult.bitmap != null) {
                loadResult.bitmap.recycle();
            }

        }
    }
}
