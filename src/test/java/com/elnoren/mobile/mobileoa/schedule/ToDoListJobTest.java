package com.elnoren.mobile.mobileoa.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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

/** The to-do list pulls the account's items from the to-do service and shows them. */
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
        java.lang.reflect.Field shared = ScheduleDbHelper.class.getDeclaredField("instance");
        shared.setAccessible(true);
        shared.set(null, null);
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
        StandinServer.store().table("todos").insert(Json.obj("account", "u1", "id", 11, "isDeleted", 0, "doType", 0,
                "content", Json.write(Json.obj("title", "Call the dean", "account", "u1", "happentime", 1700000000000L))));
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        ChatLauncher.launch(chat);
        Intent started = shadowOf(chat).getNextStartedActivity();
        ScheduleListActivity screen = Robolectric.buildActivity(ScheduleListActivity.class, started).setup().get();
        RecyclerView list = screen.findViewById(com.elnoren.mobile.R.id.schedule_data_rv);
        View[] row = new View[1];
        await(() -> (row[0] = row(list, "Call the dean")) != null);
        assertNotNull(row[0]);
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    /**
     * On open the item made on the device is sent to the to-do service; an item swiped away is deleted there, and a
     * reminder set on another keeps its new time there, so the next pull has all three.
     */
    @Test
    public void changesAreSentToTheServer() throws Exception {
        StandinServer.store().table("todos").insert(Json.obj("account", "u1", "id", 21, "isDeleted", 0, "doType", 0,
                "content", Json.write(Json.obj("title", "Grade essays", "account", "u1", "happentime", 1700000000000L))));
        StandinServer.store().table("todos").insert(Json.obj("account", "u1", "id", 22, "isDeleted", 0, "doType", 0,
                "content", Json.write(Json.obj("title", "Book the hall", "account", "u1", "happentime", 1700000000000L))));
        ScheduleInfo chalk = new ScheduleInfo();
        chalk.setTitle("Buy chalk");
        chalk.setAccount("u1");
        app.schedule2.ScheduleManager.getInstance(RuntimeEnvironment.getApplication()).addSchedule(RuntimeEnvironment.getApplication(), chalk);
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        ChatLauncher.launch(chat);
        ScheduleListActivity screen = Robolectric.buildActivity(ScheduleListActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(com.elnoren.mobile.R.id.schedule_data_rv);
        await(() -> row(list, "Grade essays") != null && row(list, "Book the hall") != null);
        await(() -> StandinServer.store().table("todos").where(t -> String.valueOf(t.get("content")).contains("Buy chalk")).size() == 1);

        app.schedule2.ScheduleListFragment todo = screen.fragment;
        todo.confirmDelete(index(todo, "Grade essays"));
        ((com.elnoren.core.widget.CustomerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).confirmButton.performClick();
        await(() -> "1".equals(String.valueOf(StandinServer.store().table("todos").get(21).get("isDeleted"))));

        todo.showRemindSetting(index(todo, "Book the hall"));
        android.app.AlertDialog remind = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        remind.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> !String.valueOf(StandinServer.store().table("todos").get(22).get("content")).contains("1700000000000"));
        assertEquals(2L, ((Number) StandinServer.store().table("todos").get(22).get("doType")).longValue());
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    /** A reminder's alert opened after its item was deleted: "查看" leaves no detail screen behind, and nothing crashes. */
    @Test
    public void aDeletedItemOpenedFromItsReminderClosesTheDetail() throws Exception {
        android.app.Application context = RuntimeEnvironment.getApplication();
        ScheduleInfo pens = new ScheduleInfo();
        pens.setTitle("Buy pens");
        pens.setAccount("u1");
        app.schedule2.ScheduleManager.getInstance(context).addSchedule(context, pens);
        new ScheduleAlarmReceivr().onReceive(context, new Intent().putExtra("scheduleRemindId", pens.getCid()));
        Intent alertIntent = shadowOf(context).getNextStartedActivity();
        app.schedule2.ScheduleManager.getInstance(context).deleteSchedule(context, pens);

        ScheduleRemindAlertActivity alert = Robolectric.buildActivity(ScheduleRemindAlertActivity.class, alertIntent).setup().get();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ScheduleDetailActivity detail = Robolectric.buildActivity(ScheduleDetailActivity.class, shadowOf(alert).getNextStartedActivity()).setup().get();
        assertTrue(detail.isFinishing());
    }

    private static int index(app.schedule2.ScheduleListFragment todo, String title) {
        for (int i = 0; i < todo.schedules.size(); i++) {
            if (title.equals(todo.schedules.get(i).getTitle())) {
                return i;
            }
        }
        throw new AssertionError(title + " is not listed");
    }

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
