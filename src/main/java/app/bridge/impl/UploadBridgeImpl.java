/*
 * Dispatches the editor's upload and download requests to app-wide singletons. Attachment uploads
 * go to the video or voice queue by attachment type. A plain file goes to the cloud disk uploader.
 * Download requests become a DownloadTask handed to DownloadManager. Upload callbacks are kept by
 * the two queue managers rather than by this class, so adding and removing must go through the
 * matching pair of methods.
 */
package app.bridge.impl;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.attachment.UploadCallback;
import app.base.AppContext;
import app.bridge.api.UploadBridge;
import app.cloud.upload.DalneTiaUtils;
import app.cloud.upload.UploadListener;
import app.resources.DownloadListener2;
import app.resources.DownloadManager;
import app.study.mobile.upload.DalneTiaUtil;
import app.video.upload.VideoUploader;
import app.video.upload.VoiceUploadManager;

/**
 * Editor uploads: videos (type 29) go to VideoUploader, voices (type 26) to VoiceUploadManager; upload
 * listeners are registered with both; a recorded file goes to the cloud disk (DalneTiaUtil). Downloads go to
 * DownloadManager under the caller's task id.
 */
public class UploadBridgeImpl implements UploadBridge {

    /**
     * Each singleton is fetched with the application context from AppContext, so callers never
     * pass one.
     */
    private static Context context() {
        return AppContext.get();
    }

    /** Cloud files picked in the cloud disk (the "data" list) as attachments. */
    @Override
    public List<Attachment> toAttachments(List<?> items) {
        // Items of any other type are dropped, and a null list yields the conversion of an empty
        // list.
        List<DalneTiaFile1> files = new ArrayList<>();
        if (items != null) {
            for (Object o : items) {
                if (o instanceof DalneTiaFile1) {
                    files.add((DalneTiaFile1) o);
                }
            }
        }
        return DalneTiaUtils.toAttachments(files);
    }

    @Override
    public void upload(UploadAttachment upload) {
        // Nothing is queued and the caller is not told.
        if (upload == null || upload.getAttachment() == null) {
            return;
        }
        int type = upload.getAttachment().getAttachmentType();
        // Attachments of any type other than these two are dropped without notice.
        if (type == 29) {
            VideoUploader.getInstance(context()).enqueueVideo(upload);
        } else if (type == 26) {
            VoiceUploadManager.getInstance(context()).enqueueUpload(upload);
        }
    }

    @Override
    public void upload(File file, Map<String, String> params, UploadListener listener) {
        // The listener is handed to DalneTiaUtil, which reports this upload's result.
        DalneTiaUtil.getInstance().upload(file, params, listener);
    }

    @Override
    public void addUploadListener(UploadCallback callback) {
        if (callback == null) {
            return;
        }
        // Registering with both managers lets one callback hear video and voice uploads alike.
        VideoUploader.getInstance(context()).addListener(callback);
        VoiceUploadManager.getInstance(context()).addListener(callback);
    }

    @Override
    public void removeUploadCallback(UploadCallback callback) {
        if (callback == null) {
            return;
        }
        VideoUploader.getInstance(context()).removeListener(callback);
        VoiceUploadManager.getInstance(context()).removeListener(callback);
    }

    @Override
    public void addRecordListener(Object listener) {
        // Only the voice manager is given this listener; objects that are not an UploadCallback
        // are ignored.
        if (listener instanceof UploadCallback) {
            VoiceUploadManager.getInstance(context()).addListener((UploadCallback) listener);
        }
    }

    @Override
    public void removeListener(Object listener) {
        // This goes through removeUploadCallback, so the listener is removed from both managers,
        // including one it was only added to by addRecordListener.
        if (listener instanceof UploadCallback) {
            removeUploadCallback((UploadCallback) listener);
        }
    }

    @Override
    public void download(String taskId, String url, File file, DownloadListener2 listener) {
        // file must not be null. For /sdcard/a/b.mp3 the directory becomes "/sdcard/a/" and
        // "b.mp3" is passed in both name positions.
        DownloadTask task = new DownloadTask(taskId, url, file.getParent() + File.separator, file.getName(), file.getName(), "", 0);
        DownloadManager manager = DownloadManager.getInstance(context());
        // The listener is attached to the task before startDownload runs it.
        manager.download(task, listener);
        manager.startDownload(task);
    }
}
