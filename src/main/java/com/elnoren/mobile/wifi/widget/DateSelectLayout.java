/*
 * A date selector: tapping its text opens a year-month-day wheel picker that starts on the stored
 * date and is limited to days from a fixed earlier day up to today. A chosen date is stored and
 * shown, through the formatted select-time resource when it is today or as a weekday plus date
 * otherwise, and is then passed to the optional listener. The constructor leaves the label empty;
 * refreshDateText or setText must be called before anything is shown.
 */
package com.elnoren.mobile.wifi.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.pickerview.TimePickerView;

import app.welvatix.TimeUtils;
import app.welvatix.WeekDayHelper;
import app.main.widget.picker.listener.OnWheelChangedListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @ClassName DateSelectLayout
 * @Description 签到统计 日期选择 布局
 */
public class DateSelectLayout extends LinearLayout implements View.OnClickListener {
    public TextView dateText;
    public Date selectedDate;
    public OnDateSelectListener dateListener;

    public DateSelectLayout(Context context) {
        this(context, null);
    }

    public DateSelectLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateSelectLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.item_date_select, this);
        setGravity(Gravity.CENTER_VERTICAL);
        dateText = findViewById(R.id.chooseDateTv);
        dateText.setOnClickListener(this);
        // Starts at the current moment, so the first picker opens on today.
        selectedDate = new Date();
    }

    @Override
    public void onClick(View v) {
        if (v == dateText) {
            showDatePicker();
        }
    }

    private void showDatePicker() {
        // This local Calendar shadows the field, hence the DateSelectLayout.this qualifier below.
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // startDate copies today's year, month and day before the local calendar moves to the
        // stored date; swapping these lines would cap the range at the stored date instead of
        // today.
        startDate.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));
        selectedDate.setTime(DateSelectLayout.this.selectedDate);
        Calendar endDate = Calendar.getInstance();
        // The lower bound of the range: it is passed first to setRangeDate, while startDate,
        // despite its name, is the upper bound.
        endDate.set(2015, 7, 8);

        new TimePickerView.Builder(getContext(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                DateSelectLayout.this.selectedDate = date;
                // A date that is today shows the resource text; any other date shows the weekday
                // form.
                if (TimeUtils.isToday(date.getTime())) {
                    refreshDateText();
                } else {
                    setText(date);
                }
                if (dateListener != null) {
                    dateListener.onDateSelected(date);
                }
            }
        })
                .setCyclic(true)
                .setRangeDate(endDate, startDate)
                .setDate(selectedDate)
                .setOutSideCancelable(false)
                .setCyclic(false)
                .setCenterLabel(false)
                .setGravity(Gravity.CENTER)
                .setTitleText(getResources().getString(R.string.choose_date))
                .setTitleColor(getResources().getColor(R.color.color_333333))
                .setType(TimePickerView.Type.YEAR_MONTH_DAY)
                .setSubmitColor(getResources().getColor(R.color.elnoren_blue))
                .setCancelColor(getResources().getColor(R.color.elnoren_blue))
                .setWheelChangedListener(new OnWheelChangedListener() {

                    @Override
                    public void onFirstWheelChanged(int option1) {

                    }

                    @Override
                    public void onSecondWheelChanged(int option1) {

                    }

                    @Override
                    public void onThirdWheelChanged(int option1) {

                    }


                })
                .build().show();
    }

    public void refreshDateText() {
        // Reads the stored field, so the label reflects the last selection or, before any, the
        // construction time.
        dateText.setText(String.format(getResources().getString(R.string.ds_select_time), formatDate(selectedDate)));
    }

    private String formatDate(Date date) {
        // Year, two-digit month and two-digit day joined by dots, in the default locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        return format.format(date);
    }

    public Date getSelectDate() {
        return selectedDate;
    }

    public void setDateSelectListener(OnDateSelectListener dateSelectListener) {
        this.dateListener = dateSelectListener;
    }

    public interface OnDateSelectListener {
        void onDateSelected(Date date);
    }

    public void setText(Date date) {
        StringBuilder sb = new StringBuilder();
        // The weekday label from the helpers comes first, followed by a space and the dotted date.
        String weekString = WeekDayHelper.getDayOfWeekString(TimeUtils.getDayOfWeek(date.getTime()));
        sb.append(weekString).append(" ").append(formatDate(date));
        dateText.setText(sb.toString());
    }
}
