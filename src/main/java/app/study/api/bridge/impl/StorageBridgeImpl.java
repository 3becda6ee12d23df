package app.study.api.bridge.impl;

import com.elnoren.mobile.attachment.bean.UploadAttachment;

import app.attachment.UploadCallback;
import app.registry.ServiceRegistry;

/**
 * Uploads of recorded voice and video attachments: they go to the attachment manager's upload
 * queue, and the callbacks hear their progress.
 */
public class StorageBridgeImpl {

    public void uploadVoice(UploadAttachment attachment) {
        ServiceRegistry.getAttachmentManager().addUpload(attachment);
    }

    public void uploadVideo(UploadAttachment attachment) {
        ServiceRegistry.getAttachmentManager().addUpload(attachment);
    }

    public void registerVoiceCallback(UploadCallback callback) {
        ServiceRegistry.getAttachmentManager().addTask(callback);
    }

    public void registerVideoCallback(UploadCallback callback) {
        ServiceRegistry.getAttachmentManager().addTask(callback);
    }
}
