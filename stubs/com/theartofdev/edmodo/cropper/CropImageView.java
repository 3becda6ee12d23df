// Stand-in for the Android-Image-Cropper library (com.theartofdev.edmodo:android-image-cropper 2.7.x, not served):
// a view that shows a bitmap with a crop window the user moves (drag inside) or resizes (drag a corner), and
// returns the bitmap under the window.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;
import java.io.OutputStream;

public class CropImageView extends View {

    public enum CropShape { RECTANGLE, OVAL }

    public enum Guidelines { OFF, ON_TOUCH, ON }

    private Bitmap bitmap;
    private Uri imageUri;
    private final Matrix matrix = new Matrix();
    /** Crop window in bitmap coordinates. */
    private final RectF window = new RectF();
    private boolean fixAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private CropShape cropShape = CropShape.RECTANGLE;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint guidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX, lastY;
    private int dragCorner = -1; // -1 none, 0..3 corners (lt, rt, rb, lb), 4 move
    private OnCropImageCompleteListener onCropImageCompleteListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        shadePaint.setColor(0x99000000);
        guidelinePaint.setColor(0xAAFFFFFF);
        guidelinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /** Colours and widths of the crop window's border and guidelines (from CropImageOptions). */
    public void setBorderAndGuidelines(int borderColor, int guidelinesColor, float guidelinesThickness) {
        borderPaint.setColor(borderColor);
        guidelinePaint.setColor(guidelinesColor);
        guidelinePaint.setStrokeWidth(guidelinesThickness * getResources().getDisplayMetrics().density);
        invalidate();
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetCropRect();
    }

    /** Decodes the image at the uri (file or content) and shows it. */
    public void setImageUriAsync(Uri uri) {
        // The image is decoded on the calling thread before this returns. The library instead
        // loads it in a background task and reports through a set-image-uri listener. Here, if
        // opening or decoding fails, the exception is dropped and the view is left with a null
        // bitmap and an empty window.
        imageUri = uri;
        Bitmap decoded = null;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            decoded = BitmapFactory.decodeStream(in);
        } catch (Exception ignored) {
        }
        setImageBitmap(decoded);
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
        resetCropRect();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        this.fixAspectRatio = true;
        resetCropRect();
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.onCropImageCompleteListener = listener;
    }

    /** The crop window in the bitmap's pixels. */
    public Rect getCropRect() {
        if (bitmap == null) {
            return null;
        }
        Rect rect = new Rect();
        window.round(rect);
        rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return rect;
    }

    public void setCropRect(Rect rect) {
        if (bitmap != null && rect != null) {
            window.set(rect);
            window.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            invalidate();
        }
    }

    public Bitmap getCroppedImage() {
        return getCroppedImage(0, 0);
    }

    /** The bitmap under the crop window, scaled down to fit reqWidth x reqHeight when they are above 0. */
    public Bitmap getCroppedImage(int reqWidth, int reqHeight) {
        Rect rect = getCropRect();
        if (rect == null || rect.isEmpty()) {
            return null;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
        if (reqWidth > 0 && reqHeight > 0 && (cropped.getWidth() > reqWidth || cropped.getHeight() > reqHeight)) {
            float scale = Math.min((float) reqWidth / cropped.getWidth(), (float) reqHeight / cropped.getHeight());
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cropped.getWidth() * scale)),
                    Math.max(1, Math.round(cropped.getHeight() * scale)), true);
        }
        return cropped;
    }

    /** Crops, writes the result to saveUri and tells the listener. */
    public void saveCroppedImageAsync(Uri saveUri, Bitmap.CompressFormat format, int quality, int reqWidth, int reqHeight) {
        // The crop and the write run on the calling thread, and the listener is called before this
        // method returns. The library does this work in a background task and calls the listener
        // later.
        Exception error = null;
        Bitmap cropped = getCroppedImage(reqWidth, reqHeight);
        if (cropped == null) {
            error = new IllegalStateException("no image to crop");
        } else {
            try (OutputStream out = "file".equals(saveUri.getScheme())
                    ? new java.io.FileOutputStream(saveUri.getPath())
                    : getContext().getContentResolver().openOutputStream(saveUri)) {
                cropped.compress(format, quality, out);
            } catch (Exception e) {
                error = e;
            }
        }
        // Rotation is always reported as 0 because this stub cannot turn the image, whereas the
        // library reports the degrees the image was rotated.
        CropResult result = new CropResult(imageUri, error == null ? saveUri : null, error, getCropRect(), 0);
        if (onCropImageCompleteListener != null) {
            onCropImageCompleteListener.onCropImageComplete(this, result);
        }
    }

    private void resetCropRect() {
        if (bitmap == null) {
            window.setEmpty();
            invalidate();
            return;
        }
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float cw = w * 0.8f;
        float ch = h * 0.8f;
        if (fixAspectRatio && aspectRatioX > 0 && aspectRatioY > 0) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            if (cw / ch > ratio) {
                cw = ch * ratio;
            } else {
                ch = cw / ratio;
            }
        }
        window.set((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
        invalidate();
    }

    private void updateMatrix() {
        matrix.reset();
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        updateMatrix();
        canvas.drawBitmap(bitmap, matrix, null);
        RectF shown = new RectF();
        matrix.mapRect(shown, window);
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(image);
        canvas.drawRect(image.left, image.top, image.right, shown.top, shadePaint);
        canvas.drawRect(image.left, shown.bottom, image.right, image.bottom, shadePaint);
        canvas.drawRect(image.left, shown.top, shown.left, shown.bottom, shadePaint);
        canvas.drawRect(shown.right, shown.top, image.right, shown.bottom, shadePaint);
        // Only the outline is drawn, so borderCornerOffset and borderCornerLength have no effect
        // here. The library also draws corner marks from those options.
        if (cropShape == CropShape.OVAL) {
            canvas.drawOval(shown, borderPaint);
        } else {
            canvas.drawRect(shown, borderPaint);
        }
        if (guidelinePaint.getStrokeWidth() > 0 && (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && dragCorner >= 0))) {
            for (int i = 1; i < 3; i++) {
                float x = shown.left + shown.width() * i / 3;
                float y = shown.top + shown.height() * i / 3;
                canvas.drawLine(x, shown.top, x, shown.bottom, guidelinePaint);
                canvas.drawLine(shown.left, y, shown.right, y, guidelinePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        updateMatrix();
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragCorner = hitCorner(p[0], p[1]);
                lastX = p[0];
                lastY = p[1];
                invalidate();
                return dragCorner >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragCorner >= 0) {
                    drag(p[0] - lastX, p[1] - lastY);
                    lastX = p[0];
                    lastY = p[1];
                    invalidate();
                }
                return true;
            default:
                dragCorner = -1;
                invalidate();
                return true;
        }
    }

    /**
     * Only the four corners resize and the inside moves the window. The library also lets each
     * edge be dragged on its own and supports pinch zoom.
     */
    private int hitCorner(float x, float y) {
        float slop = Math.max(window.width(), window.height()) * 0.15f;
        float[][] corners = {{window.left, window.top}, {window.right, window.top},
                {window.right, window.bottom}, {window.left, window.bottom}};
        for (int i = 0; i < 4; i++) {
            if (Math.abs(corners[i][0] - x) < slop && Math.abs(corners[i][1] - y) < slop) {
                return i;
            }
        }
        return window.contains(x, y) ? 4 : -1;
    }

    private void drag(float dx, float dy) {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        if (dragCorner == 4) {
            dx = Math.max(-window.left, Math.min(dx, w - window.right));
            dy = Math.max(-window.top, Math.min(dy, h - window.bottom));
            window.offset(dx, dy);
            return;
        }
        RectF r = new RectF(window);
        if (dragCorner == 0 || dragCorner == 3) r.left += dx; else r.right += dx;
        if (dragCorner == 0 || dragCorner == 1) r.top += dy; else r.bottom += dy;
        if (fixAspectRatio && aspectRatioX > 0 && aspectRatioY > 0) {
            float height = r.width() * aspectRatioY / aspectRatioX;
            if (dragCorner == 0 || dragCorner == 1) r.top = r.bottom - height; else r.bottom = r.top + height;
        }
        if (r.width() >= 16 && r.height() >= 16 && r.left >= 0 && r.top >= 0 && r.right <= w && r.bottom <= h) {
            window.set(r);
        }
    }

    /** Told when saveCroppedImageAsync has written (or failed to write) the cropped image. */
    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** Outcome of a crop: the source, where the result was written, or the error. */
    public static class CropResult {
        private final Uri originalUri;
        private final Uri uri;
        private final Exception error;
        private final Rect cropRect;
        private final int rotation;

        CropResult(Uri originalUri, Uri uri, Exception error, Rect cropRect, int rotation) {
            this.originalUri = originalUri;
            this.uri = uri;
            this.error = error;
            this.cropRect = cropRect;
            this.rotation = rotation;
        }

        public boolean isSuccessful() {
            return error == null;
        }

        public Uri getOriginalUri() {
            return originalUri;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        public Rect getCropRect() {
            return cropRect;
        }

        public int getRotation() {
            return rotation;
        }
    }
}
