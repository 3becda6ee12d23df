package app.remind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.reminder.activity.RemindDetailActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import e.g.a0.f.ReminderDao;
import lib.app.reminder.data.AppPaths;

/**
 * The reminder box as other screens use it: the latest reminder (for the message list), opening a
 * reminder that a web page hands over, and the reminders that a notice's attachments create or
 * link to the notice.
 */
public final class ReminderHelper {

    private ReminderHelper() {
    }

    /** The reminder of the current account created last, or null. */
    public static RemindBean getLatestRemind(Context context) {
        ReminderDao dao = new ReminderDao(context);
        RemindBean latest = null;
        for (int state = 0; state <= 1; state++) {
            for (RemindBean bean : dao.queryReminders(AppPaths.userAccount, state)) {
                if (latest == null || bean.getCreatTime() > latest.getCreatTime()) {
                    latest = bean;
                }
            }
        }
        return latest;
    }

    /**
     * Opens a reminder's detail. The data is the reminder as JSON: "id" (a reminder of the box),
     * else "creatTime", "happenTime", "remindTime" and "content".
     */
    public static void openRemind(Activity activity, String data) {
        RemindBean remind;
        try {
            JSONObject json = new JSONObject(data);
            remind = json.optInt("id") > 0 ? new ReminderDao(activity).getRemind(json.optInt("id")) : null;
            if (remind == null) {
                remind = new RemindBean(0, json.optLong("creatTime"), json.optLong("happenTime"),
                        json.optLong("remindTime"), json.optString("content"), 0);
            }
        } catch (JSONException e) {
            return;
        }
        Intent intent = new Intent(activity, RemindDetailActivity.class);
        intent.putExtra("remind", remind);
        activity.startActivity(intent);
    }

    /** Links the reminder created at creatTime to the notice whose attachments are given. */
    public static void updateReminder(Context context, long creatTime, String attachmentsJson) {
        ReminderDao dao = new ReminderDao(context);
        for (int state = 0; state <= 1; state++) {
            for (RemindBean bean : dao.queryReminders(AppPaths.userAccount, state)) {
                if (bean.getCreatTime() == creatTime) {
                    bean.setNoteJsonString(attachmentsJson);
                    dao.update(bean);
                }
            }
        }
    }

    /**
     * Adds the reminders to the box, linked to the notice whose attachments are given; returns the
     * same beans, each with its new id.
     */
    public static List<RemindBean> addReminders(Context context, List<RemindBean> reminders, String attachmentsJson) {
        ReminderDao dao = new ReminderDao(context);
        List<RemindBean> added = new ArrayList<>();
        for (RemindBean bean : reminders) {
            bean.setNoteJsonString(attachmentsJson);
            bean.setId(dao.insert(bean, AppPaths.userAccount));
            added.add(bean);
        }
        return added;
    }
}
