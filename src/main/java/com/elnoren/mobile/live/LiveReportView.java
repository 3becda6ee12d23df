/*
 * Builds a horizontal row in code: a text view of at most two lines for the danmaku, then a report
 * button labelled with a string resource. A tap on the button is forwarded to the listener, which
 * can be set or replaced at any time.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * Bubble shown over a tapped danmaku: its text and a report button that calls
 * OnReportListener.onReport.
 */
public class LiveReportView extends LinearLayout {

    public TextView contentView;
    public TextView reportButton;
    public OnReportListener listener;

    public interface OnReportListener {
        void onReport();
    }

    public LiveReportView(Context context) {
        super(context);
        init();
    }

    public LiveReportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveReportView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The content comes first so it sits left of the button. The null check drops taps that come
     * before setOnReportListener, so no crash can happen before it is called.
     */
    private void init() {
        setOrientation(HORIZONTAL);
        contentView = new TextView(getContext());
        contentView.setMaxLines(2);
        reportButton = new TextView(getContext());
        reportButton.setText(R.string.course_detail_report);
        reportButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReport();
                }
            }
        });
        addView(contentView);
        addView(reportButton);
    }

    /**
     * Text longer than two lines is cut off by the line limit set in init.
     */
    public void setReportText(String text) {
        contentView.setText(text);
    }

    public void setOnReportListener(OnReportListener listener) {
        this.listener = listener;
    }
}
