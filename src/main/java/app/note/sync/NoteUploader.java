/*
 * Pushes one locally edited note to the server and writes the server's answer back into local
 * storage. doUploadNote first checks the network, the login and a per-note UnreadCounter state. It
 * then converts rich-text content and queues any un-uploaded voice or video attachments, and if it
 * queued any it stops there. Otherwise it posts the note fields as a form and applies the returned
 * action (save, update, delete or check). The per-note state in UnreadCounter and a
 * NoteStatusEvent on EventBus report progress: 0 when work starts, 2 on failure, 3 while media is
 * queued, and 1 on success. Helpers cache note images in NoteImageDao and resize or inspect
 * bitmaps.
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
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;

import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.video.upload.UnreadCounter;
import app.video.upload.VideoUploader;
import app.video.upload.VoiceUploadManager;
import app.note.event.NoteStatusEvent;
import app.note.detail2.NoteEditorFragment2;
import app.note.store.NoteStore;
import app.note.store.NoteBookDao;
import app.cache2.NoteImageDao;
import app.media.BitmapUploader;
import app.media.ImageUtils;
import app.api.ApiUrls2;
import app.base2.Codes;
import app.net.util.HttpHelper;
import app.util2.CommonUtils2;
import app.editor.html.CommonHtmlEditorManager;
import app.editor.html.NoteImageLogger;
import app.net.http2.StringUtils2;
import app.net.http2.BitmapScaler;
import app.common.storage.PathUtils;
import json.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class NoteUploader {

    /**
     * Upper bound, in pixels, for the shorter side of an image in scaleBitmap and
     * decodeSampledBitmap.
     */
    public static final int MAX_IMAGE_SIDE = 1920;
    private Context context;
    private NoteStore noteStore;
    private NoteBookDao notebookStore;
    private NoteImageDao imageStore;

    public NoteUploader(Context context) {
        this.context = context;
        noteStore = NoteStore.getInstance(context);
        imageStore = NoteImageDao.getInstance(context);
        notebookStore = NoteBookDao.getInstance(context);
    }

    /**
     * A Handler created without a Looper binds to the thread that constructs this uploader, so
     * media enqueues posted from the background upload run on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Caches the note's images first, then overwrites the stored note only if one with this cid
     * already exists. A server note that is unknown locally is never inserted here.
     */
    private void updateNote(Note note) {
        if (note == null) {
            return;
        }
        cacheImages(note);
        if (noteStore.exist(note.getCid())) {
            noteStore.saveNoteDirect(note);
        }
    }

    /**
     * Uploads the images parsed out of the note content that have no imgUrl yet. It returns true
     * when there are none to upload, and false when any of them fails.
     */
    private boolean uploadNoteImages(Note note) {
        ContentItems items = new ContentItems(context);
        items.setContentText(note.getContent());
        List<NoteImage> imgList = items.getNoteImages();
        if (imgList.isEmpty()) {
            return true;
        }
        // Only images without a server url are collected. Ones that already have a url are left
        // alone.
        List<NoteImage> imgs = new ArrayList<>();
        if (imgList != null && imgList.size() > 0) {
            for (NoteImage attachment : imgList) {
                if (TextUtils.isEmpty(attachment.getImgUrl())) {
                    imgs.add(attachment);
                }
            }
        }
        if (imgs.isEmpty()) {
            return true;
        }
        boolean result = true;
        // Images are taken off the front until the list is empty. Each continue moves to the next
        // image without marking failure, while falling through to result = false marks it. Images
        // with no local path, or whose compression returns an empty path, are skipped without
        // counting as a failure.
        while (imgs.size() > 0) {
            NoteImage noteImage = imgs.get(0);
            imgs.remove(0);
            if (!TextUtils.isEmpty(noteImage.getLocalPath())) {
                NoteImageLogger.writeNoteImageLog("---NoteUploadTask----uploadNoteImage---------uploadNoteImage=====" + noteImage.getLocalPath());
                try {
                    File file = new File(noteImage.getLocalPath());
                    if (file.exists()) {
                        //小于200kb，不进行压缩
                        if (!noteImage.isUploadOriginal() && file.length() > 200 * 1024) {
                            String path = ImageUtils.compressToJpgFile(noteImage.getLocalPath());
                            if (!TextUtils.isEmpty(path)) {
                                file = new File(path);
                                if (!file.exists()) {
                                    NoteImageLogger.writeNoteImageLog("---NoteUploadTask----uploadNoteImage---------!file.exists()");
                                    result = false;
                                    continue;
                                }
                                noteImage.setLocalPath(path);
                            } else {
                                continue;
                            }
                        }
                        NoteImageLogger.writeNoteImageLog("---NoteUploadTask----uploadNoteImage---------file=====" + file.getPath());
                        // A non-empty return from uploadEditorImage counts as success. An empty
                        // return, a missing file or an exception all reach result = false.
                        if (!TextUtils.isEmpty(BitmapUploader.uploadEditorImage(context, noteImage, null))) {
                            continue;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                continue;
            }
            result = false;
        }
        return result;
    }

    /**
     * Guest accounts and accounts with an empty uid count as logged out.
     */
    private boolean isLoggedIn(){
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        return !TextUtils.isEmpty(uid) && !"guest".equals(uid);
    }

    /**
     * Decodes only the bounds, so the mime type is read without loading pixels.
     */
    private String getImageExtension(String imageFileFullPath){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFileFullPath, options);
        String mimeType = options.outMimeType;
        if(TextUtils.isEmpty(mimeType)){
            return "";
        }
        // Drops the six-character "image/" prefix, so "image/png" gives "png" and "image/jpeg"
        // gives "jpeg".
        return mimeType.substring(6, mimeType.length());
    }

    /**
     * The callback receives whatever doUploadNote returns, which is null whenever the upload stops
     * early.
     */
    public void uploadNote(TaskCallback<TData<String>> callback,final Note... notes) {
        TaskExecutor.getInstance().execute(new BackgroundTask<TData<String>>() {
            @Override
            public TData<String> doInBackground() {
                return  doUploadNote(notes);
            }
        }).addCallback(callback);
    }

    /**
     * Only params[0] is uploaded. It returns null when the upload is skipped or deferred, and
     * otherwise a TData whose result is 1 on success or 0 on failure.
     */
    public TData<String> doUploadNote(Note... params) {
        if (!CommonUtils2.isNetworkConnected(context)) {
            return null;
        }
        Note note = params[0];
        if (note == null) {
            return null;
        }
        // A note whose cid equals the static NoteEditorFragment2.currentNoteId is not uploaded in
        // this call.
        if(TextUtils.equals(note.getCid(), NoteEditorFragment2.currentNoteId)){
            return null;
        }

        if(AccountManager.getInstance().isGuest()){
            return null;
        }
        if(!isLoggedIn()){
            return null;
        }
        String noteCid = note.getCid();
        // A state of 0 means there is nothing to send, so the call ends without any network work.
        int currentStatus = UnreadCounter.getInstance().getUnreadCount(noteCid);
        NoteImageLogger.writeNoteImageLog("---CooperateNoteUploadLoader----currentStatus=====" + currentStatus);
        if(currentStatus == 0){
            return null;
        }
        NoteImageLogger.writeNoteImageLog("---CooperateNoteUploadLoader----noteCid=====" + noteCid + "---------note.getEditStatus()===" + note.getEditStatus());
        // The state is set to 0 and an event with status 0 is posted before the upload begins.
        UnreadCounter.getInstance().setUnreadCount(noteCid, 0);
        EventBus.getDefault().post(new NoteStatusEvent(noteCid, 0));

        // Notes with edit status 4 keep their editor content as is. For the others, non-empty
        // content is converted to the server form, and an empty conversion result ends the call
        // with failure status 2.
        if (note != null && note.getEditorData() != null && note.getEditStatus() != 4) {
            if (!TextUtils.isEmpty(note.getEditorData().getContent())) {

                String content = CommonHtmlEditorManager.getInstance(context).convertToServerDataNew(note.getEditorData().getContent());
                if(TextUtils.isEmpty(content)){
                    NoteImageLogger.writeNoteImageLog("---CooperateNoteUploadLoader----note=====null");
                    UnreadCounter.getInstance().setUnreadCount(noteCid, 2);
                    UnreadCounter.getInstance().setCurrentChatId("");
                    EventBus.getDefault().post(new NoteStatusEvent(noteCid, 2));
                    return null;
                }
                note.getEditorData().setContent(content);
            }
        }

        boolean needUploadMedia = false;

        ArrayList<Attachment> attachments = note.getAttachment();
        if (attachments != null && !attachments.isEmpty()) {
            // Type 26 is voice and type 29 is video. An attachment whose status is 2, or that has no
            // voice or video object, is skipped.
            // One that has no objectId2 but still has a local file is queued for upload. Otherwise
            // its local path is cleared before the note is posted.
            for (Attachment attachment : attachments) {
                if (attachment.getAttachmentType() == 26) {
                    if(attachment.getAtt_voice() == null  || attachment.getAtt_voice().getStatus() == 2){
                        continue;
                    }
                    if (TextUtils.isEmpty(attachment.getAtt_voice().getObjectId2()) && !TextUtils.isEmpty(attachment.getAtt_voice().getLocal_Path())) {
                        needUploadMedia = true;
                        final UploadAttachment uploadAttachment=new UploadAttachment();
                        uploadAttachment.setAttachment(attachment);
                        uploadAttachment.setIsUploaded(0);
                        uploadAttachment.setId(note.getCid());
                        uploadAttachment.setFrom(Codes.FROM_NOTE);
                        uploadAttachment.setAttachmentType(26);
                        // Enqueuing is handed to the handler's thread rather than run on this
                        // background thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                VoiceUploadManager.getInstance(context).enqueueUpload(uploadAttachment);
                            }
                        });
                    } else {
                        attachment.getAtt_voice().setLocal_Path(null);
                    }
                    continue;
                }

                if (attachment.getAttachmentType() == 29) {
                    if(attachment.getAtt_video() == null  || attachment.getAtt_video().getStatus() == 2){
                        continue;
                    }
                    if (TextUtils.isEmpty(attachment.getAtt_video().getObjectId2()) && !TextUtils.isEmpty(attachment.getAtt_video().getFile_path())) {
                        needUploadMedia = true;
                        final UploadAttachment uploadAttachment=new UploadAttachment();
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
                    } else {
                        attachment.getAtt_video().setFile_path(null);
                    }
                }
            }
        }
        // When any media was queued, the note is not posted now. The state becomes 3 and null is
        // returned.
        if (needUploadMedia) {
            UnreadCounter.getInstance().setUnreadCount(noteCid, 3);
            UnreadCounter.getInstance().setCurrentChatId("");
            return null;
        }

        boolean uploadImageSuccess;
        // Notes with editor data are marked as having their pictures uploaded without calling
        // uploadNoteImages. Only notes without editor data upload their inline images here.
        if(note != null && note.getEditorData() != null){
            note.setPicture_uploaded(1);
        }else{
            uploadImageSuccess = uploadNoteImages(note);
            NoteImageLogger.writeNoteImageLog("---CooperateNoteUploadLoader----uploadImageSuccess=====" + uploadImageSuccess );
            note.setPicture_uploaded(uploadImageSuccess ? 1 : 0);
        }

        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // notebookCid and top are read here and replaced below when the stored note's values are
        // copied in.
        // sort and action are read from the note after that copy.
        String notebookCid = note.getNotebookCid();
        String title = note.getTitle();
        String content = note.getContent();
        int top = note.getTop();

        ContentItems items = new ContentItems(context);
        items.setContentText(note.getContent());
        List<NoteImage> imgList = items.getNoteImages();

        String uploadUrl = ApiUrls2.getUploadNoteUrl(noteCid);

        TData<String> result = null;

        Map<String, String> params1 = new HashMap<>();
        // The stored copy is consulted only when its edit status is 4. Its notebook, top flag and
        // sort then replace the values from the note being sent.
        Note hisNote = NoteStore.getInstance(context).getNote(note.getCid());
        if(hisNote != null && hisNote.getEditStatus() == 4){
            note.setNotebookCid(hisNote.getNotebookCid());
            note.setTop(hisNote.getTop());
            notebookCid = hisNote.getNotebookCid();
            top = hisNote.getTop();
            note.setSort(hisNote.getSort());
        }
        if (!StringUtils2.isEmpty(puid)) {
            params1.put("puid", puid);
        }
        params1.put("version", note.getVersion() + "");
        // Missing text fields are sent as empty strings, and a missing notebook as "0", so every
        // key is present in the form.
        if (!StringUtils2.isEmpty(notebookCid)) {
            params1.put("notebookCid", notebookCid);
        } else {
            params1.put("notebookCid", "0");
        }
        if (!StringUtils2.isEmpty(title)) {
            params1.put("title", title);
        } else {
            params1.put("title", "");
        }
        if (!StringUtils2.isEmpty(content)) {
            params1.put("content", content);
        } else {
            params1.put("content", "");
        }
        EditorData editorData = note.getEditorData();
        // describes and rtf_content are added only when the note has editor data. Otherwise both
        // keys are left out.
        if(editorData != null){
            if(!TextUtils.isEmpty(editorData.getDescribe())){
                params1.put("describes", editorData.getDescribe());
            }else{
                params1.put("describes", "");
            }
            if(!TextUtils.isEmpty(editorData.getContent())){
                NoteImageLogger.writeNoteImageLog("---CooperateNoteUploadLoader----editorData.getContent()=====" + editorData.getContent() );
                params1.put("rtf_content", editorData.getContent());
            }else{
                params1.put("rtf_content", "");
            }
        }
        if(note.getAttachments() != null){
            params1.put("attachment", note.getAttachments());
        }else{
            params1.put("attachment", "");
        }
        params1.put("top", top + "");
        params1.put("category", note.getCategory() + "");
        params1.put("sort", note.getSort() + "");
        params1.put("isRtf", note.getIsRtf() + "");
        // Edit status 4 forces action "2" whatever the note's own action is. Edit status 2 is sent
        // as delete "1".
        if(note.getEditStatus() == 4){
            params1.put("action", "2");
        }else{
            params1.put("action", note.getAction() + "");
        }
        params1.put("resourcesType", note.getResourcesType() + "");
        params1.put("resourcesId", note.getResourcesId());
        params1.put("extension", note.getExtension());
        if (!StringUtils2.isEmpty(note.getTag())) {
            params1.put("tag", note.getTag());
        } else {
            params1.put("tag", "");
        }
        if(note.getEditStatus() == 2){
            params1.put("delete", "1");
        }else{
            params1.put("delete", "0");
        }

        boolean actionError = false;
        boolean updateUi = false;
        String errMsg = null;

        //图文视图上传
        try {
            //图片上传
            List<TopicImage> notImgList = new ArrayList<>();
            // files_url is a JSON object that maps each image code to its server url. Images that
            // still lack a url are not included in it.
            if (imgList != null && imgList.size() > 0) {
                JSONObject imgObject =  new JSONObject();
                for (TopicImage attachment : imgList) {
                    if (TextUtils.isEmpty(attachment.getImgUrl())) {
                        notImgList.add(attachment);
                    }else{
                        imgObject.put(attachment.getCode(), attachment.getImgUrl());
                    }
                }
                params1.put("files_url", imgObject.toString());
            } else {
                params1.put("files_url", "");
            }
            // An empty response ends the call with state 2 and returns null instead of a TData.
            String resultStr = HttpHelper.postForm(uploadUrl, params1);
            if (TextUtils.isEmpty(resultStr)) {
                UnreadCounter.getInstance().setUnreadCount(noteCid, 2);
                UnreadCounter.getInstance().setCurrentChatId("");
                EventBus.getDefault().post(new NoteStatusEvent(noteCid, 2));
                return null;
            } else {
                JSONObject jsonData = new JSONObject(resultStr);
                actionError = false;
                // Only "result": 1 counts as success. Any other value keeps the server's errorMsg
                // and yields a TData with result 0.
                updateUi = jsonData.optInt("result", 0) == 1;
                if (updateUi) {
                    JSONObject data = jsonData.optJSONObject("data");
                    // An empty action means the server accepted the note. The returned version and
                    // updateTime are then stored, the action and isNormalSave flags are reset to
                    // 0, and the returned images are cached.
                    String action = data.optString("action");
                    if (TextUtils.isEmpty(action)) {
                        int version = data.optInt("version");
                        long utime = data.optLong("updateTime");
                        note.setVersion(version);
                        note.setUpdateTime(utime);
                        note.setAction(0);
                        note.setIsNormalSave(0);
                        JSONArray imgs = data.optJSONArray("imgs");
                        cacheImagesFromJson(imgs);
                        if (noteStore.exist(noteCid)) {
                            noteStore.saveNoteDirect(note);
                        }
                    } else if ("update".equals(action)) {
                        // For "update", the server's copy replaces the local note but keeps the
                        // local picture_uploaded flag.
                        String noteStr = data.optString("note");
                        Note updateNote = JsonParser.getInstance().fromJson(noteStr, Note.class);
                        if (updateNote != null && !TextUtils.isEmpty(updateNote.getCid())) {
                            updateNote.setPicture_uploaded(note.getPicture_uploaded());
                            updateNote(updateNote);
                        }
                    } else if ("delete".equals(action)) {
                        if (noteStore.exist(noteCid)) {
                            noteStore.deleteNote(note);
                        }
                    } else if ("check".equals(action)) {
                        if (noteStore.exist(noteCid)) {
                            String notebookCid1 = note.getNotebookCid();
                            if(!notebookStore.exist(notebookCid1)){
                                noteStore.deleteNote(note);
                            }
                        }
                    }
                } else {
                    actionError = true;
                    errMsg = jsonData.optString("errorMsg");
                }
            }
        } catch (Exception e) {
            actionError = true;
            updateUi = false;
            e.printStackTrace();
        }


        // Success clears the note's counter. Failure sets state 2 and clears the current chat id,
        // and the event carries 1 or 2 to match.
        result = new TData<>();
        result.setResult(actionError ? 0 : 1);
        if (result.getResult() == 0) {
            result.setErrorMsg(errMsg);
        }
        if (updateUi) {
            UnreadCounter.getInstance().clearUnreadCount(noteCid);
        } else {
            UnreadCounter.getInstance().setUnreadCount(noteCid, 2);
            UnreadCounter.getInstance().setCurrentChatId("");
        }

        EventBus.getDefault().post(new NoteStatusEvent(noteCid, updateUi ? 1 : 2));
        return result;
    }

    /**
     * 判断图片是否旋转
     *
     * @param filePath
     */
    public static int getExifRotation(String filePath) {
        // Returns 0 for a missing path or a non-file, for normal orientation, for orientations
        // other than the three rotations, and when the EXIF data cannot be read.
        int degree = 0;
        try {
            File imageFile = new File(filePath);
            if (!imageFile.isFile() || !imageFile.exists()) {
                return degree;
            }
            ExifInterface exif = new ExifInterface(filePath);
            // 读取图片中相机方向信息
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the 90, 180 and 270 rotation tags change the degree.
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
     * Each image listed in the note is passed through cacheImage, so its record in NoteImageDao
     * gets a local path.
     */
    public void cacheImages(Note note) {
        if(note == null){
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
     * Each entry is parsed into a NoteImage and cached. A null or empty array does nothing.
     */
    private void cacheImagesFromJson(JSONArray json) {
        if (json != null && json.length() != 0) {
            for (int i = 0; i < json.length(); ++i) {
                JSONObject imageObj = json.optJSONObject(i);
                NoteImage img = JsonParser.getInstance().fromJson(imageObj.toString(), NoteImage.class);
                cacheImage(img);
            }
        }
    }

    /**
     * Images without a code are ignored, because the code is the lookup key in NoteImageDao.
     */
    private void cacheImage(NoteImage noteImage) {
        if (noteImage != null && !TextUtils.isEmpty(noteImage.getCode())) {
            NoteImage ni = imageStore.findById(noteImage.getCode());
            if (ni != null) {
                // When the url changed, the new record keeps the old local path. When the url is
                // the same, the stored record is used as is.
                if (!TextUtils.equals(noteImage.getImgUrl(), ni.getImgUrl())) {
                    noteImage.setLocalPath(ni.getLocalPath());
                    imageStore.save(noteImage);
                } else {
                    noteImage = ni;
                }
                // A stored record whose local path points at an existing file needs nothing more.
                String localPath = noteImage.getLocalPath();
                if (!TextUtils.isEmpty(localPath) && new File(localPath).isFile()) {
                    return;
                }
            }

            // Otherwise the record is given the cache path derived from the image url and saved,
            // whether or not that file exists yet.
            String localPath = PathUtils.getCachePathForUrl(noteImage.getImgUrl());
            noteImage.setLocalPath(localPath);
            File imgFile = new File(localPath);
            imageStore.save(noteImage);
            if (!imgFile.isFile()) {
            }
        }

    }

    /**
     * Writes PNG for png sources and JPEG at quality 80 for jpeg and for every other or unknown
     * type.
     */
    private ByteArrayOutputStream compressBitmap(Bitmap bitmap, String imageFileFullPath) {
        String type = getImageExtension(imageFileFullPath);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        if(TextUtils.equals(type, "png")){
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, os);
        }else if(TextUtils.equals(type, "jpeg")){
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
        }else{
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
        }
        return os;
    }

    /**
     * Caps the shorter side at MAX_IMAGE_SIDE, and a square counts as portrait. For example,
     * 4000x3000 is scaled by height to 1920, while 1000x800 is returned unchanged.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int bitmapHeight = bitmap.getHeight();
        int bitmapWidth = bitmap.getWidth();
        if (bitmapHeight < bitmapWidth) {
            if (bitmapHeight > MAX_IMAGE_SIDE) {
                bitmap = BitmapScaler.scaleByHeight(bitmap, MAX_IMAGE_SIDE);
            }
        } else {
            if (bitmapWidth > MAX_IMAGE_SIDE) {
                bitmap = BitmapScaler.scaleByWidth(bitmap, MAX_IMAGE_SIDE);
            }
        }
        return bitmap;
    }

    /**
     * 压缩采样原大小
     * @param pathName
     */
    public Bitmap decodeSampledBitmap(String pathName) {
        // A bounds-only decode reads the size, and a second decode loads pixels with the chosen
        // sample size.
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, option);
        int sourceWidth = option.outWidth;
        int sourceHeight = option.outHeight;
        int inSampleSize = 1;
        // The sample size is the shorter side divided by MAX_IMAGE_SIDE using integer division. A
        // 3000x5000 image gives 3000 / 1920 = 1, and 4000x6000 gives 2.
        if (sourceHeight < sourceWidth) {
            if (sourceHeight > MAX_IMAGE_SIDE) {
                inSampleSize = sourceHeight / MAX_IMAGE_SIDE;
            }
        } else {
            if (sourceWidth > MAX_IMAGE_SIDE) {
                inSampleSize = sourceWidth / MAX_IMAGE_SIDE;
            }
        }
        option.inJustDecodeBounds = false;           //加载bitmap到内存中
        option.inSampleSize = inSampleSize;                 //Sample Size压缩率
        option.inPurgeable = true;
        option.inInputShareable = true;
        return BitmapFactory.decodeFile(pathName, option);
    }

}
