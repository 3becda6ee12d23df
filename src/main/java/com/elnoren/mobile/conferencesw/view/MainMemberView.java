/*
 * Lays out member tiles in centered rows, with up to maxColumns tiles in the top row and a +N tile
 * closing the second row. setData stores the list. If the view has no width yet, it defers to a
 * one-shot global layout listener that computes the tile sizes and calls setData again. Each call
 * clears all children and builds fresh MainMemberItemView and MainMemberMoreItemView instances
 * through layoutRow.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.elnoren.mobile.conferencesw.UserStatusData;

import app.net.http2.DisplayUtils;

import java.util.List;

public class MainMemberView extends RelativeLayout {

    /**
     * Shared by every instance; the tile sizes divide the measured width and height by these.
     */
    public static int maxColumns = 5;
    public static int maxRows = 2;

    public List<UserStatusData> members;
    public int moreCount;
    public int itemWidth;
    public int itemHeight;

    public MainMemberView(Context context) {
        super(context);
    }

    public MainMemberView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MainMemberView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * The listener removes itself on the first layout and sets the tile sizes only while they are
     * still zero, so later resizes keep the first sizes. Example: a view 1080px wide and 500px
     * high at density 3 gives tiles 216px wide and (500-60)/2 = 220px high.
     */
    private void initLayoutSize() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (itemWidth==0||itemHeight==0){
                    itemWidth = getMeasuredWidth() / maxColumns;
                    itemHeight = (getMeasuredHeight() - DisplayUtils.dpToPx(getContext(), 20f)) / maxRows;
                    setData(members, moreCount);
                }
            }
        });
    }

    public void setData(List<UserStatusData> members, int moreCount) {
        this.members = members;
        this.moreCount = moreCount;
        if (getMeasuredWidth() == 0) {
            initLayoutSize();
            return;
        }
        // A null or empty list just clears the grid.
        if (members == null || members.isEmpty()) {
            removeAllViews();
            return;
        }
        removeAllViews();
        int size = members.size();
        // Up to five members fill only the top row, and moreCount is not drawn. More than five
        // puts the first five on top and all the rest in the second row, followed by the +N tile.
        if (size <= maxColumns) {
            layoutRow(members, true, 0);
        } else {
            layoutRow(members.subList(0, maxColumns), true, 0);
            layoutRow(members.subList(maxColumns, size), false, moreCount);
        }
    }

    /**
     * Rows are centered by the left offset, and when a +N tile follows, the offset reserves one
     * extra slot. Example at 1080px with 216px tiles: 3 tiles start at 216px, while 4 tiles plus
     * the +N tile start at 0. The second row is pushed down by one tile height plus a 20dp gap.
     */
    private void layoutRow(List<UserStatusData> rowData, boolean isTopRow, int moreCount) {
        int realColumn = rowData.size();
        int left = (getMeasuredWidth() - itemWidth * realColumn) / 2;
        if (!isTopRow && moreCount > 0)
            left = (getMeasuredWidth() - itemWidth * (realColumn + 1)) / 2;
        for (int i = 0; i < realColumn; i++) {
            UserStatusData item = rowData.get(i);
            LayoutParams layoutParams = new LayoutParams(itemWidth, itemHeight);
            if (!isTopRow)
                layoutParams.topMargin = itemHeight+DisplayUtils.dpToPx(getContext(), 20f);
            layoutParams.leftMargin = itemWidth * i + left;
            addMemberView(item, layoutParams);
        }
        if (!isTopRow && moreCount > 0) {
            LayoutParams layoutParams = new LayoutParams(itemWidth, itemHeight);
            if (!isTopRow)
                layoutParams.topMargin = itemHeight + DisplayUtils.dpToPx(getContext(), 20f);
            layoutParams.leftMargin = itemWidth * realColumn + left;
            addMoreView(moreCount, layoutParams);
        }
    }

    private void addMoreView(int moreCount, LayoutParams layoutParams) {
        MainMemberMoreItemView moreItemView = new MainMemberMoreItemView(getContext());
        moreItemView.setMember(moreCount);
        addView(moreItemView, layoutParams);
    }

    private void addMemberView(UserStatusData statusData, LayoutParams layoutParams) {
        MainMemberItemView memberItemView = new MainMemberItemView(getContext());
        memberItemView.setStatusData(statusData);
        addView(memberItemView, layoutParams);
    }

    public static int getMaxColumns() {
        return maxColumns;
    }

    public static int getMaxRows() {
        return maxRows;
    }

}
