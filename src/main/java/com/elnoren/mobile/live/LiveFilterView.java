/*
 * Shows a selectable list of filters with one highlighted entry. initFilterView must run before
 * the view is used: it inflates a portrait or landscape layout, attaches a FilterAdapter built for
 * that orientation, wires item taps and highlights the starting index. A tap moves the highlight
 * and reports the tapped position to the optional listener.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;

import app.live.player.FilterAdapter;

public class LiveFilterView extends RelativeLayout {

    public AdapterView<ListAdapter> listView;
    public FilterAdapter adapter;
    public OnFilterSelectedListener filterListener;


    public LiveFilterView(Context context) {
        super(context);
    }

    public LiveFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveFilterView(Context context, AttributeSet attrs, int defStyle) {
        super( context, attrs, defStyle );
    }

    /**
     * Each call inflates the chosen layout into this view again and replaces the list, adapter and
     * click handler fields.
     */
    public void initFilterView(boolean isLandscape, int index) {
        if (!isLandscape) {
            inflate(getContext(), R.layout.view_filter_portrait, this);
            listView = findViewById(R.id.filter_listview);
        } else {
            inflate(getContext(), R.layout.view_filter_landscape, this);
            listView = findViewById(R.id.filter_listview);
        }
        adapter = new FilterAdapter(getContext(), isLandscape);
        listView.setAdapter(adapter);
        bindItemClickListener();
        // The index is applied after the adapter is attached, and notifyDataSetChanged redraws the
        // list with that highlight.
        adapter.setSelectedIndex(index);
        adapter.notifyDataSetChanged();
    }

    private void bindItemClickListener() {
        listView.setOnItemClickListener(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The highlight moves before the listener hears of it, so the list already shows
                // the new choice.
                adapter.setSelectedIndex(position);
                adapter.notifyDataSetChanged();
                // With no listener set, a tap still changes the highlight but reports nothing.
                if (filterListener != null)
                    filterListener.onFilterSelected(position);
            }
        });
    }

    public void setFilterListener(OnFilterSelectedListener listener) {
        this.filterListener = listener;
    }

    public interface OnFilterSelectedListener {
        void onFilterSelected(int index);
    }

}
