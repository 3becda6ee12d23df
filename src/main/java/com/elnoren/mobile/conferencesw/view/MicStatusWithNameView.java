/*
 * A horizontal row pairing a MicStatusView with a one-line user name, both built in code. setFrom
 * forwards the icon style to the mic view, so the row and its icon stay in step.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.net.http2.DisplayUtils;

public class MicStatusWithNameView extends LinearLayout {
    public MicStatusView micStatusView;
    public TextView nameView;
    public int from;

    public MicStatusWithNameView(Context context) {
        this(context, null);
    }

    public MicStatusWithNameView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews(){
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The mic icon is a 14 dp square, and a 4 dp left margin precedes both the icon and the
        // name.
        int widthAndHeight = DisplayUtils.dp2px(getContext(),14f);
        LinearLayout.LayoutParams micLp = new LinearLayout.LayoutParams(widthAndHeight,widthAndHeight);
        micStatusView = new MicStatusView(getContext());
        micLp.leftMargin = DisplayUtils.dp2px(getContext(),4f);
        addView(micStatusView,micLp);
        // The name takes the remaining width in white 10 sp text and is cut with an ellipsis after
        // one line.
        LinearLayout.LayoutParams nameLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        nameLp.leftMargin = DisplayUtils.dp2px(getContext(),4f);
        nameView = new TextView(getContext());
        nameView.setTextColor(Color.WHITE);
        nameView.setTextSize(10);
        nameView.setMaxLines(1);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameView,nameLp);
    }

    public void setFrom(int from){
        this.from = from;
        // Only stores the style in the mic view; its icon changes on its next volume update.
        micStatusView.setFrom(from);
    }
}
