/*
 * Callbacks that report an upload attachment's start, progress (a progress value plus a percent),
 * success, failure and cancellation.
 */
package app.attachment;

import com.elnoren.mobile.attachment.bean.UploadAttachment;

public interface UploadCallback {
     void onUploadStart(UploadAttachment attachment);//上传开始

     void onUploadProgress(UploadAttachment attachment, int progress, int percent);

     void onUploadSuccess(UploadAttachment attachment);

     void onUploadFailed(UploadAttachment attachment);

     void onUploadCancel(UploadAttachment attachment);
}
