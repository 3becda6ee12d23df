/*
 * Rebuilds its whole layout on each refresh. Each row is a horizontal LinearLayout added to this
 * vertical layout and holds up to numColumns equally weighted cells. The cells list keeps the
 * views from the last build by position and offers each one back to the adapter as the convert
 * view, so an adapter that reuses it keeps its cells across refreshes. Entries past the new count
 * are dropped at the end. Click handlers read the listener fields at tap time and report the
 * cell's position.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A non-scrolling grid (rows of {@link #getNumColumns()} cells) for the images of a topic or notice being written;
 * lives inside scrolling editors, so it lays out all its cells. Cells come from a {@link GridAdapter}; views are
 * reused on {@link #refresh()}.
 */
public class TopicGridView extends LinearLayout {

    public interface GridAdapter {
        int getCount();

        /** The cell at {@code position}, reusing {@code convertView} when it is not null. */
        default View getView(View convertView, int position) {
            // Defaults to getItemView, which returns null unless overridden, so an adapter must
            // override one of the two.
            return getItemView(convertView, position);
        }

        default View getItemView(View convertView, int position) {
            return null;
        }
    }

    public interface GridItemClickListener {
        void onItemClick(View v, int position);
    }

    public interface GridItemLongClickListener {
        boolean onItemLongClick(View v, int position);
    }

    private GridAdapter adapter;
    private GridItemClickListener itemClickListener;
    private GridItemLongClickListener itemLongClickListener;
    private int numColumns = 4;
    private final List<View> cells = new ArrayList<>();

    public TopicGridView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public TopicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdpter(GridAdapter adapter) {
        this.adapter = adapter;
        // Setting an adapter builds the grid right away; a null adapter leaves it empty.
        refresh();
    }

    public void setAdapter(GridAdapter adapter) {
        setAdpter(adapter);
    }

    public GridAdapter getAdapter() {
        return adapter;
    }

    public void setNumColumns(int numColumns) {
        // Kept at one or more, so the row test i % numColumns never divides by zero.
        this.numColumns = Math.max(1, numColumns);
        refresh();
    }

    public int getNumColumns() {
        return numColumns;
    }

    public void setOnItemClickListener(GridItemClickListener l) {
        itemClickListener = l;
    }

    public void setOnItemLongClickListener(GridItemLongClickListener l) {
        itemLongClickListener = l;
    }

    /** Rebuilds the cells from the adapter (call after the adapter's data changed). */
    public void refresh() {
        // Each old row is emptied first, so the cells it held lose their parent and can be placed
        // in new rows.
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            if (row instanceof ViewGroup) ((ViewGroup) row).removeAllViews();
        }
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            View old = i < cells.size() ? cells.get(i) : null;
            View cell = adapter.getView(old, i);
            // A null cell is skipped, and any old view at that position stays in cells.
            if (cell == null) continue;
            if (i < cells.size()) cells.set(i, cell); else cells.add(cell);
            // A view can have only one parent, so a cell still attached elsewhere is detached
            // before it is added.
            if (cell.getParent() instanceof ViewGroup) ((ViewGroup) cell.getParent()).removeView(cell);
            // With 4 columns, positions 0 and 4 start new rows, so 6 cells give a row of 4 and a
            // row of 2.
            if (i % numColumns == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            final int position = i;
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) itemClickListener.onItemClick(v, position);
                }
            });
            cell.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return itemLongClickListener != null && itemLongClickListener.onItemLongClick(v, position);
                }
            });
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // With 4 columns and 6 cells, the last row gets 2 blank views.
        if (row != null) {
            // pad the last row so its cells keep the column width
            for (int j = row.getChildCount(); j < numColumns; j++) {
                row.addView(new View(getContext()), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
        }
        while (cells.size() > count) cells.remove(cells.size() - 1);
    }
}
