/*
 * A vertical header that combines punch counts, a date picker, a department picker, leave and
 * overtime counts and an error panel, all built from one inflated layout. Setters forward data to
 * the child layouts, and most return this so calls can chain. Date and department state live in
 * the child layouts; initView copies the date picker's date and the department picker's id into
 * the leave and overtime layout so they agree from the start.
 */
package com.elnoren.mobile.wifi.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.wifi.bean.DepartmentBean;

import java.util.Date;
import java.util.List;

/**
 * @ClassName DSHeaderView
 * @Description 考勤统计 & 请假加班 header布局
 */
public class DSHeaderView extends LinearLayout implements View.OnClickListener {
    public PuncherNumberLayout puncherNumberLayout;
    public DateSelectLayout dateSelectLayout;
    public DepartmentSelectLayout departmentSelectLayout;
    public LeaveOverTimeLayout leaveOverTimeLayout;
    public ASErrorLayout errorLayout;
    public CheckedChangeListener listener;

    public DSHeaderView(Context context) {
        this(context, null);
    }

    public DSHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DSHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflation must come first, because every findViewById below searches the inflated
        // children.
        inflate(getContext(), R.layout.view_daily_statistics_header, this);
        setBackgroundColor(Color.WHITE);
        setOrientation(LinearLayout.VERTICAL);
        // RecyclerView params let the header sit in a RecyclerView; updateErrorState casts back to
        // this type, so replacing them with another kind breaks that cast.
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        puncherNumberLayout = findViewById(R.id.puncherNumberLayout);
        dateSelectLayout = findViewById(R.id.dateSelectLayout);
        leaveOverTimeLayout = findViewById(R.id.leaveOverTimeLayout);
        departmentSelectLayout = findViewById(R.id.departmentSelectLayout);
        errorLayout = findViewById(R.id.errorLayout);
        // The department picker stays hidden until setDepartments supplies a list.
        hideDepartmentSelect();
        setCurrentDate(dateSelectLayout.getSelectDate());
        // Reads the id from the department picker and writes it to both pickers, so the leave and
        // overtime layout starts on the same department.
        setDepartmentID(getDepartmentID());
        onStateChanged(true, false);
        bindDefaultData();
    }

    private void bindDefaultData() {
        int puncherCount = 0;
        // Shows zero counts, such as "0/0" in both punch fields, until real data arrives.
        setPuncherNumbers(new int[]{0, 0}, puncherCount)
                .setHeaderIndex(puncherCount)
                .setLeaveOverTimeData(new int[]{0, 0, 0, 0, 0});
    }

    public DSHeaderView setHeaderIndex(int index) {
        return this;
    }

    public DSHeaderView setPuncherNumbers(int[] puncherNumbers, int sumNumber) {
        // Needs at least two entries: with {3, 5} and a sum of 10 the fields read "3/10" and
        // "5/10".
        puncherNumberLayout.setPunchCard(puncherNumbers[0] + "/" + sumNumber)
                .setPunchAfterWork(puncherNumbers[1] + "/" + sumNumber);
        return this;
    }

    public void onStateChanged(boolean isOn, boolean outQuery) {
    }

    public boolean isValid() {
        return true;
    }

    public void clearData() {

    }

    public DSHeaderView resetDate() {
        dateSelectLayout.refreshDateText();
        return this;
    }

    public long getDateTime() {
        return leaveOverTimeLayout.getDateTime();
    }

    public int getDepartmentID() {
        return departmentSelectLayout.getDepartmentID();
    }

    public void setCurrentDate(Date date) {
        leaveOverTimeLayout.setCurrentDate(date);
    }

    public void setDepartmentID(int id) {
        leaveOverTimeLayout.setDepartmentID(id);
        departmentSelectLayout.setDepartmentID(id);
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        this.listener = listener;
    }

    public interface CheckedChangeListener {
        void onCheckedChange(boolean isOn);
    }

    public void setLeaveOverTimeData(int[] dateTimes) {
        // Needs at least five entries in the order leave, out, overtime, late, leave early; for
        // {1, 2, 3, 4, 5} late is 4 and overtime is 3.
        leaveOverTimeLayout.setLateNumber(dateTimes[3])
                .setLeaveEarlyNumber(dateTimes[4])
                .setLeaveNumber(dateTimes[0])
                .setOverTimeNumber(dateTimes[2])
                .setOutNumber(dateTimes[1]);
    }

    public DSHeaderView setDateSelectListener(DateSelectLayout.OnDateSelectListener listener) {
        dateSelectLayout.setDateSelectListener(listener);
        return this;
    }

    public void setOnDepartmentSelectListener(DepartmentSelectLayout.OnDepartmentSelectListener listener) {
        departmentSelectLayout.setOnDepartmentSelectListener(listener);
    }

    public void setDepartments(List<DepartmentBean> departments) {
        // Supplying departments is what makes the picker visible again.
        departmentSelectLayout.setDepartments(departments).setVisibility(VISIBLE);
    }

    public void hideDepartmentSelect() {
        departmentSelectLayout.setVisibility(GONE);
    }

    public void updateErrorState(boolean isAdapterEmpty, boolean isErrorMsg, boolean isError) {
        // isErrorMsg decides whether the panel shows at all; isError only chooses the error
        // message over the no-data message.
        if (isErrorMsg) {
            if (isError) {
                errorLayout.setIcon(R.drawable.as_nodata_icon)
                        .setMessage(R.string.wf_data_error)
                        .setVisibility(View.VISIBLE);
            } else {
                errorLayout.setIcon(R.drawable.as_nodata_icon)
                        .setMessage(R.string.wf_no_data)
                        .setVisibility(View.VISIBLE);
            }
        } else {
            errorLayout.setVisibility(GONE);
        }

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) getLayoutParams();
        layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
        // An empty adapter leaves the header wrapping its content; otherwise it fills the parent.
        layoutParams.height = isAdapterEmpty ? RecyclerView.LayoutParams.WRAP_CONTENT : RecyclerView.LayoutParams.MATCH_PARENT;
        setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {

    }

}
