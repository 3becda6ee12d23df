/*
 * An Activity that shows no screen of its own, only a dialog built from the ScheduleInfo passed as
 * the "scheduleInfo" extra. The positive button opens ScheduleDetailActivity for that item's local
 * id. Both buttons close the dialog, and its dismiss listener marks the item read and finishes the
 * activity, so each way out ends the same way.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import app.schedule2.ScheduleDao;
import app.schedule2.ScheduleTimeUtils;

/**
 * Shows the to-do item whose reminder has rung ("scheduleInfo"): its title and time, with a way
 * to open it. Either way the item counts as read; the screen closes with the dialog.
 */
public class ScheduleRemindAlertActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extras, or no "scheduleInfo" entry, this gives null and the activity ends before
        // any dialog is built.
        final ScheduleInfo schedule = getIntent().getExtras() == null ? null
                : (ScheduleInfo) getIntent().getExtras().getParcelable("scheduleInfo");
        if (schedule == null) {
            finish();
            return;
        }
        String message = schedule.getTitle();
        // A happentime of 0 or less leaves the message as the title alone.
        if (schedule.getHappentime() > 0) {
            message = message + "\n" + ScheduleTimeUtils.formatTime(this, schedule.getHappentime());
        }
        new AlertDialog.Builder(this).setTitle("待办提醒").setMessage(message)
                .setNegativeButton("知道了", null)
                .setPositiveButton("查看", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ScheduleRemindAlertActivity.this, ScheduleDetailActivity.class);
                        // Passes the local id cid, not the server id sid.
                        intent.putExtra("scheduleID", schedule.getCid());
                        intent.putExtra("typeFrom", 0);
                        startActivity(intent);
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ScheduleDao.getInstance(ScheduleRemindAlertActivity.this).updateReadState(1, schedule.getCid());
                        // The detail screen, if opened, has already been started, so finishing
                        // here only closes this activity.
                        finish();
                    }
                }).show();
    }
}
