/*
 * Builds the player bar in code and shows it in its own overlay window at the bottom of the
 * screen. setup builds the full set of controls and setup2 the reduced one; both create the views
 * that setTitle, setProgress, updateTimer and updateStatus later change, and those methods do
 * nothing before a setup runs. Button taps and the end of a seek-bar drag are only forwarded to
 * the PlayCallbacks and OperationCallbacks the owner set; the owner in turn calls
 * showPlayingState, showPausedState or showStoppedState to switch the play button and notify the
 * OnStateChangeListener.
 */
package com.elnoren.mobile.audioplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.api.OperationCallbacks;
import app.api.PlayCallbacks;

/**
 * The player bar floating over the app while an audio plays: title, time, a seek bar and the
 * play/pause, previous, next, playlist, minimise and close buttons. NORMAL shows all of them,
 * SIMPLE only the title, the seek bar and play/pause.
 */
public class AudioPlayerFloatWindow extends LinearLayout {

    /**
     * Fixed at construction and returned by getTheme; which buttons appear is decided by whether
     * setup or setup2 runs.
     */
    public enum Theme {
        NORMAL, SIMPLE
    }

    public interface OnStateChangeListener {
        void onStateChanged(boolean visible);
    }

    private final Theme theme;
    private WindowManager windowManager;
    private boolean attached;
    private AudioPlayerController controller;
    private PlayCallbacks playCallbacks;
    private OperationCallbacks operationCallbacks;
    private OnStateChangeListener stateChangeListener;
    private TextView titleView;
    private TextView timeView;
    private TextView playButton;
    private SeekBar seekBar;
    private boolean playing;

    public AudioPlayerFloatWindow(Context context, Theme theme) {
        super(context);
        this.theme = theme;
        setOrientation(VERTICAL);
        // The semi-transparent background shows through because overlayParams asks for an
        // RGBA_8888 window.
        setBackgroundColor(Color.parseColor("#F2FFFFFF"));
        setPadding(dp(12), dp(8), dp(12), dp(8));
    }

    public Theme getTheme() {
        return theme;
    }

    public void setPlayCallbacks(PlayCallbacks playCallbacks) {
        this.playCallbacks = playCallbacks;
    }

    public void setOperationCallbacks(OperationCallbacks operationCallbacks) {
        this.operationCallbacks = operationCallbacks;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    /** Builds the full bar and attaches it at the bottom of the screen. */
    public void setup(AudioPlayerController controller) {
        build(controller, true);
    }

    /** Builds the simple bar and attaches it at the bottom of the screen. */
    public void setup2(AudioPlayerController controller) {
        build(controller, false);
    }

    private TextView button(String text, OnClickListener listener) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(18);
        view.setTextColor(Color.parseColor("#3F9CFA"));
        view.setPadding(dp(10), dp(4), dp(10), dp(4));
        view.setOnClickListener(listener);
        return view;
    }

    /**
     * The order of addView calls sets the layout: title, seek bar, then a row with the time text
     * and the buttons after it. With full false, previous, next, playlist and minimise are left
     * out, so only play/pause and close remain. The window is attached last, once every child view
     * exists, and each call appends a new set of child views.
     */
    private void build(AudioPlayerController controller, boolean full) {
        this.controller = controller;
        titleView = new TextView(getContext());
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setSingleLine(true);
        addView(titleView);
        seekBar = new SeekBar(getContext());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Only the end of a drag is sent, as one seek to the final progress, in the same
                // units as the total given to setProgress; progress set by setProgress itself
                // never reaches onSeek.
                if (playCallbacks != null) {
                    playCallbacks.onSeek(bar.getProgress());
                }
            }
        });
        addView(seekBar);
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setGravity(Gravity.CENTER_VERTICAL);
        timeView = new TextView(getContext());
        timeView.setTextColor(Color.parseColor("#999999"));
        // Width 0 with weight 1 lets the time text take all the space the buttons leave, which
        // pushes them to the right end.
        buttons.addView(timeView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        if (full) {
            buttons.addView(button("\u23EE", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (playCallbacks != null) {
                        playCallbacks.onPrevious();
                    }
                }
            }));
        }
        playButton = button("\u25B6", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playCallbacks != null) {
                    playCallbacks.onPlay();
                }
            }
        });
        buttons.addView(playButton);
        if (full) {
            buttons.addView(button("\u23ED", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (playCallbacks != null) {
                        playCallbacks.onNext();
                    }
                }
            }));
            buttons.addView(button("\u2630", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (operationCallbacks != null) {
                        operationCallbacks.onShowPlaylist();
                    }
                }
            }));
            buttons.addView(button("\u2013", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (operationCallbacks != null) {
                        operationCallbacks.onMinimize();
                    }
                }
            }));
        }
        buttons.addView(button("\u2715", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operationCallbacks != null) {
                    // Close passes true to onClose in both themes.
                    operationCallbacks.onClose(true);
                }
            }
        }));
        addView(buttons);
        attach(overlayParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setProgress(int current, int total) {
        if (seekBar == null) {
            return;
        }
        // Negative values are clamped to 0, and max is set before progress so the new progress is
        // not clipped to the old max; format clamps too, so a total of -1 shows as 00:00.
        seekBar.setMax(Math.max(total, 0));
        seekBar.setProgress(Math.max(current, 0));
        timeView.setText(format(current) + " / " + format(total));
    }

    /** The countdown of the sleep timer, in ms left (0 or less hides it). */
    public void updateTimer(long remaining) {
        // Writes over the same text setProgress uses, so the next progress update replaces the
        // countdown; e.g. 90000 ms shows 01:30, and 0 or less leaves the text as it is.
        if (timeView != null && remaining > 0) {
            timeView.setText(format((int) remaining));
        }
    }

    /** A MediaPlayer info (what, extra): buffering shows as a waiting state. */
    public void updateStatus(int status, int extra) {
        if (titleView == null) {
            return;
        }
        // 701 is MediaPlayer.MEDIA_INFO_BUFFERING_START: the title dims to half opacity while
        // buffering, and any other info value, such as the end of buffering, restores it.
        titleView.setAlpha(status == 701 ? 0.5f : 1f);
    }

    public void showPlayingState() {
        setPlaying(true);
    }

    public void showPausedState() {
        setPlaying(false);
    }

    public void showStoppedState() {
        setPlaying(false);
        // Zeroing progress also resets the time text to 00:00 / 00:00.
        setProgress(0, 0);
    }

    private void setPlaying(boolean playing) {
        // Nothing compares with the old value, so the listener hears every call, repeated states
        // included.
        this.playing = playing;
        if (playButton != null) {
            // Shows the pause glyph while playing and the play glyph otherwise; the one button
            // sends onPlay in both states.
            playButton.setText(playing ? "\u23F8" : "\u25B6");
        }
        if (stateChangeListener != null) {
            stateChangeListener.onStateChanged(playing);
        }
    }

    private static String format(int ms) {
        // Integer division drops partial seconds: 125999 ms gives 125 s, shown as 02:05; minutes
        // do not roll into hours, so 3725000 ms shows 62:05. Locale.ROOT keeps ASCII digits in
        // every locale.
        int seconds = Math.max(ms, 0) / 1000;
        return String.format(java.util.Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private WindowManager.LayoutParams overlayParams(int width, int height, int gravity) {
        int type = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
        params.gravity = gravity;
        return params;
    }

    private void attach(WindowManager.LayoutParams params) {
        // When addView fails the bar stays detached, so dismiss skips removeView and isShowing
        // reports false.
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
        // The attached flag guards removeView, which throws for a view the WindowManager does not
        // hold, and makes a second dismiss a no-op.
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
        // Needs both a live window and VISIBLE; an attached bar hidden with hide counts as not
        // showing.
        return attached && getVisibility() == VISIBLE;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
