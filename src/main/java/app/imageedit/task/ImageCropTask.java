/*
 * Runs an image crop off the main thread for a CropImageView and hands the outcome back on the
 * main thread. Either a source Uri or an in-memory Bitmap is cropped through FileCleaner and then
 * resized to the requested size. The result is either returned as a Bitmap or written to an output
 * Uri. The view is held weakly, so a view that is gone when the work finishes gets no callback,
 * and any produced bitmap is recycled instead. Failures are caught and returned inside a
 * CropResult rather than thrown.
 */
package app.imageedit.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.elnoren.imageeditlibrary.coper.CropImageView;

import java.lang.ref.WeakReference;

public final class ImageCropTask extends AsyncTask<Void, Void, ImageCropTask.CropResult> {
    public final Context context;
    public final WeakReference<CropImageView> viewRef;
    public final Bitmap bitmap;
    public final Uri sourceUri;
    public final float[] cropPoints;
    public final int rotation;
    public final int reqWidth, reqHeight;
    public final boolean fixAspectRatio;
    public final int aspectRatioX;
    public final int aspectRatioY;
    public final boolean flipHorizontally;
    public final boolean flipVertically;
    public final int cropOffsetX;
    public final int cropOffsetY;
    public final CropImageView.RequestSizeOptions requestSizeOptions;
    public final Uri outputUri;
    public final Bitmap.CompressFormat compressFormat;
    public final int outputQuality;


    /**
     * Each constructor fills exactly one outcome: a bitmap, a saved Uri or an error. The saved
     * flag tells whether the output went, or was meant to go, to a Uri.
     */
    public final static class CropResult {
        public final Exception error;
        public final Bitmap bitmap;
        public final Uri uri;
        public final boolean saved;
        public final int sampleSize;

        public CropResult(Bitmap bitmap, int sampleSize) {
            this.bitmap = bitmap;
            this.uri = null;
            this.error = null;
            this.saved = false;
            this.sampleSize = sampleSize;
        }

        public CropResult(Uri uri, int sampleSize) {
            this.bitmap = null;
            this.uri = uri;
            this.error = null;
            this.saved = true;
            this.sampleSize = sampleSize;
        }

        /**
         * Error outcome; sampleSize is fixed at 1 and saved is supplied by the caller.
         */
        public CropResult(Exception error, boolean saved) {
            this.bitmap = null;
            this.uri = null;
            this.error = error;
            this.saved = saved;
            this.sampleSize = 1;
        }
    }

    /**
     * Bitmap-source constructor: sourceUri stays null so doInBackground takes the bitmap branch,
     * and the crop offsets are fixed at 0. The view must be non-null because its context is read
     * here.
     */
    public ImageCropTask(CropImageView view, Bitmap bitmap, float[] cropPoints,
                         int rotation, boolean fixAspectRatio, int cropX, int cropY,
                         int reqWidth, int reqHeight, boolean flipHorizontally,
                         boolean flipVertically,
                         CropImageView.RequestSizeOptions requestSizeOptions, Uri saveUri,
                         Bitmap.CompressFormat compressFormat, int compressQuality) {
        this.viewRef = new WeakReference<>(view);
        this.context = view.getContext();
        this.bitmap = bitmap;
        this.cropPoints = cropPoints;
        this.sourceUri = null;
        this.rotation = rotation;
        this.fixAspectRatio = fixAspectRatio;
        this.aspectRatioX = cropX;
        this.aspectRatioY = cropY;
        this.cropOffsetX = 0;
        this.cropOffsetY = 0;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        this.flipHorizontally = flipHorizontally;
        this.flipVertically = flipVertically;
        this.requestSizeOptions = requestSizeOptions;
        this.outputUri = saveUri;
        this.compressFormat = compressFormat;
        this.outputQuality = compressQuality;
    }

    /**
     * Uri-source constructor: sourceUri takes priority in doInBackground and bitmap is null. The
     * shift values are passed on only along this Uri path.
     */
    public ImageCropTask(CropImageView view, Uri sourceUri, float[] cropPoints,
                         int rotation, int shiftX, int shiftY, boolean fixAspectRatio,
                         int aspectRatioX, int aspectRatioY, int reqWidth, int reqHeight,
                         boolean flipHorizontally, boolean flipVertically,
                         CropImageView.RequestSizeOptions requestSizeOptions, Uri saveUri,
                         Bitmap.CompressFormat compressFormat, int compressQuality) {
        this.viewRef = new WeakReference<>(view);
        this.context = view.getContext();
        this.sourceUri = sourceUri;
        this.cropPoints = cropPoints;
        this.rotation = rotation;
        this.fixAspectRatio = fixAspectRatio;
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        this.cropOffsetX = shiftX;
        this.cropOffsetY = shiftY;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        this.flipHorizontally = flipHorizontally;
        this.flipVertically = flipVertically;
        this.requestSizeOptions = requestSizeOptions;
        this.outputUri = saveUri;
        this.compressFormat = compressFormat;
        this.outputQuality = compressQuality;
        this.bitmap = null;
    }

    public Uri getSourceUri() {
        return sourceUri;
    }


    /**
     * Delivers the result only if the task was not cancelled and the view is still reachable. A
     * null result, which doInBackground returns when cancelled before starting, is ignored.
     */
    @Override
    public void onPostExecute(CropResult result) {
        if (result != null) {
            boolean completeCompleted = false;
            if (!isCancelled()) {
                CropImageView cropImageView = viewRef.get();
                if (cropImageView != null) {
                    completeCompleted = true;
                    cropImageView.onCropComplete(result);
                }
            }
            // The bitmap is recycled only when no view received it, so a delivered bitmap is left
            // for the view to manage.
            if (!completeCompleted && result.bitmap != null) {
                result.bitmap.recycle();
            }

        }
    }

    /**
     * Steps run in order: pick the source (Uri first, then bitmap), crop, resize with
     * requestSizeOptions, then either return the bitmap or save it and recycle it. Any exception
     * becomes an error CropResult.
     */
    @Override
    public CropResult doInBackground(Void... params) {
        try {
            if (!isCancelled()) {
                FileCleaner.Decoded cropResult;
                if (sourceUri != null) {
                    cropResult = FileCleaner.cropFromUri(context, sourceUri, cropPoints, rotation,
                            cropOffsetX, cropOffsetY, fixAspectRatio, aspectRatioX, aspectRatioY,
                            reqWidth, reqHeight, flipHorizontally, flipVertically);
                } else if (bitmap != null) {
                    cropResult = FileCleaner.cropBitmap(bitmap, cropPoints, rotation, fixAspectRatio, aspectRatioX, aspectRatioY,
                            flipHorizontally, flipVertically);
                } else {
                    // With neither source set, this returns an empty bitmap result rather than an
                    // error.
                    return new CropResult((Bitmap) null, 1);
                }
                Bitmap bitmap = FileCleaner.resizeBitmap(cropResult.bitmap, reqWidth, reqHeight,requestSizeOptions);

                if (outputUri == null) {
                    return new CropResult(bitmap, cropResult.sampleSize);
                } else {
                    // The resized bitmap is recycled right after saving because only the Uri is
                    // handed back.
                    FileCleaner.saveBitmap(context, bitmap, outputUri, compressFormat, outputQuality);
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    return new CropResult(outputUri, cropResult.sampleSize);
                }
            }
            // Reached only when cancelled before any work starts; onPostExecute then does nothing.
            return null;
        } catch (Exception e) {
            // The saved flag reports whether an output Uri was requested, not whether writing
            // succeeded; for example, a failure while writing to outputUri still reports saved as
            // true.
            return new CropResult(e, outputUri != null);
        }
    }
}
