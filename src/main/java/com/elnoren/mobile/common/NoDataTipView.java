package com.elnoren.mobile.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * What a list shows when it has nothing: an icon over a tip text (tipTextView, id tv_no_data_tip).
 */
public class NoDataTipView extends LinearLayout {

    public static final int TIP_COLOR = 0xFF999999;

    public ImageView iconView;
    public TextView tipTextView;
    public TextView tipView;

    public NoDataTipView(Context context) {
        this(context, null);
    }

    public NoDataTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        iconView.setImageResource(android.R.drawable.ic_menu_info_details);
        addView(iconView);
        tipTextView = tipView = new TextView(context);
        tipTextView.setId(R.id.tv_no_data_tip);
        tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tipTextView.setGravity(Gravity.CENTER);
        addView(tipTextView);
        initTip();
    }

    /** Back to the plain look (grey text, no links, the icon shown); the text stays. */
    public void initTip() {
        tipTextView.setMovementMethod(null);
        tipTextView.setTextColor(TIP_COLOR);
        iconView.setVisibility(VISIBLE);
    }

    public void setTipText(String text) {
        tipTextView.setText(text);
    }
}
