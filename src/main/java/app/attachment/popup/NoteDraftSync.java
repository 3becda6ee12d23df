/*
 * Keeps the local note-draft store and the server in step in both directions. fetchDrafts pulls
 * server drafts page by page from a per-account time cursor, and handleDraftList merges them into
 * NoteDraftDao. After the last page, each unsynced local draft that is not empty is handed to
 * syncNote. syncNote uploads one draft at a time: the saving flag marks a push in flight, later
 * ids wait in pendingCids, and completion paths pop the next id. A non-deleted draft first passes
 * cleanEditorData, then its voice and video uploads are queued or its images uploaded through
 * prepareImages, and only then does pushNote send the record; saveNoteRemote is a separate push
 * that touches neither the flag nor the queue.
 */
package app.attachment.popup;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteDraft;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TList;

import app.base2.Codes;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.editor.html.CommonHtmlEditorManager;
import app.media.ImageUploadUtil;
import app.media.ImageUtils;
import app.util2.SharedPrefs;
import app.net.http2.StringUtils3;
import app.network.ApiClients;
import app.network.Resource2;
import app.attachment.popup.api.NoteApi;
import app.note.detail2.NoteEditorFragment2;
import app.note.store.NoteDraftDao;
import app.video.upload.VideoUploader;
import app.video.upload.VoiceUploadManager;
import app.voice.AudioRecordManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteDraftSync {
    /**
     * Shared object created lazily by getInstance; the flags and the queue below live on it, so
     * every caller of getInstance shares one upload queue.
     */
    public static NoteDraftSync instance;
    /**
     * Preference key prefix; the account puid is appended, so each account keeps its own pull
     * cursor.
     */
    public static final String lastUpdateTimeKey = "notedraft_last_update_time";
    public static final int MAX_IMAGE_SIZE = 1920;

    public Context context;
    public NoteDraftDao noteDao;
    /**
     * Note cids waiting while another push is in flight, taken from the front (index 0) in arrival
     * order; syncNote never adds the same cid twice.
     */
    public List<String> pendingCids = new ArrayList<>();
    /**
     * True from the moment syncNote commits to pushing a draft until a completion path clears it;
     * while it is true, new syncNote calls only queue their id.
     */
    public boolean saving = false;
    /**
     * Guards fetchDrafts against starting a second pull while a page request or its processing is
     * still running.
     */
    public boolean syncing = false;

    public NoteDraftSync(Context context) {
        this.context = context;
        noteDao = NoteDraftDao.getInstance(context);
    }

    /**
     * Reads the EXIF orientation of an image file and returns the clockwise rotation in degrees:
     * 90, 180 or 270 for the matching tags, and 0 for a normal or any other orientation (flipped
     * tags included), for a path that is not an existing regular file, or when reading the EXIF
     * data throws IOException.
     */
    public static int readRotationDegrees(String path) {
        int degree = 0;
        try {
            File file = new File(path);
            if (file.isFile() && file.exists()) {
                ExifInterface exifInterface = new ExifInterface(path);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Starts the upload of one local draft or, if a push is already running, queues it. An empty
     * id means only "advance the queue": the first pending cid is popped and synced. Every branch
     * that gives up on a note clears saving and pops the next cid, so the queue drains one note at
     * a time.
     */
    public void syncNote(String noteId) {
        if (StringUtils3.isEmpty(noteId)) {
            if (!pendingCids.isEmpty()) {
                String localId = pendingCids.remove(0);
                syncNote(localId);
            }
            return;
        }

        if (saving) {
            // The note currently open in the editor, and an id equal to the audio record path, are
            // not queued; for them this call does nothing.
            if (!StringUtils3.isEqual(noteId, NoteEditorFragment2.currentNoteId) && !StringUtils3.isEqual(noteId, AudioRecordManager.getRecordPath())) {
                if (!pendingCids.contains(noteId)) {
                    pendingCids.add(noteId);
                }
            }
            return;
        }

        Note note = noteDao.getDraft(noteId);
        // Nothing is pushed if the draft is gone, or if it is flagged as a normal save while still
        // holding a temp attachment; the queue moves on instead.
        if (note == null || (note.getIsNormalSave() == 1 && note.getTempAttachment() != null)) {
            saving = false;
            if (!pendingCids.isEmpty()) {
                String localId = pendingCids.remove(0);
                syncNote(localId);
            }
            return;
        }

        // A uuid is assigned once and stored before any upload, so a later retry of the same draft
        // sends the same uuid.
        if (StringUtils3.isEmpty(note.getNote_uuid())) {
            note.setNote_uuid(UUID.randomUUID().toString());
            noteDao.saveDraft(note);
        }
        // Set only after all early returns, so a note that is skipped never blocks the queue.
        saving = true;

        // Deleted drafts (delete != 0) skip editor cleanup and media uploads and go straight to
        // the server with deleted = 1 and no images, attachments or editor data.
        if (note.getDelete() == 0) {
            cleanEditorData(note, new TaskCallback<Note>() {
                @Override
                public void onComplete(Note note) {
                    // cleanEditorData yields null when the editor content could not be converted
                    // or the task failed; the draft stays unsynced and the queue advances.
                    if (note == null) {
                        saving = false;
                        if (!pendingCids.isEmpty()) {
                            String localId = pendingCids.remove(0);
                            syncNote(localId);
                        }
                        return;
                    }

                    ArrayList<Attachment> attachments = note.getAttachment();
                    boolean apiVersionLow = false;
                    // Scans voice (type 26) and video (type 29) attachments; one that still has a
                    // local file and no objectId2 is handed to its uploader keyed by the note cid.
                    // Attachments of other types are passed over with no effect.
                    if (attachments != null && !attachments.isEmpty()) {
                        for (Attachment att : attachments) {
                            if (att.getAttachmentType() == 26) {
                                // Status 2, or a missing att_voice, is passed over here without
                                // queueing or blocking.
                                if (att.getAtt_voice() == null || att.getAtt_voice().getStatus() == 2) {
                                    continue;
                                }

                                // Already uploaded (objectId2 set) or nothing local to upload: the
                                // local path is cleared and the attachment does not count as
                                // pending.
                                if (!TextUtils.isEmpty(att.getAtt_voice().getObjectId2()) || TextUtils.isEmpty(att.getAtt_voice().getLocal_Path())) {
                                    att.getAtt_voice().setLocal_Path(null);
                                    continue;
                                }

                                UploadAttachment uploadAttachment = new UploadAttachment();
                                uploadAttachment.setAttachment(att);
                                uploadAttachment.setIsUploaded(0);
                                uploadAttachment.setId(note.getCid());
                                uploadAttachment.setFrom(Codes.CODE_43);
                                uploadAttachment.setAttachmentType(26);
                                VoiceUploadManager.getInstance(context).enqueueUpload(uploadAttachment);
                            } else if (att.getAttachmentType() == 29) {
                                if (att.getAtt_video() == null || att.getAtt_video().getStatus() == 2) {
                                    continue;
                                }

                                // Same rule as for voice, applied to the video file path.
                                if (!TextUtils.isEmpty(att.getAtt_video().getObjectId2()) || TextUtils.isEmpty(att.getAtt_video().getFile_path())) {
                                    att.getAtt_video().setFile_path(null);
                                    continue;
                                }

                                UploadAttachment uploadAttachment = new UploadAttachment();
                                uploadAttachment.setAttachment(att);
                                uploadAttachment.setIsUploaded(0);
                                uploadAttachment.setId(note.getCid());
                                uploadAttachment.setFrom(Codes.CODE_43);
                                uploadAttachment.setAttachmentType(29);
                                VideoUploader.getInstance(context).enqueueVideo(uploadAttachment);
                            } else {
                                continue;
                            }

                            // Reached only after an upload was enqueued; the flag then makes this
                            // sync stop before the image step and pushNote.
                            apiVersionLow = true;
                        }
                    }

                    // At least one voice or video upload was enqueued, so this note is not pushed
                    // now and the queue moves on. For example, a note with one new recording and
                    // two new images enqueues the recording and returns without uploading the
                    // images.
                    if (apiVersionLow) {
                        saving = false;
                        if (!pendingCids.isEmpty()) {
                            String localId = pendingCids.remove(0);
                            syncNote(localId);
                        }
                        return;
                    }

                    // Runs only when no media upload was enqueued; the callback gets false if any
                    // image upload failed.
                    prepareImages(note, new TaskCallback<Boolean>() {
                        @Override
                        public void onComplete(Boolean uploaded) {
                            // Image upload failed or returned null: saving is cleared and the
                            // next queued id is started.
                            if (uploaded == null || !uploaded) {
                                saving = false;
                                if (!pendingCids.isEmpty()) {
                                    String localId = pendingCids.remove(0);
                                    syncNote(localId);
                                }
                                return;
                            }

                            // logo becomes a JSON object mapping each image's code to its uploaded
                            // URL; images without a URL are left out, and with no images in the
                            // content it stays empty.
                            String logo = "";
                            ContentItems items = new ContentItems(context);
                            items.setContentText(note.getContent());
                            List<NoteImage> images = items.getNoteImages();
                            List<NoteImage> imagesNeedUpload = new ArrayList<>();
                            if (images != null && images.size() > 0) {
                                JSONObject object = new JSONObject();
                                for (NoteImage image : images) {
                                    if (TextUtils.isEmpty(image.getImgUrl())) {
                                        imagesNeedUpload.add(image);
                                        continue;
                                    }
                                    try {
                                        object.put(image.getCode(), image.getImgUrl());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                logo = object.toString();
                            }

                            // Missing attachments are sent as an empty string, while editor
                            // content is sent as null when the note has no editor data.
                            String attachmentsJson = note.getAttachments() != null ? note.getAttachments() : "";
                            String content = note.getEditorData() != null ? note.getEditorData().getContent() : null;

                            // Final step of the non-deleted path; pushNote clears saving and
                            // continues with the queue when the response arrives.
                            pushNote(AccountManager.getInstance().getCurrentAccount().getPuid(), note.getNote_uuid(), note.getCid(),
                                    note.getNotebookCid(), note.getTitle(), note.getContent(),
                                    logo, attachmentsJson, content, note.getIsRtf(), 0);
                        }

                        @Override
                        public void onError(Throwable error) {
                        }
                    });
                }

                @Override
                public void onError(Throwable error) {
                }
            });
        } else {
            pushNote(AccountManager.getInstance().getCurrentAccount().getPuid(), note.getNote_uuid(), note.getCid(),
                    note.getNotebookCid(), note.getTitle(), note.getContent(),
                    null, null, null, note.getIsRtf(), 1);
        }
    }

    /**
     * Builds the shared object from the application context, so it does not keep the Context
     * passed in, such as an Activity.
     */
    public static NoteDraftSync getInstance(Context context) {
        if (instance == null) {
            instance = new NoteDraftSync(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Requests one page of server drafts changed since the stored cursor. A successful response is
     * merged off the main thread by handleDraftList; an error response clears syncing so a later
     * call can try again.
     */
    public void fetchDrafts() {
        if (syncing) {
            return;
        }

        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();

        syncing = true;
        long updateTime = 0;
        try {
            String value = SharedPrefs.getString(context, lastUpdateTimeKey + puid, "");
            if (!StringUtils3.isEmpty(value)) {
                updateTime = Long.parseLong(value);
            }
        } catch (Exception e) {
            // A cursor that fails to parse is removed, updateTime stays 0 for this request, and
            // the next successful page writes a fresh value.
            SharedPrefs.remove(context, lastUpdateTimeKey + puid);
        }

        NoteApi noteApi = ApiClients.createInterceptedRequest("https://notes.example/").create(NoteApi.class);
        // observeForever is used because no lifecycle owner is available here; each response is
        // routed by its success or error state.
        noteApi.getNoteDraftList(puid, null, 100, updateTime, 1000).observeForever(new Observer<Resource2<TDataList<NoteDraft>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<NoteDraft>> resource) {
                if (resource.isSuccess()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            handleDraftList(resource.data, puid);
                        }
                    }).start();
                } else if (resource.isError()) {
                    syncing = false;
                }
            }
        });
    }

    /**
     * Merges one page of server drafts into the local store and moves the cursor forward. It then
     * either fetches the next page or, after the last page, pushes local unsynced drafts; syncing
     * is cleared in finally on every exit.
     */
    private void handleDraftList(TDataList<NoteDraft> result, String puid) {
        try {
            // Only a result code of 1 counts as valid data; anything else ends the pull without
            // moving the cursor.
            if (result == null || result.getResult() != 1) {
                return;
            }

            TList<NoteDraft> list = result.getData();
            if (list == null) {
                return;
            }

            int lastPage = list.getLastPage();
            String lastUpdateTime = list.getLastValue();
            List<NoteDraft> drafts = list.getList();
            if (drafts != null && !drafts.isEmpty()) {
                for (NoteDraft draft : drafts) {
                    // A draft with neither noteCid nor cid cannot be matched to a local note and
                    // is ignored. When only cid is present it is copied into noteCid, which is the
                    // key used for local lookups.
                    if (StringUtils3.isEmpty(draft.getNoteCid()) && StringUtils3.isEmpty(draft.getCid())) {
                        continue;
                    }

                    // A server-side deletion removes the local draft if one exists.
                    if (draft.getDeleted() == 1) {
                        if (StringUtils3.isEmpty(draft.getNoteCid()) && !StringUtils3.isEmpty(draft.getCid())) {
                            draft.setNoteCid(draft.getCid());
                        }

                        if (noteDao.exist(draft.getNoteCid())) {
                            noteDao.removeDraftById(draft.getNoteCid());
                        }
                    } else {
                        if (StringUtils3.isEmpty(draft.getNoteCid()) && !StringUtils3.isEmpty(draft.getCid())) {
                            draft.setNoteCid(draft.getCid());
                        }

                        Note note = noteDao.getDraft(draft.getNoteCid());
                        Note draft1 = draftToNote(draft);
                        if (note != null) {
                            // The server copy replaces the local one only if it is newer and the
                            // local draft is not marked deleted, not open in the editor and not
                            // the active recording. For example, server updateTime 2000 against
                            // local 1500 overwrites it; 1500 against 2000 keeps the local draft.
                            if (draft1.getUpdateTime() > note.getUpdateTime() && note.getDelete() != 1 && !StringUtils3.isEqual(note.getCid(), NoteEditorFragment2.currentNoteId) && !StringUtils3.isEqual(note.getCid(), AudioRecordManager.getRecordPath())) {
                                noteDao.saveDraft(draft1);
                            }
                        } else {
                            // A draft unknown locally is stored as a new draft already marked
                            // synced by draftToNote.
                            noteDao.saveDraft(draft1);
                        }
                    }
                }
            }

            // The cursor is saved only after the page has been merged, so a failure partway
            // through fetches the same page again next time.
            if (!StringUtils3.isEmpty(lastUpdateTime)) {
                SharedPrefs.putString(context, lastUpdateTimeKey + puid, lastUpdateTime);
            }

            if (lastPage != 1) {
                // More pages remain. The next page is requested on the main thread after syncing
                // is cleared.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        syncing = false;
                        fetchDrafts();
                    }
                });
            } else {
                // After the final page, local drafts not yet synced are handled: fully empty ones
                // are deleted, and the rest are posted to the main thread for syncNote, which
                // queues them behind whichever push is running.
                List<Note> localDrafts = noteDao.listUnsynced();
                if (localDrafts == null || localDrafts.isEmpty()) {
                    return;
                }

                for (Note draft : localDrafts) {
                    // Empty means no title, no content, no attachments and no temp attachment
                    // string.
                    if (StringUtils3.isEmpty(draft.getTitle()) && StringUtils3.isEmpty(draft.getContent()) && StringUtils3.isEmpty(draft.getAttachments()) && StringUtils3.isEmpty(draft.getTempAttachment_str())) {
                        noteDao.deleteDraft(draft);
                    } else {
                        final String cid = draft.getCid();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                syncNote(cid);
                            }
                        });
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            syncing = false;
        }
    }

    /**
     * Sends one note to the server. On success saving is cleared and then the next queued id is
     * started. A result other than 1 still advances the queue
     * but leaves the local sync state unchanged.
     */
    private void pushNote(String puid, String uuid, String cid, String notebookId, String title,
                          String content, String images, String attachments, String editorData, int isRtf, int deleted) {
        // Beyond the rules above: with a result of 1, deleted == 1 removes the local draft and any
        // other value marks it synced (status 1). An error response only clears saving.
        NoteApi api = ApiClients.createInterceptedRequest("https://notes.example/").create(NoteApi.class);
        // The trailing 0 is the one argument that differs from pushNoteQuietly, which passes 1 in
        // the same position.
        api.uploadNoteDraft(puid, uuid, cid, notebookId, title, content, images, attachments, editorData, isRtf, deleted, 0).observeForever(new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> result) {
                if (result.isSuccess()) {
                    if (result.data != null && result.data.getResult() == 1) {
                        if (deleted == 1) {
                            noteDao.removeDraftById(cid);
                        } else {
                            noteDao.updateSyncStatus(1, cid);
                        }
                    }

                    saving = false;
                    if (!pendingCids.isEmpty()) {
                        String localId = pendingCids.remove(0);
                        syncNote(localId);
                    }
                } else if (result.isError()) {
                    saving = false;
                }
            }
        });
    }

    /**
     * Uploads, on the IO executor, each image in the note content that has no URL yet. It reports
     * true when there is nothing to upload or every attempted upload succeeded. A draft with edit
     * status 2 skips uploading and reports true, and an exception from the task reports false.
     */
    private void prepareImages(Note note, TaskCallback<Boolean> callback) {
        TaskExecutor.getIoExecutor().execute(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                ContentItems contentItems = new ContentItems(context);
                contentItems.setContentText(note.getContent());
                List<NoteImage> imageList = contentItems.getNoteImages();
                if (imageList.isEmpty()) {
                    return true;
                }

                if (note.getEditStatus() == 2) {
                    return true;
                }

                List<NoteImage> task = new ArrayList<>();
                if (imageList != null && imageList.size() > 0) {
                    for (NoteImage image : imageList) {
                        if (TextUtils.isEmpty(image.getImgUrl())) {
                            task.add(image);
                        }
                    }
                }

                if (task.isEmpty()) {
                    return true;
                }

                boolean success = true;
                // Images are taken off the front one at a time. A failure does not stop the loop,
                // so every image is tried and the result is false if any one of them failed.
                while (task.size() > 0) {
                    NoteImage image = task.get(0);
                    task.remove(0);
                    // An image with no local path, or whose file no longer exists, is skipped
                    // without counting as a failure.
                    if (TextUtils.isEmpty(image.getLocalPath())) {
                        continue;
                    }

                    try {
                        File file = new File(image.getLocalPath());
                        if (!file.exists()) {
                            continue;
                        }

                        // Files over 200 KB (204800 bytes) are recompressed to JPEG unless the
                        // image is marked to upload the original; a 300 KB photo is compressed, a
                        // 150 KB one is sent as is. An empty compressed path is skipped, but one
                        // pointing to a missing file counts as a failure.
                        if (!image.isUploadOriginal() && file.length() > 200 * 1024) {
                            String newImageFile = ImageUtils.compressToJpgFile(image.getLocalPath());
                            if (TextUtils.isEmpty(newImageFile)) {
                                continue;
                            }

                            if (!new File(newImageFile).exists()) {
                                success = false;
                                continue;
                            }

                            image.setLocalPath(newImageFile);
                        }

                        // An empty file id from the upload marks the whole run as failed.
                        String fid = ImageUploadUtil.uploadEditorImage(context, image, null);
                        if (TextUtils.isEmpty(fid)) {
                            success = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        success = false;
                    }
                }
                return success;
            }
        }).then(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean success) {
                if (callback != null) {
                    callback.onComplete(success);
                }
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onComplete(false);
                }
            }
        });
    }

    /**
     * Converts a server draft into a local Note: the server's cid becomes the local note_uuid and
     * its noteCid the local cid. The result is marked synced, gets edit status 5 and is owned by
     * the current account's uid. Rich-text drafts (isRtf 1) also get EditorData keyed by noteCid
     * that carries the rtf content.
     */
    private Note draftToNote(NoteDraft draft) {
        Note note = new Note();
        note.setUpdateTime(draft.getUpdateTime());
        note.setCreateTime(draft.getCreateTime());
        note.setEditStatus(5);
        note.setImgs(draft.getImgs());
        note.setNote_uuid(draft.getCid());
        note.setCid(draft.getNoteCid());
        note.setAttachment(draft.getAttachment());
        note.setNotebookCid(draft.getNotebookCid());
        if (draft.getIsRtf() == 1) {
            EditorData editorData = new EditorData();
            editorData.setId(draft.getNoteCid());
            editorData.setContent(draft.getRtf_content());
            editorData.setNoteContent(draft.getContent());
            editorData.setTitle(draft.getTitle());
            editorData.setAttachmentList(draft.getAttachment());
            note.setEditorId(draft.getNoteCid());
            note.setEditorData(editorData);
        }
        note.setContent(draft.getContent());
        note.setTitle(draft.getTitle());
        note.setDelete(draft.getDeleted());
        note.setIsSync(1);
        note.setUserId(AccountManager.getInstance().getCurrentAccount().getUid());
        return note;
    }

    /**
     * Converts the note's editor HTML into the server format before upload, replacing the editor
     * content in place. A note without editor data passes through unchanged. An empty conversion
     * result or a task error gives null to the callback, which syncNote treats as "do not push".
     */
    public void cleanEditorData(final Note note, final TaskCallback<Note> callback) {
        TaskExecutor.getMainExecutor().execute(new BackgroundTask<Note>() {
            @Override
            public Note doInBackground() {
                if (note.getEditorData() == null) {
                    return note;
                }

                String content = CommonHtmlEditorManager.getInstance(context).convertToServerDataNew(note.getEditorData().getContent());
                if (StringUtils3.isEmpty(content)) {
                    return null;
                }
                note.getEditorData().setContent(content);
                return note;
            }
        }).then(new TaskCallback<Note>() {
            @Override
            public void onComplete(Note result) {
                if (callback != null) {
                    callback.onComplete(result);
                }
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onComplete(null);
                }
            }
        });
    }

    /**
     * Decodes an image scaled down by an integer factor. Bounds are read first without allocating
     * pixels, then the shorter side is divided by 1920 with integer division: 4000x3000 gives
     * 3000/1920 = 1 (no scaling), while 5000x4000 gives 4000/1920 = 2. BitmapFactory returns null
     * if the file cannot be decoded.
     */
    public Bitmap decodeSampledBitmap(String pathName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        int outWidth = options.outWidth;
        int outHeight = options.outHeight;

        int inSampleSize = 1;
        if (outHeight < outWidth) {
            if (outHeight > 1920) {
                inSampleSize = outHeight / 1920;
            }
        } else {
            if (outWidth > 1920) {
                inSampleSize = outWidth / 1920;
            }
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inPurgeable = true;
        options.inInputShareable = true;

        return BitmapFactory.decodeFile(pathName, options);
    }

    /**
     * Sends a clear-drafts request for the current account and forwards each result to observer.
     * The context must be a LifecycleOwner such as an activity, because it is cast to one, and the
     * observation follows that owner's lifecycle.
     */
    public void observeDrafts(Context context, Observer<Resource2<TData<String>>> observer) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        NoteApi api = ApiClients.createInterceptedRequest("https://notes.example/").create(NoteApi.class);
        api.clearNoteDraft(puid).observe((LifecycleOwner) context, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> result) {
                if (observer != null) {
                    observer.onChanged(result);
                }
            }
        });
    }

    /**
     * Pushes a note without going through the sync queue. The image-URL JSON is built on the IO
     * executor, and a uuid is generated if missing, set on this object only and not stored through
     * the dao here. Images without a URL are left out and not uploaded on this path.
     */
    public void saveNoteRemote(Note note) {
        TaskExecutor.getIoExecutor().execute(new BackgroundTask<String>() {
            @Override
            public String doInBackground() {
                String logo = "";
                ContentItems items = new ContentItems(context);
                items.setContentText(note.getContent());
                List<NoteImage> images = items.getNoteImages();
                List<NoteImage> imagesNeedUpload = new ArrayList<>();
                if (images != null && images.size() > 0) {
                    JSONObject object = new JSONObject();
                    for (NoteImage image : images) {
                        if (TextUtils.isEmpty(image.getImgUrl())) {
                            imagesNeedUpload.add(image);
                            continue;
                        }
                        try {
                            object.put(image.getCode(), image.getImgUrl());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    logo = object.toString();
                }
                return logo;
            }
        }).then(new TaskCallback<String>() {
            @Override
            public void onComplete(String logo) {
                if (logo == null) {
                    return;
                }

                String attachmentsJson = note.getAttachments() != null ? note.getAttachments() : "";
                String content = note.getEditorData() != null ? note.getEditorData().getContent() : null;
                if (StringUtils3.isEmpty(note.getNote_uuid())) {
                    note.setNote_uuid(UUID.randomUUID().toString());
                }
                pushNoteQuietly(AccountManager.getInstance().getCurrentAccount().getPuid(), note.getNote_uuid(), note.getCid(),
                        note.getNotebookCid(), note.getTitle(), note.getContent(), logo, attachmentsJson,
                        content, note.getIsRtf(), 0);
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    /**
     * Same request as pushNote but with 1 in the last position. The response is observed and not
     * acted on, so saving, the queue and the local sync status stay as they are.
     */
    private void pushNoteQuietly(String puid, String uuid, String cid, String notebookId, String title,
                                 String content, String images, String attachments, String editorData, int isRtf, int deleted) {
        NoteApi api = ApiClients.createInterceptedRequest("https://notes.example/").create(NoteApi.class);
        api.uploadNoteDraft(puid, uuid, cid, notebookId, title, content, images, attachments, editorData, isRtf, deleted, 1).observeForever(new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> result) {
            }
        });
    }
}
