/*
 * Runs the screen for writing a new group topic or editing an existing one, including the
 * forward-to-group variants. onCreate parses the Intent's args bundle into the group, topic,
 * folder, tags, chapter and draft fields. setupEditor then asks for storage permission, and only
 * after a grant builds a NoteEditorFragment and starts a timer that asks the editor for a draft
 * save every three seconds. The editor answers through loadEditorData with an action code: back
 * opens the keep-or-discard draft menu, publish calls sendTopic, and save writes a TopicHistory
 * draft keyed by account uid, group id, bbs id and editor data id. sendTopic converts rich content
 * to server HTML when there is any, then posts a create or modify request; a result of 1 deletes
 * the draft and closes the screen.
 */
package com.elnoren.mobile.group.ui;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.aphone.ui.chapter.detail.bean.ChapterDiscuss;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.forward.DestinationInfo4Group;
import com.elnoren.mobile.forward.FormParams4Group;
import com.elnoren.mobile.forward.ForwardParams;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceCircle;
import com.elnoren.mobile.forward.SourceInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicEditResult;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicHistory;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.viewmodel.GroupModel;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TData;

import app.misavio.ServerUrls;
import app.editor.html.CommonHtmlEditorManager;
import app.editor.html.OperationRepository;
import app.note.editor.NoteEditorFragment;
import app.lifecycle.BaseActivity;
import app.web.toolbar.StatusBarHelper;
import app.network.Resource2;
import app.core.util.KeyboardUtils;
import app.api.ApiUrls2;
import app.video.upload.VoiceUploadManager;
import app.cloud.upload.DalneTiaUtils;
import app.base2.Codes;
import app.note.detail2.CreateNoteMenu;
import app.iclass.sync.TempDataCache;
import app.forward.GroupForwardLoader;
import app.torvilin.RedPacketSender;
import topic.body.ForwardHistoryManager;
import e.g.u.v0.groupdb.TopicHistoryCache;
import app.group.event.ChatRefreshEvent;
import shared.mobile.study.group.event.TopicBodyLoadedEvent;
import group.api.repo.GroupSearchRepository;
import app.group.classid.ClassIdHelper;
import app.base.popup.PopupManager;
import json.JsonParser;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.permission.request.PermissionRequester;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表或者编辑主题
 * 使用uuid作为唯一标识
 */
public class CreateTopicActivityNew extends BaseActivity {

    /**
     * Keys for the extras inside the ARGS_KEY bundle, except FORWARD_TEXT_KEY, which is read
     * straight from the Intent. TOPIC_KEY is also used as the TempDataCache key for handing over
     * the topic being edited.
     */
    public static final String UUID_KEY = "uuid";
    public static final String GROUP_INFO_KEY = "groupInfo";
    public static final String GROUP_ID_KEY = "groupId";
    public static final String GROUP_BBS_ID_KEY = "groupBBSId";
    public static final String TOPIC_KEY = "topic";
    public static final String FOLDER_KEY = "folder";
    public static final String COURSE_GROUP_CLASS_INFO_KEY = "courseGroupClassInfo";
    public static final String TOPIC_ID_KEY = "topicId";
    /**
     * Holds one of the FROM_* values below or Codes.FROM_DRAFT. parseArguments reads it with
     * getInt, so a missing entry gives 0, which none of FROM_GROUP to FROM_FORWARD_ALBUM equal,
     * and the group is then built by the final else branch just as for FROM_GROUP.
     */
    public static final String FROM_KEY = "from";
    /**
     * Read straight from the Intent, not the args bundle; only the FROM_FORWARD_PICTURE path
     * passes it to the editor as initial content.
     */
    public static final String FORWARD_TEXT_KEY = "forwardText";
    public static final String CHAPTER_DISCUSS_KEY = "chapterDiscuss";

    /**
     * Request codes for the three web pages opened from the editor toolbar; onActivityResult
     * matches on them to pull an attachmentList extra back into the editor.
     */
    public static final int REQUEST_CODE_QUESTION = 0xef21;
    public static final int REQUEST_CODE_BBS = 0xff28;
    public static final int REQUEST_CODE_PUNCH = 0xff29;

    /**
     * Forward state, set only on the FROM_FORWARD_PICTURE path: forwardParams supplies the
     * attachments and source type, uploader submits the forward form and reports to the listener
     * from initForwardListener, and selectedGroups holds the target groups.
     */
    public ForwardParams forwardParams;
    public ForwardHistoryManager groupTopicHelper;
    public ArrayList<Group> selectedGroups = new ArrayList<>();
    public GroupForwardLoader uploader;
    public ArrayList<ForwardPictureInfo> pictureList = null;
    /**
     * The target group. parseArguments makes the activity finish unless it ends up non-null with
     * an id or bbs id, and drafts, tool lists and requests all key off it.
     */
    public Group group;
    /**
     * Topic being edited, taken from TempDataCache, or a shell that loadTopicDetail fills on the
     * forward-source path; null for a new topic.
     */
    public Topic topic = null;
    public TopicFolder folder;
    public String uuid = null;
    public TextView loadingText;
    public View loadingView;
    /**
     * Chooses create versus modify in sendTopicRequest. It is stored in drafts as isEdit (0 for
     * new, 1 otherwise), which parseArguments reads back when a draft is reopened.
     */
    public boolean isNewTopic = false;
    public int from;
    /**
     * Created while the activity is constructed, so it posts to the main thread; the autosave
     * timer and the editor callbacks go through it to touch views.
     */
    public Handler handler = new Handler();
    /**
     * Draft store. It must be assigned in onCreate before parseArguments, which looks up the
     * existing draft through it.
     */
    public TopicHistoryCache draftManager;
    public TopicDetailViewModel topicDetailViewModel;
    public GroupModel groupModel;

    /**
     * Passed unchanged from the args bundle into the editor fragment's arguments.
     */
    public String focusPosition;
    public Attachment tempAttachment;//记录上一次，后台获取的附件

    public static final String ARGS_KEY = "args";

    /**
     * Bundle from the Intent's ARGS_KEY extra; parseArguments and loadChapterGroup write the
     * resolved group back into it.
     */
    public Bundle args;
    /**
     * Values for the from extra. Only FROM_GROUP, FROM_FORWARD_SOURCE and FROM_FORWARD_PICTURE
     * have their own branches in parseArguments; any other value takes the final else.
     */
    public static final int FROM_GROUP = 1;
    public static final int FROM_FORWARD_SOURCE = 2;
    public static final int FROM_FORWARD_PICTURE = 3;
    public static final int FROM_FORWARD_ALBUM = 4;

    public String groupClassId;
    public CourseGroupClassItem courseGroupClassItem;

    /**
     * Publish and draft metadata: tags come from the course class item or a reopened draft, and
     * describes and chapterId from a ChapterDiscuss or a draft. folderUuid wins over folderId when
     * both are set.
     */
    public String tags;
    public String forwardContent;
    public String describes;
    public String folderId;
    public String folderUuid = "";

    public static final int REQUEST_CODE_PERMISSION = 61221;
    public static final int REQUEST_CODE_SELECT = 65298;

    /**
     * Existing draft for the edited topic, looked up by account uid, group id, bbs id and topic
     * uuid; historyAttachment is the temp attachment restored from it.
     */
    public TopicHistory topicHistory;
    public Attachment historyAttachment;

    /**
     * Created in initEditorFragment only after storage permission is granted, so it is null before
     * that; dispatchEditorAction checks for this.
     */
    public NoteEditorFragment editorFragment;

    public String folderIdText;

    public Map<String, String> requestParams = new HashMap<>();

    public String chapterId;

    /**
     * When present, supplies chapterId and describes for the publish request.
     */
    public ChapterDiscuss chapterDiscuss;

    /**
     * The left toolbar action behaves like the back key; the right action asks the editor to
     * publish (action 1).
     */
    public CToolbar.ToolbarActionListener toolbarListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar bar, View childView) {
            if (childView == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (childView == rightAction) {
                dispatchEditorAction(1);
            }
        }
    };

    public CToolbar toolbar;
    public AppCompatTextView titleView;
    public ActionView rightAction;

    private void initEmptyState() {

    }

    /**
     * Must run before setupEditor, because updateTitleForMode and updateSendButton use titleView
     * and rightAction.
     */
    private void initView() {
        loadingView = findViewById(R.id.loading_view);
        loadingText = (TextView) findViewById(R.id.tvLoading);
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        titleView = toolbar.getTitleView();
        rightAction = toolbar.getRightAction2();
        rightAction.setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(toolbarListener);
    }

    /**
     * The editor fragment is not created here but from the permission callback in
     * checkStoragePermission; the title and send button state are set right away. rightAction
     * keeps its default text when from is FROM_FORWARD_SOURCE.
     */
    private void setupEditor() {
        initEmptyState();
        checkStoragePermission();
        updateTitleForMode();
        if (from != FROM_FORWARD_SOURCE) {
            rightAction.setActionText(R.string.pcenter_notes_edit_finish);
        }
    }

    /**
     * Handles the result of uploader.submitForm from submitForwardTopic. On success it hides the
     * loading view, closes the forward-selection pages, records forward history and returns
     * RESULT_OK with a success message; on failure it only shows a warning toast.
     */
    private void initForwardListener() {
        uploader.setListener(new GroupForwardLoader.LoadListener() {
            @Override
            public void onSuccess(Result result) {
                setLoadingState(8);
                //关闭转发选择群的界面
                GroupManager.getInstance(CreateTopicActivityNew.this).closeForwardPages();
                // The first selected group decides the record: if it passes isDefaultDeptGroup the
                // selection is recorded as subjects, otherwise as ordinary forwards.
                if (!selectedGroups.isEmpty() && isDefaultDeptGroup(selectedGroups.get(0))) {
                    new ForwardHistoryManager().recordGroupSubjects(CreateTopicActivityNew.this, selectedGroups);
                } else {
                    new ForwardHistoryManager().recordGroupForward(CreateTopicActivityNew.this, selectedGroups);
                }
                // The topic id is read from data.id in the raw JSON and stays 0 when the body has
                // no data object or does not parse.
                long topicId = 0;
                try {
                    JSONObject jsonObject = new JSONObject(result.getRawData());
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        topicId = data.optLong("id");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Falls back to the localized success text when the server message is empty.
                String msg = result.getMessage();
                if (StringUtils3.isEmpty(msg)) {
                    msg = getString(R.string.forward_successful);
                }
                Intent intent = new Intent();
                intent.putExtra("success", msg);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(Result result) {
                String msg = result.getMessage();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "发表失败";
                }
                ToastUtils2.showWarning(CreateTopicActivityNew.this, msg);
            }

            @Override
            public void onLoadEnd() {

            }

            @Override
            public void onLoadStart() {

            }
        });
    }

    /**
     * Builds the editor fragment's arguments, adds the fragment to fl_container, then hooks the
     * editor listener and starts autosave. The fragment must exist before initListener, which
     * calls setListener on it.
     */
    private void initEditorFragment() {
        initToolList();
        Bundle args = new Bundle();
        args.putIntArray("list_tools", toolList);

        EditorData editorData = null;
        if (topic != null) {
            //如果有草稿,取草稿,如果没草稿取主题原有的信息
            if (topicHistory != null) {
                //保存topic的草稿信息
                setTopicEditorData(topicHistory.getTitle()+"",topicHistory.getRtfContent()+"");
                //从topic里面获取正式的dataEditor,没保存前用草稿去备份
                editorData = topic.getEditorData();
            } else {
                editorData = topic.getEditorData();
            }
        }

        // The id of a fresh EditorData becomes the draft key and, for a new topic, the uuid sent
        // to the server; reusing the topic uuid keeps all edits of one topic on a single draft.
        if (editorData == null) {
            editorData = new EditorData();
            //主题存在使用主题Uuid,否则随机生成
            if (topic != null && !TextUtils.isEmpty(topic.getUuid())) {
                editorData.setId(topic.getUuid());
            } else {
                editorData.setId(UUID.randomUUID().toString());
            }
        }

        // A restored temp attachment counts as content, so the send button is enabled before the
        // editor reports any change.
        if (historyAttachment != null) {
            updateSendButton(true);
            args.putParcelable("tempAttachment", historyAttachment);
        }

        args.putString("focusPosition", focusPosition);
        args.putParcelable("editorData", editorData);

        //需要把转发信息带入editorFragment
        if (from == FROM_FORWARD_PICTURE) {
            ArrayList<Attachment> forwardAtts = new ArrayList<>();
            List<Attachment> attachmentList = forwardParams.getAttachmentList();
            // Forwarded attachments pass through the DalneTiaUtils conversion before reaching the
            // editor; they are copied into an ArrayList because putParcelableArrayList needs one.
            List<Attachment> result = DalneTiaUtils.convertDalneTiaAttachmentToVideoAttachment(attachmentList);
            forwardAtts.addAll(result);
            args.putParcelableArrayList("listAttachment", forwardAtts);

            if (pictureList != null) {
                args.putParcelableArrayList("pictureList", pictureList);
            }
            if (!TextUtils.isEmpty(forwardContent)) {
                args.putString("content", forwardContent);
            }
            args.putParcelable("editorData", editorData);
        }

        // commitAllowingStateLoss does not throw when the instance state has already been saved;
        // in that case the add is not kept if the activity is recreated.
        editorFragment = new NoteEditorFragment(args);
        setToolbarListener(editorFragment);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fl_container, editorFragment)
                .commitAllowingStateLoss();

        initListener();

        // Autosave starts only now, once the fragment and its listener exist to answer save
        // requests.
        startAutoSave();

    }

    //编辑讨论的时候从草稿里面找出title和content,并设置给topic,方便草稿和正式内容快速切换判断
    private void setTopicEditorData(String title, String rtfContent) {
        // Replaces the topic's editor data with one that holds the given title and rich content
        // under the topic uuid; initEditorFragment then hands this object to the editor.
        EditorData editorData = new EditorData();
        editorData.setContent(rtfContent);
        editorData.setTitle(title+"");
        editorData.setId(topic.getUuid()+"");
        topic.setEditorData(editorData);
    }

    //1000ms后开始，每3000ms定时保存草稿
    public void startAutoSave() {
        // Each call makes a new Timer. The TimerTask runs on the timer's own thread, so it hands
        // action 2 to the main-thread handler. saveTimer is cancelled by deleteDraft, by the
        // keep-draft menu choice and in onDestroy, and a cancelled Timer cannot be scheduled
        // again.
        saveTimer = new Timer();
        saveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dispatchEditorAction(2);
                    }
                });
            }
        }, 1000, 3000);
    }

    /**
     * Tool ids given to the editor; built once by initToolList and kept afterwards.
     */
    public int[] toolList = null;

    /**
     * Picks the editor tools from the group's permissions. Dept-default groups get the same
     * thirteen tools in both branches. Other groups also get TOOL_SIGN and TOOL_QUIZ when
     * canAddMember is true or the group auth's modifyName is 1. group must be non-null here, which
     * parseArguments ensures by finishing the activity otherwise.
     */
    private void initToolList() {
        if (toolList == null || toolList.length <= 0) {
            if (isDefaultDeptGroup(group)) {
                if (canAddMember() || group.getGroupAuth().getModifyName() == 1) {
                    toolList = new int[]{
                            OperationRepository.TOOL_PICTURE,
                            OperationRepository.TOOL_CAMERA,
                            OperationRepository.TOOL_FILE,
                            OperationRepository.TOOL_VOICE,
                            OperationRepository.TOOL_ATTACH,
                            OperationRepository.TOOL_LINK,
                            OperationRepository.TOOL_TEXT,
                            OperationRepository.TOOL_STYLE,
                            OperationRepository.TOOL_TOPIC,
                            OperationRepository.TOOL_FOLDER,
                            OperationRepository.TOOL_MORE,
                            OperationRepository.TOOL_VIDEO,
                            OperationRepository.TOOL_CLOUD};
                } else {
                    toolList = new int[]{
                            OperationRepository.TOOL_PICTURE,
                            OperationRepository.TOOL_CAMERA,
                            OperationRepository.TOOL_FILE,
                            OperationRepository.TOOL_VOICE,
                            OperationRepository.TOOL_ATTACH,
                            OperationRepository.TOOL_LINK,
                            OperationRepository.TOOL_TEXT,
                            OperationRepository.TOOL_STYLE,
                            OperationRepository.TOOL_TOPIC,
                            OperationRepository.TOOL_FOLDER,
                            OperationRepository.TOOL_MORE,
                            OperationRepository.TOOL_VIDEO,
                            OperationRepository.TOOL_CLOUD};
                }
            } else {
                // Because && binds tighter than ||, this reads as (not default and canAddMember)
                // or modifyName == 1, and in this branch the first test is always true.
                if (!isDefaultDeptGroup(group) && canAddMember() || group.getGroupAuth().getModifyName() == 1) {
                    toolList = new int[]{
                            OperationRepository.TOOL_PICTURE,
                            OperationRepository.TOOL_CAMERA,
                            OperationRepository.TOOL_FILE,
                            OperationRepository.TOOL_VOICE,
                            OperationRepository.TOOL_ATTACH,
                            OperationRepository.TOOL_LINK,
                            OperationRepository.TOOL_TEXT,
                            OperationRepository.TOOL_STYLE,
                            OperationRepository.TOOL_TOPIC,
                            OperationRepository.TOOL_FOLDER,
                            OperationRepository.TOOL_MORE,
                            OperationRepository.TOOL_VIDEO,
                            OperationRepository.TOOL_CLOUD,
                            OperationRepository.TOOL_SIGN,
                            OperationRepository.TOOL_QUIZ};
                } else {
                    toolList = new int[]{
                            OperationRepository.TOOL_PICTURE,
                            OperationRepository.TOOL_CAMERA,
                            OperationRepository.TOOL_FILE,
                            OperationRepository.TOOL_VOICE,
                            OperationRepository.TOOL_ATTACH,
                            OperationRepository.TOOL_LINK,
                            OperationRepository.TOOL_TEXT,
                            OperationRepository.TOOL_STYLE,
                            OperationRepository.TOOL_TOPIC,
                            OperationRepository.TOOL_FOLDER,
                            OperationRepository.TOOL_MORE,
                            OperationRepository.TOOL_VIDEO,
                            OperationRepository.TOOL_CLOUD};
                }
            }
        }
    }

    /**
     * True only for a non-null group whose dept id equals 10000; a null group gives false.
     */
    public boolean isDefaultDeptGroup(Group group) {
        if (group != null && group.getDeptId() == 10000) {
            return true;
        }
        return false;
    }

    public CreateNoteMenu popupWindow;
    /**
     * Back-key menu, reached through loadEditorData case 0. The popup is created once and reused,
     * but the listener is replaced on each call so that it works on the latest EditorData.
     */
    private void showDraftPopup(EditorData data) {
        if (popupWindow == null) {
            popupWindow = new CreateNoteMenu(this);
        }
        popupWindow.setTextOneColor(0xFFFF3B30);
        popupWindow.setListener(new CreateNoteMenu.CreateNoteMenuListener() {
            @Override
            public void onCancel() {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }

            @Override
            public void onTip() { }

            // Discard choice: deletes the draft stored under the editor data id, which also stops
            // autosave. When the screen came from the draft list, the draft loaded at startup is
            // then written back before closing.
            @Override
            public void onTextOne() {
                //删除本地草稿
                deleteDraft(data.getId());
                if (from == Codes.FROM_DRAFT && topicHistory != null) {
                    draftManager.save(topicHistory);
                }
                finish();
            }

            // Keep choice: the timer is cancelled first so no autosave tick follows this save,
            // which is stored with isNormalSave 0. RESULT_CANCELED is returned and a Topic_Draft
            // refresh event is posted.
            @Override
            public void onTextTwo() {
                if (saveTimer != null) {
                    saveTimer.cancel();
                }
                saveDraftLocally(data, false);
                setResult(Activity.RESULT_CANCELED);
                EventBus.getDefault().post(new ChatRefreshEvent("Topic_Draft"));
                finish();
            }
        });
        // Anchored to the fragment's root view, so the editor fragment's view must already exist.
        popupWindow.showAtLocation(editorFragment.getView(), Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().add(popupWindow);
    }

    /**
     * Returns true at the first type 26 entry whose voice part has an empty objectId2, or the
     * first type 29 entry whose video part has an empty objectId2. A null or empty list, or
     * entries that lack that part, give false.
     */
    private boolean hasPendingAttachments(EditorData data) {
        ArrayList<Attachment> attachments = data.getAttachmentList();
        if (attachments != null && !attachments.isEmpty()) {
            Iterator<Attachment> iterator = attachments.iterator();

            while (iterator.hasNext()) {
                Attachment attachment = iterator.next();
                if (attachment.getAttachmentType() == 26) {
                    if (attachment.getAtt_voice() != null && TextUtils.isEmpty(attachment.getAtt_voice().getObjectId2())) {
                        return true;
                    }
                } else if (attachment.getAttachmentType() == 29 && attachment.getAtt_video() != null && TextUtils.isEmpty(attachment.getAtt_video().getObjectId2())) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Wires the editor callbacks. Most are empty; the ones with bodies track tempAttachment,
     * enable the send button, queue uploads, and route the back, publish and save requests through
     * loadEditorData.
     */
    private void initListener() {
        editorFragment.setListener(new NoteEditorFragment.EditorListener() {

            @Override
            public void clearContent() {

            }

            @Override
            public void onEditableChanged(boolean advanced) {

            }

            @Override
            public void hideToolbar() {

            }

            @Override
            public void onClose() {
                // tempAttachment feeds buildTopicHistory, so after this later drafts no longer
                // carry it, and a draft with no title or rich content is not saved at all.
                tempAttachment = null;

            }

            @Override
            public void addAttachment(Attachment attachment) {
                // A null report is ignored, so the previous attachment is kept.
                if (attachment != null) {
                    tempAttachment = attachment;
                }
            }

            @Override
            public void onDraftChanged(final boolean isReady) {
                // The button change goes through the handler so the view is touched on the main
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateSendButton(isReady);
                    }
                });

            }

            @Override
            public void onUploadAttachment(UploadAttachment uploadAttachment) {
                // After 500 ms the temp attachment is dropped, so drafts stop carrying it, and the
                // upload is queued with VoiceUploadManager.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tempAttachment = null;
                        VoiceUploadManager.getInstance(CreateTopicActivityNew.this).enqueueUpload(uploadAttachment);
                    }
                }, 500);
            }

            @Override
            public boolean canLeave() {
                return true;
            }

            @Override
            public void onSubmit() {

            }

            @Override
            public void insertText(int actionType, String param) {

            }

            @Override
            public void onStop() {

            }

            // With isSave and no loaded draft the screen closes at once. With a draft and
            // returnType other than 1, the give-up dialog asks before deleting that draft. Every
            // other case makes the editor check its content again with returnType.
            @Override
            public void onPictureSelected(boolean isSave, int returnType) {
                if (isSave && topicHistory == null) {//没数据直接返回
                    finish();
                } else if (topicHistory != null && returnType != 1) {
                    showGiveUpDialog(topicHistory.getUuid());
                } else {
                    editorFragment.checkContentChange(returnType, true);
                }
            }

            @Override
            public void loadEditorData(EditorData data, boolean isMediaLoading, int actionType) {
                // The codes match dispatchEditorAction: 0 back, 1 publish, 2 autosave. Back and
                // publish ignore a repeat within 500 ms through isFastClick; autosave does not
                // call it.
                switch (actionType) {
                    case 0://返回
                        if (CommonUtils.isFastClick(500)) {
                            return;
                        }
                        showDraftPopup(data);
                        break;
                    case 1://点击发表
                        if (CommonUtils.isFastClick(500)) {
                            return;
                        }
                        // Publishing is refused while the editor reports media still loading, and
                        // then while any voice or video attachment lacks its objectId2; each case
                        // shows a hint and leaves the editor open.
                        if (isMediaLoading) {
                            ToastUtils2.showHint(CreateTopicActivityNew.this, getString(R.string.topiclist_send_wirte));
                            break;
                        }
                        if (hasPendingAttachments(data)) {
                            ToastUtils2.showHint(CreateTopicActivityNew.this, getString(R.string.topiclist_send_topic_files));
                            break;
                        }
                        sendTopic(data);
                        break;
                    case 2://保存草稿
                        saveDraftLocally(data, true);
                        break;
                }
            }
        });
    }


    /**
     * Reads all launch state and returns true when the activity should finish: there is no args
     * bundle, or no group could be resolved with an id or bbs id. It needs draftManager, and on
     * the forward-source path topicDetailViewModel, to be set already.
     */
    private boolean parseArguments() {
        Intent intent = getIntent();
        args = intent.getBundleExtra(ARGS_KEY);
        if (args == null) {
            return true;
        } else{
            group = args.getParcelable(GROUP_INFO_KEY );
            forwardContent = intent.getStringExtra(FORWARD_TEXT_KEY);
            // The topic to edit arrives through TempDataCache instead of the Intent and is removed
            // once taken, so a second read finds nothing.
            Object tempTopic = TempDataCache.getInstance().get(TOPIC_KEY);
            if (tempTopic != null) {
                topic = (Topic) tempTopic;
                TempDataCache.getInstance().remove(TOPIC_KEY);
            }
            focusPosition = args.getString("focusPosition");
            folder = args.getParcelable(FOLDER_KEY );
            if (folder != null) {
                folderId = folder.getId()+"";
                if (!TextUtils.isEmpty(folder.getFolder_uuid())) {
                    folderUuid = folder.getFolder_uuid();
                }
            }
            courseGroupClassItem = args.getParcelable( COURSE_GROUP_CLASS_INFO_KEY);
            if (courseGroupClassItem != null) {
                tags = buildClassTags();
            }
            // Set before the branches below, which may override it with a draft's isEdit flag, or
            // force edit mode on the forward-source path.
            isNewTopic = topic == null;
            from = args.getInt(FROM_KEY);
            chapterDiscuss = args.getParcelable(CHAPTER_DISCUSS_KEY);
            if (chapterDiscuss != null) {
                chapterId = chapterDiscuss.getChapterId();
                describes = chapterDiscuss.getJsonExtra();
            }

            // The draft lookup key is account uid, group id, bbs id and topic uuid, the same tuple
            // that deleteDraft uses; a new topic has no draft here.
            if (group != null && topic != null) {
                //获取草稿实体
                topicHistory = draftManager.getByUuid(AccountManager.getInstance().getAccount().getUid(), group.getId(), group.getBbsid(), topic.getUuid());
            }

            // Both branches restore the same fields: a draft overrides the folder, tags, chapter
            // and describes taken from the bundle and brings back its temp attachment.
            if (from == Codes.FROM_DRAFT) {
                if (topicHistory != null) {
                    folderId = topicHistory.getmFordId();
                    folderUuid = topicHistory.getFolder_uuid();
                    tags= topicHistory.getTags();
                    chapterId = topicHistory.getChapterId();
                    describes = topicHistory.getDescribes();
                    isNewTopic = topicHistory.getIsEdit() == 0;
                    historyAttachment = restoreTempAttachment(topicHistory);
                }
            } else {
                if (topicHistory != null) {
                    folderId = topicHistory.getmFordId();
                    folderUuid = topicHistory.getFolder_uuid();
                    tags= topicHistory.getTags();
                    chapterId = topicHistory.getChapterId();
                    describes = topicHistory.getDescribes();
                    isNewTopic = topicHistory.getIsEdit() == 0;
                    historyAttachment = restoreTempAttachment(topicHistory);
                }
            }
            // FROM_GROUP and the final else both build a bare Group from the id and bbs id extras
            // when no Group parcel was passed, and store it back in args.
            if (from == FROM_GROUP) {
                if (group == null) {
                    //实例group
                    String gid = args.getString(GROUP_ID_KEY);
                    String gbbsid = args.getString(GROUP_BBS_ID_KEY);
                    group = new Group();
                    group.setId(gid);
                    group.setBbsid(gbbsid);
                    args.putParcelable(GROUP_INFO_KEY, group);
                }
            } else if (from == FROM_FORWARD_SOURCE) {
                // Forward-source opens in edit mode on a topic shell with the given uuid and id;
                // loadTopicDetail then fills it asynchronously.
                isNewTopic = false;
                if (topic == null) {
                    topic = new Topic();
                }
                String topicId = args.getString(TOPIC_ID_KEY);
                uuid = args.getString(UUID_KEY);
                topic.setUuid(uuid + "");
                // topicId must be a numeric string, because Long.valueOf throws
                // NumberFormatException on null or any other text.
                topic.setId(Long.valueOf(topicId));
                loadTopicDetail();
            } else if (from == FROM_FORWARD_PICTURE) {
                // Only this path creates the uploader and its listener. The group is taken from
                // the selection only when exactly one group was chosen.
                uploader = new GroupForwardLoader(this);
                groupTopicHelper = new ForwardHistoryManager();
                initForwardListener();
                forwardParams = args.getParcelable("forwardParams");
                selectedGroups = args.getParcelableArrayList("selectedGroups");
                pictureList = args.getParcelableArrayList("pictureList");
                if (selectedGroups != null && selectedGroups.size() == 1) {
                    group = selectedGroups.get(0);
                }
            } else {
                //假如群组不存在,另外生成一个群组
                if (group == null) {
                    String gid = args.getString(GROUP_ID_KEY);
                    String gbbsid = args.getString(GROUP_BBS_ID_KEY);
                    group = new Group();
                    group.setId(gid);
                    group.setBbsid(gbbsid);
                    args.putParcelable(GROUP_INFO_KEY, group);
                }
            }
            // Final guard: a group with neither an id nor a bbs id is treated the same as no
            // group.
            if (group == null) {
                return true;
            } else {
                if (TextUtils.isEmpty(group.getId()) && TextUtils.isEmpty(group.getBbsid())) {
                    return true;
                }
            }

            return false;

        }
    }

    /**
     * Looks up the chapter's group by its bbs id. On a result of 1 it stores the group in the
     * field and in args and runs setupEditor; any other result finishes the activity. A failed
     * resource or null data leaves the screen as it is.
     */
    private void loadChapterGroup() {
        GroupSearchRepository.getInstance().findGroups(chapterDiscuss.getBbsid(), 256, new HashMap<>())
                .observe(this, new Observer<Resource2<TData<Group>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<Group>> resource) {
                if (resource.isSuccess()) {
                    if (resource.data != null) {
                        if (resource.data.getResult() == 1) {
                            Group data = resource.data.getData();
                            if (data == null) {
                                finish();
                            }
                            group = data;
                            args.putParcelable(GROUP_INFO_KEY, group);
                            setupEditor();
                        } else {
                            finish();
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches the group again and merges it into selectedGroups: an entry with the same id is
     * replaced in place and keeps its isCreater flag, and otherwise the group is appended. The
     * local variable named group hides the field, so the field is not changed.
     */
    private void loadGroupInfo() {
        LiveData<Resource2<TData<Group>>> liveData = groupModel.getGroupList(this.groupClassId, group.getId(), 0x0100, null);
        liveData.observe(this, new Observer<Resource2<TData<Group>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<Group>> resource) {
                if (resource.isSuccess()
                        && (resource.data != null && resource.data.getResult() == 1)) {
                    Group group = resource.data.getData();
                    boolean isExist = false;
                    for (int i = 0; i < selectedGroups.size(); i++) {
                        Group group1 = selectedGroups.get(i);
                        if (group.getId().equals(group1.getId())) {
                            isExist = true;
                            selectedGroups.remove(group1);
                            group.setIsCreater(group1.getIsCreater());
                            selectedGroups.add(i, group);
                            break;
                        }
                    }
                    if (!isExist) {
                        selectedGroups.add(group);
                    }
                    if (selectedGroups != null) {
                        selectedGroups.size();
                    }
                }
            }
        });
    }

    /**
     * 0 shows the publishing overlay, disables send and hides the keyboard; any other value, such
     * as the 8 that callers pass, enables send and hides the overlay.
     */
    private void setLoadingState(final int type) {
        if (type == 0) {
            loadingText.setText(R.string.add_topic_tip);
            updateSendButton(false);
            hideKeyboard();
            showLoading();
        } else {
            updateSendButton(true);
            hideLoadingView();
        }
    }



    /**
     * Returns null when the draft has no stored temp attachment. For type 26 with a non-empty
     * local file, the voice part's file length and duration are refreshed from that file; for
     * example, a 65400 ms recording sets the voice length to 65.
     */
    private Attachment restoreTempAttachment(TopicHistory topicHistory) {
        Attachment result = null;
        if (!StringUtils3.isBlank(topicHistory.getTempAttachment_str())) {
            result = topicHistory.getTempAttachment();
            if (result.getAttachmentType() == 26) {
                String localPath = result.getAtt_voice().getLocal_Path();
                if (!StringUtils3.isBlank(localPath)) {
                    File file = new File(localPath);
                    if (file.exists() && file.length() > 0) {
                        result.getAtt_voice().setFileLength(file.length());
                        long length = getVoiceDuration(file);
                        result.getAtt_voice().setVoiceLength(length);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Gives the duration in whole seconds, rounded down (for example, 2999 ms gives 2). Returns 0
     * when the file cannot be read. The MediaPlayer is released before returning.
     */
    private long getVoiceDuration(File file) {
        int seconds = 0;
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(file.getPath());
            mediaPlayer.prepare();
            seconds = mediaPlayer.getDuration() / 1000;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mediaPlayer.release();
        }
        return seconds;
    }

    /**
     * Maps the editor's toolbar hooks to web pages: canRecord opens the bbs page, canSave the
     * punch page and canPreview the question page. Each returns true, and the page's result comes
     * back in onActivityResult.
     */
    private void setToolbarListener(NoteEditorFragment editorFragment) {
        editorFragment.setToolbarState(new NoteEditorFragment.ToolbarState() {
            @Override
            public boolean canRecord() {
                CreateTopicActivityNew.this.openBbsPage();
                return true;
            }

            @Override
            public boolean canSave() {
                CreateTopicActivityNew.this.openPunchPage();
                return true;
            }

            @Override
            public boolean canPreview() {
                CreateTopicActivityNew.this.openQuestionPage();
                return true;
            }
        });
    }


    /**
     * The URL is built from mobileLearnUrl with the account puid and the group id, and the post
     * fields from buildPostFields go with it.
     */
    private void openQuestionPage() {
        WebViewerParams params = new WebViewerParams();
        String format = String.format(ServerUrls.mobileLearnUrl + "testPaper/preAddQuestion?uid=%s&appType=6&notFromGroupCreateActive=false&groupId=%s"
                , AccountManager.getInstance().getAccount().getPuid()
                , group.getId());
        params.setUrl(format);
        params.setUseClientTool(1);
        params.setPostFields(buildPostFields());
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CODE_QUESTION);
    }

    private void openPunchPage() {
        WebViewerParams params = new WebViewerParams();
        // String.format with no arguments returns the text unchanged; this page gets no post
        // fields.
        String format = String.format("https://service.example/punch/add");
        params.setUrl(format);
        params.setUseClientTool(1);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CODE_PUNCH);
    }

    /**
     * The URL stays empty when there is no group or its bbs id is empty.
     */
    private void openBbsPage() {
        WebViewerParams params = new WebViewerParams();
        String url = "";
        if (group != null && !StringUtils3.isEmpty(group.getBbsid())) {
            url = ApiUrls2.getSignView(this, 6, group.getBbsid(), group.getId());
        }
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setPostFields(buildPostFields());
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CODE_BBS);
    }

    /**
     * Action 1 asks the editor to check its content for publishing, passing whether the screen
     * came from the draft list. Every other code goes to attachByType, as 0 for back and 2 for
     * autosave do. Nothing happens before the fragment exists.
     */
    private void dispatchEditorAction(int mediaType) {
        if (editorFragment != null) {
            if (mediaType == 1) {
                editorFragment.checkContentChange(mediaType, from == Codes.FROM_DRAFT);
            } else {
                editorFragment.attachByType(mediaType);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        topicDetailViewModel = ViewModelProviders.of(this)
                .get(TopicDetailViewModel.class);
        groupModel = ViewModelProviders.of(this)
                .get(GroupModel.class);
        // Must be set before parseArguments, which reads drafts through it.
        draftManager = TopicHistoryCache.getInstance(this);
        setContentView(R.layout.activity_crt_topic_new);

        // Views are bound before setupEditor, which sets the title and the send button through
        // them.
        initView();

        StatusBarHelper.with(this).setLightMode(false);

        // true means the launch state is unusable, so the screen closes before any editor is
        // built.
        if (parseArguments()) {
            finish();
            return;
        }

        setupEditor();

    }

    /**
     * True only when the group exists and its auth's addMem equals 1.
     */
    public boolean canAddMember() {
        if (group != null && group.getGroupAuth().getAddMem() == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requests the topic body sized to the screen width minus 24 dp; for example, if dp2px turns
     * 24 dp into 72 px on a 1080 px screen, the width sent is 1008. On a result of 1 the body is
     * copied into topic and the editor data is rebuilt from the loaded title and content.
     */
    private void loadTopicDetail() {
        HashMap<String, Object> queries = new HashMap<>();
        int screenWidth = DisplayUtils.getScreenWidth(this) - DisplayUtils.dp2px(this, 24);
        LiveData<TData<TopicBody>> liveData = topicDetailViewModel
                .getTopicBody(String.valueOf(topic.getId()), topic.getUuid(), screenWidth, queries);
        liveData.observe(this, new Observer<TData<TopicBody>>() {
            @Override
            public void onChanged(@Nullable TData<TopicBody> data) {
                if (data.getResult() == 1) {
                    TopicBody topicBody = data.getData();
                    copyTopicBody(topicBody, topic);
                    //设置topic中的EditData，防止被随意去掉内容
                    setTopicEditorData(topic.getTitle()+"",topic.getContent()+"");
                }
            }
        });

    }

    /**
     * topic没有setTopicBody，需要先加载信息过来
     */
    private void copyTopicBody(TopicBody topicBody, Topic topic) {
        // Copies the loaded body's fields onto the topic, id and uuid included, so the shell made
        // in parseArguments takes the server's values.
        topic.setTopicBody(topicBody);
        topic.setChoice(topicBody.getChoice());
        topic.setContent(topicBody.getText_content());
        topic.setContent_imgs(topicBody.getImg_data());
        topic.setCreaterId(topicBody.getCreaterId());
        topic.setCreaterName(topicBody.getCreaterName());
        topic.setCreate_time(topicBody.getCreate_time());
        topic.setId(topicBody.getId());
        topic.setIsPraise(topicBody.getIsPraise());
        topic.setPhoto(topicBody.getPhoto());
        topic.setPraise_count(topicBody.getPraise_count());
        topic.setReply_count(topicBody.getReply_count());
        topic.setTitle(topicBody.getTitle());
        topic.setTop(topicBody.getTop());
        topic.setCreaterFacility(topicBody.getCreaterFacility());
        topic.setIsRepost(topicBody.getIsRepost());
        topic.setType(topicBody.getType());
        topic.setAttachment(topicBody.getAttachment());
        topic.setReadPersonCount(topicBody.getReadPersonCount());
        topic.setShareUrl(topicBody.getShareUrl());
        topic.setUserAuth(topicBody.getUserAuth());
        topic.setScore(topicBody.getScore());
        topic.setUuid(topicBody.getUuid());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The three web-page request codes are handled alike: on RESULT_OK an attachmentList
        // extra, when present, is added to the editor. Other result codes are ignored, and only
        // unmatched request codes reach super.
        if (requestCode == REQUEST_CODE_QUESTION) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    if (data != null) {
                        ArrayList<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                        if (attachmentList != null) {
                            editorFragment.addAttachments(attachmentList);
                        }
                    }
                    break;
            }
        }else if (requestCode == REQUEST_CODE_BBS) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    if (data != null) {
                        ArrayList<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                        if (attachmentList != null) {
                            editorFragment.addAttachments(attachmentList);
                        }
                    }
                    break;
            }
        } else if (requestCode == REQUEST_CODE_PUNCH) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    if (data != null) {
                        ArrayList<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                        if (attachmentList != null) {
                            editorFragment.addAttachments(attachmentList);
                        }
                    }
                    break;
            }
        } else {

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns a LinkedHashMap with one entry, data, whose value is the JSON text {"general":0}.
     */
    public HashMap<String, String> buildPostFields() {
        HashMap<String, String> params = new LinkedHashMap<>();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("general", 0);
            params.put("data", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }



    /**
     * 更新标题模式
     */
    private void updateTitleForMode() {
        // A new topic starts with send disabled until the editor reports content; an edit starts
        // with it enabled.
        if (isNewTopic) {
            titleView.setText(getString(R.string.topiclist_createTopic));
            updateSendButton(false);
        } else {
            toolbar.getTitleView().setText(getString(R.string.topiclist_editTopic));
            updateSendButton(true);
        }
    }

    /**
     * Enabled shows blue text and disabled shows grey text, both on a transparent background.
     */
    private void updateSendButton(boolean isEnable) {
        rightAction.setBackgroundColor(Color.TRANSPARENT);
        rightAction.setEnabled(isEnable);
        if (isEnable) {
            rightAction.setTextColor(0xFF0099FF);
        } else {
            rightAction.setTextColor(0xFF666666);
        }
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    public void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); //隐藏键盘
        }
    }

    /**
     * Publishes the editor content. It shows the loading state first and undoes it on each early
     * exit. The params carry the bbs id, uuid, folder, tags, chapter fields, the plain text with
     * blank lines trimmed and the attachment list string; rich content, when present, is converted
     * to server HTML before sendTopicRequest is called.
     */
    private void sendTopic(EditorData data) {
        setLoadingState(0);
        HashMap<String, Object> params = new HashMap<>();
        // Stops only when title and content are both empty strings; attachments alone do not count
        // here.
        if (TextUtils.isEmpty(data.getTitle() + "") && TextUtils.isEmpty(data.getContent() + "")) {
            ToastUtils2.showToast(this, "内容/文字/附件不能同时为空");
            setLoadingState(8);
            return;
        }
        params.put("bbsid", group.getBbsid());
        // A new topic sends the editor data id, which is also its draft key, so the draft deleted
        // after success is this one; an edit sends the topic's own uuid.
        if (isNewTopic) {
            params.put("uuid", data.getId());
        } else {
            if (topic != null) {
                params.put("uuid", topic.getUuid());
            }
        }
        // Only one folder field is sent: folder_uuid when it is set, otherwise folderId.
        if (!TextUtils.isEmpty(folderUuid)) {
            params.put("folder_uuid", folderUuid);
        } else if(!TextUtils.isEmpty(folderId)) {
            params.put("folderId", folderId);
        }
        if (!TextUtils.isEmpty(tags)) {
            params.put("tags", tags);
        }
        // describes is sent only together with a chapterId, even when describes is null.
        if (!TextUtils.isEmpty(chapterId)) {
            params.put("chapterId", chapterId);
            params.put("describes", describes);
        }
        params.put("isRtf", "1");
        params.put("topicTitle", data.getTitle() + "");
        params.put("topicContent", trimBlankLines(data.getText() + ""));
        params.put("attachment", data.getAttachmentListStr() == null ? "" : data.getAttachmentListStr());
        // Without rich content, rtf_content and files_url are both sent empty and no conversion
        // runs.
        if (TextUtils.isEmpty(data.getContent())) {
            params.put("rtf_content", "");
            params.put("files_url", "");
            sendTopicRequest(params, data);
        } else {
            // onConverted may arrive later, so params and data are captured and the request is
            // built then. Image paths in files are filtered and joined by joinImageUrls.
            CommonHtmlEditorManager.getInstance(this).convertToServerData(data.getContent(), new CommonHtmlEditorManager.ConvertCallback() {
                @Override
                public void onConverted(String html, final List<String> files) {
                    params.put("rtf_content", html + "");
                    if (files.size() > 0) {
                        String imgUrls = joinImageUrls(files);
                        params.put("files_url", imgUrls);
                    } else {
                        params.put("files_url", "");
                    }
                    sendTopicRequest(params, data);
                }

                // Failure restores the send button and leaves the editor open.
                @Override
                public void onFailed() {
                    setLoadingState(8);
                    updateSendButton(true);
                    ToastUtils2.showToast(CreateTopicActivityNew.this, "转换失败");
                }
            });
        }
    }

    /**
     * Drops the newline after each empty line and keeps it after non-empty ones; the last piece is
     * appended without one. For example "a\n\nb" splits into a, empty, b and becomes "a\nb", and
     * "\n\na" becomes "a". String.split also drops trailing empty pieces, so "a\n\n" becomes "a".
     */
    private String trimBlankLines(String text) {
        StringBuffer sb = new StringBuffer();
        String[] split = text.split("\n");
        for (int i = 0; i < split.length; i++) {
            String s = split[i];
            if (i == split.length - 1) {
                sb.append(s);
                break;
            }
            if (!TextUtils.isEmpty(s)) {
                sb.append(s + "\n");
            } else {
                sb.append(s);
            }
        }
        return String.valueOf(sb);
    }

    /**
     * Removes from the given list every entry that does not contain http, stepping i back after
     * each removal so the next entry is not skipped, then joins the rest with semicolons. For
     * example [httpA, fileB, httpC] becomes httpA;httpC, and a list with no http entry gives the
     * empty string. The caller's list is changed.
     */
    private String joinImageUrls(List<String> imgUrls) {
        for (int i = 0; i < imgUrls.size(); i++) {
            String url = imgUrls.get(i);
            if (!url.contains("http") && !url.contains("https")) {
                imgUrls.remove(url);
                --i;
            }
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < imgUrls.size(); i++) {
            String s = imgUrls.get(i);
            if (i == imgUrls.size() - 1) {
                stringBuffer.append(s);
            } else {
                stringBuffer.append(s + ";");
            }
        }

        return String.valueOf(stringBuffer);
    }

    /**
     * Builds one AlbumItem per image URL in the editor data and passes them, with the group, topic
     * and attachment list, to RedPacketSender. A new topic has no Topic object, so one is made
     * from the returned topic id, title and describe text; an existing topic is used as it is.
     */
    private void sendWithAlbum(EditorData data, long tid) {
        List<AlbumItem> items = new ArrayList<>();
        if (data != null) {
            if (data.getImgList() != null) {
                for (int i = 0; i < data.getImgList().size(); i++) {
                    AlbumItem item = new AlbumItem();
                    item.setMediaUrl(data.getImgList().get(i));
                    items.add(item);
                }
            }
            if (topic == null) {
                topic = new Topic();
                topic.setId(tid);
                topic.setTitle(data.getTitle() + "");
                topic.setContent(data.getDescribe() + "");
            }
            RedPacketSender.sendGroupTopicRedPapers(group, topic, items, data.getAttachmentList());
        }
    }

    /**
     * Posts params either as a new topic or as a modify of the existing topic's uuid, as
     * isNewTopic decides. Each observer clears the loading state on any response, then on a result
     * of 1 deletes the draft, runs sendWithAlbum, posts refresh events and closes the screen.
     */
    private void sendTopicRequest(Map<String, Object> params, EditorData editorData) {

        //新主题
        if (isNewTopic) {
            LiveData<TData<TopicEditResult>> liveData = topicDetailViewModel
                    .editTopic(params);
            liveData.observe(this, new Observer<TData<TopicEditResult>>() {
                @Override
                public void onChanged(@Nullable TData<TopicEditResult> data) {
                    setLoadingState(8);
                    // The draft is deleted only after the server accepts the post. On failure the
                    // draft, and the autosave timer, stay as they are so the user can retry. A
                    // network error arrives as null.
                    if (data != null && data.getResult() == 1) {
                        EventBus.getDefault().post(new ChatRefreshEvent("all"));
                        deleteDraft(editorData.getId());
                        if (data.getData() != null) {
                            sendWithAlbum(editorData, data.getData().getTopicId());
                        }
                        // A forward from pictures also records the target group in forward
                        // history, tagged with the course class when there is one, and returns
                        // RESULT_OK with a success message.
                        if (from == FROM_FORWARD_PICTURE) {
                            ToastUtils2.showText(CreateTopicActivityNew.this, getString(R.string.forward_successful));
                            String msg = data.getMsg();
                            if (StringUtils3.isEmpty(msg)) {
                                msg = getString(R.string.forward_successful);
                            }
                            if (courseGroupClassItem != null) {
                                group.setCourseTag(courseGroupClassItem);
                            }
                            groupTopicHelper.forwardGroup(CreateTopicActivityNew.this, group);
                            Intent intent = new Intent();
                            intent.putExtra("success", msg);
                            setResult(Activity.RESULT_OK, intent);
                        } else {
                            ToastUtils2.showText(CreateTopicActivityNew.this, data.getMsg() + "");
                        }
                        finish();
                    } else if (data == null) {
                        ToastUtils2.showText(CreateTopicActivityNew.this, R.string.network_exception);
                    } else {
                        ToastUtils2.showText(CreateTopicActivityNew.this, data.getErrorMsg());
                    }
                }
            });

        } else {
            //编辑
            if (topic != null) {
                // Edits need the topic, whose uuid is the key for modifyTopic.
                LiveData<TData<TopicEditResult>> liveData = topicDetailViewModel
                        .modifyTopic(topic.getUuid(), params);
                liveData.observe(this, new Observer<TData<TopicEditResult>>() {
                    @Override
                    public void onChanged(@Nullable TData<TopicEditResult> data) {
                        setLoadingState(8);
                        if (data.getResult() == 1) {
                            deleteDraft(editorData.getId());
                            if (data.getData() != null) {
                                sendWithAlbum(editorData, data.getData().getTopicId());
                            }
                            // Besides the chat refresh, an edit also posts
                            // TopicBodyLoadedEvent(0).
                            EventBus.getDefault().post(new TopicBodyLoadedEvent(0));
                            EventBus.getDefault().post(new ChatRefreshEvent("all"));
                            ToastUtils2.showText(CreateTopicActivityNew.this, data.getMsg() + "");
                            finish();
                        } else {
                            ToastUtils2.showText(CreateTopicActivityNew.this, data.getErrorMsg());
                        }
                    }
                });
            }
        }
    }


    /**
     * Autosave timer from startAutoSave; null until the editor is built.
     */
    public Timer saveTimer;
    /**
     * 本地未保存草稿
     */
    private void saveDraftLocally(EditorData data, boolean isNormalSave) {
        // A null history means there is nothing worth saving, so no draft is written; otherwise it
        // is stored asynchronously under its uuid.
        TopicHistory history = buildTopicHistory(data, isNormalSave);
        if (history != null) {
            draftManager.saveAsync(history);
        }
    }

    /**
     * Confirm deletes the draft with the given uuid and closes the screen; cancel only closes the
     * dialog.
     */
    private void showGiveUpDialog(String uuid) {
        //提示
        final CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessageText(getString(R.string.topiclist_nothing_hint_give));
        dialog.setCancelButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmButton(getString(R.string.topiclist_nothing_hint_giveUp), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                dialog.dismiss();
                CreateTopicActivityNew.this.deleteDraft(uuid);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Cancels autosave first, even when no draft exists, so no tick can write the draft back after
     * it is deleted. Deletes only when a draft exists for the current account, group id, bbs id
     * and uuid; group must be non-null.
     */
    private void deleteDraft(String uuid) {
        if (saveTimer != null) {
            saveTimer.cancel();
        }
        if (draftManager.exist2(AccountManager.getInstance().getAccount().getUid(),
                group.getId(),
                group.getBbsid(),
                uuid)) {
            draftManager.deleteByGroupAndUuid(AccountManager.getInstance().getAccount().getUid(),
                    group.getId(),
                    group.getBbsid(),
                    uuid);
        }
    }

    /**
     * Snapshots the editor as a draft. Returns null when the title and rich content are empty and
     * there is no temp attachment. The uuid is the editor data id, and isEdit is 0 for a new topic
     * and 1 otherwise, which parseArguments turns back into isNewTopic when the draft is reopened.
     */
    private TopicHistory buildTopicHistory(EditorData data, boolean isNormalSave) {
        String topicTitle = data.getTitle();
        String rtfContent = data.getContent();
        String noteContent = data.getNoteContent();
        if (TextUtils.isEmpty(topicTitle) && TextUtils.isEmpty(rtfContent) && tempAttachment == null) {
            return null;
        }
        String attachments = "";
        if (data.getAttachmentList() != null) {
            attachments = JsonParser.getInstance().toJson(data.getAttachmentList());
        }
        TopicHistory topicHistory = new TopicHistory();
        topicHistory.setUid(AccountManager.getInstance().getAccount().getUid());
        topicHistory.setTitle(topicTitle);
        topicHistory.setContent(trimBlankLines(data.getText() + ""));
        topicHistory.setNoteContent(noteContent);
        topicHistory.setGroupId(group.getId());
        topicHistory.setGroupBBSId(group.getBbsid());
        topicHistory.setAttachments(attachments);
        topicHistory.setTempAttachment(tempAttachment);
        topicHistory.setRtfContent(rtfContent);
        topicHistory.setUuid(data.getId());
        topicHistory.setmFordId(folderId);
        topicHistory.setFolder_uuid(folderUuid);
        topicHistory.setTags(tags);
        topicHistory.setDescribes(describes);
        topicHistory.setChapterId(chapterId);
        // 1 for timer saves and 0 for the keep-draft menu choice.
        if (isNormalSave) {
            topicHistory.setIsNormalSave(1);
        } else {
            topicHistory.setIsNormalSave(0);
        }
        topicHistory.setIsRtf(1);
        topicHistory.setIsEdit(isNewTopic ? 0 : 1);
        return topicHistory;
    }

    /**
     * The editor is built only on a grant; a refusal shows a toast and closes the screen, so no
     * draft is made.
     */
    private void checkStoragePermission() {
        new PermissionRequester(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(isGranted -> {
                    if (isGranted) {
                        initEditorFragment();
                    } else {
                        ToastUtils2.showRes(this, R.string.public_permission_external_storage_failed);
                        finish();
                    }
                });
    }

    /**
     * Does not call super: back is sent to the editor as action 0, which leads to the draft menu,
     * so the screen closes only through that menu, the give-up dialog or a successful publish.
     */
    @Override
    public void onBackPressed() {
        KeyboardUtils.hide(getCurrentFocus());
        dispatchEditorAction(0);//点击了返回按钮
    }

    @Override
    public void onPause() {
        super.onPause();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KeyboardUtils.hide(getCurrentFocus());
        // Stops the autosave timer so its thread no longer posts save requests after the screen is
        // destroyed.
        if (saveTimer != null) {
            saveTimer.cancel();
        }
    }


    /**
     * Used as the topic tags when a course class item was passed in.
     */
    private String buildClassTags() {
        return ClassIdHelper.buildKey(courseGroupClassItem, 0);
    }


    /*************************************************直接转发功能********************************************************/
    private void submitForwardTopic(EditorData data) {
        // Builds the direct forward form: title and plain text, a SourceInfo of type 1, and a
        // destination of type 1 with one SourceCircle per non-null selected group, all sharing the
        // editor data id as uuid. Rich content is converted first so that image URLs can go in
        // files_url; the uploader's result reaches the listener from initForwardListener.
        setLoadingState(0);
        FormParams4Group params = new FormParams4Group();
        String title = data.getTitle() + "";
        params.setTitle(title);
        String content = data.getText() + "";
        params.setContent(content);
        SourceInfo sourceInfo = buildSourceInfo(forwardParams, 1);
        if (sourceInfo == null) {
            ToastUtils2.showWarning(this, "发表失败");
            return;
        }
        params.setSourceInfo(sourceInfo);
        DestinationInfo4Group destinationInfo4Group = new DestinationInfo4Group();
        destinationInfo4Group.setSource_type(forwardParams.getSourceType());
        destinationInfo4Group.setType(1);
        List<SourceCircle> sourceCircles = new ArrayList<>();
        for (Group group : selectedGroups) {
            if (group == null) {
                continue;
            }
            SourceCircle sourceCircle = new SourceCircle();
            sourceCircle.setCircleId(group.getId());
            sourceCircle.setUuid(data.getId() + "");
            sourceCircles.add(sourceCircle);
        }
        destinationInfo4Group.setSource_circles(sourceCircles);
        params.setDestinationInfo(destinationInfo4Group);
        if (!TextUtils.isEmpty(data.getContent())) {
            CommonHtmlEditorManager.getInstance(this).convertToServerData(data.getContent(), new CommonHtmlEditorManager.ConvertCallback() {
                @Override
                public void onConverted(String html, final List<String> files) {
                    if (files.size() > 0) {
                        String imgUrls = joinImageUrls(files);
                        params.setFiles_url(imgUrls);
                    }
                    uploader.submitForm(params);
                }

                @Override
                public void onFailed() {
                    ToastUtils2.show(CreateTopicActivityNew.this, R.string.image_convert_failed_toast);
                }
            });
        } else {
            uploader.submitForm(params);
        }
    }

    /**
     * Fills source_type and attachments from forwardParams, then sets the circle, creator and
     * topic ids by type: 1 reads the source topic and its group, 7 the group creator, 2 the note's
     * notebook and creator, 8 the notice creator and id, and 9, 11 and 18 the source user's uid,
     * or the current account's uid when there is no user. Types 3, 4, 5, 6, 16 and 17 set all
     * three to null; other types leave them unset.
     */
    public SourceInfo buildSourceInfo(ForwardParams forwardParams, int infoType){
        SourceInfo sourceInfo = new SourceInfo();
        sourceInfo.setType(infoType);
        int type = forwardParams.getSourceType();
        sourceInfo.setSource_type(type);
        List<Attachment> attachmentList = getForwardAttachments();
        sourceInfo.setAttachment(attachmentList);

        if(type == 1){
            sourceInfo.setSource_circles(forwardParams.getSourceData().getTopic().getGroup().getId());
            sourceInfo.setSource_createrId(forwardParams.getSourceData().getTopic().getCreaterId() +"");
            sourceInfo.setSource_topicId(forwardParams.getSourceData().getTopic().getId() +"");
        }else if(type == 7){
            sourceInfo.setSource_circles(null);
            sourceInfo.setSource_createrId(forwardParams.getSourceData().getGroup().getCreaterId());
            sourceInfo.setSource_topicId(null);
        }else if(type == 2){
            sourceInfo.setSource_circles(forwardParams.getSourceData().getNoteInfo().getNotebookCid());
            sourceInfo.setSource_createrId(forwardParams.getSourceData().getNoteInfo().getCreaterId());
            sourceInfo.setSource_topicId(null);
        }else if(type == 3 || type == 4 || type == 6 || type == 5){
            sourceInfo.setSource_circles(null);
            sourceInfo.setSource_createrId(null);
            sourceInfo.setSource_topicId(null);
        }else if(type == 17){
            sourceInfo.setSource_circles(null);
            sourceInfo.setSource_createrId(null);
            sourceInfo.setSource_topicId(null);
        }else if(type == 16){
            sourceInfo.setSource_circles(null);
            sourceInfo.setSource_createrId(null);
            sourceInfo.setSource_topicId(null);
        }else if(type == 8){
            sourceInfo.setSource_circles(null);
            sourceInfo.setSource_createrId(forwardParams.getSourceData().getNoticeInfo().getCreaterPuid() + "");
            sourceInfo.setSource_topicId(forwardParams.getSourceData().getNoticeInfo().getId() + "");
        }else if(type == 9){
            sourceInfo.setSource_circles(null);
            Account myAccount = forwardParams.getSourceData().getUser();
            if (myAccount == null) {
                myAccount = AccountManager.getInstance().getAccount();
            }
            sourceInfo.setSource_createrId(myAccount.getUid());
            sourceInfo.setSource_topicId(null);
        }else if(type == 11){
            sourceInfo.setSource_circles(null);
            Account myAccount = forwardParams.getSourceData().getUser();
            if (myAccount == null) {
                myAccount = AccountManager.getInstance().getAccount();
            }
            sourceInfo.setSource_createrId(myAccount.getUid());
            sourceInfo.setSource_topicId(null);
        }else if(type == 18){
            sourceInfo.setSource_circles(null);
            Account myAccount = forwardParams.getSourceData().getUser();
            if (myAccount == null) {
                myAccount = AccountManager.getInstance().getAccount();
            }
            sourceInfo.setSource_createrId(myAccount.getUid());
            sourceInfo.setSource_topicId(null);
        }
        return sourceInfo;
    }

    /**
     * Returns forwardParams' own attachment list, which may be null.
     */
    public List<Attachment> getForwardAttachments() {
        List<Attachment> attachmentList = forwardParams.getAttachmentList();
        List<Attachment> forwardAtts = new ArrayList<>();
        if (attachmentList != null) {
            forwardAtts.addAll(attachmentList);
        }
        return attachmentList;
    }

}
