/*
 * Turns a TextureView into a video render target. It wraps the SurfaceTexture in a Surface and
 * forwards each texture lifecycle callback to a SurfaceListener. It answers video-size queries by
 * delegating to a VideoParams listener, or returns 0 when none is set. It sizes itself through a
 * CloudManager measurer, and it takes snapshots as bitmaps, turned upright when the view rotation
 * is exactly 90 or 270. create builds one, wires both listeners and the rotation, then adds it to
 * a parent that it first empties.
 */
package com.elnoren.videoplayer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import app.log.Logger;
import app.core.video.media.callback.BitmapCallback;
import app.core.video.media.callback.SnapshotCallback;
import app.core.video.util.CloudManager;
import app.core.video.util.FileCleaner;
import app.core.video.ui.FileUtils2;
import video.ui.listener.SurfaceListener;
import app.core.video.ui.listener.Snapshotter;

import java.io.File;

public class CXTextureView extends TextureView implements Snapshotter, TextureView.SurfaceTextureListener, CloudManager.VideoParams {
    public CloudManager measurer;
    public Surface surface;
    public CloudManager.VideoParams paramsListener;

    public CXTextureView(Context context) {
        super(context);
        init();
    }

    public CXTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CXTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // This view is passed as both arguments, and it implements VideoParams. Any video-size
        // values the measurer reads from it therefore come through the getters below, which
        // forward to paramsListener.
        measurer = new CloudManager(this, this);
    }

    @Override
    public int getCurrentVideoWidth() {
        // Until setVideoParamsListener is called, every video query in this group answers 0.
        if (paramsListener != null) {
            return paramsListener.getCurrentVideoWidth();
        }

        return 0;
    }

    @Override
    public int getCurrentVideoHeight() {
        if (paramsListener != null) {
            return paramsListener.getCurrentVideoHeight();
        }

        return 0;
    }

    @Override
    public int getVideoSarNum() {
        if (paramsListener != null) {
            return paramsListener.getVideoSarNum();
        }

        return 0;
    }

    @Override
    public int getVideoSarDen() {
        if (paramsListener != null) {
            return paramsListener.getVideoSarDen();
        }

        return 0;
    }

    /**
     * The snapshot bitmaps are sized from the current view size, so a snapshot needs the view laid
     * out with a nonzero size, since Bitmap.createBitmap rejects zero dimensions.
     */
    @Override
    public int getSizeW() {
        return getWidth();
    }

    @Override
    public int getSizeH() {
        return getHeight();
    }

    @Override
    public void saveSnapshot(final File file, boolean argb8888, final SnapshotCallback callback) {
        BitmapCallback c = new BitmapCallback() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                if (bitmap == null) {
                    callback.onResult(false, file);
                } else {
                    FileCleaner.saveBitmap(bitmap, file);
                    callback.onResult(true, file);
                }
            }
        };

        if (argb8888) {
            c.onBitmap(getArgbBitmap());
        } else {
            c.onBitmap(getRgbBitmap());
        }
    }

    @Override
    public void snapshot(final BitmapCallback callback, boolean argb) {

        if (argb) {
            callback.onBitmap(getArgbBitmap());
        } else {
            callback.onBitmap(getRgbBitmap());
        }
    }

    @Override
    public Bitmap getRgbBitmap() {
        // getBitmap copies the current texture content into the fresh bitmap. getRotation is a
        // float compared exactly, so angles such as 180 or 45 are returned unrotated. For example,
        // a 1920x1080 view at rotation 90 yields a 1080x1920 bitmap.
        Bitmap bitmap = getBitmap(Bitmap.createBitmap(getSizeW(), getSizeH(), Bitmap.Config.RGB_565));
        if (getRotation() == 90 || getRotation() == 270) {
            bitmap = rotateBitmap((int)getRotation(), bitmap);
        }
        return bitmap;
    }

    @Override
    public Bitmap getArgbBitmap() {
        Bitmap bitmap = getBitmap(Bitmap.createBitmap(getSizeW(), getSizeH(), Bitmap.Config.ARGB_8888));
        if (getRotation() == 90 || getRotation() == 270) {
            bitmap = rotateBitmap((int)getRotation(), bitmap);
        }
        return bitmap;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        // The measurer receives the parent's specs, the rotation, the screen pixel size and the
        // configuration orientation, and its result is read back just below.
        measurer.measure(widthMeasureSpec, heightMeasureSpec, (int)getRotation(), screenWidth, screenHeight,
                getContext().getResources().getConfiguration().orientation);
        int width = measurer.getMeasuredWidth();
        int height = measurer.getMeasuredHeight();
        // The rotation is applied to the drawn view after layout, so the layout box swaps the
        // measured sides. A measured 1920x1080 at rotation 90 becomes a 1080x1920 box that shows
        // on screen as 1920x1080.
        if (getRotation() == 90 || getRotation() == 270) {
            setMeasuredDimension(height, width);
        } else {
            // EXACTLY specs make the view take the measurer's size regardless of the parent's
            // constraints.
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        }

        Logger.debug("onMeasure width : " + width + " " + "height : " + height + " "
                + screenWidth + "x" + screenHeight);
    }

    public SurfaceListener surfaceListener;

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A single Surface is created per available texture, and the later callbacks pass this
        // same instance.
        surface = new Surface(surfaceTexture);
        if (surfaceListener != null) {
            surfaceListener.onSurfaceCreated(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        if (surfaceListener != null) {
            surfaceListener.onSurfaceChanged(surface, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (surfaceListener != null) {
            surfaceListener.onSurfaceDestroyed(surface);
        }
        // Returning true tells TextureView to release the SurfaceTexture itself after this
        // callback.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        if (surfaceListener != null) {
            surfaceListener.onSurfaceUpdated(surface);
        }
    }

    @Override
    public View getRenderView() {
        return this;
    }

    @Override
    public void setICXSurfaceListener(SurfaceListener surfaceListener) {
        // This view registers itself as the texture listener and relays each event to the given
        // listener, which may be null; null leaves the events unforwarded.
        setSurfaceTextureListener(this);
        this.surfaceListener = surfaceListener;
    }

    @Override
    public SurfaceListener getICXSurfaceListener() {
        return surfaceListener;
    }

    @Override
    public void setRenderTransform(Matrix matrix) {
        setTransform(matrix);
    }

    @Override
    public void setVideoParamsListener(CloudManager.VideoParams videoParamsListener) {
        paramsListener = videoParamsListener;
    }

    public static CXTextureView create(Context context, ViewGroup parent, int rotation, SurfaceListener surfaceListener, CloudManager.VideoParams paramsListener) {
        // Clearing the parent makes the new view its only child.
        if (parent.getChildCount() > 0) {
            parent.removeAllViews();
        }

        CXTextureView view = new CXTextureView(context);
        view.setICXSurfaceListener(surfaceListener);
        view.setVideoParamsListener(paramsListener);
        view.setRotation(rotation);
        FileUtils2.addView(parent, view);

        return view;
    }

    /**
     * 旋转bitmap
     *
     * @param orientationDegree:旋转的角度
     */
    public static Bitmap rotateBitmap(int orientationDegree, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate((float) orientationDegree);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the source itself, for example at 0 degrees with an immutable
        // source. The source is therefore recycled only when a new bitmap was made, so the caller
        // never receives a recycled bitmap.
        if (rotatedBitmap != bitmap && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return rotatedBitmap;
    }
}
