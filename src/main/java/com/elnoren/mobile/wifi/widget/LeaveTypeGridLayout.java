/*
 * Arranges leave-type cells in a fixed-column grid of equal-size cells, separated by a gap scaled
 * to screen density. populate rebuilds the children from a LeaveTypeBean list, showing either a
 * count or a duration in each cell. onMeasure runs the normal LinearLayout measure and then
 * measureGrid, which sizes the cells, stores each child's grid position in its leftMargin and
 * topMargin, and sets the grid's own size. onLayout then places every child at those margins using
 * the shared cell size. setColumns must get a positive value before the first measure with
 * children, because the row and column maths divide by it.
 */
package com.elnoren.mobile.wifi.widget;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.wifi.bean.LeaveTypeBean;

import app.media.ListUtils;
import app.punch.daily.ColorAssigner;

import java.util.List;

/**
 * 请假
 */
public class LeaveTypeGridLayout extends LinearLayout {

    /**
     * 垂直、水平间距
     */
    public int spacingDp = 41;
    /**
     * Computed once in the constructor from spacingDp (41 dp at density 2.0 gives 82 px), so later
     * changes to spacingDp are not picked up.
     */
    public int spacingPx;

    /**
     * 每行个数
     */
    public int columns;

    /**
     * Set in measureGrid to the widest child when the width mode is AT_MOST, or to an even share
     * of the width when EXACTLY. Under UNSPECIFIED it keeps its previous value, which starts at 0.
     */
    public int cellWidth;

    public int cellHeight;

    public LeaveTypeGridLayout(Context context) {
        this(context, null);
    }

    public LeaveTypeGridLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeaveTypeGridLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSpacing( attrs );
    }

    private void initSpacing(AttributeSet attrs) {
        Resources r = getResources();
        DisplayMetrics dm = r.getDisplayMetrics();
        spacingPx = (int) (spacingDp * dm.density);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int childLen = getChildCount();
        for (int i = 0;i<childLen;i++) {
            View childView = getChildAt(i);
            // The cast holds because children added by populate receive LinearLayout default
            // params from addView.
            LayoutParams childLp = (LayoutParams) childView.getLayoutParams();
            //布局子控件
            childView.layout(childLp.leftMargin, childLp.topMargin, childLp.leftMargin + cellWidth, childLp.topMargin + cellHeight);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureGrid(widthMeasureSpec, heightMeasureSpec);
    }

    public LeaveTypeGridLayout setColumns(int columns) {
        this.columns = columns;
        return this;
    }

    public void populate(List<LeaveTypeBean> data, int type) {
        removeAllViews();
        // If ListUtils reports the list empty, the grid is left with no children, since the old
        // ones were already removed.
        if (ListUtils.isEmpty(data)) return;
        for (int i=0;i<data.size();i++) {
            LeaveTypeBean leaveTypeBean = data.get(i);
            // Inflating without a parent drops the item's root layout attributes, and addView then
            // supplies default params.
            View childView = LayoutInflater.from(getContext()).inflate(R.layout.item_leave_type_info, null);
            TextView typeTv = (TextView) childView.findViewById(R.id.typeTv);
            TextView numberTv = (TextView) childView.findViewById(R.id.numberTv);
            numberTv.setTextColor(ColorAssigner.getColor(leaveTypeBean.getTname()));
            typeTv.setText(leaveTypeBean.getTname());
            // Type 0 shows the count and type 1 the duration; any other type leaves the number
            // text as it was inflated.
            if (type == 0) {    //根据选中状态来设置值
                numberTv.setText(String.valueOf( leaveTypeBean.getNumber()));
            } else if (type == 1) {
                numberTv.setText(String.valueOf( leaveTypeBean.getDuration()));
            }
            addView(childView);
        }
        requestLayout();
    }

    private void measureGrid(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidthMode = MeasureSpec.getMode(widthMeasureSpec);

        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);

        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Children are measured with UNSPECIFIED specs so each one reports its natural size for
        // the widest-child and tallest-child searches below.
        measureChildren(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(parentHeight,MeasureSpec.UNSPECIFIED));

        int childLen = getChildCount();
        if (childLen <= 0) return;

        int computeRows;  //总行数，与列数有关
        // This is ceiling division: 7 children in 3 columns give 7 % 3 = 1, so the row count is (7
        // + 3) / 3 = 3.
        if (childLen % columns == 0) {
            computeRows = childLen / columns;
        }
        else {
            computeRows = (childLen + columns) / columns;
        }

        if (parentWidthMode == MeasureSpec.AT_MOST) {
            //取最大宽度
            cellWidth = 0;
            for (int i=0;i<childLen;i++) {
                View childView = getChildAt(i);
                cellWidth = Math.max(cellWidth, childView.getMeasuredWidth());
            }
        }
        else if (parentWidthMode == MeasureSpec.EXACTLY) {
            // For example, a width of 1000 with 3 columns and an 82 px gap gives (1000 - 164) / 3
            // = 278 px per cell, and the remainder is lost to integer division.
            int totalGapWidth = spacingPx * (columns - 1);

            cellWidth = (parentWidth - totalGapWidth) / columns;
        }
        //取最大高度
        cellHeight = 0;
        for (int i=0;i<childLen;i++) {
            View childView = getChildAt(i);
            cellHeight = Math.max(cellHeight, childView.getMeasuredHeight());
        }

        //布局子控件
        for (int i=0;i<childLen;i++) {
            View childView = getChildAt(i);
            LayoutParams childLp = (LayoutParams) childView.getLayoutParams();

            // With 3 columns, child 4 lands at row 1, column 1, so its leftMargin is 82 + 278 =
            // 360 and its topMargin is 82 + cellHeight.
            int rowIndex = i / columns;
            int columnIndex = i % columns;

            int currentHorizontalMargin = spacingPx * columnIndex;

            int currentVerticalMargin = spacingPx * rowIndex;

            childLp.leftMargin = currentHorizontalMargin + cellWidth * columnIndex;

            childLp.topMargin = currentVerticalMargin + cellHeight * rowIndex;

        }

        int totalWidth;  //总宽度
        if (childLen < columns) {
            totalWidth = cellWidth * childLen + spacingPx * (childLen - 1);
        }else {
            totalWidth = cellWidth * columns + spacingPx * (columns - 1);
        }

        int totalHeight = cellHeight * computeRows + spacingPx * (computeRows - 1);

        // Only AT_MOST uses the computed width, and the height is always the computed grid height
        // whatever the height mode is.
        setMeasuredDimension(parentWidthMode == MeasureSpec.AT_MOST ? totalWidth : parentWidth, totalHeight);
    }
}
