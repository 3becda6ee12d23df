package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.mobeta.android.dslv.DragSortListView;

/**
 * A list whose rows can be dragged into another order, with a text in its place while it is
 * empty. It loads everything at once; a footer says whether more can be loaded.
 */
public class LoadSortListView extends FrameLayout {
    private final DragSortListView listView;
    private final TextView emptyView;
    private final TextView footerView;

    public LoadSortListView(Context context) {
        this(context, null);
    }

    public LoadSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_load_sort_list, this, true);
        listView = findViewById(R.id.lv_load_sort_list);
        emptyView = findViewById(R.id.tv_load_sort_list_empty);
        footerView = new TextView(context);
        footerView.setPadding(0, 24, 0, 24);
        footerView.setGravity(android.view.Gravity.CENTER);
        footerView.setVisibility(GONE);
        listView.addFooterView(footerView, null, false);
    }

    public DragSortListView getListView() {
        return listView;
    }

    /** Shows the rows again, and the empty text when there are none. */
    public void refresh(BaseAdapter adapter) {
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(adapter.getCount() == 0 ? VISIBLE : GONE);
    }

    /** With loading on, the footer shows the text (if any); off, it hides. */
    public void setLoadEnabled(boolean enabled, String text) {
        footerView.setText(text);
        footerView.setVisibility(enabled && text != null ? VISIBLE : GONE);
    }
}
