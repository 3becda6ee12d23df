/*
 * Hosts a child rich-text editor fragment in the fl_editor container, gives it the note data and
 * settings, and turns its callbacks into toolbar state, save attempts and the host activity's
 * result. Lifecycle order matters: onAttach stores the host activity, onCreateView inflates and
 * looks up views, and onActivityCreated reads the arguments (which writes to those views), builds
 * the child's bundle, attaches or reuses the child, and then binds its listener. A save starts
 * when the done button calls onSaveClick, which disables the button and asks the child to check
 * its content. The child answers through loadEditorData with an action code, and action 1 leads
 * through confirmSave, stopTimerAndSave and saveNote to uploadAndSave. That last step converts the
 * content on a background task and finishes the activity with the data in an "editorData" extra.
 * saveStatus, autoSaveTimer, lastPauseTime and the static currentNoteId are shared between these
 * paths.
 */
package app.note.detail2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.misavio.ClassPPT;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.study.account.AccountManager;

import app.base2.Codes;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.core.util.KeyboardUtils;
import app.editor.html.CommonHtmlEditorManager;
import app.editor.html.OperationRepository;
import app.note.editor.NoteEditorFragment.EditorListener;
import app.iclass.sync.TempDataCache;
import app.util2.ImageLoader2;
import app.log.Logger;
import app.widget.ToastUtils2;
import app.note.event.DirectUploadEvent;
import app.misavio.AppConstants;
import app.search.ui.BaseFragment2;
import app.video.upload.VoiceUploadManager;
import app.voice.AudioRecordManager;

import java.io.File;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements View.OnClickListener only so it can serve as the cover view's click listener; its
 * onClick body is empty.
 */
public class NoteEditorFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance: onActivityCreated sets it to the note's id and
     * onDestroy sets it to null. The most recent writer wins, and destroying any instance clears
     * it.
     */
    public static String currentNoteId;
    protected Activity activity;
    protected String title = "";
    protected EditorData editorData;
    protected int sourceType;
    protected boolean isSaveDraft;
    protected String courseId;
    protected ClassPPT folder;
    protected String noteSyncUrl;
    protected String other;
    protected boolean isFromMenu = false;
    protected boolean needReturnData;
    protected String content;
    private String teachPlanId;
    protected AppCompatTextView titleView;
    protected ActionView leftAction;
    protected ActionView rightAction;
    View loadingView;
    TextView loadingText;
    View coverView;
    TextView titleView3;
    TextView titleView4;
    ActionView rightAction2;
    protected PageMark pageMark;
    protected CBook cBook;
    protected String extension;

    int spareInt;

    int loadType;
    protected boolean isShowSaveDraftPmt;
    protected boolean canChangeFolder = true;
    /**
     * Read by the onUploadAttachment callback. saveOrFinish sets it to 2 when a direct upload is
     * requested, and both the upload and stop callbacks set it back to 0 after acting on it.
     */
    protected int saveStatus = 0;
    protected boolean needCheckContent = false;
    protected boolean needCheckContentFlag = true;
    protected boolean needReturnDataFlag = false;
    protected CToolbar toolbar;
    protected app.note.editor.NoteEditorFragment editorFragment;
    protected Context context;
    protected Handler handler = new Handler();
    protected boolean isReadNoteDraft;
    protected String releateId;
    protected boolean isPersonGroupDynamic;
    protected int editPos = 0;
    protected String classId;
    protected String editorName;
    protected int[] toolIds;
    /**
     * Both lists are only passed through to the child editor's argument bundle.
     */
    protected ArrayList<ForwardPictureInfo> pictureList = null;
    protected ArrayList<Attachment> listAttachment = null;
    protected String focusPosition;
    /**
     * Starts false and feeds canSaveNow when the editor is not opened from the floating view.
     */
    protected boolean isLoaded = false;
    protected int resourcesType; // 资源类型
    protected String resourcesId; // 资源id
    protected String action;
    //是否从小悬浮窗点击进入的
    protected boolean isFromFloatView = false;
    private boolean canRecord = true;
    protected String rightItemTitle;
    protected String templateType;
    /**
     * Passed to AudioRecordManager.setRecordEnabled when the child calls hideToolbar.
     */
    protected boolean canSaveNow =true;
    protected String contentPlaceholder;
    protected String titlePlaceholder;
    protected boolean titleDiv = false;
    protected boolean isUploadPending = false;

    /**
     * Must run after initViews, because it writes to rightAction and titleView, which are null
     * before then.
     */
    private void initArguments() {
        Bundle args = getArguments();
        // The cached EditorData is removed right after reading, so only the first instance to read
        // it gets it; a later call finds nothing and onActivityCreated falls back to a new
        // EditorData.
        editorData = (EditorData) TempDataCache.getInstance().get("editorData");
        TempDataCache.getInstance().remove("editorData");
        if (null != args) {
            title = args.getString("title");
            extension = args.getString("extension");
            sourceType = args.getInt(Codes.EXTRA_FROM);
            folder = args.getParcelable("folder");
            isSaveDraft = args.getBoolean("isSaveDraft", false);
            isShowSaveDraftPmt = args.getBoolean("isShowSaveDraftPmt", true);
            isFromMenu = args.getBoolean("isFromMenu", false);
            loadType = args.getInt("loadType", 0);
            needReturnData = args.getBoolean("needReturnData", false);
            noteSyncUrl = args.getString("noteSyncUrl");
            content = args.getString("content", null);
            pageMark = args.getParcelable("pageMark");
            cBook = args.getParcelable("cBook");
            other = args.getString("other", null);
            isReadNoteDraft = args.getBoolean("isReadNoteDraft", false);
            releateId = args.getString("releateId", "");
            isPersonGroupDynamic = args.getBoolean("isPersonGroupDynamic",
                    false);
            // When a bundle exists the default is -1; without a bundle the field keeps its initial
            // 0.
            editPos = args.getInt("editPos", -1);
            listAttachment = args.getParcelableArrayList("listAttachment");
            pictureList = args.getParcelableArrayList("pictureList");
            canChangeFolder = args.getBoolean("canChangeFolder", true);
            courseId = args.getString("courseId", "");
            classId = args.getString("classId", "");
            teachPlanId = args.getString("teachPlanId");
            editorName = args.getString("editorName");
            toolIds = args.getIntArray("list_tools");
            focusPosition = args.getString("focusPosition");
            resourcesType = args.getInt("resourcesType");
            resourcesId = args.getString("resourcesId");
            action = args.getString("action");
            isFromFloatView = args.getBoolean("isFromFloatView", false);
            templateType = args.getString("templateType");
            canRecord = args.getBoolean("canRecord", true);
            rightItemTitle = args.getString("rightItemTitle");
            contentPlaceholder = args.getString("contentPlaceholder");
            titlePlaceholder = args.getString("titlePlaceholder");
            titleDiv = args.getBoolean("titleDiv", false);
        }


        // Replaces the done label that initViews set, but only when a non-empty label was passed
        // in.
        if (!TextUtils.isEmpty(rightItemTitle)) {
            rightAction.setText(rightItemTitle);
        }

        // A non-empty editorName picks the title, except that source type CODE_57 gets a fixed
        // label. Without an editorName, setTitleText applies the plain title.
        if (!TextUtils.isEmpty(editorName)) {
            if (sourceType == Codes.CODE_57) {
                titleView.setText("教案");
            } else {
                titleView.setText(editorName);
            }
        } else {
            setTitleText(title);
        }
    }

    /**
     * Asks the child to run its delayedSave; does nothing before the child exists.
     */
    private void resetEditor() {
        if (editorFragment != null) {
            editorFragment.delayedSave();
        }
    }

    private void bindRightClick() {
        rightAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClick();
            }
        });
    }

    /**
     * Requires editorFragment to be set, so onActivityCreated calls it last, after the child has
     * been found or created.
     */
    private void bindEditorCallbacks() {
        editorFragment.setListener(new EditorListener() {
            @Override
            public void onSubmit() {

            }

            @Override
            public void onClose() {

            }

            @Override
            public void clearContent() {
                onContentCleared();
            }

            @Override
            public void onEditableChanged(boolean dirty) {
                writeLog("-----onChangeButtonStatus-----isChange==" + dirty);
                updateButtonStatus(dirty);
            }

            @Override
            public void onDraftChanged(final boolean hasDraft) {
                // Posting defers the button update to the handler's looper, which is the thread
                // that created this fragment, instead of running it inside the child's callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        writeLog("-----isExistContent-----isContent==" + hasDraft);
                        updateButtonStatus(hasDraft);
                    }
                });
            }

            @Override
            public void hideToolbar() {
                // Passes the canSaveNow value worked out in onActivityCreated.
                if (AudioRecordManager.getInstance() != null) {
                    AudioRecordManager.setRecordEnabled(canSaveNow);
                }
            }

            @Override
            public void loadEditorData(EditorData data, boolean isFromNeedDialog, int action) {
                if (ImageLoader2.isDestroyed(activity)) {
                    return;
                }
                // A null data is logged as null; the null check below handles it.
                writeLog("-----setLisenters-----------------onSaveContent-----action==" + action + "------editorData==" + (data == null ? null : data.getContent()));
                // The action code picks the follow-up. 0 finishes with the data, but only if it is
                // non-null. 1 runs the user save checks. 2 calls saveNote with isFromSave false,
                // so only its guards run and uploadAndSave is not reached. 3 sets RESULT_OK and
                // goes through saveOrFinish. Any other code is ignored.
                if (action == 0) {
                    if (data != null) {
                        finishEditing(data, isFromNeedDialog);
                    }
                } else if (action == 1) {
                    confirmSave(data, isFromNeedDialog);
                } else if (action == 2) {
                    saveNote(data, false, true, isFromNeedDialog);
                } else if (action == 3) {
                    activity.setResult(Activity.RESULT_OK);
                    saveOrFinish(data, false);
                }
            }

            @Override
            public void onStop() {
                saveStatus = 0;
                writeLog("-----onNoWifiCancel-----isChange==" + true);
                updateButtonStatus(true);
            }

            @Override
            public void addAttachment(Attachment attachment) {

            }

            @Override
            public boolean canLeave() {
                return canExit();
            }

            @Override
            public void onPictureSelected(boolean isSlectedPicture, int action) {
                if (ImageLoader2.isDestroyed(activity)) {
                    return;
                }
                activity.finish();
            }

            @Override
            public void insertText(int type, String dateToString) {
                onAttachmentError(type, dateToString);
            }

            @Override
            public void onUploadAttachment(final UploadAttachment attachment) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (saveStatus != 2) {
                            VoiceUploadManager.getInstance(context).enqueueUpload(attachment);
                        }
                    }
                },500L);
                // Status 1 makes the child check its content again with the pending-upload flag.
                // Status 2 sets RESULT_OK and calls attachByType(3). Both reset the status to 0.
                if (saveStatus == 1) {
                    if (editorFragment != null) {
                        editorFragment.checkContentChange(1, isUploadPending);
                    }
                    saveStatus = 0;
                } else if (saveStatus == 2) {
                    activity.setResult(Activity.RESULT_OK);
                    if (editorFragment != null) {
                        editorFragment.attachByType(3);
                    }
                    saveStatus = 0;
                }
            }
        });
    }

    /**
     * An empty title leaves the title view's text unchanged and only sets its color to dark gray
     * (0xFF333333).
     */
    private void setTitleText(String title) {
        if (TextUtils.isEmpty(title)) {
            titleView.setTextColor(0xFF333333);
        } else {
            titleView.setText(title);
        }
    }

    public boolean canExit() {
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = (Activity) context;
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        KeyboardUtils.hideSoftInput(activity.getCurrentFocus());
        if (null != editorFragment) {
            editorFragment.attachByType(0);
        }
        return true;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root's XML layout parameters are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.fragment_create_note_editor, null);
        initViews(view);
        return view;
    }

    /**
     * Ignores both arguments here and just finishes the host activity; overriding methods can use
     * the returned data.
     */
    public void finishEditing(EditorData result, boolean isFromNeedDialog) {
        activity.finish();
    }

    /**
     * Created by startAutoSave. It is cancelled in stopTimerAndSave, saveNote and onDestroy, and a
     * cancelled Timer cannot be scheduled again.
     */
    private Timer autoSaveTimer;

    private void stopTimerAndSave(EditorData ed, boolean isFromSave, boolean isFromNeedDialog) {
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
        }
        saveNote(ed, isFromSave, false, isFromNeedDialog);
    }

    /**
     * The guards run in order. A destroyed activity stops the save. So does a pause older than 35
     * s: paused 40 000 ms ago gives 40000 > 35000, so it returns, and onResume resets
     * lastPauseTime to 0 so this only applies while paused. Over-long text stops a user save.
     * Empty content with an empty title stops every save. Only a user save (isFromSave) goes on to
     * upload.
     */
    private void saveNote(EditorData ed, boolean isFromSave, boolean isAutoSave, boolean isFromNeedDialog) {
        if (ImageLoader2.isDestroyed(this.activity)) {
            return;
        }
        // Skip saving when the fragment has been paused for more than 35 seconds
        if (lastPauseTime > 0 && System.currentTimeMillis() - lastPauseTime > 35000L) {
            return;
        }

        final String title = ed.getTitle();
        String noteContent = ed.getNoteContent();
        String content = ed.getContent();
        // The length limit is checked on getNoteContent, not on the HTML content. 20 001
        // characters is rejected with a toast, and the done button is enabled again so the user
        // can edit and retry.
        if (isFromSave && null != noteContent && noteContent.length() > 20000) {
            ToastUtils2.showText(context, "内容过长，请确保20000字以内");
            writeLog("-----saveNote-----length > 20000-----------");
            updateButtonStatus(true);
            return;
        }

        // Nothing to save: a user save closes the editor without setting a result, and other saves
        // just return.
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(title)) {
            if (isFromSave) {
                activity.finish();
            }
            return;
        }
        // The timer is set to null as well as cancelled, so a later startAutoSave creates a fresh
        // one.
        if (isFromSave) {
            if (autoSaveTimer != null) {
                autoSaveTimer.cancel();
                autoSaveTimer = null;
            }
            uploadAndSave(ed);
        }
    }

    /**
     * true marks saveStatus 2 and posts DirectUploadEvent(false) on the default EventBus. false
     * cancels the timer and calls saveNote with isFromSave false.
     */
    private void saveOrFinish(EditorData ed, boolean isFromSave) {
        if (isFromSave) {
            saveStatus = 2;
            EventBus.getDefault().post(new DirectUploadEvent(false));
        } else {
            // isFromSave, which is false on this branch, is reused as the isFromNeedDialog
            // argument.
            stopTimerAndSave(ed, false, isFromSave);
        }

    }

    /**
     * Two checks can block the save, and each shows a toast and enables the done button again. The
     * first is isFromNeedDialog being true; the second is a voice or video attachment that is not
     * finished. Otherwise the save goes ahead as a user save (isFromSave true).
     */
    public void confirmSave(EditorData ed, boolean isFromNeedDialog) {
        if (isFromNeedDialog) {
            ToastUtils2.showText(activity, "正在录音...");
            writeLog("-----onClickOk-----isRecoding==" + true);
            updateButtonStatus(true);
            return;
        }
        if (hasUnfinishedAttachment(ed)) {
            ToastUtils2.showText(activity, "有附件未完成上传");
            writeLog("-----onClickOk-----isRecoding==" + false);
            updateButtonStatus(true);
            return;
        }

        stopTimerAndSave(ed, true, isFromNeedDialog);

    }

    /**
     * The content is converted to its server form off the main thread while the loading view is
     * shown. Empty source content counts as success without conversion, and an empty conversion
     * result counts as failure.
     */
    private void uploadAndSave(final EditorData editor) {
        loadingView.setVisibility(View.VISIBLE);
        TaskExecutor.getInstance().submit(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                if (!TextUtils.isEmpty(editor.getContent())) {
                    String returnContent = CommonHtmlEditorManager.getInstance(context).convertToServerDataNew(editor.getContent());
                    boolean isSuccess = !TextUtils.isEmpty(returnContent);
                    // The converted string replaces the original on the same EditorData object
                    // that later goes into the result intent.
                    editor.setContent(returnContent);
                    return isSuccess;
                }
                return true;
            }
        }).observe(this, new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean s) {
                // Skips the UI work if the host was destroyed while the task ran.
                if (ImageLoader2.isDestroyed(context)) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // The done button is enabled again on success and on failure, so a failed save can
                // be retried.
                updateButtonStatus(true);
                if (s) {
                    Intent intent = new Intent();
                    intent.putExtra("editorData", editor);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } else {
                    ToastUtils2.showText(context, "保存失败，请重试");
                }
            }

            @Override
            public void onError(Throwable e) {
                if (ImageLoader2.isDestroyed(context)) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                updateButtonStatus(true);
                ToastUtils2.showText(context, e.getMessage());
            }
        });
    }

    /**
     * Only types 26 (voice) and 29 (video) are checked. Such an attachment counts as unfinished
     * when its voice or video object exists but has an empty getObjectId2(). For example, a voice
     * attachment whose object id is still empty returns true, while a type 26 attachment with no
     * voice object is skipped. All other types never block the save.
     */
    private boolean hasUnfinishedAttachment(EditorData ed) {
        ArrayList<Attachment> attachmentList = ed.getAttachmentList();
        if (attachmentList == null || attachmentList.isEmpty()) {
            return false;
        }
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

    /**
     * The Timer fires on its own thread, first after 1 s and then every 3 s. Each tick posts to
     * the handler so the child's attachByType(2) runs on the handler's thread.
     */
    public void startAutoSave() {
        autoSaveTimer = new Timer();
        autoSaveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (editorFragment != null) {
                            editorFragment.attachByType(2);
                        }
                    }
                });
            }
        }, 1000L, 3000L);
    }

    /**
     * The button is disabled first so repeated taps do nothing until a callback calls
     * updateButtonStatus(true) again.
     */
    public void onSaveClick() {
        updateButtonStatus(false);
        if (editorFragment != null) {
            editorFragment.checkContentChange(1, isUploadPending);
        }
    }

    /**
     * true gives a blue, clickable done button; false gives a gray one that ignores taps.
     */
    public void updateButtonStatus(boolean isExistContent) {
        writeLog("-----changeButtonStatus----isChange===" + isExistContent);
        if (isExistContent) {
            rightAction.setTextColor(0xff0099ff);
            rightAction.setClickable(true);
        } else {
            rightAction.setTextColor(0xff666666);
            rightAction.setClickable(false);
        }
    }

    /**
     * Only the left action is handled here, and it behaves like the back button; other actions are
     * ignored by this listener.
     */
    protected CToolbar.ToolbarActionListener toolbarClickListener = new CToolbar.ToolbarActionListener() {

        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            if (view == NoteEditorFragment.this.toolbar.getLeftAction()) {
                onBackPressed();
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // Clearing the pause time turns off saveNote's 35-second guard while the fragment is in
        // the foreground.
        lastPauseTime = 0;
    }

    protected long lastPauseTime = 0;

    @Override
    public void onPause() {
        super.onPause();
        // Records when the fragment was paused, for the guard in saveNote.
        lastPauseTime = System.currentTimeMillis();
    }

    /**
     * Looks up the loading view, cover view, toolbar title and actions; it must run before
     * initArguments.
     */
    public void initViews(View rootView) {
        loadingView = rootView.findViewById(com.fanzhou.R.id.loading_view);
        loadingText = (TextView) rootView.findViewById(R.id.tvLoading);
        loadingText.setText(R.string.note_saving);
        coverView = rootView.findViewById(R.id.rlcover);
        titleView3 = (TextView) rootView.findViewById(R.id.tvTitle3);
        titleView4 = (TextView) rootView.findViewById(R.id.tvTitle4);

        toolbar = rootView.findViewById(R.id.toolbar);
        titleView = toolbar.getTitleView();

        leftAction = toolbar.getLeftAction();
        rightAction = toolbar.getRightAction();
        rightAction.setVisibility(View.VISIBLE);
        rightAction2 = toolbar.getRightAction2();
        rightAction2.setVisibility(View.GONE);

        toolbar.setOnActionClickListener(toolbarClickListener);
        leftAction.setVisibility(View.VISIBLE);
        rightAction.setText(R.string.commen_done);
        rightAction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        rightAction.setVisibility(View.VISIBLE);

        // The cover starts hidden, and onDestroy hides it again.
        coverView.setVisibility(View.GONE);
        coverView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Cancel just closes the dialog; confirm finishes the host activity without saving.
     */
    public void showDiscardDialog() {
        CustomerDialog cb = new CustomerDialog(activity);
        cb.setMessageText("是否放弃编辑？");
        cb.setCancelButton(R.string.cancel, null).setConfirmButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        cb.show();
    }

    public void onContentCleared() {

    }

    public void onAttachmentError(int fileSize, String fileName) {

    }

    /**
     * Each call appends a timestamp line and the message to a daily per-account file named by the
     * yyyyMMdd date, the account's puid and "_note.log", under baseDir/log/temp.
     */
    public void writeLog(String msg) {
        String dateFormatStr = "yyyyMMdd";
        String date = new SimpleDateFormat(dateFormatStr).format(new Date());
        String account = AccountManager.getInstance().getAccount().getPuid();
        String fileName = date + "_" + account + "_note" + ".log";
        String timeFormatStr = "yyyy-MM-dd HH:mm:ss";
        String time = new SimpleDateFormat(timeFormatStr).format(new Date());
        File configFile = new File(AppConstants.baseDir + File.separator + "log/temp", fileName);
        StringWriter sw = new StringWriter();
        sw.append(time).append('\n');
        try {
            sw.append("msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        sw.append(msg).append("\n");
        Logger.appendToFile(configFile, sw.toString());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initArguments();
        bindRightClick();

        // No data was passed in, so editing starts from a blank note with the done button
        // disabled.
        if (editorData == null) {
            editorData = new EditorData();
            updateButtonStatus(false);
        }
        // A random UUID gives a note without an id one, so currentNoteId is never null while this
        // fragment is alive.
        if (TextUtils.isEmpty(editorData.getId())) {
            editorData.setId(UUID.randomUUID().toString());
        }
        // From the floating view, the saved-recording state comes from
        // AudioRecordManager.isEnabled() and also sets isLoaded; otherwise isLoaded decides it.
        if (isFromFloatView) {
            canSaveNow = AudioRecordManager.isEnabled();
            isLoaded = canSaveNow;
        } else {
            canSaveNow = isLoaded;
        }
        NoteEditorFragment.currentNoteId = editorData.getId();
        Bundle args = new Bundle();
        args.putParcelable("editorData", editorData);
        args.putParcelableArrayList("listAttachment", listAttachment);
        args.putParcelableArrayList("pictureList", pictureList);
        args.putString("content", content);
        args.putString("courseId", courseId);
        args.putString("classId", classId);
        // 0 stands for "no folder" when none was passed.
        args.putLong("folderId", folder == null ? 0 : folder.getAid());
        args.putString("focusPosition", focusPosition);
        args.putString("action", action);
        args.putBoolean("isFromFloatView", isFromFloatView);
        args.putBoolean("canRecord", canRecord);
        args.putString("templateType", templateType);
        args.putString("titlePlaceholder", titlePlaceholder);
        args.putString("contentPlaceholder", contentPlaceholder);
        args.putBoolean("titleDiv", titleDiv);
        // Only source types CODE_57, CODE_55 and CODE_50 are passed through to the child; every
        // other value is sent as CODE_1.
        if (sourceType == Codes.CODE_57 || sourceType == Codes.CODE_55 || sourceType == Codes.CODE_50) {
            args.putInt(Codes.EXTRA_FROM, sourceType);
        } else {
            args.putInt(Codes.EXTRA_FROM, Codes.CODE_1);
        }


        // Fall back to the default tool set when none was passed in
        toolIds = toolIds == null || toolIds.length <= 0 ? new int[]{
                OperationRepository.TOOL_FORMAT,
                OperationRepository.TOOL_IMAGE,
                OperationRepository.TOOL_CAMERA,
                OperationRepository.TOOL_VOICE,
                OperationRepository.TOOL_VIDEO,
                OperationRepository.TOOL_ATTACHMENT,
                OperationRepository.TOOL_LINK,
                OperationRepository.TOOL_AT,
                OperationRepository.TOOL_TOPIC,
                OperationRepository.TOOL_EMOJI,
                OperationRepository.TOOL_TABLE,
                OperationRepository.TOOL_TODO,
                OperationRepository.TOOL_DIVIDER,
                OperationRepository.TOOL_QUOTE,
                OperationRepository.TOOL_MORE,
        } : toolIds;
        args.putIntArray("list_tools", toolIds);
        // After the activity is recreated, the child restored by the fragment manager is reused
        // instead of adding a second one; the new bundle built above is then used only when a
        // fresh child is created.
        Object restored = getChildFragmentManager().findFragmentById(R.id.fl_editor);
        if (restored instanceof app.note.editor.NoteEditorFragment) {
            editorFragment = (app.note.editor.NoteEditorFragment) restored;
        } else {
            editorFragment = new app.note.editor.NoteEditorFragment(args);
            // commitAllowingStateLoss lets the commit go ahead even after state has been saved, at
            // the cost of the transaction being lost if state is restored.
            getChildFragmentManager().beginTransaction().add(R.id.fl_editor, editorFragment).commitAllowingStateLoss();
        }

        // Runs for both a reused and a new child, since a restored child does not keep the
        // listener objects set by an earlier instance.
        bindEditorCallbacks();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        KeyboardUtils.hideSoftInput(activity.getCurrentFocus());
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
        }
        NoteEditorFragment.currentNoteId = null;
        coverView.setVisibility(View.GONE);
        super.onDestroy();
    }
}
