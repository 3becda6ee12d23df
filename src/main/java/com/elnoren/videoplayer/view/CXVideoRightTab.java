/*
 * Builds a two-tab side panel: a RecyclerView listing VideoItems and a scrolling introduction
 * text, with two menu labels that switch which one is visible and restyle themselves. setDataList
 * copies items into the panel's own list and hands that list to a VideoCollectionAdapter. A
 * selection coming from the adapter, or from setSelectedPosition, updates the introduction text.
 * The adapter's selection callback also notifies ChangedListener with the adapter's selected
 * index. setupViews runs in every constructor and creates the views and adapter that the other
 * methods use.
 */
package com.elnoren.videoplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.VideoItem;

import video.ui.adapter.VideoCollectionAdapter;

import java.util.ArrayList;
import java.util.List;

public class CXVideoRightTab extends RelativeLayout {
    public TextView menuCollection;
    public TextView menuIntroduction;
    public RecyclerView collectionList;
    public TextView introductionView;
    /**
     * Owned by the panel. setDataList copies into it, so later edits to the caller's list do not
     * reach the adapter, which holds this same instance.
     */
    public List<VideoItem> items = new ArrayList<>();
    public VideoCollectionAdapter adapter;

    public ChangedListener changedListener;

    public CXVideoRightTab(Context context) {
        super(context);
        setupViews(context);
    }

    public CXVideoRightTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public CXVideoRightTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    public void setChangedListener(ChangedListener l) {
        changedListener = l;
    }

    public void setDataList(List<VideoItem> items) {
        // A null list is ignored and the current items stay. An empty list clears them but leaves
        // the previous introduction text shown.
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            adapter.setItems(this.items);

            if (!this.items.isEmpty()) {
                // The introduction shown is the item at the adapter's selected index, not
                // necessarily the first item.
                setIntroductionText(this.items.get(adapter.getSelectedIndex()));
            }
        }
    }

    public void setIntroductionText(VideoItem item) {
        // A null item keeps whatever text is already displayed.
        if (item != null) {
            introductionView.setText(item.getIntroduction());
        }
    }

    public void setSelectedPosition(int position) {
        // Positions outside the item list are ignored and never reach the adapter.
        if (position < 0|| position >= items.size()) {
            return;
        }

        if (adapter != null) {
            // This method does not call changedListener itself, so a selection set in code is not
            // reported through it directly.
            adapter.updateSelection(position);
        }

        if (items != null && position < items.size()) {
            setIntroductionText(items.get(position));
        }
    }

    private void setupViews(Context context) {
        inflate(context, R.layout.view_video_right_tab, this);
        menuCollection = (TextView)findViewById(R.id.menu_collection);
        menuIntroduction = (TextView)findViewById(R.id.menu_introduction);
        collectionList = (RecyclerView)findViewById(R.id.rv_collection);
        // LinearLayoutManager defaults to a vertical list.
        collectionList.setLayoutManager(new LinearLayoutManager(context));
        introductionView = (TextView)findViewById(R.id.tv_introduction);
        // Lets introduction text longer than the view scroll inside the TextView.
        introductionView.setMovementMethod(ScrollingMovementMethod.getInstance());

        adapter = new VideoCollectionAdapter(context);
        // itemClickListener is a field initializer, which runs before the constructor body, so it
        // is already set when the constructors call setupViews.
        adapter.setListener(itemClickListener);
        collectionList.setAdapter(adapter);

        // Each label gets its own ClickListener instance, and onClick tells them apart by
        // comparing the clicked view's identity.
        menuCollection.setOnClickListener(new ClickListener());
        menuIntroduction.setOnClickListener(new ClickListener());
    }

    public VideoCollectionAdapter.VideoSelectListener itemClickListener = new VideoCollectionAdapter.VideoSelectListener() {
        @Override
        public void onSelected(VideoItem item) {
            setIntroductionText(item);

            if (changedListener != null) {
                // The position passed on is read from the adapter after the selection, not looked
                // up from the item.
                changedListener.onItemChanged(item, adapter.getSelectedIndex());
            }
        }
    };

    public class ClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // The chosen tab turns white and bold while the other turns gray and normal. The
            // starting look comes from the layout until the first click.
            if (v == menuCollection) {
                menuCollection.setTextColor(Color.WHITE);
                menuCollection.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                menuIntroduction.setTextColor(Color.parseColor("#999999"));
                menuIntroduction.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                collectionList.setVisibility(VISIBLE);
                introductionView.setVisibility(GONE);
            } else if (v == menuIntroduction) {
                menuCollection.setTextColor(Color.parseColor("#999999"));
                menuCollection.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                menuIntroduction.setTextColor(Color.WHITE);
                menuIntroduction.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                collectionList.setVisibility(GONE);
                introductionView.setVisibility(VISIBLE);
            }
        }
    }

    public interface ChangedListener {
        void onItemChanged(VideoItem item, int position);
    }
}
