/*
 * Draws a round floating button in its own overlay window at the right edge of the screen; a tap
 * is passed to the OnSwitchListener, and the owner switches the glyph between playing and idle.
 * setup adds the view to the WindowManager, show and hide then only toggle visibility, and dismiss
 * removes the window. If the window can't be added, the button stays detached and isShowing
 * reports false.
 */
package com.elnoren.mobile.audioplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

/**
 * The small round button left floating when the player bar is minimised; a tap brings the bar
 * back. It shows whether something is playing.
 */
public class AudioPlayerFloatSwitch extends TextView {

    public interface OnSwitchListener {
        void onSwitch();
    }

    private WindowManager windowManager;
    private boolean attached;
    private OnSwitchListener switchListener;

    public AudioPlayerFloatSwitch(Context context) {
        super(context);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.parseColor("#3F9CFA"));
        setBackground(background);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(18);
        // Starts with the idle glyph so the button has text before any playback state arrives.
        showIdleState();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before a listener is set does nothing.
                if (switchListener != null) {
                    switchListener.onSwitch();
                }
            }
        });
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        this.switchListener = listener;
    }

    /** Attaches the button at the right edge of the screen; visible tells whether it starts shown. */
    public void setup(boolean visible) {
        // 48 dp in pixels, e.g. 96 at density 2.0, so the circle has the same physical size on
        // each screen.
        int size = dp(48);
        attach(overlayParams(size, size, Gravity.END | Gravity.CENTER_VERTICAL));
        setVisibility(visible ? VISIBLE : GONE);
    }

    public void showPlayingState() {
        setText("\u266B");
    }

    public void showIdleState() {
        setText("\u266A");
    }

    private WindowManager.LayoutParams overlayParams(int width, int height, int gravity) {
        // Overlay windows use TYPE_SYSTEM_ALERT below Android O and TYPE_APPLICATION_OVERLAY from
        // O on; FLAG_NOT_FOCUSABLE leaves key input and focus to the app windows beneath.
        int type = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
        params.gravity = gravity;
        return params;
    }

    private void attach(WindowManager.LayoutParams params) {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        try {
            windowManager.addView(this, params);
            attached = true;
        } catch (RuntimeException e) {
            // Without the overlay permission the window can't be shown; playback goes on.
            attached = false;
        }
    }

    public void dismiss() {
        // removeView throws for a view the WindowManager does not hold, so the attached flag
        // guards the call and makes a repeated dismiss a no-op.
        if (attached && windowManager != null) {
            windowManager.removeView(this);
            attached = false;
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        // A button hidden with hide and one whose window failed to attach both count as not
        // showing.
        return attached && getVisibility() == VISIBLE;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 48 at density 2.75 gives 132 + 0.5, truncated to 132.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
