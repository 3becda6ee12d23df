/*
 * Lays out a receiver chip in code: a centered single-line name with double horizontal padding,
 * pushed down and left by one padding step, and a 16dp delete icon pinned to the top-right corner
 * so it overlaps the name's corner. Selecting the chip turns the name blue; deselecting turns it
 * back to dark grey. Setting the name and handling delete taps are left to the holder of the
 * public views.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * One receiver in the receiver box of a notice: the name, and a delete mark at its top right corner.
 */
public class ItemReceiver extends RelativeLayout {

    public TextView nameView;
    public ImageView deleteView;

    public ItemReceiver(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // At density 3.0 this is 18px, giving the name 36px sideways and 18px above and below.
        int padding = (int) (6 * density);
        nameView = new TextView(context);
        nameView.setId(generateViewId());
        nameView.setGravity(Gravity.CENTER);
        nameView.setSingleLine();
        nameView.setTextSize(14);
        nameView.setTextColor(Color.parseColor("#333333"));
        nameView.setPadding(padding * 2, padding, padding * 2, padding);
        LayoutParams nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The top and right margins leave the corner free for the delete icon, which aligns to the
        // parent's edges.
        nameParams.topMargin = padding;
        nameParams.rightMargin = padding;
        addView(nameView, nameParams);

        deleteView = new ImageView(context);
        deleteView.setImageResource(android.R.drawable.ic_delete);
        int size = (int) (16 * density);
        LayoutParams deleteParams = new LayoutParams(size, size);
        deleteParams.addRule(ALIGN_PARENT_RIGHT);
        deleteParams.addRule(ALIGN_PARENT_TOP);
        addView(deleteView, deleteParams);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        nameView.setTextColor(selected ? Color.parseColor("#0099FF") : Color.parseColor("#333333"));
    }
}
