/*
 * Hosts an HTML note editor in a web view and connects it to upload, recording, image and picker
 * flows. Picked items such as DalneTiaFile1 files, resources, conversations, topics, groups,
 * notebooks, notes, shared web pages and courses become Attachment objects, which go into the page
 * through jsBridge; many paths then schedule delayedSave. Several callbacks repost their work to
 * uiHandler before they touch the editor or the attachment and voice services. The current
 * editorData id links uploads to this editor. handleUploadResult sets
 * attachmentHelper.recordInsertFailed, and checkContentChange reads it to choose between saving
 * and only reporting a change.
 */
package app.study.note.editor;

import app.note.editor.NoteEditorFragment;
import app.note.editor.EditorCallback;
import app.note.editor.HtmlEditorBridge;
import app.note.editor.OperationBottomFragment;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.common.model.Card;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.libhtmleditor.R;
import com.elnoren.libhtmleditor.widget.EditorWebView;
import com.elnoren.libhtmleditor.widget.RecordBarView;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.CourseList;
import com.elnoren.mobile.attachment.bean.ForwardCourse;
import com.elnoren.mobile.attachment.bean.ForwardSetting;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.record.view.FloatRecordView;
import com.elnoren.record.view.RecordRecognizeView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.common.PreviewConfig;
import com.google.gson.reflect.TypeToken;

import json.JsonParser;
import app.core.util.KeyboardUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.log.Logger;
import app.misavio.ServerUrls;
import app.attachment.AttachmentParser;
import app.attachment.NoteImageListener;
import app.attachment.UploadCallback;
import app.search.ui.BaseFragment2;
import app.cache2.NoteImageDao;
import app.base2.Codes;
import app.base2.ThreadPools;
import app.media.ImageUtils;
import app.registry.ServiceRegistry;
import app.cache.RequestTask;
import editor.cache.EditorDataStore;
import app.editor.html.ForwardSelectionHolder;
import app.editor.html.LiveStatusManager;
import app.voice.AudioRecordManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executor;

public class NoteEditFragment extends NoteEditorFragment implements UploadCallback, EditorCallback,
        OperationBottomFragment.OperationListener, LiveStatusManager.LiveStatusListener,
        View.OnClickListener, RecordRecognizeView.RecognizeListener, NoteImageListener,
        ForwardSelectionHolder.ForwardSelectionCallback {
    public static final String KEY_USE_NEW_EDITOR = "useNewEditor";
    public static final String NEED_RETURN_DATA = "needReturnData";
    public static final int REQUEST_AUDIO = 62244;
    public static final String KEY_PICTURE_LIST = "pictureList";
    public static final String KEY_TEACH_PLAN_ID = "teachPlanId";
    /**
     * Static executors are shared by every instance of this fragment; ioExecutor2 runs the
     * keyboard-wait task in setToolbarEnabled.
     */
    public static Executor ioExecutor = ThreadPools.newExecutor();
    public static Executor ioExecutor2 = ThreadPools.newExecutor();
    /**
     * Upper bound checked in onPictureSelected against the number of image ids the page reports;
     * it is static, so a change affects all instances.
     */
    public static int maxImageCount = 20;
    public RecordRecognizeView recognizeView;
    public View contentView;
    public RecordBarView recordBar;
    public View footerView;
    public String draftId2;
    public String dataId;
    public String mTeachPlanId;
    public boolean hasDraft = false;
    public EditorWebView editorWebView;
    public int sourceType;
    public View bottomView;
    public String classId;
    public String courseId;
    public int mirrorFlag;
    public int[][] classRanges;
    public int cursorPos;
    public HtmlEditorBridge jsBridge;
    public EditorListener listener;
    public EditorData editorData;
    public LiveStatusManager attachmentHelper2;
    public List<? extends TopicImage> topicImages;
    public EditorDataStore attachmentLoader;
    public OperationBottomFragment attachmentHelper;
    public FloatRecordView markRecordView;
    public View rootView;
    public TextView titleView;
    public LinearLayout bottomBar;
    public View emptyView;
    public CustomerDialog progressDialog;
    public boolean canChooseOriginal;
    /**
     * Shared by formatDuration, which changes its pattern and time zone on each call.
     */
    public SimpleDateFormat format = new SimpleDateFormat("H:mm:ss");
    public WindowManager windowManager = null;
    public WindowManager.LayoutParams layoutParams = null;
    public int floatX = -1;
    public int floatY = -1;

    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment, so
     * runnables posted here run on that thread. Only message code 65368 is acted on; any other
     * message is ignored.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 65368) {
                setActive(NoteEditFragment.this, true);
            }
        }
    };

    public interface DoneCallback extends NoteEditorFragment.DoneCallback {
        void onDone();
    }

    public interface EditorListener {
        void onMessage(int code, String message);

        void onAttachmentInserted(UploadAttachment attachment);

        void onSave(EditorData data, boolean finish, int action);

        void onContentChanged(boolean changed, int action);

        void addAttachment(Attachment attachment);

        void onDraftChanged(boolean changed);

        void onEditableChanged(boolean editable);

        void onEditorReady();

        void onExit();

        void onPublish();

        void onCancel();

        boolean canSave();

        void onRefresh();
    }

    /**
     * A null bundle is replaced with an empty one, so later reads of the arguments get a bundle
     * instead of null.
     */
    @SuppressLint("ValidFragment")
    public NoteEditFragment(Bundle bundle) {
        setArguments(bundle == null ? new Bundle() : bundle);
    }

    /**
     * Looks up the editor's views; the uploading title and the record bar start hidden. The record
     * bar, its record view and its close view all send clicks to this fragment.
     */
    private void initViews(View view) {
        contentView = view.findViewById(R.id.rl_web);
        rootView = view.findViewById(R.id.rl_container);
        editorWebView = (EditorWebView) view.findViewById(R.id.wv_editor);
        emptyView = view.findViewById(R.id.viewLoading);
        titleView = (TextView) view.findViewById(R.id.tvUploading);
        bottomBar = (LinearLayout) view.findViewById(R.id.ll_container);
        titleView.setVisibility(View.GONE);
        recordBar = (RecordBarView) view.findViewById(R.id.rl_recordheader);
        recordBar.setVisibility(View.GONE);
        recordBar.recordView.setOnClickListener(this);
        recordBar.setOnClickListener(this);
        recordBar.closeView.setOnClickListener(this);
        footerView = view.findViewById(R.id.fl_footer);
        recognizeView = (RecordRecognizeView) view.findViewById(R.id.ll_sign);
    }

    /**
     * Tags the attachment with the current editorData id and the editor origin, so that
     * onUploadCancel can later match it. editorData must be set before this is called.
     */
    private UploadAttachment buildUploadAttachment(Attachment attachment) {
        UploadAttachment uploadAttachment = new UploadAttachment();
        uploadAttachment.setAttachment(attachment);
        uploadAttachment.setId(editorData.getId());
        uploadAttachment.setFrom(Codes.FROM_EDITOR);
        uploadAttachment.setAttachmentType(26);
        return uploadAttachment;
    }

    /**
     * Only cancellations whose id equals this editor's data id are handled. The progress total is
     * the video length, otherwise the voice length, otherwise 1; a zero length is also turned into
     * 1, so progress is reported as 0 of a nonzero total. Example: a voice file of length 0 gives
     * onUploadProgress(upload, 0, 1).
     */
    @Override
    public void onUploadCancel(UploadAttachment uploadAttachment) {
        if (editorData != null && StringUtils3.isEqual(uploadAttachment.getId(), editorData.getId())) {
            long max = 1;
            if (uploadAttachment.getAttachment().getAtt_video() != null) {
                max = uploadAttachment.getAttachment().getAtt_video().getFileLength();
            } else if (uploadAttachment.getAttachment().getAtt_voice() != null) {
                max = uploadAttachment.getAttachment().getAtt_voice().getFileLength();
            }
            onUploadProgress(uploadAttachment, 0, max == 0 ? 1 : (int) max);
        }
    }

    /**
     * A null attachment is ignored. Type 29 goes to removeMark and type 26 to removeVoice, both
     * under the current editor data id. delayedSave runs for every type, including ones with no
     * removal call.
     */
    @Override
    public void onAttachmentRemoved(final Attachment attachment) {
        if (attachment == null) {
            return;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (attachment.getAttachmentType() == 29) {
                    ServiceRegistry.getAttachmentService().removeMark(attachment,
                            getEditorData2(NoteEditFragment.this).getId(), Codes.FROM_EDITOR);
                } else if (attachment.getAttachmentType() == 26) {
                    ServiceRegistry.getAttachmentService().removeVoice(attachment,
                            getEditorData2(NoteEditFragment.this).getId(), Codes.FROM_EDITOR);
                }
                delayedSave();
            }
        });
    }

    @Override
    public void onRecordAttachment(Attachment attachment) {
        if (listener != null) {
            listener.addAttachment(attachment);
        }
    }

    /**
     * The saved path goes to sendRecordResult on the handler's thread, not on the thread that
     * reported the save.
     */
    @Override
    public void onDocumentSaved(final String path) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                sendRecordResult(path);
            }
        });
    }

    @Override
    public void onRecordModeChanged(boolean record) {
        if (this.listener != null) {
            listener.onEditableChanged(record);
        }
    }

    /**
     * Runs the page's list command only once the bridge exists; before that the toggle has no
     * effect.
     */
    @Override
    public void onOrderedListToggled(boolean selected) {
        if (jsBridge != null) {
            jsBridge.executeJs("zss_editor.setUnorderedList()");
        }
    }

    /**
     * When original pictures may be chosen, the picture is only added while the editor holds
     * fewer than the allowed number of images.
     */
    @Override
    public void onPictureSelected(final String imagePath) {
        if (canChooseOriginal) {
            // The count comes back asynchronously through an observer bound to this fragment's
            // lifecycle. If the reported id list is blank, no image is added. Example: 20 ids
            // shows the limit toast, 19 adds the path.
            jsBridge.getAllImageIds().observe(this, new Observer<String>() {
                @Override
                public void onChanged(@Nullable String allImageIds) {
                    if (!StringUtils3.isBlank(allImageIds)) {
                        ArrayList<?> imageLists = (ArrayList<?>) JsonParser.getInstance().fromJson(allImageIds,
                                new TypeToken<ArrayList<String>>() {
                                }.getType());
                        if (imageLists.size() >= maxImageCount) {
                            ToastUtils2.showToast(getActivityForRequest(NoteEditFragment.this),
                                    R.string.choose_pic_max_count_tip);
                        } else {
                            addImagePath(imagePath);
                        }
                    }
                }
            });
        } else {
            addImagePath(imagePath);
        }
    }

    /**
     * The page compares its data and returns a string. When it returns "true" and the last
     * recording insert did not fail: action 1 with save fetches and saves; any other action except
     * 2 only notifies the listener; action 2 does nothing. In every other case, including a failed
     * recording insert, the data is fetched and saved.
     */
    public void checkContentChange(final int action, final boolean save) {
        jsBridge.contrastAllData(new RequestTask() {
            @Override
            public void run(String result) {
                writeNoteLog("------isContentChange--------result===" + result);
                if (StringUtils3.isEqual(result, "true") && !attachmentHelper.recordInsertFailed) {
                    if (action == 1 && save) {
                        fetchAndSaveEditorData(action);
                        return;
                    }
                    if (action != 2 && getListener(NoteEditFragment.this) != null) {
                        getListener(NoteEditFragment.this).onPictureSelected(true, action);
                    }
                    return;
                }
                fetchAndSaveEditorData(action);
            }
        });
    }

    /**
     * The string is parsed on the handler's thread; an empty string or one that cannot be parsed
     * is dropped. Only type 26 is saved as a voice. If its cid matches the recording in progress,
     * the recorder is released and the helper leaves recording mode.
     */
    @Override
    public void onStatusChanged(final String voiceAttachmentStr) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(voiceAttachmentStr)) {
                    return;
                }
                Attachment voiceAttachment = AttachmentParser.parseAttachment(voiceAttachmentStr);
                if (voiceAttachment == null) {
                    return;
                }
                if (voiceAttachment.getAttachmentType() == 26) {
                    ServiceRegistry.getVoiceService().saveVoice(voiceAttachment);
                    if (StringUtils3.isEqual(voiceAttachment.getCid(), AudioRecordManager.getRecordId())) {
                        AudioRecordManager.releaseInstance();
                        attachmentHelper.onStopRecord();
                    }
                }
            }
        });
    }

    private String formatDuration(long duration) {
        String formatTime;
        // Durations of one hour or more show hours, and shorter ones show only minutes and
        // seconds. The shared format object is reconfigured on every call, so it must not be used
        // from several threads at once. The format is set to GMT so the device offset is not
        // added to the duration.
        format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        // Example: 3,725,000 ms gives "1:02:05" and 65,000 ms gives "01:05". With the zone at GMT,
        // formatting the duration as a timestamp gives elapsed time. A duration of 24 hours or
        // more would wrap, because the pattern has no day field.
        if (duration >= 60 * 60 * 1000) {
            format.applyPattern("H:mm:ss");
            formatTime = format.format(duration);
        } else {
            format.applyPattern("mm:ss");
            formatTime = format.format(duration);
        }
        return formatTime;
    }

    /**
     * Forwards the mark text and duration to the page; it is ignored until jsBridge is set.
     */
    public void evaluateScript(String result, int duration) {
        if (jsBridge != null) {
            jsBridge.onMarkTimeCurrent(result, duration);
        }
    }

    /**
     * Does nothing unless the keyboard is showing. With visible true the keyboard is hidden and no
     * relayout follows. With false, the background task polls every 100 ms. Once the keyboard is
     * gone it waits 200 ms more and publishes progress. If it is still shown after 20 polls, it
     * waits 100 ms and publishes anyway. The relayout in onProgressUpdate therefore runs exactly
     * once on the UI thread, before refreshLayout in onPostExecute.
     */
    @Override
    public void setToolbarEnabled(boolean visible) {
        if (!isKeyboardShowing()) {
            return;
        }
        KeyboardUtils.hideKeyboard(getActivity(), editorWebView);
        if (!visible) {
            onKeyboardHiding();
            new AsyncTask<Void, Void, Void>() {
                @Override
                public Void doInBackground(Void... params) {
                    // Wait up to two seconds for the keyboard to close before relayouting.
                    boolean keyboardHidden = false;
                    for (int i = 0; i < 20; i++) {
                        SystemClock.sleep(100L);
                        if (!isKeyboardShowing()) {
                            SystemClock.sleep(200L);
                            publishProgress();
                            keyboardHidden = true;
                            break;
                        }
                    }
                    if (!keyboardHidden) {
                        SystemClock.sleep(100L);
                        publishProgress();
                    }
                    SystemClock.sleep(50L);
                    return null;
                }

                @Override
                public void onProgressUpdate(Void... values) {
                    resetLayout(NoteEditFragment.this);
                }

                @Override
                public void onPostExecute(Void result) {
                    jsBridge.refreshLayout();
                }
            }.executeOnExecutor(ioExecutor2);
        }
    }

    /**
     * Builds a type 17 attachment from a course and one of its knowledge nodes; both must be
     * non-null. The course is wrapped in a one-element list. The knowledge id serves as the
     * chapter id and in the detail URL. The label is the knowledge label joined directly to its
     * name, so "1.2" and "Intro" give "1.2Intro".
     */
    public Attachment createCourseAttachment(Course course, Knowledge knowledge) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(17);
        ForwardCourse forwardCourse = new ForwardCourse();
        forwardCourse.setId(course.id);
        forwardCourse.setName(course.name);
        forwardCourse.setImageurl(course.imageurl);
        forwardCourse.setTeacherfactor(course.teacherfactor);
        List<ForwardCourse> forwardCourses = new ArrayList<>();
        forwardCourses.add(forwardCourse);
        CourseList courseList = new CourseList();
        courseList.setData(forwardCourses);
        ForwardSetting setting = new ForwardSetting();
        setting.setCourse(courseList);
        setting.setChapterid(knowledge.id);
        AttCourse attCourse = new AttCourse();
        attCourse.setforwardCourse(setting);
        attCourse.setKnowledgeId(knowledge.id);
        attCourse.setKnowledgeLogo(course.imageurl);
        attCourse.setKnowledgeLabel(knowledge.label + knowledge.name);
        List<Card> cardList = knowledge.cardList;
        // Only the first card's id is used, and only when the card list is non-empty; otherwise no
        // card id is set.
        if (cardList != null && !cardList.isEmpty()) {
            attCourse.setCardId(knowledge.cardList.get(0).id);
        }
        attCourse.setKnowledgeUrl(String.format(ServerUrls.BASE_URL
                + "phone/nodedetailcontroller/visitnodedetail?courseId=%s&knowledgeId=%s", course.id, knowledge.id));
        attCourse.setCourseName(course.name);
        attachment.setAtt_course(attCourse);
        return attachment;
    }

    /**
     * A blank title leaves the editor title as it was. The pattern matches each newline character,
     * so "a\nb" is sent as "a<br>b" for the HTML page.
     */
    private void fillTitle(EditorData data) {
        String title = data.getTitle();
        if (!StringUtils3.isBlank(title)) {
            String html = title.replaceAll("\\n", "<br>");
            jsBridge.setEditorTitle(html);
        }
    }

    /**
     * Sets the edit, replace and show-options flags to 1 on every non-null item, and creates a
     * config where an item has none. A null or empty list is a no-op.
     */
    private void enableImageEditing(List<AlbumItem> albumItems) {
        if (albumItems != null && !albumItems.isEmpty()) {
            for (AlbumItem item : albumItems) {
                if (item != null) {
                    PreviewConfig config = item.getConfig();
                    if (config == null) {
                        config = new PreviewConfig();
                    }
                    config.setEdit(1);
                    config.setReplace(1);
                    config.setShowOpt(1);
                    item.setConfig(config);
                }
            }
        }
    }

    /**
     * For question sources the list goes to splitAndUpload; the send flag is not used and no save
     * is scheduled. For other sources, each attachment first requests its live status and is then
     * sent to the page. delayedSave runs even when the list is null or empty.
     */
    protected void insertAttachments(List<Attachment> attachments, boolean send) {
        if (sourceType == Codes.SOURCE_QUESTION) {
            if (attachments != null && !attachments.isEmpty()) {
                splitAndUpload(attachments, null);
            }
        } else {
            if (attachments != null && !attachments.isEmpty()) {
                for (Attachment attachment : attachments) {
                    attachmentHelper2.requestLiveStatus(attachment);
                    jsBridge.sendAttachment(attachment, send);
                }
            }
            delayedSave();
        }
    }

    /**
     * An attachment with a cid is checked 200 ms later by asking the page for that annex; the
     * answer is handled back on the handler's thread. A blank or unparsable answer counts as a
     * failed insert. The failure re-enables recording, sets recordInsertFailed so that
     * checkContentChange will save, syncs the voice state and reports the editor as editable. A
     * parsed answer clears the flag, releases the recorder and reports the upload through the
     * listener.
     */
    protected void handleUploadResult(final Attachment attachment, final UploadAttachment uploadAttachment) {
        if (attachment != null && !StringUtils3.isBlank(attachment.getCid())) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    jsBridge.getOneAnnex(attachment.getCid(), new RequestTask() {
                        @Override
                        public void run(final String result) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (StringUtils3.isBlank(result)) {
                                        ToastUtils2.showMessage(getActivityForAttach(NoteEditFragment.this),
                                                "录音插入失败,请重新试试");
                                        setRecordingEnabled(true);
                                        attachmentHelper.recordInsertFailed = true;
                                        syncVoiceState(NoteEditFragment.this);
                                        if (getListener(NoteEditFragment.this) != null) {
                                            getListener(NoteEditFragment.this).onEditableChanged(true);
                                        }
                                    } else if (AttachmentParser.parseAttachment(result) == null) {
                                        ToastUtils2.showMessage(getActivityForResult(NoteEditFragment.this),
                                                "录音插入失败,请重新试试");
                                        attachmentHelper.recordInsertFailed = true;
                                        setRecordingEnabled(true);
                                        syncVoiceState(NoteEditFragment.this);
                                        if (getListener(NoteEditFragment.this) != null) {
                                            getListener(NoteEditFragment.this).onEditableChanged(true);
                                        }
                                    } else {
                                        attachmentHelper.recordInsertFailed = false;
                                        AudioRecordManager.releaseInstance();
                                        setRecordingEnabled(false);
                                        if (getListener(NoteEditFragment.this) != null) {
                                            getListener(NoteEditFragment.this).onUploadAttachment(uploadAttachment);
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            }, 200L);
            return;
        }
        // With no attachment or no cid, the insert is taken as successful at once, and the upload
        // is reported through the listener field instead of the getListener helper.
        AudioRecordManager.releaseInstance();
        attachmentHelper.recordInsertFailed = false;
        setRecordingEnabled(false);
        if (listener != null) {
            listener.onAttachmentInserted(uploadAttachment);
        }
    }

    /**
     * Processes results from the last item to the first. Items without a result, and results whose
     * opt is neither 1 nor 2, are skipped.
     */
    private void addAlbumItems(List<AlbumItem> mediaList) {
        if (mediaList != null && !mediaList.isEmpty()) {
            for (int i = mediaList.size() - 1; i >= 0; i--) {
                AlbumItem bean = mediaList.get(i);
                if (bean.getResult() != null) {
                    // A removal goes by the image's position in the page and is logged even if the
                    // bridge is not ready.
                    if (bean.getResult().getOpt() == 1) {//删除
                        if (jsBridge != null) {
                            jsBridge.removeImage(bean.getResult().getPosition());
                        }
                        Logger.info("HtmlEditor", "已删除的图片：" + bean.getResult().getPosition() + "，" + bean.getResult().getUrl());
                    } else if (bean.getResult().getOpt() == 2) {//替换
                        String mediaPath = bean.getMediaPath();
                        if (!StringUtils3.isEmpty(mediaPath)) {
                            if (jsBridge != null) {
                                // A replacement gets a fresh random code, which is stored with the
                                // local path before the page is told to swap the image at that
                                // position to this file.
                                String code = UUID.randomUUID().toString();
                                NoteImage noteImage = new NoteImage();
                                noteImage.setCode(code);
                                noteImage.setLocalPath(mediaPath);
                                NoteImageDao.getInstance(this.getContext()).save(noteImage);

                                Uri uri = Uri.fromFile(new File(mediaPath));
                                int[] wh = ImageUtils.getImageDimensions(mediaPath);
                                int exifRotation = ImageUtils.getExifRotation(mediaPath);
                                int w, h;
                                // For EXIF rotations of 90 or 270 the stored width and height are
                                // swapped, so a 4000x3000 image rotated 90 is sent as 3000 wide
                                // and 4000 high.
                                if (exifRotation == 90 || exifRotation == 270) {
                                    w = wh[1];
                                    h = wh[0];
                                } else {
                                    w = wh[0];
                                    h = wh[1];
                                }
                                jsBridge.updateImage(uri.toString(), noteImage.getCode(), bean.getResult().getPosition(), w, h);
                            }
                            Logger.info("HtmlEditor", "已替换的图片：" + bean.getResult().getPosition() + "，" + mediaPath);
                        }
                    }
                }
            }
        }
    }

    /**
     * Each file is converted first; the converter is expected to return non-null here. If any
     * converted file is convertible or transcodable, the whole batch goes through
     * fetchTokenAndResolve, otherwise through resolveAttachments with no token. Once one match is
     * found the checks stop. Example: of three files, the second is transcodable, so all three
     * take the token path.
     */
    protected void addDalneTiaFiles(List<DalneTiaFile1> dalneTiaFiles, DoneCallback callback) {
        if (dalneTiaFiles != null && !dalneTiaFiles.isEmpty()) {
            ArrayList<Attachment> attachments = new ArrayList<>();
            boolean hasFileBeyondUpload = false;
            for (DalneTiaFile1 dalneTiaFile : dalneTiaFiles) {
                Attachment attachment = ServiceRegistry.getAttachmentConverter().toAttachment(dalneTiaFile);
                if (!hasFileBeyondUpload && attachment.getAtt_dalnetia() != null &&
                        (ServiceRegistry.getAttachmentService().isConvertible(attachment.getAtt_dalnetia()) ||
                                ServiceRegistry.getAttachmentService().isTranscodable(attachment.getAtt_dalnetia()))) {
                    hasFileBeyondUpload = true;
                }
                attachments.add(attachment);
            }
            if (hasFileBeyondUpload) {
                fetchTokenAndResolve(activity, attachments, callback);
            } else {
                resolveAttachments(attachments, null, callback);
            }
        }
    }

    /**
     * Conversations the converter cannot turn into an attachment are dropped; the rest are added
     * together in one call.
     */
    private void addConversations(List<ConversationInfo> conversations) {
        if (conversations != null && !conversations.isEmpty()) {
            ArrayList<Attachment> list = new ArrayList<>();
            for (ConversationInfo conversation : conversations) {
                Attachment attachment = ServiceRegistry.getAttachmentConverter().toAttachment(conversation);
                if (attachment != null) {
                    list.add(attachment);
                }
            }
            addAttachments(list);
        }
    }

    /**
     * Reads the title, text, image and URL extras into a type 25 web page attachment; any missing
     * extra stays null.
     */
    private void addSharedWebPage(Intent intent) {
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("text");
        String logo = intent.getStringExtra("img");
        String url = intent.getStringExtra("linker_url");

        AttWebPage attWebPage = new AttWebPage();
        attWebPage.setTitle(title);
        attWebPage.setContent(content);
        attWebPage.setLogo(logo);
        attWebPage.setUrl(url);

        Attachment attachment = new Attachment();
        attachment.setAttachmentType(25);
        attachment.setAtt_web(attWebPage);

        attachOne(attachment);
    }

    /**
     * Dispatches on runtime type: DalneTiaFile1 and Resource are handled, and null or any other
     * type is ignored.
     */
    private void addPickedItem(Object object, DoneCallback callback) {
        if (object == null) {
            return;
        }
        if (object instanceof DalneTiaFile1) {
            addDalneTiaFile((DalneTiaFile1) object, callback);
        } else if (object instanceof Resource) {
            addResource((Resource) object, callback);
        }
    }

    /**
     * Each topic becomes its own attachment through attachOne; the group loop below does the same
     * for groups.
     */
    private void addTopics(ArrayList<Topic> topics) {
        if (topics != null && !topics.isEmpty()) {
            for (Topic topic : topics) {
                attachOne(ServiceRegistry.getAttachmentConverter().toAttachment(topic));
            }
        }
    }

    private void addGroups(ArrayList<Group> groups) {
        if (groups != null && !groups.isEmpty()) {
            for (Group group : groups) {
                attachOne(ServiceRegistry.getAttachmentConverter().toAttachment(group));
            }
        }
    }

    /**
     * Panels are hidden first, even when both lists are empty. Notebooks are attached before
     * notes, and the account is read once and used for every note.
     */
    private void addNotes(ArrayList<NoteBook> notebooks, ArrayList<Note> notes) {
        attachmentHelper.hideAllPanels();
        if ((notebooks == null || notebooks.isEmpty()) && (notes == null || notes.isEmpty())) {
            // do nothing
        } else {
            if (notebooks != null) {
                for (NoteBook notebook : notebooks) {
                    attachOne(ServiceRegistry.getAttachmentConverter().toAttachment(notebook));
                }
            }
            if (notes != null) {
                Account account = AccountManager.getInstance().getAccount();
                for (Note note : notes) {
                    attachOne(ServiceRegistry.getAttachmentConverter().toAttachment(getActivity(), note, account));
                }
            }
        }
    }
}
