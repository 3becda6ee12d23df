package com.elnoren.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.rss.RssCataInfo;

/**
 * A horizontally scrolling row of categories; tapping one selects it (highlighted) and tells the
 * OnCateSelectListener its id.
 */
public class SelectCateMenu extends LinearLayout implements View.OnClickListener {

    /** Told the id of the category the user picked. */
    public interface OnCateSelectListener {
        void onCateSelected(String cataId);
    }

    private static final int NORMAL = 0xFF666666;
    private static final int SELECTED = 0xFF0099FF;

    private final LinearLayout container;
    private OnCateSelectListener callback;
    private View selected;

    public SelectCateMenu(Context c) {
        this(c, null);
    }

    public SelectCateMenu(Context c, AttributeSet a) {
        super(c, a);
        HorizontalScrollView scroll = new HorizontalScrollView(c);
        scroll.setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(c);
        container.setOrientation(HORIZONTAL);
        scroll.addView(container);
        addView(scroll, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setmCallback(OnCateSelectListener callback) {
        this.callback = callback;
    }

    public void setCallback(OnCateSelectListener callback) {
        this.callback = callback;
    }

    /** The row holding the category views. */
    public ViewGroup getContainer() {
        return container;
    }

    /** Adds a category; the first one added is selected. */
    public void addCate(RssCataInfo cate) {
        TextView view = new TextView(getContext());
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        view.setPadding(pad, pad / 2, pad, pad / 2);
        view.setGravity(Gravity.CENTER);
        view.setText(cate.getCataName());
        view.setTag(cate.getCataId());
        view.setTextColor(NORMAL);
        view.setOnClickListener(this);
        container.addView(view);
        if (selected == null) {
            select(view);
        }
    }

    private void select(View view) {
        if (selected instanceof TextView) {
            ((TextView) selected).setTextColor(NORMAL);
        }
        selected = view;
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(SELECTED);
        }
    }

    /** The id of the selected category, or null. */
    public String getSelectedCataId() {
        return selected == null ? null : (String) selected.getTag();
    }

    @Override
    public void onClick(View v) {
        select(v);
        if (callback != null) {
            callback.onCateSelected((String) v.getTag());
        }
    }

    /** Clears the categories. */
    public void clear() {
        container.removeAllViews();
        selected = null;
    }
}
