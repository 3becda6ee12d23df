/*
 * Header for the leave ranking screen with two count-or-duration toggles, one for the leave list
 * and one for the leave-type grid. Each toggle is a pair of TextViews. A tap stores the choice in
 * a boolean, marks one of the pair selected and reports the choice to the OnSwitchCheckedListener
 * if one is set. getLeaveType and getLeaveListType turn the booleans into 0 for count and 1 for
 * duration, the same codes LeaveTypeGridLayout.populate takes through setLeaveTypes.
 */
package com.elnoren.mobile.wifi.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.wifi.bean.LeaveTypeBean;

import java.util.List;

/**
 * 请假排行表
 */
public class LeaveTypeRankingHeaderView extends LinearLayout implements View.OnClickListener {

    public TextView leaveListCountTv;
    public TextView leaveListTimeTv;
    public TextView typeCountTv; //按照次数
    public TextView typeTimeTv;  //按照时常
    public TextView dateTv;
    public LeaveTypeGridLayout typeInfoLayout;
    public View dividerView;
    public RelativeLayout leaveListLayout;

    public OnSwitchCheckedListener switchListener;
    /**
     * Both flags use true for count and false for duration, and both start true because of the
     * clicks in initViews.
     */
    public boolean leaveTypeChecked;  //请假类型显示方式
    public boolean leaveListTypeChecked; //请假榜显示方式

    public LeaveTypeRankingHeaderView(Context context) {
        this(context, null);
    }

    public LeaveTypeRankingHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeaveTypeRankingHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_leave_type_ranking_header, this);
        this.leaveListCountTv = (TextView) findViewById(R.id.leaveListCountTv);
        this.leaveListTimeTv = (TextView) findViewById(R.id.leaveListTimeTv);
        this.typeCountTv = (TextView) findViewById(R.id.typeCountTv);
        this.typeTimeTv = (TextView) findViewById(R.id.typeTimeTv);
        this.dateTv = (TextView) findViewById(R.id.dateTv);
        this.typeInfoLayout = (LeaveTypeGridLayout) findViewById(R.id.typeInfoLayout);
        this.dividerView = findViewById(R.id.divider);
        this.leaveListLayout = (RelativeLayout) findViewById(R.id.leaveListLayout);

        leaveListCountTv.setOnClickListener(this);
        leaveListTimeTv.setOnClickListener(this);
        typeCountTv.setOnClickListener(this);
        typeTimeTv.setOnClickListener(this);

        // Simulated clicks put both toggles in count mode and set their selected states; no
        // listener can be set yet inside the constructor, so nothing is notified.
        typeCountTv.performClick();
        leaveListCountTv.performClick();
    }

    public LeaveTypeRankingHeaderView setDate(String date) {
        this.dateTv.setText(date);
        return this;
    }

    public void setLeaveTypes(List<LeaveTypeBean> data, int typeIndex) {
        // The grid always gets 4 columns; typeIndex is passed straight through, so 0 shows counts
        // and 1 durations.
        this.typeInfoLayout.setColumns(4).populate(data, typeIndex);
    }

    private void setLeaveListVisibility(int visibility) {
        dividerView.setVisibility(visibility);
        leaveListLayout.setVisibility(visibility);
    }

    private void notifyLeaveListTypeSwitched() {
        // Keeps exactly one TextView of the pair selected.
        if (leaveListTypeChecked) {
            leaveListCountTv.setSelected(true);
            leaveListTimeTv.setSelected(false);
        } else {
            leaveListCountTv.setSelected(false);
            leaveListTimeTv.setSelected(true);
        }
        // The listener is optional; without one only the selected states change.
        if (switchListener != null) {
            switchListener.onLeaveListTypeChanged(leaveListTypeChecked);
        }
    }

    private void notifyLeaveTypeSwitched() {
        if (leaveTypeChecked) {
            typeCountTv.setSelected(true);
            typeTimeTv.setSelected(false);
        } else {
            typeCountTv.setSelected(false);
            typeTimeTv.setSelected(true);
        }

        if (switchListener != null) {
            switchListener.onLeaveTypeChanged(leaveTypeChecked);
        }
    }

    @Override
    public void onClick(View v) {
        //请假榜(次数、时常)
        if (v == leaveListCountTv) {
            // Tapping the option that is already chosen still sets the flag again and notifies the
            // listener again.
            leaveListTypeChecked = true;
            notifyLeaveListTypeSwitched();
        } else if (v == leaveListTimeTv) {
            leaveListTypeChecked = false;
            notifyLeaveListTypeSwitched();
        }
        //请假类型(次数、时常)
        else if (v == typeCountTv) {
            leaveTypeChecked = true;
            notifyLeaveTypeSwitched();
        } else if (v == typeTimeTv) {
            leaveTypeChecked = false;
            notifyLeaveTypeSwitched();
        }
    }

    public interface OnSwitchCheckedListener {
        void onLeaveListTypeChanged(boolean isCountType); //isCountType true:按照次数方式显示、false:以时常

        void onLeaveTypeChanged(boolean isCountType); //请假类型
    }

    public void setOnSwitchCheckedListener(OnSwitchCheckedListener listener) {
        this.switchListener = listener;
    }

    /**
     * 请假类型
     *
     * @return 0:按照次数; 1:按照时常
     */
    public int getLeaveType() {
        // Maps count mode to 0 and duration mode to 1.
        return leaveTypeChecked ? 0 : 1;
    }

    /**
     * 请假榜
     *
     * @return 0:按照次数; 1:按照时常
     */
    public int getLeaveListType() {
        return leaveListTypeChecked ? 0 : 1;
    }

}
