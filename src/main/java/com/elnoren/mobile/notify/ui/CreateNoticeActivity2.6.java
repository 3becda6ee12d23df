package com.elnoren.mobile.notify.ui;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.mobile.notify.widget.CreateNoticeListView;
import com.elnoren.mobile.notify.widget.ViewNoticeReceiver;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.common.AlbumItem;
import json.JsonParser;
import app.util2.ImageLoader2;
import app.widget.ToastUtils2;
import app.web.toolbar.StatusBarHelper;
import app.core.editor.record.VoiceRecordFragment;
import app.attachment.popup.AttachmentHelper;
import app.iclass.sync.TempDataCache;
import app.chat.adapter.AttachPopup;
import app.chat.adapter.ExpressionInputCallback;
import app.cloud.upload.DalneTiaUtils;
import app.base2.Codes;
import app.attachment.parse.GsonHelper;
import app.media.AlbumDataManager;
import app.media.ParcelUtils;
import app.util2.SharedPrefs;
import notice.db.DraftNoticeDao;
import notice.db.NotifyHistoryDao;
import app.study.mobile.notice.edit.FolderEditFragment;
import notice.folder.edit.NoticeItemAdapter;
import notice.model.ImageInfo;
import app.search.ui.BaseChatActivity;
import app.search.ui.KeyboardUtil;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.UUID;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CreateNoticeActivity2 extends BaseChatActivity implements View.OnClickListener, ExpressionInputCallback, VoiceRecordFragment.RecordCallback {

    /** 发送按钮 */
    public TextView sendButton;
    /** 标题输入 */
    public EditText titleEdit;
    /** 内容输入 */
    public EditText contentEdit;
    public ViewNoticeReceiver noticeReceiver;
    public CreateNoticeListView receiverListView;
    /** 接收人 */
    public SelPersonInfo receiverInfo = new SelPersonInfo();
    public String noticeToken = "";
    public boolean canChangeReceiver = true;
    /** 附件 */
    public ArrayList<Attachment> attachments = new ArrayList<>();
    public AttachmentViewLayout attachmentLayout;

    public NoticeInfo replyNotice;// 回复通知
    public NoticeInfo notice;
    public NoticeInfo editingNotice;

    /** 抄送人 */
    public SelPersonInfo ccInfo = new SelPersonInfo();
    public TextView counterView;

    /** UI_FLAG模式 */
    public int mode = 0;
    public View bottomView;
    public LoaderManager loaderManager;
    public AlbumDataManager albumLoader;
    public int sourceMode;
    public int actionType;
    public int doneMode;
    public boolean fromDraft;
    public String tag;
    public List<Clazz> clazzes = new ArrayList<>();
    public FrameLayout emojiPanel;
    public int mPanelState = 100;
    public boolean isHasAttachment = false;
    public boolean isAttachmentLoaded = false;
    public View headerView;
    //1:课程传来的数据
    public int fromType;
    public int noticeType;
    public Bundle bundle;
    public AttachmentHelper attachmentManager;
    public Handler delayHandler = new Handler();
    public RelativeLayout footerLayout;
    public int courseType = 0;

    public TextView backView;
    public View loadingView;

    public String draftNoticeId;
    public String initialContent;
    public String letterMode = "1";
    public int allowComments;

    public SharedPreferences preferences;
    public String courseId;
    public String courseName;
    public NotifyHistoryDao presenter;
    public DraftNoticeDao attachmentPicker;
    public ArrayList<NoticeInfo> replyNotices;
    public NoticeItemAdapter noticeItemAdapter;
    public TopicGridView topicGridView;

    public Context context;
    public ArrayList<ForwardPictureInfo> forwardPictures;
    public static int imageCount;

    public boolean isSending = false;
    public boolean isEditing;
    public int maxImageCount = 9;
    public Handler mHandler = new Handler();
    public List<AlbumItem> selectedAlbums;
    public List<AlbumItem> albumItems;
    public AttachPopup albumHelper;
    public NoticeViewModel viewModel;
    public String cacheKey;
    public int maxAttachments;
    public int dragTo;

    @Subscribe
    public void onStartDragReveiver(ImageInfo imageInfo) {
        // The event bus is shared by every open screen, so events posted for another activity are
        // dropped here.
        if (imageInfo.getContext() != this) {
            return;
        }
        // The event's width and height fields carry the two values passed to getItemPoint to find
        // where the drag starts; they are kept in fields for later use.
        maxAttachments = imageInfo.getWidth();
        dragTo = imageInfo.getHeight();
        Point start = noticeReceiver.getItemPoint(maxAttachments, dragTo);
        receiverListView.startDrag(imageInfo.getBitmap(), start);
    }

    public static final int REQUEST_CODE_CAMERA = 65299;
    public static final int REQUEST_CODE_ATTACHMENT = 65319;
    public static final int REQUEST_CODE_RESOURCE = 65320;
    public static final int REQUEST_CODE_IMAGE = 65346;
    public static final int REQUEST_CODE_DRAFT = 61222;

    public static final int REQUEST_CHOOSE_FILE = 61252;
    public static final int REQUEST_CODE_PICK = 65366;
    public static final int REQUEST_CODE_FORWARD = 65376;
    public static final int REQUEST_CODE_LOCATION = 65381;
    public static final int REQUEST_CODE_ATTACH = 65360;
    /** 通知提醒 */
    public NoticeRemindInfo remindInfo;
    public long lastPictureTime;
    public Timer timer;

    @Override
    public void onClick(View v) {
        // Clicks within 500 ms of the previous one are ignored, so a double tap cannot send twice
        // or open two screens.
        if (CommonUtils.isFastClick(500)) {
            return;
        }

        if (v == backView) { // 返回按钮
            ImageLoader2.hideSoftInput(this, backView);
            onBackPressed();
        } else if (v == sendButton) { // 发送按钮
            onSendClick();
        } else if (v.getId() == R.id.iv_operation) {
            restoreCapturedPicture();

            // mPanelState 100 means the footer panel is closed and 101 means it is open; any other
            // value makes this button do nothing.
            if (isHasAttachment) {
                if (mPanelState == 100) {
                    showFooterPanel();
                } else if (mPanelState == 101) {
                    showExitConfirmDialog();
                }
            } else {
                if (mPanelState == 100) {
                    // A new folder fragment replaces the footer content on every open.
                    // commitAllowingStateLoss lets the replace go through even after the state has
                    // been saved.
                    FolderEditFragment folderFragment = new FolderEditFragment();
                    Bundle args = new Bundle();
                    args.putInt("UI_FLAG", mode);
                    args.putInt("mFrom", fromType);
                    folderFragment.setArguments(args);
                    folderFragment.setListener(this);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fl_footer_panel, folderFragment)
                            .commitAllowingStateLoss();

                    showFooterPanel();
                } else if (mPanelState == 101) {
                    hideToolPanel();
                    onKeyboardHiden();
                }
            }
        } else if (v.getId() == R.id.iv_remind) { // 提醒
            // In CODE_36 mode this button opens the camera instead of the unread-reminder screen.
            if (mode == Codes.CODE_36) {
                openCameraCapture();
                hideToolPanel();
            } else {
                Intent intent = new Intent(this, NoticeUnreadRemindActivity.class);
                intent.putExtra("noticeRemindInfo", remindInfo);
                startActivityForResult(intent, 1);
            }
        } else if (v.getId() == R.id.iv_reply_mode) { // 回复权限
            Intent intent = new Intent(this, NoticeSettingsActivity.class);
            // The settings screen is told it is in letter mode only when the stored
            // "sendCandidate_xr" value is exactly "100"; the default "0" means not.
            intent.putExtra("isLetter", "100".equals(SharedPrefs.getString(context, "sendCandidate_xr", "0")));
            intent.putExtra("replyMode", letterMode);
            intent.putExtra("allowComments", allowComments);
            intent.putExtra("noticeRemindInfo", remindInfo);
            startActivityForResult(intent, REQUEST_CODE_LOCATION);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each instance gets its own random key, so two open compose screens never share cached
        // data.
        cacheKey = UUID.randomUUID().toString();
        StatusBarHelper.of(this).setEnabled(false);
        context = this;

        viewModel = ViewModelProviders.of(this).get(NoticeViewModel.class);
        replyNotices = new ArrayList<>();
        // Both selections start empty, and intent extras or draft data below may replace them.
        receiverInfo.clear();
        ccInfo.clear();
        loaderManager = getSupportLoaderManager();
        attachmentPicker = DraftNoticeDao.getInstance(this);

        headerView = getLayoutInflater().inflate(R.layout.create_notify_view2_header, null);
        presenter = new NotifyHistoryDao(this);
        setContentView(R.layout.create_notify_view2);
        preferences = getSharedPreferences("notice_info", MODE_PRIVATE);
        Intent intent = getIntent();

        SelPersonInfo selPersonInfo = intent.getParcelableExtra("selPersonInfo");// 发送对象
        SelPersonInfo selPersonInfoCs = intent.getParcelableExtra("selPersonInfoCs");// 抄送
        ArrayList<ContactPersonInfo> contactPersonInfo = intent.getParcelableArrayListExtra("selSubjectItems");

        canChangeReceiver = intent.getBooleanExtra("canChangeReceiver", true);
        sourceMode = intent.getIntExtra("from_common", 0);
        actionType = intent.getIntExtra("send_type", -1);
        doneMode = intent.getIntExtra("isShowCs", 0);
        fromDraft = intent.getBooleanExtra("isRetracement", false);
        tag = intent.getStringExtra("tag");
        mode = intent.getIntExtra(Codes.EXTRA_FROM4, 0);
        replyNotice = (NoticeInfo) TempDataCache.getInstance().get("replyNotice");

        // Values in TempDataCache are handed over once. They are removed after reading so a later
        // screen does not pick up a stale notice.
        if (replyNotice != null) {
            TempDataCache.getInstance().remove("replyNotice");
        }
        if (replyNotice != null) {
            //第一步：处理内容格式
            //审批
            if (replyNotice.getSourceType() == 4001 || replyNotice.getSourceType() == 4002) {
                String str = replyNotice.getContent();
                String[] arr = str.split("\n");
                String temp = arr[0];
                if (temp.equals("同意") || temp.equals("拒绝")) {
                    str = replyNotice.getCreaterName() + "的审批意见: " + str;
                    replyNotice.setContent(str);
                }
            }
            //第二步：处理回复格式
            replyNotices.add(replyNotice);
            if (replyNotice.getReply() != null) {
                replyNotices.addAll(replyNotice.getReply());
                replyNotice.setReply(null);
            }
        }

        if (selPersonInfo != null) {
            this.receiverInfo = selPersonInfo;
        }
        if (selPersonInfoCs != null) {
            this.ccInfo = selPersonInfoCs;
        }

        if (contactPersonInfo != null && !contactPersonInfo.isEmpty()) {
            // Contacts from the intent are added on top of any receivers passed in
            // "selPersonInfo".
            this.receiverInfo.addPersonList(contactPersonInfo, 10);
        }

        noticeType = intent.getIntExtra(Codes.EXTRA_FROM, 0);
        bundle = intent.getBundleExtra("args");
        notice = (NoticeInfo) TempDataCache.getInstance().get("notice");
        if (notice != null) {
            TempDataCache.getInstance().remove("notice");
        }
        if (noticeType == Codes.NOTICE_FROM_FORWARD) {
            if (notice != null && notice.getReply() != null && notice.getReply().size() > 0) {
                // For a forwarded notice, the first entry of its reply list becomes the notice
                // being replied to, and the whole list is shown.
                replyNotice = (NoticeInfo) notice.getReply().get(0);
                replyNotices.addAll(notice.getReply());
            }
        }
        selectedAlbums = new ArrayList<>();
        albumItems = new ArrayList<>();
        albumHelper = new AttachPopup(this);
        // Opening a draft replaces any "notice" read above with the cached "noticeInfo", and
        // rebuilds images, reply chain, receivers, cc list and reminder from the JSON strings
        // stored on it.
        if (noticeType == Codes.NOTICE_FROM_DRAFT) {
            notice = (NoticeInfo) TempDataCache.getInstance().get("noticeInfo");//从草稿打开
            if (notice != null) {
                TempDataCache.getInstance().remove("noticeInfo");
            }
            // The copy is taken before the images and reply are rebuilt, so it keeps the draft
            // exactly as it was stored.
            editingNotice = (NoticeInfo) ParcelUtils.copyParcelable(notice);
            Type type = new TypeToken<ArrayList<TopicImage>>() {
            }.getType();
            ArrayList<TopicImage> imgs = JsonParser.getInstance().a(notice.getImgStr(), type);
            notice.setImgs(imgs);
            replyNotice = JsonParser.getInstance().a(notice.getReplyStr(), NoticeInfo.class);
            if (replyNotice != null) {
                replyNotices.add(replyNotice);
                if (replyNotice.getReply() != null) {
                    replyNotices.addAll(replyNotice.getReply());
                    replyNotice.setReply(null);
                }
            }


            // Stored receivers only replace the current ones when they parse to a non-null value;
            // otherwise the intent values are kept.
            SelPersonInfo receiverInfo = GsonHelper.getGson().a(notice.getSelPersonInfo(), SelPersonInfo.class);
            SelPersonInfo ccInfo = GsonHelper.getGson().a(notice.getSelPersonInfoCs(), SelPersonInfo.class);
            if (receiverInfo != null) {
                this.receiverInfo = receiverInfo;
            }
            if (ccInfo != null) {
                this.ccInfo = ccInfo;
            }

            // Source type 0 on a draft forces sourceMode to 1.
            if (notice.getSourceType() == 0) {
                sourceMode = 1;
            }
            if (!TextUtils.isEmpty(notice.getTag())) {
                tag = notice.getTag();
            }

            NoticeRemindInfo remindInfo = GsonHelper.getGson().a(notice.getRemindInfo(), NoticeRemindInfo.class);
            if (remindInfo != null) {
                this.remindInfo = remindInfo;
            }
        }

        initViews();

        // 延迟显示软键盘
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getNotice(CreateNoticeActivity2.this) != null
                        || CreateNoticeActivity2.this.replyNotice != null
                        || !isCanEdit(CreateNoticeActivity2.this)) {
                    ImageLoader2.showSoftInput(context, contentEdit);
                    return;
                }

                if (getReceiverMode(CreateNoticeActivity2.this) == 1) {
                    contentEdit.requestFocus();
                    KeyboardUtil.requestInput(noticeReceiver.leftReceiverView.inputEdit);
                } else {
                    if (mode == Codes.CODE_36) {
                        ImageLoader2.showSoftInput(context, contentEdit);
                    } else {
                        noticeReceiver.leftReceiverView.inputEdit.setFocusable(true);
                        KeyboardUtil.requestInput(noticeReceiver.leftReceiverView.inputEdit);
                    }
                }
            }
        }, 300);

        attachmentManager = new AttachmentHelper(this);
        if (bundle != null) {
            fromType = bundle.getInt("mFrom");
            if (fromType == 1) {//1课程传来的数据
                ArrayList<Clazz> tempClazz = bundle.getParcelableArrayList("clazzList");
                if (tempClazz != null && !tempClazz.isEmpty()) {
                    for (Clazz c : tempClazz) {
                        // Classes without a name are shown as "默认班级".
                        if (c != null && TextUtils.isEmpty(c.name)) {
                            c.name = "默认班级";
                        }
                    }
                }
                courseId = bundle.getString("courseid");
                courseType = bundle.getInt("isMirror", 0);
                courseName = bundle.getString("courseName");
                // The course name is placed in the title inside book-title marks, for example
                // 《Math》.
                titleEdit.setText("《" + courseName + "》");//加入书名号
                if (tempClazz != null) {
                    // A forwarded notice keeps its own receivers, so course classes are only
                    // recorded in clazzes and not added as receivers.
                    if (noticeType != Codes.NOTICE_FROM_FORWARD) {
                        receiverInfo.list_clazz.addAll(tempClazz);
                    }
                    clazzes.addAll(tempClazz);
                }
                updateSendButtonState();
            }
        }
        albumHelper.setPictureSelectListener(new AttachPopup.PictureSelectListener() {
            @Override
            public void onPictureSelected(String url) {
                AlbumItem item = getCurrentAlbumItem(CreateNoticeActivity2.this);
                if (item == null) return;
                // Picking is refused once imageCount reaches the limit, and a toast shows that
                // limit. imageCount is static, so it is shared by all instances.
                if (imageCount >= getMaxImageCount(CreateNoticeActivity2.this)) {
                    String str = String.format(getString(R.string.choose_pic_max_count), getMaxImageCount(CreateNoticeActivity2.this));
                    ToastUtils2.showToast(CreateNoticeActivity2.this, str);
                    return;
                }
                addImagePathFromActivity(CreateNoticeActivity2.this, url);
                refreshAfterChoose(CreateNoticeActivity2.this);
            }
        });
        attachmentManager.setAttachmentView(attachmentLayout);
        if (notice != null) {
            // A restored notice fills in the fields before the title and the mode-specific extras
            // below are applied.
            restoreDraft();
        }
        // "ds" is stored as "1" only when opened from a course, and is cleared to null otherwise.
        String ds = fromType == 1 ? "1" : null;
        SharedPrefs.putString(context, "ds", ds);

        updateTitleByMode();
        if (noticeType == Codes.NOTICE_FROM_ACTIVITY) {
            readIntentExtras();
        }
        if (noticeType == Codes.NOTICE_FROM_COURSE_SHARE) {
            readIntentExtras2();
        }
        if (noticeType == Codes.NOTICE_FROM_LEARN_GROUP) {
            readReplyIntent();
        }
        if (noticeType == Codes.NOTICE_FROM_NOTE) {
            initIntentData();
        }
        // A restored notice's attachment list replaces the default empty list and may be null,
        // which the check below handles.
        if (notice != null) {
            attachments = notice.getList_attachment();
        }
        // Forwarded pictures are only added for a new notice. Entries with an empty local path are
        // skipped.
        if (notice == null && forwardPictures != null && !forwardPictures.isEmpty()) {
            for (int i = 0; i < forwardPictures.size(); i++) {
                ForwardPictureInfo fpi = forwardPictures.get(i);
                if (!TextUtils.isEmpty(fpi.getLocalPath())) {
                    addImagePath(fpi.getLocalPath());
                }
            }
        }

        if (attachments != null) {
            addAttachments(attachments);
            setupUploadListener();
        }

        updateSendButtonState();
        // Receivers are fixed to the course when a course id is present or the notice has source
        // type 14. They are locked when the receiver cannot be changed, unless the notice came
        // from a draft. The cc row is treated as empty when nothing is selected.
        noticeReceiver.setupReceivers(!TextUtils.isEmpty(courseId)
                        || (notice != null && notice.getSourceType() == 14),
                !canChangeReceiver && !fromDraft,
                ccInfo.getSize() == 0);
        noticeReceiver.setReceiverListener(new ViewNoticeReceiver.ReceiverListener() {
            @Override
            public void onPersonSelected(ContactPersonInfo p) {
                selectPerson(CreateNoticeActivity2.this, p);
            }

            @Override
            public void onClazzSelected(Clazz c) {
                getClazzes(CreateNoticeActivity2.this).remove(c);
            }

            @Override
            public void onClear() {
                refreshAfterChoose(CreateNoticeActivity2.this);
            }

            @Override
            public void onModeChanged(boolean single) {
                if (single) {
                    resumeSend(CreateNoticeActivity2.this);
                } else {
                    launchTeacherSelector(CreateNoticeActivity2.this);
                }
            }

            @Override
            public void onScrollRequested(int px) {
                getListView(CreateNoticeActivity2.this).scrollListBy(px);
            }
        });

        titleEdit.setOnClickListener(v -> noticeReceiver.resetSelection());
        contentEdit.setOnClickListener(v -> noticeReceiver.resetSelection());

        initListLayout();

        // Registering here pairs with unregistering in onDestroy, so drag events arrive only while
        // this screen exists.
        EventBus.getDefault().register(this);
        // Title and content are captured after all setup, so later edits can be compared with what
        // the screen opened with.
        draftNoticeId = titleEdit.getText().toString();

        initialContent = contentEdit.getText().toString();

        // Auto-save runs in every mode except CODE_36.
        if (mode != Codes.CODE_36) {
            startAutoSave();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The auto-save timer is started only outside CODE_36 mode, so it may be null here.
        if (timer != null) {
            timer.cancel();
        }

        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onKeyboardShow() {
        // 显示键盘时隐藏自定义面板
        emojiPanel.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
        super.onKeyboardShow();
        // The mask and list layout are refreshed 30 ms after the keyboard appears, once the window
        // has resized.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getDisabledMask(CreateNoticeActivity2.this).setVisibility(View.VISIBLE);
                refreshListLayout(CreateNoticeActivity2.this);
            }
        }, 30);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pause time is recorded and reset to 0 in onResume.
        lastPictureTime = System.currentTimeMillis();
        // The album loader exists only between onResume and onPause, and is rebuilt on each
        // resume.
        albumLoader.release();
        albumLoader = null;
        ImageLoader2.hideSoftInput(this, getCurrentFocus());
    }

    @Override
    public boolean onReceiveMessage(int action, Bundle result) {
        // A result is handled here only when its "value" parses into a cloud disk file list.
        // Returning true marks it consumed; anything else goes to the superclass.
        if (result != null) {
            String json = result.getString("value");
            ArrayList<DalneTiaFile1> select = DalneTiaUtils.parseDalneTiaFileList(json, AccountManager.getInstance().getUid());
            if (select != null) {
                addDalneTiaFiles(select);
                adjustListHeight();
                setupUploadListener();
                updateSendButtonState();
                return true;
            }
        }
        return super.onReceiveMessage(action, result);
    }

    @Override
    public void onResume() {
        super.onResume();
        lastPictureTime = 0;
        albumLoader = new AlbumDataManager(getApplicationContext());
        // Receivers and the cc list are redrawn on every resume, so changes made in other screens
        // show up.
        updateReceivers(receiverInfo);
        updateCcReceivers(ccInfo);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
