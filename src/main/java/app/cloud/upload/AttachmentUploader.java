/*
 * Uploads a local file in the background and, when the server's JSON reply reports success, wraps
 * it as an attachment and forwards it through AttachmentFactory. uploadFile checks the path,
 * starts a FileUploadTask2 and relays its start and result events to an UploadCallback that may be
 * null.
 */
package app.cloud.upload;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

import app.forward.AttachmentFactory;
import app.net.http2.StringUtils3;

public class AttachmentUploader {
    /**
     * Request code passed to AttachmentFactory.forward after a successful upload.
     */
    public static final int REQUEST_CODE = 43723;
    /**
     * The nested class is loaded, and the shared instance built, only when getInstance first
     * touches it.
     */
    public static class InstanceHolder {
        public static final AttachmentUploader INSTANCE = new AttachmentUploader();
        public static AttachmentUploader getInstance() {
            return INSTANCE;
        }
    }

    public AttachmentUploader() {
    }

    public static AttachmentUploader getInstance() {
        return InstanceHolder.getInstance();
    }

    public interface UploadCallback {
        void onSuccess();

        void onStart();

        void onError(String message);
    }

    /**
     * A blank path or a missing file returns at once with no callback, so the caller gets neither
     * onStart nor onError in those cases.
     */
    public void uploadFile(final Context context, final String path, final UploadCallback callback) {
        if (StringUtils3.isBlank(path)) {
            return;
        }
        final File file = new File(path);
        if (!file.exists()) {
            return;
        }
        FileUploadTask2 task = new FileUploadTask2(file,"\\Upload-Files",context);
        task.setListener(new FileUploadTask2.UploadListener() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onResult(Result result) {
                // A blank reply ends here without calling the callback.
                String data = result.getRawData();
                if (!StringUtils3.isBlank(data)) {
                    try {
                        JSONObject object = new JSONObject(data);
                        // Only a result field equal to 1 counts as success; a missing field reads
                        // as 0 through optInt and leads to onError.
                        if (object.optInt("result") == 1) {
                            Attachment attachment = new Attachment();
                            attachment.setAtt_dalnetia(DalneTiaUtils.fileToAttDalneTiaFile(file, path, AccountManager.getInstance().getAccount()));
                            attachment.setAttachmentType(18);
                            ArrayList<Attachment> list = new ArrayList<>();
                            list.add(attachment);
                            SourceData sourceData = new SourceData();
                            sourceData.setDalneTiaFile(DalneTiaUtils.toDalneTiaFile(attachment));
                            sourceData.setSourceType(18);
                            sourceData.setUser(AccountManager.getInstance().getAccount());
                            // Any exception from building the attachment or from forwarding is
                            // caught below and reported through onError instead of onSuccess.
                            AttachmentFactory.forward(context, 1, sourceData, list, REQUEST_CODE);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            if (callback != null) {
                                callback.onError("上传失败!");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onError("上传失败!");
                        }
                    }
                }
            }

            @Override
            public void onProgress2(int progress, int total) {

            }
        });
        // THREAD_POOL_EXECUTOR lets several uploads run in parallel rather than queuing on
        // AsyncTask's default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
