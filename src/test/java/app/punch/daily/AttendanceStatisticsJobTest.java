/*
 * Seeds unit 31, managed by uid 12, with four members and four punches dated today, signs in as
 * uid 12, opens WelvaTixMainActivity, and checks the daily header and the monthly list. Members 1
 * and 2 clocked in, giving "2/4"; member 1 clocked out, giving "1/4"; member 2's in-punch is late
 * and member 1's out-punch early, giving 1 each; member 3 is on leave; member 4 has no punch. The
 * monthly list is expected to show the same counts by kind.
 */
package app.punch.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static com.elnoren.mobile.resource.ResourceScreens.awaitShown;
import static com.elnoren.mobile.resource.ResourceScreens.row;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;

import com.elnoren.mobile.wifi.WelvaTixMainActivity;
import com.elnoren.mobile.wifi.widget.DSHeaderView;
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

import app.welvatix.TimeUtils;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * J49: the attendance screen a page opens (CLIENT_OPEN_WIFIPUNCHCLOCK) starts on the day's statistics of the unit the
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
        // Uid and puid 12 match the manager of unit 31, so that unit is the one the screen picks.
        Account account = new Account();
        account.setUid("12");
        account.setPuid("12");
        AccountManager.getInstance().completeLogin(account);
    }

    /**
     * Dated with TimeUtils.now so the punches fall on the day the screen shows; late and early are
     * passed as 0 or 1.
     */
    private static void punch(String uid, String kind, int late, int early) {
        StandinServer.store().table("attendancePunches").insert(Json.obj("orgId", 31, "uid", uid, "kind", kind,
                "date", TimeUtils.formatDate(TimeUtils.now()), "late", late, "early", early));
    }

    private static WelvaTixMainActivity openUnit() {
        StandinServer.store().table("attendanceDepts").insert(Json.obj("id", 31, "name", "Office", "manager", 12));
        for (String uid : new String[]{"1", "2", "3", "4"}) {
            StandinServer.store().table("attendanceMembers").insert(Json.obj("orgId", 31, "uid", uid));
        }
        punch("1", "in", 0, 0);
        punch("2", "in", 1, 0);
        punch("1", "out", 0, 1);
        punch("3", "leave", 0, 0);
        // visible attaches the window so views get laid out and report nonzero heights.
        return Robolectric.buildActivity(WelvaTixMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WelvaTixMainActivity.class)).setup().visible().get();
    }

    @Test
    public void theDayShowsTheManagedUnitsCounts() throws Exception {
        WelvaTixMainActivity screen = openUnit();
        // Runs posted main-thread work so the first fragment exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The cast on the next line throws if the first fragment is not
        // DailyStatisticsNewFragment.
        Fragment first = screen.getSupportFragmentManager().getFragments().get(0);
        DSHeaderView header = ((DailyStatisticsNewFragment) first).headerView;
        // Polls until the in count is "2/4" and its view is laid out, so the checks below see
        // loaded data.
        awaitShown(() -> "2/4".contentEquals(header.puncherNumberLayout.punchCardText.getText())
                && header.puncherNumberLayout.punchCardText.getHeight() > 0);

        // 31 is the unit whose manager is 12.
        assertEquals(31, header.getDepartmentID());
        assertEquals("1/4", header.puncherNumberLayout.punchAfterWorkText.getText().toString());
        assertEquals("1", header.leaveOverTimeLayout.lateNumberView.getText().toString());
        assertEquals("1", header.leaveOverTimeLayout.leaveEarlyNumberView.getText().toString());
        assertEquals("1", header.leaveOverTimeLayout.leaveNumberView.getText().toString());
    }

    @Test
    public void theMonthShowsTheUnitsCountsByKind() throws Exception {
        WelvaTixMainActivity screen = openUnit();
        // Tab 1 switches to the monthly view.
        screen.tabLayout.getTabAt(1).select();
        // A one-element array lets the lambda store the list it finds.
        RecyclerView[] list = new RecyclerView[1];
        awaitShown(() -> {
            // The fragments are searched on each poll because the monthly page may be created only
            // after the tab switch.
            for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
                if (page instanceof MonthlyStatisticsFragment && page.getView() != null) {
                    list[0] = page.getView().findViewById(R.id.monthlyRecyclerView);
                }
            }
            // "2" counts the in-punches of members 1 and 2; positions 1 to 4 are the rows below
            // the chart.
            return list[0] != null && shownCount(list[0], R.string.wf_attendance_count, 1).equals("2");
        });
        awaitShown(() -> shownCount(list[0], R.string.wf_late_count, 2).equals("1"));
        awaitShown(() -> shownCount(list[0], R.string.wf_early_count, 3).equals("1"));
        awaitShown(() -> shownCount(list[0], R.string.wf_leave_count, 4).equals("1"));
        // None of StandinServer's misses may contain that text.
        assertFalse(StandinServer.get().misses().toString().contains("attendance.example"));
    }

    /** The count shown on the laid-out row of the kind once the list is scrolled to it (below the chart), or "". */
    private static String shownCount(RecyclerView list, int kind, int position) {
        // Scrolling first makes the RecyclerView bind and lay out the row, since row only searches
        // laid-out children; returning "" instead of null lets callers keep polling with equals.
        list.scrollToPosition(position);
        View row = row(list, list.getContext().getString(kind));
        return row == null ? "" : ((TextView) row.findViewById(R.id.typeCountTv)).getText().toString();
    }
}
