/*
 * Keeps a cover image over this video GL surface in step with what the surface is drawing.
 * surfaceStatus moves between three values: onSurfaceChanged sets 0, a matching SurfaceEvent from
 * EventBus sets 2, and onDrawFrame consumes either one and sets 1. On 0 the next frame hides the
 * cover. On 2 the next frame reads the surface into a bitmap and shows it on the cover. The view
 * is registered on EventBus only while it is attached to a window.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.log.Logger;
import app.gl.capture.GlScreenshot;
import app.common.gl.capture.event.SurfaceEvent;
import app.util2.ImageLoader2;

import io.agora.rtc.video.ViEAndroidGLES20;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OnlineCourseSurfaceView extends ViEAndroidGLES20 {
    public ImageView surfaceCover;
    /**
     * 0 means the next frame should hide the cover, 2 means the next frame should snapshot into
     * the cover, and 1 means nothing is pending.
     */
    public volatile int surfaceStatus = 0;
    private final Object statusLock = new Object();
    /**
     * A no-arg Handler is bound to the looper of the thread that builds the view, and the cover is
     * changed only through posts to it, not from the GL draw callback.
     */
    public Handler handler = new Handler();

    public OnlineCourseSurfaceView(Context context) {
        super(context);
    }

    @Subscribe
    public void beforeUpdateView(SurfaceEvent surfaceEvent) {
        // Reacts only to events raised from the same Context as the parent, so views on other
        // screens ignore them.
        if (getParent() != null && surfaceEvent.getContext() == ((ViewGroup) getParent()).getContext()) {
            if (surfaceCover != null) {
                synchronized (statusLock) {
                    surfaceStatus = 2;
                }
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Logger.info("OnlineCourseSurfaceView", "draw");
        super.draw(canvas);
    }

    @Override
    public void onAttachedToWindow() {
        Logger.info("OnlineCourseSurfaceView", "onAttachedToWindow");
        // Registration is undone in onDetachedFromWindow, so events reach only attached views.
        EventBus.getDefault().register(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        Logger.info("OnlineCourseSurfaceView", "onDetachedFromWindow");
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
        int status;
        // Reading the status and advancing it to 1 under one lock means each 0 or 2 is acted on by
        // exactly one frame. A 2 set after this block stays pending for the next frame.
        synchronized (statusLock) {
            status = surfaceStatus;
            if (status == 0 || status == 2) {
                surfaceStatus = 1;
            }
        }
        if (status == 0) {
            // The cover is hidden only if it exists and its activity is not destroyed when the
            // post runs.
            handler.post(() -> {
                if (surfaceCover != null && !ImageLoader2.isActivityDestroyed(surfaceCover.getContext())) {
                    surfaceCover.setVisibility(View.GONE);
                }
            });
        } else if (status == 2) {
            if (surfaceCover != null) {
                Logger.info("OnlineCourseSurfaceView", "onDrawFrame:surfaceChangedStatus == 2");
                // The bitmap is captured on this draw thread right after super.onDrawFrame, so the
                // cover shows the frame just rendered.
                Bitmap bitmap = GlScreenshot.readSurfaceBitmap(OnlineCourseSurfaceView.this);
                handler.post(() -> {
                    if (!ImageLoader2.isActivityDestroyed(surfaceCover.getContext())) {
                        surfaceCover.setImageBitmap(bitmap);
                        surfaceCover.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Logger.info("OnlineCourseSurfaceView", "onSurfaceChanged");
        // Resetting to 0 makes the first frame drawn at the new size hide the cover again.
        surfaceStatus = 0;
        super.onSurfaceChanged(gl, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Logger.info("OnlineCourseSurfaceView", "onSurfaceCreated");
        super.onSurfaceCreated(gl, config);
    }

    /**
     * Without a cover, status 2 is never set and snapshots are skipped.
     */
    public void setSufaceCover(ImageView surfaceCover) {
        this.surfaceCover = surfaceCover;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.info("OnlineCourseSurfaceView", "surfaceCreated");
        super.surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.info("OnlineCourseSurfaceView", "surfaceDestroyed");
        super.surfaceDestroyed(holder);
    }

}
