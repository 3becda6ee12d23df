package com.elnoren.mobile.robot;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import app.robot.ui.RobotChatDialog;

/**
 * The smart assistant (robot) screen opened from the floating assistant: it shows the robot chat
 * and closes when the chat is dismissed.
 */
public class RobotActivity extends Activity {

    private RobotChatDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new RobotChatDialog(this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
