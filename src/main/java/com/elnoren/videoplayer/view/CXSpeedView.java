/*
 * Shows the playback speed choices in a vertical RecyclerView and reports the chosen speed as a
 * float through SpeedListener. The first entries come from two parallel string-array resources,
 * read once during construction before SpeedAdapter is built around the speeds list. Later calls
 * to setSpeedList replace them in place.
 */
package com.elnoren.videoplayer.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.SpeedItem;

import video.ui.adapter.SpeedAdapter;

import java.util.ArrayList;
import java.util.List;

public class CXSpeedView extends RelativeLayout {
    public RecyclerView recyclerView;
    /**
     * Shared by reference with SpeedAdapter, so it is changed in place rather than reassigned.
     */
    public List<SpeedItem> speeds = new ArrayList<SpeedItem>();
    public SpeedAdapter adapter;

    public SpeedListener listener;

    public CXSpeedView(Context context) {
        super(context);
        setupViews(context);
    }

    public CXSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public CXSpeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    public void setSelectedPosition(int position) {
        adapter.updateSelection(position);
    }

    /**
     * A null or empty argument still clears the list, so the view then shows no choices.
     */
    public void setSpeedList(List<SpeedItem> speeds) {
        this.speeds.clear();
        if (speeds != null && !speeds.isEmpty()) {
            this.speeds.addAll(speeds);
        }
        adapter.notifyDataSetChanged();
    }

    public void setSpeedListener(SpeedListener l) {
        listener = l;
    }

    public void setupViews(Context context) {
        RelativeLayout.inflate(context, R.layout.view_video_speed, this);

        recyclerView = (RecyclerView)findViewById(R.id.rvSpeed);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Fills speeds from resources before the adapter is built, so the list is complete when
        // the RecyclerView first asks for items.
        loadSpeeds();

        adapter = new SpeedAdapter(context, speeds);
        adapter.setListener(new SpeedAdapter.SpeedSelectListener() {
            @Override
            public void onSelected(int position, SpeedItem item) {
                // The position is not passed on: only the item's float speed reaches the listener,
                // and a null item is ignored.
                if (item == null) {
                    return;
                }

                float speedValue = item.getSpeed();
                if (listener != null) {
                    listener.onSpeedChanged(speedValue);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public interface SpeedListener {
        void onSpeedChanged(float newValue);
    }

    /**
     * Pairs the i-th value with the i-th label. If the arrays differ in length nothing is added,
     * and a value that Float.parseFloat cannot read throws NumberFormatException during
     * construction.
     */
    private void loadSpeeds() {
        String[] speedValues = getResources().getStringArray(R.array.video_speed_float);
        String[] speedTexts = getResources().getStringArray(R.array.video_speed_string);
        if (speedValues != null && speedTexts != null && speedValues.length == speedTexts.length) {
            for (int i = 0; i < speedValues.length; i++) {
                float speed = Float.parseFloat(speedValues[i]);
                SpeedItem item = new SpeedItem(speedTexts[i], speed);
                speeds.add(item);
            }
        }
    }
}
