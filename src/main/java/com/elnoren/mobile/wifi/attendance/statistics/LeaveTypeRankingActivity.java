/*
 * Turns the month and department from ASBundleParams into a StatisticsParams, reuses
 * SpecificDailyStatisticsActivity's query builder and paging constants, then switches the query to
 * monthly. Every state the request emits rebuilds the list: the reply's types are copied, sorted
 * by count with the highest first, and shown one per row.
 */
package com.elnoren.mobile.wifi.attendance.statistics;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.wifi.apiresponse.LeaveTypeResponse;
import com.elnoren.mobile.wifi.bean.ASBundleParams;
import com.elnoren.mobile.wifi.bean.ASQueryParams;
import com.elnoren.mobile.wifi.bean.LeaveTypeBean;
import com.elnoren.mobile.wifi.bean.StatisticsParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.attendance.stats.AttendanceRepository2;
import app.network.Resource2;
import app.welvatix.TimeUtils;

/**
 * The leave types of a department in one month, most taken first: extra "params" (ASBundleParams:
 * a time in the month, department). One row per type with how often and how long.
 */
public class LeaveTypeRankingActivity extends FragmentActivity {

    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ASBundleParams params = (ASBundleParams) getIntent().getSerializableExtra("params");
        // Without params there is nothing to query, so the activity closes before any view is set.
        if (params == null) {
            finish();
            return;
        }
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        setContentView(listView);
        StatisticsParams statistics = new StatisticsParams();
        statistics.setTime(params.getDate());
        statistics.setOrgId(params.getDepartmentID());
        ASQueryParams query = SpecificDailyStatisticsActivity.buildQuery(statistics);
        // The built query is changed afterwards: the daily flag is turned off and the month is set
        // from the same date, so the request covers the whole month.
        query.setDailyEntry(false);
        query.setMonth(TimeUtils.formatMonth(params.getDate()));
        AttendanceRepository2.getInstance().getLeaveTypeResponse(query, 0, SpecificDailyStatisticsActivity.PAGE,
                SpecificDailyStatisticsActivity.PAGE_SIZE).observe(this, new Observer<Resource2<LeaveTypeResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<LeaveTypeResponse> resource) {
                adapter.clear();
                LeaveTypeResponse response = resource == null ? null : resource.getData();
                if (response != null && response.getData() != null) {
                    // Sorting a copy leaves the reply's own list in its original order.
                    List<LeaveTypeBean> types = new ArrayList<>(response.getData());
                    Collections.sort(types, new Comparator<LeaveTypeBean>() {
                        @Override
                        public int compare(LeaveTypeBean a, LeaveTypeBean b) {
                            // Sorts by count, highest first: for a=3 and b=7 this returns 7 - 3 =
                            // 4 > 0, so 7 comes first. Equal counts keep their reply order,
                            // because Collections.sort is stable.
                            return b.getNumber() - a.getNumber();
                        }
                    });
                    for (LeaveTypeBean type : types) {
                        // The duration is appended only when present; a null duration leaves just
                        // the name and the count.
                        adapter.add(type.getTname() + "  " + type.getNumber()
                                + (type.getDuration() != null ? "  " + type.getDuration() : ""));
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}
