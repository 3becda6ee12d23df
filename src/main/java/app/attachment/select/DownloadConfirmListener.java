/*
 * Handles the confirm button of the chapter download dialog. With no network it only shows a
 * toast; on Wi-Fi, or once mobile downloading is allowed, it calls startDownload. Otherwise it
 * asks about the cellular network and hands itself to NetworkConfirmListener.
 */
package app.attachment.select;

import android.content.DialogInterface;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.common.model.Knowledge;
import com.fanzhou.R;

import app.widget.ToastUtils2;
import app.util2.CommonUtils2;

/**
 * 确定下载章节
 */
public class DownloadConfirmListener implements DialogInterface.OnClickListener {
    /**
     * Public and final so NetworkConfirmListener can read the adapter, node and row and start the
     * same download later.
     */
    public final CourseChapterAdapter adapter;
    public final Knowledge knowledge;
    public final CourseChapterAdapter.ChildViewHolder holder;

    public DownloadConfirmListener(CourseChapterAdapter adapter, Knowledge knowledge, CourseChapterAdapter.ChildViewHolder holder) {
        this.adapter = adapter;
        this.knowledge = knowledge;
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (CommonUtils2.isNetworkConnected(adapter.context)) {
            if (CommonUtils2.isWifi(adapter.context) || adapter.isAllowMobileDownload()) {//如果是WiFi或已经允许通过手机数据下载了
                adapter.startDownload(knowledge, holder);
            } else {
                CustomerDialog dialog = new CustomerDialog(adapter.context);
                dialog.setMessageText("当前为3G/4G网络，要继续吗？")
                        .setConfirmButton(com.elnoren.mobile.R.string.dialog_down_course_chapter, new NetworkConfirmListener(this))
                        .setCancelButton(com.fanzhou.R.string.dialog_cancel_button, null);
                dialog.show();
            }
        } else {
            ToastUtils2.showToast(adapter.context,"当前无网络！");
        }
    }
}
