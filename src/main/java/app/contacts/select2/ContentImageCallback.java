/*
 * Final stage of one draft's upload. It receives the outcome of the rich-text image upload run by
 * NoticeDraftSync.checkAndUploadImages. On success it re-reads the draft's rich text, collects
 * each image code with its URL into a JSON object, and hands the draft to
 * NoticeDraftSync.uploadDraft. On failure or an oversize field it drops this draft, clears the
 * shared busy flag and starts the next queued UUID, so the queue keeps moving.
 */
package app.contacts.select2;

import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.NoteImage;

import app.net.http2.StringUtils3;
import app.core.task.TaskCallback;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内容图片上传完成回调
 * 在所有附件和图片处理完成后执行实际的上传操作
 */
class ContentImageCallback implements TaskCallback<Boolean> {

    private final DraftUploadCallback owner;

    ContentImageCallback(DraftUploadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(Boolean success) {
        // A null result counts as failure. The draft stays unsynced and is not retried from here.
        if (success == null || !success) {
            // 上传失败，继续下一个
            NoticeDraftSync.setBusy(owner.sync, false);
            if (!NoticeDraftSync.getPendingUuids(owner.sync).isEmpty()) {
                owner.sync.syncDraft(NoticeDraftSync.getPendingUuids(owner.sync).remove(0));
            }
            return;
        }

        // 提取图片URL映射
        String imgStr = "";
        ContentItems contentItems = new ContentItems(NoticeDraftSync.getContext(owner.sync));
        contentItems.setContentText(owner.info.getRtf_content());
        List<NoteImage> noteImages = contentItems.getNoteImages();

        if (noteImages != null && noteImages.size() > 0) {
            JSONObject imgObj = new JSONObject();
            for (NoteImage noteImage : noteImages) {
                // Images that still have no URL are left out of the code-to-URL map.
                if (StringUtils3.isEmpty(noteImage.getImgUrl())) {
                    continue;
                }
                try {
                    imgObj.put(noteImage.getCode(), noteImage.getImgUrl());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // 检查字符串长度限制
            if (!StringUtils3.isEmpty(imgObj.toString()) && imgObj.toString().length() > 65535) {
                NoticeDraftSync.setBusy(owner.sync, false);
                if (!NoticeDraftSync.getPendingUuids(owner.sync).isEmpty()) {
                    owner.sync.syncDraft(NoticeDraftSync.getPendingUuids(owner.sync).remove(0));
                }
                return;
            }
            imgStr = imgObj.toString();
        }

        // 检查附件JSON长度限制
        String attachment = "";
        if (owner.info.getAttachment() != null) {
            // The attachment JSON has the same 65535-character limit. A null attachment is passed
            // on as an empty string.
            if (owner.info.getAttachment().length() > 65535) {
                NoticeDraftSync.setBusy(owner.sync, false);
                if (!NoticeDraftSync.getPendingUuids(owner.sync).isEmpty()) {
                    owner.sync.syncDraft(NoticeDraftSync.getPendingUuids(owner.sync).remove(0));
                }
                return;
            }
            attachment = owner.info.getAttachment();
        }

        String rtfContent = owner.info.getRtf_content();

        // 执行实际上传
        NoticeDraftSync.uploadDraft(owner.sync, owner.info, attachment, imgStr, rtfContent);
    }

    @Override
    public void onError(Throwable e) {
    }
}
