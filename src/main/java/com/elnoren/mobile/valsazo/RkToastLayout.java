/*
 * Shows a white message line above a tappable action line, centred in a vertical column. The
 * action a tap reports is never set directly: setOperateText picks it from the string resource it
 * displays. The click handler then passes that stored code to the single ToastActionListener. The
 * many set* aliases all funnel into setContentText, setOperateText or setListener.
 */
package com.elnoren.mobile.valsazo;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The notice over the live video ("no network" / "on mobile data" / "live ended" ...) with one button. The button's
 * action follows its text: reload -> 1, go on -> 2, close -> 3 (ToastActionListener.onOperateClick).
 */
public class RkToastLayout extends LinearLayout {

    /**
     * These codes are passed to onOperateClick. RELOAD is also the default and the fallback for
     * any unrecognised button text.
     */
    public static final int ACTION_RELOAD = 1;
    public static final int ACTION_GO_ON = 2;
    public static final int ACTION_CLOSE = 3;

    public interface ToastActionListener {
        void onOperateClick(int action);
    }

    private final TextView contentView;
    private final TextView operateView;
    private ToastActionListener listener;
    /**
     * Stays at reload until setOperateText picks another, so a tap before any button text is set
     * still reports 1.
     */
    private int action = ACTION_RELOAD;

    public RkToastLayout(Context context) {
        this(context, null);
    }

    public RkToastLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        contentView = new TextView(context);
        contentView.setTextColor(Color.WHITE);
        operateView = new TextView(context);
        operateView.setTextColor(Color.WHITE);
        operateView.setGravity(Gravity.CENTER);
        addView(contentView);
        addView(operateView);
        // The action is read at tap time, so changing the button text later changes what the next
        // tap reports.
        operateView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onOperateClick(action);
            }
        });
    }

    /**
     * Keeps one listener, which each of the three setters replaces. With no listener set, a tap
     * does nothing.
     */
    public void setListener(ToastActionListener listener) {
        this.listener = listener;
    }

    public void setActionListener(ToastActionListener listener) {
        setListener(listener);
    }

    public void setToastActionListener(ToastActionListener listener) {
        setListener(listener);
    }

    public RkToastLayout setContentText(CharSequence text) {
        contentView.setText(text);
        return this;
    }

    /**
     * Looks the text up from a string resource id, unlike the CharSequence overload.
     */
    public RkToastLayout setContentText(int resId) {
        contentView.setText(resId);
        return this;
    }

    public RkToastLayout setMessage(CharSequence text) {
        return setContentText(text);
    }

    public RkToastLayout setContentTextRes(int resId) {
        return setContentText(resId);
    }

    public RkToastLayout setMessageRes(int resId) {
        return setContentText(resId);
    }

    public RkToastLayout setTip(int resId) {
        return setContentText(resId);
    }

    public RkToastLayout setTipText(CharSequence text) {
        return setContentText(text);
    }

    /** The button text; it decides the action reported on click. */
    public RkToastLayout setOperateText(int resId) {
        // Only the exact ids cc_go_on and comment_closed map to GO_ON and CLOSE. Any other id,
        // such as a reload string, yields RELOAD.
        operateView.setText(resId);
        if (resId == R.string.cc_go_on) {
            action = ACTION_GO_ON;
        } else if (resId == R.string.comment_closed) {
            action = ACTION_CLOSE;
        } else {
            action = ACTION_RELOAD;
        }
        return this;
    }

    public RkToastLayout setActionRes(int resId) {
        return setOperateText(resId);
    }

    public RkToastLayout setButtonText(int resId) {
        return setOperateText(resId);
    }

    public int getAction() {
        return action;
    }
}
