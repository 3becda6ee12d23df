/*
 * Upload lifecycle callbacks: start, progress, success, failure and cancel. The voice managers
 * register these through ForwardingUploadListener wrappers.
 */
package app.attachment.ui.callback;

import com.elnoren.mobile.attachment.bean.UploadAttachment;

public interface UploadObserver {
    void onUploadStart(UploadAttachment attachment);

    void onUploadProgress(UploadAttachment attachment, int percent, int progress100);

    void onUploadSuccess(UploadAttachment attachment);

    void onUploadFailed(UploadAttachment attachment);

    void onUploadCancel(UploadAttachment attachment);
}
