/*
 * Sends one locally stored note to the server and keeps the local store, the per-note status
 * counter and listeners in step with the outcome. uploadNotesAsync runs uploadNote on a background
 * executor. uploadNote checks the network, account and editing state, converts rich-text content,
 * queues pending voice or video attachments and stops until they finish, uploads plain-content
 * images through uploadNoteImages, then posts a form and applies the server's reply. Once sending
 * starts, every later exit updates the cid's UnreadCounter entry, and all but the attachment-wait
 * exit also post a NoteStatusEvent. cacheImage keeps NoteImageDao records aligned with server
 * image URLs, and the bitmap helpers read EXIF rotation and downscale images to MAX_IMAGE_SIZE.
 */
package app.note.sync;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;

import app.api.ApiUrls2;
import app.note.event.NoteStatusEvent;
import app.base2.Codes;
import app.cache2.NoteImageDao;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.editor.html.CommonHtmlEditorManager;
import app.editor.html.NoteImageLogger;
import app.common.storage.PathUtils;
import app.media.BitmapUploader;
import app.media.ImageUtils;
import app.net.http2.BitmapScaler;
import app.net.http2.StringUtils2;
import app.net.util.HttpHelper;
import app.note.detail2.NoteEditorFragment2;
import app.note.store.NoteBookDao;
import app.note.store.NoteStore;
import com.android.common.utils.NetworkUtils;
import app.video.upload.UnreadCounter;
import app.video.upload.VideoUploader;
import app.video.upload.VoiceUploadManager;
import json.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 笔记加载类
 */
public class NoteUploader2 {

    /**
     * Cap in pixels for the shorter side of a bitmap; scaleBitmap and decodeSampledBitmap compare
     * height against it when height is the smaller side, and width otherwise.
     */
    public static final int MAX_IMAGE_SIZE = 1920;
    public Context context;
    public NoteStore noteStore;
    public NoteImageDao noteImageCache;
    public NoteBookDao notebookStore;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs this uploader; attachment uploads are posted through it and run on that thread,
     * not on the background thread running uploadNote.
     */
    public Handler handler=new Handler();

    public NoteUploader2(Context c) {
        this.context = c;
        noteStore = NoteStore.getInstance(context);
        noteImageCache = NoteImageDao.getInstance(context);
        notebookStore = NoteBookDao.getInstance(context);
    }

    /**
     * Stores the note as it is and then refreshes the image cache from its image list; a null note
     * is ignored. Used for the server's "update" reply.
     */
    private void saveNote(Note note) {
        if (note == null) {
            return;
        }
        noteStore.saveNoteDirect(note);
        cacheNoteImages(note);
    }

    /**
     * Uploads, one at a time, every image in the note's plain content that has no server URL yet,
     * and reports whether all of them went through. An empty image list, or one where every image
     * already has a URL, returns true without any upload.
     */
    private boolean uploadNoteImages(Note note) {
        ContentItems contentItems = new ContentItems(context);
        contentItems.setContentText(note.getContent());
        List<NoteImage> imgs = contentItems.getNoteImages();
        if (imgs.isEmpty()) {
            return true;
        }
        boolean uploadSuccess = true;
        List<NoteImage> needUploadImgs = new ArrayList<>();
        //去掉已经上传的图片
        for (NoteImage noteImage : imgs) {
            //如果imgurl有值，说明已经上传过了
            if (TextUtils.isEmpty(noteImage.getImgUrl())) {
                needUploadImgs.add(noteImage);
            }
        }
        if (needUploadImgs.isEmpty()) {
            return true;
        }
        //需要上传图片则上传图片
        while (needUploadImgs.size() > 0) {
            // Items are taken from the head until the list is empty; each pass either continues
            // (on success or a silent skip) or reaches the failure assignment after the try block.
            NoteImage noteImageItems = needUploadImgs.get(0);
            needUploadImgs.remove(0);
            // An image with neither a URL nor a local path is skipped without counting as a
            // failure.
            if (TextUtils.isEmpty(noteImageItems.getLocalPath())) {
                continue;
            }
            NoteImageLogger.writeNoteImageLog("---NoteUploadLoader----uploadNoteImage---------uploadNoteImage=====" + noteImageItems.getLocalPath());
            try {
                File sourceFile = new File(noteImageItems.getLocalPath());
                if (sourceFile.exists()) {
                    File file;
                    // Files of at most 200 * 1024 = 204800 bytes, or ones flagged to keep the
                    // original, are sent unchanged; larger ones are re-encoded as JPEG first, so a
                    // 500 KB photo goes through compressToJpgFile while a 150 KB one does not.
                    if (noteImageItems.isUploadOriginal() || sourceFile.length() <= 200 * 1024) {
                        file = sourceFile;
                    } else {
                        // An empty path from compression skips the image without marking failure,
                        // while a returned path with no file behind it does mark failure.
                        String path = ImageUtils.compressToJpgFile(noteImageItems.getLocalPath());
                        if (TextUtils.isEmpty(path)) {
                            continue;
                        }
                        file = new File(path);
                        if (!file.exists()) {
                            NoteImageLogger.writeNoteImageLog("---NoteUploadLoader----uploadNoteImage---------!file.exists()");
                            uploadSuccess = false;
                            continue;
                        }
                        // The compressed path is written back into the image item, since the
                        // uploader below is given the item rather than the File.
                        noteImageItems.setLocalPath(path);
                    }
                    NoteImageLogger.writeNoteImageLog("---NoteUploadLoader----uploadNoteImage---------file=====" + file.getPath());
                    // A non-empty URL counts as success and moves on to the next image; an empty
                    // URL, a missing source file or any exception falls through to the failure
                    // flag below.
                    String imgUrl = BitmapUploader.uploadEditorImage(context, noteImageItems, null);
                    if (!TextUtils.isEmpty(imgUrl)) {
                        continue;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only when the current image failed; the loop keeps going, so the remaining
            // images are still attempted.
            uploadSuccess = false;
        }
        return uploadSuccess;
    }

    /**
     * Requires a non-empty uid that is not the literal "guest"; uploadNote checks this in addition
     * to the account manager's own guest flag.
     */
    private boolean isLoggedIn() {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        return !TextUtils.isEmpty(uid) && !"guest".equals(uid);
    }

    /**
     * Decodes only the bounds, so the file is read for its MIME type without allocating pixels; an
     * unreadable or non-image file yields an empty string.
     */
    private String getImageType(String filePath) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, op);
        String mimeType = op.outMimeType;
        if (TextUtils.isEmpty(mimeType)) {
            return "";
        } else {
            // Strips the first six characters, so a MIME type of the form "image/png" leaves "png"
            // and "image/jpeg" leaves "jpeg".
            return mimeType.substring(6, mimeType.length());
        }
    }


    /**
     * Runs uploadNote off the calling thread through TaskExecutor and delivers its result to the
     * callback; the result is null in every case where uploadNote returns null.
     */
    public void uploadNotesAsync(TaskCallback<TData<String>> callback, String... noteCids) {
        TaskExecutor.getInstance()
                .execute(new BackgroundTask<TData<String>>() {
                    @Override
                    public TData<String> doInBackground() {
                        return uploadNote(noteCids);
                    }
                }).execute(callback);
    }

    /**
     * Returns null when nothing was sent: no network, unknown note, edit status 5, note open in
     * the editor, guest or logged-out account, status counter at 0, failed conversion, pending
     * attachments or an empty response. Otherwise it returns a TData whose result is 1 on success,
     * or 0 with the server's error message on failure.
     */
    public TData<String> uploadNote(String... noteCids) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return null;
        }

        // Only the first cid is used; an empty array throws here.
        String noteCid = noteCids[0];
        Note note = noteStore.getNote(noteCid);
        if (note == null || note.getEditStatus() == 5) {
            return null;
        }
        //TODO 以下情况不用上传
        //1.在编辑中
        if (TextUtils.equals(noteCid, NoteEditorFragment2.currentNoteId)) {
            return null;
        }
        //2.账号未解析成功
        if (AccountManager.getInstance().isGuest()) {
            return null;
        }

        //3.未登录
        if (!isLoggedIn()) {
            return null;
        }
        // A note keeps its cid only when it has no relation id and its cid has the 36-character
        // length of a UUID string. Otherwise the relation id is cleared. If the cid is not 36
        // characters long, the stored row is deleted, a random UUID replaces the cid and the note
        // is re-inserted under it; for example, a cid "n12" becomes a fresh 36-character UUID.
        if (TextUtils.isEmpty(note.getRelationId()) && noteCid.length() == 36) {
        } else {
            note.setRelationId("");
            if (noteCid.length() != 36) {
                noteStore.deleteNote(note);
                note.setCid(UUID.randomUUID().toString());
            }
            noteStore.upsertNote(note);
        }
        // Re-read after the branch above so that the counter, the events and the upload URL all
        // use the possibly new cid.
        noteCid = note.getCid();


        //TODO 开始发送
        int currentStatus = UnreadCounter.getInstance().getUnreadCount(noteCid);
        NoteImageLogger.writeNoteImageLog("---NoteUploadLoader----currentStatus=====" + currentStatus);
        // A counter value of 0 means there is nothing to send for this cid, and 0 is also what is
        // written just below before sending, so a call that reads 0 back after that write returns
        // here.
        if (currentStatus == 0) {
            return null;
        }
        NoteImageLogger.writeNoteImageLog("---NoteUploadLoader----noteCid=====" + noteCid + "---------note.getEditStatus()===" + note.getEditStatus());
        UnreadCounter.getInstance().setUnreadCount(noteCid, 0);
        EventBus.getDefault().post(new NoteStatusEvent(noteCid, 0));
        // The default outcome is 2; it becomes 1 only when the server replies with result 1.
        int editStatus = 2;
        String errorMsg = null;
        boolean sendFailed = false;
        if (note.getEditorData() != null && note.getEditStatus() != 4) {//回滚的数据不用转化
            if (!TextUtils.isEmpty(note.getEditorData().getContent())) {
                String convertedContent = CommonHtmlEditorManager.getInstance(context).convertToServerDataNew(note.getEditorData().getContent());
                // Conversion overwrites the note's EditorData content in place; an empty result
                // aborts the send, sets the cid's counter to 2 and clears the current chat id.
                if (TextUtils.isEmpty(convertedContent)) {
                    note = null;
                } else {
                    note.getEditorData().setContent(convertedContent);
                }
            }
            if (note == null) {
                NoteImageLogger.writeNoteImageLog("---NoteUploadLoader----note=====null");
                UnreadCounter.getInstance().setUnreadCount(noteCid, 2);
                UnreadCounter.getInstance().setCurrentChatId("");
                EventBus.getDefault().post(new NoteStatusEvent(noteCid, 2));
                return null;
            }
        }

        //先上传附件
        boolean needWaitUploadSuccess = false;
        ArrayList<Attachment> attachments = note.getAttachment();
        if (attachments != null && !attachments.isEmpty()) {
            for (Attachment attachment : attachments) {
                // Voice (26) and video (29) attachments follow the same rule. One that is already
                // uploaded (status 2) or has no data is skipped. One with a server object id, or
                // without a local file, only has its local path cleared. One with a local file but
                // no object id is queued for upload.
                if (attachment.getAttachmentType() == 26) { //语音笔记
                    if (attachment.getAtt_voice() == null || attachment.getAtt_voice().getStatus() == 2) {//上传成功的音频
                        continue;
                    } else if (!TextUtils.isEmpty(attachment.getAtt_voice().getObjectId2()) || TextUtils.isEmpty(attachment.getAtt_voice().getLocal_Path())) {
                        attachment.getAtt_voice().setLocal_Path(null);
                    } else {
                        needWaitUploadSuccess = true;
                        //上传
                        final UploadAttachment uploadAttachment = new UploadAttachment();
                        uploadAttachment.setAttachment(attachment);
                        uploadAttachment.setIsUploaded(0);
                        uploadAttachment.setId(note.getCid());
                        uploadAttachment.setFrom(Codes.FROM_NOTE);
                        uploadAttachment.setAttachmentType(26);
                        // Queuing is posted through the handler, so it runs later on the handler's
                        // thread; this method does not wait for it.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                VoiceUploadManager.getInstance(context).enqueueUpload(uploadAttachment);
                            }
                        });
                    }
                } else if (attachment.getAttachmentType() == 29) {//视频附件
                    if (attachment.getAtt_video() == null || attachment.getAtt_video().getStatus() == 2) {//上传成功的视频
                        continue;
                    }
                    if  (!TextUtils.isEmpty(attachment.getAtt_video().getObjectId2()) || TextUtils.isEmpty(attachment.getAtt_video().getFile_path())) {
                        attachment.getAtt_video().setFile_path(null);
                    } else {
                        needWaitUploadSuccess = true;
                        final UploadAttachment uploadAttachment = new UploadAttachment();
                        uploadAttachment.setAttachment(attachment);
                        uploadAttachment.setIsUploaded(0);
                        uploadAttachment.setId(note.getCid());
                        uploadAttachment.setFrom(Codes.FROM_NOTE);
                        uploadAttachment.setAttachmentType(29);
                        handler.post(new Runnable() {
                            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                            @Override
                            public void run() {
                                VideoUploader.getInstance(context).enqueueVideo(uploadAttachment);
                            }
                        });
                    }
                }
            }
        }
        // When any attachment was queued, the form is not posted: the counter is set to 3 and null
        // is returned without a NoteStatusEvent, so sending needs another uploadNote call.
        if (needWaitUploadSuccess) {
            UnreadCounter.getInstance().setUnreadCount(noteCid, 3);
            UnreadCounter.getInstance().setCurrentChatId("");
            //等待上传
            return null;
        }
        // Rich-text notes are marked as having their pictures uploaded without uploading anything
        // here; plain notes run uploadNoteImages and record 1 or 0 from its result.
        if (note.getEditorData() != null) {
            note.setPicture_uploaded(1);
        } else {
            boolean uploadImageSuccess = uploadNoteImages(note);
            NoteImageLogger.writeNoteImageLog("---NoteUploadLoader----uploadImageSuccess=====" + uploadImageSuccess);
            note.setPicture_uploaded(uploadImageSuccess ? 1 : 0);
        }


        // These values are captured before the status 4 override below, which also replaces the
        // notebook cid and top, so the form sends the stored copy's values.
        final String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String notebookCid_t = note.getNotebookCid();
        final String title = note.getTitle();
        final String content = note.getContent();
        int top = note.getTop();

        // The image list is parsed afresh from the note's content; images that have a URL go into
        // files_url below.
        final ContentItems contentItems = new ContentItems(context);
        contentItems.setContentText(note.getContent());
        final List<NoteImage> imgs = contentItems.getNoteImages();
        final String serviceUri = ApiUrls2.uploadNoteUrl(noteCid);
        Map<String, String> params = new HashMap<>();
        Note noteDB = NoteStore.getInstance(context).getNote(note.getCid());
        // The stored copy is read again by cid. When its edit status is 4, its notebook cid, top
        // and sort replace the in-memory values on both the note and the local variables, so the
        // form carries the stored values.
        if (noteDB != null && noteDB.getEditStatus() == 4) {
            note.setNotebookCid(noteDB.getNotebookCid());
            note.setTop(noteDB.getTop());
            notebookCid_t = noteDB.getNotebookCid();
            top = noteDB.getTop();
            note.setSort(noteDB.getSort());
        }
        if (!StringUtils2.isEmpty(puid)) {
            params.put("puid", puid);
        }
        params.put("version", note.getVersion() + "");
        // Empty values are never left out of the form: notebookCid falls back to "0", and title,
        // content, describes, rtf_content, attachment and tag fall back to an empty string.
        if (!StringUtils2.isEmpty(notebookCid_t)) {
            params.put("notebookCid", notebookCid_t);
        } else {
            params.put("notebookCid", "0");
        }
        if (!StringUtils2.isEmpty(title)) {
            params.put("title", title);
        } else {
            params.put("title", "");
        }
        if (!StringUtils2.isEmpty(content)) {
            params.put("content", content);
        } else {
            params.put("content", "");
        }
        EditorData editorData = note.getEditorData();
        // describes and rtf_content are sent only for notes with EditorData; rtf_content is the
        // converted content written earlier.
        if (editorData != null) {
            if (!TextUtils.isEmpty(editorData.getDescribe())) {
                params.put("describes", editorData.getDescribe());
            } else {
                params.put("describes", "");
            }
            if (!TextUtils.isEmpty(editorData.getContent())) {
                NoteImageLogger.writeNoteImageLog("---NoteUploadLoader----editorData.getContent()=====" + editorData.getContent());
                params.put("rtf_content", editorData.getContent());
            } else {
                params.put("rtf_content", "");
            }
        }
        if (note.getAttachments() != null) {
            params.put("attachment", note.getAttachments());
        } else {
            params.put("attachment", "");

        }
        params.put("top", top + "");
        params.put("category", note.getCategory() + "");
        params.put("sort", note.getSort() + "");
        params.put("isRtf", note.getIsRtf() + "");
        // action is forced to "2" for edit status 4, and delete is "1" only for edit status 2.
        if (note.getEditStatus() == 4) {
            params.put("action", "2");
        } else {
            params.put("action", note.getAction() + "");
        }
        params.put("resourcesType", note.getResourcesType() + "");
        params.put("resourcesId", note.getResourcesId());
        params.put("extension", note.getExtension());
        if (!StringUtils2.isEmpty(note.getTag())) {
            params.put("tag", note.getTag());
        } else {
            params.put("tag", "");
        }
        params.put("delete", (note.getEditStatus() == 2) ? "1" : "0");
        try {
            List<NoteImage> needUploadImgs = new ArrayList<>();
            // files_url maps each image code to its URL for images that already have one; for
            // example, codes a (URL u1) and b (no URL) give {"a":"u1"}. With no images at all, it
            // is an empty string.
            if (imgs != null && imgs.size() > 0) {
                JSONObject imagesJson = new JSONObject();
                for (NoteImage image : imgs) {
                    //如果imgurl有值，说明已经上传过了
                    if (TextUtils.isEmpty(image.getImgUrl())) {
                        needUploadImgs.add(image);
                    } else {
                        imagesJson.put(image.getCode(), image.getImgUrl());
                    }
                }
                params.put("files_url", imagesJson.toString());
            } else {
                params.put("files_url", "");
            }
            // Returns the response body synchronously, so this method blocks its thread for the
            // whole request.
            String resultStr = HttpHelper.postForm(serviceUri, params);
            NoteImageLogger.writeNoteImageLog("---NoteUploadLoader----serverResponse=====" + resultStr);
            // An empty body is treated as a failed send with status 2, but the method returns null
            // instead of a TData.
            if (TextUtils.isEmpty(resultStr)) {
                UnreadCounter.getInstance().setUnreadCount(noteCid, 2);
                UnreadCounter.getInstance().setCurrentChatId("");
                EventBus.getDefault().post(new NoteStatusEvent(noteCid, 2));
                return null;
            }
            JSONObject object = new JSONObject(resultStr);
            int result = object.optInt("result", 0);
            // Only result 1 counts as success; a missing result reads as 0 and takes the failure
            // branch with the server's errorMsg.
            if (result == 1) {
                editStatus = 1;//发送成功
                JSONObject data = object.optJSONObject("data");
                // If data is missing, this call throws and the catch marks the send failed.
                String action = data.optString("action");
                // The reply's action decides the local effect. No action means the server accepted
                // this copy: its version and update time are stored, action and isNormalSave are
                // reset to 0, returned images are cached and the note is saved. "update" replaces
                // the note with the server's, keeping the local picture_uploaded flag. "delete"
                // removes it. "check" removes it only when notebookStore does not find its
                // notebook. Any other action still counts as success but changes nothing.
                if (TextUtils.isEmpty(action)) {
                    int version = data.optInt("version");
                    long updateTime = data.optLong("updateTime");
                    note.setVersion(version);
                    note.setUpdateTime(updateTime);
                    note.setAction(0);
                    note.setIsNormalSave(0);
                    cacheImagesFromJson(data.optJSONArray("imgs"));
                    noteStore.saveNoteDirect(note);
                } else if ("update".equals(action)) {
                    String jsonString = data.optString("note");
                    Note updatedNote = JsonParser.getInstance().fromJson(jsonString, Note.class);
                    // A parsed note without a cid is ignored, leaving the local copy as it was.
                    if (updatedNote != null && !TextUtils.isEmpty(updatedNote.getCid())) {
                        updatedNote.setPicture_uploaded(note.getPicture_uploaded());
                        saveNote(updatedNote);
                    }
                } else if ("delete".equals(action)) {
                    noteStore.deleteNote(note);
                } else if ("check".equals(action)) {
                    String notebookCid = note.getNotebookCid();
                    if (!notebookStore.exist(notebookCid)) {
                        noteStore.deleteNote(note);
                    }
                }
            } else {
                errorMsg = object.optString("errorMsg");
                editStatus = 2;
                sendFailed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An exception anywhere from the post through the reply handling lands here with
            // errorMsg still null, so the returned TData has result 0 and no message.
            editStatus = 2;
            sendFailed = true;
        }
        TData<String> tData = new TData<>();
        if (!sendFailed) {
            tData.setResult(1);
        } else {
            tData.setResult(0);
            tData.setErrorMsg(errorMsg);
        }
        // Success clears this cid's counter entry; failure stores 2 and clears the current chat
        // id. The event is posted either way, with the same status.
        if (editStatus == 1) {
            UnreadCounter.getInstance().clearUnreadCount(noteCid);
        } else {
            UnreadCounter.getInstance().setUnreadCount(noteCid, editStatus);
            UnreadCounter.getInstance().setCurrentChatId("");
        }

        EventBus.getDefault().post(new NoteStatusEvent(noteCid, editStatus));
        return tData;
    }

    /**
     * Maps a file's EXIF orientation to 90, 180 or 270 degrees; a normal, flipped, missing or
     * unreadable orientation, a path that is not a file, and an IOException all give 0.
     */
    public static int getExifRotation(String path) {
        int degree = 0;
        try {
            File file = new File(path);
            if (!file.isFile() || !file.exists()) {
                return degree;
            }
            ExifInterface exifInterface = new ExifInterface(path);
            // 读取图片中相机方向信息
            int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Caches each image in the note's own image list, not the images parsed from its content; a
     * null list does nothing.
     */
    public void cacheNoteImages(Note note) {
        if (note == null) {
            return;
        }
        List<NoteImage> imgs = note.getImgs();
        if (imgs != null) {
            for (NoteImage img : imgs) {
                cacheImage(img);
            }
        }
    }

    /**
     * Each element of the server's imgs array is turned into a NoteImage through a JSON round trip
     * and cached; a null or empty array does nothing.
     */
    private void cacheImagesFromJson(JSONArray array) {
        if (array == null || array.length() == 0) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.optJSONObject(i);
            NoteImage image = JsonParser.getInstance().fromJson(jsonObject.toString(), NoteImage.class);
            cacheImage(image);
        }
    }

    /**
     * Merges an image into NoteImageDao, keyed by its code, and makes sure the record has a local
     * path; images without a code are ignored.
     */
    private void cacheImage(NoteImage image) {
        if (image == null || TextUtils.isEmpty(image.getCode())) {
            return;
        }
        NoteImage cachedImage = noteImageCache.findById(image.getCode());
        if (cachedImage != null) {
            // With the same URL, the cached record is kept as it is. With a changed URL, the new
            // record inherits the cached local path and is saved. In both cases, an existing file
            // at that path ends the method without further change.
            if (TextUtils.equals(image.getImgUrl(), cachedImage.getImgUrl())) {
                image = cachedImage;
            } else {
                image.setLocalPath(cachedImage.getLocalPath());
                noteImageCache.save(image);
            }
            String cachePath = image.getLocalPath();
            if (!TextUtils.isEmpty(cachePath)) {
                File cacheFile = new File(cachePath);
                if (cacheFile.isFile()) {
                    return;
                }
            }
        }

        // Reached for an uncached code, or when the cached path is empty or not a file: the local
        // path is set to the cache location derived from the URL and the record is saved, whether
        // or not that file exists yet.
        String cachePath = PathUtils.getCachePath(image.getImgUrl());
        image.setLocalPath(cachePath);
        File cacheFile = new File(cachePath);
        noteImageCache.save(image);

        if (cacheFile.isFile()) {
            //缓存过了
            return;
        }
    }


    /**
     * PNG sources stay PNG; every other type, including an unknown one, is encoded as JPEG, both
     * at quality 80.
     */
    private ByteArrayOutputStream compressBitmap(Bitmap bm, String path) {
        //压缩图片
        String type = getImageType(path);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        if (TextUtils.equals(type, "png")) {
            bm.compress(Bitmap.CompressFormat.PNG, 80, baos);
        } else if (TextUtils.equals(type, "jpeg")) {
            bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        } else {
            bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        }
        return baos;
    }

    /**
     * Scales so that the shorter side is at most 1920; for example, 4000x3000 is scaled by height
     * to 1920 tall. A square image uses the width branch, and images already within the cap are
     * returned unchanged.
     */
    private Bitmap scaleBitmap(Bitmap mBitmap) {
        if (mBitmap == null) {
            return null;
        }
        Bitmap resultBmp = mBitmap;
        final int width = mBitmap.getWidth();
        final int height = mBitmap.getHeight();
        if (height < width) {
            if (height > MAX_IMAGE_SIZE) {
                //按照高缩放
                resultBmp = BitmapScaler.scaleByHeight(mBitmap, MAX_IMAGE_SIZE);
            }
        } else {
            if (width > MAX_IMAGE_SIZE) {
                //按照宽缩放
                resultBmp = BitmapScaler.scaleByWidth(mBitmap, MAX_IMAGE_SIZE);
            }
        }
        return resultBmp;
    }

    /**
     * First decodes only the bounds, then decodes the pixels with a sample size equal to the
     * shorter side divided by 1920, using integer division. 6000x4000 gives 4000 / 1920 = 2, while
     * 3000x2000 gives 1 and is decoded at full size even though its shorter side exceeds 1920. An
     * unreadable file yields null.
     */
    public Bitmap decodeSampledBitmap(String filePath) {
        //压缩图片
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;

        if (height < width) {
            if (height > MAX_IMAGE_SIZE) {
                inSampleSize = height / MAX_IMAGE_SIZE;
            }
        } else {
            if (width > MAX_IMAGE_SIZE) {
                inSampleSize = width / MAX_IMAGE_SIZE;
            }
        }
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(filePath, options);
    }
}
