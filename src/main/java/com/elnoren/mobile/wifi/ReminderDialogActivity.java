/*
 * Reads the RemindInfo parcelable from the "remindInfo" extra and closes without showing anything
 * when it is missing. Otherwise both dialog buttons finish the activity, and confirm first opens
 * the attendance screen.
 */
package com.elnoren.mobile.wifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.wifi.bean.RemindInfo;

/**
 * Opened from a punch reminder's notification: shows the reminder, and on confirm opens the punch
 * screen (WelvaTixMainActivity).
 */
public class ReminderDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RemindInfo remindInfo = getIntent().getParcelableExtra("remindInfo");
        if (remindInfo == null) {
            finish();
            return;
        }
        // Not cancelable, so back or a touch outside cannot dismiss the dialog and leave an empty
        // activity open.
        new AlertDialog.Builder(this)
                .setTitle(remindInfo.getTitle())
                .setMessage(remindInfo.getContent())
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity finishes after starting the punch screen, so pressing back
                        // on that screen does not return to this reminder.
                        startActivity(new Intent(ReminderDialogActivity.this, WelvaTixMainActivity.class));
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }
}
