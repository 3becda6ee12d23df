package app.punch.daily;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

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
        Account account = new Account();
        account.setUid("12");
        account.setPuid("12");
        AccountManager.getInstance().completeLogin(account);
    }

    private static void punch(String uid, String kind, int late, int early) {
        StandinServer.store().table("attendancePunches").insert(Json.obj("orgId", 31, "uid", uid, "kind", kind,
                "date", TimeUtils.formatDate(TimeUtils.now()), "late", late, "early", early));
    }

    @Test
    public void theDayShowsTheManagedUnitsCounts() throws Exception {
        StandinServer.store().table("attendanceDepts").insert(Json.obj("id", 31, "name", "Office", "manager", 12));
        for (String uid : new String[]{"1", "2", "3", "4"}) {
            StandinServer.store().table("attendanceMembers").insert(Json.obj("orgId", 31, "uid", uid));
        }
        punch("1", "in", 0, 0);
        punch("2", "in", 1, 0);
        punch("1", "out", 0, 1);
        punch("3", "leave", 0, 0);

        WelvaTixMainActivity screen = Robolectric.buildActivity(WelvaTixMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WelvaTixMainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment first = screen.getSupportFragmentManager().getFragments().get(0);
        DSHeaderView header = ((DailyStatisticsNewFragment) first).headerView;
        await(() -> "2/4".contentEquals(header.puncherNumberLayout.punchCardText.getText()));

        assertEquals(31, header.getDepartmentID());
        assertEquals("1/4", header.puncherNumberLayout.punchAfterWorkText.getText().toString());
        assertEquals("1", header.leaveOverTimeLayout.lateNumberView.getText().toString());
        assertEquals("1", header.leaveOverTimeLayout.leaveEarlyNumberView.getText().toString());
        assertEquals("1", header.leaveOverTimeLayout.leaveNumberView.getText().toString());
    }
}
