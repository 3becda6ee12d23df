/*
 * Month header for monthly statistics: a previous/current/next month switcher, a department
 * selector and a scrollable per-day histogram with a y-axis. year and month hold the shown month.
 * From them updateMonth derives selectedTime, daysInMonth and isCurrentMonth, updates the labels,
 * tells the OnDateChangeListener and then resets the histogram to zeros. Data fetched for that
 * month goes in through setStatisticsData, which expands per-day counts into one map per day and
 * hands them, with the scroll view and axis layouts, to the histogram. The constructor starts on
 * the current month, before any listener can be set.
 */
package com.elnoren.mobile.wifi.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.wifi.bean.CountDateBean;
import com.elnoren.mobile.wifi.bean.DepartmentBean;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import app.media.ListUtils;
import app.welvatix.TimeUtils;
import app.core.main.attendance.date.CalendarUtils;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 月度统计头部View
 */
public class MSHeaderView extends LinearLayout implements View.OnClickListener {

    public LinearLayout yAxisParent;
    public LinearLayout yAxisTextLayout;

    public MSHorizontalScrollView histogramScrollView;
    public MonthlyStatisticsHistogramView histogramView;
    public DepartmentSelectLayout departmentSelectLayout;

    public TextView currentDateTv;
    public TextView preDateTv;
    public TextView nextDateTv;

    public ImageView maskRightView;

    /**
     * month runs 1 to 12; CalendarDay is built and read with a zero-based month, hence the - 1 and
     * + 1 in updateMonth.
     */
    public int year;       //当前年份
    public int month;      //当前月份
    public int departmentId;

    public int daysInMonth;  //当前月一共有多少天

    /**
     * One map per day of the shown month, with "x_position" holding the 1-based day and "value"
     * its count; rebuilt on every setStatisticsData call.
     */
    public ArrayList<HashMap<String,Object>> statisticsData = new ArrayList<>(); //数据

    /**
     * Epoch milliseconds of the first day of the shown month.
     */
    public long selectedTime; //按照月来统计,时间戳
    public boolean isCurrentMonth; //是否当前月

    public OnDateChangeListener dateChangeListener;


    public MSHeaderView(Context context) {
        this(context,null);
    }

    public MSHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MSHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {

        inflate(getContext(), R.layout.view_monthly_statistics_header,this);
        setOrientation(VERTICAL);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);

        this.maskRightView = (ImageView) findViewById( R.id.ivMaskRight );
        this.nextDateTv = (TextView) findViewById( R.id.nextDateTv );
        this.currentDateTv = ( TextView ) findViewById( R.id.currentDateTv );
        this.preDateTv = (TextView) findViewById( R.id.preDateTv );
        this.yAxisParent = (LinearLayout) findViewById( R.id.yAxisParent );
        this.yAxisTextLayout = (LinearLayout) findViewById(R.id.yAxisTextLayout);
        this.histogramScrollView = ( MSHorizontalScrollView )findViewById( R.id.histogramScrollView );
        this.histogramView = (MonthlyStatisticsHistogramView) findViewById( R.id.monthly_statistics_histogram_view );
        this.departmentSelectLayout = ( DepartmentSelectLayout ) findViewById( R.id.departSelectLayout );

        nextDateTv.setOnClickListener( this );
        currentDateTv.setOnClickListener(this);
        preDateTv.setOnClickListener( this );

        // Starts on the current month; dateChangeListener is still null here, so only the labels
        // and an empty histogram are set up.
        updateMonth(true,false); //设置默认日期:当前日期
    }

    /**
     * 插入数据，展示柱状图
     */
    public void setStatisticsData(List<CountDateBean> dateBeenList) {
        statisticsData.clear();

        // Every day gets a zero first, so days without a bean still appear as empty bars.
        for(int i = 0; i < daysInMonth; i++ ) {
            HashMap<String, Object> map = new HashMap<>();
            map.put( "x_position", i+1);
            map.put("value", 0);
            statisticsData.add(map);
        }

        if( ! ListUtils.isEmpty( dateBeenList )) {
            // Each bean is placed by its day number. A day outside 1..daysInMonth, including -1
            // from an empty date, matches nothing and is dropped, and a later bean for the same
            // day overwrites an earlier one.
            for (int i = 0; i < dateBeenList.size(); i++) { //根据日期的起始位置，设置对应的值
                CountDateBean countDateBean = dateBeenList.get(i);
                int day = parseDay(countDateBean.getDate());
                int count = countDateBean.getCount();
                for (int j = 0; j < daysInMonth; j++) {
                    if (day == j + 1) {
                        statisticsData.get(j).put("value", count);
                    }
                }
            }
        }

        // bindScrollView runs before setData, with isCurrentMonth passed through.
        histogramView.bindScrollView( histogramScrollView, isCurrentMonth);
        histogramView.setData(statisticsData, yAxisTextLayout, yAxisParent);
    }

    public int parseDay(String time) {
        if(StringUtils3.isEmpty( time) )
            return -1;
        // Expects a dash-separated year-month-day string and parses the third part, so one ending
        // in -07 gives 7; fewer than three parts or a non-number there throws.
        String[] array = time.split("-");
        return Integer.parseInt(array[2]);
    }

    public long getDateTime() {
        return selectedTime;
    }

    public int getDepartmentID() {
        return this.departmentId;
    }

    @Override
    public void onClick(View v) {
        // Tapping the middle label jumps back to the current month.
        if (v == currentDateTv) {
            updateMonth(true,false);
        } else if (v == preDateTv) {
            updateMonth(false,false);
        } else if (v == nextDateTv) {
            updateMonth(false,true);
        }
    }

    public interface OnDateChangeListener {
        void onDateChanged(long date);
    }

    /**
     * 设置部门列表
     */
    public MSHeaderView setDepartments( List< DepartmentBean > departments ) {
        // Supplying departments also makes the selector visible.
        departmentSelectLayout.setDepartments(departments).setVisibility(VISIBLE);
        return this;
    }

    public MSHeaderView hideDepartmentSelect() {
        departmentSelectLayout.setVisibility(GONE);
        return this;
    }

    public MSHeaderView setOnDepartmentSelectListener( DepartmentSelectLayout.OnDepartmentSelectListener listener ) {
        departmentSelectLayout.setOnDepartmentSelectListener( listener );
        return this;
    }

    public MSHeaderView setDepartmentID(int departmentID) {
        this.departmentId = departmentID;
        // The id is kept here for getDepartmentID and forwarded so the selector shows the same
        // department.
        departmentSelectLayout.setDepartmentID( departmentID );
        return this;
    }

    private void shiftMonth(boolean next) {
        //向前移动一个月、或者向后移动一个月
        if(next) {
            // Month 12 moving forward wraps to 1 of the next year; month 1 moving back wraps to 12
            // of the previous year.
            if(month+1 > 12) {//表示需要将月份设置为1，年份加1
                month = 1;
                year++;
            }else {
                month++;
            }
        }else {
            if(month-1 <= 0) { //表示需要将月份设置为12,年份减去1
                month = 12;
                year--;
            }else {
                month--;
            }
        }
    }

    private void setNavigationVisibility(int visibility){
        // The next label and the right-edge mask are shown and hidden together.
        nextDateTv.setVisibility( visibility );
        maskRightView.setVisibility( visibility );
    }

    private void updateMonth(boolean isCurrentMonth, boolean next) {
        if(isCurrentMonth) {
            month = CalendarUtils.getCurrentMonth();
            year = CalendarUtils.getCurrentYear();
        }else {
            shiftMonth(next);
        }

        CalendarDay calendarDay = CalendarDay.from(year, month -1, 1);
        // Comparing both month and year keeps the same month of another year from counting as
        // current.
        this.isCurrentMonth = calendarDay.getMonth()+1 == CalendarUtils.getCurrentMonth() && year == CalendarUtils.getCurrentYear();
        // Hiding the next label on the current month stops navigation from going past it.
        setNavigationVisibility(this.isCurrentMonth ? View.GONE : View.VISIBLE);
        currentDateTv.setText( TimeUtils.formatMonth(calendarDay.getDate().getTime() ) );
        preDateTv.setText(TimeUtils.formatPreviousMonth(getContext(), calendarDay )  );
        nextDateTv.setText(TimeUtils.formatNextMonth(getContext(), calendarDay )    );

        this.selectedTime = calendarDay.getDate().getTime();
        // Actual length of the shown month, so a 29-day February yields 29 histogram entries.
        this.daysInMonth = calendarDay.getCalendar().getActualMaximum( Calendar.DAY_OF_MONTH );

        // The listener hears the new time before the histogram is cleared.
        if( this.dateChangeListener != null ) {
            this.dateChangeListener.onDateChanged( selectedTime );
        }

        // Resets the histogram to all zeros for the new month. Data set synchronously from inside
        // onDateChanged is wiped by this call, so new counts must arrive after updateMonth
        // returns.
        setStatisticsData( ( List<CountDateBean>)null  );
    }

    public MSHeaderView setOnDateChangeListener( OnDateChangeListener listener ) {
        this.dateChangeListener =listener;
        return this;
    }
}
