/*
 * Builds a header whose visible part is an inner white row (icon, a label that stretches, and a
 * grey count) wrapped in a vertical outer layout. Subclasses reuse that row and reach its fields
 * directly. Clicks, show and hide all go to the inner row, so the outer view keeps its place in
 * the list while the row collapses to nothing.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A folder-like row at the top of the notice list (drafts): icon, label and a count; hidden while
 * there is nothing to show.
 */
public class NoticeDraftsHeader extends LinearLayout {

    /**
     * The row that takes clicks and visibility changes; the outer layout only wraps it.
     */
    protected final LinearLayout row;
    protected final ImageView iconView;
    protected final TextView labelView;
    protected final TextView numberView;

    public NoticeDraftsHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 12dp converted to pixels, e.g. 24 px at density 2; reused for the row's padding and the
        // label's side padding.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        row.setBackgroundColor(Color.WHITE);
        iconView = new ImageView(context);
        int iconSize = (int) (36 * getResources().getDisplayMetrics().density);
        row.addView(iconView, new LayoutParams(iconSize, iconSize));
        labelView = new TextView(context);
        labelView.setTextSize(16);
        labelView.setPadding(padding, 0, padding, 0);
        // Width 0 with weight 1 makes the label take all the space left after the icon, which
        // pushes the count to the right edge.
        row.addView(labelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        numberView = new TextView(context);
        numberView.setTextColor(Color.parseColor("#999999"));
        numberView.setTextSize(14);
        row.addView(numberView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }

    public void setLabelTextColor(int color) {
        labelView.setTextColor(color);
    }

    /** The count shown at the right (as the list gives it, e.g. "3"); "0" or less shows none. */
    public void setNumber(String number) {
        int count;
        try {
            // parseInt throws NumberFormatException for null, "", "abc" or text outside the int
            // range, and all of these count as zero; "007" shows "7", and "-2" shows nothing.
            count = Integer.parseInt(number);
        } catch (NumberFormatException e) {
            count = 0;
        }
        numberView.setText(count > 0 ? String.valueOf(count) : "");
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Goes to the inner row, not the outer view, so a hidden (GONE) row cannot be tapped.
        row.setOnClickListener(listener);
    }

    public void show() {
        row.setVisibility(VISIBLE);
    }

    public void hide() {
        row.setVisibility(GONE);
    }

    public boolean isHeaderVisible() {
        return row.getVisibility() == VISIBLE;
    }
}
