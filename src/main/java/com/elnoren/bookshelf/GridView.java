/*
 * Builds a grid on top of ListView so that header views remain possible. setAdapter keeps the
 * caller's item adapter and gives ListView a RowAdapter, where each row is a horizontal
 * LinearLayout of numColumns equal-width cells. Changes in the item adapter reach the list through
 * a DataSetObserver that relays them as row changes. The cells, not ListView, handle taps, so the
 * item click listener is stored here and called with the item's position rather than the row's.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A grid that can have header views (a search bar above the shelf): the items of the adapter are
 * laid out numColumns to a row. Item clicks report the item's position in the adapter.
 */
public class GridView extends ListView {

    private int numColumns = 3;
    private ListAdapter itemAdapter;
    private AdapterView.OnItemClickListener itemClickListener;
    private final RowAdapter rowAdapter = new RowAdapter();

    public GridView(Context c) {
        super(c);
        setDivider(null);
    }

    public GridView(Context c, AttributeSet a) {
        super(c, a);
        setDivider(null);
    }

    public void setNumColumns(int numColumns) {
        // Values below 1 become 1, which also keeps the row-count division from dividing by zero;
        // the rows are rebuilt right away.
        this.numColumns = Math.max(1, numColumns);
        rowAdapter.notifyDataSetChanged();
    }

    public int getNumColumns() {
        return numColumns;
    }

    /** The adapter of the items (not of the rows). */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer moves from the old adapter to the new one, so the old adapter's changes
        // stop refreshing this list.
        if (itemAdapter != null) {
            itemAdapter.unregisterDataSetObserver(rowAdapter.observer);
        }
        itemAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(rowAdapter.observer);
        }
        // ListView always gets the row adapter; a null item adapter just yields zero rows.
        super.setAdapter(rowAdapter);
    }

    public ListAdapter getItemAdapter() {
        return itemAdapter;
    }

    /** Item clicks, with the item's adapter position. */
    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // Not passed to ListView, whose clicks would report row positions; the cell listeners in
        // RowAdapter call it instead.
        itemClickListener = listener;
    }

    /** Clicks the item at an adapter position, as a tap on its cell would. */
    public void performItemClickAt(int position) {
        // Out-of-range positions and a missing listener or adapter are ignored; the view argument
        // is null because no cell was tapped.
        if (itemClickListener != null && itemAdapter != null && position >= 0 && position < itemAdapter.getCount()) {
            itemClickListener.onItemClick(this, null, position, itemAdapter.getItemId(position));
        }
    }

    private class RowAdapter extends BaseAdapter {
        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        @Override
        public int getCount() {
            int n = itemAdapter == null ? 0 : itemAdapter.getCount();
            // Ceiling division: 7 items in 3 columns give (7 + 2) / 3 = 3 rows, and the last row
            // holds one item.
            return (n + numColumns - 1) / numColumns;
        }

        @Override
        public Object getItem(int row) {
            return row;
        }

        @Override
        public long getItemId(int row) {
            return row;
        }

        @Override
        public View getView(int row, View convertView, ViewGroup parent) {
            LinearLayout line = new LinearLayout(getContext());
            line.setOrientation(LinearLayout.HORIZONTAL);
            int n = itemAdapter.getCount();
            for (int col = 0; col < numColumns; col++) {
                // Item index of this cell: row 2 of a 3-column grid holds items 6, 7 and 8.
                final int position = row * numColumns + col;
                // Width 0 with weight 1 gives every cell the same share of the row.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                if (position < n) {
                    final View cell = itemAdapter.getView(position, null, line);
                    cell.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(GridView.this, cell, position, itemAdapter.getItemId(position));
                            }
                        }
                    });
                    line.addView(cell, lp);
                } else {
                    // Slots past the last item get empty views, so the items of a short last row
                    // keep the width of a full row's cells.
                    line.addView(new View(getContext()), lp);
                }
            }
            return line;
        }
    }
}
