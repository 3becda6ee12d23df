/*
 * Builds the replay control row: text buttons plus a SeekBar that stretches to fill the gaps. It
 * turns clicks and seeks into listener callbacks, and most controls call two listener methods back
 * to back, one per naming scheme. Play and speed keep local state (playing, speedIndex) and report
 * the new value. Seeking converts the bar's 0..1000 scale into milliseconds using the duration set
 * by setDuration, and setProgress does the reverse.
 */
package com.elnoren.mobile.valsazo;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The control bar of the replay screens: back, title, play/pause, progress bar with time, speed, swap video and
 * document, full screen, share, chat and lock. Each control reports to the listener (the two replay screens name
 * the callbacks differently; the unused ones are no-ops).
 */
public class RkReplayOperationLayout extends LinearLayout {

    /**
     * The speed button steps through these values in order and wraps from the last back to the
     * first. Index 0 matches the 1.0x label the button starts with.
     */
    public static final float[] SPEEDS = {1.0f, 1.25f, 1.5f, 2.0f};

    /**
     * Each callback defaults to a no-op. Where a control fires two of them, it fires them back to
     * back in the order they are declared here.
     */
    public interface OperationListener {
        default void onBackClick() {
        }

        default void onPlayPauseChanged(boolean isChecked) {
        }

        default void onPlayPauseToggled(boolean isPlaying) {
        }

        default void onSwapClick() {
        }

        default void onSwitchViewRequested() {
        }

        default void onShareClick() {
        }

        default void onShareClicked() {
        }

        default void onCloseClick() {
        }

        default void onRotateClick() {
        }

        default void onSeekTo(long position) {
        }

        default void seekToPosition(long positionMillis) {
        }

        default void onSeekDelta(float delta) {
        }

        default void onDragProgress(float deltaUnits) {
        }

        default void onSpeedChanged(float speed) {
        }

        default void setPlaybackSpeed(float speed) {
        }

        default void onVideoVisibilityChanged(boolean isVideoVisible) {
        }

        default void onDocVisibilityChanged(boolean visible) {
        }

        default void onMuteChanged(boolean mute) {
        }

        default void onSwitchChanged(boolean usingFront) {
        }

        default void onLoadingStateChanged(boolean loading) {
        }

        default void onBufferStateChanged(boolean buffering) {
        }
    }

    /**
     * Created and added in this order (the SeekBar between playView and timeView), which sets the
     * left-to-right order on screen.
     */
    private final TextView backView, titleView, playView, timeView, speedView, swapView, fullscreenView, shareView,
            chatView, lockView, moreView;
    private final SeekBar seekBar;
    private OperationListener listener;
    private boolean playing = true;
    /**
     * Index into SPEEDS. It starts at 0, matching the initial 1.0x label.
     */
    private int speedIndex;
    /**
     * Recording length in ms as given by the host. While it is 0, seeks report position 0 and
     * setProgress leaves the bar alone.
     */
    private long duration;

    public RkReplayOperationLayout(Context context) {
        this(context, null);
    }

    public RkReplayOperationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        backView = button(context, "<");
        titleView = button(context, "");
        playView = button(context, "||");
        seekBar = new SeekBar(context);
        // A fixed 1000-step scale: progress is a fraction of the duration in thousandths, not a
        // time in milliseconds.
        seekBar.setMax(1000);
        // Zero width with weight 1 makes the bar take all the space the wrap-content buttons leave
        // over.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        timeView = button(context, "");
        speedView = button(context, "1.0x");
        swapView = button(context, "\u21c4");
        fullscreenView = button(context, "\u26f6");
        shareView = button(context, "\u2197");
        chatView = button(context, "\u2709");
        lockView = button(context, "\u26bf");
        moreView = button(context, "\u22ef");
        backView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBackClick();
            }
        });
        playView.setOnClickListener(v -> {
            // Toggles before notifying, so both callbacks get the new state. Starting from
            // playing=true, the first click reports false.
            setPlaying(!playing);
            if (listener != null) {
                listener.onPlayPauseChanged(playing);
                listener.onPlayPauseToggled(playing);
            }
        });
        swapView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSwapClick();
                listener.onSwitchViewRequested();
            }
        });
        fullscreenView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCloseClick();
                listener.onRotateClick();
            }
        });
        shareView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onShareClick();
                listener.onShareClicked();
            }
        });
        speedView.setOnClickListener(v -> {
            // Worked cycle: from index 0 the next index is 1, giving 1.25 and the label 1.25x.
            // From index 3 (2.0), the modulo wraps back to 0 and the label 1.0x. Float
            // concatenation makes 1.0 read 1.0x, not 1x.
            speedIndex = (speedIndex + 1) % SPEEDS.length;
            float speed = SPEEDS[speedIndex];
            speedView.setText(speed + "x");
            if (listener != null) {
                listener.onSpeedChanged(speed);
                listener.setPlaybackSpeed(speed);
            }
        });
        // Only onStopTrackingTouch acts, so a drag reports one seek when the finger lifts, not one
        // seek per step.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Maps the bar back to ms. For duration 600000 and progress 250 of 1000: 600000 *
                // 250 / 1000 = 150000. Long arithmetic holds the product, and max(1, ...) avoids
                // dividing by a zero max.
                long position = duration * bar.getProgress() / Math.max(1, bar.getMax());
                if (listener != null) {
                    listener.onSeekTo(position);
                    listener.seekToPosition(position);
                }
            }
        });
    }

    private TextView button(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setPadding(16, 8, 16, 8);
        addView(view);
        return view;
    }

    /**
     * Keeps a single listener; each call replaces the previous one.
     */
    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    /**
     * Touches on the bar also go to the given listener. If that listener returns true, the
     * SeekBar's own handling of the touch is skipped.
     */
    public void setSeekBarTouchListener(View.OnTouchListener touchListener) {
        seekBar.setOnTouchListener(touchListener);
    }

    /**
     * Changes only the flag and the label, with no callback, so the host can reflect the player's
     * state.
     */
    public RkReplayOperationLayout setPlaying(boolean playing) {
        this.playing = playing;
        playView.setText(playing ? "||" : "\u25b6");
        return this;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Only stores the value; the bar does not move until the next setProgress call.
     */
    public RkReplayOperationLayout setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /** Position in ms; shown relative to the duration. */
    public RkReplayOperationLayout setProgress(long position) {
        // Skipped while duration is 0 to avoid dividing by zero. Positions past the end are
        // clamped: 90000 of 600000 gives 90000 * 1000 / 600000 = 150, and 700000 shows as 1000.
        if (duration > 0) {
            seekBar.setProgress((int) (Math.min(position, duration) * seekBar.getMax() / duration));
        }
        return this;
    }

    /**
     * Shown exactly as given; nothing here formats the time from position or duration.
     */
    public RkReplayOperationLayout setTimeText(CharSequence text) {
        timeView.setText(text);
        return this;
    }

    public RkReplayOperationLayout setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    public RkReplayOperationLayout setTitleText(CharSequence title) {
        return setTitle(title);
    }

    /**
     * Uses GONE, so a hidden control frees its space and the SeekBar's weight widens the bar into
     * it. Several public setters are two names for the same view.
     */
    private RkReplayOperationLayout show(View view, boolean show) {
        view.setVisibility(show ? VISIBLE : GONE);
        return this;
    }

    public RkReplayOperationLayout setBackVisible(boolean visible) {
        return show(backView, visible);
    }

    public RkReplayOperationLayout setShareVisible(boolean visible) {
        return show(shareView, visible);
    }

    public RkReplayOperationLayout setShowShareMenu(boolean visible) {
        return show(shareView, visible);
    }

    public RkReplayOperationLayout setShowMoreMenu(boolean visible) {
        return show(moreView, visible);
    }

    public RkReplayOperationLayout setSwapVisible(boolean visible) {
        return show(swapView, visible);
    }

    public RkReplayOperationLayout setSwitchButtonVisible(boolean visible) {
        return show(swapView, visible);
    }

    public RkReplayOperationLayout setFullScreenButtonVisible(boolean visible) {
        return show(fullscreenView, visible);
    }

    public RkReplayOperationLayout setChatVisible(boolean visible) {
        return show(chatView, visible);
    }

    public RkReplayOperationLayout setLockVisible(boolean visible) {
        return show(lockView, visible);
    }
}
