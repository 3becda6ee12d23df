/*
 * Shows a horizontal, one-line message next to a report label; lifting a finger on the label calls
 * the listener. A global-layout listener caps the message width to the screen width minus fixed
 * margins, this view's padding and the label's width, so the row fits on screen. The margin is
 * larger in landscape. Callers set the text with setContent and the callback with
 * setOnReportListener.
 */
package com.elnoren.mobile.player.danmu.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.speech.ScreenUtils;

public class VideoReportView extends LinearLayout {
    public interface ReportListener {
        void onReport();
    }

    /**
     * Single-line message, ellipsized at the end when it exceeds the width set after layout.
     */
    public TextView contentView;
    public TextView reportView;

    /**
     * May be null; touches on the label then do nothing.
     */
    public ReportListener listener;

    public VideoReportView(Context context) {
        super(context);
        setupViews();
    }

    public VideoReportView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public VideoReportView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    private void setupViews() {
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.drawable.bg_live_report);
        // RelativeLayout parameters with wrap-content width and height.
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        setPadding(
                ScreenUtils.dpToPx(getContext(), 6),
                ScreenUtils.dpToPx(getContext(), 6),
                ScreenUtils.dpToPx(getContext(), 10),
                ScreenUtils.dpToPx(getContext(), 6)
        );

        inflate(getContext(), R.layout.view_video_report, this);
        contentView = findViewById(R.id.content);
        contentView.setTextColor(getResources().getColor(R.color.white));
        contentView.setTextSize(16);
        contentView.setSingleLine();
        contentView.setEllipsize(TextUtils.TruncateAt.END);

        reportView = findViewById(R.id.report);
        reportView.setText(R.string.topic_Report);
        reportView.setTextColor(getResources().getColor(R.color.white));
        reportView.setTextSize(16);
        // setCompoundDrawables uses the drawable's bounds, so they are set to its minimum size;
        // otherwise the icon would not be drawn.
        Drawable drawable = getResources().getDrawable(R.drawable.live_more_report);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        reportView.setCompoundDrawables(drawable, null, null, null);
        reportView.setCompoundDrawablePadding(ScreenUtils.dpToPx(getContext(), 6));
        // Acts only on ACTION_UP. Returning true consumes every touch, so no click handling
        // reaches the label.
        reportView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
                    listener.onReport();
                }
                return true;
            }
        });

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself once the report label has a measured width. Until
                // then, it runs again on each layout.
                if (VideoReportView.this.getViewTreeObserver().isAlive() && reportView.getWidth() > 0) {
                    VideoReportView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // In landscape (width > height), 80 dp is reserved instead of 60 dp, plus 15 dp,
                // padding and the label width. Example, portrait at density 3: 1080 − 180 − 18 −
                // 30 − 45 − 200 (label) = 607 px.
                if (ScreenUtils.getScreenWidthPixels(VideoReportView.this.getContext()) > ScreenUtils.getScreenHeightPixels(VideoReportView.this.getContext())) {
                    contentView.setMaxWidth(
                            ScreenUtils.getScreenWidthPixels(VideoReportView.this.getContext())
                                    - ScreenUtils.dpToPx(VideoReportView.this.getContext(), 80)
                                    - VideoReportView.this.getPaddingLeft()
                                    - VideoReportView.this.getPaddingRight()
                                    - ScreenUtils.dpToPx(VideoReportView.this.getContext(), 15)
                                    - reportView.getWidth()
                    );
                } else {
                    contentView.setMaxWidth(
                            ScreenUtils.getScreenWidthPixels(VideoReportView.this.getContext())
                                    - ScreenUtils.dpToPx(VideoReportView.this.getContext(), 60)
                                    - VideoReportView.this.getPaddingLeft()
                                    - VideoReportView.this.getPaddingRight()
                                    - ScreenUtils.dpToPx(VideoReportView.this.getContext(), 15)
                                    - reportView.getWidth()
                    );
                }
            }
        });
    }

    public void setContent(int res) {
        contentView.setText(res);
    }

    public void setContent(String text) {
        contentView.setText(text);
    }

    public void setOnReportListener(ReportListener l) {
        this.listener = l;
    }
}
