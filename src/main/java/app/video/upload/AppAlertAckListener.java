/*
 * Click listener for the single-button server alert; clicking does nothing, and the task reference
 * it holds is never read.
 */
package app.video.upload;

import android.content.DialogInterface;

/**
 * 单按钮提示弹窗的点击回调，不做处理。
 */
class AppAlertAckListener implements DialogInterface.OnClickListener {
    private final AppAlertDialogTask task;

    AppAlertAckListener(AppAlertDialogTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
