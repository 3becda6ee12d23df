/*
 * Draws a small overlay bar through the WindowManager of the application context, so it stays
 * above other windows. setup builds the views once and, when asked, attaches them. showRecording,
 * showPaused and updateText only change views already built and do nothing before the first setup.
 * The single listener is read at click time, so it may be set before or after setup. destroy
 * detaches the bar and drops the root view and listener, so the next setup builds a new bar.
 */
package com.elnoren.mobile.course.screenRecorder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The overlay bar shown over every screen while the screen is recorded: the recording's state (recording in
 * red, paused in grey), the name of the PPT being recorded, and a stop button.
 */
public class ScreenCaptureFloatWindow {
    private final Context context;
    private final WindowManager windowManager;
    private LinearLayout rootView;
    private TextView statusView;
    private TextView nameView;
    private FloatWindowListener listener;
    /**
     * Tracks whether rootView is added to the window manager, so setup never adds it twice and
     * destroy removes it only when it is on screen.
     */
    private boolean attached;

    public interface FloatWindowListener {
        void onStop();

        void onClick();
    }

    public ScreenCaptureFloatWindow(Context context) {
        this.context = context.getApplicationContext();
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    }

    /** Builds the bar and, when show is true, puts it on the screen. */
    public void setup(boolean show) {
        if (rootView == null) {
            rootView = new LinearLayout(context);
            rootView.setOrientation(LinearLayout.HORIZONTAL);
            rootView.setGravity(Gravity.CENTER_VERTICAL);
            // 0xCC000000 is black at about 80% opacity (alpha 204 of 255).
            rootView.setBackgroundColor(0xCC000000);
            statusView = new TextView(context);
            statusView.setTextColor(Color.WHITE);
            nameView = new TextView(context);
            nameView.setTextColor(Color.WHITE);
            // Padding is in pixels, not dp.
            nameView.setPadding(16, 0, 16, 0);
            Button stopButton = new Button(context);
            stopButton.setText("结束");
            stopButton.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onStop();
                }
            });
            rootView.addView(statusView);
            rootView.addView(nameView);
            rootView.addView(stopButton);
            rootView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick();
                }
            });
            // A freshly built bar starts in the recording state.
            showRecording();
        }
        if (show && !attached && windowManager != null) {
            // Apps cannot use TYPE_PHONE from Android O on and need TYPE_APPLICATION_OVERLAY
            // there. Either way, addView needs the draw-over-other-apps permission. NOT_FOCUSABLE
            // lets key input go to the window underneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            // Top and end, i.e. the top-right corner in left-to-right layouts.
            params.gravity = Gravity.TOP | Gravity.END;
            windowManager.addView(rootView, params);
            attached = true;
        }
    }

    public void setOnClickListener(FloatWindowListener listener) {
        this.listener = listener;
    }

    public void showRecording() {
        if (statusView != null) {
            statusView.setText("录制中");
            statusView.setBackgroundColor(Color.RED);
        }
    }

    public void showPaused() {
        if (statusView != null) {
            statusView.setText("已暂停");
            statusView.setBackgroundColor(Color.GRAY);
        }
    }

    /** Shows the name of what is being recorded, e.g. the current PPT. */
    public void updateText(String text) {
        if (nameView != null) {
            nameView.setText(text);
        }
    }

    public void destroy() {
        if (attached && windowManager != null) {
            windowManager.removeView(rootView);
        }
        attached = false;
        // Nulling rootView makes the next setup build a new bar.
        rootView = null;
        listener = null;
    }
}
