package com.elnoren.reserveseat.ui;

import static com.elnoren.mobile.resource.ResourceScreens.awaitShown;
import static com.elnoren.mobile.resource.ResourceScreens.row;
import static com.elnoren.mobile.resource.ResourceScreens.shows;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import roboguice.RoboGuice;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * My seat reservations list the open one above the past ones; the open one is cancelled while not checked in,
 * ended early once checked in, and then listed among the past ones.
 */
@RunWith(RobolectricTestRunner.class)
public class MyReservationsJobTest {

    private Map<String, Object> open;

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void signedIn() throws Exception {
        StandinServer.store().clear();
        RoboGuice.setUseAnnotationDatabases(false); // as at the app's start
        TestSession.initAccounts();
        TestSession.signIn("13800000050");
        String puid = AccountManager.getInstance().getAccount().getPuid();
        long start = 1_700_000_000_000L;
        StandinServer.store().table("seatReservations").insert(Json.obj("puid", puid, "code", "seat-8", "snumber", 8,
                "roomName", "Old room", "stime", start - 86_400_000L, "etime", start - 80_000_000L, "endstate", 3));
        open = StandinServer.store().table("seatReservations").insert(Json.obj("puid", puid, "code", "seat-21",
                "snumber", 21, "roomName", "Reading room", "stime", start, "etime", start + 7_200_000L, "signtime", 0, "endstate", 0));
    }

    private static MyReserveListActivity openList() throws Exception {
        MyReserveListActivity screen = Robolectric.buildActivity(MyReserveListActivity.class).setup().visible().get();
        ListView list = screen.findViewById(R.id.rvFinishReserve);
        awaitShown(() -> row(list, "Old room 8") != null && shows(list, "Reading room 21"));
        return screen;
    }

    @Test
    public void theOpenReservationIsCancelledAndListedAsPast() throws Exception {
        MyReserveListActivity screen = openList();
        ListView list = screen.findViewById(R.id.rvFinishReserve);
        TextView cancel = screen.findViewById(R.id.tvCancelReserve);
        assertEquals(screen.getString(R.string.my_reserve_cancel), cancel.getText().toString());

        cancel.performClick();
        awaitShown(() -> screen.findViewById(R.id.rlCurReserve).getVisibility() == View.GONE
                && row(list, "Reading room 21") != null);
        assertEquals(2, StandinServer.store().table("seatReservations").get(open.get("id")).get("endstate"));
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    @Test
    public void aCheckedInReservationIsEndedEarly() throws Exception {
        open.put("signtime", 1_700_000_100_000L);
        MyReserveListActivity screen = openList();
        TextView end = screen.findViewById(R.id.tvCancelReserve);
        assertEquals(screen.getString(R.string.state_end_early), end.getText().toString());

        end.performClick();
        awaitShown(() -> screen.findViewById(R.id.rlCurReserve).getVisibility() == View.GONE);
        assertEquals(4, StandinServer.store().table("seatReservations").get(open.get("id")).get("endstate"));
    }
}
