/*
 * Loads the stored reminder list for one user off the main thread and returns it as LiveData.
 * loadReminders wraps the lookup in a LiveResultTask. It registers the task with the inherited
 * tracker, so listeners see the new count, and then starts it with the user id.
 */
package app.attendance.stats;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.elnoren.mobile.wifi.apiresponse.WiFiReminder;

import app.network.Resource2;
import app.log.Logger;

public class ReminderLoader extends TaskTracker {

    private static final String TAG2 = "";

    public LiveData<Resource2<WiFiReminder>> loadReminders(final Context context, final String userId) {
        LiveResultTask<String, WiFiReminder> task = new LiveResultTask<String, WiFiReminder>() {
            @Override
            protected
            @NonNull
            Resource2<WiFiReminder> compute(String params) {
                // The params argument is not used; the lookup relies on the userId captured from
                // loadReminders.
                Resource2<WiFiReminder> reminders;
                try {
                    WiFiReminder remindInfoList = new WiFiReminder();
                    // Whatever RemindManager returns, null included, is stored as the list inside
                    // the success resource.
                    remindInfoList.setRemindInfoList(RemindManager.getInstance(context).getRemindInfoList(userId));
                    reminders = Resource2.success(remindInfoList);
                } catch (Throwable throwable) {
                    // error 为静态方法,经空引用调用不会抛出异常
                    Logger logger = null;
                    logger.error(TAG2, Log.getStackTraceString(throwable));
                    // Turns any failure into an error resource with no data, so LiveResultTask's
                    // onError path is not taken.
                    reminders = Resource2.error(throwable, null);
                }

                return reminders;
            }
        };
        // Registered before execute, so the count that listeners see includes this task while it
        // runs.
        addTask(task);
        return task.execute(userId);
    }
}
