package oa.approval;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.base.AppContext;
import app.note.detail2.SharedNoteFeedJobTest;
import app.search.ui.FragmentIntents;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * The Msg tab's approval assistant (ApprovalListFragment, opened as the conversation list opens it) lists the
 * approvals the office service holds for the account in its unit; a list with nothing more to load asks no further.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalListJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void signIn() {
        StandinServer.store().clear();
        AppContext.init(RuntimeEnvironment.getApplication());
        TestSession.initAccounts();
        AccountManager.getInstance().getCurrentAccount().setUid("u1");
        AccountManager.getInstance().getCurrentAccount().setPuid("u1");
        AccountManager.getInstance().getCurrentAccount().setFid("f7");
    }

    /**
     * Lets the list's paging end: the fragments share their LoaderManager through a static field, so a page still
     * loading here would, once loaded, destroy the next test's loader.
     */
    @After
    public void letThePagingEnd() throws Exception {
        for (int i = 0, quiet = 0; ApprovalListFragment.loaderManager != null && i < 1000 && quiet < 30; i++) {
            Thread.sleep(10);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            quiet = ApprovalListFragment.loaderManager.getLoader(ApprovalListFragment.LOADER_ID) == null ? quiet + 1 : 0;
        }
    }

    @SuppressWarnings("unchecked")
    private static ApprovalListFragment open() throws Exception {
        Activity chat = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentIntents.startFragment(chat, new Intent(chat, ApprovalListFragment.class));
        Intent started = shadowOf(chat).getNextStartedActivity();
        Class<? extends FragmentActivity> host = (Class<? extends FragmentActivity>) Class.forName(started.getComponent().getClassName());
        FragmentActivity screen = Robolectric.buildActivity(host, started).setup().get();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof ApprovalListFragment) {
                return (ApprovalListFragment) f;
            }
        }
        throw new AssertionError("no approval list");
    }

    @Test
    public void approvalsOfTheAccountAreListed() throws Exception {
        StandinServer.store().table("approvals").insert(Json.obj("fid", "f7", "puid", "u1", "aprvId", "a1", "aprvUserId", "x1",
                "aprvTypeId", "t1", "aprvTitle", "Leave request", "linkUrl", "https://support.office.campus.example/a1",
                "updateTime", 1700000000000L, "readStatus", false));
        StandinServer.store().table("approvals").insert(Json.obj("fid", "f7", "puid", "u2", "aprvId", "a2",
                "aprvTitle", "Someone else's", "readStatus", false));
        ApprovalListFragment list = open();
        await(() -> SharedNoteFeedJobTest.row(list.listView, "Leave request") != null);
        assertEquals(1, list.approvalList.size());
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    /**
     * Rule: after a page of approvals the list asks for the next one, and it stops at the first page that brings
     * nothing more: with one approval, page 1 and an empty page 2 are all that is asked for.
     */
    @Test
    public void anEmptyPageStopsTheLoading() throws Exception {
        StandinServer.store().table("approvals").insert(Json.obj("fid", "f7", "puid", "u1", "aprvId", "a1",
                "aprvTitle", "Leave request", "updateTime", 1700000000000L, "readStatus", false));
        ApprovalListFragment list = open();
        await(() -> SharedNoteFeedJobTest.row(list.listView, "Leave request") != null);
        // the empty page 2 has answered (the footer is ready or loading after page 1), then time for any page after it
        await(() -> list.listView.getFooter().getStatus() == com.fanzhou.widget.ListFooter.STATUS_DISABLED);
        for (int i = 0; i < 150; i++) {
            Thread.sleep(10);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.pageNumber);
        assertEquals(com.fanzhou.widget.ListFooter.STATUS_DISABLED, list.listView.getFooter().getStatus());
    }

    /** Pulled to refresh when the office service holds no approvals any more, the list empties and the refresh ends. */
    @Test
    public void refreshWithNoApprovalsLeftEmptiesTheList() throws Exception {
        Object id = StandinServer.store().table("approvals").insert(Json.obj("fid", "f7", "puid", "u1", "aprvId", "a1",
                "aprvTitle", "Leave request", "updateTime", 1700000000000L, "readStatus", false)).get("id");
        ApprovalListFragment list = open();
        await(() -> SharedNoteFeedJobTest.row(list.listView, "Leave request") != null);
        await(() -> list.listView.getFooter().getStatus() == com.fanzhou.widget.ListFooter.STATUS_DISABLED);
        StandinServer.store().table("approvals").delete(id);

        long t = android.os.SystemClock.uptimeMillis();
        list.listView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.listView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 10, 500, 0));
        list.listView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, 10, 500, 0));
        assertEquals(1, list.pageNumber);
        await(() -> !list.listView.isRefreshing());
        assertEquals(0, list.approvalList.size());
    }
}
