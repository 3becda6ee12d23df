/*
 * Shows smileys in a seven-column grid whose cells are image views sized 40 dp. Callers hand in
 * the recent and full lists through setSmileLists and turn the delete key on or off through
 * setShowDel. Each call rebuilds the single shown list, which the adapter reads by position. A tap
 * looks the cell's position up in that same list and passes the smiley to the listener set through
 * this class's own setOnItemClickListener.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.elnoren.mobile.chat.util.SmileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of smileys of the expression panel: the recently used ones first, then all of them,
 * and, when shown, the delete key last. A tap hands the smiley to the listener.
 */
public class SmilesView extends GridView {

    public interface OnItemClickListener {
        void onItemClick(SmileUtils.SmileData smileData);
    }

    /**
     * The adapter and the click handler both read this list by position. Only rebuild fills it, so
     * it always holds recent, then all, then the optional delete key.
     */
    private final List<SmileUtils.SmileData> items = new ArrayList<>();
    /**
     * These are the caller's lists copied by setSmileLists, so a later setShowDel can rebuild
     * without them being passed in again.
     */
    private final List<SmileUtils.SmileData> recent = new ArrayList<>();
    private final List<SmileUtils.SmileData> all = new ArrayList<>();
    private boolean showDel;
    private OnItemClickListener listener;
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public SmileUtils.SmileData getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as it is, and only its image and description change. A new
            // cell is built only when there is nothing to recycle.
            ImageView icon = (ImageView) convertView;
            if (icon == null) {
                // The cell size is 40 dp in pixels, truncated: at density 2.75 it is 110 px, at
                // 1.5 it is 60 px.
                int size = (int) (40 * parent.getResources().getDisplayMetrics().density);
                icon = new ImageView(parent.getContext());
                icon.setLayoutParams(new AbsListView.LayoutParams(size, size));
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            icon.setImageResource(getItem(position).iconRes);
            icon.setContentDescription(getItem(position).code);
            return icon;
        }
    };

    public SmilesView(Context context) {
        super(context);
        setNumColumns(7);
        setGravity(Gravity.CENTER);
        setAdapter(adapter);
        // This goes to super because this class declares its own setOnItemClickListener overload
        // for its own listener type.
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The listener is read on each tap, so one set later still takes effect. With
                    // no listener, taps do nothing.
                    listener.onItemClick(items.get(position));
                }
            }
        });
    }

    /**
     * Both lists are copied. A smiley in both lists shows twice, once in the recent run and once
     * in the full run.
     */
    public void setSmileLists(List<SmileUtils.SmileData> recentSmiles, List<SmileUtils.SmileData> allSmiles) {
        recent.clear();
        recent.addAll(recentSmiles);
        all.clear();
        all.addAll(allSmiles);
        rebuild();
    }

    public void setShowDel(boolean showDel) {
        this.showDel = showDel;
        rebuild();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The order is recent, then all, then delete, so the delete key is always the last cell when
     * shown.
     */
    private void rebuild() {
        items.clear();
        items.addAll(recent);
        items.addAll(all);
        if (showDel) {
            items.add(SmileUtils.getDelSmileData());
        }
        adapter.notifyDataSetChanged();
    }
}
