package com.elnoren.reminder.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.elnoren.mobile.attachment.bean.AttImage;
import com.elnoren.mobile.attachment.bean.RemindBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import e.g.a0.f.ReminderDao;

/**
 * A reminder's repeat is picked from the list (intervals in whole days) and handed back on leaving; the
 * reminder box lists an account's reminders by state, earliest first, and a rung reminder moves to the done list.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindRepeatJobTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void pickedRepeatIsHandedBack() {
        RepeatChooseActivity activity = Robolectric.buildActivity(RepeatChooseActivity.class).setup().get();
        ListView list = activity.repeatList;
        assertEquals(6, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        activity.onBackPressed();

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(7 * DAY, result.getLongExtra("repeatTime", -1));
        assertEquals(activity.getString(com.elnoren.reminder.R.string.remind_one_week), result.getStringExtra("repeatName"));
    }

    @Test
    public void leavingWithoutPickingMeansNever() {
        RepeatChooseActivity activity = Robolectric.buildActivity(RepeatChooseActivity.class).setup().get();
        activity.onBackPressed();
        assertEquals(0L, shadowOf(activity).getResultIntent().getLongExtra("repeatTime", -1));
    }

    @Test
    public void boxListsRemindersByState() {
        ReminderDao dao = new ReminderDao(RuntimeEnvironment.getApplication());
        int late = dao.insert(new RemindBean(0, 1L, 2000L, 0L, "later", 0), "me");
        dao.insert(new RemindBean(0, 1L, 1000L, DAY, "sooner", 0), "me");
        dao.insert(new RemindBean(0, 1L, 500L, 0L, "someone else's", 0), "other");

        List<RemindBean> toCome = dao.queryReminders("me", 0);
        assertEquals(2, toCome.size());
        assertEquals("sooner", toCome.get(0).getRemindContent());

        dao.updateValue(late, "isRead", 1);
        assertEquals(1, dao.queryReminders("me", 0).size());
        assertEquals("later", dao.queryReminders("me", 1).get(0).getRemindContent());
    }

    @Test
    public void tappingDeleteAgainAfterTheLastPictureIsGoneKeepsTheGallery() {
        ArrayList<AttImage> pictures = new ArrayList<>();
        pictures.add(new AttImage(0, 0, 0, "/sdcard/remind/a.jpg", ""));
        // as the reminder's editor opens it for a tapped picture
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ImgEditGalleryActivity.class)
                .putParcelableArrayListExtra("imgDatas", pictures).putExtra("curPosition", 0);
        ImgEditGalleryActivity gallery = Robolectric.buildActivity(ImgEditGalleryActivity.class, open).setup().get();
        gallery.findViewById(com.elnoren.reminder.R.id.edit_gallery_del).performClick();
        gallery.findViewById(com.elnoren.reminder.R.id.edit_gallery_del).performClick();
        gallery.onBackPressed();
        assertEquals(0, shadowOf(gallery).getResultIntent().getParcelableArrayListExtra("imgDatasBack").size());
    }
}
