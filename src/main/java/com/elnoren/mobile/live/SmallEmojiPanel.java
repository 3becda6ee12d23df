/*
 * Displays SmileUtils.listPanelSmile as a seven-column grid of square icons. The adapter reads
 * that shared static list by position for the count, the items and the icons. A tap looks up the
 * smiley at the same position and hands it to the callback. The grid has no data of its own, so a
 * change to the list must happen before the grid lays out, or the counts and positions go out of
 * step.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.elnoren.mobile.chat.util.SmileUtils;

import app.chat.adapter.ExpressionInputCallback;

/**
 * The small-smiley tab of the live emoji panel: a grid of the chat smileys; a tap hands the smiley to the callback.
 */
public class SmallEmojiPanel extends GridView {
    private ExpressionInputCallback itemClickListener;

    public SmallEmojiPanel(Context context) {
        // Delegates to the two-argument constructor, so the whole setup lives in one place.
        this(context, null);
    }

    public SmallEmojiPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(7);
        setGravity(Gravity.CENTER);
        // Called before the adapter is set, because getCount and getView read
        // SmileUtils.listPanelSmile.
        SmileUtils.initSmileCache();
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return SmileUtils.listPanelSmile.size();
            }

            @Override
            public Object getItem(int position) {
                return SmileUtils.listPanelSmile.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The position serves as the id because the list has no stable keys.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled ImageView is reused, and anything else is replaced with a new one.
                // The size and icon are set on every call, so reused cells show the right smiley.
                ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
                // 32 dp in pixels. For example, density 3.0 gives a 96 px square.
                int size = (int) (32 * getResources().getDisplayMetrics().density);
                view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                view.setImageResource(SmileUtils.listPanelSmile.get(position).iconRes);
                return view;
            }
        });
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps before setItemClickListener are ignored.
                if (itemClickListener != null) {
                    itemClickListener.onSmileSelected(SmileUtils.listPanelSmile.get(position));
                }
            }
        });
    }

    public void setItemClickListener(ExpressionInputCallback listener) {
        this.itemClickListener = listener;
    }
}
