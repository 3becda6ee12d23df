/*
 * Shows one day's entries of a chosen kind as plain text rows. onCreate reads the StatisticsParams
 * extra, builds a signed query with buildQuery, picks the repository call by type and hands its
 * LiveData to observe. observe redraws the whole list on each emission. buildQuery and the paging
 * constants are also used by the monthly list screen.
 */
package com.elnoren.mobile.wifi.attendance.statistics;

import android.arch.lifecycle.LiveData;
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
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;

import app.attendance.stats.AttendanceRepository2;
import app.network.Resource2;
import app.punch.daily.WfwFidResolver;
import app.util2.Md5Utils;
import app.welvatix.TimeUtils;
import app.welvatix.WelvaTixHelper;

/**
 * One day's leave (type 1), out-of-office (2) or overtime (3) entries of a department: extra
 * "params" (StatisticsParams: title, type, day, department). One row per entry: who, from-to, why.
 */
public class SpecificDailyStatisticsActivity extends FragmentActivity {

    /**
     * Matched against StatisticsParams.type; any other value sends no request and leaves the list
     * empty.
     */
    public static final int TYPE_LEAVE = 1;
    public static final int TYPE_OUT = 2;
    public static final int TYPE_OVERTIME = 3;

    /**
     * Only the first page of at most 100 entries is fetched. Both values go to the repository and
     * into the enc digest, and the monthly screen reuses them, so changing them changes both
     * screens' requests.
     */
    static final int PAGE = 1;
    static final int PAGE_SIZE = 100;

    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra there is nothing to query, so the screen closes before setting any
        // content.
        StatisticsParams params = (StatisticsParams) getIntent().getSerializableExtra("params");
        if (params == null) {
            finish();
            return;
        }
        // A null title keeps the activity's default title.
        if (params.getTitle() != null) {
            setTitle(params.getTitle());
        }
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        setContentView(listView);
        AttendanceRepository2 repository = AttendanceRepository2.getInstance();
        ASQueryParams query = buildQuery(params);
        if (params.getType() == TYPE_LEAVE) {
            observe(repository.getLeaveDetails(PAGE, PAGE_SIZE, query));
        } else if (params.getType() == TYPE_OUT) {
            observe(repository.getOutCount(PAGE, PAGE_SIZE, query));
        } else if (params.getType() == TYPE_OVERTIME) {
            observe(repository.getOvertimeCount(PAGE, PAGE_SIZE, query));
        }
    }

    /**
     * The digest string lists fields in key order as [key=value] pairs and ends with a tag, so enc
     * is computed only after every field it covers is set. With PAGE 1 and PAGE_SIZE 100 it starts
     * "[cpage=1]" and holds "[pageSize=100]". sign is read, not set, so the digest carries
     * whatever the new query holds. deptId comes from WfwFidResolver, not params. The uid is the
     * account's puid parsed as an int, which throws NumberFormatException if it is not numeric.
     */
    static ASQueryParams buildQuery(StatisticsParams p) {
        ASQueryParams q = new ASQueryParams();
        q.setDailyEntry(true);
        q.setDate(TimeUtils.formatDate(p.getTime()));
        q.setDateTime(TimeUtils.formatDateTime(System.currentTimeMillis()));
        q.setDeptId(WfwFidResolver.resolveFid());
        q.setOrgId(p.getOrgId());
        q.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getPuid()));
        q.setEnc(Md5Utils.md5Hex("[cpage=" + PAGE + "][date=" + q.getDate() + "][datetime=" + q.getDateTime()
                + "][deptId=" + q.getDeptId() + "][orgId=" + q.getOrgId() + "][pageSize=" + PAGE_SIZE
                + "][sign=" + q.getSign() + "][uid=" + q.getUid() + "]" + WelvaTixHelper.getMd5Tag()));
        return q;
    }

    /**
     * Bound to this activity's lifecycle, so updates stop once it is destroyed. Every emission
     * clears the list first, even a loading or failed one with no data. Each entry becomes "name
     * start - end  cause", and the cause part is dropped when null.
     */
    private <T extends BaseStatisticsDataParams> void observe(LiveData<Resource2<T>> data) {
        data.observe(this, new Observer<Resource2<T>>() {
            @Override
            public void onChanged(@Nullable Resource2<T> resource) {
                adapter.clear();
                T page = resource == null ? null : resource.getData();
                if (page != null && page.getEntries() != null) {
                    for (BaseStatisticsBean e : page.getEntries()) {
                        adapter.add(e.getUname() + "  " + TimeUtils.formatDateTime(e.sdate) + " - "
                                + TimeUtils.formatDateTime(e.edate) + (e.cause != null ? "  " + e.cause : ""));
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}
