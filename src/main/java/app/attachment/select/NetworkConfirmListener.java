/*
 * Confirms the cellular prompt: turns on mobile downloading for the adapter, so later chapters
 * skip the prompt, and starts the download held by the wrapped DownloadConfirmListener.
 */
package app.attachment.select;

import android.content.DialogInterface;

/**
 * 确认允许移动下载
 */
public class NetworkConfirmListener implements DialogInterface.OnClickListener {
    public final DownloadConfirmListener listener;

    public NetworkConfirmListener(DownloadConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        listener.adapter.setAllowMobileDownload(true);
        listener.adapter.startDownload(listener.knowledge, listener.holder);
    }
}
