/*
 * Shows a vertical list of ContentEntity messages in a SwipeRecyclerView backed by a
 * RobotMessageAdapter. The adapter receives this view's own items list at construction, and
 * setData refills that list and tells the adapter to rebind.
 */
package com.elnoren.mobile.robot.ui.content;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

import com.elnoren.mobile.R;
import com.elnoren.mobile.robot.bean.ContentEntity;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.core.main.robot.ui.adapter.RobotMessageAdapter;

import java.util.ArrayList;
import java.util.List;

public class RobotListView extends BaseContentView {

    public RobotMessageAdapter adapter;
    public final List<ContentEntity> items = new ArrayList<>();
    public SwipeRecyclerView recyclerView;

    public RobotListView(Context context) {
        this(context, null);
    }

    public RobotListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RobotListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_robot_list_view, this);
        recyclerView = (SwipeRecyclerView) findViewById(R.id.rv_robot);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RobotMessageAdapter(getContext(), items);
        recyclerView.setAdapter(adapter);
    }

    public void setData(List<ContentEntity> items) {
        // The list instance is kept and refilled in place, so the list handed to the adapter stays
        // the one that holds current data. A null argument throws from addAll after the list has
        // already been cleared.
        this.items.clear();
        this.items.addAll(items);
        adapter.notifyDataSetChanged();
    }
}
