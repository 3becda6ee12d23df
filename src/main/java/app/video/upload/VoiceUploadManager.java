/*
 * Keeps a process-wide queue of voice attachments waiting to be uploaded. It starts one
 * FileUploadTask per queued voice on a shared executor and passes progress and outcome to
 * registered UploadCallback listeners. All state is static, so every instance and the static
 * helpers share the same queue, listeners, context and current task. A queued upload is keyed by
 * attachment type, local voice path, from code and id; its isUploaded flag is 0 while waiting and
 * 1 once a result arrives. After a successful upload the voice holds the returned object id. It is
 * then applied in memory through attachVoice, or, for an id other than
 * NoteEditorFragment2.currentNoteId, written to storage by VoiceSyncTask.
 */
package app.video.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.fanzhou.loader.Result;

import app.attachment.UploadCallback;
import app.base2.Codes;
import app.base2.ThreadPools;
import app.cloud.upload.FileUploadTask;
import json.gson.GsonProvider;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.note.detail2.NoteEditorFragment2;
import app.note.event.NoteStatusEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceUploadManager {
    public static VoiceUploadManager instance;
    /**
     * Shared queue. Entries leave it on success, on a missing file or through cancelAll; failed
     * entries remain with isUploaded set to 1.
     */
    public static ArrayList<UploadAttachment> pendingUploads = new ArrayList<>();
    public static Set<UploadCallback> listeners = new HashSet<>();
    /**
     * Extension of the last file handed to uploadPending, for example amr for /a/b/rec.amr.
     * onResult reads it through getExtension, so with overlapping uploads it holds the one started
     * most recently.
     */
    public static String currentExtension = "";
    public static Executor executor = ThreadPools.getThreadPool(99);
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds only the task started most recently, and that task is the one cancelAll stops.
     */
    public static FileUploadTask currentUploader;
    /**
     * Static, although the constructor sets it. getContext returns it to VoiceSyncTask and
     * onResult.
     */
    public static Context appContext;
    public static boolean busy;


    /**
     * Lazy singleton built from the application context, so holding it does not keep an Activity
     * alive.
     */
    public static VoiceUploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceUploadManager(context.getApplicationContext());
        }
        return instance;
    }

    public VoiceUploadManager(Context appContext) {
        this.appContext = appContext;
    }

    public void addListener(UploadCallback listener) {
        listeners.add(listener);
    }

    /**
     * Wraps the caller's callback in a listener that reacts only to this exact upload object,
     * compared with ==, and then queues the upload. With a null callback it only queues.
     */
    public void uploadWithCallback(UploadAttachment upload, UploadCallback callback) {
        UploadCallback uploadCallback = null;
        if (callback != null) {
            final UploadAttachment uploadAttachment = upload;
            final UploadCallback callback1 = callback;
            uploadCallback = new UploadCallback() {
                @Override
                public void onUploadStart(UploadAttachment upload) {
                    // Start, success and failure are treated as final events and followed by
                    // removeListener. Progress and cancel are only forwarded.
                    if (uploadAttachment == upload) {
                        callback1.onUploadStart(upload);
                        removeListener(callback1);
                    }
                }

                @Override
                public void onUploadSuccess(UploadAttachment upload) {
                    if (uploadAttachment == upload) {
                        callback1.onUploadSuccess(upload);
                        removeListener(callback1);
                    }
                }

                @Override
                public void onUploadProgress(UploadAttachment upload, int current, int total) {
                    if (uploadAttachment == upload) {
                        callback1.onUploadProgress(upload, current, total);
                    }
                }

                @Override
                public void onUploadFailed(UploadAttachment upload) {
                    if (uploadAttachment == upload) {
                        callback1.onUploadFailed(upload);
                        removeListener(callback1);
                    }

                }

                @Override
                public void onUploadCancel(UploadAttachment upload) {
                    if (uploadAttachment == upload) {
                        callback1.onUploadCancel(upload);
                    }

                }
            };
            addListener(uploadCallback);
        }
        enqueueUpload(upload);
    }

    public void enqueueUpload(UploadAttachment upload) {
        // Voices that already have an objectId2 are ignored. A queued entry with the same key and
        // isUploaded 0 is still waiting, so the call returns. An entry with 1 is dropped and
        // replaced, and the new entry is started on its own.
        if (!TextUtils.isEmpty(upload.getAttachment().getAtt_voice().getObjectId2())) {
            return;
        }
        for (UploadAttachment up : pendingUploads) {
            if (upload.getAttachmentType() == up.getAttachmentType() &&
                    TextUtils.equals(upload.getAttachment().getAtt_voice().getLocal_Path(), up.getAttachment().getAtt_voice().getLocal_Path()) &&
                    upload.getFrom() == up.getFrom() && TextUtils.equals(up.getId(), upload.getId())) {
                if (up.getIsUploaded() == 0) {
                    return;
                }
                pendingUploads.remove(up);
                // Breaking right after the removal stops the for-each over a list that has just
                // changed, which would otherwise throw ConcurrentModificationException.
                break;
            }
        }
        pendingUploads.add(upload);
        ArrayList<UploadAttachment> uploads = new ArrayList<>();
        uploads.add(upload);
        uploadPending(uploads);
    }

    //上传文件队列
    public static void uploadPending(final ArrayList<UploadAttachment> pendingUploads) {
        // The parameter hides the static queue of the same name. This loop therefore walks only
        // the given list, and removals from the shared queue go through getPendingUploads().
        if (pendingUploads == null || pendingUploads.isEmpty()) return;

        for (int i = 0; i < pendingUploads.size(); i++) {
            final UploadAttachment upload = pendingUploads.get(i);
            // Entries that are null, not type 26, without a voice, already uploaded or without a
            // local path are skipped silently and stay wherever they were queued.
            if (upload == null || upload.getAttachmentType() != 26) {
                continue;
            }

            final AttVoice attVoice = upload.getAttachment().getAtt_voice();
            if (attVoice == null || !TextUtils.isEmpty(attVoice.getObjectId2())) continue;

            final String localPath = attVoice.getLocal_Path();
            if (TextUtils.isEmpty(localPath)) continue;

            File file = new File(localPath);
            // A vanished file is reported as failed to every listener. For an upload with an id
            // and from code CODE_1 or CODE_43, VoiceSyncTask then marks the stored voice with
            // status 2, and the entry leaves the queue.
            if (!file.exists()) {
                for (UploadCallback listener : listeners) {
                    if (listener != null) {
                        listener.onUploadFailed(upload);
                    }
                }
                if (!TextUtils.isEmpty(upload.getId()) &&
                        (upload.getFrom() == Codes.CODE_1 || upload.getFrom() == Codes.CODE_43)) {
                    submitSync(attVoice, upload, true);
                }
                VoiceUploadManager.getPendingUploads().remove(upload);
                continue;
            }

            // Every listener receives onUploadCancel just before the task for this file is
            // created.
            for (UploadCallback listener : listeners) {
                if (listener != null) {
                    listener.onUploadCancel(upload);
                }
            }

            currentUploader = new FileUploadTask(file, appContext);
            final String path = file.getPath();
            // Traced example: /s/rec.v1.amr gives rec.v1.amr after the last slash and amr after
            // the last dot. A name with no dot is kept whole, since lastIndexOf returns -1 and the
            // substring starts at 0.
            currentExtension = path.substring(path.lastIndexOf("/") + 1, path.length());
            currentExtension = currentExtension.substring(currentExtension.lastIndexOf(".") + 1, currentExtension.length());
            currentUploader.setListener(new FileUploadTask.UploadListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(int progress, int total) {
                    for (UploadCallback listener : listeners) {
                        if (listener != null) {
                            listener.onUploadProgress(upload, progress, total);
                        }
                    }
                }

                @Override
                public void onResult(Result res) {
                    // If the context counts as destroyed, the result is dropped and isUploaded
                    // stays 0, so enqueueUpload keeps treating the entry as waiting.
                    if (ImageLoader2.isContextDestroyed(VoiceUploadManager.getContext())) {
                        return;
                    }
                    String rawData = res.getRawData();
                    String objectId = "";

                    // Success needs non-empty raw data, a JSON object whose result is true, and a
                    // data string that Gson turns into a DalneTiaFile1 with a non-empty object id.
                    // Every other outcome takes the failure handling.
                    if (!TextUtils.isEmpty(rawData)) {
                        try {
                            JSONObject json = new JSONObject(rawData);
                            boolean succeeded = json.optBoolean("result");
                            if (succeeded) {
                                String data = json.optString("data");
                                DalneTiaFile1 dalneTiaFile1 = GsonProvider.fromJson(data, DalneTiaFile1.class);
                                if (dalneTiaFile1 != null && !TextUtils.isEmpty(dalneTiaFile1.getObjectId())) {
                                    objectId = dalneTiaFile1.getObjectId();
                                }
                                if (!StringUtils3.isEmpty(objectId)) {
                                    // attVoice is the same object as the queued attachment's
                                    // voice, so these setters update the queued attachment
                                    // directly.
                                    attVoice.setUrl(null);
                                    attVoice.setObjectId(null);
                                    attVoice.setObjectId2(objectId);
                                    attVoice.setType(getExtension());
                                    if (!TextUtils.isEmpty(upload.getId())) {
                                        // The note under NoteEditorFragment2.currentNoteId, or an
                                        // upload without an id, is updated in memory through
                                        // attachVoice. Any other note is rewritten in storage by
                                        // VoiceSyncTask with needToDelete false.
                                        if (TextUtils.equals(upload.getId(), NoteEditorFragment2.currentNoteId)) {
                                            attachVoice(attVoice, upload);
                                        } else {
                                            syncVoice(attVoice, upload, false);
                                        }
                                    } else {
                                        attachVoice(attVoice, upload);
                                    }
                                    VoiceUploadManager.getPendingUploads().remove(upload);
                                } else {
                                    // Failure handling for an upload with an id: UnreadCounter
                                    // records 2 for it, its current chat id is cleared and a
                                    // NoteStatusEvent with 2 is posted. Listeners are then told
                                    // through onUploadStart. The same steps repeat for each
                                    // failure case below.
                                    String id = upload.getId();
                                    if (!TextUtils.isEmpty(id)) {
                                        UnreadCounter.getInstance().setUnreadCount(id, 2);
                                        UnreadCounter.getInstance().setCurrentChatId("");
                                        EventBus.getDefault().post(new NoteStatusEvent(id, 2));
                                    }
                                    for (UploadCallback listener : listeners) {
                                        if (listener != null) {
                                            listener.onUploadStart(upload);
                                        }
                                    }
                                }
                            } else {
                                String id = upload.getId();
                                if (!TextUtils.isEmpty(id)) {
                                    UnreadCounter.getInstance().setUnreadCount(id, 2);
                                    UnreadCounter.getInstance().setCurrentChatId("");
                                    EventBus.getDefault().post(new NoteStatusEvent(id, 2));
                                }
                                for (UploadCallback listener : listeners) {
                                    if (listener != null) {
                                        listener.onUploadStart(upload);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            String id = upload.getId();
                            if (!TextUtils.isEmpty(id)) {
                                UnreadCounter.getInstance().setUnreadCount(id, 2);
                                UnreadCounter.getInstance().setCurrentChatId("");
                                EventBus.getDefault().post(new NoteStatusEvent(id, 2));
                            }
                            for (UploadCallback listener : listeners) {
                                if (listener != null) {
                                    listener.onUploadStart(upload);
                                }
                            }
                        }
                    } else {
                        String id = upload.getId();
                        if (!TextUtils.isEmpty(id)) {
                            UnreadCounter.getInstance().setUnreadCount(id, 2);
                            UnreadCounter.getInstance().setCurrentChatId("");
                            EventBus.getDefault().post(new NoteStatusEvent(id, 2));
                        }
                        for (UploadCallback listener : listeners) {
                            if (listener != null) {
                                listener.onUploadStart(upload);
                            }
                        }
                    }
                    // Reached after success and after every failure case. A failed entry stays
                    // queued with 1, which getUnfinishedCount skips and which lets enqueueUpload
                    // replace it on a retry.
                    upload.setIsUploaded(1);
                }
            });
            // Each voice gets its own task on the shared executor, and the loop does not wait for
            // one task to finish before starting the next.
            currentUploader.executeOnExecutor(executor);
        }
    }

    /**
     * Filters the caller's list in place before queuing. Entries already uploaded, without a local
     * path, or matching any queued entry by key, whatever its isUploaded flag, are removed. The
     * remaining entries are queued and started together.
     */
    public void enqueueAll(ArrayList<UploadAttachment> uploads) {
        if (uploads.isEmpty()) return;
        for (int i = 0; i < uploads.size(); i++) {
            UploadAttachment upload = uploads.get(i);
            if (!TextUtils.isEmpty(upload.getAttachment().getAtt_voice().getObjectId2()) || TextUtils.isEmpty(upload.getAttachment().getAtt_voice().getLocal_Path())) {
                uploads.remove(i);
                // Stepping i back keeps the next element, which has shifted into slot i, from
                // being skipped.
                i--;
                continue;
            }
            for (UploadAttachment up : pendingUploads) {
                if (upload.getAttachmentType() == up.getAttachmentType() &&
                        TextUtils.equals(upload.getAttachment().getAtt_voice().getLocal_Path(), up.getAttachment().getAtt_voice().getLocal_Path()) &&
                        upload.getFrom() == up.getFrom() && TextUtils.equals(up.getId(), upload.getId())) {
                    // After this removal the index no longer points at upload, so the inner loop
                    // must stop.
                    uploads.remove(i);
                    i--;
                    break;
                }
            }
        }
        if (!uploads.isEmpty()) {
            pendingUploads.addAll(uploads);
            uploadPending(uploads);
        }
    }
    //同步，主要针对上传完毕
    public static void syncVoice(final AttVoice attVoice, final UploadAttachment upload, final boolean needToDelete) {
        submitSync(attVoice, upload, needToDelete);
    }

    /**
     * A null voice or upload is ignored. Otherwise the stored-note update runs on the upload
     * executor, off the main thread.
     */
    public static void submitSync(final AttVoice attVoice, final UploadAttachment upload, final boolean needToDelete) {
        if (attVoice != null && upload != null) {
            executor.execute(new VoiceSyncTask(upload, needToDelete, attVoice));
        }
    }

    public static void attachVoice(final AttVoice attVoice, final UploadAttachment upload) {
        applyVoice(attVoice, upload);
    }

    /**
     * Listeners get onUploadSuccess while the voice still holds its local path; the path is
     * cleared only afterwards.
     */
    public static void applyVoice(final AttVoice attVoice, final UploadAttachment upload) {
        if (attVoice != null && upload != null) {
            Attachment attachment = upload.getAttachment();
            if (attachment == null) return;
            attachment.setAtt_voice(attVoice);
            for (UploadCallback listener : listeners) {
                if (listener != null) {
                    listener.onUploadSuccess(upload);
                }
            }
            attachment.getAtt_voice().setLocal_Path(null);
        }
    }

    /**
     * Clears the queue and stops only the task held in currentUploader. This method sends no
     * callback for the entries it clears.
     */
    public void cancelAll() {
        pendingUploads.clear();
        if (currentUploader != null) {
            currentUploader.shutdownConnections();
            currentUploader.cancel(true);
        }
    }

    /**
     * Returns the isUploaded flag of the first queued entry that matches local path, from and id:
     * 0 while waiting, 1 once finished. Returns -1 for a null or non-type-26 attachment, or when
     * no entry matches.
     */
    public int getUploadState(Attachment attachment, int from, String id) {
        if (attachment == null || attachment.getAttachmentType() != 26) {
            return -1;
        }

        for (int i = 0; i < pendingUploads.size(); i++) {
            UploadAttachment up = pendingUploads.get(i);
            if (TextUtils.equals(attachment.getAtt_voice().getLocal_Path(), up.getAttachment().getAtt_voice().getLocal_Path()) &&
                    up.getFrom() == from &&
                    TextUtils.equals(id, up.getId())) {
                return up.getIsUploaded();
            }
        }
        return -1;
    }

    public void removeListener(UploadCallback listener) {
        listeners.remove(listener);
    }

    /**
     * Counts queued entries whose flag is not 1, meaning uploads still waiting for a result.
     */
    public int getUnfinishedCount() {
        if (pendingUploads.isEmpty()) return 0;
        int count = 0;
        for (UploadAttachment upload : pendingUploads) {
            if (upload != null && upload.getIsUploaded() != 1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Queues a voice for a note. A null, non-type-26 or already uploaded voice, or an empty id, is
     * ignored.
     */
    public void addVoice(Attachment attachment, String id, int from) {
        if (attachment == null ||
                attachment.getAttachmentType() != 26 ||
                TextUtils.isEmpty(id)) {
            return;
        }

        if (!TextUtils.isEmpty(attachment.getAtt_voice().getObjectId2())) {
            return;
        }
        // remove duplication
        for (int i = 0; i < pendingUploads.size(); i++) {
            UploadAttachment up = pendingUploads.get(i);
            if (TextUtils.equals(attachment.getAtt_voice().getLocal_Path(), up.getAttachment().getAtt_voice().getLocal_Path()) &&
                    from == up.getFrom() &&
                    TextUtils.equals(id, up.getId())) {
                // The matching entry is taken out and reset to 0 before enqueueUpload, so
                // enqueueUpload finds no duplicate and restarts it instead of returning. Removing
                // by index and then returning keeps the loop valid.
                pendingUploads.remove(i);
                up.setIsUploaded(0);
                enqueueUpload(up);
                return;
            }
        }
        // A new entry starts with flag 0 and type 26, the same values every queued voice carries.
        final UploadAttachment upload = new UploadAttachment();
        upload.setAttachment(attachment);
        upload.setId(id);
        upload.setFrom(from);
        upload.setAttachmentType(26);
        upload.setIsUploaded(0);
        enqueueUpload(upload);
    }

    public static Context getContext() {
        return appContext;
    }

    public static String getExtension() {
        return currentExtension;
    }

    /**
     * Raw type. Callers get the live shared queue, not a copy.
     */
    public static ArrayList getPendingUploads() {
        return pendingUploads;
    }

    public static Set getListeners() {
        return listeners;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }
}
