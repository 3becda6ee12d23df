/*
 * Refreshes the stored reminders for the signed-in account on an io thread. syncReminders queues
 * an action on the inherited RxExecutor. The action reads the account's reminder list and passes
 * each entry through RemindHelper.resolveRemindInfo. It saves the non-null results, records the
 * sync time and finally calls execute(), which disposes the executor.
 */
package app.attendance.stats;

import android.content.Context;
import android.util.Log;

import com.elnoren.mobile.wifi.bean.RemindInfo;
import com.elnoren.study.account.AccountManager;

import app.media.ListUtils;
import app.welvatix.RemindHelper;
import app.welvatix.PunchPrefs;
import app.log.Logger;

import java.util.Iterator;
import java.util.List;

public class RemindSyncTask extends TaskTracker {

    public RemindSyncTask() {
        super();
    }

    public void syncReminders(final Context context, final boolean forceReset) {
        // This catch only sees exceptions raised while queuing the action. Failures inside run()
        // go to runAction's error handler instead.
        try {
            executor.runAction(new RxExecutor.Action() {
                @Override
                public void run() throws Exception {
                    if (!AccountManager.getInstance().isGuest()) {
                        List<RemindInfo> remindInfoList = RemindManager.getInstance(context.getApplicationContext())
                                .getRemindInfoList(AccountManager.getInstance().getCurrentAccount().getPuid());

                        if(!ListUtils.isEmpty(remindInfoList)) {
                            Iterator<RemindInfo> iterator = remindInfoList.iterator();
                            while (iterator.hasNext()) {
                                RemindInfo remindInfo = iterator.next();
                                // forceReset is passed straight through. A null result leaves that
                                // entry unsaved.
                                remindInfo = RemindHelper.resolveRemindInfo(forceReset, context, remindInfo);
                                if (remindInfo != null) {
                                    RemindManager.getInstance(context)
                                            .saveRemindInfo(remindInfo);
                                }
                            }
                        }
                        // Recorded even when the list is empty, but skipped for guest accounts.
                        PunchPrefs.saveReminderTimeNow(context);
                    }
                    // Runs for guests as well. It disposes the tracker's shared executor, so work
                    // later submitted through runAction on the same tracker is disposed as soon as
                    // it is added.
                    execute();
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, Log.getStackTraceString(e));
        }
    }
}
