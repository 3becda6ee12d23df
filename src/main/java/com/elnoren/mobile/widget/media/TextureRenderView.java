/*
 * Keeps the last valid video size, sample aspect ratio and rotation, and on each change asks for a
 * new layout so onMeasure can work out its size again. It listens to its own surface texture and
 * passes creation, size change and destruction on to every registered RenderCallback, each time
 * with a fresh Holder. A Holder binds a player to a new Surface over the texture held at the
 * moment of binding. When there is no texture it binds no surface, so binding before the texture
 * is available, or after it is destroyed, detaches the player.
 */
package com.elnoren.mobile.widget.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.core.main.widget.media.RenderView;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * RenderView on a TextureView: measures itself to the largest size that keeps the video's display
 * aspect (sample aspect ratio and a 90/270 degree rotation included) within what the parent
 * offers, and hands its surface texture to the registered callbacks.
 */
public class TextureRenderView extends TextureView implements RenderView, TextureView.SurfaceTextureListener {

    /**
     * Copied before each dispatch, so a callback may add or remove callbacks while it is being
     * notified.
     */
    private final List<RenderCallback> callbacks = new ArrayList<>();
    private int videoWidth;
    private int videoHeight;
    private int sarNum;
    private int sarDen;
    private int rotation;
    /**
     * Set while the texture is available and cleared when it is destroyed. Together with the two
     * sizes below it lets callbacks that register late catch up.
     */
    private SurfaceTexture surfaceTexture;
    private int surfaceWidth;
    private int surfaceHeight;

    public TextureRenderView(Context context) {
        this(context, null);
    }

    public TextureRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean shouldWaitForResize() {
        return false;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        // Sizes that are not positive are ignored and the previous size is kept. Until a valid
        // size arrives, onMeasure takes the whole space offered.
        if (videoWidth > 0 && videoHeight > 0) {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            requestLayout();
        }
    }

    @Override
    public void setVideoSampleAspectRatio(int sarNum, int sarDen) {
        if (sarNum > 0 && sarDen > 0) {
            this.sarNum = sarNum;
            this.sarDen = sarDen;
            requestLayout();
        }
    }

    @Override
    public void setVideoRotation(int degree) {
        // The view itself is rotated. onMeasure swaps the axes only for exactly 90 or 270, so
        // other angles are drawn rotated but measured as if unrotated.
        rotation = degree;
        setRotation(degree);
        requestLayout();
    }

    /** Only the fit-in-parent mode (0) is used. */
    @Override
    public void setAspectRatio(int aspectRatio) {
        requestLayout();
    }

    @Override
    public void addRenderCallback(@NonNull RenderCallback callback) {
        callbacks.add(callback);
        // A callback added after the texture became available gets the created and changed events
        // at once, with the last known size.
        if (surfaceTexture != null) {
            callback.onSurfaceCreated(new Holder(), surfaceWidth, surfaceHeight);
            callback.onSurfaceChanged(new Holder(), 0, surfaceWidth, surfaceHeight);
        }
    }

    @Override
    public void removeRenderCallback(@NonNull RenderCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes are taken from the specs whatever their mode. Example: a 1920x1080 video with
        // square samples and 1080x1920 offered gives an aspect of 1.78, so the view is 1080 wide
        // and 607 high. Rotated 90, the aspect becomes 0.5625 and the axes swap to 1920x1080; the
        // width is cut to 607, so the view measures 607x1080, which the rotation shows as
        // 1080x607.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            float aspect = videoWidth * (sarNum > 0 && sarDen > 0 ? (float) sarNum / sarDen : 1f) / videoHeight;
            if (rotation == 90 || rotation == 270) {
                aspect = 1f / aspect;
                int swap = width;
                width = height;
                height = swap;
            }
            if (width > height * aspect) {
                width = (int) (height * aspect);
            } else {
                height = (int) (width / aspect);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceTexture = surface;
        surfaceWidth = width;
        surfaceHeight = height;
        for (RenderCallback callback : new ArrayList<>(callbacks)) {
            callback.onSurfaceCreated(new Holder(), width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        for (RenderCallback callback : new ArrayList<>(callbacks)) {
            callback.onSurfaceChanged(new Holder(), 0, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        for (RenderCallback callback : new ArrayList<>(callbacks)) {
            callback.onSurfaceDestroyed(new Holder());
        }
        surfaceTexture = null;
        // Returning true lets TextureView release the texture itself once it is destroyed.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private class Holder implements RenderHolder {
        @NonNull
        @Override
        public RenderView getRenderView() {
            return TextureRenderView.this;
        }

        @Override
        public void bindToMediaPlayer(IMediaPlayer mp) {
            if (mp != null) {
                mp.setSurface(surfaceTexture == null ? null : new Surface(surfaceTexture));
            }
        }
    }
}
