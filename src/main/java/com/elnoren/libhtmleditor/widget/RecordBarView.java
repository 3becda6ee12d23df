/*
 * Builds the whole bar in code and adds children left to right in constructor order, so the order
 * of the label calls is the on-screen order. setRecordStatus starts a session and the dot's
 * blinking. refreshStatus switches to the paused look. reset clears time, volume and dot. Callers
 * update timeText and volumeView directly. RecordingDotView blinks itself with a posted Runnable,
 * and VolumeView draws a bar whose length follows the clamped volume.
 */
package com.elnoren.libhtmleditor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bar shown over the note editor while a voice note is recorded or speech is dictated: a blinking dot (recording),
 * a "paused" label, elapsed time, a volume meter and stop/resume/close buttons.
 * Status: STATUS_DICTATE (1000, speech recognition) or STATUS_RECORD (1001, voice recording).
 */
public class RecordBarView extends LinearLayout {
    public static final int STATUS_DICTATE = 1000;
    public static final int STATUS_RECORD = 1001;

    public final RecordingDotView recordingView;
    public final TextView pauseView;
    public final TextView timeText;
    public final TextView durationView;
    public final VolumeView volumeView;
    public final TextView recordView;
    public final TextView stopButton;
    public final TextView resumeButton;
    public final TextView closeView;

    private int recordStatus = STATUS_RECORD;
    private boolean paused;

    public RecordBarView(Context context) {
        this(context, null);
    }

    public RecordBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(8);
        setPadding(pad, pad / 2, pad, pad / 2);
        recordingView = new RecordingDotView(context);
        // The dot is a fixed 12dp square, so onDraw's radius comes out at 6dp.
        addView(recordingView, new LayoutParams(dp(12), dp(12)));
        pauseView = label(context, "||");
        pauseView.setVisibility(GONE);
        timeText = label(context, "00:00");
        // durationView is the same TextView as timeText, not a second label, so text set through
        // either shows in the one place.
        durationView = timeText;
        volumeView = new VolumeView(context);
        // Width 0 with weight 1 makes the meter take all the space the labels leave, so it grows
        // or shrinks as buttons are hidden or shown.
        addView(volumeView, new LayoutParams(0, dp(16), 1f));
        // setRecordStatus shows exactly one of recordView (dictation) and stopButton (recording).
        recordView = label(context, "\u25CF");
        stopButton = label(context, "\u25A0");
        resumeButton = label(context, "\u25B6");
        resumeButton.setVisibility(GONE);
        closeView = label(context, "\u00D7");
    }

    private TextView label(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setPadding(dp(6), 0, dp(6), 0);
        addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return tv;
    }

    private int dp(int v) {
        // Rounds to the nearest pixel: at density 2.625, dp(12) is 31.5 + 0.5 = 32.
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    public int getRecordStatus() {
        return recordStatus;
    }

    /** Switches between dictation (1000: no stop/resume, only close) and voice recording (1001). */
    public void setRecordStatus(int status) {
        this.recordStatus = status;
        paused = false;
        // Any status other than 1001 is treated as dictation, and paused is cleared so each new
        // session starts unpaused.
        boolean record = status == STATUS_RECORD;
        stopButton.setVisibility(record ? VISIBLE : GONE);
        resumeButton.setVisibility(GONE);
        recordView.setVisibility(record ? GONE : VISIBLE);
        pauseView.setVisibility(GONE);
        recordingView.setVisibility(VISIBLE);
        // start does nothing while the dot is already blinking, so calling this twice doesn't
        // queue a second timer.
        recordingView.start();
    }

    /** Shows the paused state of a recording (resume instead of the blinking dot). */
    public void refreshStatus() {
        paused = true;
        // Stops blinking and leaves the dot in its on state before hiding it, so a later start
        // begins from a visible dot.
        recordingView.reset();
        recordingView.setVisibility(GONE);
        pauseView.setVisibility(VISIBLE);
        // In dictation there is no resume button, so only the paused label changes.
        resumeButton.setVisibility(recordStatus == STATUS_RECORD ? VISIBLE : GONE);
    }

    public boolean isPaused() {
        return paused;
    }

    /** Back to the idle look: time 00:00, no volume, dot stopped. */
    public void reset() {
        paused = false;
        timeText.setText("00:00");
        volumeView.setVolume(0);
        // reset leaves the dot's visibility alone, so a dot hidden by refreshStatus stays hidden
        // until setRecordStatus shows it.
        recordingView.reset();
        pauseView.setVisibility(GONE);
        resumeButton.setVisibility(GONE);
    }

    /** Red dot that blinks every half second while recording. */
    public static class RecordingDotView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean running;
        private boolean on = true;
        private final Runnable blink = new Runnable() {
            @Override
            public void run() {
                // Flips on each tick and re-posts only while running, so clearing running is what
                // ends the loop.
                on = !on;
                invalidate();
                if (running) {
                    postDelayed(this, 500);
                }
            }
        };

        public RecordingDotView(Context context) {
            super(context);
            paint.setColor(Color.RED);
        }

        public void start() {
            if (!running) {
                running = true;
                // The first toggle comes after 500 ms, so the dot stays solid for the first half
                // second.
                postDelayed(blink, 500);
            }
        }

        public boolean isRunning() {
            return running;
        }

        public void reset() {
            running = false;
            on = true;
            // Without removing the pending callback, a queued blink could still fire once after
            // reset, flip the dot off and leave it hidden.
            removeCallbacks(blink);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (on) {
                // The radius is half the smaller side, so the circle fills a square view and still
                // fits inside a non-square one.
                float r = Math.min(getWidth(), getHeight()) / 2f;
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
            }
        }
    }

    /** Horizontal meter of the input volume (0..100 dB scaled to the width). */
    public static class VolumeView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private double volume;

        public VolumeView(Context context) {
            super(context);
            paint.setColor(0xff3d82f2);
        }

        public void setVolume(double volume) {
            // Clamps to 0..100, e.g. 130 becomes 100 and -5 becomes 0.
            this.volume = Math.max(0, Math.min(100, volume));
            invalidate();
        }

        public double getVolume() {
            return volume;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The bar length is volume percent of the width: 40 on a 200px view gives 80px, drawn
            // across the middle third of the height.
            float w = (float) (getWidth() * volume / 100.0);
            canvas.drawRect(0, getHeight() / 3f, w, getHeight() * 2f / 3f, paint);
        }
    }
}
