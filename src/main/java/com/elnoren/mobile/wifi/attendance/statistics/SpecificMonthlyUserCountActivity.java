package com.elnoren.mobile.wifi.attendance.statistics;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.wifi.bean.ASQueryParams;
import com.elnoren.mobile.wifi.bean.BaseStatisticsBean;
import com.elnoren.mobile.wifi.bean.BaseStatisticsDataParams;
import com.elnoren.mobile.wifi.bean.StatisticsParams;
import com.elnoren.mobile.wifi.bean.UserCountBean;
import com.elnoren.mobile.wifi.bean.UserCountParams;

import java.util.ArrayList;

import app.attendance.stats.AttendanceRepository2;
import app.network.Resource2;
import app.welvatix.TimeUtils;

/**
 * One month's out-of-office (type 2), overtime (3) or attendance (4) figures of a department:
 * extra "params" (StatisticsParams: title, type, a time in the month, department). Out-of-office
 * and overtime show one row per entry, attendance one row per person with how often and how long.
 */
public class SpecificMonthlyUserCountActivity extends FragmentActivity {

    public static final int TYPE_OUT = 2;
    public static final int TYPE_OVERTIME = 3;
    public static final int TYPE_ATTENDANCE = 4;

    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatisticsParams params = (StatisticsParams) getIntent().getSerializableExtra("params");
        if (params == null) {
            finish();
            return;
        }
        if (params.getTitle() != null) {
            setTitle(params.getTitle());
        }
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        setContentView(listView);
        AttendanceRepository2 repository = AttendanceRepository2.getInstance();
        ASQueryParams query = SpecificDailyStatisticsActivity.buildQuery(params);
        query.setDailyEntry(false);
        query.setMonth(TimeUtils.formatMonth(params.getTime()));
        int page = SpecificDailyStatisticsActivity.PAGE;
        int size = SpecificDailyStatisticsActivity.PAGE_SIZE;
        if (params.getType() == TYPE_OUT) {
            repository.getOutDetails(page, size, query).observe(this, entriesObserver);
        } else if (params.getType() == TYPE_OVERTIME) {
            repository.getOvertimeStatistics(page, size, query).observe(this, entriesObserver);
        } else if (params.getType() == TYPE_ATTENDANCE) {
            repository.getUserCount(page, size, query).observe(this, new Observer<Resource2<UserCountParams>>() {
                @Override
                public void onChanged(@Nullable Resource2<UserCountParams> resource) {
                    adapter.clear();
                    UserCountParams counts = resource == null ? null : resource.getData();
                    if (counts != null && counts.getList() != null) {
                        for (UserCountBean user : counts.getList()) {
                            adapter.add(user.getUname() + "  " + user.getNumber()
                                    + (user.getDuration() != null ? "  " + user.getDuration() : ""));
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    private final Observer<Resource2<BaseStatisticsDataParams>> entriesObserver = new Observer<Resource2<BaseStatisticsDataParams>>() {
        @Override
        public void onChanged(@Nullable Resource2<BaseStatisticsDataParams> resource) {
            adapter.clear();
            BaseStatisticsDataParams page = resource == null ? null : resource.getData();
            if (page != null && page.getEntries() != null) {
                for (BaseStatisticsBean e : page.getEntries()) {
                    adapter.add(e.getUname() + "  " + TimeUtils.formatDateTime(e.sdate) + " - "
                            + TimeUtils.formatDateTime(e.edate) + (e.cause != null ? "  " + e.cause : ""));
                }
            }
            adapter.notifyDataSetChanged();
        }
    };
}
