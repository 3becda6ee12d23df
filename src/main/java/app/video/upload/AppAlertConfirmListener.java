/*
 * Confirm-button listener for the two-button server alert: clicking opens the web page in the
 * task's alert data through ChatCmdHandler.openAppAlertWeb.
 */
package app.video.upload;

import android.content.DialogInterface;

/**
 * 确认/取消弹窗点击确认回调：打开弹窗数据中的网页。
 */
class AppAlertConfirmListener implements DialogInterface.OnClickListener {
    private final AppAlertDialogTask task;

    AppAlertConfirmListener(AppAlertDialogTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.handler.openAppAlertWeb(task.data);
    }
}
