/*
 * Shows an error message whose whole area can be tapped, and reports a tap through onErrorClick to
 * an optional RobotChatCallbacks. The message is built from three string resources joined in
 * order, with the middle part coloured blue and the outer parts grey.
 */
package com.elnoren.mobile.robot.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.robot.ui.RobotChatCallbacks;

public class RobotErrorView extends RelativeLayout {
    public RobotChatCallbacks listener;

    public RobotErrorView(Context context) {
        this(context, null);
    }

    public RobotErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RobotErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();

    }

    private void initView() {
        // When this view is passed as the root, inflate returns this view itself, so the click
        // listener covers the whole error panel.
        View view = inflate(getContext(), R.layout.view_robot_error, this);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onErrorClick();
                }
            }
        });

        TextView errorTV = (TextView) findViewById(R.id.error);
        // Span ranges follow the append order. With sample lengths of 2, 2 and 4, the spans would
        // cover [0,2), [2,4) and [4,8), so reordering the appends or resources moves the colours
        // onto the wrong words.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String click = getResources().getString(R.string.robot_click);
        int clickLength = click.length();
        String screen = getResources().getString(R.string.robot_screen);
        int screenLength = screen.length();
        String reload = getResources().getString(R.string.robot_reload);
        int reloadLength = reload.length();
        builder.append(click).append(screen).append(reload);
        // INCLUSIVE_EXCLUSIVE spans grow when text is inserted at their start but not at their
        // end, so the three adjacent ranges never overlap.
        builder.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.color_cccccc)),
                0,
                clickLength,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.elnoren_blue)),
                clickLength,
                clickLength + screenLength,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.color_cccccc)),
                clickLength + screenLength,
                clickLength + screenLength + reloadLength,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        errorTV.setText(builder);

    }

    public void setOnRobotListener(RobotChatCallbacks listener) {
        this.listener = listener;
    }
}
