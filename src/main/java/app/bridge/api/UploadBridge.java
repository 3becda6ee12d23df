/*
 * Declares attachment and file uploads, upload and record listener registration, and package
 * downloads, plus a no-op DEFAULT. Listeners are added and removed through paired methods. DEFAULT
 * stores none of them, so no upload or download ever reports back.
 */
package app.bridge.api;

import app.attachment.UploadCallback;
import app.cloud.upload.UploadListener;
import app.resources.DownloadListener2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Seam: Uploads attachments and files, and downloads editor packages.
 * DEFAULT does nothing and answers false/0/null.
 */
public interface UploadBridge {

    /**
     * DEFAULT returns null rather than an empty list, so callers must check before iterating.
     */
    List<Attachment> toAttachments(List<?> items);
    void upload(UploadAttachment attachment);
    /**
     * Uploads a file with form params, and progress and outcome go to listener; DEFAULT never
     * calls listener.
     */
    void upload(File file, Map<String, String> params, UploadListener listener);
    void addUploadListener(UploadCallback callback);
    void removeUploadCallback(UploadCallback callback);
    void addRecordListener(Object listener);
    void removeListener(Object listener);
    /**
     * taskId is passed along with url and the target file; DEFAULT writes nothing to file and
     * never calls listener.
     */
    void download(String taskId, String url, File file, DownloadListener2 listener);

    UploadBridge DEFAULT = new NoOpAttachmentUploader();

    /**
     * Every method is empty or returns null, so DEFAULT touches neither disk nor network.
     */
    class NoOpAttachmentUploader implements UploadBridge {
        @Override public List<Attachment> toAttachments(List<?> items) { return null; }
        @Override public void upload(UploadAttachment attachment) { }
        @Override public void upload(File file, Map<String, String> params, UploadListener listener) { }
        @Override public void addUploadListener(UploadCallback callback) { }
        @Override public void removeUploadCallback(UploadCallback callback) { }
        @Override public void addRecordListener(Object listener) { }
        @Override public void removeListener(Object listener) { }
        @Override public void download(String taskId, String url, File file, DownloadListener2 listener) { }
    }
}
