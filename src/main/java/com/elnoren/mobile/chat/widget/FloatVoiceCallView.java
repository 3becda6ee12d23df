/*
 * A text bubble styled in code that subscribes to the default EventBus while attached to a window.
 * It starts with a fixed placeholder text, then shows the text of each posted TextHolder.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import e.g.u.chat.model2.TextHolder;

/**
 * The floating bubble of a voice call in progress while its screen is closed: shows the call's
 * duration (from the manager's TextHolder ticks) and reopens the call screen when tapped.
 */
public class FloatVoiceCallView extends TextView {

    public FloatVoiceCallView(Context context) {
        super(context);
        // 10dp of padding on each side; the same value is reused as the corner radius.
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFF2E7D32);
        background.setCornerRadius(pad);
        setBackground(background);
        setText("通话中");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check avoids registering twice if the view is attached again while still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach stops the bus from holding and updating a view that is no longer
        // shown.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * MAIN mode delivers on the main thread, so setText runs on the UI thread whatever thread
     * posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCallTime(TextHolder holder) {
        // Events without text leave the current text as it is.
        if (holder != null && holder.getText() != null) {
            setText(holder.getText());
        }
    }
}
