package com.elnoren.mobile.wifi.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * Row showing two punch counts (clock-in and clock-out); each setter shrinks its text to fit once
 * the view has been laid out.
 */
public class PuncherNumberLayout extends LinearLayout {
    /**
     * 上班打卡次数
     */
    public TextView punchCardText;
    /**
     * 下班打卡次数
     */
    public TextView punchAfterWorkText;

    public PuncherNumberLayout(Context context) {
        this(context, null);
    }

    public PuncherNumberLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PuncherNumberLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.item_punch_number, this);
        punchAfterWorkText = findViewById(R.id.punchAfterWorkTv);
        punchCardText = findViewById(R.id.punchCardTv);
    }

    /**
     * 设置上班打卡次数
     */
    public PuncherNumberLayout setPunchCard(String text) {
        // Width is 0 before the first layout pass, so text set earlier keeps its current size and
        // is not fitted.
        if (punchCardText.getWidth() > 0) {
            punchCardText.setTextSize(fitTextSize(punchCardText, text));
        }
        punchCardText.setText(text);
        return this;
    }

    /**
     * Lowers the size 1px at a time until the text fits the width minus a gap on each side (or the
     * size reaches zero, for a view narrower than the gaps). For
     * example, a 300px view with gap 30 leaves 240px for the text. The result is in sp because
     * setTextSize(float) takes sp.
     */
    private float fitTextSize(TextView textView, String text) {
        float ret = textView.getTextSize();
        float originalSize = ret;
        float scale = getContext().getResources().getDisplayMetrics().density;
        float gap = 30;
        // Densities between 2 and 3 keep the default gap of 30.
        if (scale <= 2) {
            gap = 30;
        } else if (scale >= 3) {
            gap = 50;
        }
        float width = textView.getPaint().measureText(text, 0, text.length());
        while ((int) width > textView.getWidth() - 2 * gap && ret > 0) {
            ret = ret - 1;
            // Changes the shared paint so the next measurement uses the smaller size; the view's
            // own size is only set by the caller.
            textView.getPaint().setTextSize(ret);
            width = textView.getPaint().measureText(text, 0, text.length());
        }
        // If shrinking passes zero, falls back to the text size from before shrinking instead of
        // returning a non-positive size.
        if (ret <= 0) {
            ret = originalSize;
        }
        return ret / getContext().getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * 设置下班打卡次数
     */
    public PuncherNumberLayout setPunchAfterWork(String text) {
        if (punchAfterWorkText.getWidth() > 0) {
            punchAfterWorkText.setTextSize(fitTextSize(punchAfterWorkText, text));
        }
        punchAfterWorkText.setText(text);
        return this;
    }

}
