/*
 * Lays out a horizontal row with an icon and a 15sp text, both hidden until they are given
 * content. actionSet turns true when a non-zero icon or a non-empty text is set and is never
 * cleared here. Clearing both afterwards therefore still counts as set, unless the view itself is
 * hidden.
 */
package com.elnoren.mobile.webapp.ui.toolbar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One action of the web viewer's toolbar (back, close, share, the buttons a page sets): an icon and/or
 * a text. It counts as set once a page or the viewer gave it an icon or a text.
 */
public class WebActionView extends LinearLayout {

    private final ImageView iconView;
    private final TextView titleView;
    private boolean actionSet;

    public WebActionView(@NonNull Context context) {
        this(context, null);
    }

    public WebActionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(pad, 0, pad, 0);
        iconView = new ImageView(context);
        iconView.setVisibility(GONE);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setVisibility(GONE);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Returns the same TextView as getTitleView; both names reach the one text view.
     */
    public TextView getActionTextView() {
        return titleView;
    }

    public void setActionIcon(int resId) {
        // A zero resource id clears and hides the icon but leaves actionSet as it was.
        if (resId == 0) {
            iconView.setImageDrawable(null);
            iconView.setVisibility(GONE);
        } else {
            iconView.setImageResource(resId);
            iconView.setVisibility(VISIBLE);
            actionSet = true;
        }
    }

    public void setActionText(String text) {
        titleView.setText(text);
        // Null or empty text hides the view. The text is still applied, so an empty string also
        // wipes the old text.
        titleView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        if (!TextUtils.isEmpty(text)) {
            actionSet = true;
        }
    }

    public void setActionText(int resId) {
        setActionText(getContext().getString(resId));
    }

    public boolean isActionSet() {
        // This also requires the view itself to be VISIBLE, so an action that was set but is GONE
        // reports false.
        return actionSet && getVisibility() == VISIBLE;
    }
}
