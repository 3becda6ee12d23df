/*
 * Builds a 52dp overlay window holding an image, placed at the right edge halfway down the screen,
 * which the user can drag up and down or tap. init must run before setLogo and show, because it
 * creates the logo view and fills the window params that show, dragging and hide use. The showing
 * flag records whether the view is currently added to the WindowManager and guards against adding
 * or removing it twice.
 */
package com.elnoren.mobile.webapp.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * The small floating button (the reading subject's logo) shown over other screens while a subject is
 * being read; the user can drag it along the screen edge, and a tap opens the subject again.
 */
public class ReadSubjectFloatView extends FrameLayout {

    /** Told when the user taps the floating button. */
    public interface OnFloatClickListener {
        void onFloatClick();
    }

    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private ImageView logoView;
    private OnFloatClickListener clickListener;
    /**
     * True only between a successful addView and hide.
     */
    private boolean showing;
    /**
     * The raw touch y and the window y at ACTION_DOWN, so that each later move becomes an offset
     * from where the drag started.
     */
    private float downRawY;
    private int downY;
    private boolean dragged;

    public ReadSubjectFloatView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void init() {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
        logoView = new ImageView(getContext());
        logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(logoView, new LayoutParams(size, size));
        params.width = size;
        params.height = size;
        // With gravity END|TOP, params.y counts from the top edge, so a drag changes only y and
        // the button stays at the right edge.
        params.gravity = Gravity.END | Gravity.TOP;
        params.y = getResources().getDisplayMetrics().heightPixels / 2;
        params.format = PixelFormat.TRANSLUCENT;
        // Not focusable, so key input and focus stay with the window underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Android O and later require TYPE_APPLICATION_OVERLAY; older versions use TYPE_PHONE.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downRawY = event.getRawY();
                        downY = params.y;
                        dragged = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        int dy = (int) (event.getRawY() - downRawY);
                        // A 10 px threshold separates a tap from a drag. Once it is passed,
                        // dragged stays true until the next DOWN, so the UP that follows is not a
                        // click. For example, down at raw y 400 and a move to 415 give dy 15, and
                        // params.y becomes downY + 15.
                        if (Math.abs(dy) > 10) {
                            dragged = true;
                            params.y = downY + dy;
                            // The layout is updated only while the view is added, because the
                            // WindowManager rejects updates for a view it does not hold.
                            if (showing) {
                                windowManager.updateViewLayout(ReadSubjectFloatView.this, params);
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (!dragged && clickListener != null) {
                            clickListener.onFloatClick();
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    public void setLogo(String logoUrl) {
        // Empty URLs and calls made before init are ignored. The application context keeps the
        // image load from being tied to an activity.
        if (logoView != null && !TextUtils.isEmpty(logoUrl)) {
            Glide.with(getContext().getApplicationContext()).load(logoUrl).into(logoView);
        }
    }

    public void setOnClickListener(OnFloatClickListener listener) {
        this.clickListener = listener;
    }

    public void show() {
        if (showing) {
            return;
        }
        try {
            windowManager.addView(this, params);
            showing = true;
        } catch (Exception e) {
            // overlay permission missing: the button stays hidden
            e.printStackTrace();
        }
    }

    public void hide() {
        if (!showing) {
            return;
        }
        try {
            windowManager.removeView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // showing is cleared even when removeView failed, so a later show tries to add the view
        // again.
        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }

    public void release() {
        hide();
        clickListener = null;
    }
}
