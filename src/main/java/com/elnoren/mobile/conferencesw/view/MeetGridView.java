/*
 * Lays out up to four MeetGridItemView tiles in two rows and binds them to a list of
 * UserStatusData. setData copies the list into statusList, and applyLayout gives entry i to tile
 * i. Tiles without an entry get null and stay hidden, and entries past the fourth are not shown.
 * The layout type and the entry count decide whether the second row appears.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.UserStatusData;

import app.net.http2.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class MeetGridView extends LinearLayout implements View.OnClickListener{

    public LinearLayout contentLayout;
    public LinearLayout row1Layout;
    public LinearLayout row2Layout;
    public MeetGridItemView gridItem1;
    public MeetGridItemView gridItem2;
    public MeetGridItemView gridItem3;
    public MeetGridItemView gridItem4;
    public List<MeetGridItemView> gridItems;

    public List<UserStatusData> statusList = new ArrayList<>();

    public MeetGridView(Context context) {
        super(context);
        initViews();
    }

    public MeetGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.meeting_grid_fragment, this);

        contentLayout = (LinearLayout) findViewById(R.id.item);
        // The status bar height is added to the top padding so the rows start below it; left and
        // right padding are forced to 0.
        int statusHeight = StatusBarUtil.getStatusBarHeight(getContext());
        contentLayout.setPadding(0,
                contentLayout.getPaddingTop() + statusHeight,
                0,
                contentLayout.getPaddingBottom());

        row1Layout = (LinearLayout) findViewById(R.id.ll_h1);
        row2Layout = (LinearLayout) findViewById(R.id.ll_h2);
        gridItem1 = (MeetGridItemView) findViewById(R.id.view1);
        gridItem2 = (MeetGridItemView) findViewById(R.id.view2);
        gridItem3 = (MeetGridItemView) findViewById(R.id.view3);
        gridItem4 = (MeetGridItemView) findViewById(R.id.view4);

        gridItem1.setOnClickListener(this);
        gridItem2.setOnClickListener(this);
        gridItem3.setOnClickListener(this);
        gridItem4.setOnClickListener(this);

        // 保存对象
        gridItems = new ArrayList<>();
        gridItems.add(gridItem1);
        gridItems.add(gridItem2);
        gridItems.add(gridItem3);
        gridItems.add(gridItem4);

        hideAllItems();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    @Override
    public void onClick(View view) {
    }

    public void setData(List<UserStatusData> statusDatas, int layoutType){
        // The list is copied, so later changes to the caller's list do not reach the tiles until
        // setData is called again.
        statusList.clear();
        statusList.addAll(statusDatas);

        applyLayout(statusList, layoutType);
    }

    private void hideAllItems(){
        for(MeetGridItemView item : gridItems){
            item.setVisibility(GONE);
        }
    }

    private void applyLayout(List<UserStatusData> tmpList, int layoutType){
        // 先全部隐藏
        hideAllItems();
        // 再按照最终的样式显示
        for(int index = 0; index < gridItems.size(); ++index){
            MeetGridItemView view = gridItems.get(index);
            UserStatusData status = null;
            if(tmpList != null && index < tmpList.size()){
                status = tmpList.get(index);
            }

            // Each tile's own setStatusData decides its visibility: null keeps it hidden, and
            // bound data shows it unless that data has status 1.
            view.setStatusData(status);
        }

        // Example: with layoutType 1 and exactly one entry, row two is hidden and both weight sums
        // become 1, so the first row fills the content. Any other case, such as layoutType 1 with
        // two entries, shows both rows with weight sums of 2.
        if(layoutType == 1 && tmpList.size() == 1){
            row2Layout.setVisibility(GONE);
            row1Layout.setWeightSum(1.0f);
            contentLayout.setWeightSum(1.0f);
        }else{
            row1Layout.setWeightSum(2.0f);
            contentLayout.setWeightSum(2.0f);
            row2Layout.setVisibility(VISIBLE);
        }
    }
}
