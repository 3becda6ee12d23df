/*
 * Wraps a vertical RecyclerView list of ClarityItem entries, inflated from its own layout, and
 * turns item clicks from ClarityAdapter into ClarityListener callbacks. Every constructor runs
 * setupViews, so the list, the adapter and the click bridge exist before any setter can be called.
 * The setters then change the shared clarities list in place and tell the adapter to redraw.
 */
package com.elnoren.videoplayer.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.ClarityItem;

import video.ui.adapter.ClarityAdapter;

import java.util.ArrayList;
import java.util.List;

public class CXClarityView extends RelativeLayout {
    public RecyclerView recyclerView;
    /**
     * The same list object is handed to the adapter in setupViews, so it is only cleared and
     * refilled, never replaced.
     */
    public List<ClarityItem> clarities = new ArrayList<>();

    public ClarityAdapter adapter;

    public ClarityListener listener;

    public CXClarityView(Context context) {
        super(context);
        setupViews(context);
    }

    public CXClarityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public CXClarityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    /**
     * A null argument is ignored and keeps the current entries, while an empty list clears them.
     */
    public void setClarityData(List<ClarityItem> clarities) {
        if (clarities != null) {
            this.clarities.clear();
            this.clarities.addAll(clarities);
            adapter.notifyDataSetChanged();
        }
    }

    public void setClarityListener(ClarityListener l) {
        listener = l;
    }

    public void setSelectedClarity(ClarityItem item) {
        adapter.selectClarity(item);
    }

    private void setupViews(Context context) {
        RelativeLayout.inflate(context, R.layout.view_video_clarity, this);

        recyclerView = (RecyclerView)findViewById(R.id.rvClarity);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        adapter = new ClarityAdapter(context, clarities);
        adapter.setListener(new ClarityAdapter.ClarityListener() {
            @Override
            public void onClarityClick(ClarityItem item) {
                if (listener != null) {
                    listener.onClarityChanged(item);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public interface ClarityListener {
        void onClarityChanged(ClarityItem item);
    }
}
