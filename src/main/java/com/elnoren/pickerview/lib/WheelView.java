/*
 * Shows a list of strings as a vertical column of fixed-height rows, padded with offset blank rows
 * above and below so the first and last items can reach the middle. Each setter rebuilds the rows,
 * sizes the view to 2*offset+1 rows and restores the selection. Scrolling recomputes selectedIndex
 * from the scroll position and recolours the rows, and lifting a finger snaps to the nearest row.
 * selectedIndex indexes items, while row views are shifted down by offset.
 */
package com.elnoren.pickerview.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items: offset items show above and below the middle one, which is the
 * selection; scrolling snaps to an item.
 */
public class WheelView extends ScrollView {

    /** How the lines around the selected item are drawn. */
    public enum DividerType {
        FILL, WRAP
    }

    /**
     * Text colour of the middle row; every other row gets OTHER_COLOR.
     */
    public static final int SELECTED_COLOR = 0xFF333333;
    public static final int OTHER_COLOR = 0xFFBBBBBB;

    public LinearLayout container;
    public List<String> items = new ArrayList<>();
    public int offset = 1;
    /**
     * Row height in pixels, set from 40dp in the constructor; every conversion between scroll
     * position and index multiplies or divides by it.
     */
    public int itemHeight;
    public int selectedIndex;
    public float textSize = 16;
    public OnWheelSelectedListener onWheelSelectedListener;

    /** Told the index of the item that comes to the middle while the wheel scrolls. */
    public interface OnWheelSelectedListener {
        void onSelected(int index);
    }

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
    }

    /** How many items show above and below the selected one. */
    public void setOffset(int offset) {
        this.offset = Math.max(0, offset);
        rebuild();
    }

    public void setItems(List<String> list) {
        // A null list becomes empty, and the list is copied, so later changes to the caller's list
        // do not reach the rows.
        items = new ArrayList<>(list == null ? new ArrayList<String>() : list);
        rebuild();
    }

    public void setSeletion(int index) {
        if (items.isEmpty()) {
            return;
        }
        // Clamps into 0..size-1, so index 99 on 5 items selects 4. Because offset blank rows sit
        // on top, scrollY = selectedIndex * itemHeight puts that item in the middle row; the
        // scroll is posted to a later turn of the UI thread.
        selectedIndex = Math.max(0, Math.min(items.size() - 1, index));
        post(() -> scrollTo(0, selectedIndex * itemHeight));
        highlight();
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    public String getSeletedItem() {
        return items.isEmpty() ? null : items.get(selectedIndex);
    }

    private void rebuild() {
        // Rows are offset blanks, then the items, then offset blanks; with offset 1 and items A, B
        // the rows are "", A, B, "".
        container.removeAllViews();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < offset; i++) {
            rows.add("");
        }
        rows.addAll(items);
        for (int i = 0; i < offset; i++) {
            rows.add("");
        }
        for (String row : rows) {
            TextView view = new TextView(getContext());
            view.setText(row);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            container.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        }
        fitHeight();
        // Re-applies the old selection so it is clamped to the new items and the scroll matches;
        // with no items it does nothing.
        setSeletion(selectedIndex);
    }

    private void fitHeight() {
        if (getLayoutParams() != null) {
            // Applied only once the view has layout params; offset 1 makes it 3 rows tall.
            getLayoutParams().height = itemHeight * (offset * 2 + 1);
        }
    }

    private void highlight() {
        // Row i shows item i - offset, so the selected item's row is selectedIndex + offset.
        for (int i = 0; i < container.getChildCount(); i++) {
            ((TextView) container.getChildAt(i)).setTextColor(i == selectedIndex + offset ? SELECTED_COLOR : OTHER_COLOR);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (!items.isEmpty() && itemHeight > 0) {
            // Rounds to the nearest row: with itemHeight 120 and t 170, (170 + 60) / 120 = 1; the
            // result is clamped to the last item.
            int index = Math.max(0, Math.min(items.size() - 1, (t + itemHeight / 2) / itemHeight));
            boolean changed = index != selectedIndex;
            selectedIndex = index;
            highlight();
            // Rows are recoloured on every scroll step, but the listener hears only real changes.
            if (changed && onWheelSelectedListener != null) {
                onWheelSelectedListener.onSelected(index);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // Waits 100 ms, then smooth-scrolls so the row chosen in onScrollChanged sits exactly
            // in the middle.
            postDelayed(() -> smoothScrollTo(0, selectedIndex * itemHeight), 100);
        }
        return handled;
    }
}
