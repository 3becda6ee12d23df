/*
 * Shows a day's leave, out, overtime, late and leave-early counts in a fixed-height bar, and opens
 * a detail screen when one of the rows is tapped. The constructors inflate the layout, bind the
 * five count views and the five clickable rows, and register this view as the listener for every
 * row. Callers push numbers in through the setters, most of which return this so they can be
 * chained. In onClick, the leave, out and overtime rows each build a StatisticsParams with type 1,
 * 2 or 3 for SpecificDailyStatisticsActivity, while the late and leave-early rows build an
 * ASLateEarlyParams for LateEarlyListActivity. Both paths read currentDate and departmentId at tap
 * time, so setCurrentDate and setDepartmentID should run before the user can tap.
 */
package com.elnoren.mobile.wifi.widget;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.wifi.attendance.statistics.LateEarlyListActivity;
import com.elnoren.mobile.wifi.attendance.statistics.SpecificDailyStatisticsActivity;
import com.elnoren.mobile.wifi.bean.ASLateEarlyParams;
import com.elnoren.mobile.wifi.bean.StatisticsParams;

import java.util.Date;

/**
 * 请假/加班组件
 */
public class LeaveOverTimeLayout extends LinearLayout implements View.OnClickListener {

    public TextView leaveNumberView;

    public TextView goOutNumberView;

    public TextView overTimeNumberView;

    public TextView lateNumberView;

    public TextView leaveEarlyNumberView;

    public LinearLayout leaveLayout;

    public LinearLayout outLayout;

    public LinearLayout overTimeLayout;

    public LinearLayout lateLayout;

    public LinearLayout leaveEarlyLayout;

    /**
     * Captured once when the view is constructed and never refreshed on its own; setCurrentDate
     * replaces it, and getDateTime and both param builders read its millisecond value.
     */
    public Date currentDate = new Date(); //默认当前日期

    /**
     * Stays 0 until setDepartmentID is called, and is copied as the org id into the params of
     * every screen this view launches.
     */
    public int departmentId;

    public LeaveOverTimeLayout(Context context) {
        this(context, null);
    }

    public LeaveOverTimeLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeaveOverTimeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {

        inflate(getContext(), R.layout.view_leave_overtime, this); //加载布局

        this.leaveNumberView = (TextView) findViewById(R.id.leaveNumberTv);
        this.overTimeNumberView = (TextView) findViewById(R.id.overTimeNumberTv);

        // Requests a height of 44 dp converted by screen density (density 3.0 gives 132 px) at the
        // full width of the parent.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (getContext().getResources().getDisplayMetrics().density * 44));
        setLayoutParams(layoutParams);

        this.goOutNumberView = ( TextView ) findViewById(R.id.goOutNumberTv);
        this.lateNumberView = (TextView) findViewById(R.id.lateNumberTv);
        this.leaveEarlyNumberView = (TextView) findViewById(R.id.leaveEarlyNumberTv);
        this.outLayout = ( LinearLayout ) findViewById(R.id.outLayout);
        this.leaveLayout = (LinearLayout) findViewById(R.id.leaveLayout);
        this.overTimeLayout = (LinearLayout) findViewById(R.id.overTimeLayout);
        this.lateLayout       = (LinearLayout) findViewById( R.id.lateLayout );
        this.leaveEarlyLayout = (LinearLayout) findViewById( R.id.leaveEarlyLayout );

        // All five rows share one listener, and onClick tells them apart by identity.
        overTimeLayout.setOnClickListener(this);
        outLayout.setOnClickListener( this );
        leaveLayout.setOnClickListener(this);
        lateLayout.setOnClickListener( this );
        leaveEarlyLayout.setOnClickListener( this );
    }

    public LeaveOverTimeLayout setLeaveEarlyNumber(int count) {
        leaveEarlyNumberView.setText(String.valueOf(count));
        return this;
    }

    public LeaveOverTimeLayout setLeaveNumber(int count) {
        leaveNumberView.setText(String.valueOf(count));
        return this;
    }

    public LeaveOverTimeLayout setOverTimeNumber(int count) {
        overTimeNumberView.setText(String.valueOf(count));
        return this;
    }

    public long getDateTime() {
        return currentDate.getTime();
    }

    public void setDepartmentID( int departmentID )
    {
        this.departmentId = departmentID;
    }

    @Override
    public void onClick(View v) {
        // A click from any view other than the five bound rows falls through every branch and does
        // nothing.
        if (v == leaveLayout) {

            // Type 1 marks the leave row, and the localized title is passed along with the type,
            // date and department.
            StatisticsParams statisticsParams = buildStatisticsParams(getContext().getResources().getString(R.string.wf_leave_statistics), 1);
            startStatisticsActivity(statisticsParams);

        }
        else if( v == outLayout ) {
            StatisticsParams statisticsParams = buildStatisticsParams(getContext().getResources().getString( R.string.wf_out_statistics), 2 );
            startStatisticsActivity( statisticsParams );
        }
        else if(v == overTimeLayout)  {

            StatisticsParams statisticsParams = buildStatisticsParams(getContext().getResources().getString(R.string.wf_overtime_statistics), 3);
            startStatisticsActivity(statisticsParams);
        }
        else if( v == lateLayout ) {
            // true selects the late list, while the leave-early row below passes false.
            startLateEarlyList( true );
        }
        else if( v == leaveEarlyLayout  ) {
            startLateEarlyList( false );
        }

    }

    public void setCurrentDate(Date currentDate) {
        this.currentDate = currentDate;
    }

    public void setOutNumber(int count) {
        this.goOutNumberView.setText( String.valueOf(count) );
    }

    public LeaveOverTimeLayout setLateNumber( int number ) {
        this.lateNumberView.setText( String.valueOf( number ));
        return this;
    }


    private StatisticsParams buildStatisticsParams(String title, int type) {
        StatisticsParams params = new StatisticsParams();
        params.setTitle(title);
        params.setType(type);
        params.setTime(currentDate.getTime());
        params.setOrgId(departmentId);
        return params;
    }

    private ASLateEarlyParams buildLateEarlyParams( boolean isLate ) {
        ASLateEarlyParams params = new ASLateEarlyParams();
        params.setLateEntry( isLate );
        // The daily flag is always set here, so the only inputs that vary are the late or early
        // choice, the department and the date.
        params.setDailyEntry( true );
        params.setOrgId( departmentId );
        params.setTime(currentDate.getTime());
        return params;
    }

    private void startStatisticsActivity(StatisticsParams params) {
        Intent statisticsIntent = new Intent(getContext(), SpecificDailyStatisticsActivity.class);
        // Both launchers put their params under the same extra key, "params".
        statisticsIntent.putExtra("params", params);
        // The view's context must be an Activity, because no FLAG_ACTIVITY_NEW_TASK is added to
        // the intent.
        getContext().startActivity(statisticsIntent);
    }

    private void startLateEarlyList(boolean isLate) {
        Intent lateListIntent = new Intent(getContext(), LateEarlyListActivity.class);
        lateListIntent.putExtra( "params",buildLateEarlyParams( isLate  )    );
        getContext().startActivity(lateListIntent);
    }
}
