package com.elnoren.mobile.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A search field that is not edited in place: it shows a search icon and a hint, and a tap on it
 * opens the search screen (the click listener of the bar).
 */
public class StiffSearchBar extends FrameLayout {

    private final LinearLayout contentView;
    private final TextView hintView;

    public StiffSearchBar(Context context) {
        this(context, null);
    }

    public StiffSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.HORIZONTAL);
        contentView.setGravity(Gravity.CENTER);
        contentView.setBackgroundColor(Color.WHITE);
        int pad = (int) (8 * density);
        contentView.setPadding(pad, pad, pad, pad);
        ImageView icon = new ImageView(context);
        icon.setImageResource(android.R.drawable.ic_menu_search);
        contentView.addView(icon, new LinearLayout.LayoutParams((int) (20 * density), (int) (20 * density)));
        hintView = new TextView(context);
        hintView.setTextColor(Color.GRAY);
        hintView.setPadding(pad / 2, 0, 0, 0);
        contentView.addView(hintView);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(contentView, lp);
        setup();
    }

    /** Taps on the inner field reach the bar's click listener. */
    public void setup() {
        contentView.setClickable(false);
        hintView.setClickable(false);
        setClickable(true);
    }

    public void setHint(CharSequence hint) {
        hintView.setText(hint);
    }

    /** A drawable resource, or a colour. */
    public void setContentViewBackground(int drawableOrColor) {
        if ((drawableOrColor >>> 24) == 0x7f) {
            contentView.setBackgroundResource(drawableOrColor);
        } else {
            contentView.setBackgroundColor(drawableOrColor);
        }
    }

    public void setParentViewBackground(int color) {
        setBackgroundColor(color);
    }

    /** Space around the field, in dp. */
    public void setSpacing(int horizontalDp, int verticalDp) {
        float density = getResources().getDisplayMetrics().density;
        setPadding((int) (horizontalDp * density), (int) (verticalDp * density),
                (int) (horizontalDp * density), (int) (verticalDp * density));
    }

    public void setHorizontalPadding(int leftDp, int rightDp) {
        float density = getResources().getDisplayMetrics().density;
        setPadding((int) (leftDp * density), getPaddingTop(), (int) (rightDp * density), getPaddingBottom());
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
