package com.elnoren.mobile.mobileoa.schedule.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.schedule2.ScheduleDao;
import app.schedule2.ScheduleDbHelper;

/**
 * The to-do list shows the account's items, undone ones first, in the chosen order; deleted items (doType 3)
 * and other accounts' items are left out; the unread count only counts items whose reminder has already rung.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleListJobTest {

    private ScheduleDao dao;

    @Before
    public void setUp() throws Exception {
        // the shared helper of an earlier test in this JVM would still point at that test's database
        java.lang.reflect.Field shared = ScheduleDbHelper.class.getDeclaredField("instance");
        shared.setAccessible(true);
        shared.set(null, null);
        dao = new ScheduleDao(RuntimeEnvironment.getApplication());
    }

    private int add(String account, String title, int priority, int done, long happen) {
        ScheduleInfo info = new ScheduleInfo();
        info.setAccount(account);
        info.setTitle(title);
        info.setPrioritynew(priority);
        info.setDonestate(done);
        info.setHappentime(happen);
        return dao.insertSchedule(info);
    }

    private static List<String> titles(List<ScheduleInfo> list) {
        List<String> out = new ArrayList<>();
        for (ScheduleInfo info : list) {
            out.add(info.getTitle());
        }
        return out;
    }

    @Test
    public void listShowsUndoneFirstInChosenOrder() {
        add("u1", "low", 1, 0, 300);
        add("u1", "high", 3, 0, 200);
        add("u1", "done", 5, 1, 100);
        int gone = add("u1", "deleted", 9, 0, 50);
        add("u2", "other account", 9, 0, 10);
        dao.updateDoType(gone, 3);

        assertEquals("[high, low, done]", titles(ScheduleListViewModel.load(dao, 3, "u1")).toString());
        assertEquals("[high, low, done]", titles(ScheduleListViewModel.load(dao, 1, "u1")).toString());
        assertEquals(0, ScheduleListViewModel.load(dao, 3, "nobody").size());
    }

    @Test
    public void deletedItemsStayOutWhenGroupedByLabel() {
        add("u1", "kept", 1, 0, 300);
        dao.updateDoType(add("u1", "deleted", 1, 0, 200), 3);

        List<String> grouped = titles(ScheduleListViewModel.load(dao, 4, "u1"));
        assertTrue(grouped.contains("kept"));
        assertFalse(grouped.contains("deleted"));
    }

    @Test
    public void unreadCountsOnlyRungReminders() {
        long now = System.currentTimeMillis();
        for (long remind : new long[]{now - 60_000, now + 3_600_000}) {
            ScheduleInfo info = new ScheduleInfo();
            info.setAccount("u1");
            info.setTitle("t" + remind);
            info.setRemindState(1);
            info.setRemindtime(remind);
            dao.insertSchedule(info);
        }
        ScheduleInfo off = new ScheduleInfo();
        off.setAccount("u1");
        off.setRemindState(0);
        off.setRemindtime(now - 60_000);
        dao.insertSchedule(off);

        assertEquals(1, dao.countDueUnreadSchedules("u1"));
    }
}
