/*
 * Wraps the render view host that initRender creates and forwards view operations to it: rotation,
 * layout, invalidation, matrix transform, aspect ratio, subtitle loading and frame capture. Most
 * methods do nothing, or return null or 0, until initRender has run. getRenderLayoutParams and
 * getRotation2 skip that check, so they need initRender first. The static helpers size and center
 * a child view from PlayerState's screen orientation.
 */
package video.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.elnoren.videoplayer.view.CXTextureView;

import app.core.video.util.CloudManager;
import app.player.common.PlayerState;
import app.player.video.base.listener.AspectRatioOption;
import app.player.video.base.listener.SubtitleLoadCallback;
import video.ui.listener.RenderViewHost;
import video.ui.listener.SurfaceListener;

import java.io.File;

/**
 * 对视频视图层的控制
 */
public class VideoRenderWrapper {

    public VideoRenderWrapper() {
    }

    /**
     * Null until initRender; each call to initRender replaces it.
     */
    public RenderViewHost renderHost;

    /**
     * Adds the view centered, with width and height both set from getRenderLayoutSize. Parents
     * that are neither RelativeLayout nor FrameLayout are left unchanged and the view is not
     * added.
     */
    public static void addCenteredView(final ViewGroup parent, View view) {
        final int size = getRenderLayoutSize();
        if (parent instanceof RelativeLayout) {
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            parent.addView(view, layoutParams);
        } else if (parent instanceof FrameLayout) {
            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
            layoutParams.gravity = Gravity.CENTER;
            parent.addView(view, layoutParams);
        }
    }

    /**
     * Example: ORIENTATION_LANDSCAPE (2) gives WRAP_CONTENT, while ORIENTATION_AUTO (0) gives
     * MATCH_PARENT.
     */
    public static int getRenderLayoutSize() {
        return PlayerState.getScreenOrientation() != PlayerState.ORIENTATION_AUTO ?
                ViewGroup.LayoutParams.WRAP_CONTENT :
                ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public void setRotation2(float value) {
        if (renderHost != null) {
            final View playerView = renderHost.getRenderView();
            playerView.setRotation(value);
        }
    }

    /**
     * No null check: this requires initRender to have run.
     */
    public ViewGroup.LayoutParams getRenderLayoutParams() {
        return renderHost.getRenderView().getLayoutParams();
    }

    /**
     * No null check: this requires initRender to have run.
     */
    public float getRotation2() {
        return renderHost.getRenderView().getRotation();
    }

    public View getRenderView() {
        if (renderHost != null) {
            return renderHost.getRenderView();
        } else {
            return null;
        }
    }

    public int getRenderWidth() {
        return renderHost != null ? renderHost.getRenderView().getWidth() : 0;
    }

    public Bitmap captureBitmap() {
        // No capture is attempted while getSizeW or getSizeH is zero or negative.
        if (renderHost == null || renderHost.getSizeW() <= 0 || renderHost.getSizeH() <= 0) {
            return null;
        }
        return renderHost.captureBitmap();
    }

    /**
     * Returns null in every case; only the clear on the host happens, and only when the host has
     * positive sizes.
     */
    public Bitmap clearCapture() {
        if (renderHost == null || renderHost.getSizeW() <= 0 || renderHost.getSizeH() <= 0) {
            return null;
        }
        renderHost.clearCapture();
        return null;
    }

    public void invalidateRender() {
        if (renderHost != null) {
            renderHost.getRenderView().invalidate();
        }
    }

    public void requestRenderLayout() {
        if (renderHost != null) {
            renderHost.getRenderView().requestLayout();
        }
    }

    public int getRenderHeight() {
        return renderHost != null ? renderHost.getRenderView().getHeight() : 0;
    }

    public void setLayoutParams2(ViewGroup.LayoutParams params) {
        if (renderHost != null) {
            renderHost.getRenderView().setLayoutParams(params);
        }
    }

    public void initRender(final Context context, final ViewGroup parent, final int position,
                           final SurfaceListener listener, final CloudManager.VideoParams callback) {
        // Builds a CXTextureView inside parent at the given position and keeps it as the host.
        renderHost = CXTextureView.create(context, parent, position, listener, callback);
    }

    public void setRenderTransform(final Matrix transform) {
        if (renderHost != null) {
            renderHost.setRenderTransform(transform);
        }
    }

    /**
     * Defaults to no animation.
     */
    public void setAspectRatio(AspectRatioOption option) {
        setAspectRatio(option, false);
    }

    public void setAspectRatio(AspectRatioOption option, boolean animate) {
        if (renderHost != null) {
            renderHost.setAspectRatio(option, animate);
        }
    }

    /**
     * Defaults to animate false.
     */
    public void loadSubtitle(final File subtitleFile, SubtitleLoadCallback callback) {
        loadSubtitle(subtitleFile, false, callback);
    }

    public void loadSubtitle(final File subtitleFile, boolean animate, SubtitleLoadCallback callback) {
        if (renderHost != null) {
            renderHost.loadSubtitle(subtitleFile, animate, callback);
        }
    }
}
