package com.elnoren.mobile.mobileoa.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnoren.study.account.AccountManager;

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
import app.schedule2.ChatLauncher;
import app.schedule2.ScheduleDbHelper;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

/** J51: the to-do list pulls the account's items from the to-do service and shows them. */
@RunWith(RobolectricTestRunner.class)
public class ToDoListJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void signIn() throws Exception {
        StandinServer.store().clear();
        // The schedule DB helper, DAO and manager are cached in static fields; clearing all three
        // makes the next use rebuild them against this test's application instead of an earlier
        // test's.
        java.lang.reflect.Field shared = ScheduleDbHelper.class.getDeclaredField("instance");
        shared.setAccessible(true);
        shared.set(null, null);
        // The DAO's field is reachable directly; the other two are set through reflection.
        app.schedule2.ScheduleDao.instance = null;
        java.lang.reflect.Field manager = app.schedule2.ScheduleManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        AppContext.init(RuntimeEnvironment.getApplication());
        TestSession.initAccounts();
        AccountManager.getInstance().getCurrentAccount().setUid("u1");
        AccountManager.getInstance().getCurrentAccount().setPuid("u1");
    }

    @Test
    public void itemsFromTheServerAreListed() throws Exception {
        // The to-do's own fields are a JSON string in "content", with the title, the account and a
        // happen time in milliseconds.
        StandinServer.store().table("todos").insert(Json.obj("account", "u1", "id", 11, "isDeleted", 0, "doType", 0,
                "content", Json.write(Json.obj("title", "Call the dean", "account", "u1", "happentime", 1700000000000L))));
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        // The launcher only records a start request; the list screen is built from that intent on
        // the next line.
        ChatLauncher.launch(chat);
        Intent started = shadowOf(chat).getNextStartedActivity();
        ScheduleListActivity screen = Robolectric.buildActivity(ScheduleListActivity.class, started).setup().get();
        RecyclerView list = screen.findViewById(com.elnoren.mobile.R.id.schedule_data_rv);
        // A one-element array lets the lambda below keep the row it found, since a lambda cannot
        // assign a local variable.
        View[] row = new View[1];
        await(() -> (row[0] = row(list, "Call the dean")) != null);
        assertNotNull(row[0]);
        // An empty misses list means the server recorded no misses during the run.
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    /**
     * Returns the first attached child of the list that has height, is shown and contains the
     * text, or null. Only attached children are checked, so the list must have been laid out; a
     * null result makes the caller's await try again.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child.getHeight() > 0 && child.isShown() && SharedNoteFeedJobTest.hasText(child, text)) {
                return child;
            }
        }
        return null;
    }
}
