/*
 * Builds and shows a CustomerDialog for a server-pushed alert on whatever thread runs it.
 * ChatCmdHandler.handleAppAlert posts it to the main looper, so run() executes on the UI thread.
 * Empty button titles fall back to string resources read through the handler's appContext(). An
 * empty title leaves the dialog's default title untouched.
 */
package app.video.upload;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.push.po.AppAlert;
import com.elnoren.mobile.push.po.AppAlertData;
import com.elnoren.mobile.push.po.AppAlertInfo;

/**
 * 服务端弹窗任务：根据 type 展示单按钮提示或确认/取消对话框。
 */
class AppAlertDialogTask implements Runnable {
    /**
     * Package-private so that AppAlertAckListener and AppAlertConfirmListener, which are built
     * with this task, can read the handler and the parsed alert parts.
     */
    final ChatCmdHandler handler;
    final Activity activity;
    final AppAlertInfo alertInfo;
    final AppAlert alert;
    final AppAlertData data;

    AppAlertDialogTask(ChatCmdHandler handler, Activity activity, AppAlertInfo alertInfo, AppAlert alert, AppAlertData data) {
        this.handler = handler;
        this.activity = activity;
        this.alertInfo = alertInfo;
        this.alert = alert;
        this.data = data;
    }

    @Override
    public void run() {
        CustomerDialog customerDialog = new CustomerDialog(activity);
        String okStr = alertInfo.getOkTitle();
        if (TextUtils.isEmpty(okStr)) {
            okStr = handler.appContext().getString(R.string.ok_button);
        }
        String notCancelStr = alertInfo.getCancelTitle();
        if (TextUtils.isEmpty(notCancelStr)) {
            notCancelStr = handler.appContext().getString(R.string.cancel);
        }
        String title = alertInfo.getTitle();
        if (!TextUtils.isEmpty(title)) {
            customerDialog.setTitleText(title);
        }
        // Only type 1 gives the single neutral button. Any other value, such as 0 or 2, gives a
        // confirm button and a cancel button; the cancel button has no listener, so it does
        // nothing beyond the dialog's own handling.
        if (alert.getType() == 1) {
            customerDialog.setMessageText(alertInfo.getMsg())
                    .setNeutralButton(okStr, new AppAlertAckListener(this))
                    .show();
        } else {
            customerDialog.setMessageText(alertInfo.getMsg())
                    .setConfirmButton(okStr, new AppAlertConfirmListener(this))
                    .setCancelButton(notCancelStr, null)
                    .show();
        }
    }
}
