/*
 * Builds a horizontal row in code: icon, then badge, then title, with the icon and badge sized
 * from the screen density. Every setter returns this so calls can be chained, e.g.
 * setIcon(r).setBadgeState(VISIBLE).setTitle(t). The badge starts GONE and appears only when
 * setBadgeState makes it visible.
 */
package com.elnoren.reader.epub.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Header shown above the EPUB page while it is pulled down: the bookmark icon (add or remove),
 * a badge telling the pull would change the bookmark, and the hint text.
 */
public class HeaderMarkLayout extends LinearLayout {

    private final ImageView iconView;
    private final View badgeView;
    private final TextView titleView;

    public HeaderMarkLayout(Context context) {
        this(context, null);
    }

    public HeaderMarkLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Converts 24 dp to pixels, e.g. 24 × 3.0 = 72 px. The icon uses this square, and the
        // badge uses a quarter of each side, which is 18 px at that density.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(size, size));
        badgeView = new View(context);
        badgeView.setBackgroundColor(0xFFE53935);
        // Hidden until a caller asks for it, and GONE also takes no room in the row.
        badgeView.setVisibility(GONE);
        addView(badgeView, new LayoutParams(size / 4, size / 4));
        titleView = new TextView(context);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public HeaderMarkLayout setIcon(int resId) {
        iconView.setImageResource(resId);
        return this;
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE; GONE also removes the icon's
     * space, so the badge and title move left.
     */
    public HeaderMarkLayout setIconState(int visibility) {
        iconView.setVisibility(visibility);
        return this;
    }

    public HeaderMarkLayout setBadgeState(int visibility) {
        badgeView.setVisibility(visibility);
        return this;
    }

    public HeaderMarkLayout setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    /**
     * Colours only the title; the icon and badge keep their own look.
     */
    public HeaderMarkLayout setTextColor(int color) {
        titleView.setTextColor(color);
        return this;
    }
}
