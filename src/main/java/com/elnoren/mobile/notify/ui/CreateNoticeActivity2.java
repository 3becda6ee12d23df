package com.elnoren.mobile.notify.ui;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.alibaba.android.arouter.launcher.ARouter;
import app.net.http2.StringUtils3;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttRemind;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.mobile.notify.widget.CreateNoticeListView;
import com.elnoren.mobile.notify.widget.ViewNoticeReceiver;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.common.AlbumItem;
import app.misavio.settings.ApiUrls;
import app.attachment.popup.AttachmentHelper;
import app.base2.Codes;
import app.base2.ThreadPools;
import app.chat.adapter.AttachPopup;
import app.chat.adapter.ExpressionInputCallback;
import app.chat.adapter.VoiceInputFragment;
import app.course.list.ResourceManager;
import app.group.select.GroupSelectorHelper;
import app.media.AlbumDataManager;
import app.util2.SharedPrefs;
import app.contacts.select2.NoticeDraftSync;
import notice.db.DraftNoticeDao;
import notice.db.NotifyHistoryDao;
import app.notice.event.DraftChangedEvent;
import notice.folder.edit.NoticeItemAdapter;
import app.notice.popup.DraftMenuPopup;
import app.notice.popup.EditDraftMenuPopup;
import app.search.ui.BaseChatActivity;
import app.core.util.KeyboardUtils;
import app.net.http2.StringUtils2;
import app.core.editor.record.VoiceRecordFragment;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.greenrobot.eventbus.EventBus;

// Screen for composing a notice or a letter, including replies and drafts.
public class CreateNoticeActivity2 extends BaseChatActivity implements View.OnClickListener, ExpressionInputCallback, VoiceRecordFragment.RecordCallback {
    public static final int REQUEST_CODE_PERSON = 65300;
    public static final int REQUEST_CODE_RESOURCE = 65320;
    public static final int REQUEST_ADD_REMIND = 62247;
    public static final int REQUEST_CODE_PICK = 101;
    public static final int MODE_DEFAULT = 1;
    public static final int MODE_EDIT = 1;
    public static final int REQUEST_CODE_PICK_ALBUM = 65313;
    public static final int REQUEST_CODE_SELECT_BITMAP = 65314;
    public static final int REQUEST_CODE_CLOUD = 65315;
    public static final int REQUEST_CODE_WEB = 65317;
    public static final int REQUEST_CODE_CONTACT = 65318;
    public static final int REQUEST_CODE_ATTACHMENT = 65319;
    public static final int REQUEST_CODE_GROUP = 65320;
    public static final int REQUEST_CODE_IMAGE = 65346;
    public static final int REQUEST_CODE_DRAFT = 61222;
    public static final int REQUEST_CHOOSE_FILE = 61252;
    public static final int REQUEST_CODE_SELECT = 65366;
    public static final int REQUEST_CODE_FORWARD = 65376;
    public static final int REQUEST_CODE_LOCATION = 65381;
    public static final int REQUEST_CODE_FILE = 61224;
    public static int imageCount;
    public static final int MAX_LIST_SIZE = 6;
    public static final int MAX_IMAGE_SIZE = 1080;
    public static final int DEFAULT_LIMIT = 100;
    public static final int MAX_TITLE_LENGTH = 101;
    public static String FRAGMENT_TAG_VOICE = "voice";
    public static final int REQUEST_CODE_ANSWER = 65348;
    public static final int REQUEST_CODE_ATTACH = 65360;
    public static final int REQUEST_CODE_EDIT = 65361;
    public static final int REQUEST_CODE_CAMERA = 65299;
    public static final int REQUEST_CODE_ALBUM = 65367;
    public TextView countView;
    public AttachmentViewLayout attachmentLayout;
    public String courseId;
    public NotifyHistoryDao historyDao;
    public NoticeInfo notice;
    public LoaderManager loaderManager;
    public Context context;
    public AlbumDataManager albumLoader;
    public AttachPopup attachPopup;
    public AlbumItem pendingAlbumItem;
    public ImageView operationIcon;
    public UUID draftUuid;
    public AttachmentHelper attachmentManager;
    public ArrayList<ForwardPictureInfo> forwardPictures;
    public String courseName;
    public TextView overLimitView;
    public String title;
    public View headerView;
    public CreateNoticeListView receiverListView;
    public RelativeLayout footerLayout;
    public ArrayList<NoticeInfo> replyNotices;
    public NoticeItemAdapter noticeAdapter;
    public FrameLayout emojiPanel;
    public int sourceType;
    public int sourceMode;
    public NoticeInfo replyNotice;
    public int fromType;
    public DraftNoticeDao draftNoticeDao;
    public DraftMenuPopup draftMenuPopup;
    public EditDraftMenuPopup exitDialog;
    public int doneMode;
    public TopicGridView imageGrid;
    public int actType;
    public TextView backTextView;
    public boolean isSending;
    public TextView rightTextView;
    public ViewNoticeReceiver noticeReceiver;
    public TextView hintView;
    public int actionType;
    public EditText contentEdit;
    public int openType;
    public EditText titleEdit;
    public boolean isEditNoticeFlag;
    public NoticeRemindInfo remindInfo;
    public Timer timer;
    public String draftId;
    public Bundle bundle;
    public String draftNoticeId;
    public View loadingView;
    public String initialContent;
    public TextView visibilityTextView;
    public NoticeInfo editingNotice;
    public SharedPreferences preferences;
    public long savedTime;
    public String cacheKey;
    public List<AlbumItem> selectedAlbums;
    public String tag;
    public List<AlbumItem> albumItems;
    public View coverView;
    public View bottomView;
    public NoticeViewModel viewModel;
    public RelativeLayout mediaLayout;
    public int dragTo;
    public ImageView mediaIcon;
    public int noticeType;
    public boolean isChangeScroll = false;
    public boolean mIsPanelVisible = false;
    public boolean allowSend = true;
    /**
     * This is the default cap on images per notice.
     */
    public int maxImageCount = 9;
    public Handler mHandler = new Handler();
    public SelPersonInfo receiverInfo = new SelPersonInfo();
    public SelPersonInfo ccInfo = new SelPersonInfo();
    public String pCode = "";
    public boolean canChangeReceiver = true;
    /**
     * The single-thread executor runs its tasks one at a time in submission order. The two-thread
     * executor allows two tasks at once.
     */
    public ExecutorService executorService = Executors.newSingleThreadExecutor();
    public Executor executor = ThreadPools.newExecutor(2);
    public ArrayList<Attachment> attachments = new ArrayList<>();
    public int mode = 0;
    public List<ContactPersonInfo> contacts = new ArrayList<>();
    public List<Clazz> clazzes = new ArrayList<>();
    /**
     * 100 is the same state hideToolPanel sets, so the panel starts out closed.
     */
    public int mPanelState = 100;
    public boolean isHasAttachment = false;
    public boolean isAttachmentLoaded = false;
    public Handler delayHandler = new Handler();
    public int currentPosition = 0;
    /**
     * The letter mode is kept as the string "1", not as a number.
     */
    public String letterMode = "1";
    public ResourceManager.OnResourceSelectedListener resourceCallback = new ResourceManager.OnResourceSelectedListener() {
        @Override
        public void onResourceSelected(List<Resource> list) {
            // Null or empty selections leave the list and layout untouched.
            if (list != null && !list.isEmpty()) {
                CreateNoticeActivity2.addResourceList(CreateNoticeActivity2.this, list);
                CreateNoticeActivity2.triggerListHeightAdjust(CreateNoticeActivity2.this);
                CreateNoticeActivity2.triggerUploadSetup(CreateNoticeActivity2.this);
            }
        }
    };
    public VoiceInputFragment.Callback voiceCallback = new VoiceInputFragment.Callback() {
        @Override
        public void onResult(Attachment attachment, String text) {
            // Recognised speech is appended at the end of the body, not at the cursor.
            if (!TextUtils.isEmpty(text)) {
                CreateNoticeActivity2.this.contentEdit.getText().append(text);
            }
            if (attachment != null) {
                CreateNoticeActivity2.addAttachment(CreateNoticeActivity2.this, attachment);
                CreateNoticeActivity2.triggerUploadSetup(CreateNoticeActivity2.this);
            }
            // After a result, the voice view is hidden, the list is re-measured, and the tool
            // panel is made visible again.
            CreateNoticeActivity2.setVoiceShowing(CreateNoticeActivity2.this, false);
            CreateNoticeActivity2.setChanged(CreateNoticeActivity2.this, true);
            CreateNoticeActivity2.refreshListLayout(CreateNoticeActivity2.this);
            CreateNoticeActivity2.setPanelVisible(CreateNoticeActivity2.this, true);
        }

        @Override
        public void onInputPanelShown(boolean shown) {
            // The tool panel is hidden while the voice input panel is shown, and restored when it
            // closes.
            CreateNoticeActivity2.setPanelVisible(CreateNoticeActivity2.this, !shown);
        }

        @Override
        public void onVoiceHide() {
            CreateNoticeActivity2.setVoiceShowing(CreateNoticeActivity2.this, false);
            CreateNoticeActivity2.setChanged(CreateNoticeActivity2.this, true);
        }

        @Override
        public void onVoiceShow() {
            CreateNoticeActivity2.setVoiceShowing(CreateNoticeActivity2.this, true);
            // While voice input is open, the changed flag is cleared. Every path that closes it
            // sets the flag back to true.
            CreateNoticeActivity2.setChanged(CreateNoticeActivity2.this, false);
        }

        @Override
        public void onRequestKeyboardHide() {
            KeyboardUtils.hideKeyboard(CreateNoticeActivity2.this.contentEdit);
            CreateNoticeActivity2.triggerLocalFilePanel(CreateNoticeActivity2.this);
        }

        @Override
        public void onClose() {
            CreateNoticeActivity2.setVoiceShowing(CreateNoticeActivity2.this, false);
            CreateNoticeActivity2.setChanged(CreateNoticeActivity2.this, true);
            CreateNoticeActivity2.refreshListLayout(CreateNoticeActivity2.this);
            CreateNoticeActivity2.setPanelVisible(CreateNoticeActivity2.this, true);
            // The keyboard returns only on an explicit close, not on onVoiceHide.
            KeyboardUtils.showKeyboard(CreateNoticeActivity2.this.contentEdit);
        }

        @Override
        public void onRecorded(int duration, File file, String path, long size) {
        }

        @Override
        public void onRecording(boolean recording) {
        }

        @Override
        public void onRecordStart() {
        }

        @Override
        public void onRecordCancel() {
        }

        @Override
        public void onRecordPause() {
        }

        @Override
        public void onRecordResume() {
        }
    };
    public List<String> mSelectedPhotoPaths = new ArrayList<>();
    public GroupSelectorHelper.Callback groupCallback = new GroupSelectorHelper.Callback() {
        @Override
        public void onGroupsSelected(List<Group> list) {
            CreateNoticeActivity2.addGroupList(CreateNoticeActivity2.this, list);
            CreateNoticeActivity2.triggerListHeightAdjust(CreateNoticeActivity2.this);
            CreateNoticeActivity2.triggerUploadSetup(CreateNoticeActivity2.this);
        }

        @Override
        public void onSelected(List<Group> groups, List<Topic> topics, List<TopicFolder> folders, List<Group> folderGroups) {
            // Groups, folders and topics are each handled only when non-empty. Each kind triggers
            // its own layout and upload refresh.
            if (groups != null && groups.size() > 0) {
                CreateNoticeActivity2.addGroupList(CreateNoticeActivity2.this, groups);
                CreateNoticeActivity2.triggerListHeightAdjust(CreateNoticeActivity2.this);
                CreateNoticeActivity2.triggerUploadSetup(CreateNoticeActivity2.this);
            }
            if (folders != null && folders.size() > 0) {
                // This return leaves the whole callback, so selected topics are also dropped when
                // folders arrive without their owning groups.
                if (folderGroups == null) {
                    return;
                }
                CreateNoticeActivity2.addFolderGroups(CreateNoticeActivity2.this, folders, folderGroups);
                CreateNoticeActivity2.triggerListHeightAdjust(CreateNoticeActivity2.this);
                CreateNoticeActivity2.triggerUploadSetup(CreateNoticeActivity2.this);
            }
            if (topics != null && topics.size() > 0) {
                CreateNoticeActivity2.addTopicList(CreateNoticeActivity2.this, topics);
                CreateNoticeActivity2.triggerListHeightAdjust(CreateNoticeActivity2.this);
                CreateNoticeActivity2.triggerUploadSetup(CreateNoticeActivity2.this);
            }
        }
    };

    /**
     * These static accessors expose private state to the anonymous callbacks, which call them with
     * the outer instance.
     */
    public static Timer getTimer(CreateNoticeActivity2 createNoticeActivity2) {
        return createNoticeActivity2.timer;
    }

    private void showExitDialog() {
        // The exit menu and its listener are created once and reused on later calls.
        if (this.exitDialog == null) {
            this.exitDialog = new EditDraftMenuPopup(this);
            this.exitDialog.setListener(new EditDraftMenuPopup.EditDraftMenuListener() {
                @Override
                public void onSaveDraft() {
                    CreateNoticeActivity2.saveNoticeInBackground(CreateNoticeActivity2.this, true);
                }

                @Override
                public void onSaveAndExit() {
                    // The draft is saved synchronously before finish(), so it is stored before the
                    // activity closes.
                    CreateNoticeActivity2.saveNoticeNow(CreateNoticeActivity2.this);
                    CreateNoticeActivity2.this.finish();
                }

                @Override
                public void onCancel() {
                }
            });
        }
        // Gravity 80 is Gravity.BOTTOM, so the exit menu opens at the bottom of the window,
        // anchored on the header.
        this.exitDialog.showAtLocation(this.headerView, 80, 0, 0);
    }

    public static int getNoticeType(CreateNoticeActivity2 createNoticeActivity2) {
        return createNoticeActivity2.noticeType;
    }

    // Puids of all selected receivers that have one.
    private Set<String> getSelectedPuids() {
        Set<String> set = new HashSet<>();
        // Duplicate puids collapse into one entry, because the result is a set.
        for (ContactPersonInfo info : this.receiverInfo.getList_person_all()) {
            if (!StringUtils3.isEmpty(info.getPuid())) {
                set.add(info.getPuid());
            }
        }
        return set;
    }

    public static DraftNoticeDao getNoticeDb(CreateNoticeActivity2 createNoticeActivity2) {
        return createNoticeActivity2.draftNoticeDao;
    }

    // Uids of selected receivers that have no puid.
    private Set<String> getSelectedUids() {
        Set<String> set = new HashSet<>();
        for (ContactPersonInfo info : this.receiverInfo.getList_person_all()) {
            // Uids are collected only for people with no puid, so nobody appears in both this set
            // and the puid set.
            if (!StringUtils3.isEmpty(info.getUid()) && StringUtils3.isEmpty(info.getPuid())) {
                set.add(info.getUid());
            }
        }
        return set;
    }

    public static void saveNoticeNow(CreateNoticeActivity2 createNoticeActivity2) {
        createNoticeActivity2.saveNotice();
    }

    private ArrayList<Attachment> getType15Attachments() {
        // This returns only the attachments of type 15 held by the attachment helper.
        return this.attachmentManager.getAttachments(Attachment.class, 15);
    }

    public static void deleteNoticeNow(CreateNoticeActivity2 createNoticeActivity2) {
        createNoticeActivity2.deleteNotice();
    }

    private List<String> getFileSourceOptions() {
        List<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.pc_file));
        list.add(getResources().getString(R.string.pupop_window_local_file));
        return list;
    }

    public static long getSavedTime(CreateNoticeActivity2 createNoticeActivity2) {
        return createNoticeActivity2.savedTime;
    }

    // Remind attachments that carry a remind bean but have no remind id yet.
    private List<Attachment> getRemindAttachments() {
        // Type 27 is the attachment kind checked for reminders below.
        List list = this.attachmentManager.getAttachments(Attachment.class, 27);
        List<Attachment> result = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (Attachment attachment : (List<Attachment>) list) {
                AttRemind attRemind = attachment.getAtt_remind();
                // Only remind attachments that still need creating pass this filter. Entries
                // without a remind, those already holding a non-zero remind id, and those with no
                // remind bean to submit are all skipped.
                if (attRemind == null || attRemind.getRemindId() != 0 || attRemind.getRemindBean() == null) {
                    continue;
                }
                result.add(attachment);
            }
        }
        return result;
    }

    public static SelPersonInfo getReceiver(CreateNoticeActivity2 createNoticeActivity2) {
        return createNoticeActivity2.receiverInfo;
    }

    // Short text describing the notice: its title, its content, or a placeholder for the media it holds.
    private String getNoticeSummary() {
        String titleText = this.titleEdit.getText().toString();
        if (!TextUtils.isEmpty(titleText)) {
            return titleText;
        }
        String contentText = this.contentEdit.getText().toString();
        if (!TextUtils.isEmpty(contentText)) {
            // Content longer than 30 characters keeps its first 28 characters plus "...". For
            // example, 40 characters become 31. Content of exactly 30 characters is returned
            // whole.
            return contentText.length() > 30 ? contentText.substring(0, 28) + "..." : contentText;
        }
        // imageCount is static, so it is shared by every instance of this screen. Images take
        // precedence over attachments when choosing the placeholder.
        if (imageCount > 0) {
            return "[\u56fe\u7247]";
        }
        ArrayList<Attachment> list = this.attachmentManager.getAllAttachments();
        if (list != null && !list.isEmpty()) {
            // The first placeholder is returned as soon as any attachment lacks a red packet. The
            // second is returned only when every attachment is a red packet.
            for (Attachment attachment : list) {
                if (attachment.getAtt_red_packet() == null) {
                    return "[\u9644\u4ef6]";
                }
            }
            return "[\u7ea2\u5305]";
        }
        return "\u901a\u77e5";
    }

    public static SelPersonInfo getCcReceiver(CreateNoticeActivity2 createNoticeActivity2) {
        return createNoticeActivity2.ccInfo;
    }

    private void saveNotice() {
        // The timer is cancelled first, so its scheduled tasks are discarded and cannot run after
        // this save.
        Timer currentTimer = this.timer;
        if (currentTimer != null) {
            currentTimer.cancel();
        }
        // A save through this path is always stored with the normal-save flag set to 0.
        this.editingNotice.setIsNormalSave(0);
        this.draftNoticeDao.saveDraft(this.editingNotice);
    }

    public static String getDraftNoticeId(CreateNoticeActivity2 createNoticeActivity2) {
        return createNoticeActivity2.draftNoticeId;
    }

    private void deleteNotice() {
        // The timer is cancelled first, so no scheduled task runs after the draft is gone.
        Timer currentTimer = this.timer;
        if (currentTimer != null) {
            currentTimer.cancel();
        }
        // The draft is removed from the local store and from the sync queue, then an event is
        // posted so other screens that list drafts can refresh.
        this.draftNoticeDao.delete(this.draftId);
        NoticeDraftSync.getInstance(this).remove(this.draftId);
        EventBus.getDefault().post(new DraftChangedEvent());
    }

    public static String getInitialContent(CreateNoticeActivity2 createNoticeActivity2) {
        return createNoticeActivity2.initialContent;
    }

    private void openWebViewer() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getNoticeWebUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public static List getAlbumItems(CreateNoticeActivity2 createNoticeActivity2) {
        return createNoticeActivity2.albumItems;
    }

    private void openDalneTiaSelector() {
        CloudSelectRules rules = new CloudSelectRules();
        // At most 20 items can be picked from the cloud disk in one selection.
        rules.setMaxCount(20);
        rules.setSupportExp(new ArrayList<>());
        rules.setChooseResource(1);
        rules.setResourceFolderSelectable(true);
        rules.setChooseSuKe(1);
        rules.setSubscribeSupportExp(ResourceSelectorFragment.getSubscribeSupportExp());
        // The cloud-disk result arrives as LiveData observed with this activity's lifecycle, so it
        // is not delivered after the screen is destroyed.
        ARouter.getInstance().navigation(IDalneTiaService.class).selectFiles(this, rules).observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> list) {
                if (list != null) {
                    // Each item is added on its own as a one-element list. Objects that are
                    // neither cloud files nor resources are ignored.
                    for (Object obj : list) {
                        if (obj instanceof DalneTiaFile1) {
                            List<DalneTiaFile1> arrayList = new ArrayList<>();
                            arrayList.add((DalneTiaFile1) obj);
                            CreateNoticeActivity2.addDalneTiaFileList(CreateNoticeActivity2.this, arrayList);
                        } else if (obj instanceof Resource) {
                            List<Resource> arrayList2 = new ArrayList<>();
                            arrayList2.add((Resource) obj);
                            CreateNoticeActivity2.addResourceList(CreateNoticeActivity2.this, arrayList2);
                        }
                    }
                    // Layout and upload setup run once after the loop. They run even for an empty
                    // result, but not for a null one.
                    CreateNoticeActivity2.triggerListHeightAdjust(CreateNoticeActivity2.this);
                    CreateNoticeActivity2.triggerUploadSetup(CreateNoticeActivity2.this);
                    CreateNoticeActivity2.refreshAfterChoose(CreateNoticeActivity2.this);
                }
            }
        });
    }

    /**
     * After a cloud-disk pick, only the send button state is recomputed.
     */
    public static void refreshAfterChoose(CreateNoticeActivity2 createNoticeActivity2) {
        createNoticeActivity2.updateSendButtonState();
    }

    private void hideToolPanel() {
        // Visibility 8 is GONE and 0 is VISIBLE. State 100 marks the tool panel as closed.
        this.emojiPanel.setVisibility(8);
        this.footerLayout.setVisibility(8);
        this.operationIcon.setImageResource(R.drawable.note_panel_open);
        this.mPanelState = 100;
        this.overLimitView.setVisibility(8);
        // The over-limit label is hidden first, then shown again only if an attachment exists and
        // has finished loading.
        if (this.isHasAttachment && this.isAttachmentLoaded) {
            this.overLimitView.setVisibility(0);
        }
    }

    public static Handler getMainHandler(CreateNoticeActivity2 createNoticeActivity2) {
        return createNoticeActivity2.mHandler;
    }

    private void restoreDraft() {
        String title = this.notice.getTitle();
        String content = this.notice.getContent();
        if (!StringUtils2.isEmpty(title)) {
            this.titleEdit.setText(title);
            // The cursor is placed after the restored text in both fields.
            this.titleEdit.setSelection(title.length());
        }
        if (!StringUtils2.isEmpty(content)) {
            this.contentEdit.setText(content);
            this.contentEdit.setSelection(content.length());
        }
        List<TopicImage> imgs = this.notice.getImgs();
        // With no images, the bottom view is shown and the method returns early. imageCount and
        // the grid are then left as they were.
        if (imgs == null || imgs.isEmpty()) {
            this.bottomView.setVisibility(0);
            return;
        }
        for (int i2 = 0; i2 < imgs.size(); i2++) {
            AlbumItem albumItem = new AlbumItem();
            TopicImage topicImage = imgs.get(i2);
            albumItem.setMediaUrl(topicImage.getImgUrl());
            albumItem.setMediaPath(topicImage.getLitimg());
            // An image counts as already on the server when it has a full URL, or when its
            // small-image path is an http address. Otherwise it is treated as a local file.
            if (!TextUtils.isEmpty(topicImage.getImgUrl()) || (!TextUtils.isEmpty(topicImage.getLitimg()) && topicImage.getLitimg().startsWith("http"))) {
                albumItem.setFromServer(true);
            }
            this.selectedAlbums.add(albumItem);
            this.albumItems.add(albumItem);
        }
        // This keeps the shared image count equal to the number of restored images before the grid
        // redraws.
        imageCount = imgs.size();
        this.imageGrid.refresh();
    }

    public static void openFileManagerNow(CreateNoticeActivity2 createNoticeActivity2) {
        createNoticeActivity2.openFileManager();
    }

    /**
     * The attachment and picture lists are null when the intent carries no such extras.
     */
    private void readIntentExtras() {
        this.attachments = getIntent().getParcelableArrayListExtra("attachmentList");
        this.forwardPictures = getIntent().getParcelableArrayListExtra("pictureList");
        this.sourceType = getIntent().getIntExtra("sourceType", 0);
        this.noticeType = getIntent().getIntExtra(Codes.EXTRA_FROM, 0);
        // sourceType 0 means a notice. It sets sourceMode to 1 and stores "0" as the candidate
        // preference. Any other value means a letter: it stores "100" and leaves sourceMode
        // unchanged.
        if (this.sourceType == 0) {
            this.hintView.setText(R.string.pcenter_contents_sendNotice);
            SharedPrefs.putString(this.context, "sendCandidate_xr", "0");
            this.sourceMode = 1;
        } else {
            this.hintView.setText(R.string.pcenter_notify_letter);
            SharedPrefs.putString(this.context, "sendCandidate_xr", "100");
        }
    }

    public static void openWebViewerNow(CreateNoticeActivity2 createNoticeActivity2) {
        createNoticeActivity2.openWebViewer();
    }

    private void readReplyIntent() {
        this.attachments = getIntent().getParcelableArrayListExtra("attachmentList");
        this.canChangeReceiver = getIntent().getBooleanExtra("canChangeReceiver", true);
        SelPersonInfo selPersonInfo = (SelPersonInfo) getIntent().getParcelableExtra("selPersonInfo");
        SelPersonInfo selPersonInfo2 = (SelPersonInfo) getIntent().getParcelableExtra("selPersonInfo2");
        this.title = getIntent().getStringExtra("title");
        this.sourceType = getIntent().getIntExtra("sourceType", 0);
        // The title always gets the "Re:" prefix, even when no original title was passed.
        if (TextUtils.isEmpty(this.title)) {
            this.titleEdit.setText("Re:");
        } else {
            this.titleEdit.setText("Re:" + this.title);
        }
        this.hintView.setText("\u56de\u590d");
        // When no receivers are passed, the empty default set built at construction stays in
        // place. The same applies to the CC set.
        if (selPersonInfo != null) {
            this.receiverInfo = selPersonInfo;
        }
        if (selPersonInfo2 != null) {
            this.ccInfo = selPersonInfo2;
        }
        NoticeInfo noticeInfo = this.replyNotice;
        // Replies to source type 4000 keep the plain title with no "Re:" prefix, as long as a
        // title exists. They also show the approval-comments hint.
        if (noticeInfo != null && noticeInfo.getSourceType() == 4000) {
            if (!TextUtils.isEmpty(this.title)) {
                this.titleEdit.setText(this.title);
            }
            String string = getString(R.string.common_approval_comments);
            SpannableString spannableString = new SpannableString(string);
            // The hint is drawn at 14 density-independent pixels, because the second argument is
            // true.
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(14, true);
            this.contentEdit.setHintTextColor(Color.parseColor("#cccccc"));
            // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so the size span covers exactly the hint text.
            spannableString.setSpan(absoluteSizeSpan, 0, spannableString.length(), 33);
            this.contentEdit.setHint(new SpannedString(spannableString));
        }
        // Focus goes to the body, so a reply starts typing there rather than in the title.
        this.contentEdit.requestFocus();
    }
}
