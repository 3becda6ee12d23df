/*
 * Builds one horizontal row of text buttons for the live player and turns each click into listener
 * callbacks. The play, full-screen and small-window clicks first flip a local flag and then report
 * its new value. When the listener is a PlayOperationListener, it gets its own callback before the
 * shared OperationListener one, so a single click can reach one listener twice. Hosts set the
 * title and show or hide buttons through chainable setters, and only one listener is kept at a
 * time.
 */
package com.elnoren.mobile.valsazo;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The control bar over the live video: back, title, play/pause, swap video and document, full screen, share,
 * more and small window. Each button reports to the listener (the two live screens name the callbacks
 * differently; the unused ones are no-ops).
 */
public class RkPlayOperationLayout extends LinearLayout {

    /**
     * Callbacks a host may receive. Each has an empty default (shouldInterceptUrl returns false),
     * so a listener overrides only the ones it needs.
     */
    public interface OperationListener {
        default void onBackClick() {
        }

        default void onPlayPause(boolean play) {
        }

        default void onSwapView() {
        }

        default void onFullscreenChanged(boolean isFullscreen) {
        }

        default void onShare() {
        }

        default void onMenuClick() {
        }

        default void onFloatVisibleChanged(boolean isVisible) {
        }

        default void onVideoVisibilityChanged(boolean visible) {
        }

        default void onApplyConnectResult(int result) {
        }

        default void onCustomMsg(String msg) {
        }

        default boolean shouldInterceptUrl(String url) {
            return false;
        }
    }

    /**
     * Adds differently named callbacks for the same buttons. For a listener of this type, each
     * click handler calls the method here first and then the matching OperationListener method.
     */
    public interface PlayOperationListener extends OperationListener {
        default void onPlayClick(boolean play) {
        }

        default void onSwitchClick() {
        }

        default void onRotateClick() {
        }

        default void onShareClick() {
        }

        default void onMoreClick() {
        }

        default void onCloseClick() {
        }

        default void onSmallWindowToggle(boolean show) {
        }

        default void onAudioDeviceChanged(boolean enabled) {
        }

        default void onReceiveMessage(String message) {
        }

        default void onStateChanged(boolean enabled) {
        }

        default boolean shouldOverrideMessage(String message) {
            return false;
        }
    }

    /**
     * button() adds each view to the row as it is created, so the order of these assignments in
     * the constructor is the left-to-right order on screen.
     */
    private final TextView backView, titleView, playView, switchView, fullscreenView, shareView, moreView, floatView;
    private OperationListener listener;
    /**
     * Starts true, so the first play click shows the play triangle and reports false (paused).
     */
    private boolean playing = true;
    /**
     * fullscreen and floating start false and change only when their own button is clicked. No
     * setter resets them, so the first click on either reports true.
     */
    private boolean fullscreen;
    private boolean floating;
    /**
     * Only stored and returned through isLandscapeMode; it does not change which buttons show.
     */
    private boolean landscapeMode;

    public RkPlayOperationLayout(Context context) {
        this(context, null);
    }

    public RkPlayOperationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        backView = button(context, "<");
        titleView = button(context, "");
        playView = button(context, "||");
        switchView = button(context, "\u21c4");
        fullscreenView = button(context, "\u26f6");
        shareView = button(context, "\u2197");
        moreView = button(context, "\u22ef");
        floatView = button(context, "\u25a3");
        backView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBackClick();
            }
        });
        playView.setOnClickListener(v -> {
            // setPlaying runs before the callbacks, so both the label and the flag already hold
            // the new state when listeners are told.
            setPlaying(!playing);
            // A PlayOperationListener is also an OperationListener, so it receives both calls
            // here. A plain OperationListener gets only onPlayPause.
            if (listener instanceof PlayOperationListener) {
                ((PlayOperationListener) listener).onPlayClick(playing);
            }
            if (listener != null) {
                listener.onPlayPause(playing);
            }
        });
        switchView.setOnClickListener(v -> {
            if (listener instanceof PlayOperationListener) {
                ((PlayOperationListener) listener).onSwitchClick();
            }
            if (listener != null) {
                listener.onSwapView();
            }
        });
        fullscreenView.setOnClickListener(v -> {
            // The flag flips before notifying, so onFullscreenChanged gets the new value.
            // onRotateClick carries no value.
            fullscreen = !fullscreen;
            if (listener instanceof PlayOperationListener) {
                ((PlayOperationListener) listener).onRotateClick();
            }
            if (listener != null) {
                listener.onFullscreenChanged(fullscreen);
            }
        });
        shareView.setOnClickListener(v -> {
            if (listener instanceof PlayOperationListener) {
                ((PlayOperationListener) listener).onShareClick();
            }
            if (listener != null) {
                listener.onShare();
            }
        });
        moreView.setOnClickListener(v -> {
            if (listener instanceof PlayOperationListener) {
                ((PlayOperationListener) listener).onMoreClick();
            }
            if (listener != null) {
                listener.onMenuClick();
            }
        });
        floatView.setOnClickListener(v -> {
            // Same pattern for the small window: flip the flag, then report the new value to
            // onSmallWindowToggle and to onFloatVisibleChanged.
            floating = !floating;
            if (listener instanceof PlayOperationListener) {
                ((PlayOperationListener) listener).onSmallWindowToggle(floating);
            }
            if (listener != null) {
                listener.onFloatVisibleChanged(floating);
            }
        });
    }

    /**
     * Makes a white text button with 16 and 8 pixel padding (setPadding takes pixels) and appends
     * it to this row. The constructor relies on this append, since it never calls addView for the
     * buttons itself.
     */
    private TextView button(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setPadding(16, 8, 16, 8);
        addView(view);
        return view;
    }

    /**
     * setListener and setOperationListener both replace the single listener. The last call wins,
     * and null silences every button.
     */
    public void setListener(OperationListener listener) {
        this.listener = listener;
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    /**
     * Changes only the flag and the label and sends no callback, so a host can mirror the player's
     * state without triggering itself. Returns this for chaining.
     */
    public RkPlayOperationLayout setPlaying(boolean playing) {
        this.playing = playing;
        playView.setText(playing ? "||" : "\u25b6");
        return this;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * setTitle delegates here; both only set the title text and return this.
     */
    public RkPlayOperationLayout setTopic(String topic) {
        titleView.setText(topic);
        return this;
    }

    public RkPlayOperationLayout setTitle(String title) {
        return setTopic(title);
    }

    public RkPlayOperationLayout setLandscapeMode(boolean landscape) {
        this.landscapeMode = landscape;
        return this;
    }

    public boolean isLandscapeMode() {
        return landscapeMode;
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden button frees its space and the buttons after it
     * move left. Each setShowX/showX pair is the same call under two names.
     */
    private RkPlayOperationLayout show(View view, boolean show) {
        view.setVisibility(show ? VISIBLE : GONE);
        return this;
    }

    public RkPlayOperationLayout setShowPlay(boolean show) {
        return show(playView, show);
    }

    public RkPlayOperationLayout setShowBack(boolean show) {
        return show(backView, show);
    }

    public RkPlayOperationLayout showBack(boolean show) {
        return show(backView, show);
    }

    public RkPlayOperationLayout showTitle(boolean show) {
        return show(titleView, show);
    }

    public RkPlayOperationLayout setShowSwitch(boolean show) {
        return show(switchView, show);
    }

    public RkPlayOperationLayout showSwitch(boolean show) {
        return show(switchView, show);
    }

    public RkPlayOperationLayout setShowFullscreen(boolean show) {
        return show(fullscreenView, show);
    }

    public RkPlayOperationLayout showFullScreen(boolean show) {
        return show(fullscreenView, show);
    }

    public RkPlayOperationLayout setShowShare(boolean show) {
        return show(shareView, show);
    }

    public RkPlayOperationLayout showShare(boolean show) {
        return show(shareView, show);
    }

    public RkPlayOperationLayout setShowMore(boolean show) {
        return show(moreView, show);
    }

    public RkPlayOperationLayout showMore(boolean show) {
        return show(moreView, show);
    }

    public RkPlayOperationLayout showFloat(boolean show) {
        return show(floatView, show);
    }
}
