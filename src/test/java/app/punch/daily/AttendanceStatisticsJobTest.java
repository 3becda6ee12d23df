package app.punch.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.elnoren.mobile.resource.ResourceScreens.awaitShown;
import static com.elnoren.mobile.resource.ResourceScreens.row;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.mobile.wifi.WelvaTixMainActivity;
import com.elnoren.mobile.wifi.attendance.statistics.LateEarlyListActivity;
import com.elnoren.mobile.wifi.attendance.statistics.LeaveTypeRankingActivity;
import com.elnoren.mobile.wifi.attendance.statistics.SpecificDailyStatisticsActivity;
import com.elnoren.mobile.wifi.attendance.statistics.SpecificMonthlyUserCountActivity;
import com.elnoren.mobile.wifi.widget.DSHeaderView;
import com.elnoren.pickerview.lib.WheelView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

import app.base.AppContext;
import app.lifecycle.AppInfo2;
import app.lifecycle.AppManager;
import app.welvatix.TimeUtils;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * The attendance screen a page opens (CLIENT_OPEN_WIFIPUNCHCLOCK) starts on the day's statistics of the unit the
 * manager manages: who clocked in and out of all its members, and the late, early, leave, go-out and overtime counts.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceStatisticsJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void signedIn() {
        StandinServer.store().clear();
        Account account = new Account();
        account.setUid("12");
        account.setPuid("12");
        AccountManager.getInstance().completeLogin(account);
    }

    private static Map<String, Object> punch(String uid, String kind, int late, int early) {
        return StandinServer.store().table("attendancePunches").insert(Json.obj("orgId", 31, "uid", uid, "kind", kind,
                "date", TimeUtils.formatDate(TimeUtils.now()), "late", late, "early", early));
    }

    private static WelvaTixMainActivity openUnit() {
        return openUnitFrom(new Intent(RuntimeEnvironment.getApplication(), WelvaTixMainActivity.class));
    }

    /** The unit the manager manages, with its members and the day's punches, on the screen the intent opens. */
    private static WelvaTixMainActivity openUnitFrom(Intent opened) {
        assertEquals(WelvaTixMainActivity.class.getName(), opened.getComponent().getClassName());
        seedUnit();
        return Robolectric.buildActivity(WelvaTixMainActivity.class, opened).setup().visible().get();
    }

    private static void seedUnit() {
        StandinServer.store().table("attendanceDepts").insert(Json.obj("id", 31, "name", "Office", "manager", 12));
        String[] names = {"Ann", "Bo", "Cai", "Dan"};
        for (int i = 0; i < names.length; i++) {
            StandinServer.store().table("attendanceMembers").insert(Json.obj("orgId", 31, "uid", String.valueOf(i + 1),
                    "uname", names[i]));
        }
        punch("1", "in", 0, 0);
        punch("2", "in", 1, 0);
        punch("1", "out", 0, 1);
        punch("3", "leave", 0, 0).put("leaveType", "Sick leave");
    }

    @Test
    public void theDayShowsTheManagedUnitsCounts() throws Exception {
        WelvaTixMainActivity screen = openUnit();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment first = screen.getSupportFragmentManager().getFragments().get(0);
        DSHeaderView header = ((DailyStatisticsNewFragment) first).headerView;
        awaitShown(() -> "2/4".contentEquals(header.puncherNumberLayout.punchCardText.getText())
                && header.puncherNumberLayout.punchCardText.getHeight() > 0);

        assertEquals(31, header.getDepartmentID());
        assertEquals("1/4", header.puncherNumberLayout.punchAfterWorkText.getText().toString());
        assertEquals("1", header.leaveOverTimeLayout.lateNumberView.getText().toString());
        assertEquals("1", header.leaveOverTimeLayout.leaveEarlyNumberView.getText().toString());
        assertEquals("1", header.leaveOverTimeLayout.leaveNumberView.getText().toString());
    }

    /** A day picked in the date picker is where the picker opens the next time. */
    @Test
    public void thePickerOpensAgainOnThePickedDay() throws Exception {
        WelvaTixMainActivity screen = openUnit();
        shadowOf(Looper.getMainLooper()).idle();
        DSHeaderView header = ((DailyStatisticsNewFragment) screen.getSupportFragmentManager().getFragments().get(0)).headerView;
        header.dateSelectLayout.dateText.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        WheelView years = firstWheel(picker.getWindow().getDecorView());
        String lastYear = years.items.get(years.getSeletedIndex() - 1);
        years.scrollTo(0, (years.getSeletedIndex() - 1) * years.itemHeight);
        picker.getWindow().getDecorView().findViewWithTag("submit").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        header.dateSelectLayout.dateText.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(lastYear, firstWheel(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getSeletedItem());
    }

    private static WheelView firstWheel(View view) {
        if (view instanceof WheelView) {
            return (WheelView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WheelView wheel = firstWheel(((ViewGroup) view).getChildAt(i));
                if (wheel != null) {
                    return wheel;
                }
            }
        }
        return null;
    }

    @Test
    public void theMonthShowsTheUnitsCountsByKind() throws Exception {
        WelvaTixMainActivity screen = openUnit();
        screen.tabLayout.getTabAt(1).select();
        RecyclerView[] list = new RecyclerView[1];
        awaitShown(() -> {
            for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
                if (page instanceof MonthlyStatisticsFragment && page.getView() != null) {
                    list[0] = page.getView().findViewById(R.id.monthlyRecyclerView);
                }
            }
            return list[0] != null && shownCount(list[0], R.string.wf_attendance_count, 1).equals("2");
        });
        awaitShown(() -> shownCount(list[0], R.string.wf_late_count, 2).equals("1"));
        awaitShown(() -> shownCount(list[0], R.string.wf_early_count, 3).equals("1"));
        awaitShown(() -> shownCount(list[0], R.string.wf_leave_count, 4).equals("1"));
        assertFalse(StandinServer.get().misses().toString().contains("attendance.example"));
    }

    @Test
    public void theCountsRowsListThePeopleBehindThem() throws Exception {
        WelvaTixMainActivity screen = openUnit();
        DSHeaderView header = ((DailyStatisticsNewFragment) screen.getSupportFragmentManager().getFragments().get(0)).headerView;
        awaitShown(() -> "1".contentEquals(header.leaveOverTimeLayout.leaveNumberView.getText()));
        header.leaveOverTimeLayout.leaveLayout.performClick();
        assertTrue(listed(SpecificDailyStatisticsActivity.class, screen).startsWith("Cai "));
        header.leaveOverTimeLayout.lateLayout.performClick();
        assertEquals("Bo  1次  0分钟", listed(LateEarlyListActivity.class, screen));

        screen.tabLayout.getTabAt(1).select();
        RecyclerView[] month = new RecyclerView[1];
        awaitShown(() -> (month[0] = monthOf(screen)) != null && shownCount(month[0], R.string.wf_attendance_count, 1).equals("2"));
        row(month[0], screen.getString(R.string.wf_attendance_count)).performClick();
        assertEquals("Ann  1,Bo  1", listed(SpecificMonthlyUserCountActivity.class, screen));
        awaitShown(() -> shownCount(month[0], R.string.wf_leave_count, 4).equals("1"));
        row(month[0], screen.getString(R.string.wf_leave_count)).performClick();
        assertEquals("Sick leave  1", listed(LeaveTypeRankingActivity.class, screen));
    }

    /**
     * The day's early row lists who left early; the month's late, early, go-out and overtime rows list the people and
     * records behind them.
     */
    @Test
    public void theLateEarlyOutAndOvertimeRowsListTheirPeople() throws Exception {
        punch("4", "goOut", 0, 0).putAll(Json.obj("cause", "Bank", "sdate", 1700000000000L, "edate", 1700003600000L));
        punch("2", "overtime", 0, 0).put("cause", "Inventory");
        WelvaTixMainActivity screen = openUnit();
        DSHeaderView header = ((DailyStatisticsNewFragment) screen.getSupportFragmentManager().getFragments().get(0)).headerView;
        awaitShown(() -> "1".contentEquals(header.leaveOverTimeLayout.leaveEarlyNumberView.getText()));
        header.leaveOverTimeLayout.leaveEarlyLayout.performClick();
        assertEquals("Ann  1次  0分钟", listed(LateEarlyListActivity.class, screen));

        screen.tabLayout.getTabAt(1).select();
        RecyclerView[] month = new RecyclerView[1];
        awaitShown(() -> (month[0] = monthOf(screen)) != null && shownCount(month[0], R.string.wf_late_count, 2).equals("1"));
        row(month[0], screen.getString(R.string.wf_late_count)).performClick();
        assertEquals("Bo  1次  0分钟", listed(LateEarlyListActivity.class, screen));
        awaitShown(() -> shownCount(month[0], R.string.wf_early_count, 3).equals("1"));
        row(month[0], screen.getString(R.string.wf_early_count)).performClick();
        assertEquals("Ann  1次  0分钟", listed(LateEarlyListActivity.class, screen));
        awaitShown(() -> !shownCount(month[0], R.string.wf_out_count, 5).isEmpty());
        row(month[0], screen.getString(R.string.wf_out_count)).performClick();
        assertTrue(listed(SpecificMonthlyUserCountActivity.class, screen).matches("Dan  .* - .*  Bank"));
        awaitShown(() -> !shownCount(month[0], R.string.wf_over_time_count, 6).isEmpty());
        row(month[0], screen.getString(R.string.wf_over_time_count)).performClick();
        assertTrue(listed(SpecificMonthlyUserCountActivity.class, screen).matches("Bo  .*  Inventory"));
        assertFalse(StandinServer.get().misses().toString().contains("attendance.example"));
    }

    @Test
    public void theGoOutAndOvertimeRowsListThePeopleOfTheDay() throws Exception {
        punch("4", "goOut", 0, 0).put("cause", "Bank visit");
        punch("2", "overtime", 0, 0).put("cause", "Stocktaking");
        WelvaTixMainActivity screen = openUnit();
        DSHeaderView header = ((DailyStatisticsNewFragment) screen.getSupportFragmentManager().getFragments().get(0)).headerView;
        awaitShown(() -> "1".contentEquals(header.leaveOverTimeLayout.leaveNumberView.getText()));
        header.leaveOverTimeLayout.outLayout.performClick();
        String out = listed(SpecificDailyStatisticsActivity.class, screen);
        assertTrue(out, out.startsWith("Dan ") && out.endsWith("  Bank visit"));
        header.leaveOverTimeLayout.overTimeLayout.performClick();
        String overtime = listed(SpecificDailyStatisticsActivity.class, screen);
        assertTrue(overtime, overtime.startsWith("Bo ") && overtime.endsWith("  Stocktaking"));
    }

    @Test
    public void aPageOpensTheUnitsStatistics() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        AppManager.initialize(RuntimeEnvironment.getApplication(), new AppInfo2.Builder().build());
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewerParams params = new WebViewerParams();
        params.setUrl("https://apps.example/office/attendance.html");
        params.setUseClientTool(1);
        opener.startActivity(new Intent(opener, WebAppViewerActivity.class).putExtra("webViewerParams", params));
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class,
                shadowOf(opener).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWebView page = shadowOf((WebView) viewer.fragment.getRootView().findViewById(R.id.webView));
        WebAppViewerFragment.JsInterfaceBridge bridge =
                (WebAppViewerFragment.JsInterfaceBridge) page.getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);

        bridge.postNotification("CLIENT_OPEN_ATTENDANCE_STATISTICS", "");
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(viewer).getNextStartedActivity();
        assertEquals(MonthlyStatisticsFragment.class.getName(), opened.getStringExtra("fragment"));
        seedUnit();
        FragmentContainerActivity screen = Robolectric.buildActivity(FragmentContainerActivity.class, opened).setup().visible().get();
        RecyclerView[] month = new RecyclerView[1];
        awaitShown(() -> (month[0] = monthOf(screen)) != null && shownCount(month[0], R.string.wf_attendance_count, 1).equals("2"));
    }

    /** The month statistics' list, once its page is shown on the screen. */
    private static RecyclerView monthOf(FragmentActivity screen) {
        for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
            if (page instanceof MonthlyStatisticsFragment && page.getView() != null) {
                return page.getView().findViewById(R.id.monthlyRecyclerView);
            }
        }
        return null;
    }

    /** The rows the list screen the last tap opened shows once loaded, joined by commas. */
    private static String listed(Class<? extends Activity> type, Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(type, next).setup().get();
        ListView rows = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        awaitShown(() -> rows.getAdapter().getCount() > 0);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            shown.append(i > 0 ? "," : "").append(rows.getAdapter().getItem(i));
        }
        return shown.toString();
    }


    /** The count shown on the laid-out row of the kind once the list is scrolled to it (below the chart), or "". */
    private static String shownCount(RecyclerView list, int kind, int position) {
        list.scrollToPosition(position);
        View row = row(list, list.getContext().getString(kind));
        return row == null ? "" : ((TextView) row.findViewById(R.id.typeCountTv)).getText().toString();
    }
}
