/*
 * Opens a ReminderExitDialog for the RemindBean passed under the "remind" extra, and finishes
 * immediately when that extra is missing, so the activity serves just to host that dialog.
 */
package com.elnoren.reminder.activity;

import android.app.Activity;
import android.os.Bundle;

import com.elnoren.mobile.attachment.bean.RemindBean;

import e.g.a0.d.ReminderExitDialog;

/**
 * 根据传入的提醒弹出对话框，没有提醒数据时直接结束
 */
public class ExitDialogActivity extends Activity{
    public RemindBean remindBean;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remindBean = this.getIntent().getParcelableExtra("remind");
        if(remindBean!=null) {
            new ReminderExitDialog(this,  remindBean);
        } else {
            finish();
        }
    }
}
