package app.base.remind.ui;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.reminder.activity.RemindDetailActivity;

/**
 * Opens a shared reminder (a reminder attachment): its detail screen, with the reminder built from
 * the attachment's times and content.
 */
public final class RemindLauncher {

    private RemindLauncher() {
    }

    public static void openRemind(Context context, long creatTime, long happenTime, String content) {
        RemindBean remind = new RemindBean(0, creatTime, happenTime, 0L, content, 0);
        Intent intent = new Intent(context, RemindDetailActivity.class);
        intent.putExtra("remind", remind);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
