package com.elnoren.mobile.search.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fanzhou.R;

/**
 * The search box at the top of a list: a rounded container (id container) holding the input.
 * Screens either listen for taps on the bar to open their search, or type into it.
 */
public class SearchBar extends LinearLayout {

    private final FrameLayout container;
    private final EditText input;
    private final GradientDrawable containerBackground = new GradientDrawable();

    public SearchBar(Context context) {
        this(context, null);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = dp(8);
        setPadding(dp(12), pad, dp(12), pad);
        container = new FrameLayout(context);
        container.setId(R.id.container);
        containerBackground.setCornerRadius(dp(16));
        containerBackground.setColor(Color.parseColor("#F2F2F2"));
        container.setBackground(containerBackground);
        input = new EditText(context);
        input.setBackground(null);
        input.setSingleLine();
        input.setHint(android.R.string.search_go);
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        input.setGravity(Gravity.CENTER_VERTICAL);
        input.setPadding(dp(12), 0, dp(12), 0);
        container.addView(input, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(32)));
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** The hint shown in the empty box. */
    public void setSearchText(int resId) {
        input.setHint(resId);
    }

    public void setSearchText(CharSequence text) {
        input.setHint(text);
    }

    public EditText getInput() {
        return input;
    }

    public void setContainerColor(int color) {
        containerBackground.setColor(color);
        container.invalidate();
    }

    /** A drawable of its own behind the box (e.g. the night theme's). */
    public void setCenterContainerResource(int resId) {
        container.setBackgroundResource(resId);
    }

    /** The theme mode: 1 is the night theme, with a dark box; any other the day theme. */
    public void setMode(int mode) {
        setContainerColor(mode == 1 ? Color.parseColor("#2B2B2B") : Color.parseColor("#F2F2F2"));
    }

    public void hide() {
        setVisibility(GONE);
    }

    /** The bar no longer answers taps (nothing to search). */
    public void disableSearch() {
        setEnabled(false);
        input.setEnabled(false);
    }

    public void enableSearch() {
        setEnabled(true);
        input.setEnabled(true);
    }

    /** Puts the cursor into the box and shows the keyboard. */
    public void requestInputFocus() {
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
