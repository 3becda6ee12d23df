package com.elnoren.mobile.wifi.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;

/**
 * A vertical list that knows its scroll offset from the heights of the rows laid out so far, so a
 * header can follow the list's real scroll position.
 */
public class OffsetLinearLayoutManager extends LinearLayoutManager {
    private final SparseIntArray heights = new SparseIntArray();

    public OffsetLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            heights.put(getPosition(child), child.getHeight());
        }
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        View first = getChildAt(0);
        int position = getPosition(first);
        int offset = -(int) first.getY();
        for (int i = 0; i < position; i++) {
            offset += heights.get(i);
        }
        return offset;
    }
}
