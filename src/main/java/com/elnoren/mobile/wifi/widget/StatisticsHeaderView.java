/*
 * Builds a header bar from the view_statistics_header layout: a left label plus two summary text
 * views, with a fixed background colour and dp-based padding. Every constructor runs initView, so
 * the public text view fields are filled before any setter can be called. The text setters return
 * the view so calls can be chained. Clicks on either summary go to a single listener, which may be
 * set or replaced at any time; clicks while no listener is set do nothing.
 */
package com.elnoren.mobile.wifi.widget;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.net.http2.DisplayUtils;

public class StatisticsHeaderView extends RelativeLayout {

    /**
     * Found in the inflated layout by initView; null only until a constructor finishes.
     */
    public TextView leftText;
    public TextView summaryFirst;
    public TextView summarySecond;

    public interface StatisticsHeaderListener {
        void onSummaryFirstClick();

        void onSummarySecondClick();
    }

    /**
     * Read on each click rather than captured in the click handlers, so a listener set after
     * construction still receives clicks.
     */
    public StatisticsHeaderListener listener;

    public StatisticsHeaderView(Context context) {
        super(context);
        initView();
    }


    public StatisticsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StatisticsHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public StatisticsHeaderView setLeftTextRes(@StringRes int resId) {
        leftText.setText(resId);
        return this;
    }

    public StatisticsHeaderView setLeftText(CharSequence leftText) {
        this.leftText.setText(leftText);
        return this;
    }

    /**
     * Takes a colour resource id, not a colour value; it is resolved through the context's
     * resources before being applied.
     */
    public StatisticsHeaderView setLeftTextColor(@ColorRes int resId) {
        this.leftText.setTextColor(getContext().getResources().getColor(resId));
        return this;
    }

    /**
     * Passed straight to TextView.setTextSize(float), which reads the value as sp.
     */
    public StatisticsHeaderView setLeftTextSize(float textSize) {
        this.leftText.setTextSize(textSize);
        return this;
    }

    public StatisticsHeaderView setSummaryFirstText(CharSequence summaryFirst) {
        this.summaryFirst.setText(summaryFirst);
        return this;
    }

    public StatisticsHeaderView setSummarySecondText(CharSequence summarySecond) {
        this.summarySecond.setText(summarySecond);
        return this;
    }

    public void setOnStatisticsHeaderListener(StatisticsHeaderListener listener) {
        this.listener = listener;
    }

    private void initView() {
        inflate(getContext(), R.layout.view_statistics_header, this);
        setBackgroundColor(getContext().getResources().getColor(R.color.out_bg));
        // Padding is given as left, top, right, bottom in dp and converted to pixels, so the
        // spacing stays the same across screen densities.
        setPadding(DisplayUtils.dp2px(getContext(), 16.0F),
                DisplayUtils.dp2px(getContext(), 8.0F),
                DisplayUtils.dp2px(getContext(), 11.0F),
                DisplayUtils.dp2px(getContext(), 8.0F));

        leftText = findViewById(R.id.left_text);
        summaryFirst = findViewById(R.id.summary1);
        summaryFirst.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSummaryFirstClick();
                }
            }
        });
        summarySecond = findViewById(R.id.summary2);
        summarySecond.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSummarySecondClick();
                }
            }
        });
    }
}
