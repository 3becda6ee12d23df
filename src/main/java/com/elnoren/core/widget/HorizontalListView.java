/*
 * Lays every item of a ListAdapter into one horizontal LinearLayout inside the scroll view, so the
 * whole list exists as views at once, with no recycling. setAdapter moves the data-set observer to
 * the new adapter and rebuilds the row. Any later onChanged or onInvalidated from that adapter
 * rebuilds the row again. Each rebuilt child gets a click handler that looks up the item click
 * listener only when clicked.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A list laid out in one scrolling row: every adapter item becomes a child (rebuilt when the
 * adapter's data changes); item clicks go to the OnItemClickListener.
 */
public class HorizontalListView extends HorizontalScrollView {

    private final LinearLayout row;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Both notifications redo the whole row; there is no partial update.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context c) {
        this(c, null);
    }

    public HorizontalListView(Context c, AttributeSet a) {
        super(c, a);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(c);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private void rebuild() {
        // Clearing first stops a rebuild from doubling the children; with a null adapter the row
        // stays empty.
        row.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // convertView is always null here, so the adapter builds a fresh view for every item
            // on every rebuild.
            final View child = adapter.getView(i, null, row);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, so setting it after setAdapter
                    // still works; the AdapterView argument passed is null.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(null, child, position, adapter.getItemId(position));
                    }
                }
            });
            row.addView(child);
        }
    }
}
