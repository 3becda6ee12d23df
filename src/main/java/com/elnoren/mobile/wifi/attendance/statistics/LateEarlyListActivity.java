/*
 * Reads the ASLateEarlyParams from the intent and closes at once without them. Otherwise it shows
 * a bare ListView filled from a single AttendanceRepository2 request for page 1 with a page size
 * of 100. buildQuery builds and signs the query, and every state the request emits redraws the
 * list through show.
 */
package com.elnoren.mobile.wifi.attendance.statistics;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.wifi.apiresponse.LateEarlyListResponse;
import com.elnoren.mobile.wifi.bean.ASLateEarlyParams;
import com.elnoren.mobile.wifi.bean.ASQueryParams;
import com.elnoren.mobile.wifi.bean.LateEarlyEntity;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;

import app.attendance.stats.AttendanceRepository2;
import app.network.Resource2;
import app.punch.daily.WfwFidResolver;
import app.util2.Md5Utils;
import app.welvatix.TimeUtils;
import app.welvatix.WelvaTixHelper;

/**
 * The people who came late (or left early) in a department: extra "params" (ASLateEarlyParams:
 * late or early, one day or the month of its time, the department). One row per person with how
 * often and how long.
 */
public class LateEarlyListActivity extends FragmentActivity {

    /**
     * The same values go into both the request and the signed text.
     */
    static final int PAGE = 1;
    static final int PAGE_SIZE = 100;

    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ASLateEarlyParams params = (ASLateEarlyParams) getIntent().getSerializableExtra("params");
        if (params == null) {
            finish();
            return;
        }
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        setContentView(listView);
        AttendanceRepository2.getInstance()
                .getLateEarly(params.isLateEntry(), PAGE, PAGE_SIZE, buildQuery(params))
                .observe(this, new Observer<Resource2<LateEarlyListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<LateEarlyListResponse> resource) {
                        show(resource == null ? null : resource.getData());
                    }
                });
    }

    static ASQueryParams buildQuery(ASLateEarlyParams p) {
        ASQueryParams q = new ASQueryParams();
        // Date and month are both set from the same time; the daily flag decides which of them
        // goes into the signature.
        q.setDailyEntry(p.isDailyEntry());
        q.setDate(TimeUtils.formatDate(p.getTime()));
        q.setMonth(TimeUtils.formatDate(p.getTime(), "yyyy-MM"));
        q.setDateTime(TimeUtils.formatDateTime(System.currentTimeMillis()));
        q.setDeptId(WfwFidResolver.resolveFid());
        q.setOrgId(p.getOrgId());
        // The account puid must be a decimal integer, or parseInt throws NumberFormatException and
        // the screen fails to open.
        q.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getPuid()));
        String when = p.isDailyEntry() ? "[date=" + q.getDate() + "]" : "[month=" + q.getMonth() + "]";
        // The signed text is a run of bracketed key=value pairs followed by the MD5 tag. For a
        // monthly query the second pair is [month=yyyy-MM]; for a daily one it is [date=...]. Any
        // change to a value, or to the order of the pairs, changes the hex digest.
        q.setEnc(Md5Utils.md5Hex("[cpage=" + PAGE + "]" + when + "[datetime=" + q.getDateTime() + "][deptId="
                + q.getDeptId() + "][orgId=" + q.getOrgId() + "][pageSize=" + PAGE_SIZE + "][sign=officeApp][uid="
                + q.getUid() + "]" + WelvaTixHelper.getMd5Tag()));
        return q;
    }

    private void show(LateEarlyListResponse response) {
        // Cleared first so each emission replaces the rows. A null resource, or one with no data
        // yet, leaves the list empty.
        adapter.clear();
        if (response != null && response.getData() != null) {
            for (LateEarlyEntity e : response.getData()) {
                // The minutes shown are the total: 1 hour and 15 minutes gives 75.
                adapter.add(e.username + "  " + e.times + "次  " + (e.hours * 60 + e.minutes) + "分钟");
            }
        }
        adapter.notifyDataSetChanged();
    }
}
