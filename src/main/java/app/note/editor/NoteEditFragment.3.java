package app.note.editor;

import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.libhtmleditor.R;
import com.elnoren.libhtmleditor.bean.CreatePptActiveResponse;
import com.elnoren.libhtmleditor.widget.EditorWebView;
import com.elnoren.libhtmleditor.widget.RecordBarView;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.record.view.RecordRecognizeView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.common.AlbumItem;

import app.attachment.NoteImageListener;
import app.attachment.UploadCallback;
import app.base2.Codes;
import app.base2.ThreadPools;
import app.cache2.NoteImageDao;
import app.core.util.KeyboardUtils;
import app.log.Logger;
import app.util2.CommonUtils2;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.media.AlbumDataManager;
import app.media.ImageUtils;
import app.media.VideoAttachmentHelper;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import json.JsonParser;
import app.network.Resource2;
import app.cache.RequestTask;
import ppt.active.PptActiveRepository;
import editor.cache.EditorDataStore;
import app.editor.html.ForwardSelectionHolder;
import app.editor.html.LiveStatusManager;
import app.search.ui.BaseFragment2;
import app.service.ServiceHub;
import special.chapter.ConfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import org.json.JSONArray;
import org.json.JSONException;

public class NoteEditFragment extends BaseFragment2 implements
        UploadCallback,
        EditorCallback,
        OperationBottomFragment.OperationListener,
        LiveStatusManager.LiveStatusListener,
        View.OnClickListener,
        RecordRecognizeView.RecognizeListener,
        NoteImageListener,
        ForwardSelectionHolder.ForwardSelectionCallback{

    public static Executor ioExecutor = ThreadPools.getExecutor();//线程池执行器
    public static final String KEY_NOTE_ID = "noteId";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_USE_NEW_EDITOR = "useNewEditor";
    public static final String NEED_RETURN_DATA = "needReturnData";
    public static final String IS_READ_NOTE_DRAFT = "isReadNoteDraft";
    public static final String KEY_PICTURE_LIST = "pictureList";
    public static final String KEY_TEACH_PLAN_ID = "teachPlanId";
    public View rootView;
    public CustomerDialog progressDialog;
    public EditorWebView editorWebView;
    public HtmlEditorBridge jsBridge;
    public EditorData editorData;
    public String courseId;
    public String classId;
    public Long draftId;
    public String draftPath;
    public String draftName;
    public boolean hasDraft = false;
    public List<? extends TopicImage> topicImages;
    /**
     * Message 65368 turns the active state on for this fragment; other messages are ignored.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 65368:
                    setActive(NoteEditFragment.this, true);
                    break;
            }
        }
    };

    public OperationBottomFragment attachmentHelper;
    public RecordBarView recordBar;
    public TextView titleView;
    public LinearLayout bottomBar;
    public View emptyView;
    public EditorListener listener;
    public int sourceType;
    public static Executor ioExecutor2 = ThreadPools.getExecutor();
    public int cursorPos;
    public EditorDataStore attachmentLoader;
    public String pendingContent;
    public int[] mToolIds;
    public int lastPosition = -1;

    public interface EditorListener {
        void onEditableChanged(boolean enable);

        boolean canLeave();

        void addAttachment(Attachment attach);

        void clearContent();

        void onClose();

        void onSubmit();

        void onStop();

        void hideToolbar();

        void onDraftChanged(boolean forceSave);

        void loadEditorData(EditorData data, boolean focus, int cursorPos);

        void onUploadAttachment(UploadAttachment data);

        void onPictureSelected(boolean openImagePlayer, int index);

        void insertText(int code, String data);
    }

    public interface DoneCallback {
        void onDone();
    }

    public void loadData(EditorData editorData) {
        this.editorData = editorData;
        // Only source type CODE_57 reads crop regions from the editor. The JSON reply is an array
        // of integer arrays, and each one fills one row.
        if (sourceType == Codes.CODE_57) {
            jsBridge.sendPanelStatus(new RequestTask() {
                @Override
                public void onGetJsResult(String result) {
                    Logger.info("------sendPanelStatus-------onGetJsResult===" + result);
                    if (!StringUtils3.isEmpty(result)) {
                        try {
                            JSONArray array = new JSONArray(result);
                            if (array.length() > 0) {
                                setCropRegions(NoteEditFragment.this, new int[array.length()][]);
                                for (int i = 0; i < array.length(); i++) {
                                    JSONArray arr = array.getJSONArray(i);
                                    // A row that is null or empty stays null in the region table.
                                    if (arr != null && arr.length() > 0) {
                                        getCropRegions(NoteEditFragment.this)[i] = new int[arr.length()];
                                        for (int j = 0; j < arr.length(); j++) {
                                            getCropRegions(NoteEditFragment.this)[i][j] = arr.optInt(j);
                                        }
                                    }
                                }
                                // Content is applied on the UI thread. An empty editable text is
                                // first replaced with the "classBefore" placeholder content.
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                       if (StringUtils3.isEmpty(getEditableText(NoteEditFragment.this))){
                                           setPendingContent(NoteEditFragment.this, "classBefore");
                                       }
                                       applyContent(getEditableText(NoteEditFragment.this));
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        jsBridge.setPlaceHolder(draftPath, draftName);
        insertTitle(editorData);

        saveEditorContent(editorData, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // The loaded callback waits 100 ms after the content is saved, which gives the web
                // view time to render.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NoteEditFragment.onEditorLoaded(NoteEditFragment.this);
                    }
                }, 100);
            }
        });
    }

    @Override
    public void onUploadSuccess(UploadAttachment upload) {
        // Upload events arrive for every editor, so only those whose id matches the current editor
        // data are handled.
        if (editorData == null || !StringUtils3.isEqual(upload.getId(), editorData.getId())) {
            return;
        }
        long fileLength = 0;
        if (upload.getAttachment().getAtt_video() != null) {
            fileLength = upload.getAttachment().getAtt_video().getFileLength();
        } else if (upload.getAttachment().getAtt_voice() != null) {
            fileLength = upload.getAttachment().getAtt_voice().getFileLength();
        }
        // A finished upload is reported with equal current and total values, which means complete.
        // A length of 0 is replaced by 1 so the total is never zero. For example, a 3000-byte
        // video reports 3000 of 3000.
        int progress = (int) (fileLength == 0 ? 1 : fileLength);
        updateUploadProgress(upload, progress, progress);

        Attachment attObj = upload.getAttachment();
        if (attObj != null) {
            // Type 26 is voice and 29 is video. The local path is cleared before the attachment is
            // serialized, so the editor receives only the uploaded form.
            if (attObj.getAttachmentType() == 26) {
                if (attObj.getAtt_voice() != null)
                    attObj.getAtt_voice().setLocal_Path(null);
            } else if (attObj.getAttachmentType() == 29) {
                if (attObj.getAtt_video() != null)
                    attObj.getAtt_video().setFile_path(null);
            }
            String attJson = null;
            try {
                attJson = JsonParser.getInstance().toJson(attObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!StringUtils3.isEmpty(attJson)) {
                jsBridge.changeAnnex(attJson, upload.getAttachment().getCid());
                // Video attachments also update their preview image in the editor.
                if (upload.getAttachment().getAttachmentType() == 29)
                    jsBridge.changeAnnexImg(attJson, upload.getAttachment().getCid());
            }
        }
    }

    private void saveAndScanFile(final File file) {
        ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The check runs on the IO executor, so a null or missing file is skipped off the
                // UI thread.
                if (file == null || !file.exists()) {
                    return;
                }
                try {
                    AlbumDataManager mgr = new AlbumDataManager(getContext());
                    mgr.saveToAlbum(getActivityForSend(NoteEditFragment.this), file.getName(), file.getAbsolutePath());
                    getActivityForFile(NoteEditFragment.this).sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void insertAlbumItems(List<AlbumItem> items, boolean uploadOriginal) {
        attachmentHelper.hideAllPanels();
        if (items == null || items.isEmpty()) {
            return;
        }
        // Several items, or an upload of originals, always take the batch path. A single item is
        // checked further.
        if (uploadOriginal || items.size() > 1) {
            insertPictures(true, items, uploadOriginal);
        } else {
            if (items.get(0).getMediaType() == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal()) {
                insertPictures(true, items, uploadOriginal);
            } else {
                // For one picture, the editor is first asked whether it already has content, and
                // the callback decides how to insert it.
                jsBridge.hasEditorContent(new BooleanResultCallback(this, items, uploadOriginal));
            }
        }
    }

    @Override
    public void onTextStyleChanged(int styleButtonType) {
        jsBridge.restoreRangeText(new ResultCallback2(this, styleButtonType));
    }

    private void enqueueAttachments(List<Object> attachments) {
        if (attachments == null || attachments.isEmpty()) {
            return;
        }
        // Items queue in mPendingItems and are added one at a time. Each finished item's
        // DoneCallback pulls the next one.
        mPendingItems.addAll(attachments);
        // Processing starts only when the queue held nothing before this batch. If an earlier
        // batch is still running, its callback chain will reach these items, so starting here too
        // would run two chains at once.
        if (mPendingItems.size() == attachments.size()) {
            addPickedItem(mPendingItems.remove(0), mAttachCallback);
        }
    }

    private void insertPictures(boolean swipeAvailable, List<AlbumItem> items, boolean original) {
        final boolean mSwipeAvailable = swipeAvailable;
        final boolean mOriginal = original;
        TaskExecutor.getInstance().submit(new BackgroundTask<List<Parcelable>>() {
            @Override
            public List<Parcelable> doInBackground() {
                List<Parcelable> results = new ArrayList<>();
                for (AlbumItem item : items) {
                    if (item.getMediaType() == AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal()) {
                        String localPath = item.getMediaPath();
                        if (!StringUtils3.isEmpty(localPath)) {
                            if (localPath.startsWith("file://")) {
                                localPath = Uri.decode(Uri.parse(localPath).getEncodedPath());
                            }
                            // Pictures not marked for original upload go through rotation or
                            // compression. Originals are only rotated, never compressed.
                            if (!item.isUploadOriginal()) {
                                File img = new File(localPath);
                                // files under 200 KB are only rotated, others are compressed
                                if (img.isFile() && img.length() < 200 * 1024) {
                                    localPath = ImageUtils.rotateImageFile(localPath);
                                } else {
                                    localPath = ImageUtils.compressToJpgFile(localPath);
                                }
                            } else {
                                localPath = ImageUtils.rotateImageFile(localPath);
                            }
                        }

                        if (!StringUtils3.isEmpty(localPath)) {
                            // Looking up by local path reuses an existing record and its code for
                            // the same file, so the same picture is not saved twice.
                            NoteImage local = NoteImageDao.getInstance(getContext()).findByLocalPath(localPath);
                            File imgFile = new File(localPath);
                            if (local == null) {
                                local = new NoteImage();
                                // A new record gets a random UUID as its code. The editor uses
                                // this code to match an inserted image with later progress and URL
                                // updates.
                                String code = UUID.randomUUID().toString();
                                local.setCode(code);
                                local.setLocalPath(localPath);
                                NoteImageDao.getInstance(getContext()).save(local);
                            }
                            // Width and height are filled in only when they are missing and the
                            // file is readable. The record is then saved a second time with the
                            // size.
                            if ((local.getWidth() == 0 || local.getHeight() == 0) && imgFile.isFile()) {
                                int[] size = ImageUtils.getImageDimensions(localPath);
                                local.setWidth(size[0]);
                                local.setHeight(size[1]);
                                NoteImageDao.getInstance(getContext()).save(local);
                            }
                            results.add(local);
                        } else if (!StringUtils3.isEmpty(item.getMediaUrl())) {
                            // Remote-only pictures are reused by URL. A new record copies the
                            // album item's own width and height, with no decoding.
                            NoteImage picRes = NoteImageDao.getInstance(getContext()).findByUrl(item.getMediaUrl());
                            if (picRes == null) {
                                picRes = new NoteImage();
                                String code = UUID.randomUUID().toString();
                                picRes.setCode(code);
                                picRes.setImgUrl(item.getMediaUrl());
                                picRes.setWidth(item.getWidth());
                                picRes.setHeight(item.getHeight());
                                NoteImageDao.getInstance(getContext()).save(picRes);
                            }
                            results.add(picRes);
                        }
                    } else if (item.getMediaType() == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal()) {
                        String path = item.getMediaPath();
                        if (!StringUtils3.isEmpty(path)) {
                            Uri videoPath = Uri.parse(path);
                            // The attachment created here is tied to the current editor data id.
                            // Upload callbacks for other ids are ignored.
                            UploadAttachment upload = VideoAttachmentHelper.createUploadAttachment(getContext(), videoPath, getEditorData2(NoteEditFragment.this).getId(), Codes.CODE_47);
                            if (upload != null) {
                                results.add(upload);
                            }
                        }
                    }
                }
                return results;
            }
        }).execute(this, new TaskCallback<List<Parcelable>>() {
            @Override
            public void onComplete(List<Parcelable> parcelableList) {
                if (parcelableList == null || parcelableList.isEmpty()) {
                    return;
                }
                for (Parcelable p : parcelableList) {
                    if (p instanceof NoteImage) {
                        NoteImage picRes = (NoteImage) p;
                        String path;
                        // The source to show is picked in this order: the local file if it exists,
                        // otherwise the remote URL, otherwise the local file URI even when the
                        // file is missing.
                        if (StringUtils3.isEmpty(picRes.getLocalPath())) {
                            path = picRes.getImgUrl();
                        } else {
                            String imgPath = picRes.getLocalPath();
                            File imgFile = new File(imgPath);
                            if (imgFile.isFile()) {
                                path = Uri.fromFile(new File(picRes.getLocalPath())).toString();
                            } else if (!StringUtils3.isEmpty(picRes.getImgUrl())) {
                                path = picRes.getImgUrl();
                            } else {
                                path = Uri.fromFile(new File(picRes.getLocalPath())).toString();
                            }
                        }
                        // Originals, and all inserts when swipe is off, use insertRecentImage with
                        // the size as strings. Otherwise insertImage is used with the size as
                        // integers.
                        if (mOriginal) {
                            jsBridge.insertRecentImage(path, picRes.getCode(), picRes.getWidth() + "", picRes.getHeight() + "");
                        } else {
                            if (!mSwipeAvailable) {
                                jsBridge.insertRecentImage(path, picRes.getCode(), picRes.getWidth() + "", picRes.getHeight() + "");
                            } else {
                                jsBridge.insertImage(path, picRes.getCode(), picRes.getWidth(), picRes.getHeight());
                            }
                        }
                        // Uploads and URL updates happen only when an account is ready. A picture
                        // that already has a URL is not uploaded again.
                        if (isAccountReady(NoteEditFragment.this)) {
                            if (StringUtils3.isEmpty(picRes.getImgUrl())) {
                                ServiceHub.imageUploadService().onImageSelected(picRes);
                            } else {
                                jsBridge.updateImageUrl(picRes.getImgUrl(), picRes.getCode());
                            }
                        }
                    } else if (p instanceof UploadAttachment) {
                        final UploadAttachment upload = (UploadAttachment) p;
                        addAttachment(upload.getAttachment());
                        // The upload starts 500 ms after the attachment is inserted, so the editor
                        // element exists before progress updates arrive.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ServiceHub.attachmentService().onUploadStart(upload);
                            }
                        }, 500);
                    }
                    // Sleeps 50 ms between items inside onComplete. The whole loop therefore takes
                    // about 50 ms per item, on whatever thread onComplete runs.
                    SystemClock.sleep(50);
                }
                // Scrolls 200 ms after the loop so the editor has laid out the inserted items.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        jsBridge.scrollToCursor();
                    }
                }, 200);
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    private void addUploadedAttachment(final UploadAttachment upload) {
        // Only type 29 attachments are accepted here; anything else, or null, just shows an error
        // toast.
        if (upload == null || upload.getAttachmentType() != 29) {
            ToastUtils2.showToast(mActivity, "无效视频文件");
            return;
        }
        long allLength = upload.getAttachment().getAtt_video().getFileLength();
        /**
         *是否移动网络
         */
        if (!CommonUtils2.isWifi(mActivity) && CommonUtils2.isNetworkConnected(mActivity)) {
            // 5 * 1024 * 1024 is 5242880 bytes. Videos up to that size upload on mobile data
            // without asking.
            if (allLength <= 5 * 1024 * 1024) {
                addAttachment(upload.getAttachment());
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ServiceHub.attachmentService().onUploadStart(upload);
                    }
                }, 500);
            } else {
                // Larger videos show their size in the prompt and are added only if the user
                // confirms. Cancel adds nothing.
                String tips = "正在使用非WiFi环境，上传将消耗" + formatFileSize(allLength) + "流量，是否继续";
                ConfirmDialog dialog = new ConfirmDialog(mActivity);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage(tips).setConfirmButton(mActivity.getString(R.string.record_upload), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addAttachment(upload.getAttachment());
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ServiceHub.attachmentService().onUploadStart(upload);
                            }
                        }, 500);
                    }
                }).setCancelButton(mActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();

            }
        } else {
            addAttachment(upload.getAttachment());
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ServiceHub.attachmentService().onUploadStart(upload);
                }
            }, 500);
        }
    }

    public ArrayList<Object> mPendingItems = new ArrayList<>();

    public DoneCallback mAttachCallback = new DoneCallback() {
        @Override
        public void onDone() {
            // Takes the next queued item, if any, and hands it a callback that continues the
            // chain. An empty queue ends the chain.
            if (mPendingItems != null && !mPendingItems.isEmpty()) {
                addPickedItem(mPendingItems.remove(0), getNextUploadCallback(NoteEditFragment.this));
            }
        }
    };

    private void splitAndUpload(final List<Attachment> attachments, DoneCallback callback) {
        List<Attachment> pendingAttachments = new ArrayList<>();
        // Uses an explicit iterator so matching items can be removed from the list while it is
        // being scanned. A for-each loop would throw ConcurrentModificationException on removal.
        for (Iterator<Attachment> it = attachments.iterator(); it.hasNext(); ) {
            Attachment att = it.next();
            // Only attachments of type 18 that the attachment service accepts are moved out to
            // become PPT requests. Everything else stays in the caller's list, which this loop
            // changes in place.
            if (att.getAttachmentType() == 18 && ServiceHub.attachmentService().canUpload(att)) {
                pendingAttachments.add(att);
                it.remove();
            }
        }
        createPpt(pendingAttachments, attachments, callback);
    }

    private void uploadNext(List<Attachment> pendingAttachments, DoneCallback callback) {
        // The callback fires once per sent attachment, not once per call. Every call can therefore
        // pull another item from the pending queue.
        for (Attachment att : pendingAttachments) {
            jsBridge.sendAttachment(att, false);
            if (callback != null) {
                callback.onDone();
            }
        }
        // One save is scheduled after all attachments in this batch are sent.
        delayedSave();
    }

    private void createPpt(final List<Attachment> pptList, final List<Attachment> attList, final DoneCallback callback) {
        // With no PPT items, the remaining attachments are sent straight away and no request is
        // made.
        if (!pptList.isEmpty()) {
            List<DalneTiaFile1> dalneTiaFiles = ServiceHub.attachmentService().toDalneTiaFiles(pptList);
            String jsonPpt = JsonParser.getInstance().toJson(dalneTiaFiles);
            Map queries = new HashMap<>();
            queries.put("courseId", courseId);
            queries.put("classId", classId);
            queries.put("pptData", jsonPpt);
            queries.put("fid", AccountManager.getInstance().getCurrentAccount().getFid());
            queries.put("parentFolderId", "" + draftId);
            queries.put("isTeachingCalendar", "1");
            queries.put("hiddenTeachPlan", "1");
            PptActiveRepository.getInstance().queryActive(queries).observe(this, new Observer<Resource2<CreatePptActiveResponse>>() {
                @Override
                public void onChanged(@Nullable Resource2<CreatePptActiveResponse> response) {
                    // The observer is called for loading, success and error states. Only the final
                    // states act; the loading state is ignored.
                    if (response.isLoading()) {
                        return;
                    }
                    if (response.isSuccess()) {
                        if (response != null && response.data != null) {
                            handleCreatePptResponse(response.data, attList, callback);
                        }
                    } else if (response.isError()) {
                        // If the request fails, the attachments that are not PPT are still added.
                        // The PPT items are dropped from this batch.
                        addDalneTiaFiles(NoteEditFragment.this, attList, callback);
                    }
                }
            });
        } else {
            uploadNext(attList, callback);
        }
    }

    private void handleCreatePptResponse(CreatePptActiveResponse response, List<Attachment> attList, DoneCallback callback) {
        // Only a result of 1 counts as success. The converted attachments returned by the server
        // are added to the original list and then sent together.
        if (response.getResult() == 1) {
            if (response.getData() != null) {
                List<Attachment> attachments = response.getData().getMessage();
                if (attachments != null) {
                    attList.addAll(attachments);
                }
                uploadNext(attList, callback);
            }
        } else {
            // On failure the callback still fires, so a queued chain keeps moving and the next
            // pending item is processed.
            if (callback != null)
                callback.onDone();
            ToastUtils2.show(getContext(), response.getErrorMsg());
        }
    }

    public int currentIndex = -1;

    private void updateProgress(String cid, int total, int process) {
        // Percent of the upload completed, computed as total * 100 / process. With total 512 and
        // process 2048 this gives 25. The division throws when process is 0.
        int index = total * 100 / process;
        // The percentage is pushed to the editor only when it changes, so repeated reports at the
        // same percent cause no extra bridge calls.
        if (currentIndex == index) {
            return;
        }
        currentIndex = index;
        jsBridge.openProgress(cid, index, 100, 1, process);
    }

    private void insertNotes(ArrayList<Parcelable> parcelables) {
        attachmentHelper.hideAllPanels();
        if (parcelables == null || parcelables.isEmpty()) {
            return;
        }
        for (Parcelable p : parcelables) {
            if (p instanceof NoteBook) {
                NoteBook noteBook = (NoteBook) p;
                Attachment attachment = ServiceHub.noteService().toAttachment(noteBook);
                addAttachment(attachment);
            } else if (p instanceof Note || p instanceof NoteInfo) {
                Account account = AccountManager.getInstance().getCurrentAccount();
                // NoteInfo is also cast to Note here, so this works only when the NoteInfo object
                // is also a Note.
                Attachment attachment = ServiceHub.noteService().toAttachment(getActivity(), (Note) p, account);
                addAttachment(attachment);
            }
        }
    }

    @Override
    public void onImageDeleted(NoteImage picRes) {
        if (jsBridge != null) {
            jsBridge.updateImgProgress(picRes.getCode(), 0L, 1L, 0);
        }
    }

    @Override
    public void onReplyImagesClicked(List<String> attachments, int position) {
        previewPictures(position, attachments);
    }

    private void showRenameDialog(Attachment attachment, String title) {
        if (attachment == null)
            return;
        String hint = null;
        String text = title;
        if (attachment.getAttachmentType() == 26) {
            // When the voice title was never edited, the dialog opens empty instead of showing the
            // generated title.
            if (attachment.getAtt_voice().getTitleEdited() == 0) {
                text = "";
            }
            hint = getString(R.string.voiceattachment_update_title);
        } else if (attachment.getAttachmentType() == 29) {
            if (attachment.getAtt_video().getTitleEdited() == 0) {
                text = "";
            }
            hint = getString(R.string.videoattachment_update_title);
        }
        if (progressDialog == null)
            progressDialog = new CustomerDialog(getContext());
        progressDialog.setAutoDismiss(false);
        progressDialog.setTitleText(hint).
                setInputText(text).
                setConfirmButton(R.string.ok_button, new ConfirmClickListener(this, title, attachment)).
                setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delayedSave();
                    }
                });
        /**
         * 每次在修改标题的时候，默认不可以上传，如果有文字则改成可以上传
         */
        if (attachment.getAttachmentType() == 26) {
            if (attachment.getAtt_voice().getTitleEdited() == 0) {
                progressDialog.getConfirmButton().setClickable(false);
                progressDialog.getConfirmButton().setTextColor(getResources().getColor(R.color.normal_gray));
            }
        } else if (attachment.getAttachmentType() == 29) {
            if (attachment.getAtt_video().getTitleEdited() == 0) {
                progressDialog.getConfirmButton().setClickable(false);
                progressDialog.getConfirmButton().setTextColor(getResources().getColor(R.color.normal_gray));
            }
        }
        /**
         * 限制输入字数为16个字
         */
        progressDialog.getInputView().addTextChangedListener(new TextWatcher() {
            private int start;
            private int count;
            static final int MAX_LENGTH = 16;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Remembers where the latest change started and how many characters it inserted, so an
            // overflow can be cut from the inserted part.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.start = start;
                this.count = count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                String editable = s.toString();
                if (s == null || StringUtils3.isEmpty(s.toString())) {
                    progressDialog.getConfirmButton().setClickable(false);
                    progressDialog.getConfirmButton().setTextColor(getResources().getColor(R.color.normal_gray));
                } else {
                    progressDialog.getConfirmButton().setClickable(true);
                    progressDialog.getConfirmButton().setTextColor(getResources().getColor(R.color.normal_blue));
                }
                // Text after the inserted span is kept when the span ends before position 16, and
                // the rest is cut to fit 16. For example, pasting 10 characters at position 2 into
                // "abcd" keeps "cd" and trims the paste. Calling setText runs this watcher again
                // on the text that now fits.
                if (editable.length() > MAX_LENGTH) {
                    String str = "";
                    if (start + count < MAX_LENGTH) {
                        str = editable.substring(start + count);
                    }
                    editable = editable.substring(0, MAX_LENGTH - str.length());
                    progressDialog.getInputView().setText(editable + str);
                    progressDialog.getInputView().setSelection(editable.length());
                    Toast toast = createToast(NoteEditFragment.this, getContext(), "最多输入" + MAX_LENGTH + "个字");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
        progressDialog.show();
        // The show listener is registered after show(), so it affects the next time this reused
        // dialog is shown, not this one.
        progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                progressDialog.getInputView().requestFocus();
                // The keyboard is shown only when no bottom panel is open, so the two do not
                // overlap. The 100 ms delay lets the dialog window take focus first.
                if (!isPanelShowing()) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            KeyboardUtils.showKeyboard(progressDialog.getInputView());
                        }
                    }, 100);
                }
            }
        });
    }

    @Override
    public void onTimestampChanged(long ts) {
        recordBar.durationView.setText(formatDuration(ts));
    }

    @Override
    public void onUploadFailed(final UploadAttachment upload) {
        // As with success, only uploads for the current editor data are handled. The failure is
        // shown as state 2 with the full length.
        if (editorData == null || !StringUtils3.isEqual(upload.getId(), editorData.getId())) {
            return;
        }
        long allLength = 0;
        if (upload.getAttachment().getAtt_video() != null) {
            allLength = upload.getAttachment().getAtt_video().getFileLength();
        } else if (upload.getAttachment().getAtt_voice() != null) {
            allLength = upload.getAttachment().getAtt_voice().getFileLength();
        }
        jsBridge.openProgress(upload.getAttachment().getCid(), 0, 1, 2, allLength);
    }

}
