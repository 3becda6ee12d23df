/*
 * Hosts a rich-text note editor as a child fragment and decides what becomes of the note when the
 * user saves, publishes or leaves. onActivityCreated reads the arguments and picks the note: one
 * handed in, one loaded by noteId, a newer draft, or a new UUID note. It snapshots that note into
 * oldNote and adds a configured NoteEditorFragment. The child reports back through EditorListener
 * action codes, which lead through saveEditorContent into saveNote; saveNote writes a draft or
 * note in the background, then uploads, posts EventBus events or finishes. Cooperative notes use
 * CooperateNoteSync or NoteManager.updateNote instead, and plan origins chain extra server posts
 * from publishNoteResult.
 */
package app.note.detail2;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.attachment.model.AttRemind;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.misavio.ClassPPT;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.torvilin.TorviLinParam;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;

import app.api.ApiUrls2;
import app.base.BaseFragment;
import app.iclass.sync.TempDataCache;
import app.base2.Codes;
import app.network.Resource2;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.core.util.KeyboardUtils;
import app.lifecycle.CustomDialog;
import e.g.u.chat.model2.ClassPptPair;
import app.video.upload.VoiceUploadManager;
import app.editor.html.CommonHtmlEditorManager;
import app.editor.html.OperationRepository;
import app.note.editor.NoteEditorFragment;
import app.forward.AttachmentFactory;
import app.group.select.GroupSelectorHelper;
import app.json.JsonMap;
import app.util2.ImageLoader2;
import app.log.Logger;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.note.CooperateNoteSync;
import json.JsonParser;
import app.note.event.DirectUploadEvent;
import app.note.event.NotePublishEvent;
import app.note.event.NoteRefreshEvent;
import app.note.event.NoteSaveEvent;
import app.note.forward.SelectGroupNoteDialog;
import app.group.dynamic.request.NoteGroupRequests;
import app.note.store.NoteBookDao;
import app.note.store.NoteDraftDao;
import app.note.store.ForwardHistoryManager;
import app.note.store.NoteStore;
import app.note.sync.EditorNoteManager;
import app.note.sync.NoteManager;
import app.notify.NotifyDialogManager;
import app.base.popup.PopupManager;
import app.remind.ReminderHelper;
import app.misavio.AppConstants;
import app.usage.NotebookUsageTracker;
import app.user.profile.BindPhoneHelper;
import app.media.ParcelUtils;
import app.voice.AudioRecordManager;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑笔记
 */
public class NoteEditorFragment2 extends BaseFragment implements NotifyDialogManager.NotifyListener, View.OnClickListener {

    /** 暂存正在编辑创建的笔记 id */
    public static String currentNoteId;
    /**
     * Opaque string from the "other" argument; it is passed to the editor and copied into the
     * result Intent, under the same key, when needReturnData is set and the string is non-empty.
     */
    public String otherData;
    /**
     * Only ever compared against 3: with isPersonGroupDynamic, loadType 3 makes saveNote open
     * ShowNoteActivity itself, while any other value leaves the page waiting for publishNoteResult
     * to handle the upload result.
     */
    public int loadType;
    public String content;
    public PageMark pageMark;
    public CBook cBook;
    public String relatedId;
    public boolean isReadNoteDraft;
    /**
     * Set by loadArguments when fromType is FROM_TEACH_PLAN or FROM_LESSON_PLAN; it disables the
     * auto-save timer, makes onSaveContent store and upload without any prompt, and routes the
     * publish result through publishNoteResult.
     */
    public boolean isTeachingPlan;
    public String editorName;
    public View loadingView;
    /**
     * Editor toolbar ids from "list_tools"; when absent or empty, onActivityCreated fills in a
     * default set before handing it to the editor, and onDestroy passes the resulting array on to
     * the recorder bundle.
     */
    public int[] toolList;
    public TextView loadingText;
    public String focusPosition;
    public CToolbar toolbar;
    public View coverView;
    public ActionView leftAction;
    public TextView titleTextView3;
    public ActionView rightAction;
    public TextView titleTextView4;
    public ActionView rightAction2;
    public TextView titleView;
    /**
     * Created by startAutoSaveTimer; cancelled by resetNote, saveEditorData, every sync saveNote
     * and onDestroy. After a cancel no incremental saves are requested until startAutoSaveTimer
     * creates a new timer.
     */
    public Timer autoSaveTimer;
    public ClassPPT classPpt;
    /**
     * Right-action text colour captured by showForwardDialog before it turns the button blue, so
     * the forward dialog's dismiss listener can restore the exact previous colour.
     */
    public int savedTextColor;
    public String teachPlanId;
    public String teachPlanVersion;
    public int resourcesType;
    public String resourcesId;
    public String courseId;
    public String action;
    public String noteId;
    public String extension;
    public String templateType;// 笔记模板类型
    /**
     * When set, successful publish and exit paths call onFinish instead of finishing the activity
     * themselves; the activity result is still set before either choice.
     */
    public OnFinishListener finishListener;
    public boolean isCooperateNote;// 是否是协作笔记
    public View editLayout;
    public String classTime;
    /**
     * Child editor created in onActivityCreated; many call sites check it for null, while
     * onSaveContent calls requestRelease on it directly.
     */
    public NoteEditorFragment editorFragment;
    /**
     * The note being edited. onActivityCreated may swap it for a newer draft, resetNote replaces
     * it with an empty note, and saveEditorContent replaces it with oldNote when a save whose
     * second argument is true arrives with empty title and content.
     */
    public Note note;
    public NoteStore noteDb;
    public SelectGroupNoteDialog forwardDialog;
    public NoteDraftDao draftDb;
    public int role;
    public Context appContext;
    public int fromType;
    public NoteBook noteBook;
    public NoteBookDao notebookDb;
    /**
     * Parcel copy of the note taken when editing starts or a draft is picked; onSaveContent and
     * saveEditorContent compare title and content against it to detect changes, and abandon paths
     * write it back as the draft.
     */
    public Note oldNote;
    /**
     * True when a note was handed in or found by noteId, but from the float view it follows the
     * recorder state instead. It selects the abandon popup in onSaveContent, the "mark" value in
     * publishForCommonLog, and whether NoteSaveEvent reports a new note.
     */
    public boolean isEditingExisting;
    public CreateNoteMenu saveDraftPopup;
    public CreateNoteMenu abandonPopup;
    /**
     * With showSaveDraftPrompt false, saveDraft alone decides between saving silently and
     * discarding; with it true, saveDraft shows the save-draft popup and false discards without
     * asking.
     */
    public boolean saveDraft;
    public boolean showSaveDraftPrompt;
    public int mirrorFlag;
    public String noteSyncUrl;
    public String classId;
    /**
     * Together with isTeachingPlan it blocks publishing while recording or while a voice/video
     * attachment is still uploading; with isPersonGroupDynamic it also stops the publish paths
     * from opening ShowNoteActivity.
     */
    public boolean isFromMenu;
    /**
     * Fallback title from the "title" argument, used only when editorName is empty; an empty value
     * makes setTitleText show the notebook name instead.
     */
    public String emptyTitle = "";
    /**
     * When false, refreshTitleIcon shows a static icon and installs no click listener, so the
     * notebook cannot be changed from the title.
     */
    public boolean canChangeFolder = true;
    /**
     * Stays 0 except in two cases: onClickOk sets 1 after posting DirectUploadEvent(true) during a
     * recording, and saveAndExit sets 2 after posting DirectUploadEvent(false). onUploadAttachment
     * uses it to resume the publish or the exit and resets it to 0, as does the editor's onStop.
     */
    public int saveState = 0;
    /**
     * When true, successful publishes return the note, its id and any pageMark, cBook or other
     * data in the result Intent instead of a bare RESULT_OK.
     */
    public boolean needReturnData = false;
    public boolean canSave = true;
    public boolean isPersonGroupDynamic = false;
    public Handler uiHandler = new Handler();
    /**
     * Set in onPause and reset to 0 in onResume; saveEditorContent drops every save once the page
     * has stayed paused longer than 35 seconds.
     */
    public long lastPauseTime = 0L;
    /**
     * Set when showSavedDialog starts and cleared by showForwardDialog, so it stays true only if
     * the fragment was hidden at that moment; the editor's onSubmit then shows the dialog.
     */
    public boolean isDialogShowing = false;
    public ArrayList<ForwardPictureInfo> pictureList = null;
    public ArrayList<Attachment> attachments = null;
    /**
     * Set by the continue-recording menu choice and cleared at the start of onSaveContent; when
     * true at onDestroy, the recorder's float view is shown with a bundle that can reopen this
     * editor on the same note.
     */
    public boolean isFloating = false;
    public boolean isFromFloatView = false;// 是否是从悬浮窗进入
    public boolean canRecord = true;
    /**
     * Passed to AudioRecordManager.setRecordEnabled when the editor hides its toolbar;
     * onActivityCreated sets it from the recorder state for float-view entries and from
     * isEditingExisting otherwise.
     */
    public boolean isRecordingFlag = true;

    /**
     * Only the left action is handled here; the right action gets its own click listener in
     * registerActionListeners.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            if (action == NoteEditorFragment2.this.toolbar.getLeftAction()) {
                onBackPressed();
            }
        }
    };

    /**
     * True when the edited note was loaded with edit status 5 or restored from the draft store. It
     * makes a publish set edit status 3 instead of 1, and makes abandon paths put the oldNote
     * snapshot back as the draft.
     */
    public boolean isNewNote = false;

    /**
     * Both callbacks open topic creation for the first chosen group, set edit status 5 on the note
     * and finish the activity; onSelectionResult ignores a null or empty selection.
     */
    public GroupSelectorHelper.GroupSelectionCallback groupSelectListener = new GroupSelectorHelper.GroupSelectionCallback() {

        @Override
        public void onGroupsSelected(List<Group> groups) {
            Group group = groups.get(0);
            ForwardHelper.openCreateTopic(activity, NoteEditorFragment2.this, group);
            note.setEditStatus(5);
            activity.finish();
        }

        @Override
        public void onSelectionResult(List<Group> selectedGroups, List<Topic> selectedTopics,
                                      List<TopicFolder> selectedFolders, List<Group> selectedGroupsHasFolder) {
            if (selectedGroups != null && selectedGroups.size() > 0) {
                Group group = selectedGroups.get(0);
                ForwardHelper.openCreateTopic(activity, NoteEditorFragment2.this, group);
                note.setEditStatus(5);
                activity.finish();
            }
        }
    };

    private void openNoteSelector() {
        ForwardHelper.openNoteBookSelector(activity, this, "");
    }

    /**
     * Copies arguments into fields and sets the title. The note comes first from the "noteData"
     * TempDataCache entry, which is removed after reading. It needs appContext from onAttach and
     * titleView from bindViews, and setTitleText reads notebookDb, which is why onActivityCreated
     * opens the stores first.
     */
    private void loadArguments() {
        Bundle data = getArguments();

        note = (Note) TempDataCache.getInstance().get("noteData");
        TempDataCache.getInstance().remove("noteData");

        if (data != null) {
            noteBook = data.getParcelable("noteBook");
            // A notebook whose cid is "-1" or empty stands for the root folder and is stored as
            // null, the same convention onActivityResult applies to the notebook picker's result.
            if (noteBook != null && (TextUtils.equals("-1", noteBook.getCid()) || TextUtils.isEmpty(noteBook.getCid()))) {
                noteBook = null;
            }
            emptyTitle = data.getString("title");
            extension = data.getString("extension");
            fromType = data.getInt(Codes.EXTRA_FROM);
            classPpt = data.getParcelable("folder");
            saveDraft = data.getBoolean("isSaveDraft", false);
            showSaveDraftPrompt = data.getBoolean("isShowSaveDraftPmt", true);
            isFromMenu = data.getBoolean("isFromMenu", false);
            loadType = data.getInt("loadType", 0);
            needReturnData = data.getBoolean("needReturnData", false);
            noteSyncUrl = data.getString("noteSyncUrl");
            content = data.getString("content", null);
            pageMark = data.getParcelable("pageMark");
            cBook = data.getParcelable("cBook");
            otherData = data.getString("other", null);
            isReadNoteDraft = data.getBoolean("isReadNoteDraft", false);
            // Read from the "releateId" key, which onDestroy writes back under the same spelling
            // for the float-view reopen.
            relatedId = data.getString("releateId", "");
            isPersonGroupDynamic = data.getBoolean("isPersonGroupDynamic", false);
            attachments = data.getParcelableArrayList("listAttachment");
            pictureList = data.getParcelableArrayList("pictureList");
            canChangeFolder = data.getBoolean("canChangeFolder", true);
            courseId = data.getString("courseId", "");
            role = data.getInt("role");
            mirrorFlag = data.getInt("isMirror");
            classId = data.getString("classId", "");
            teachPlanId = data.getString("teachPlanId");
            teachPlanVersion = data.getString("teachPlanVersion");
            if (fromType == Codes.FROM_TEACH_PLAN || fromType == Codes.FROM_LESSON_PLAN) {
                isTeachingPlan = true;
            }
            editorName = data.getString("editorName");
            classTime = data.getString("classtime");
            toolList = data.getIntArray("list_tools");
            focusPosition = data.getString("focusPosition");
            resourcesType = data.getInt("resourcesType");
            resourcesId = data.getString("resourcesId");
            action = data.getString("action");
            isFromFloatView = data.getBoolean("isFromFloatView", false);
            templateType = data.getString("templateType");
            noteId = data.getString("noteId");
            canRecord = data.getBoolean("canRecord", true);// 是否可以录音
            isCooperateNote = data.getBoolean("isCooperateNote", false);// 是否为协作笔记

            // 载入本地Note备份文件
            if (note == null && !TextUtils.isEmpty(noteId)) {
                // No note came through the cache: the note store is tried first, then the active
                // draft with that id; if both miss, note stays null and onActivityCreated builds a
                // new one.
                note = NoteStore.getInstance(appContext).getNote(noteId);
                if (note == null) {
                    // 从草稿恢复
                    note = NoteDraftDao.getInstance(activity).findActiveDraft(noteId);
                }
            }
        }
        // 设置页面title
        if (!TextUtils.isEmpty(editorName)) {
            // With an editorName the title is fixed: lesson plans show a fixed label, other
            // origins show the name, plus a public or private icon when the note's category is 1,
            // public meaning a notebook with opened state above 0. Without an editorName,
            // setTitleText shows emptyTitle or the notebook name.
            if (fromType == Codes.FROM_LESSON_PLAN) {
                titleView.setText("教案");
            } else {
                titleView.setText(editorName);
                boolean isPublic = false;
                if (note != null && note.getCategory() == 1) {
                    if (noteBook != null && noteBook.getOpenedState() > 0) {
                        isPublic = true;
                    }
                    if (isPublic) {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon,
                                0, 0, 0);
                    } else {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon,
                                0, 0, 0);
                    }
                    titleView.setCompoundDrawablePadding(12);
                }

            }
        } else {
            setTitleText(emptyTitle);
        }

    }

    /**
     * When the folder may change, active notebooks are loaded in the background and, only if there
     * is at least one, a root entry is put at index 0 before the arrow and click listener are
     * installed. Example: two active notebooks give a list of three and a clickable title; none
     * give an empty list and the title keeps no arrow and no listener.
     */
    private void refreshTitleIcon() {
        if (!canChangeFolder) {
            boolean isPublic = false;
            if (noteBook != null && noteBook.getOpenedState() > 0) {
                isPublic = true;
            }
            if (isPublic) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon,
                        0, 0, 0);
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon,
                        0, 0, 0);
            }

            titleView.setCompoundDrawablePadding(12);
            return;
        }

        BackgroundTask<ArrayList<NoteBook>> bgtask = new BackgroundTask<ArrayList<NoteBook>>() {
            @Override
            public ArrayList<NoteBook> doInBackground() {
                ArrayList<NoteBook> bookList = new ArrayList<>(notebookDb.listActive());
                if (!bookList.isEmpty()) {
                    NoteBook root = new NoteBook();
                    root.setCid("");
                    root.setOpenedState(-1);
                    root.setName(getString(R.string.comment_root_folder));
                    bookList.add(0, root);
                }
                return bookList;
            }
        };
        TaskExecutor.getExecutor().submit(bgtask).start(this,
                new TaskCallback<ArrayList<NoteBook>>() {
                    @Override
                    public void onComplete(ArrayList<NoteBook> books) {
                        if (ImageLoader2.isDestroyed(appContext)) {
                            return;
                        }

                        if (books == null || books.size() <= 0) {
                            return;
                        }

                        if (noteBook != null && noteBook.getOpenedState() > 0) {
                            titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0,
                                    R.drawable.blue_ic_down, 0);
                        } else {
                            titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0,
                                    R.drawable.blue_ic_down, 0);
                        }
                        titleView.setCompoundDrawablePadding(12);

                        // Course origins open the forward/notebook dialog through showSavedDialog;
                        // every other origin opens the notebook picker directly.
                        if (fromType == Codes.FROM_COURSE) {
                            titleView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showSavedDialog(v);
                                }
                            });
                        } else {
                            titleView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openNoteSelector();
                                }
                            });
                        }

                        NotifyDialogManager.getInstance().markShown();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * Second stage of a common-log publish, reached from publishNoteResult after the note upload
     * returned result 1. It posts a text/plain JSON body with "mark" 1 for a new note or 2 for an
     * existing one and a "note" object of id, account, title and times to noteSyncUrl; only result
     * 1 sets RESULT_OK and finishes.
     */
    private void publishForCommonLog() {
        List<BasicNameValuePair> params = new ArrayList<>();
        JsonMap jsonObject = new JsonMap();
        if (isEditingExisting) {
            jsonObject.put("mark", 2);
        } else {
            jsonObject.put("mark", 1);
        }
        JsonMap noteJson = new JsonMap();
        noteJson.put("nId", note.getCid());
        noteJson.put("uId", AccountManager.getInstance().getCurrentAccount().getPuid());
        noteJson.put("nTitle", note.getTitle());
        noteJson.put("uName", AccountManager.getInstance().getCurrentAccount().getName());
        noteJson.put("createdTime", note.getCreateTime());
        noteJson.put("modifyTime", note.getUpdateTime());

        jsonObject.put("note", noteJson);
        params.add(new BasicNameValuePair("json", jsonObject.toString()));
        loadingView.setVisibility(View.VISIBLE);

        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), jsonObject.toString());
        NoteGroupRequests.postNoteWithBody(this, noteSyncUrl, body,
                new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> tDataResource2) {
                        if (tDataResource2.isSuccess()) {
                            if (ImageLoader2.isDestroyed(activity)) {
                                return;
                            }

                            writeDebugLog("-----publishForCommonLog---==true");
                            loadingView.setVisibility(View.GONE);
                            changeButtonStatus(true);
                            TData<String> result = tDataResource2.data;
                            if (result == null)
                                return;
                            if (result.getResult() != 1) {
                                ToastUtils2.showError(activity, result.getErrorMsg());
                                return;
                            }
                            activity.setResult(Activity.RESULT_OK);
                            if (finishListener != null) {
                                finishListener.onFinish();
                            } else {
                                activity.finish();
                            }
                        } else if (tDataResource2.isError()) {
                            loadingView.setVisibility(View.GONE);
                            changeButtonStatus(true);
                            String message = "发表失败";
                            if (tDataResource2.error != null) {
                                message = tDataResource2.error.getMessage();
                            }
                            ToastUtils2.showError(activity, message);
                        }
                    }
                });

    }

    /**
     * Lesson-plan stage after a successful upload: the editor HTML is converted to server form in
     * the background and written back into the note's EditorData, and an empty conversion counts
     * as failure. Existing plans are resubmitted through publishNote with notify code 0; new ones
     * go through publishToTeachPlan.
     */
    private void publishForLesson() {
        loadingView.setVisibility(View.VISIBLE);
        BackgroundTask<Note> bgTask = new BackgroundTask<Note>() {

            @Override
            public Note doInBackground() {
                // Editor中获取数据
                String editorContent = CommonHtmlEditorManager.getInstance(appContext)
                        .convertToServerDataNew(note.getEditorData().getContent());

                if (StringUtils3.isEmpty(editorContent)) {
                    return null;
                } else {
                    note.getEditorData().setContent(editorContent);
                    return note;
                }
            }
        };
        TaskExecutor.getExecutor().submit(bgTask).start(this, new TaskCallback<Note>() {
            @Override
            public void onComplete(Note data) {
                if (data != null) {
                    if (isEditingExisting) {
                        publishNote(data, 0);
                    } else {
                        publishToTeachPlan(data);
                    }

                } else {
                    changeButtonStatus(true);
                    loadingView.setVisibility(View.GONE);
                    ToastUtils2.showError(activity, "发表失败请稍后再试");
                }
            }

            @Override
            public void onError(Throwable throwable) {
                loadingView.setVisibility(View.GONE);
                changeButtonStatus(true);
                ToastUtils2.showError(activity, "发表失败请稍后再试");
            }
        });
    }

    /**
     * Same background conversion as publishForLesson, but every teaching-plan publish, new or
     * existing, ends in publishToCourse.
     */
    private void publishForTeachPlan() {
        loadingView.setVisibility(View.VISIBLE);
        BackgroundTask<Note> bgTask = new BackgroundTask<Note>() {
            @Override
            public Note doInBackground() {
                // Editor中获取数据
                String editorContent = CommonHtmlEditorManager.getInstance(appContext)
                        .convertToServerDataNew(note.getEditorData().getContent());

                if (StringUtils3.isEmpty(editorContent)) {
                    return null;
                } else {
                    note.getEditorData().setContent(editorContent);
                    return note;
                }
            }
        };
        TaskExecutor.getExecutor().submit(bgTask).start(this, new TaskCallback<Note>() {
            @Override
            public void onComplete(Note note) {
                if (ImageLoader2.isDestroyed(activity)) {
                    return;
                }
                writeDebugLog("-----publishForTeachPlan---==true");

                // The parameter shadows the field but is the object doInBackground returned, which
                // is the field note itself with its content already converted.
                if (note != null) {
                    publishToCourse(note);
                } else {
                    loadingView.setVisibility(View.GONE);
                    changeButtonStatus(true);
                    ToastUtils2.showError(activity, "发表失败请稍后再试");
                }
            }

            @Override
            public void onError(Throwable e) {
                if (ImageLoader2.isDestroyed(activity)) {
                    return;
                }
                writeDebugLog("-----publishForTeachPlan---==true");
                changeButtonStatus(true);
                loadingView.setVisibility(View.GONE);
                String errorMsg = "发表失败请稍后再试";
                if (e != null) {
                    errorMsg = e.getMessage();
                }
                ToastUtils2.showError(activity, errorMsg);
            }
        });

    }

    private void stopRecordFloatView() {
        if (editorFragment != null) {
            editorFragment.stopRecordFloatView();
        }
    }

    /**
     * Installs groupSelectListener on the shared GroupSelectorHelper before opening the group
     * picker, so the picker's result is delivered to this fragment.
     */
    private void registerGroupCallback() {
        GroupSelectorHelper.getInstance().setGroupCallback(groupSelectListener);
        GroupSelectorHelper.startSelectorWithTitle(activity, "小组");
    }

    /**
     * Publishing starts here and passes the phone check in onPhoneCheckPublish before the editor
     * is asked for its content.
     */
    private void registerActionListeners() {
        rightAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPhoneCheckPublish();// 电话号码检测
            }
        });
    }

    public interface OnFinishListener {
        void onFinish();
    }

    // 初始化noteEditor
    private void bindEditorCallbacks() {
        editorFragment.setListener(new NoteEditorFragment.EditorListener() {
            @Override
            public void loadEditorData(EditorData editorData, boolean canForward, int action) {
                if (ImageLoader2.isDestroyed(activity)) {
                    return;
                }
                // editorData may be null here; the null check below only guards action 0.
                writeDebugLog(
                        "-----setLisenters-----------------onSaveContent-----action==" + action + "------editorData==" + (editorData == null ? null : editorData.getContent()));
                if (action == 0) {
                    if (editorData != null) {
                        onSaveContent(editorData, canForward);
                    }
                    return;
                }
                // Action 2 calls saveEditorContent with false second and true third, which
                // saveNote receives as sync false and isAutoSave true: a draft write that keeps
                // the editor open. Action 3 sets edit status 5 and RESULT_OK before saveAndExit.
                if (action == 1) {
                    onClickOk(editorData, canForward);
                } else if (action == 2) {
                    // 定时增量保存草稿
                    saveEditorContent(editorData, false, true, canForward);
                } else if (action == 3) {
                    note.setEditStatus(5);
                    activity.setResult(Activity.RESULT_OK);
                    saveAndExit(editorData, false);
                }

            }

            // Parks the attachment as the note's temporary attachment; onClose, onUploadAttachment
            // and the publish and exit paths clear it again.
            @Override
            public void addAttachment(Attachment attachment) {
                if (attachment != null) {
                    note.setTempAttachment(attachment);
                }
            }

            // Unlike onEditableChanged, this change goes through uiHandler, so the button update
            // runs as a later message on the handler's thread.
            @Override
            public void onDraftChanged(final boolean isChange) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        writeDebugLog("-----isExistContent-----isContent==" + isChange);
                        changeButtonStatus(isChange);
                    }
                });
            }

            @Override
            public void onEditableChanged(boolean isChange) {
                writeDebugLog("-----onChangeButtonStatus-----isChange==" + isChange);
                changeButtonStatus(isChange);
            }

            // Passes isRecordingFlag to the recorder's static enable switch; the instance check
            // only requires that a recorder exists.
            @Override
            public void hideToolbar() {
                if (AudioRecordManager.getInstance() != null) {
                    AudioRecordManager.setRecordEnabled(isRecordingFlag);
                }

            }

            @Override
            public void onClose() {
                note.setTempAttachment_str(null);
                note.setTempAttachment(null);
            }

            @Override
            public void clearContent() {
                reload();
            }

            // Editor-side cancel: drops any pending saveState so a later onUploadAttachment
            // neither publishes nor exits, and re-enables the publish button.
            @Override
            public void onStop() {
                saveState = 0;
                writeDebugLog("-----onNoWifiCancel-----isChange==true");
                changeButtonStatus(true);
            }

            @Override
            public boolean canLeave() {
                return isLeaveAllowed();
            }

            @Override
            public void onSubmit() {
                if (isDialogShowing) {
                    showForwardDialog();
                }
            }

            // Leave-without-saving path. Cooperative notes just finish, and plans delete both the
            // draft and the stored note. Otherwise a note restored from drafts gets its draft
            // replaced by the oldNote snapshot under the current notebook. For other notes, when
            // action is 1, title or content is non-empty and the notebook changed, oldNote's
            // unedited content is stored under the new notebook with edit status 4 and uploaded.
            @Override
            public void onPictureSelected(boolean canLeave, int action) {
                if (ImageLoader2.isDestroyed(activity)) {
                    return;
                }
                if (isCooperateNote) {
                    activity.finish();
                    return;
                }

                if (fromType != Codes.FROM_LESSON_PLAN && fromType != Codes.FROM_TEACH_PLAN) {
                    if (isNewNote) {
                        draftDb.deleteDraft(note);
                        if (oldNote != null) {
                            oldNote.setIsNormalSave(0);
                            if (noteBook != null) {
                                oldNote.setNotebookCid(noteBook.getCid());
                            } else {
                                oldNote.setNotebookCid("");
                            }
                            draftDb.saveDraft(oldNote);
                        }
                        activity.finish();
                        return;
                    }
                    String notebookCidNew = "";
                    // 判断文件夹是否发生改变
                    if (noteBook != null && noteBook.getCid() != null) {
                        notebookCidNew = noteBook.getCid();
                    }
                    String notebookCidOld = "";
                    if (oldNote != null && oldNote.getNotebookCid() != null) {
                        notebookCidOld = oldNote.getNotebookCid();
                    }
                    if (action == 1 && (!TextUtils.isEmpty(note.getTitle()) || !TextUtils.isEmpty(note.getEditorData().getContent()))
                            && oldNote != null && !TextUtils.equals(notebookCidOld, notebookCidNew)) {

                        oldNote.setEditStatus(4);
                        oldNote.setNotebookCid(notebookCidNew);
                        noteDb.upsertNote(oldNote);
                        NoteManager.getInstance(activity).uploadNotes(oldNote.getCid(), null);
                        if (!isPersonGroupDynamic) {
                            // 更新笔记列表
                            NoteInfo noteInfo = buildNoteInfo(oldNote);
                            if (!isEditingExisting) {
                                EventBus.getDefault().post(new NoteSaveEvent(noteInfo, true));
                            } else if (fromType == Codes.FROM_COURSE && isEditingExisting) {
                                EventBus.getDefault().post(new NoteSaveEvent(noteInfo, false));
                            }
                        }

                    }
                    draftDb.deleteDraft(note);
                    activity.finish();
                    return;
                }
                draftDb.deleteDraft(note);
                noteDb.deleteNote(note);
                activity.finish();
            }

            // The upload is queued 500 ms later and skipped only if saveState is 2 when that
            // delayed task runs; both branches below reset saveState to 0, so its value at call
            // time does not decide this. saveState 1 resumes publishing through
            // checkContentChange, forcing true for cooperative notes; saveState 2 sets RESULT_OK
            // and asks the editor for type 3.
            @Override
            public void onUploadAttachment(final UploadAttachment uploadAttachment) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (saveState != 2) {
                            VoiceUploadManager.getInstance(appContext).enqueueUpload(uploadAttachment);
                        }
                    }
                }, 500L);
                // 添加完毕后置空
                note.setTempAttachment_str(null);
                note.setTempAttachment(null);

                // 判断是保存草稿还是发布
                if (saveState == 1) {
                    if (isCooperateNote) {
                        if (editorFragment != null) {
                            editorFragment.checkContentChange(1, true);
                        }
                        saveState = 0;
                        return;
                    }
                    if (editorFragment != null) {
                        editorFragment.checkContentChange(1, isNewNote);
                    }
                    saveState = 0;
                } else if (saveState == 2) {
                    activity.setResult(Activity.RESULT_OK);
                    if (editorFragment != null) {
                        editorFragment.attachByType(3);
                    }
                    saveState = 0;
                }

            }

            @Override
            public void insertText(int type, String text) {
                insertTextInternal(type, text);
            }
        });
    }

    /**
     * Each attachment of type 19 that carries a red packet adds an object with the packet id and
     * an "attachs" JSON of one TorviLinParam naming this note. The array is posted without a
     * result observer. Example: three attachments with two red packets give two elements; none
     * give no request. A serialization failure leaves "attachs" as an empty string.
     */
    private void sendRedPacketAttachments() {
        ArrayList<Attachment> attachmentList = note.getAttachment();
        if (attachmentList != null && !attachmentList.isEmpty()) {
            TorviLinParam param = new TorviLinParam();
            param.setSid(note.getCid());
            param.setName(note.getNoteTitle(activity));
            param.setStype("4");
            JSONArray array = new JSONArray();
            try {
                for (Attachment attachment : attachmentList) {
                    if (attachment.getAttachmentType() != 19 || attachment.getAtt_red_packet() == null) {
                        continue;
                    }
                    AttRedPacket redPacket = attachment.getAtt_red_packet();
                    JSONObject object = new JSONObject();
                    object.put("id", redPacket.getId());
                    String attachs = "";
                    try {
                        attachs = JsonParser.getInstance().toJson(param);
                    } catch (Exception e) {
                    }
                    object.put("attachs", attachs);
                    array.put(object);
                }
                if (array.length() > 0) {
                    String url = ApiUrls2.getRedPacketAttachUrl();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("redpacketAttach", array.toString());
                    NoteGroupRequests.postNoteWithParams(activity, url, map, null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Syncs type-27 reminder attachments after a save and does nothing while the note's edit
     * status is 5; saveNote moves it off 5 only on a sync save. The note JSON is built once, from
     * the first type-27 attachment. Reminders with id 0 and a bean are created together in one
     * addReminders call; the rest are updated by their creation time.
     */
    private void saveRemindAttachments() {
        if (note.getEditStatus() == 5) {
            return;
        }
        List<RemindBean> remindBeans = new ArrayList<>();
        List<Attachment> attachmentList = note.getAttachment();
        List<Attachment> pendingAttachments = new ArrayList<>();
        if (attachmentList != null && !attachmentList.isEmpty()) {
            String noteJson = null;
            for (Attachment attachment : attachmentList) {
                if (attachment.getAttachmentType() == 27) {
                    if (noteJson == null) {
                        NoteInfo info = NoteInfo.convertFromNote(note);
                        info.setCreaterId(AccountManager.getInstance().getCurrentAccount().getUid());
                        info.setCreaterName(AccountManager.getInstance().getCurrentAccount().getName());
                        info.setCreaterPic(AccountManager.getInstance().getCurrentAccount().getPic());
                        if (noteBook != null) {
                            info.setNotebookCid(noteBook.getCid());
                            info.setNotebookName(noteBook.getName());
                        }
                        Attachment noteAttachment = AttachmentFactory.noteInfoAttachment(activity, info);
                        try {
                            noteJson = JsonParser.getInstance().toJson(noteAttachment);
                        } catch (Exception e) {
                        }
                    }
                    AttRemind remind = attachment.getAtt_remind();
                    if (remind == null) {
                        continue;
                    }
                    if (remind.getRemindId() == 0) {
                        // 新建的提醒稍后统一创建
                        if (remind.getRemindBean() != null) {
                            pendingAttachments.add(attachment);
                            remindBeans.add(remind.getRemindBean());
                        }
                        continue;
                    }
                    ReminderHelper.updateReminder(activity, Long.valueOf(attachment.getAtt_remind().getCreatTime()), noteJson);
                }
            }
            // Created beans are matched back by reference (==), so only beans returned as the same
            // objects give their attachment the new id; a matched attachment also drops its bean.
            if (!remindBeans.isEmpty()) {
                List<RemindBean> createdBeans = ReminderHelper.addReminders(activity, remindBeans, noteJson);
                for (Attachment attachment : pendingAttachments) {
                    AttRemind remind = attachment.getAtt_remind();
                    for (RemindBean bean : createdBeans) {
                        if (bean == remind.getRemindBean()) {
                            remind.setRemindId(bean.getId());
                            remind.setRemindBean(null);
                        }
                    }
                }
            }
        }
    }

    // 设置笔记本显示和标题
    private void refreshNotebookTitle() {
        // A null notebook is the root folder and is shown with the root-folder string.
        if (noteBook == null) {
            titleView.setText(getString(R.string.comment_root_folder));
        } else {
            titleView.setText(noteBook.getName());
        }
    }

    /**
     * Starts over with an empty note whose fresh UUID serves as cid, editor id and EditorData id.
     * The new/existing/float flags are cleared, so the next save treats it as a new note, and the
     * child editor, when present, is pointed at the new EditorData.
     */
    public void resetNote() {
        note = new Note();
        String cid = UUID.randomUUID().toString();
        note.setCid(cid);
        note.setEditorId(cid);
        note.setEditStatus(5);
        note.setIsRtf(1);
        isNewNote = false;
        isEditingExisting = false;
        isFromFloatView = false;
        EditorData editorData = new EditorData();
        editorData.setId(cid);
        note.setEditorData(editorData);
        if (editorFragment != null) {
            editorFragment.setEditorData(editorData);
        }
        isFromFloatView = false;
        // The old timer is cancelled before a new one starts, so only one timer runs.
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
        }
        if (!isTeachingPlan) {
            startAutoSaveTimer();
        }
    }

    /**
     * The dialog is shown only when one exists; the button text changes to a collapse label in
     * blue, and its previous colour is kept for the dismiss listener.
     */
    public void showForwardDialog() {
        isDialogShowing = false;
        if (forwardDialog == null)
            return;
        forwardDialog.show();

        savedTextColor = rightAction.getCurrentTextColor();
        rightAction.setText("收起");
        rightAction.setTextColor(getResources().getColor(com.fanzhou.R.color.blue_0099ff));
    }

    /**
     * On confirm, an existing note's draft is replaced by the oldNote snapshot, while a new note's
     * draft is marked deleted; the activity finishes in both cases, and cancel does nothing.
     */
    public void showAbandonDialog() {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage("是否放弃编辑？");
        dialog.setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (isEditingExisting) {
                            draftDb.deleteDraft(note);
                            draftDb.saveDraft(oldNote);
                            activity.finish();
                        } else {
                            draftDb.markDeleted(note);
                        }
                        activity.finish();
                    }
                });
        dialog.show();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        writeDebugLog("-----onActivityCreated-----");
        // 初始化数据库
        noteDb = NoteStore.getInstance(getContext());
        draftDb = NoteDraftDao.getInstance(getContext());
        notebookDb = NoteBookDao.getInstance(getContext());
        //初始化参数
        loadArguments();
        registerActionListeners();
        // Editing a given note: it is snapshotted into oldNote before anything below changes it.
        if (note != null) {
            // 当前是编辑已存在的笔记
            note.getEditorData();
            // oldNote用来做比较用
            oldNote = (Note) ParcelUtils.copyParcelable(note);
            isEditingExisting = true;
            if (note.getEditStatus() == 5) {
                isNewNote = true;
            } else {
                String noteId = note.getCid();
                // 先取草稿
                Note targetDraft;
                targetDraft = draftDb.findActiveDraft(noteId);
                // A draft wins only when strictly newer by update time, and it then becomes both
                // note and the new snapshot. Example: stored note at 1000 and draft at 1200 → the
                // draft is edited; equal times keep the stored note.
                if (targetDraft != null && targetDraft.getUpdateTime() > note.getUpdateTime()) {
                    note = targetDraft;
                    isNewNote = true;
                    oldNote = (Note) ParcelUtils.copyParcelable(note);
                } else {
                    // 直接使用
                    note.setCid(noteId);
                    // The stored note is reused as is, with its editor id and EditorData id
                    // aligned to its cid so later saves write under that id.
                    if (note.getEditorData() != null) {
                        note.setEditorId(noteId);
                        note.getEditorData().setId(noteId);
                    }
                }
                note.setEditStatus(5);
            }
        } else {
            // 新的笔记
            List<Note> newDrafts = null;
            // A new note reuses a draft with edit status 5 and the same relation id only when
            // isReadNoteDraft is set, and the first listed draft wins.
            if (isReadNoteDraft) {
                // 读草稿
                newDrafts = draftDb.listByStatusAndRelation(5, relatedId);
            }
            if (newDrafts != null && !newDrafts.isEmpty()) {
                // 读取到草稿
                note = newDrafts.get(0);
                isNewNote = true;
            }
            if (note == null) {
                note = new Note();
                // A note reopened from the float view keeps the id the float view passed back,
                // which matches the record path onDestroy set from the same cid.
                if (isFromFloatView && !TextUtils.isEmpty(noteId)) {
                    note.setCid(noteId);
                } else {
                    // 生成 UUID
                    note.setCid(UUID.randomUUID().toString());
                }
                note.setEditStatus(5);
            }
            note.setRelationId(relatedId);
            isEditingExisting = false;
            if (note.getEditorData() == null) {
                EditorData editorData = new EditorData();
                editorData.setId(note.getCid());
                note.setEditorData(editorData);
            }
            // Only a reused draft gets a snapshot here; a brand-new note leaves oldNote null, so
            // an empty sync save later finishes instead of restoring a snapshot.
            if (isNewNote) {
                oldNote = (Note) ParcelUtils.copyParcelable(note);
            }
            // 初始应该是灰色
            changeButtonStatus(false);
        }
        // From the float view, whether the note counts as existing follows the recorder's enabled
        // state, provided a snapshot exists.
        if (isFromFloatView) {
            isRecordingFlag = AudioRecordManager.isEnabled();
            isEditingExisting = isRecordingFlag && oldNote != null;
        } else {
            isRecordingFlag = isEditingExisting;
        }
        // 记录当前正在编辑的 Note id
        currentNoteId = note.getCid();
        // 设置笔记本 TAG
        if (noteBook != null) {
            // The tag follows the notebook; the root folder gets an empty tag here, whereas
            // onActivityResult sets null for the root.
            note.setTag(noteBook.getTag());
        } else {
            note.setTag("");
        }
        // 创建与资源关联的笔记
        if (resourcesType > 0) {
            note.setResourcesType(resourcesType);
            note.setResourcesId(resourcesId);
        }
        if (!TextUtils.isEmpty(extension)) {
            note.setExtension(extension);
        }
        Attachment attachment = buildAttachment(note);

        note.setIsRtf(1);

        // 编辑器参数
        Bundle arguments = new Bundle();
        arguments.putParcelable("editorData", note.getEditorData());
        if (note.getImgs() != null) {
            ArrayList<NoteImage> images = new ArrayList<NoteImage>(note.getImgs());
            arguments.putParcelableArrayList("listImg", images);
        }
        arguments.putParcelableArrayList("listAttachment", attachments);
        if (attachment != null) {
            arguments.putParcelable("tempAttachment", attachment);
        }
        arguments.putParcelableArrayList("pictureList", pictureList);
        arguments.putString("content", content);
        arguments.putString("courseId", courseId);
        arguments.putInt("role", role);
        arguments.putInt("isMirror", mirrorFlag);
        arguments.putString("classId", classId);
        arguments.putString("teachPlanId", teachPlanId);
        // folderId is the ClassPPT aid, or 0 when no folder was passed.
        arguments.putLong("folderId", classPpt == null ? 0L : classPpt.getAid());
        arguments.putString("focusPosition", focusPosition);
        arguments.putString("action", action);
        arguments.putString("other", otherData);
        arguments.putString("classtime", classTime);
        arguments.putBoolean("isFromFloatView", isFromFloatView);
        arguments.putBoolean("canRecord", canRecord);
        arguments.putString("templateType", templateType);
        arguments.putBoolean("isCooperateNote", isCooperateNote);
        // isMyNote is only ever put as false, for cooperative notes whose user id differs from the
        // current account's; otherwise the key is absent.
        if (isCooperateNote && !TextUtils.equals(note.getUserId(), AccountManager.getInstance().getCurrentAccount().getUid())) {
            arguments.putBoolean("isMyNote", false);
        }

        if (fromType == Codes.FROM_LIVE) {
            arguments.putBoolean("isLiveNote", true);
        }

        // Only the lesson-plan, teach-plan and common-log origins are forwarded; every other
        // fromType reaches the editor as FROM_DEFAULT.
        if (fromType == Codes.FROM_LESSON_PLAN || fromType == Codes.FROM_TEACH_PLAN || fromType == Codes.FROM_COMMON_LOG) {
            arguments.putInt(Codes.EXTRA_FROM, fromType);
        } else {
            arguments.putInt(Codes.EXTRA_FROM, Codes.FROM_DEFAULT);
        }

        // 默认工具栏
        if (toolList == null || toolList.length <= 0) {
            toolList = new int[]{OperationRepository.TOOL_FORMAT, OperationRepository.TOOL_IMAGE, OperationRepository.TOOL_CAMERA,
                    OperationRepository.TOOL_VOICE, OperationRepository.TOOL_VIDEO, OperationRepository.TOOL_ATTACHMENT, OperationRepository.TOOL_LINK, OperationRepository.TOOL_AT,
                    OperationRepository.TOOL_TOPIC, OperationRepository.TOOL_EMOJI, OperationRepository.TOOL_TABLE, OperationRepository.TOOL_TODO,
                    OperationRepository.TOOL_MORE};
        }
        arguments.putIntArray("list_tools", toolList);

        // The transaction is committed with commitAllowingStateLoss and runs later, while the
        // listener is bound right away, so it is in place before the child starts.
        editorFragment = new NoteEditorFragment(arguments);
        getChildFragmentManager().beginTransaction().add(R.id.fl_editor, editorFragment).commitAllowingStateLoss();
        bindEditorCallbacks();

        // Teaching and lesson plans get no periodic draft saves.
        if (!isTeachingPlan) {
            startAutoSaveTimer();
        }
    }

    /**
     * Request code 888 carries the notebook picker's result. A picked cid of "-1" means the root
     * folder, so noteBook and the tag become null; otherwise the tag is copied only when the
     * notebook has one. Whatever the result code, the recorder float view is stopped and any
     * forward dialog dismissed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 888) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<NoteBook> selectNotebooks = data.getParcelableArrayListExtra("selectedNotebooks");
                if (selectNotebooks != null && !selectNotebooks.isEmpty()) {
                    NoteBook book = selectNotebooks.get(0);
                    if (TextUtils.equals("-1", book.getCid())) {
                        noteBook = null;
                    } else {
                        noteBook = book;
                    }

                    if (noteBook != null) {
                        if (note != null && !TextUtils.isEmpty(noteBook.getTag())) {
                            note.setTag(noteBook.getTag());
                        }
                    } else {
                        // 根目录
                        if (note != null) {
                            note.setTag(null);
                        }
                    }

                    boolean isPublic = false;
                    if (noteBook != null && noteBook.getOpenedState() > 0) {
                        isPublic = true;
                    }
                    if (isPublic) {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0,
                                R.drawable.blue_ic_down, 0);
                    } else {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0,
                                R.drawable.blue_ic_down, 0);
                    }
                    titleView.setCompoundDrawablePadding(12);
                    refreshNotebookTitle();
                }
            }
            stopRecordFloatView();
            if (forwardDialog != null) {
                forwardDialog.dismiss();
            }
        }

    }

    /**
     * appContext is the host Context and is set before onActivityCreated; loadArguments and the
     * background callbacks use it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context;
    }

    /**
     * Hides the keyboard and asks the editor for type 0; it returns true in every case.
     */
    @Override
    public boolean onBackPressed() {
        KeyboardUtils.hideSoftInput(activity.getCurrentFocus());
        if (editorFragment != null) {
            editorFragment.attachByType(0);
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view == coverView) {
            coverView.setVisibility(View.GONE);
            NotifyDialogManager.getInstance().dismiss(activity);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout params of the layout's root element are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_create_note_editor, null);
        bindViews(view);
        return view;
    }

    /**
     * Cancels the timer and clears currentNoteId. When isFloating, the bundle holds the keys
     * loadArguments reads, with isFromFloatView true and noteId set to this note's cid, so the
     * recorder's float view can reopen the editor on the same note; its listeners are cleared.
     */
    @Override
    public void onDestroy() {
        KeyboardUtils.hideSoftInput(activity.getCurrentFocus());
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
        }

        currentNoteId = null;
        coverView.setVisibility(View.GONE);

        if (isFloating && AudioRecordManager.getInstance() != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("noteBook", noteBook);
            bundle.putInt(Codes.EXTRA_FROM, fromType);
            bundle.putBoolean("useNewEditor", true);
            bundle.putBoolean("isPersonGroupDynamic", isPersonGroupDynamic);
            bundle.putString("releateId", relatedId);
            bundle.putBoolean("canChangeFolder", canChangeFolder);
            bundle.putBoolean("isSaveDraft", saveDraft);
            bundle.putBoolean("isShowSaveDraftPmt", showSaveDraftPrompt);
            bundle.putBoolean("isReadNoteDraft", isReadNoteDraft);
            bundle.putBoolean("needReturnData", needReturnData);
            bundle.putBoolean("isFromFloatView", true);
            bundle.putString("courseId", courseId);
            bundle.putInt("role", role);
            bundle.putString("classId", classId);
            bundle.putString("noteId", note.getCid());
            bundle.putString("resourcesId", resourcesId);
            bundle.putInt("resourcesType", resourcesType);
            bundle.putIntArray("list_tools", toolList);
            bundle.putString("extension", extension);
            AudioRecordManager.getInstance().setSpecial(bundle);
            AudioRecordManager.getInstance().setRecordPath(note.getCid());
            AudioRecordManager.getInstance().showFloatView();
            AudioRecordManager.getInstance().setDataListener(null);
            AudioRecordManager.getInstance().setListener(null);
        }
        NotifyDialogManager.getInstance().dismiss(activity);
        NotifyDialogManager.getInstance().setListener(null);
        if (saveDraftPopup != null && saveDraftPopup.isShowing()) {
            saveDraftPopup.dismiss();
        }
        if (abandonPopup != null && abandonPopup.isShowing()) {
            abandonPopup.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        lastPauseTime = System.currentTimeMillis();
        // Open popups are dismissed on pause, so a save or abandon choice has to be made again
        // after returning.
        if (saveDraftPopup != null && saveDraftPopup.isShowing()) {
            saveDraftPopup.dismiss();
        }
        if (abandonPopup != null && abandonPopup.isShowing()) {
            abandonPopup.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        lastPauseTime = 0L;
    }

    /**
     * Acts only on an event for this note's cid and ignores common-log origins; the payload goes
     * to publishNoteResult as the upload result.
     */
    @Subscribe
    public void refreshNoteList(NoteRefreshEvent event) {
        String cid = event.getNoteId();
        Object result = event.getPayload();
        if (StringUtils3.isEqual(cid, note.getCid())) {
            if (fromType == Codes.FROM_COMMON_LOG) {
                return;
            }
            // 发表成功返回
            publishNoteResult(result);
        }
    }

    /**
     * Besides building a NoteInfo, this posts a NoteSaveEvent: new notes go out as new with
     * default permissions, and existing notes opened from a course go out as updates. Other
     * existing notes post nothing. A null notebook is reported as the root with opened state 0.
     */
    private NoteInfo buildNoteInfo(Note newNote) {
        NoteInfo noteInfo = NoteInfo.convertFromNote(newNote);
        ContentItems items = new ContentItems(appContext);
        items.setContentText(newNote.getContent());
        noteInfo.setImgs(items.getNoteImages());
        noteInfo.setContent(items.getTxtContentText());
        noteInfo.setCreaterName(AccountManager.getInstance().getCurrentAccount().getName());
        noteInfo.setCreaterId(AccountManager.getInstance().getCurrentAccount().getUid());
        noteInfo.setCreaterPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
        if (noteBook == null) {
            noteInfo.setOpenedState(0);
            noteInfo.setNotebookName("根目录");
        } else {
            noteInfo.setOpenedState(noteBook.getOpenedState());
            noteInfo.setNotebookName(noteBook.getName());
        }
        // Example: a converted read count of 0 or -1 becomes 1, while 5 stays 5.
        if (noteInfo.getReadPersonCount() <= 0) {
            noteInfo.setReadPersonCount(1);
        }
        noteInfo.setSchoolname(AccountManager.getInstance().getCurrentAccount().getSchoolname());
        noteInfo.setCreaterPic(AccountManager.getInstance().getCurrentAccount().getPic());

        if (!isEditingExisting) {
            UserAuth userAuth = new UserAuth();
            OperationAuth operationAuth = new OperationAuth();
            operationAuth.setDelete(0);
            userAuth.setOperationAuth(operationAuth);
            ReplyAuth replyAuth = new ReplyAuth();
            replyAuth.setDelete(1);
            replyAuth.setAdd(1);
            replyAuth.setTopSet(1);
            replyAuth.setUpdate(0);
            userAuth.setReplyAuth(replyAuth);
            noteInfo.setUserAuth(userAuth);
            EventBus.getDefault().post(new NoteSaveEvent(noteInfo, true));
        } else if (fromType == Codes.FROM_COURSE && isEditingExisting) {
            // 从课程进入编辑更新课程列表
            EventBus.getDefault().post(new NoteSaveEvent(noteInfo, false));
        }
        return noteInfo;
    }

    /**
     * Clears currentNoteId and marks the note's draft deleted through ParcelUtils.copyParcelable,
     * after a sync save has already stored it in the note store.
     */
    private void deleteNoteLocal(Note newNote) {
        currentNoteId = null;
        Note noteCopy = (Note) ParcelUtils.copyParcelable(newNote);
        draftDb.markDeleted(noteCopy);
    }

    /**
     * Returns the pending temporary attachment to hand to the editor, or null when reopened from
     * the float view or when no temp attachment string is set. For type 26 with a readable,
     * non-empty local file, the file length in bytes and the duration are filled in; e.g. a
     * 48000-byte file lasting 3.9 s gets 48000 and 3.
     */
    private Attachment buildAttachment(Note newNote) {
        Attachment attachment = null;

        if (isFromFloatView) {
            return null;
        }

        if (!StringUtils3.isEmpty(newNote.getTempAttachment_str())) {
            attachment = newNote.getTempAttachment();

            if (attachment.getAttachmentType() == 26) {
                String filePath = attachment.getAtt_voice().getLocal_Path();
                if (!StringUtils3.isEmpty(filePath)) {
                    File audioFile = new File(filePath);
                    if (audioFile.exists() && audioFile.length() > 0) {
                        long frames = audioFile.length();
                        attachment.getAtt_voice().setFileLength(frames);
                        // 获取该音频文件Duration
                        attachment.getAtt_voice().setVoiceLength(getAudioDuration(audioFile));
                    }
                }
            }
        }
        return attachment;
    }

    /**
     * New lesson-plan submission: the folder id is the ClassPPT aid or "", and the share type
     * defaults to 1 without a folder. Loading states are ignored. On result 1 the local note goes
     * through saveOrDelete and upload, the response data is returned as "data", and a
     * ClassPptPair(null, null) event is posted before finishing.
     */
    private void publishToTeachPlan(final Note note) {
        NoteGroupRequests.loadMobileLearnStatus(activity, courseId, classPpt == null ? "" : "" + classPpt.getAid(),
                note.getTitle(), note.getEditorData().getContent(), classPpt == null ? 1 : classPpt.getShareType(),
                new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> tDataResource2) {
                        if (!tDataResource2.isLoading()) {
                            if (tDataResource2.isSuccess()) {
                                changeButtonStatus(true);
                                loadingView.setVisibility(View.GONE);
                                if (tDataResource2.data == null)
                                    return;
                                TData<String> result = tDataResource2.data;

                                if (result.getResult() != 1) {
                                    ToastUtils2.showError(activity, result.getErrorMsg());
                                    return;
                                }
                                noteDb.saveOrDelete(NoteEditorFragment2.this.note);
                                NoteManager.getInstance(appContext).uploadNotes(NoteEditorFragment2.this.note.getCid(), null);
                                Intent intent = new Intent();
                                intent.putExtra("data", result.getData());
                                activity.setResult(Activity.RESULT_OK, intent);
                                EventBus.getDefault().post(new ClassPptPair(null, null));

                                if (finishListener != null) {
                                    finishListener.onFinish();
                                } else {
                                    activity.finish();
                                }
                            } else if (tDataResource2.isError()) {
                                changeButtonStatus(true);
                                loadingView.setVisibility(View.GONE);
                                Throwable mErrorMessage = tDataResource2.error;
                                ToastUtils2.showError(activity, mErrorMessage.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Timer-driven save for cooperative notes: skipped while a voice or video attachment has no
     * object id, and uploaded only once every image has a server URL. A false or null check result
     * waits for the next tick. The upload receives the result of ParcelUtils.copyParcelable rather
     * than newNote itself.
     */
    private void autoSaveCooperateNote(final Note newNote) {
        if (hasUploadingAttachment(newNote.getEditorData())) {
            return;
        }
        checkImagesUploaded(newNote.getEditorData(), new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean uploaded) {
                if (uploaded == null) {
                    return;
                }
                if (uploaded) {
                    Note noteCopy = (Note) ParcelUtils.copyParcelable(newNote);
                    uploadCooperateNote(noteCopy);
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Publishes a cooperative note through NoteManager.updateNote after clearing currentNoteId. On
     * result 1 it shows success, optionally opens the detail page, posts a NotePublishEvent, sets
     * the result and finishes, much like publishNoteResult. Null data or another result re-enables
     * the button with a toast.
     */
    private void publishCooperateNote(final Note newNote) {
        currentNoteId = null;
        loadingText.setText(getString(R.string.note_isending));
        NoteManager.getInstance(appContext).updateNote(newNote, new TaskCallback<TData<String>>() {
            @Override
            public void onComplete(TData<String> data) {
                if (isFinishing()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (data == null) {
                    ToastUtils2.showError(appContext, "提交失败，请稍后再试");
                    changeButtonStatus(true);
                    return;
                }
                if (data.getResult() == 1) {
                    ToastUtils2.showMessage(appContext, getString(R.string.note_endingsuccess));
                    if (isPersonGroupDynamic && !isFromMenu) {
                        Intent intent = new Intent(appContext, ShowNoteActivity.class);
                        intent.putExtra("noteId", newNote.getCid());
                        if (noteBook == null) {
                            intent.putExtra("notebookCid", "");
                            intent.putExtra("notebookName", "根目录");
                        } else {
                            intent.putExtra("notebookCid", noteBook.getCid());
                            intent.putExtra("notebookName", noteBook.getName());
                        }
                        if (fromType == Codes.FROM_COURSE) {
                            intent.putExtra(Codes.EXTRA_FROM, fromType);
                        }
                        intent.putExtra("loadType", loadType);
                        intent.putExtra("isPersonGroupDynamic", isPersonGroupDynamic);
                        startActivity(intent);
                    }
                    // buildNoteInfo posts its own NoteSaveEvent before the NotePublishEvent below.
                    NoteInfo info = buildNoteInfo(newNote);
                    EventBus.getDefault().post(new NotePublishEvent(info, true));
                    if (fromType == Codes.FROM_FORWARD) {
                        ToastUtils2.show(appContext, R.string.forward_successful);
                    }
                    if (needReturnData) {
                        Intent intent = new Intent();
                        intent.putExtra("note", newNote);
                        intent.putExtra("noteId", newNote.getCid());
                        if (pageMark != null) {
                            intent.putExtra("pageMark", pageMark);
                        }
                        if (cBook != null) {
                            intent.putExtra("cBook", cBook);
                        }
                        if (!TextUtils.isEmpty(otherData)) {
                            intent.putExtra("other", otherData);
                        }
                        activity.setResult(Activity.RESULT_OK, intent);
                        if (finishListener != null) {
                            finishListener.onFinish();
                        } else {
                            activity.finish();
                        }
                    } else {
                        activity.setResult(Activity.RESULT_OK);
                        if (finishListener != null) {
                            finishListener.onFinish();
                        } else {
                            activity.finish();
                        }
                    }
                    return;
                }
                writeDebugLog("-----toDetail---==true");
                changeButtonStatus(true);
                if (TextUtils.isEmpty(data.getErrorMsg())) {
                    ToastUtils2.showError(appContext, "您当前网络状态不佳，请稍后再试");
                } else {
                    ToastUtils2.showError(appContext, data.getErrorMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                loadingView.setVisibility(View.GONE);
                ToastUtils2.showError(appContext, e.getMessage());
                changeButtonStatus(true);
            }
        });
    }

    /**
     * Two steps on CooperateNoteSync, prepare and then upload of the prepared note; a null
     * prepared note or an error ends silently.
     */
    private void uploadCooperateNote(Note newNote) {
        CooperateNoteSync.getInstance(activity).prepare(newNote, new TaskCallback<Note>() {
            @Override
            public void onComplete(Note preparedNote) {
                if (preparedNote == null) {
                    return;
                }
                CooperateNoteSync.getInstance(activity).upload(preparedNote);
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Posts uuid, puid, courseId, title and the converted content to the add-teach-plan URL. On
     * result 1 the note goes through saveOrDelete and upload locally and the response data is
     * returned as "data"; other results and errors re-enable the button and show a toast.
     */
    private void publishToCourse(Note note) {

        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", note.getCid());
        params.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        params.put("courseId", courseId);
        params.put("title", note.getTitle());
        params.put("content", note.getEditorData().getContent());
        String url = ApiUrls2.getAddTeachPlanUrl();
        NoteGroupRequests.postNoteWithParams(activity, url, params, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> tDataResource2) {
                if (tDataResource2.isSuccess()) {
                    if (ImageLoader2.isDestroyed(activity)) {
                        return;
                    }

                    writeDebugLog("-----publishForTeachPlan---==true");
                    changeButtonStatus(true);
                    loadingView.setVisibility(View.GONE);
                    TData<String> result = tDataResource2.data;
                    if (result == null)
                        return;

                    if (result.getResult() != 1) {
                        ToastUtils2.showError(activity, result.getErrorMsg());
                        return;
                    }
                    noteDb.saveOrDelete(NoteEditorFragment2.this.note);
                    NoteManager.getInstance(appContext).uploadNotes(NoteEditorFragment2.this.note.getCid(), null);
                    Intent intent = new Intent();
                    intent.putExtra("data", result.getData());
                    activity.setResult(Activity.RESULT_OK, intent);
                    if (finishListener != null) {
                        finishListener.onFinish();
                    } else {
                        activity.finish();
                    }
                } else if (tDataResource2.isError()) {
                    if (ImageLoader2.isDestroyed(activity)) {
                        return;
                    }
                    writeDebugLog("-----publishForTeachPlan---==true");
                    changeButtonStatus(true);
                    loadingView.setVisibility(View.GONE);
                    String message = "发表失败";
                    if (tDataResource2.error != null) {
                        message = tDataResource2.error.getMessage();
                    }
                    ToastUtils2.showError(activity, message);
                }
            }
        });
    }

    // 设置文件夹标题
    private void setTitleText(String title) {
        // An empty title means the notebook is shown: it is looked up from the note's notebook cid
        // when one is set, the text is made dark grey and the name displayed. A non-empty title is
        // shown as is, and refreshTitleIcon runs either way.
        if (TextUtils.isEmpty(title)) {
            if (note != null && !TextUtils.isEmpty(note.getNotebookCid())) {
                noteBook = notebookDb.getByCid(note.getNotebookCid());
            }

            int currentTextColor = 0xff333333;
            titleView.setTextColor(currentTextColor);
            refreshNotebookTitle();
        } else {
            titleView.setText(title);
        }
        refreshTitleIcon();
    }

    // 开启notify时调用
    @Override
    public void onShowDialogNotify() {
        // State 0 from the notify manager shows the cover, copies the title into titleTextView4
        // and hides the keyboard 350 ms later; any other state hides the cover. Only plan origins
        // get the icon and arrow on the copied title.
        if (NotifyDialogManager.getInstance().getState(activity) == 0) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ImageLoader2.isDestroyed(activity)) {
                        return;
                    }
                    KeyboardUtils.hideSoftInput(activity.getCurrentFocus());
                }
            }, 350L);
            // 显示遮罩
            coverView.setVisibility(View.VISIBLE);
            titleTextView3.setVisibility(View.GONE);
            titleTextView4.setText(titleView.getText());
            if (fromType == Codes.FROM_TEACH_PLAN || fromType == Codes.FROM_LESSON_PLAN) {
                boolean isPublic = false;
                if (noteBook != null && noteBook.getOpenedState() > 0) {
                    isPublic = true;
                }
                if (isPublic) {
                    titleTextView4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0,
                            R.drawable.blue_ic_down, 0);
                } else {
                    titleTextView4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0,
                            R.drawable.blue_ic_down, 0);
                }
            }
        } else {
            coverView.setVisibility(View.GONE);
        }
    }

    // 自动保存计时器
    public void startAutoSaveTimer() {
        // 协作笔记计时保存时间定为5秒
        int defaultWhat = isCooperateNote ? 5000 : 3000;
        // The TimerTask runs on the Timer's own thread, so it only posts attachByType(2) to
        // uiHandler. The first tick comes after 1 s, then every 3 s, or 5 s for cooperative notes,
        // e.g. 1 s, 4 s, 7 s. Each call makes a new Timer and overwrites the field, so an earlier
        // timer keeps running unless cancelled first.
        autoSaveTimer = new Timer();
        autoSaveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (editorFragment != null) {
                            editorFragment.attachByType(2);// 增量保存
                        }
                    }
                });
            }
        }, 1000L, defaultWhat);
    }

    /**
     * A private note, with no notebook or opened state 0, asks the editor for its content at once.
     * A note in a public notebook first needs a bound phone unless the config's getNoPhone() is
     * non-zero, and drops any temporary attachment before continuing. Cooperative notes always
     * pass true as the second argument; others pass isNewNote.
     */
    public void onPhoneCheckPublish() {
        if (noteBook == null || noteBook.getOpenedState() == 0) {
            writeDebugLog("-----onClick-----");
            changeButtonStatus(false);
            if (isCooperateNote) {
                if (editorFragment != null) {
                    editorFragment.checkContentChange(1, true); // 发表笔记按钮
                }
                return;
            }
            if (editorFragment != null) {
                editorFragment.checkContentChange(1, isNewNote); // 发表笔记按钮
            }
        } else {
            writeDebugLog("-----onCheckPhoneResult-----");
            changeButtonStatus(true);
            if (ServiceAppConfig.getCurConfig().getNoPhone() == 0
                    && TextUtils.isEmpty(AccountManager.getInstance().getCurrentAccount().getPhone())) {
                BindPhoneHelper.showBindPhoneDialog(getContext());
            } else {
                note.setTempAttachment_str(null);
                note.setTempAttachment(null);
                changeButtonStatus(false);
                if (isCooperateNote) {
                    if (editorFragment != null) {
                        editorFragment.checkContentChange(1, true); // 发表笔记按钮
                    }
                    return;
                }
                if (editorFragment != null) {
                    editorFragment.checkContentChange(1, isNewNote); // 发表笔记按钮
                }

            }
        }
    }

    // 外部获取内部编辑完成回调，实现外部界面关闭
    public OnFinishListener getEditorEvents() {
        return finishListener;
    }

    // 修改发表显示状态 isChange -true发表文字显示蓝色 isChange-false 默认为灰色
    public void changeButtonStatus(boolean isChange) {
        // Clickability follows the colour, so a grey button blocks repeated publishes until some
        // path calls this with true again.
        writeDebugLog("-----changeButtonStatus----isChange===" + isChange);
        if (isChange) {
            rightAction.setTextColor(0xff0099ff);
            rightAction.setClickable(true);
        } else {
            rightAction.setTextColor(0xff666666);
            rightAction.setClickable(false);
        }
    }

    // 写入调试日志文件
    public void writeDebugLog(String content) {
        // Appends to a per-day, per-account file named yyyyMMdd_<puid>_note.log under the log/temp
        // folder of AppConstants.baseDir. Each entry is a timestamp line followed by "msg" joined
        // directly to the content, e.g. "msg-----onClick-----", and the write happens on whatever
        // thread calls this.
        String fileName = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        fileName = dateFormat.format(new Date());
        fileName += "_" + AccountManager.getInstance().getCurrentAccount().getPuid() + "_note.log";
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String newDate = "";
        newDate = dateFormat2.format(new Date());
        File logFile = new File(AppConstants.baseDir + File.separator + "log/temp", fileName);
        StringWriter sw = new StringWriter();
        sw.append(newDate).append('\n');

        try {
            sw.append("msg");

        } catch (Exception e) {
            e.printStackTrace();
        }

        sw.append(content).append("\n");
        Logger.write(logFile, sw.toString());
    }

    // 保存并退出
    private void saveAndExit(EditorData editorData, boolean canWIFIRecord) {
        // During a recording the save is deferred: saveState becomes 2 and
        // DirectUploadEvent(false) is posted, and onUploadAttachment continues the exit. Otherwise
        // saveEditorData runs with sync false, which cancels the timer, writes a draft and then
        // finishes.
        if (canWIFIRecord) {
            saveState = 2;
            DirectUploadEvent directUploadEvent = new DirectUploadEvent(false);
            EventBus.getDefault().post(directUploadEvent);
        } else {
            saveEditorData(editorData, false, canWIFIRecord);
        }

    }

    /**
     * Caches the toolbar views and sets the right action to the done text at 14 sp. It also
     * registers this fragment as the NotifyDialogManager listener, which onDestroy clears;
     * onCreateView calls it before onActivityCreated, which is why loadArguments can use
     * titleView.
     */
    public void bindViews(View view) {
        editLayout = view.findViewById(R.id.ll_edit_layout);
        loadingView = view.findViewById(com.fanzhou.R.id.loading_view);
        loadingText = (TextView) view.findViewById(R.id.tvLoading);
        loadingText.setText(R.string.note_saving);
        coverView = view.findViewById(R.id.rlcover);
        titleTextView3 = (TextView) view.findViewById(R.id.tvTitle3);
        titleTextView4 = (TextView) view.findViewById(R.id.tvTitle4);
        toolbar = (CToolbar) view.findViewById(R.id.toolbar);
        titleView = toolbar.getTitleView();
        leftAction = toolbar.getLeftAction();
        rightAction = toolbar.getRightAction();
        rightAction.setVisibility(View.VISIBLE);
        rightAction2 = toolbar.getRightAction2();
        rightAction2.setVisibility(View.GONE);
        toolbar.setOnActionClickListener(toolbarActionListener);
        leftAction.setVisibility(View.VISIBLE);
        rightAction.setText(R.string.commen_done);
        rightAction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        rightAction.setVisibility(View.VISIBLE);
        coverView.setVisibility(View.GONE);
        coverView.setOnClickListener(this);
        NotifyDialogManager.getInstance().setListener(this);
    }

    // 处理历史笔记
    private void showSavedDialog(View v) {
        // Opens SelectGroupNoteDialog from the title for course origins, reusing an existing
        // dialog. Its entries open the notebook or group pickers; a picked history entry either
        // moves the note to that notebook or, after forwarding to a group, finishes. The dismiss
        // listener restores icon, text and savedTextColor and nulls forwardDialog, so the next
        // open builds a fresh dialog.
        boolean isPublic = false;
        if (noteBook != null && noteBook.getOpenedState() > 0) {
            isPublic = true;
        }
        if (isPublic) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0,
                    R.drawable.blue_ic_down, 0);
        } else {
            titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0,
                    R.drawable.blue_ic_down, 0);
        }

        titleView.setCompoundDrawablePadding(12);

        isDialogShowing = true;

        KeyboardUtils.hideSoftInput(activity.getCurrentFocus());
        if (editorFragment != null) {
            editorFragment.stopWebViewer();
        }

        if (forwardDialog == null) {
            forwardDialog = new SelectGroupNoteDialog(activity, android.R.style.Theme_Translucent_NoTitleBar, this);
        }
        forwardDialog.setListener(new SelectGroupNoteDialog.ForwardHistoryListener() {
            @Override
            public void onNewNoteClick() {
                openNoteSelector();
            }

            @Override
            public void onNewGroupNoteClick() {
                registerGroupCallback();
            }

            @Override
            public void onHistoryPicked(ForwardHistory history) {
                ForwardHelper.forwardHistory(activity, NoteEditorFragment2.this, history, new ForwardHelper.ForwardCallback() {
                    @Override
                    public void onNoteBookForwarded(NoteBook book, boolean success) {
                        if (success) {
                            // A cid of "-1" is the root folder, stored as a null notebook with a
                            // null tag.
                            if ("-1".equals(book.getCid())) {
                                noteBook = null;
                            } else {
                                noteBook = book;
                            }

                            if (noteBook != null) {
                                note.setTag(noteBook.getTag());
                            } else {
                                note.setTag(null);
                            }

                            refreshNotebookTitle();
                        }

                        forwardDialog.dismiss();
                    }

                    @Override
                    public void onGroupForwarded(Group group, boolean success) {
                        forwardDialog.dismiss();
                        if (success) {
                            note.setEditStatus(5);
                            activity.finish();
                        }
                    }
                }, true);
            }
        });
        // The dialog gets "-1" for the root folder, matching the convention used when reading
        // picker results.
        forwardDialog.setGroupId(noteBook == null ? "-1" : noteBook.getCid());
        forwardDialog.setCanceledOnTouchOutside(true);
        forwardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (noteBook != null && noteBook.getOpenedState() > 0) {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0,
                            R.drawable.blue_ic_down, 0);
                } else {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0,
                            R.drawable.blue_ic_down, 0);
                }
                titleView.setCompoundDrawablePadding(12);
                rightAction.setText(getString(R.string.create_group_complete));
                rightAction.setTextColor(savedTextColor);
                stopRecordFloatView();
                forwardDialog = null;
            }
        });

        // While the fragment is hidden the dialog is not shown and isDialogShowing stays true, so
        // the editor's onSubmit callback shows it later.
        if (!isHidden()) {
            showForwardDialog();
        }
    }

    public void setFinishListener(OnFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * Duration in whole seconds, with the milliseconds cut off; 0 when the file cannot be read.
     * The player is released before returning.
     */
    private long getAudioDuration(File file) {
        MediaPlayer player = new MediaPlayer();
        int duration;
        try {
            // Only IOException is caught; any other exception from setDataSource or prepare
            // propagates, after the finally block has released the player.
            player.setDataSource(file.getPath());
            player.prepare();
            // Example: 65432 ms gives 65.
            duration = player.getDuration() / 1000;
        } catch (IOException e) {
            e.printStackTrace();
            duration = 0;
        } finally {
            player.release();
        }
        return duration;
    }

    /**
     * 关闭编辑，保存草稿
     */
    public void onSaveContent(final EditorData editorData, final boolean canWIFIRecord) {
        // Cooperative notes are never stored locally here: leaving is refused while recording or
        // while a voice or video upload is pending, and it is allowed only once every image has a
        // server URL.
        if (isCooperateNote) {
            if (canWIFIRecord) {
                ToastUtils2.showMessage(activity, "正在录音，请上传后再试");
                return;
            }
            if (hasUploadingAttachment(editorData)) {
                ToastUtils2.showMessage(activity, "正在上传视频/录音，请稍后再试");
                return;
            }
            checkImagesUploaded(editorData, new TaskCallback<Boolean>() {
                @Override
                public void onComplete(Boolean uploaded) {
                    if (ImageLoader2.isDestroyed(activity)) {
                        return;
                    }
                    if (uploaded == null) {
                        return;
                    }
                    if (uploaded) {
                        activity.finish();
                    } else {
                        ToastUtils2.showMessage(activity, "正在上传图片，请稍后再试");
                    }
                }

                @Override
                public void onError(Throwable e) {
                }
            });
            return;
        }
        isFloating = false;
        // Plans skip every prompt: the note is saved or deleted in the store, uploaded, the editor
        // released and the activity finished.
        if (isTeachingPlan) {
            noteDb.saveOrDelete(note);
            NoteManager.getInstance(appContext).uploadNotes(note.getCid(), null);
            editorFragment.requestRelease();
            activity.finish();
            return;
        }
        String title = editorData.getTitle();
        String content = editorData.getContent();
        // An existing note leaves without a prompt only when title and content equal the snapshot
        // and nothing is recording; its draft is deleted unless it was restored from drafts.
        // Example: unchanged text with canWIFIRecord false → finish; any change → popup.
        if (isEditingExisting) {
            if (TextUtils.equals(title, oldNote.getEditorData().getTitle())
                    && TextUtils.equals(content, oldNote.getEditorData().getContent()) && !canWIFIRecord) {
                if (!isNewNote) {
                    draftDb.deleteDraft(note);
                }
                activity.finish();
                return;
            }
            if (abandonPopup == null) {
                abandonPopup = new CreateNoteMenu(activity);
            }
            abandonPopup.setMessage(getString(com.fanzhou.R.string.note_undo));
            abandonPopup.setMessageColor(0xFFFF3B30);
            // An empty title and content with no recording hides the save choice by passing null.
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content) && !canWIFIRecord) {
                abandonPopup.setSaveText((String) null);
            } else {
                abandonPopup.setSaveText(getString(R.string.save_note_draft));
            }
            // Continue-recording is offered only when a recording is in progress and the
            // recorder's state is 1.
            if (canWIFIRecord && AudioRecordManager.getInstance() != null && AudioRecordManager.getInstance().getRecordState() == 1) {
                abandonPopup.setContinueText(getString(R.string.note_voice_continue));
            } else {
                abandonPopup.setContinueText("");
            }
            abandonPopup.setMenuListener(new CreateNoteMenu.OnMenuClickListener() {
                @Override
                public void onSave() {
                    note.setTempAttachment_str(null);
                    note.setTempAttachment(null);
                    note.setEditStatus(5);
                    activity.setResult(Activity.RESULT_OK);
                    saveAndExit(editorData, canWIFIRecord);
                }

                @Override
                public void onContinueRecord() {
                    // Marks isFloating so onDestroy hands the note to the recorder's float view,
                    // and saves with recording treated as false, so saveAndExit writes the draft
                    // at once.
                    isFloating = true;
                    note.setEditStatus(5);
                    saveAndExit(editorData, false);
                }

                @Override
                public void onAbandon() {
                    note.setTempAttachment_str(null);
                    note.setTempAttachment(null);
                    editorFragment.requestRelease();
                    // A note restored from drafts gets the unedited snapshot back as its draft,
                    // with isNormalSave 0; otherwise the draft is just deleted.
                    if (isNewNote) {
                        draftDb.deleteDraft(note);
                        if (oldNote != null) {
                            oldNote.setIsNormalSave(0);
                            draftDb.saveDraft(oldNote);
                        }
                        activity.finish();
                        return;
                    }
                    draftDb.deleteDraft(note);
                    activity.finish();
                }

                @Override
                public void onCancel() {
                }
            });
            abandonPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
            PopupManager.getInstance().register(abandonPopup);
            return;
        }
        // A new note with nothing typed and no recording: the draft is discarded and the page
        // closes.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content) && !canWIFIRecord) {
            draftDb.deleteDraft(note);
            activity.finish();
            return;
        }
        // With no prompt, saveDraft alone chooses between saving the draft and discarding it.
        if (!showSaveDraftPrompt) {
            note.setTempAttachment_str(null);
            note.setTempAttachment(null);
            if (saveDraft) {
                note.setEditStatus(5);
                activity.setResult(Activity.RESULT_OK);
                saveAndExit(editorData, canWIFIRecord);
            } else {
                editorFragment.requestRelease();
                draftDb.deleteDraft(note);
                activity.finish();
            }
        } else if (saveDraft) {
            if (saveDraftPopup == null) {
                saveDraftPopup = new CreateNoteMenu(activity);
            }
            saveDraftPopup.setMessage(getString(R.string.write_note_abadon));
            saveDraftPopup.setMessageColor(0xFFFF3B30);
            saveDraftPopup.setSaveText(getString(R.string.write_note_draft));
            if (canWIFIRecord && AudioRecordManager.getInstance() != null && AudioRecordManager.getInstance().getRecordState() == 1) {
                saveDraftPopup.setContinueText(getString(R.string.note_voice_continue));
            } else {
                saveDraftPopup.setContinueText("");
            }
            saveDraftPopup.setMenuListener(new CreateNoteMenu.OnMenuClickListener() {
                @Override
                public void onSave() {
                    note.setTempAttachment_str(null);
                    note.setTempAttachment(null);
                    note.setEditStatus(5);
                    activity.setResult(Activity.RESULT_OK);
                    saveAndExit(editorData, canWIFIRecord);
                }

                @Override
                public void onContinueRecord() {
                    isFloating = true;
                    note.setEditStatus(5);
                    saveAndExit(editorData, false);
                }

                @Override
                public void onAbandon() {
                    note.setTempAttachment_str(null);
                    note.setTempAttachment(null);
                    editorFragment.requestRelease();
                    draftDb.deleteDraft(note);
                    activity.finish();
                }

                @Override
                public void onCancel() {
                }
            });
            saveDraftPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
            PopupManager.getInstance().register(saveDraftPopup);
        } else {
            editorFragment.requestRelease();
            draftDb.deleteDraft(note);
            activity.finish();
        }
    }

    /**
     * 发表
     */
    public void onClickOk(final EditorData editorData, final boolean canWIFIRecord) {
        // Cooperative notes cannot publish while recording or while a voice or video upload is
        // pending, and publish with sync true only once every image has a server URL; each refusal
        // re-enables the button.
        if (isCooperateNote) {
            if (canWIFIRecord) {
                changeButtonStatus(true);
                ToastUtils2.showMessage(activity, "正在录音，请上传后再试");
                return;
            }
            if (hasUploadingAttachment(editorData)) {
                changeButtonStatus(true);
                ToastUtils2.showMessage(activity, "正在上传视频/录音，请稍后再试");
                return;
            }
            checkImagesUploaded(editorData, new TaskCallback<Boolean>() {
                @Override
                public void onComplete(Boolean uploaded) {
                    if (ImageLoader2.isDestroyed(activity)) {
                        return;
                    }
                    if (uploaded == null) {
                        return;
                    }
                    if (uploaded) {
                        saveEditorData(editorData, true, canWIFIRecord);
                    } else {
                        changeButtonStatus(true);
                        ToastUtils2.showMessage(activity, "正在上传图片，请稍后再试");
                    }
                }

                @Override
                public void onError(Throwable e) {
                }
            });
            return;
        }
        // During a recording, menu and plan origins refuse to publish; other origins set saveState
        // 1 and post DirectUploadEvent(true), so onUploadAttachment resumes the publish. Without a
        // recording, menu and plan origins also wait for pending voice or video uploads before
        // saveEditorData publishes with sync true.
        if (canWIFIRecord) {
            if (isFromMenu || isTeachingPlan) {
                ToastUtils2.showMessage(activity, "正在录音...");
                writeDebugLog("-----onClickOk-----isRecoding==true");
                changeButtonStatus(true);
                return;
            }
            saveState = 1;
            EventBus.getDefault().post(new DirectUploadEvent(true));
        } else {
            if ((isFromMenu || isTeachingPlan) && hasUploadingAttachment(editorData)) {
                ToastUtils2.showMessage(activity, "有附件未完成上传");
                writeDebugLog("-----onClickOk-----isRecoding==false");
                changeButtonStatus(true);
                return;
            }
            saveEditorData(editorData, true, canWIFIRecord);
        }
    }

    // 检查内容中的图片是否都已上传
    private void checkImagesUploaded(final EditorData editorData, final TaskCallback<Boolean> callback) {
        // A null editorData or empty note content reports true at once, on the calling thread.
        // Otherwise the scan runs on the serial executor and reports false as soon as one image
        // has a local path but no server URL.
        if (editorData != null && !TextUtils.isEmpty(editorData.getNoteContent())) {
            TaskExecutor.getSerialExecutor().submit(new BackgroundTask<Boolean>() {
                @Override
                public Boolean doInBackground() {
                    ContentItems items = new ContentItems(activity);
                    items.setContentText(editorData.getNoteContent());
                    List<NoteImage> allNoteImages = items.getAllNoteImages();
                    if (allNoteImages != null && !allNoteImages.isEmpty()) {
                        for (NoteImage image : allNoteImages) {
                            if (TextUtils.isEmpty(image.getImgUrl()) && !TextUtils.isEmpty(image.getLocalPath())) {
                                return false;
                            }
                        }
                    }
                    return true;
                }
            }).start(this, new TaskCallback<Boolean>() {
                @Override
                public void onComplete(Boolean uploaded) {
                    if (callback != null) {
                        callback.onComplete(uploaded);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (callback != null) {
                        callback.onError(e);
                    }
                }
            });
            return;
        }
        if (callback != null) {
            callback.onComplete(true);
        }
    }

    // 是否有语音或视频附件尚未上传完成
    private boolean hasUploadingAttachment(EditorData editorData) {
        // Needs a non-null editorData. An attachment counts as still uploading when it is type 26
        // with voice data, or type 29 with video data, and getObjectId2() is empty; other types
        // never count. Example: one type 26 with an empty objectId2 → true.
        ArrayList<Attachment> attachmentList = editorData.getAttachmentList();
        if (attachmentList != null && !attachmentList.isEmpty()) {
            for (Attachment attachment : attachmentList) {
                if (attachment.getAttachmentType() == 26) {
                    if (attachment.getAtt_voice() != null && TextUtils.isEmpty(attachment.getAtt_voice().getObjectId2())) {
                        return true;
                    }
                } else if (attachment.getAttachmentType() == 29) {
                    if (attachment.getAtt_video() != null && TextUtils.isEmpty(attachment.getAtt_video().getObjectId2())) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    private void saveEditorData(EditorData editorData, boolean sync, boolean canWIFIRecord) {
        // Stops periodic saves before an explicit save, so no incremental save starts after it;
        // the second argument reaches saveNote as sync, and isAutoSave is false.
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
        }
        saveEditorContent(editorData, sync, false, canWIFIRecord);
    }

    /**
     * Meaning by position: the second argument becomes saveNote's sync flag, the third its
     * isAutoSave flag, and the fourth only disables the unchanged-content shortcut below. Callers
     * pass (sync, false, recording) from saveEditorData and (false, true, canForward) from the
     * timer action.
     */
    private void saveEditorContent(final EditorData editorData, final boolean canWIFIRecord,
                                   final boolean isRefreshDraftId, final boolean isPublishToServer) {
        if (ImageLoader2.isDestroyed(activity)) {
            return;
        }
        // 页面暂停超过35秒不再保存
        if (lastPauseTime > 0L && System.currentTimeMillis() - lastPauseTime > 35000L) {
            // Example: paused at t, a timer tick at t + 36000 ms is past 35000 and is dropped;
            // onResume resets lastPauseTime to 0, which turns this check off.
            return;
        }
        String title = editorData.getTitle();
        String content = editorData.getContent();
        // Empty title and content: a sync save falls back to the oldNote snapshot when one exists
        // and otherwise finishes; a non-auto, non-sync save while isFloating finishes; an empty
        // auto-save writes nothing.
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(title)) {
            if (canWIFIRecord) {
                if (oldNote != null) {
                    note = oldNote;
                    writeDebugLog("-----saveNote-----mOldNote != null-----------");
                    saveNote(note, canWIFIRecord, isRefreshDraftId);
                } else {
                    if (finishListener != null) {
                        finishListener.onFinish();
                    } else {
                        activity.finish();
                    }
                }
            }
            if (!isRefreshDraftId && !canWIFIRecord && isFloating) {
                writeDebugLog("-----saveNote-----!isAutoSave && !sync && isShowFloat-----------");
                activity.finish();
            }
            return;
        }
        if (isEditingExisting) {
            // For an existing note, an auto-save whose title and content match the snapshot
            // exactly writes nothing and only re-enables the button; a fourth argument of true
            // turns this shortcut off.
            if (oldNote != null && isRefreshDraftId
                    && TextUtils.equals(content, oldNote.getEditorData() != null ? oldNote.getEditorData().getContent() : null)
                    && TextUtils.equals(title, oldNote.getTitle()) && !isPublishToServer) {
                writeDebugLog("-----saveNote-----edit && mOldNote != null && isAutoSave");
                changeButtonStatus(true);
                return;
            }
        }
        // The editor data is bound into the field note, and it is note, not editorData, that
        // saveNote stores.
        EditorNoteManager.getInstance(appContext).bindEditorData(note, editorData);
        saveNote(note, canWIFIRecord, isRefreshDraftId);
    }

    public void saveNote(final Note newNote, final boolean sync, final boolean isAutoSave) {
        // Central persistence step: sync is true for publishes and false for draft writes, and
        // isAutoSave marks timer writes, which never finish the activity. Storage runs as a
        // background task; the callback then handles reminders, red packets, upload, the result
        // and finishing.
        if (ImageLoader2.isDestroyed(activity)) {
            return;
        }
        // A sync save shows the loading view only for group dynamics and plans, and it always
        // cancels the timer.
        if (sync) {
            if (isPersonGroupDynamic || isTeachingPlan) {
                loadingView.setVisibility(View.VISIBLE);
            }
            if (autoSaveTimer != null) {
                autoSaveTimer.cancel();
            }
        }
        // Cooperative notes are only auto-uploaded or published remotely; isAutoSave wins when
        // both flags are set, and a call with neither flag does nothing.
        if (isCooperateNote) {
            if (isAutoSave) {
                autoSaveCooperateNote(newNote);
            } else if (sync) {
                publishCooperateNote(newNote);
            }
            return;
        }
        // Type 0 and the notebook cid, "" for the root, are stamped on every local save.
        newNote.setType(0);
        if (noteBook != null) {
            newNote.setNotebookCid(noteBook.getCid());
        } else {
            newNote.setNotebookCid("");
        }
        TaskExecutor.getExecutor().submit(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                boolean saved;
                // Edit status 2 skips storage entirely and counts as saved.
                if (newNote.getEditStatus() != 2) {
                    if (sync) {
                        // A publish moves the note off edit status 5: to 1 for an existing note
                        // not restored from drafts, to 3 otherwise. The relation id is also
                        // cleared.
                        if (note.getEditStatus() == 5) {
                            if (isEditingExisting && !isNewNote) {
                                note.setEditStatus(1);
                            } else {
                                note.setEditStatus(3);
                            }
                        }
                        EditorData editorData = note.getEditorData();
                        if (editorData != null) {
                            editorData.setId(note.getCid());
                            note.setEditorData(editorData);
                        }
                        newNote.setRelationId("");
                    }
                    if (isAutoSave) {
                        newNote.setIsNormalSave(1);
                    } else {
                        newNote.setIsNormalSave(0);
                    }
                    // Since editorData is checked non-null first, storage is skipped (saved false)
                    // only when the note has content but the editor's content is empty. Drafts go
                    // to draftDb and publishes to noteDb.
                    if (newNote.getEditorData() != null && (newNote.getEditorData() == null || TextUtils.isEmpty(newNote.getContent())
                            || !TextUtils.isEmpty(newNote.getEditorData().getContent()))) {
                        if (!isCooperateNote) {
                            if (!sync) {
                                saved = draftDb.saveDraft(newNote);
                            } else {
                                saved = noteDb.upsertNote(newNote);
                            }
                        } else {
                            saved = true;
                        }
                    } else {
                        saved = false;
                    }
                    if (isTeachingPlan) {
                        writeDebugLog("-----saveNote-----doInBackground---------isFromClass");
                        return saved;
                    }
                    // For new notes, the chosen notebook, or a "-1" root placeholder, is added to
                    // forward history and edit records, except for skip-recent and common-log
                    // origins and notebooks whose operable is 0.
                    if (!isEditingExisting) {
                        NoteBook book = noteBook;
                        if (book == null) {
                            book = new NoteBook();
                            book.setCid("-1");
                            book.setName("根目录");
                            book.setOpenedState(0);
                            book.setOperable(1);
                            book.setDisplayable(1);
                        }
                        if (fromType != Codes.FROM_SKIP_RECENT && fromType != Codes.FROM_COMMON_LOG && book.getOperable() != 0) {
                            new ForwardHistoryManager().addNoteBook(appContext, book);
                            new topic.body.ForwardHistoryManager().recordNoteBook(appContext, book);
                            if (noteBook != null) {
                                ForwardHelper.saveEditRecord(appContext, noteBook.getCid());
                            } else {
                                ForwardHelper.saveEditRecord(appContext, "-1");
                            }
                        }
                    }
                } else {
                    saved = true;
                }
                return saved;
            }
        }).start(this, new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean saved) {
                if (ImageLoader2.isDestroyed(appContext)) {
                    return;
                }
                writeDebugLog("-----saveNote---onPostExecute-----------------------");
                // Edit status 2 ends here with the button re-enabled and nothing else done.
                if (newNote.getEditStatus() == 2) {
                    loadingView.setVisibility(View.GONE);
                    writeDebugLog("-----saveNote---onPostExecute1--note.getEditStatus() == 2");
                    changeButtonStatus(true);
                    return;
                }
                // A failed publish stops here with a toast, while a failed draft write carries on
                // as if saved.
                if (!saved && sync) {
                    if (isTeachingPlan) {
                        ToastUtils2.showMessage(appContext, "教案提交失败，请稍后再试");
                    } else {
                        ToastUtils2.showMessage(appContext, "笔记入库失败，请稍后再试");
                    }
                    loadingView.setVisibility(View.GONE);
                    writeDebugLog("-----saveNote---onPostExecute2--!aVoid && sync------------");
                    changeButtonStatus(true);
                    return;
                }
                saveRemindAttachments();
                sendRedPacketAttachments();
                // After a publish, usage is tracked, the draft marked deleted and an upload
                // started unless the edit status is 0.
                if (sync) {
                    NotebookUsageTracker.getInstance().track(appContext, noteBook);
                    deleteNoteLocal(newNote);
                    if (newNote.getEditStatus() != 0) {
                        NoteManager.getInstance(appContext).uploadNotes(newNote.getCid(), new TaskCallback<TData<String>>() {
                            @Override
                            public void onComplete(TData<String> data) {
                                publishNoteResult(data);
                            }

                            @Override
                            public void onError(Throwable e) {
                            }
                        });
                        // && binds tighter than ||: plans, and group dynamics with a loadType
                        // other than 3, stay on screen with a sending label until
                        // publishNoteResult handles the upload result. publishNoteResult checks
                        // the same condition, so in every other case its callback does nothing.
                        if (isTeachingPlan || isPersonGroupDynamic && loadType != 3) {
                            loadingText.setText(getString(R.string.note_isending));
                            return;
                        }
                    }
                    if (needReturnData) {
                        Intent intent = new Intent();
                        intent.putExtra("note", newNote);
                        intent.putExtra("noteId", newNote.getCid());
                        if (pageMark != null) {
                            intent.putExtra("pageMark", pageMark);
                        }
                        if (cBook != null) {
                            intent.putExtra("cBook", cBook);
                        }
                        if (!TextUtils.isEmpty(otherData)) {
                            intent.putExtra("other", otherData);
                        }
                        activity.setResult(Activity.RESULT_OK, intent);
                        writeDebugLog("-----saveNote---onPostExecute--mActivity.setResult(Activity.RESULT_OK, intent)------------");
                        if (finishListener != null) {
                            finishListener.onFinish();
                        } else {
                            activity.finish();
                        }
                        return;
                    }
                    writeDebugLog("-----saveNote---onPostExecute--!needReturnData------------");
                    // Regular notes are reported through buildNoteInfo's own event. Group dynamics
                    // with loadType 3 open the detail page and post one more NoteSaveEvent after
                    // the one buildNoteInfo posts.
                    if (!isPersonGroupDynamic) {
                        writeDebugLog("-----saveNote---onPostExecute--!isPersonGroupDynamic------------");
                        // buildNoteInfo posts the save event itself.
                        buildNoteInfo(newNote);
                    } else if (loadType == 3) {
                        Intent intent = new Intent(appContext, ShowNoteActivity.class);
                        intent.putExtra("noteId", newNote.getCid());
                        if (noteBook == null) {
                            intent.putExtra("notebookCid", "");
                            intent.putExtra("notebookName", "根目录");
                        } else {
                            intent.putExtra("notebookCid", noteBook.getCid());
                            intent.putExtra("notebookName", noteBook.getName());
                        }
                        if (fromType == Codes.FROM_COURSE) {
                            intent.putExtra(Codes.EXTRA_FROM, fromType);
                        }
                        intent.putExtra("isPersonGroupDynamic", isPersonGroupDynamic);
                        intent.putExtra("loadType", loadType);
                        startActivity(intent);
                        NoteInfo info = buildNoteInfo(newNote);
                        EventBus.getDefault().post(new NoteSaveEvent(info, true));
                    }
                    if (fromType == Codes.FROM_FORWARD) {
                        ToastUtils2.show(appContext, R.string.forward_successful);
                    }
                    writeDebugLog("-----saveNote---onPostExecute--from == From.FROM_FORWARD------------");
                    activity.setResult(Activity.RESULT_OK);
                    if (finishListener != null) {
                        finishListener.onFinish();
                    } else {
                        activity.finish();
                    }
                }
                writeDebugLog("-----saveNote---onPostExecute--!sync==" + !sync + "------!isAutoSave=" + !isAutoSave);
                // Only an explicit draft save, neither sync nor auto, leaves the editor; timer
                // saves keep it open.
                if (!sync && !isAutoSave) {
                    writeDebugLog("-----saveNote---onPostExecute--!sync && !isAutoSave------------");
                    if (finishListener != null) {
                        finishListener.onFinish();
                    } else {
                        activity.finish();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Handles the note upload result from saveNote's callback or refreshNoteList, and acts only
     * for plans or for group dynamics whose loadType is not 3; e.g. a group dynamic with loadType
     * 3 returns untouched. Result 1 starts the common-log, teach-plan or lesson-plan second stage
     * matching fromType, or else shows success, sets the result and finishes.
     */
    private void publishNoteResult(Object result) {
        if (isFinishing()) {
            return;
        }
        if (isPersonGroupDynamic && loadType != 3 || isTeachingPlan) {
            loadingView.setVisibility(View.GONE);
            if (result == null) {
                ToastUtils2.showError(appContext, "提交失败，请稍后再试");
                changeButtonStatus(true);
                return;
            }
            TData data = (TData) result;
            if (data.getResult() == 1) {
                if (fromType == Codes.FROM_COMMON_LOG) {
                    loadingView.setVisibility(View.VISIBLE);
                    publishForCommonLog();
                    return;
                }
                if (fromType == Codes.FROM_TEACH_PLAN) {
                    loadingView.setVisibility(View.VISIBLE);
                    publishForTeachPlan();
                    return;
                }
                if (fromType == Codes.FROM_LESSON_PLAN) {
                    loadingView.setVisibility(View.VISIBLE);
                    publishForLesson();
                    return;
                }
                ToastUtils2.showMessage(appContext, getString(R.string.note_endingsuccess));
                if (isPersonGroupDynamic && !isFromMenu) {
                    Intent intent = new Intent(appContext, ShowNoteActivity.class);
                    intent.putExtra("noteId", note.getCid());
                    if (noteBook == null) {
                        intent.putExtra("notebookCid", "");
                        intent.putExtra("notebookName", "根目录");
                    } else {
                        intent.putExtra("notebookCid", noteBook.getCid());
                        intent.putExtra("notebookName", noteBook.getName());
                    }
                    if (fromType == Codes.FROM_COURSE) {
                        intent.putExtra(Codes.EXTRA_FROM, fromType);
                    }
                    intent.putExtra("loadType", loadType);
                    intent.putExtra("isPersonGroupDynamic", isPersonGroupDynamic);
                    startActivity(intent);
                }
                if (fromType == Codes.FROM_FORWARD) {
                    ToastUtils2.show(appContext, R.string.forward_successful);
                }
                if (needReturnData) {
                    Intent intent = new Intent();
                    intent.putExtra("note", note);
                    intent.putExtra("noteId", note.getCid());
                    if (pageMark != null) {
                        intent.putExtra("pageMark", pageMark);
                    }
                    if (cBook != null) {
                        intent.putExtra("cBook", cBook);
                    }
                    if (!TextUtils.isEmpty(otherData)) {
                        intent.putExtra("other", otherData);
                    }
                    activity.setResult(Activity.RESULT_OK, intent);
                    if (finishListener != null) {
                        finishListener.onFinish();
                    } else {
                        activity.finish();
                    }
                } else {
                    activity.setResult(Activity.RESULT_OK);
                    if (finishListener != null) {
                        finishListener.onFinish();
                    } else {
                        activity.finish();
                    }
                }
            } else {
                writeDebugLog("-----toDetail---==true");
                changeButtonStatus(true);
                if (TextUtils.isEmpty(data.getErrorMsg())) {
                    ToastUtils2.showError(appContext, "您当前网络状态不佳，请稍后再试");
                } else {
                    ToastUtils2.showError(appContext, data.getErrorMsg());
                }
            }
        }
    }

    /**
     * Resubmits an existing lesson plan with its id and version. Result 1 stores and uploads the
     * note and finishes; result 2 shows the server's message for confirmation, and confirming
     * sends again with notify 1. Example: notify 0 → result 2 → dialog → publishNote(newNote, 1).
     */
    private void publishNote(final Note newNote, int notifyCode) {
        HashMap<String, String> teachPlanParams = new HashMap<>();
        teachPlanParams.put("id", teachPlanId == null ? "" : teachPlanId);
        teachPlanParams.put("version", teachPlanVersion == null ? "" : teachPlanVersion);
        teachPlanParams.put("notify", String.valueOf(notifyCode));
        teachPlanParams.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        teachPlanParams.put("title", newNote.getTitle());
        teachPlanParams.put("content", newNote.getEditorData().getContent());
        NoteGroupRequests.postNoteWithParams(activity, ApiUrls2.getAddTeachPlanUrl(), teachPlanParams, new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> tDataResource2) {
                        if (!tDataResource2.isLoading()) {
                            if (tDataResource2.isSuccess()) {
                                changeButtonStatus(true);
                                loadingView.setVisibility(View.GONE);
                                if (tDataResource2.data == null)
                                    return;
                                TData<String> result = tDataResource2.data;
                                if (result.getResult() == 1) {
                                    noteDb.saveOrDelete(note);
                                    NoteManager.getInstance(appContext).uploadNotes(note.getCid(), null);
                                    Intent intent = new Intent();
                                    intent.putExtra("data", result.getData());
                                    activity.setResult(Activity.RESULT_OK, intent);
                                    EventBus.getDefault().post(new ClassPptPair(null, null));
                                    if (finishListener != null) {
                                        finishListener.onFinish();
                                    } else {
                                        activity.finish();
                                    }
                                } else if (result.getResult() == 2) {
                                    // 需要用户确认后再次提交
                                    KeyboardUtils.hideSoftInput(titleView);
                                    showLessonPlanConfirm(newNote, result.getMsg());
                                } else {
                                    ToastUtils2.showError(activity, result.getErrorMsg());
                                }
                            } else if (tDataResource2.isError()) {
                                changeButtonStatus(true);
                                loadingView.setVisibility(View.GONE);
                                Throwable error = tDataResource2.error;
                                ToastUtils2.showError(activity, error.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Cancel only closes the dialog; the publish button keeps the state publishNote's success
     * branch gave it.
     */
    private void showLessonPlanConfirm(final Note newNote, String message) {
        CustomDialog dialog = new CustomDialog(getContext());
        dialog.setMessage(message);
        dialog.setNegativeButton(getResources().getString(R.string.comment_cancle), null);
        dialog.setPositiveButton(getResources().getString(R.string.positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                publishNote(newNote, 1);
            }
        });
        dialog.show();
    }

    /**
     * No-op; the editor's clearContent callback lands here, so clearing content has no effect in
     * this fragment.
     */
    public void reload() {
    }

    /**
     * Always allows leaving; the editor receives this through canLeave.
     */
    public boolean isLeaveAllowed() {
        return true;
    }

    /**
     * No-op target of the editor's insertText callback.
     */
    public void insertTextInternal(int type, String text) {
    }

    /**
     * Reports true unconditionally; the actual back handling happens in onBackPressed.
     */
    @Override
    public boolean canGoBack() {
        return true;
    }

}
