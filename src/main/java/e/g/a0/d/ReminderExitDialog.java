/*
 * Shows the text of a reminder that has just rung in an alert dialog. One button opens the
 * reminder in RemindDetailActivity and the other only closes the dialog. Any dismissal finishes
 * the activity that hosts the dialog.
 */
package e.g.a0.d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.reminder.activity.RemindDetailActivity;

/**
 * Shows a reminder that has just rung: its text, with a way to open it. The screen behind it
 * closes with the dialog.
 */
public class ReminderExitDialog {

    public ReminderExitDialog(final Activity activity, final RemindBean remind) {
        // The dialog is shown from the constructor and no reference to it is kept.
        new AlertDialog.Builder(activity).setTitle("消息提醒").setMessage(remind.getRemindContent())
                .setNegativeButton("知道了", null)
                .setPositiveButton("查看", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, RemindDetailActivity.class);
                        Bundle bundle = new Bundle();
                        // The detail screen receives the reminder as a Parcelable under the key
                        // "remind".
                        bundle.putParcelable("remind", remind);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // This runs on every close: either button, back, or a touch outside. After
                        // "查看" the detail screen has already been started before the host
                        // finishes.
                        activity.finish();
                    }
                }).show();
    }
}
