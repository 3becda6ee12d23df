/*
 * Declares attachment, cloud-file and upload operations. Converters map a Resource to an
 * Attachment, a DalneTiaFile1 to a Resource, and a list of DalneTiaFile1 to Attachments and back.
 * listCloudFiles returns DalneTiaFile1 entries given a source URL string and an Account. Uploads
 * take either one File with a String-to-String map or a list of path strings, and each reports to
 * an UploadListener. UploadAttachment entries and UploadCallback tasks each have add and remove
 * calls, and tasks can also be paused and cancelled; a UserToken arrives wrapped in Resource2
 * through an arch-lifecycle Observer.
 */
package app.bridge.api;

import android.arch.lifecycle.Observer;
import android.content.Context;

import app.attachment.UploadCallback;
import app.cloud.upload.UploadListener;
import app.network.Resource2;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.UserToken;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.model.Account;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface AttachmentManager {

    int uploadCloudFile(Context context, AttDalneTiaFile file);

    boolean isValid(Attachment attachment);

    Attachment toAttachment(Resource resource, Account account);

    void addUpload(UploadAttachment attachment);

    /**
     * The token is delivered through the Observer rather than returned, so the caller gets nothing
     * synchronously; the no-op version never calls the Observer.
     */
    void observeUserToken(Context context, Observer<Resource2<UserToken>> observer);

    /**
     * Returns a String from an options JSON string and three ints; the no-op version returns null.
     */
    String buildUrl(String optionsJson, int quality, int orientation, int flags);

    void saveAttachment(Attachment attachment, String target, int flags);

    void addTask(UploadCallback callback);

    void uploadFile(File targetFile, Map<String, String> contentRegion,
                   UploadListener listener);

    void uploadFiles(List<String> files, UploadListener listener);

    ArrayList<DalneTiaFile1> listCloudFiles(String sourceUrl, Account account);

    void updateAttachment(Attachment attachment, String target, int flags);

    Resource toResource(DalneTiaFile1 file, Account account);

    void removeUpload(UploadAttachment attachment);

    void removeTask(UploadCallback callback);

    List<Attachment> toAttachments(ArrayList<DalneTiaFile1> files);

    List<DalneTiaFile1> toCloudFiles(List<Attachment> data);

    boolean isCloudFileDownloaded(AttDalneTiaFile file);

    boolean isCloudFileValid(AttDalneTiaFile file);

    void pauseTask(UploadCallback callback);

    void cancelTask(UploadCallback callback);

    /**
     * Shared fallback; as an interface field it is implicitly public static final, so every caller
     * gets the same stateless instance.
     */
    AttachmentManager DEFAULT = new NoOpAttachmentManager();

    /**
     * The converters, buildUrl and listCloudFiles all return null rather than empty values, so
     * callers holding DEFAULT must null-check before iterating or reading the result.
     */
    class NoOpAttachmentManager implements AttachmentManager {
        @Override public int uploadCloudFile(Context context, AttDalneTiaFile file) { return 0; }
        @Override public Attachment toAttachment(Resource resource, Account account) { return null; }
        @Override public Resource toResource(DalneTiaFile1 file, Account account) { return null; }
        @Override public String buildUrl(String optionsJson, int quality, int orientation, int flags) { return null; }
        @Override public ArrayList<DalneTiaFile1> listCloudFiles(String sourceUrl, Account account) { return null; }
        @Override public List<Attachment> toAttachments(ArrayList<DalneTiaFile1> files) { return null; }
        @Override public List<DalneTiaFile1> toCloudFiles(List<Attachment> data) { return null; }
        @Override public void observeUserToken(Context context, Observer<Resource2<UserToken>> observer) { /* no-op */ }
        @Override public void saveAttachment(Attachment attachment, String target, int flags) { /* no-op */ }
        @Override public void addUpload(UploadAttachment attachment) { /* no-op */ }
        @Override public void addTask(UploadCallback callback) { /* no-op */ }
        @Override public void uploadFile(File targetFile, Map<String, String> contentRegion, UploadListener listener) { /* no-op */ }
        @Override public void uploadFiles(List<String> files, UploadListener listener) { /* no-op */ }
        /**
         * isValid, isCloudFileValid and isCloudFileDownloaded all answer false, so any check gated
         * on them takes its negative branch with DEFAULT.
         */
        @Override public boolean isValid(Attachment attachment) { return false; }
        @Override public boolean isCloudFileValid(AttDalneTiaFile file) { return false; }
        @Override public void updateAttachment(Attachment attachment, String target, int flags) { /* no-op */ }
        @Override public void removeUpload(UploadAttachment attachment) { /* no-op */ }
        @Override public void removeTask(UploadCallback callback) { /* no-op */ }
        @Override public boolean isCloudFileDownloaded(AttDalneTiaFile file) { return false; }
        @Override public void pauseTask(UploadCallback callback) { /* no-op */ }
        @Override public void cancelTask(UploadCallback callback) { /* no-op */ }
    }
}
