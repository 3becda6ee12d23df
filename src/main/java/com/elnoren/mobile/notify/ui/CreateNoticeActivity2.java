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
import app.registry.ServiceRegistry;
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
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.AbsListView;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.misavio.ui.SelClazzReceiverActivity;
import com.elnoren.mobile.misavio.ui.SelTeacherReceiverActivity;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.PreviewConfig;
import json.ExtraKeys;
import app.widget.ToastUtils2;
import app.util2.CommonUtils2;
import app.group.dynamic.request.NoteLauncher;
import app.note.detail2.MicroCourseListFragment;
import app.callback.CourseChapterCallback;
import app.user.profile.RealNameHelper;
import app.study.mobile.notice.NoticeTypes;
import app.peltemex.PelteMexPopup;
import app.notice.popup.NoticeSendMenu;
import java.io.Serializable;
import okhttp3.MultipartBody;
import android.view.Gravity;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.torvilin.TorviLinParam;
import com.elnoren.reminder.activity.AddRemindActivity;
import com.elnoren.study.account.model.Mirror;
import json.JsonParser;
import app.reader.net.ActivityUtils;
import app.net.http2.DisplayUtils;
import app.base.popup.PopupManager;
import app.api.ApiUrls2;
import app.search.ui.KeyboardUtil;
import app.chat.adapter.SendRedPacketFragment;
import app.live.player.ClientToolUtil;
import app.notify.util.NoticeReceiverJson;
import app.voice.AudioRecordManager;
import app.util2.ImageLoader2;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;
import android.net.Uri;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;
import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import app.iclass.sync.TempDataCache;
import app.cloud.upload.DalneTiaUtils;
import app.attachment.parse.GsonHelper;
import app.forward.AttachmentFactory;
import app.media.VideoUploadHelper;
import app.group.AttachmentConverter;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Point;
import com.android.common.utils.CommonUtils;
import app.web.toolbar.StatusBarHelper;
import app.media.ParcelUtils;
import app.study.mobile.notice.edit.FolderEditFragment;
import notice.model.ImageInfo;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import org.greenrobot.eventbus.Subscribe;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentTransaction;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.fanzhou.loader.Result;
import app.network.Resource2;
import app.log.Logger;
import app.group.dynamic.request.NoteGroupRequests;
import e.g.u.chat.model2.IntHolder;
import notice.model.PlaceholderHolder;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.PopupWindow;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.notify.NotifyHistory;
import com.elnoren.mobile.notify.bean.EditorDiscussionResult;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.fanzhou.to.TData;
import app.net.http2.BitmapScaler;
import app.network.ApiClients;
import app.attachment.AttachmentText;
import app.media.ImageUploadUtil;
import app.contacts.select2.NoticeApi;
import notice.model.IndexHolder;
import notice.model.TextHolder;
import com.elnoren.misavio.common.model.Card;
import com.elnoren.mobile.attachment.bean.CourseList;
import com.elnoren.mobile.attachment.bean.ForwardCourse;
import com.elnoren.mobile.attachment.bean.ForwardSetting;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.notify.bean.SelReceiverInfo;
import com.elnoren.study.contacts.SelDataInfo;
import com.fanzhou.to.TMsg;
import app.misavio.ServerUrls;
import app.notice.popup.VerifyPwdPopup;
import cloud.belrafen.upload.ProgressListener;
import cloud.belrafen.upload.ProgressRequestBody;
import app.remind.ReminderHelper;
import java.io.ByteArrayOutputStream;
import android.support.v4.content.Loader;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.fanzhou.loader.DepDataLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import app.core.mobile.helper.NoticeHelper;
import app.common.storage.PathUtils;
import android.text.Spanned;
import android.text.Editable;
import android.text.TextWatcher;
import com.elnoren.mobile.group.ui.AlbumGalleryActivity;
import com.umeng.analytics.MobclickAgent;
import com.elnoren.mobile.dalnetia.ui.FileManagerActivity;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;

// Screen for composing a notice or a letter, including replies and drafts.
public class CreateNoticeActivity2 extends BaseChatActivity implements View.OnClickListener, ExpressionInputCallback, VoiceRecordFragment.RecordCallback {
    /**
     * These request codes are matched in onActivityResult, but several branches there, and several
     * start calls, use the plain numbers rather than these names, so changing a value here does
     * not move the literal that matches it.
     */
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
    /**
     * Number of images in selectedAlbums, static so the grid adapter, the attach popup listener
     * and saveNotice all read one value. Each path that replaces or edits selectedAlbums sets it
     * to the list size or steps it by one, and finish resets it to 0. saveNotice reads
     * selectedAlbums for i below imageCount, so the two must agree.
     */
    public static int imageCount;
    public static final int MAX_LIST_SIZE = 6;
    public static final int MAX_IMAGE_SIZE = 1080;
    public static final int DEFAULT_LIMIT = 100;
    public static final int MAX_TITLE_LENGTH = 101;
    /**
     * Tag under which the VoiceRecordFragment is added to the footer panel; startVoiceRecording,
     * onRecordConfirm, onRecordStopped and onAttachmentReady look the fragment up by this tag to
     * remove it.
     */
    public static String FRAGMENT_TAG_VOICE = "voice";
    public static final int REQUEST_CODE_ANSWER = 65348;
    public static final int REQUEST_CODE_ATTACH = 65360;
    public static final int REQUEST_CODE_EDIT = 65361;
    public static final int REQUEST_CODE_CAMERA = 65299;
    public static final int REQUEST_CODE_ALBUM = 65367;
    /**
     * Attachment row inside the header; updateSendButtonState counts its child views as content
     * for a new notice.
     */
    public AttachmentViewLayout attachmentLayout;
    public String courseId;
    /**
     * Local store of recently used receivers, written by saveSelectedPersons and trimmed by
     * trimNotifyHistory.
     */
    public NotifyHistoryDao historyDao;
    /**
     * Notice the screen was opened with, taken from TempDataCache under "notice" or, for drafts,
     * "noticeInfo"; null for a brand new notice. Most branches in updateSendButtonState,
     * onBackPressed, saveNotice and buildSubmitBody test it first.
     */
    public NoticeInfo notice;
    public LoaderManager loaderManager;
    public Context context;
    public AlbumDataManager albumLoader;
    public AttachPopup attachPopup;
    /**
     * Newest album picture found by restoreCapturedPicture; the attach popup listener adds it when
     * the user taps the suggestion.
     */
    public AlbumItem pendingAlbumItem;
    public ImageView operationIcon;
    /**
     * Local key for a draft that has no uu_id of its own; saveNotice creates it once and every
     * later save and deleteNotice reuse it.
     */
    public String draftUuid;
    /**
     * Holds every non-image attachment; created in onCreate after initViews and bound to
     * attachmentLayout there.
     */
    public AttachmentHelper attachmentManager;
    public ArrayList<ForwardPictureInfo> forwardPictures;
    public String courseName;
    public String title;
    public View headerView;
    public CreateNoticeListView receiverListView;
    public RelativeLayout footerLayout;
    /**
     * Reply chain shown under the editor: index 0 is the notice replied to, the rest are that
     * notice's own replies in the order received. buildSubmitBody reverses their ids for
     * replyFloor and saveNotice stores the chain in replyStr.
     */
    public ArrayList<NoticeInfo> replyNotices;
    public NoticeItemAdapter noticeAdapter;
    /**
     * Container of the footer fragments (fl_footer_panel); getFooterPanel returns it and the
     * record, input and menu fragments are placed in it.
     */
    public FrameLayout emojiPanel;
    public int sourceType;
    /**
     * 1 marks a notice rather than a letter: draft saves then use source type 0 and
     * buildSubmitBody keeps the source type instead of forcing 1000.
     */
    public int sourceMode;
    /**
     * The notice being replied to; also the anchor of the reply chain stored with drafts.
     */
    public NoticeInfo replyNotice;
    public int fromType;
    public DraftNoticeDao draftNoticeDao;
    public DraftMenuPopup draftMenuPopup;
    public EditDraftMenuPopup exitDialog;
    public int doneMode;
    public TopicGridView imageGrid;
    public int actType;
    public TextView backTextView;
    /**
     * True while a send request is in flight; back presses are ignored then, and both send
     * observers clear it.
     */
    public boolean isSending;
    public TextView rightTextView;
    public ViewNoticeReceiver noticeReceiver;
    public TextView hintView;
    public int actionType;
    public EditText contentEdit;
    public int openType;
    public EditText titleEdit;
    public boolean isEditNoticeFlag;
    /**
     * Unread-reminder schedule from the remind and reply mode screens; isRemindSettled checks its
     * send times and buildSubmitBody posts all of them.
     */
    public NoticeRemindInfo remindInfo;
    /**
     * Autosave timer from startAutoSave; it is cancelled before every final save, delete and send
     * completion so a late tick cannot write the draft again.
     */
    public Timer timer;
    public String draftId;
    public Bundle bundle;
    /**
     * Title text as it stood at the end of onCreate; the autosave compares the current title with
     * it to detect an edit.
     */
    public String draftNoticeId;
    public View loadingView;
    /**
     * Content text at the end of onCreate, the autosave's baseline for the content field.
     */
    public String initialContent;
    public TextView visibilityTextView;
    /**
     * Parcel copy of a reopened draft taken before the editor changes anything; saveNotice with no
     * arguments writes it back, which restores the draft exactly as it was opened.
     */
    public NoticeInfo editingNotice;
    public SharedPreferences preferences;
    /**
     * When above 0, autosave ticks that come more than 35 seconds after this time do nothing.
     */
    public long savedTime;
    /**
     * Random key made in onCreate that names this screen's recording; recorder fragments get it as
     * record_uuid and AudioRecordManager.stopIfSameKey uses it to stop only this screen's take.
     */
    public String cacheKey;
    /**
     * Images currently attached, in grid order. albumItems keeps the images the notice had when
     * opened, so isSameAlbumList(selectedAlbums, albumItems) tells whether the images changed.
     */
    public List<AlbumItem> selectedAlbums;
    public String tag;
    public List<AlbumItem> albumItems;
    public View coverView;
    public View bottomView;
    public NoticeViewModel viewModel;
    public int dragTo;
    public ImageView mediaIcon;
    public int noticeType;
    public boolean isChangeScroll = false;
    public boolean mIsPanelVisible = false;
    public boolean allowSend = true;
    public int maxImageCount = 9;
    public Handler mHandler = new Handler();
    /**
     * Main receivers; replaced wholesale by intent extras, draft JSON and selector results, so no
     * other reference to it stays current across those points.
     */
    public SelPersonInfo receiverInfo = new SelPersonInfo();
    /**
     * Copy receivers, replaced the same way as receiverInfo; their absence also decides how the
     * receiver view is first laid out.
     */
    public SelPersonInfo ccInfo = new SelPersonInfo();
    /**
     * Password token sent as "pcode"; handleSaveResult sets it from the password popup and clears
     * it when the popup closes.
     */
    public String pCode = "";
    public boolean canChangeReceiver = true;
    /**
     * Single thread for media-scan work from notifyMediaScan; finish calls shutdownNow on it.
     */
    public ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Executor that runs saveNotice(boolean) off the UI thread for autosaves and exit saves.
     */
    public Executor executor = ThreadPools.newExecutor(2);
    /**
     * Attachments handed in by the intent; onCreate replaces them with the opened notice's
     * attachments when there is one, then adds the list to the helper.
     */
    public ArrayList<Attachment> attachments = new ArrayList<>();
    /**
     * Value of EXTRA_FROM4. MODE_NO_RECEIVER lets the send button enable without receivers;
     * CODE_36 turns the remind icon into the camera, focuses the content and skips autosave.
     */
    public int mode = 0;
    /**
     * Persons picked in the course selectors; removeContact edits it and buildSendPayload groups
     * it by class.
     */
    public List<ContactPersonInfo> contacts = new ArrayList<>();
    /**
     * Classes picked for a course notice, kept in step with receiverInfo.list_clazz by the
     * selector results and read by buildSendPayload.
     */
    public List<Clazz> clazzes = new ArrayList<>();
    /**
     * Footer panel state: 100 closed, 101 open. showFooterPanel sets 101 and hideToolPanel sets
     * 100; onClick and onUploadStart branch on it.
     */
    public int mPanelState = 100;
    /**
     * True while a recording exists that has not been attached yet; submitNotice, onBackPressed
     * and the panel toggle ask before dropping it.
     */
    public boolean isHasAttachment = false;
    /**
     * Written by setChanged as well as directly; separates a finished take from one still running,
     * which picks the dialog text and whether back asks at all.
     */
    public boolean isAttachmentLoaded = false;
    public Handler delayHandler = new Handler();
    public int currentPosition = 0;
    /**
     * Reply mode sent as letter_mode; initReplyMode seeds it from sendCandidate_xr and the notice,
     * and the reply mode screen result replaces it.
     */
    public String letterMode = "1";
    /**
     * Receives resources chosen through ResourceManager once pickResource registers it; a null or
     * empty list adds nothing. Each resource becomes an attachment, then the list is repositioned
     * and the change listener rebound so the send button follows.
     */
    public ResourceManager.ResourceCallback resourceCallback = new ResourceManager.ResourceCallback() {
        @Override
        public void onResourcesSelected(List<Resource> list) {
            if (list != null && !list.isEmpty()) {
                CreateNoticeActivity2.addResourceList(CreateNoticeActivity2.this, list);
                CreateNoticeActivity2.triggerListHeightAdjust(CreateNoticeActivity2.this);
                CreateNoticeActivity2.triggerUploadSetup(CreateNoticeActivity2.this);
            }
        }
    };
    /**
     * Callbacks from the VoiceInputFragment that showLocalFilePanel places in the footer. The
     * flags set here feed submitNotice and onBackPressed: setChanged writes isAttachmentLoaded and
     * setVoiceShowing writes isVoiceShowing.
     */
    public VoiceInputFragment.VoiceInputCallback voiceCallback = new VoiceInputFragment.VoiceInputCallback() {
        // Appends any returned text to the end of the content, adds any returned attachment, then
        // closes the panel and brings back the bottom bar. Either part may be absent; with both
        // absent the panel still resets.
        @Override
        public void onSendAttachment(Attachment attachment, String text) {
            if (!TextUtils.isEmpty(text)) {
                CreateNoticeActivity2.this.contentEdit.getText().append(text);
            }
            if (attachment != null) {
                CreateNoticeActivity2.callAttachSingle(CreateNoticeActivity2.this, attachment);
                CreateNoticeActivity2.triggerUploadSetup(CreateNoticeActivity2.this);
            }
            CreateNoticeActivity2.setVoiceShowing(CreateNoticeActivity2.this, false);
            CreateNoticeActivity2.setChanged(CreateNoticeActivity2.this, true);
            CreateNoticeActivity2.refreshListLayout(CreateNoticeActivity2.this);
            CreateNoticeActivity2.setPanelVisible(CreateNoticeActivity2.this, true);
        }

        // Expanding the fragment hides the bottom bar and shows the cover; collapsing does the
        // reverse.
        @Override
        public void onExpandChanged(boolean shown) {
            CreateNoticeActivity2.setPanelVisible(CreateNoticeActivity2.this, !shown);
        }

        @Override
        public void onFinish() {
            CreateNoticeActivity2.setVoiceShowing(CreateNoticeActivity2.this, false);
            CreateNoticeActivity2.setChanged(CreateNoticeActivity2.this, true);
        }

        // The floating voice view counts as showing and not yet loaded.
        @Override
        public void onShowFloat() {
            CreateNoticeActivity2.setVoiceShowing(CreateNoticeActivity2.this, true);
            CreateNoticeActivity2.setChanged(CreateNoticeActivity2.this, false);
        }

        // Hides the keyboard and swaps the footer for a fresh VoiceInputFragment through
        // showLocalFilePanel.
        @Override
        public void onUploadStart() {
            KeyboardUtils.hideKeyboard(CreateNoticeActivity2.this.contentEdit);
            CreateNoticeActivity2.triggerLocalFilePanel(CreateNoticeActivity2.this);
        }

        // Same reset as after a send, and the keyboard returns to the content field.
        @Override
        public void onClose() {
            CreateNoticeActivity2.setVoiceShowing(CreateNoticeActivity2.this, false);
            CreateNoticeActivity2.setChanged(CreateNoticeActivity2.this, true);
            CreateNoticeActivity2.refreshListLayout(CreateNoticeActivity2.this);
            CreateNoticeActivity2.setPanelVisible(CreateNoticeActivity2.this, true);
            KeyboardUtils.showKeyboard(CreateNoticeActivity2.this.contentEdit);
        }

        // The recording callbacks that follow need no action on this screen.
        @Override
        public void onSendVoice(int duration, File file, String path, long size) {
        }

        @Override
        public void onExit(boolean recording) {
        }

        @Override
        public void onRecordStart() {
        }

        @Override
        public void onRecordCancel() {
        }

        @Override
        public void onRecordError() {
        }

        @Override
        public void onSendEmpty() {
        }
    };
    public List<String> mSelectedPhotoPaths = new ArrayList<>();
    /**
     * Receives groups, topics and topic folders from GroupSelectorHelper after
     * registerEventListener installs it.
     */
    public GroupSelectorHelper.GroupSelectionCallback groupCallback = new GroupSelectorHelper.GroupSelectionCallback() {
        @Override
        public void onGroupsSelected(List<Group> list) {
            CreateNoticeActivity2.addGroupList(CreateNoticeActivity2.this, list);
            CreateNoticeActivity2.triggerListHeightAdjust(CreateNoticeActivity2.this);
            CreateNoticeActivity2.triggerUploadSetup(CreateNoticeActivity2.this);
        }

        // Each non-empty list is converted and added on its own. When folders are given but
        // folderGroups is null the method returns at once, so topics in the same result are not
        // added either.
        @Override
        public void onSelectionResult(List<Group> groups, List<Topic> topics, List<TopicFolder> folders, List<Group> folderGroups) {
            if (groups != null && groups.size() > 0) {
                CreateNoticeActivity2.addGroupList(CreateNoticeActivity2.this, groups);
                CreateNoticeActivity2.triggerListHeightAdjust(CreateNoticeActivity2.this);
                CreateNoticeActivity2.triggerUploadSetup(CreateNoticeActivity2.this);
            }
            if (folders != null && folders.size() > 0) {
                if (folderGroups == null) {
                    return;
                }
                // addTopicFolders looks up each folder's group in folderGroups by circle id.
                CreateNoticeActivity2.applyLists(CreateNoticeActivity2.this, folders, folderGroups);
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
     * Static helpers like these are what the anonymous callbacks in this class call, with the
     * activity passed as argument.
     */
    public static View getDisabledMask(CreateNoticeActivity2 activity) {
        return activity.coverView;
    }

    public static RelativeLayout getOperaPanel(CreateNoticeActivity2 activity) {
        return activity.footerLayout;
    }

    public static ImageView getPanelToggle(CreateNoticeActivity2 activity) {
        return activity.operationIcon;
    }

    public static List<Clazz> getClazzes(CreateNoticeActivity2 activity) {
        return activity.clazzes;
    }

    /**
     * Opens the main receiver selector; the receiver view calls it when its single mode is chosen.
     */
    public static void resumeSend(CreateNoticeActivity2 activity) {
        activity.openReceiverSelector();
    }

    /**
     * The grid adapter reads this when it recycles the first cell.
     */
    public static boolean isAutoSave(CreateNoticeActivity2 activity) {
        return activity.autoSave;
    }

    /** The id of the notice the server saved (set once the sent notice is fetched back). */
    public int savedNoticeId;

    /**
     * Stores and returns the id; saveNoticeWithRemind calls it once the sent notice has been
     * fetched back.
     */
    public static int setSavedId(CreateNoticeActivity2 activity, int noticeId) {
        activity.savedNoticeId = noticeId;
        return noticeId;
    }

    public static Timer getTimer(CreateNoticeActivity2 createNoticeActivity2) {
        return createNoticeActivity2.timer;
    }

    /**
     * Builds the EditDraftMenuPopup once and reuses it. Save draft writes the current input on the
     * executor with exit set, so the screen finishes after saving; give up writes editingNotice
     * back, restoring the draft as it was opened, and finishes. onBackPressed uses it for CODE_51
     * notices with changed content.
     */
    private void showExitDialog() {
        if (this.exitDialog == null) {
            this.exitDialog = new EditDraftMenuPopup(this);
            this.exitDialog.setListener(new EditDraftMenuPopup.EditDraftMenuListener() {
                @Override
                public void saveDraft() {
                    CreateNoticeActivity2.saveNoticeInBackground(CreateNoticeActivity2.this, true);
                }

                @Override
                public void giveUp() {
                    CreateNoticeActivity2.saveNoticeNow(CreateNoticeActivity2.this);
                    CreateNoticeActivity2.this.finish();
                }

                @Override
                public void cancel() {
                }
            });
        }
        // Anchored on headerView, which initViews puts at the top of the list.
        this.exitDialog.showAtLocation(this.headerView, Gravity.BOTTOM, 0, 0);
    }

    public static int getNoticeType(CreateNoticeActivity2 createNoticeActivity2) {
        return createNoticeActivity2.noticeType;
    }

    // Puids of all selected receivers that have one.
    private Set<String> getSelectedPuids() {
        // The HashSet keeps each puid once, so a person picked twice is sent once; its iteration
        // order is unspecified, so the joined topuids string has no fixed order.
        Set<String> set = new HashSet<>();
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
        // A person with both ids goes only into topuids. For example a person with uid u1 and an
        // empty puid lands here, while one with uid u2 and puid p2 does not.
        Set<String> set = new HashSet<>();
        for (ContactPersonInfo info : this.receiverInfo.getList_person_all()) {
            if (!StringUtils3.isEmpty(info.getUid()) && StringUtils3.isEmpty(info.getPuid())) {
                set.add(info.getUid());
            }
        }
        return set;
    }

    /**
     * Restores the opened draft; see saveNotice().
     */
    public static void saveNoticeNow(CreateNoticeActivity2 createNoticeActivity2) {
        createNoticeActivity2.saveNotice();
    }

    /**
     * Attachments of type 15 held by the helper.
     */
    private ArrayList<Attachment> getType15Attachments() {
        return this.attachmentManager.getParcelablesOfType(Attachment.class, 15);
    }

    public static void deleteNoticeNow(CreateNoticeActivity2 createNoticeActivity2) {
        createNoticeActivity2.deleteNotice();
    }

    /**
     * Labels for showFileSourcePopup, whose listener matches the chosen text against the same
     * string resources, so both sides must stay the same text.
     */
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
        // Type 27 attachments are reminders, built in onActivityResult for REQUEST_ADD_REMIND.
        List list = this.attachmentManager.getParcelablesOfType(Attachment.class, 27);
        List<Attachment> result = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (Attachment attachment : (List<Attachment>) list) {
                AttRemind attRemind = attachment.getAtt_remind();
                // Only reminders without a server id that still carry their bean are kept;
                // saveNoticeWithRemind creates these and updates the rest. A reminder whose remind
                // id is 0 passes; one with id 5 does not.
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
            // Long content is cut to 28 characters plus three dots, so a 40-character body gives
            // 31 characters, while exactly 30 characters stay whole.
            return contentText.length() > 30 ? contentText.substring(0, 28) + "..." : contentText;
        }
        // With no text the label reflects the media: images first, then the attachment label when
        // any attachment is not a red packet, and the red packet label only when every attachment
        // is one.
        if (imageCount > 0) {
            return "[\u56fe\u7247]";
        }
        ArrayList<Attachment> list = this.attachmentManager.getAttachments();
        if (list != null && !list.isEmpty()) {
            for (Attachment attachment : list) {
                if (attachment.getAtt_red_packet() == null) {
                    return "[\u9644\u4ef6]";
                }
            }
            return "[\u7ea2\u5305]";
        }
        // Nothing typed or attached gives a fixed default label.
        return "\u901a\u77e5";
    }

    public static SelPersonInfo getCcReceiver(CreateNoticeActivity2 createNoticeActivity2) {
        return createNoticeActivity2.ccInfo;
    }

    /**
     * Cancels the autosave timer first so a pending tick cannot overwrite the restored copy. Needs
     * editingNotice, which onCreate sets only for NOTICE_FROM_DRAFT; isNormalSave 0 is the value
     * exit saves also use.
     */
    private void saveNotice() {
        Timer currentTimer = this.timer;
        if (currentTimer != null) {
            currentTimer.cancel();
        }
        this.editingNotice.setIsNormalSave(0);
        this.draftNoticeDao.saveDraft(this.editingNotice);
    }

    public static String getDraftNoticeId(CreateNoticeActivity2 createNoticeActivity2) {
        return createNoticeActivity2.draftNoticeId;
    }

    /**
     * Cancels the timer before deleting so no autosave tick re-creates the draft. Uses draftId
     * when set, else draftUuid; deletes that local draft, syncs the deletion and posts
     * DraftChangedEvent for subscribers showing drafts.
     */
    private void deleteNotice() {
        Timer currentTimer = this.timer;
        if (currentTimer != null) {
            currentTimer.cancel();
        }
        String id = TextUtils.isEmpty(this.draftId) ? this.draftUuid : this.draftId;
        this.draftNoticeDao.delete(id);
        NoticeDraftSync.getInstance(this).syncDraft(id);
        EventBus.getDefault().post(new DraftChangedEvent());
    }

    public static String getInitialContent(CreateNoticeActivity2 createNoticeActivity2) {
        return createNoticeActivity2.initialContent;
    }

    /**
     * Opens the notice web page for the PC file option, with client tool and toolbar type 0;
     * nothing comes back through onActivityResult.
     */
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

    /**
     * Opens the cloud file picker through the router service: at most 20 items, folder selection
     * allowed, and the special chapter types as subscription filter. The selection arrives through
     * LiveData observed against this activity; a null list is ignored.
     */
    private void openDalneTiaSelector() {
        CloudSelectRules rules = new CloudSelectRules();
        rules.setMaxCount(20);
        rules.setSupportExp(new ArrayList<>());
        rules.setChooseResource(1);
        rules.setResourceFolderSelectable(true);
        rules.setChooseSuKe(1);
        rules.setSubscribeSupportExp(ResourceSelectorFragment.getSpecialChapterTypes());
        ARouter.getInstance().navigation(IDalneTiaService.class).selectFiles(this, rules).observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> list) {
                if (list != null) {
                    // Each item is added as its own one-element list; items that are neither cloud
                    // files nor resources are skipped. The list position, listener and send button
                    // update once after the loop.
                    for (Object item : list) {
                        if (item instanceof DalneTiaFile1) {
                            List<DalneTiaFile1> fileList = new ArrayList<>();
                            fileList.add((DalneTiaFile1) item);
                            CreateNoticeActivity2.addDalneTiaFileList(CreateNoticeActivity2.this, fileList);
                        } else if (item instanceof Resource) {
                            List<Resource> resourceList = new ArrayList<>();
                            resourceList.add((Resource) item);
                            CreateNoticeActivity2.addResourceList(CreateNoticeActivity2.this, resourceList);
                        }
                    }
                    CreateNoticeActivity2.triggerListHeightAdjust(CreateNoticeActivity2.this);
                    CreateNoticeActivity2.triggerUploadSetup(CreateNoticeActivity2.this);
                    CreateNoticeActivity2.refreshAfterChoose(CreateNoticeActivity2.this);
                }
            }
        });
    }

    public static void refreshAfterChoose(CreateNoticeActivity2 createNoticeActivity2) {
        createNoticeActivity2.updateSendButtonState();
    }

    /**
     * Hides the footer fragment and the operation bar, resets the toggle icon and sets mPanelState
     * to 100. The unread counter shows only when a recording exists and has finished loading.
     */
    private void hideToolPanel() {
        this.emojiPanel.setVisibility(View.GONE);
        this.footerLayout.setVisibility(View.GONE);
        this.operationIcon.setImageResource(R.drawable.note_panel_open);
        this.mPanelState = 100;
        this.tvUnreadCount.setVisibility(View.GONE);
        if (this.isHasAttachment && this.isAttachmentLoaded) {
            this.tvUnreadCount.setVisibility(View.VISIBLE);
        }
    }

    public static Handler getMainHandler(CreateNoticeActivity2 createNoticeActivity2) {
        return createNoticeActivity2.mHandler;
    }

    /**
     * Loads the opened notice into the editor with the cursor after each text. Without images it
     * shows the image tip and stops. Each TopicImage becomes an AlbumItem added to both
     * selectedAlbums and albumItems, so later edits can be compared with what was opened.
     */
    private void restoreDraft() {
        String title = this.notice.getTitle();
        String content = this.notice.getContent();
        if (!StringUtils2.isEmpty(title)) {
            this.titleEdit.setText(title);
            this.titleEdit.setSelection(title.length());
        }
        if (!StringUtils2.isEmpty(content)) {
            this.contentEdit.setText(content);
            this.contentEdit.setSelection(content.length());
        }
        List<TopicImage> imgs = this.notice.getImgs();
        if (imgs == null || imgs.isEmpty()) {
            this.bottomView.setVisibility(View.VISIBLE);
            return;
        }
        for (int i = 0; i < imgs.size(); i++) {
            AlbumItem albumItem = new AlbumItem();
            TopicImage topicImage = imgs.get(i);
            albumItem.setMediaUrl(topicImage.getImgUrl());
            albumItem.setMediaPath(topicImage.getLitimg());
            // An image counts as already on the server when it has an imgUrl or its thumbnail path
            // starts with http; appendAlbumParts sends such items in files_url instead of
            // uploading them.
            if (!TextUtils.isEmpty(topicImage.getImgUrl()) || (!TextUtils.isEmpty(topicImage.getLitimg()) && topicImage.getLitimg().startsWith("http"))) {
                albumItem.setFromServer(true);
            }
            this.selectedAlbums.add(albumItem);
            this.albumItems.add(albumItem);
        }
        // Keeps the static count equal to the list before the grid redraws.
        imageCount = imgs.size();
        this.imageGrid.refresh();
    }

    public static void openFileManagerNow(CreateNoticeActivity2 createNoticeActivity2) {
        createNoticeActivity2.openFileManager();
    }

    /**
     * Used for NOTICE_FROM_ACTIVITY. sourceType 0 means a notice: notice header text,
     * sendCandidate_xr "0" and sourceMode 1; any other value means a letter and stores "100".
     * saveNotice, saveSelectedPersons and initReplyMode read that preference later.
     */
    private void readIntentExtras() {
        this.attachments = getIntent().getParcelableArrayListExtra("attachmentList");
        this.forwardPictures = getIntent().getParcelableArrayListExtra("pictureList");
        this.sourceType = getIntent().getIntExtra("sourceType", 0);
        this.noticeType = getIntent().getIntExtra(Codes.EXTRA_FROM, 0);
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

    /**
     * Used for NOTICE_FROM_LEARN_GROUP; runs after initViews since it writes the edit fields. The
     * title gets a "Re:" prefix and receiver sets given in the intent replace the current ones.
     */
    private void readReplyIntent() {
        this.attachments = getIntent().getParcelableArrayListExtra("attachmentList");
        this.canChangeReceiver = getIntent().getBooleanExtra("canChangeReceiver", true);
        SelPersonInfo selPersonInfo = (SelPersonInfo) getIntent().getParcelableExtra("selPersonInfo");
        SelPersonInfo selPersonInfo2 = (SelPersonInfo) getIntent().getParcelableExtra("selPersonInfo2");
        this.title = getIntent().getStringExtra("title");
        this.sourceType = getIntent().getIntExtra("sourceType", 0);
        if (TextUtils.isEmpty(this.title)) {
            this.titleEdit.setText("Re:");
        } else {
            this.titleEdit.setText("Re:" + this.title);
        }
        this.hintView.setText("\u56de\u590d");
        if (selPersonInfo != null) {
            this.receiverInfo = selPersonInfo;
        }
        if (selPersonInfo2 != null) {
            this.ccInfo = selPersonInfo2;
        }
        NoticeInfo noticeInfo = this.replyNotice;
        // Source type 4000 replies keep the plain title and show the approval-comments hint, drawn
        // at 14 dip in light gray through an AbsoluteSizeSpan.
        if (noticeInfo != null && noticeInfo.getSourceType() == 4000) {
            if (!TextUtils.isEmpty(this.title)) {
                this.titleEdit.setText(this.title);
            }
            String hint = getString(R.string.common_approval_comments);
            SpannableString spannableString = new SpannableString(hint);
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(14, true);
            this.contentEdit.setHintTextColor(Color.parseColor("#cccccc"));
            spannableString.setSpan(absoluteSizeSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.contentEdit.setHint(new SpannedString(spannableString));
        }
        this.contentEdit.requestFocus();
    }
    public static final int REQUEST_CODE_SELECT_CHAT = 65360;
    public static final int REQUEST_CODE_SELECT_ITEMS = 65361;

    public static int sCurrentState;
    public String lastMediaPath;
    public String tempResult;
    /**
     * The send button; updateSendButtonState toggles its color and clickability and the video
     * upload helpers anchor their progress view on it.
     */
    public TextView sendButton;
    public TextView titleView;
    public NoticeSendMenu menuPopup;
    public int footerHeight;
    /**
     * Comment permission from the reply mode screen or the opened notice; sent as allow_comments
     * and compared in the unchanged checks.
     */
    public int allowComments;

    public boolean isSaved = false;
    /**
     * Set when sending starts offline; saveNotice then stores draft_type 1.
     */
    public boolean isDraft;
    /**
     * onPause sets it to the current time and onResume back to 0.
     */
    public long lastPictureTime;
    public TextView tvLoadingTip;

    public static void triggerSendFailedDialog(CreateNoticeActivity2 activity) {
        activity.showSendFailedDialog();
    }

    public static void triggerUploadSetup(CreateNoticeActivity2 activity) {
        activity.setupUploadListener();
    }

    public static void triggerLocalFilePanel(CreateNoticeActivity2 activity) {
        activity.showLocalFilePanel();
    }

    public static void triggerSubmit(CreateNoticeActivity2 activity) {
        activity.submitNotice();
    }

    public static void triggerListHeightAdjust(CreateNoticeActivity2 activity) {
        activity.adjustListHeight();
    }
    public static AlbumItem getCurrentAlbumItem(CreateNoticeActivity2 activity) {return activity.pendingAlbumItem;}

    public static List getSelectedAlbums(CreateNoticeActivity2 activity) {return activity.selectedAlbums;}
    /**
     * Retry from the failure dialog goes through the same branching as the send button.
     */
    public static void triggerRetry(CreateNoticeActivity2 activity) {
        activity.onSendClick();
    }

    public static NoticeInfo getNotice(CreateNoticeActivity2 activity) {
        return activity.notice;
    }

    public static boolean isAllowSend(CreateNoticeActivity2 activity) {
        return activity.allowSend;
    }

    public static CreateNoticeListView getReceiverListView(CreateNoticeActivity2 activity) {
        return activity.receiverListView;
    }

    public static List getSelectedPhotoPaths(CreateNoticeActivity2 activity) {
        return activity.mSelectedPhotoPaths;
    }

    public static View getBottomView(CreateNoticeActivity2 activity) {
        return activity.bottomView;
    }

    public static void triggerLoadNoticeInfo(CreateNoticeActivity2 activity) {
        activity.loadNoticeInfo();
    }

    public static int getMaxImageCount(CreateNoticeActivity2 activity) {
        return activity.maxImageCount;
    }

    public static NoticeRemindInfo getRemindInfo(CreateNoticeActivity2 activity) {
        return activity.remindInfo;
    }

    public static String getLetterMode(CreateNoticeActivity2 activity) {
        return activity.letterMode;
    }

    public static int getAllowComments(CreateNoticeActivity2 activity) {
        return activity.allowComments;
    }

    public static AttachmentHelper getAttachmentManager(CreateNoticeActivity2 activity) {
        return activity.attachmentManager;
    }

    public static LoaderManager getLoaderManager(CreateNoticeActivity2 activity) {
        return activity.loaderManager;
    }

    /**
     * Failure dialog: its cancel button saves a draft with exit set, so the screen closes once
     * saved; confirm retries the send.
     */
    private void showSendFailedDialog() {
        CustomerDialog dialog =new CustomerDialog(this);
        dialog.setMessageText("发送失败")
                .setCancelButton(getString(R.string.save_note_draft), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                saveNoticeInBackground(CreateNoticeActivity2.this,true);
            }
        }).setConfirmButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                triggerRetry(CreateNoticeActivity2.this);
            }
        });
        dialog.show();
    }

    public static TopicGridView getTopicGridView(CreateNoticeActivity2 activity) {return activity.imageGrid;}

    /**
     * Binds a change listener so each attachment edit re-evaluates the send button, then evaluates
     * once right away; callers run it after each batch of new attachments.
     */
    private void setupUploadListener() {
        attachmentManager.bindAttachmentView(new AttachmentHelper.ChangeListener() {
            @Override
            public void onChanged() {
                refreshAfterChoose(CreateNoticeActivity2.this);
            }
        });
        updateSendButtonState();
    }

    public static void triggerPreviewConfigs(CreateNoticeActivity2 activity) {
        activity.applyPreviewConfigs();
    }

    /**
     * Before the gallery preview opens, each image's PreviewConfig is created when absent and set
     * to allow edit, replace and the option bar (all 1). Null items are skipped.
     */
    private void applyPreviewConfigs() {
        if (selectedAlbums == null || selectedAlbums.isEmpty()) {
            return;
        }
        for (AlbumItem item :
                selectedAlbums) {
            if (item == null) {
                continue;
            }
            PreviewConfig config = item.getConfig();
            if(config == null){
                config = new PreviewConfig();
            }
            config.setEdit(1);
            config.setReplace(1);
            config.setShowOpt(1);
            item.setConfig(config);
        }
    }

    /**
     * Note picker: a single note comes back under 65376, a multi-selection under 65317 through
     * TempDataCache; the current parcelable attachments are passed in.
     */
    private void openCloudPicker() {
        NoteLauncher.choosePictures(this, 65376, 65317, attachmentManager.getParcelableItems());
    }

    /**
     * Opens the micro-course list in choice mode with empty selections; chosen items come back
     * under 65361 as attachments.
     */
    private void startBridgeWithFilter() {
        Intent intent = new Intent(this, MicroCourseListFragment.class);
        intent.putExtra("choiceModel", true);
        intent.putExtra("mSelectedFixedItemList", new ArrayList());
        intent.putExtra("selectedItems", new ArrayList());
        startFragmentForResult(intent, 65361);
    }

    /**
     * The linked page returns under REQUEST_CODE_FILE (61224) and becomes a web-page attachment in
     * addSharedWebPage.
     */
    private void startNoteLinker() {
        Intent intent = new Intent(this, NoteLinkerActivity.class);
        startActivityForResult(intent, REQUEST_CODE_FILE);
    }

    public static boolean isCanEdit(CreateNoticeActivity2 activity) {return activity.canChangeReceiver;}

    /**
     * One-pixel footer view at the end of the list.
     */
    private void addFooterSpacer() {
        View spacer = new View(context);
        spacer.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1));
        receiverListView.addFooterView(spacer);
    }

    /**
     * Stops at the image limit or when external storage is not mounted. During an active voice
     * call the camera config gets id 257 and a single-option message; captured media come back
     * under 65313.
     */
    private void openCameraCapture() {
        if (selectedAlbums.size() >= maxImageCount) {
            ToastUtils2.showToast(this, getResources().getString(R.string.notice_picture_restriction));
            return;
        }
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            ToastUtils2.showToast(this, R.string.msg_no_sdcard);
            return;
        }
        JCameraConfig.JCameraConfigBuilder configBuilder=new JCameraConfig.JCameraConfigBuilder();
        configBuilder.maxImage(maxImageCount);
        if(VoiceCallManager.isInstanceActive()){
            configBuilder.cameraId(257);
            configBuilder.singleOptMessage("正在语音通话，请稍后再试");
        }
        JCameraActivity.start2(CreateNoticeActivity2.this, configBuilder.build(), 65313);
    }

    /**
     * Refused during a voice call. A recorder fragment left under the same tag is removed first so
     * only one is attached. The new fragment gets cacheKey as record_uuid, and both recording
     * flags reset until onRecordStart reports a take.
     */
    private void startVoiceRecording() {
        if(VoiceCallManager.isInstanceActive()){
            ToastUtils2.showToast(this, "正在语音通话，请稍后再试");
            return;
        }
        Fragment oldRecordFragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_VOICE);
        if (oldRecordFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(oldRecordFragment).commitAllowingStateLoss();
        }
        VoiceRecordFragment recordFragment = new VoiceRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("record_uuid", cacheKey);
        recordFragment.setArguments(bundle);
        recordFragment.setCallback(this);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_footer_panel, recordFragment, FRAGMENT_TAG_VOICE).commitAllowingStateLoss();
        isHasAttachment = false;
        isAttachmentLoaded = false;
        showFooterPanel();
    }

    /**
     * Replaces whatever the footer holds with a VoiceInputFragment of type 1 bound to
     * voiceCallback; unlike startVoiceRecording it marks isAttachmentLoaded true.
     */
    private void showLocalFilePanel() {
        VoiceInputFragment inputFragment = new VoiceInputFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putString("record_uuid", cacheKey);
        inputFragment.setArguments(bundle);
        inputFragment.setCallback(voiceCallback);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_footer_panel, inputFragment).commitAllowingStateLoss();
        isHasAttachment = false;
        isAttachmentLoaded = true;
        showFooterPanel();
    }

    /**
     * The panel appears 200 ms after the keyboard is told to hide, but mPanelState becomes 101 at
     * once, so a tap inside that window already finds the panel counted as open.
     */
    private void showFooterPanel() {
        ImageLoader2.hideSoftInput(this, getCurrentFocus());
        // 等软键盘收起后再显示底部面板
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getFooterPanel(CreateNoticeActivity2.this).setVisibility(View.VISIBLE);
                getOperaPanel(CreateNoticeActivity2.this).setVisibility(View.VISIBLE);
                getPanelToggle(CreateNoticeActivity2.this).setImageResource(R.drawable.note_panel_close);
            }
        }, 200L);
        mPanelState = 101;
        hintView.setVisibility(View.GONE);
    }

    /**
     * The listener compares the chosen text with the two labels from getFileSourceOptions: local
     * file opens the file manager, PC file opens the web viewer; cancelling does nothing.
     */
    private void showFileSourcePopup() {
        PelteMexPopup popup = new PelteMexPopup();
        popup.showOptions(this, getFileSourceOptions());
        popup.show(hintView);
        popup.setCancelListener(new PelteMexPopup.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(String option) {
                if (StringUtils2.isEqual(option,
                        CreateNoticeActivity2.this.getResources().getString(R.string.pupop_window_local_file))) {
                    openFileManagerNow(CreateNoticeActivity2.this);
                } else if (StringUtils2.isEqual(option,
                        CreateNoticeActivity2.this.getResources().getString(R.string.pc_file))) {
                    openWebViewerNow(CreateNoticeActivity2.this);
                }
            }

            @Override
            public void onCancel() {}
        });
    }

    /**
     * Passes the current images and the limit; the album screen returns the full new selection
     * under 65314, which replaces selectedAlbums.
     */
    private void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(this, AlbumActivity.class);
        intent.putExtra("selectedBmp", (Serializable) selectedAlbums);
        intent.putExtra(ExtraKeys.EXTRA_MODE, 1);
        intent.putExtra("imgMaxSize", maxImageCount);
        startActivityForResult(intent, 65314);
    }

    /**
     * Real-name check first; only a verified account reaches openWebShare.
     */
    private void checkAndOpenWebShare() {
        RealNameHelper.checkRealNameVerified(this, new RealNameHelper.RealNameCallback() {
            @Override
            public void onVerified() {
                CreateNoticeActivity2.this.openWebShare();
            }
        });
    }

    /**
     * Opens the chapter picker for courseId. Chosen chapters become course attachments through
     * addKnowledge, layer 1 chapters excluded, then list, listener and send button update.
     */
    private void loadCourseChapters() {
        Bundle bundle = new Bundle();
        ServiceRegistry.getSlotN().launchGroupWithCallback(this, null, courseId, "", bundle, new CourseChapterCallback() {
            @Override
            public void onChapterSelected(Course course, ArrayList<Knowledge> list) {
                List attachmentList = new ArrayList<>();
                for (Knowledge knowledge : list) {
                    // 跳过第一层的章节
                    if (knowledge.layer == 1) {
                        continue;
                    }
                    attachmentList.add(toKnowledgeAttachment(CreateNoticeActivity2.this, course, knowledge));
                }
                addAttachmentList(CreateNoticeActivity2.this, attachmentList);
                triggerListHeightAdjust(CreateNoticeActivity2.this);
                triggerUploadSetup(CreateNoticeActivity2.this);
                refreshAfterChoose(CreateNoticeActivity2.this);
            }
        });
    }

    public static void refreshListLayout(CreateNoticeActivity2 activity) {
        activity.hideToolPanel();
    }

    /**
     * Run after attachment changes; passes the list's current height as the offset for position 1,
     * the first row after the header.
     */
    private void adjustListHeight() {
        int height = receiverListView.getHeight();
        receiverListView.selectFromTop(1, height);
    }

    public static void launchTeacherSelector(CreateNoticeActivity2 activity) {
        activity.startTeacherSelect();
    }

    public static int getReceiverMode(CreateNoticeActivity2 activity) {return activity.fromType;}

    /**
     * Picks copy receivers. Course notices (fromType 1) open the teacher selector with ccInfo's
     * type 7 persons and return under 65366; all others open the general selector with ccInfo and
     * return under 65367.
     */
    private void startTeacherSelect() {
        if (fromType == 1) {
            Intent intent = new Intent(CreateNoticeActivity2.this, SelTeacherReceiverActivity.class);
            intent.putExtra("courseId", courseId);
            intent.putParcelableArrayListExtra("selectedItems", ccInfo.getPersonList(7));
            startActivityForResult(intent, 65366);
        } else {
            Intent intent = new Intent(CreateNoticeActivity2.this, SelReceiverScActivity.class);
            intent.putExtra("selPersonInfoCs", ccInfo);
            startActivityForResult(intent, 65367);
        }
    }


    /**
     * Picks main receivers. Course notices open the class selector with the chosen classes, the
     * course id, the class id from the args bundle (empty when there is no bundle) and the type 7
     * persons, returning under 65300; others pass receiverInfo to the general selector and return
     * under 65299.
     */
    private void openReceiverSelector() {
        if (fromType == 1) {//课程通知
            Intent intent = new Intent(CreateNoticeActivity2.this, SelClazzReceiverActivity.class);
            intent.putExtra("selectedClazzItems", receiverInfo.list_clazz);
            intent.putExtra("courseId", courseId);
            intent.putExtra("clazzId", bundle == null ? "" : bundle.getString("clazzId"));
            intent.putParcelableArrayListExtra("selectedItems", receiverInfo.getPersonList(7));
            startActivityForResult(intent, 65300);
        } else {
            Intent intent = new Intent(CreateNoticeActivity2.this, SelReceiverActivity.class);
            intent.putExtra("selPersonInfo", receiverInfo);
            startActivityForResult(intent, 65299);
        }
    }

    /**
     * Send path for new notices, drafts and replies. The order matters: a pending recording is
     * confirmed first, guests go to login, recent receivers are recorded, offline input is saved
     * as a draft, and only then is the form built and posted.
     */
    private void submitNotice() {
        // With an unattached recording the user must discard it; on confirm the discard dialog
        // clears the flag and calls this method again.
        if (isHasAttachment) {
            showDiscardVoiceDialog(new Runnable() {
                @Override
                public void run() {
                    triggerSubmit(CreateNoticeActivity2.this);
                }
            });
            return;
        }
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().toLogin();
            return;
        }
        // Recent receivers are recorded only for untagged notices: a new one with no tag and no
        // course, or an opened one with no tag that is not a course notice (source type 14).
        // Crowdsource types and type "2" notices are excluded.
        if ((notice == null && TextUtils.isEmpty(tag) && TextUtils.isEmpty(courseId)) || (notice != null && TextUtils.isEmpty(notice.getTag()) && notice.getSourceType() != 14)) {
            if (noticeType != NoticeTypes.TYPE_CROWDSOURCE_CAMPUS && noticeType != NoticeTypes.TYPE_CROWDSOURCE_CANTEEN && noticeType != NoticeTypes.TYPE_CROWDSOURCE_PARTNER) {
                if (notice == null || !"2".equals(notice.getType_notice())) {
                    saveSelectedPersons(receiverInfo);
                    saveSelectedPersons(ccInfo);
                }
            }
        }
        // Offline: flags the draft as saved offline and saves it with exit set, which finishes the
        // screen after the save.
        if (!CommonUtils2.isNetworkConnected(this)) {
            ToastUtils2.showNoNetwork(this);
            isDraft = true;
            saveNoticeAsync(true);
            return;
        }
        // isSending blocks back presses until an observer clears it.
        isSending = true;
        loadingView.setVisibility(View.VISIBLE);
        if (noticeType == NoticeTypes.TYPE_PUBLISH) {
            tvLoadingTip.setText("发布中.....");
        } else {
            tvLoadingTip.setText(getString(R.string.notice_tip_sending));
        }

        // Built on the UI thread; appendAlbumParts may compress images while building.
        MultipartBody.Builder builder = buildSubmitBody();
        MultipartBody body = builder.build();
        // Publish notices go through the intercepted client; both calls pass a successful reply to
        // handleSaveResult and show the failure dialog on error.
        if (noticeType == NoticeTypes.TYPE_PUBLISH) {
            postNotice(body);
        } else {
            sendNoticeMultipart(body);
        }

    }

    public boolean fromDraft;

    /**
     * Settled means no reminder is still due: false when any of the five scheduled times lies in
     * the future. A send_msg_time 60 seconds ahead gives false, so the unchanged checks treat the
     * notice as changed; times of 0 or in the past count as settled.
     */
    private boolean isRemindSettled() {
        if (remindInfo == null) {
            return true;
        }
        if (remindInfo.getSend_email_time() - System.currentTimeMillis() > 0
                || remindInfo.getSend_msg_time() - System.currentTimeMillis() > 0
                || remindInfo.getSend_voice_time() - System.currentTimeMillis() > 0
                || remindInfo.getSend_app_time() - System.currentTimeMillis() > 0
                || remindInfo.getSend_wx_time() - System.currentTimeMillis() > 0) {
            return false;
        }
        return true;
    }

    /**
     * Sets the send button blue and clickable or gray and not, and shows the image tip whenever it
     * disables it. Receiver-free mode needs a title, content or an image; a new notice or reopened
     * draft also needs a receiver; an opened notice is sendable only when something differs from
     * it, except TYPE_AS_NEW, which follows the new-notice rule.
     */
    private void updateSendButtonState() {
        // 该模式下无需选择接收人
        if (mode == NoticeTypes.MODE_NO_RECEIVER) {
            // In this mode attachments alone do not enable sending; only title, content or images
            // do.
            if (titleEdit.getText().toString().length() > 0) {
                sendButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
                sendButton.setClickable(true);
            } else if (contentEdit.getText().toString().length() > 0) {
                sendButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
                sendButton.setClickable(true);
            } else {
                if (selectedAlbums != null && selectedAlbums.size() > 0) {
                    sendButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
                    sendButton.setClickable(true);
                } else {
                    sendButton.setTextColor(getResources().getColor(R.color.gray_999999));
                    sendButton.setClickable(false);
                    bottomView.setVisibility(View.VISIBLE);
                }
            }
            return;
        }

        // Content here means title, content, an attachment view or an image; content without a
        // receiver still leaves the button disabled.
        if (notice == null || fromDraft) {
            if (titleEdit.getText().toString().length() > 0 || contentEdit.getText().toString().length() > 0 || attachmentLayout.getChildCount() > 0
                    || (selectedAlbums != null && !selectedAlbums.isEmpty())) {
                if (receiverInfo.getSize() > 0) {
                    sendButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
                    sendButton.setClickable(true);
                } else {
                    sendButton.setTextColor(getResources().getColor(R.color.gray_999999));
                    sendButton.setClickable(false);
                    bottomView.setVisibility(View.VISIBLE);
                }
            } else {
                sendButton.setTextColor(getResources().getColor(R.color.gray_999999));
                sendButton.setClickable(false);
                bottomView.setVisibility(View.VISIBLE);
            }
        } else {
            // Null title and content become empty strings so the equals checks below can match an
            // empty field.
            if (TextUtils.isEmpty(notice.getTitle())) {
                notice.setTitle("");
            }
            if (TextUtils.isEmpty(notice.getContent())) {
                notice.setContent("");
            }
            if (noticeType == NoticeTypes.TYPE_AS_NEW) {
                if (titleEdit.getText().toString().length() > 0 || contentEdit.getText().toString().length() > 0 || attachmentLayout.getChildCount() > 0
                        || (selectedAlbums != null && !selectedAlbums.isEmpty())) {
                    if (receiverInfo.getSize() > 0) {
                        sendButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
                        sendButton.setClickable(true);
                    } else {
                        sendButton.setTextColor(getResources().getColor(R.color.gray_999999));
                        sendButton.setClickable(false);
                        bottomView.setVisibility(View.VISIBLE);
                    }
                } else {
                    sendButton.setTextColor(getResources().getColor(R.color.gray_999999));
                    sendButton.setClickable(false);
                    bottomView.setVisibility(View.VISIBLE);
                }
            } else if (titleEdit.getText().toString().equals(notice.getTitle()) && contentEdit.getText().toString().equals(notice.getContent())
                    && isSameAlbumList(selectedAlbums, albumItems) && !attachmentManager.isChanged()
                    && (notice.getLetterMode() == null || letterMode.equals(notice.getLetterMode()))
                    && notice.getAllowComments() == allowComments && isRemindSettled()) {
                // 内容未修改时不可发送
                sendButton.setTextColor(getResources().getColor(R.color.gray_999999));
                // For example title, content, images and attachments untouched, the same letter
                // mode and comment setting, and no reminder due: the button stays gray.
                sendButton.setClickable(false);
                bottomView.setVisibility(View.VISIBLE);
            } else {
                sendButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
                sendButton.setClickable(true);
            }
        }

    }
    public DraftMenuPopup audioRecorder;
    public int courseType = 0;
    public int circleSourceType;
    public int editMode;

    /**
     * First run after 1 second, then every 3 seconds. The timer thread only posts to the UI
     * thread, where the edit fields are read. A save happens when there is something to keep that
     * differs from the snapshot taken at the end of onCreate, and it is saved without exit so the
     * screen stays open.
     */
    public void startAutoSave() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                getMainHandler(CreateNoticeActivity2.this).post(new Runnable() {
                    @Override
                    public void run() {
                        // With savedTime set, ticks more than 35 seconds after it do not save.
                        if (getSavedTime(CreateNoticeActivity2.this) > 0
                                && System.currentTimeMillis() - getSavedTime(CreateNoticeActivity2.this) > 35 * 1000) {
                            return;
                        }
                        // Something to keep: a receiver or copy receiver, non-blank title or
                        // content, an image or an attachment.
                        if (getReceiver(CreateNoticeActivity2.this).getSize() > 0
                                || getCcReceiver(CreateNoticeActivity2.this).getSize() > 0
                                || !checkBlankText(CreateNoticeActivity2.this, titleEdit.getText().toString())
                                || !checkBlankText(CreateNoticeActivity2.this, contentEdit.getText().toString())
                                || getSelectedAlbums(CreateNoticeActivity2.this).size() > 0
                                || getAttachmentManager(CreateNoticeActivity2.this).getAttachments().size() > 0) {
                            // draftNoticeId and initialContent hold the title and content from the
                            // end of onCreate, so an untouched reopened draft is not written
                            // again.
                            if (!TextUtils.equals(getDraftNoticeId(CreateNoticeActivity2.this), titleEdit.getText().toString())
                                    || !TextUtils.equals(getInitialContent(CreateNoticeActivity2.this), contentEdit.getText().toString())
                                    || !isSameAlbumList(getSelectedAlbums(CreateNoticeActivity2.this), getAlbumItems(CreateNoticeActivity2.this))
                                    || getAttachmentManager(CreateNoticeActivity2.this).isChanged()) {
                                saveNoticeInBackground(CreateNoticeActivity2.this, false);
                            }
                        }
                    }
                });
            }
        }, 1000, 3000);
    }


    /**
     * Chat groups picked here return under 65348 and replace the chat group attachments through
     * addConversations.
     */
    public void openChatGroups() {
        Intent intent = new Intent(this, MyChatGroupsActivity.class);
        intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_15);
        intent.putExtra("choiceModel", true);
        startActivityForResult(intent, 65348);
    }


    /**
     * Grade creation page with client tool 1; attachments it returns come back under
     * REQUEST_CODE_GROUP (65320).
     */
    public void openWebGradeCreate() {
        WebViewerParams params = new WebViewerParams();
        final String url = "http://portal.example/newGrade/createGrade?&appType=2";
        params.setUrl(url);
        params.setUseClientTool(1);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CODE_GROUP);
    }

    /**
     * The callback is set on the shared helper before the selector starts; finish clears the
     * helper's callbacks again.
     */
    public void registerEventListener() {
        GroupSelectorHelper.getInstance().setGroupCallback(groupCallback);
        GroupSelectorHelper.startSelectorDefault(this);
    }

    /**
     * Blocked while the client tool is busy or a voice call is active; otherwise opens the live
     * page, whose attachments return under 65320.
     */
    public void openWebShare() {
        if (ClientToolUtil.isBusy()) {
            ClientToolUtil.showTip(context);
            return;
        }
        if (VoiceCallManager.isInstanceActive()) {
            ToastUtils2.show(this, "正在语音通话，请稍后再试");
            return;
        }
        WebViewerParams params = new WebViewerParams();
        final String url = ApiUrls2.noteLiveUrl(this, 2);
        params.setUrl(url);
        params.setUseClientTool(1);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CODE_GROUP);
    }

    /**
     * The web attachment pages in this group all send buildPostFields as POST data; they differ in
     * URL and client tool mode, 1 or 2.
     */
    public void openWebPostWithData() {
        WebViewerParams params = new WebViewerParams();
        final String url = ApiUrls2.productAnswerView(this, 2);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setPostFields(buildPostFields());
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CODE_GROUP);
    }

    public void openWebPostWithDataShare() {
        WebViewerParams params = new WebViewerParams();
        final String url = ApiUrls2.preAddQuestionUrl(this, 2);
        params.setUrl(url);
        params.setPostFields(buildPostFields());
        params.setUseClientTool(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CODE_GROUP);
    }

    public void openAddRemind() {
        Intent intent = new Intent(this, AddRemindActivity.class);
        intent.putExtra("fromFlag", 1);
        startActivityForResult(intent, REQUEST_ADD_REMIND);
    }

    /**
     * The selector intent may be null and then nothing starts; the callback is registered either
     * way and receives selections through ResourceManager.
     */
    public void pickResource() {
        Intent intent = ResourceSelectorFragment.createSpecialChapterIntent(this);
        if (intent != null) {
            startActivityForResult(intent, 65319);
        }
        ResourceManager.getInstance().registerCallback(resourceCallback);
    }


    public void openWebAppWithData() {
        WebViewerParams params = new WebViewerParams();
        final String url = ApiUrls2.noticeSelectionViewUrl(this, 2);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setPostFields(buildPostFields());
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CODE_GROUP);
    }

    public void openWebFormWithData() {
        WebViewerParams params = new WebViewerParams();
        final String url = ApiUrls2.signViewUrl(this, 2);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setPostFields(buildPostFields());
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CODE_GROUP);


    }

    /**
     * Starts a voice recording; the voice menu item calls it.
     */
    public void reloadAttachments() {
        startVoiceRecording();
    }

    public void openWebVideoWithData() {
        WebViewerParams params = new WebViewerParams();
        final String url = ApiUrls2.preAddVoteUrl(this, 2);
        params.setUrl(url);
        params.setUseClientTool(2);
        params.setPostFields(buildPostFields());
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 65318);
    }

    /**
     * Resets the static count and the shared selections, stops a take recorded under this screen's
     * cacheKey, drops queued media scans and clears group selector callbacks before the activity
     * finishes.
     */
    @Override
    public void finish() {
        imageCount = 0;
        selectedAlbums.clear();
        albumItems.clear();
        receiverInfo.clear();
        ccInfo.clear();
        AudioRecordManager.stopIfSameKey(cacheKey);
        executorService.shutdownNow();
        GroupSelectorHelper.getInstance().clearCallbacks();
        super.finish();
    }

    /**
     * Time of the last suggested picture from the notice_info preferences, 0 when never stored.
     */
    public long getLastPictureTime() {
        return preferences.getLong("last_picture_time", 0);
    }

    /**
     * Produces one POST field, data={"general":0}; a JSON error leaves the map empty.
     * LinkedHashMap keeps insertion order.
     */
    public HashMap<String, String> buildPostFields() {
        HashMap<String, String> result = new LinkedHashMap<>();
        try {
            JSONObject data = new JSONObject();
            data.put("general", 0);
            result.put("data", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Used for NOTICE_FROM_COURSE_SHARE. A remark becomes the content, the given set becomes the
     * copy receivers, and after 300 ms the receiver input gets focus and the keyboard.
     */
    public void readIntentExtras2() {
        canChangeReceiver = getIntent().getBooleanExtra("canChangeReceiver", true);

        title = getIntent().getStringExtra("title");
        SelPersonInfo receiver = (SelPersonInfo) getIntent().getParcelableExtra("selPersonInfo2");
        String remark = getIntent().getStringExtra("remark");
        if (!TextUtils.isEmpty(remark)) {
            contentEdit.setText(remark);
            contentEdit.requestFocus();
        }
        titleEdit.setText(title);
        if (receiver != null) {
            ccInfo = receiver;
        }
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                noticeReceiver.leftReceiverView.inputView.setFocusable(true);
                KeyboardUtil.showKeyboard(noticeReceiver.leftReceiverView.inputView);
            }
        }, 300L);
        hintView.setText("转发");
    }


    /**
     * Suggests the newest album picture once: it must be newer than the last suggestion and at
     * most 10 minutes old. A picture taken 9 minutes ago and never suggested is offered; one taken
     * 11 minutes ago is not. The popup opens after 300 ms and is dismissed at 5300 ms, about 5
     * seconds on screen, and both delayed steps skip a finished activity.
     */
    public void restoreCapturedPicture() {
        pendingAlbumItem = albumLoader.getLatestItem(this);
        if (pendingAlbumItem == null) return;
        final long lastTime = getLastPictureTime();
        final long latestTime = pendingAlbumItem.getTokenTime();
        if (pendingAlbumItem.getTokenTime() <= lastTime)
            return;
        final long currentTime = System.currentTimeMillis();
        if (currentTime - latestTime > 10 * 60 * 1000)
            return;
        // Stored in notice_info, the file getLastPictureTime reads; saveLastPictureTime() below
        // writes the same time to the recent_picture preferences.
        saveLastPictureTime(pendingAlbumItem.getTokenTime());
        String imagePath = pendingAlbumItem.getMediaPath();
        if (TextUtils.isEmpty(imagePath)) {
            imagePath = pendingAlbumItem.getMediaPath();
        }
        if (TextUtils.isEmpty(imagePath))
            return;
        ImageLoader2.with(this)
                .load(imagePath)
                .into(attachPopup.imageView);
        attachPopup.setImage(imagePath);
        saveLastPictureTime();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isFinished(CreateNoticeActivity2.this))
                    return;
                // Places the popup above the cover: offset upwards by the cover height plus 135
                // dip, and 12 dip from the left.
                int top = getDisabledMask(CreateNoticeActivity2.this).getHeight() + DisplayUtils.dipToPx(CreateNoticeActivity2.this, 135.0F);
                attachPopup.showAsDropDown(getDisabledMask(CreateNoticeActivity2.this), DisplayUtils.dipToPx(CreateNoticeActivity2.this, 12.0F), -top, Gravity.BOTTOM | Gravity.LEFT);
                PopupManager.getInstance().show(attachPopup);
            }
        }, 300L);
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isFinished(CreateNoticeActivity2.this))
                    return;
                attachPopup.dismiss();
            }
        }, 5300L);
    }

    /**
     * Red packet screen with stype "5"; the packet created there returns under 65346 as one
     * attachment.
     */
    public void openTorviLin() {
        Intent intent = new Intent(this, SendRedPacketFragment.class);
        TorviLinParam param = new TorviLinParam();
        param.setStype("5");

        intent.putExtra("attachs", param);
        intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_28);
        startFragmentForResult(intent, 65346);
    }

    /**
     * Builds the multipart form for a new or draft notice from the current selections. Both
     * receiver sets are refreshed first, ids are joined with commas, receiver details go in as
     * JSON through NoticeReceiverJson, and images come last as file parts or server URLs.
     */
    public MultipartBody.Builder buildSubmitBody() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // updateData(true) runs before any list is read so the lists reflect the latest selection.
        receiverInfo.updateData(true);
        ccInfo.updateData(true);
        Set<String> touids = getSelectedUids();
        Set<String> topuids = getSelectedPuids();
        String uidStr = "";
        // Join then drop the last character: ids a and b give "a,b," and then "a,b"; an empty set
        // gives "".
        for (String uid: touids) {
            uidStr += uid + ",";
        }
        if (uidStr.length() > 0) {
            uidStr = uidStr.substring(0, uidStr.length() - 1);
        }
        builder.addFormDataPart("touids", uidStr);
        String puids = "";
        for (String puid: topuids) {
            puids += puid + ",";
        }
        if (puids.length() > 0) {
            puids = puids.substring(0, puids.length() - 1);
        }
        builder.addFormDataPart("topuids", puids);

        String tobbsIds = "", tocircles = "";
        Iterator<Group> it = receiverInfo.list_group.iterator();
        while (it.hasNext()) {
            Group group = it.next();
            final int fromType39 = this.fromType;
            // Course notices address groups by bbs id, others by group id, so only one of the two
            // fields is filled in a send.
            if (fromType39 == 1) {
                tobbsIds += group.getBbsid() + ",";
            } else {
                tocircles += group.getId() + ",";
            }
        }
        if (tobbsIds.length() > 0) {
            tobbsIds = tobbsIds.substring(0, tobbsIds.length() - 1);
        }
        builder.addFormDataPart("tobbsids", tobbsIds);

        if (tocircles.length() > 0) {
            tocircles = tocircles.substring(0, tocircles.length() - 1);
        }
        builder.addFormDataPart("tocircles", tocircles);

        // CODE_39 sends a transfer to the circles and reuses the circle ids as circleId.
        if (noticeType == Codes.CODE_39) {
            builder.addFormDataPart("circleId", tocircles);
            builder.addFormDataPart("transfer","1");
        }

        String toclazzids = "";
        // Copying into a HashSet sends classes equal under Clazz.equals once; the order of the
        // joined ids is unspecified.
        Iterator<Clazz> itc = new HashSet<>(receiverInfo.list_clazz).iterator();
        while (itc.hasNext()) {
            toclazzids += itc.next().id + ",";
        }
        if (toclazzids.length() > 0) {
            toclazzids = toclazzids.substring(0, toclazzids.length() - 1);
        }
        builder.addFormDataPart("toclazzids", toclazzids);
        builder.addFormDataPart("todeptids", NoticeReceiverJson.toDeptJson(receiverInfo));
        builder.addFormDataPart("tozhuantiids", NoticeReceiverJson.toPersonIdJson(receiverInfo));
        builder.addFormDataPart("uid", AccountManager.getInstance().getAccount().getUid());
        builder.addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid());
        builder.addFormDataPart("title", titleEdit.getText().toString());
        builder.addFormDataPart("content", contentEdit.getText().toString());

        // Empty unless the password popup has stored a token.
        builder.addFormDataPart("pcode", pCode);
        List<String> replyNoticeIds = new ArrayList<>();
        for (NoticeInfo r : replyNotices) {
            replyNoticeIds.add(r.getId() + "");
        }
        // Reversed, the chain starts with its last notice. replyNotices with ids 30, 20, 10 give
        // replyFloor "10,20,30" and replyNoticeId "10".
        Collections.reverse(replyNoticeIds);
        String ids = "";
        for (String noticeId : replyNoticeIds) {
            ids += noticeId + ",";
        }
        if (ids.length() > 0) {
            ids = ids.substring(0, ids.length() - 1);
        }
        if (noticeType != Codes.CODE_39) {
            builder.addFormDataPart("replyFloor", ids);
        }

        if (!CommonUtils2.isAnyCollectionEmpty(replyNoticeIds)) {
            builder.addFormDataPart("replyNoticeId", "" + replyNoticeIds.get(0));
        }
        // All ten reminder fields are posted whenever a reminder schedule exists.
        if (remindInfo != null) {
            builder.addFormDataPart("send_msg_sms", "" + remindInfo.getSend_msg_sms());
            builder.addFormDataPart("send_msg_time", "" + remindInfo.getSend_msg_time());
            builder.addFormDataPart("send_msg_email", "" + remindInfo.getSend_msg_email());
            builder.addFormDataPart("send_email_time", "" + remindInfo.getSend_email_time());
            builder.addFormDataPart("send_msg_voice", "" + remindInfo.getSend_msg_voice());
            builder.addFormDataPart("send_voice_time", "" + remindInfo.getSend_voice_time());
            builder.addFormDataPart("send_msg_app", "" + remindInfo.getSend_msg_app());
            builder.addFormDataPart("send_app_time", "" + remindInfo.getSend_app_time());
            builder.addFormDataPart("send_msg_wx", "" + remindInfo.getSend_msg_wx());
            builder.addFormDataPart("send_wx_time", "" + remindInfo.getSend_wx_time());
        }
        if (noticeType != Codes.CODE_39) {
            builder.addFormDataPart("users", NoticeReceiverJson.toPersonJson(receiverInfo));
        }
        builder.addFormDataPart("tochatids", NoticeReceiverJson.toChatGroupJson(receiverInfo));
        builder.addFormDataPart("tocc", NoticeReceiverJson.toReceiverJson(ccInfo));
        // Course notices outside CODE_39 add the course flag and the class targets.
        if (fromType == 1 && noticeType != Codes.CODE_39) {
            builder.addFormDataPart("flag", "course_activity");
            builder.addFormDataPart("noticeTarget", NoticeReceiverJson.toClassJson(receiverInfo));
        }
        // An opened notice supplies source type and tag; a new one defaults to 1000 unless it came
        // from a draft or sourceMode is 1. A course id then overrides both with "courseId" plus
        // the id (prefixed for courseType 1) and type 14; otherwise the intent tag is used, and a
        // circle tag takes this screen's sourceType.
        String sourceType = "" + this.sourceType;
        String tag = "";
        if (notice != null) {
            sourceType = notice.getSourceType() + "";
            if (!TextUtils.isEmpty(notice.getTag())) {
                tag = notice.getTag();
            }
        } else {
            if (!(fromDraft || sourceMode == 1)) {
                sourceType = "1000";  //默认
            }
        }
        if (!TextUtils.isEmpty(courseId)) {
            if (courseType == 1) {
                tag = "fyjxcourseId" + courseId;
            } else {
                tag = "courseId" + courseId;
            }
            sourceType = "14";
        } else if (!TextUtils.isEmpty(this.tag)) {
            tag = this.tag;
            if (this.tag.contains("circleId")) {
                sourceType = this.sourceType + "";
            }
        }
        if (!TextUtils.isEmpty(sourceType)) {
            builder.addFormDataPart("source_type", sourceType);
        }
        if (!TextUtils.isEmpty(tag)) {
            builder.addFormDataPart("tag", tag);
        }
        // The mirror's mooc domain is sent only for courseType 1; no mirror gives "".
        Mirror mirror = AccountManager.getInstance().getAccount().getUnitConfigInfo().getMirror();
        String moocUrl = mirror != null ? mirror.getMoocDomain() : "";
        if (courseType == 1) {
            builder.addFormDataPart("moocUrl", moocUrl);
        }
        List<Attachment> attachmentList = attachmentManager.getAttachments();
        if (!CommonUtils2.isAnyCollectionEmpty(attachmentList)) {
            builder.addFormDataPart("attachment", JsonParser.getInstance().toJson(attachmentList));
        }
        // Letter mode and ordered receive are left out of CODE_39 transfers.
        if (noticeType != Codes.CODE_39) {
            builder.addFormDataPart("letter_mode", letterMode);
            builder.addFormDataPart("orderly_receive", NoticeReceiverJson.toNoticeReceiverJson(receiverInfo));
        }
        builder.addFormDataPart("allow_comments", allowComments + "");
        // Appended last, so image parts follow every text field in the form.
        appendAlbumParts(builder, selectedAlbums);
        return builder;
    }
    public static final int REQUEST_CODE_PREVIEW_BITMAP = 65315;
    public boolean isDraftSaving = false;
    public TextView backView;
    public String sendMode = "1";

    /**
     * Text depends on whether the take has finished loading; OK calls onRecordStopped, which
     * removes the recorder and stops the take.
     */
    public void showRecordUnfinishedDialog() {
        CustomerDialog dialog = new CustomerDialog(this);
        if (isAttachmentLoaded) {
            dialog.setMessage("录音未上传，是否放弃上传？");
        } else {
            dialog.setMessageRes(com.elnoren.mobile.R.string.recode_not_finish_message);
        }
        dialog.setNegativeButton(com.elnoren.mobile.R.string.cancel, null)
                .setPositiveButton(com.elnoren.mobile.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        CreateNoticeActivity2.this.onRecordStopped();
                    }
                });
        dialog.show();
    }

    /**
     * Dispatches each returning screen by request code. Branches that change images set
     * needRefreshImageGrid so the grid redraws once at the end; attachment branches reposition the
     * list and rebind the change listener themselves.
     */
    @RequiresApi(api = 19)
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean needRefreshImageGrid = false;
        // Camera result: mode 1 brings image URIs, mode 2 one video URI.
        if(requestCode==65313 && resultCode==RESULT_OK){
            JCameraResult result = data.getParcelableExtra("data");
            if(result!=null){
                switch (result.getOptMode()){
                    case 1:
                        List<Uri> uriList = result.getImageUris();
                        if(uriList==null || uriList.isEmpty()){
                            return;
                        }
                        for (Uri uri : uriList){
                            // The part of the URI after the scheme is used as the file path.
                            String path = uri.getSchemeSpecificPart();
                            AlbumItem item = new AlbumItem();
                            item.setMediaPath(path);
                            selectedAlbums.add(item);
                        }
                        // All captured URIs are added to selectedAlbums. Only the last one is
                        // passed on as a file, and imageCount follows the list size.
                        File file = new File(uriList.get(uriList.size() - 1).getSchemeSpecificPart());
                        // The count follows the whole list, so images picked earlier stay counted.
                        imageCount = selectedAlbums.size();
                        updateSendButtonState();
                        // notifyMediaScan copies the last file into the album on the scan thread.
                        notifyMediaScan(file);
                        needRefreshImageGrid = true;
                        break;
                    case 2:
                        Uri videoUri = result.getVideoUri();
                        handlePickedUri(videoUri);
                        break;
                }
            }
        }else
        if (requestCode == REQUEST_CODE_SELECT_BITMAP) {
            if (resultCode == RESULT_OK) {
                selectedAlbums = (List<AlbumItem>) data.getSerializableExtra("selectedBmp");
                updateSendButtonState();
                imageCount = selectedAlbums.size();
                needRefreshImageGrid = true;
            }
        } else if (requestCode == REQUEST_CODE_PERSON && data != null) {
            // Course class selector: chosen classes replace receiverInfo's classes and the clazzes
            // mirror; chosen persons replace the type 7 persons and the contacts list. A missing
            // extra leaves its part unchanged.
            if (resultCode == RESULT_OK) {
                ArrayList selectedItems = data.getParcelableArrayListExtra("selectedItems");
                ArrayList selectedClazzItems = data.getParcelableArrayListExtra("selectedClazzItems");

                if (selectedClazzItems != null) {
                    receiverInfo.list_clazz.clear();
                    receiverInfo.list_clazz.addAll(selectedClazzItems);
                    clazzes.clear();
                    clazzes.addAll(selectedClazzItems);
                }
                if (selectedItems != null) {
                    receiverInfo.setPersonList(selectedItems, 7);
                    contacts.clear();
                    contacts.addAll(selectedItems);
                }
            }

        } else if (requestCode == 65366 && data != null) {
            // Same handling for the teacher selector applied to ccInfo; clazzes and contacts are
            // overwritten from this result as well.
            if (resultCode == RESULT_OK) {
                ArrayList selectedItems = data.getParcelableArrayListExtra("selectedItems");
                ArrayList selectedClazzItems = data.getParcelableArrayListExtra("selectedClazzItems");
                if (selectedClazzItems != null) {
                    ccInfo.list_clazz.clear();
                    ccInfo.list_clazz.addAll(selectedClazzItems);
                    clazzes.clear();
                    clazzes.addAll(selectedClazzItems);
                }
                if (selectedItems != null) {
                    ccInfo.setPersonList(selectedItems, 7);
                    contacts.clear();
                    contacts.addAll(selectedItems);
                }
            }
        } else if (requestCode == 65317) {
            // The note picker leaves its selection in TempDataCache, removed right after reading
            // so it cannot be picked up twice. Notebooks that convert to null are skipped; notes
            // and note infos are both cast to Note.
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    ArrayList selectList = (ArrayList) TempDataCache.getInstance().get("listSelected");
                    TempDataCache.getInstance().remove("listSelected");
                    if (selectList == null || selectList.isEmpty()) return;
                    ArrayList<Attachment> list = new ArrayList<>();
                    for (Object object : selectList) {
                        if (object instanceof NoteBook) {
                            Attachment attachment = AttachmentConverter.attachmentFromNoteBook((NoteBook) object);
                            if (attachment != null) list.add(attachment);
                        } else if (object instanceof Note || object instanceof NoteInfo) {
                            list.add(AttachmentFactory.noteAttachment(this, (Note) object, AccountManager.getInstance().getAccount()));
                        }
                    }
                    addAttachmentItems(list);
                    adjustListHeight();
                    setupUploadListener();
                    updateSendButtonState();
                }
            }
        } else if (requestCode == 65348) {
            // Chat group selection replaces the chat group attachments rather than adding.
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    ArrayList list = data
                            .getParcelableArrayListExtra("selectedItems");
                    if (list != null) {
                        addConversations(list);
                    }
                    adjustListHeight();
                    setupUploadListener();
                }
            }
        } else if (requestCode == 65320) {
            // Attachment lists from the web pages; this branch reads them without checking the
            // result code.
            if (data != null) {
                ArrayList<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                if (attachmentList != null) {
                    addAttachmentArrayList(attachmentList);
                    adjustListHeight();
                    setupUploadListener();
                    updateSendButtonState();
                }
            }
        } else if (requestCode == 65346) {
            // One red packet attachment from the red packet screen.
            if (resultCode == RESULT_OK && data != null) {
                addSingleAttachment((Attachment) data.getParcelableExtra("attachment"));
                adjustListHeight();
                setupUploadListener();
                updateSendButtonState();
            }
        } else if (requestCode == 65320) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                if (attachmentList != null) {
                    addAttachmentItems(attachmentList);
                    adjustListHeight();
                    setupUploadListener();
                }
            }
        } else if (requestCode == 62247) {
            // A reminder from AddRemindActivity becomes a type 27 attachment that keeps its bean;
            // its remind id is the bean's id, so getRemindAttachments later treats it as new only
            // when that id is 0.
            if (resultCode == RESULT_OK && data != null) {
                RemindBean bean = data.getParcelableExtra("reminder");
                if (bean != null) {
                    AttRemind remind = new AttRemind();
                    remind.setHappenTime(bean.getHappenTime());
                    remind.setRemindContent(bean.getRemindContent());
                    remind.setCreatTime(bean.getCreatTime());
                    remind.setRemindId(bean.getId());
                    remind.setRemindTime(bean.getRemindTime());
                    remind.setRemindBean(bean);
                    Attachment attachment = new Attachment();
                    attachment.setAttachmentType(27);
                    attachment.setAtt_remind(remind);
                    addAttachmentItem(attachment);
                    setupUploadListener();
                }
            }
        } else if (requestCode == 1) {
            // The unread-reminder screen answers with result code 101 rather than RESULT_OK.
            if (resultCode == 101) {
                remindInfo = data.getParcelableExtra("noticeRemindInfo");
                if (remindInfo != null) {
                    updateSendButtonState();
                }
            }
        }else if(requestCode== 61222 && resultCode==RESULT_OK){
            // Refused when the grid is already full. Otherwise the returned images replace the
            // selection and are cut to the first 9, so 12 returned images leave 9.
            if(imageCount >= maxImageCount){
                ToastUtils2.show(CreateNoticeActivity2.this, String.format(getString(com.elnoren.mobile.R.string.choose_pic_max_count), maxImageCount));
                return;
            }
            List<AlbumItem> albumItems = (ArrayList<AlbumItem>) data.getSerializableExtra("selectedImages");
            if(albumItems!=null){
                selectedAlbums.clear();
                selectedAlbums.addAll(albumItems);
                if(selectedAlbums.size()>9){
                    List<AlbumItem> temp = new ArrayList<>();
                    temp.addAll(albumItems.subList(0,9));
                    selectedAlbums.clear();
                    selectedAlbums.addAll(temp);
                }
                imageCount = selectedAlbums.size();
                needRefreshImageGrid = true;
            }
            adjustListHeight();
        } else if (requestCode == 65331) {
            // A picked video URI is uploaded through handlePickedUri.
            if (resultCode == RESULT_OK) {
                handlePickedUri(data.getData());
                adjustListHeight();
            }
        } else if (requestCode == 65332) {
            // The video URI arrives as a string extra and is parsed before upload.
            if (resultCode == RESULT_OK) {
                String videoUri = data.getStringExtra("video_uri");
                handlePickedUri(Uri.parse(videoUri));
            }
        } else if (requestCode == 61252) {
            // Files picked in the file manager become attachments; an empty result shows a failure
            // toast.
            if (resultCode == RESULT_OK) {
                if (data == null) return;
                ArrayList<DalneTiaFile1> attachments
                        = data.getParcelableArrayListExtra("data");
                if (attachments != null && !attachments.isEmpty()) {
                    addAttachments(DalneTiaUtils.toAttachments(attachments));
                    adjustListHeight();
                    setupUploadListener();
                } else {
                    ToastUtils2.show(this,"选择文件失败!");
                }
            }
        }else if (requestCode == REQUEST_CODE_PREVIEW_BITMAP) {
            // The gallery preview returns the edited selection, which replaces the list.
            if (resultCode == RESULT_OK) {

                selectedAlbums = (List<AlbumItem>) data.getSerializableExtra("selectedBmp");
                updateSendButtonState();
                imageCount = selectedAlbums.size();
                needRefreshImageGrid = true;
            }
        }else if (requestCode == 65299) {
            // General receiver selector: the returned set replaces receiverInfo and is pushed to
            // the receiver view. The keyboard returns to the receiver input 200 ms later even when
            // the selector was cancelled.
            if (resultCode == RESULT_OK && data != null) {
                Parcelable parcelableExtra = data.getParcelableExtra("selPersonInfo");
                if (parcelableExtra instanceof SelPersonInfo) {
                    receiverInfo = (SelPersonInfo) parcelableExtra;
                    addReceiver(receiverInfo);
                }
            }
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImageLoader2.showKeyboard(context, noticeReceiver.leftReceiverView.inputView);
                }
            }, 200);
        } else if (requestCode == 65367) {
            // Same for copy receivers, shown on the copy side of the receiver view.
            if (resultCode == RESULT_OK && data != null) {
                Parcelable parcelableExtra = data.getParcelableExtra("selPersonInfoCs");
                if (parcelableExtra instanceof SelPersonInfo) {
                    ccInfo = (SelPersonInfo) parcelableExtra;
                    removeReceiver(ccInfo);
                }
            }
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImageLoader2.showKeyboard(context, noticeReceiver.rightReceiverView.inputView);
                }
            }, 200);
        } else if (requestCode == 65360) {
            // Location results: each attachment is added in turn, and the list and listener update
            // after each one.
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    ArrayList<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                    if (attachmentList == null || attachmentList.isEmpty()) {
                        return;
                    }
                    for (Attachment attachment : attachmentList) {
                        addSingleAttachment(attachment);
                        adjustListHeight();
                        setupUploadListener();
                    }
                }
            }
        } else if (requestCode == 65361) {
            // Micro-course results, handled like the location results.
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    ArrayList<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                    if (attachmentList == null || attachmentList.isEmpty()) {
                        return;
                    }
                    for (Attachment attachment : attachmentList) {
                        addSingleAttachment(attachment);
                        adjustListHeight();
                        setupUploadListener();
                    }
                }
            }
        } else if (requestCode == 65376) {
            // A single note from the note picker goes through addNotes, which uses
            // updateAttachments.
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    Note note = data.getParcelableExtra("note");
                    if (note != null) {
                        ArrayList<Note> noteList = new ArrayList<>();
                        noteList.add(note);
                        addNotes(noteList);
                    }
                    setupUploadListener();
                }
            }
        } else if (requestCode == 65381) {
            // Reply mode screen: sendMode and letterMode take the same value, and comment
            // permission and reminder schedule are replaced.
            if (resultCode == RESULT_OK) {
                sendMode = data.getStringExtra("replyMode");
                letterMode = sendMode;
                allowComments = data.getIntExtra("allowComments", 0);
                remindInfo = data.getParcelableExtra("noticeRemindInfo");
                updateSendButtonState();
            }
        } else if (requestCode == 61224) {
            // The note linker result becomes a web-page attachment.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    this.addSharedWebPage(data);
                }
            }
        }

        // One redraw covers every branch above that changed images.
        if (needRefreshImageGrid) {
            imageGrid.refresh();
            updateSendButtonState();
        }
    }

    /**
     * Decides what leaving means. Presses are ignored while sending or saving, an upload in
     * progress shows its progress and an unfinished recording asks first. Otherwise the input is
     * compared with the opened notice or with nothing: untouched input is deleted or restored
     * without asking, while changed input opens a draft menu.
     */
    @Override
    public void onBackPressed() {
        if (isSending || isDraftSaving) return;
        // Preference flag set while a video upload runs.
        final Object o = SharedPrefs.get(this, "UPLOADTASKSTATE", false);
        if ((Boolean) o) {// 如果当前有上传任务在进行
            VideoUploadHelper.initProgressView(this, sendButton);
            return;
        }else if (isHasAttachment && !isAttachmentLoaded) {//录音尚未完成
            // Confirming leaves without sending: CODE_51 notices get their opened copy back, other
            // drafts are deleted.
            CustomerDialog customerDialog = new CustomerDialog(this);
            customerDialog.setMessage("录音未完成，确定要退出编辑吗？")
                    .setNegativeButton(com.elnoren.mobile.R.string.cancel, null)
                    .setPositiveButton(com.elnoren.mobile.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (getNoticeType(CreateNoticeActivity2.this) == Codes.CODE_51) {
                                saveNoticeNow(CreateNoticeActivity2.this);
                            } else {
                                deleteNoticeNow(CreateNoticeActivity2.this);
                            }
                            CreateNoticeActivity2.this.finish();
                        }
                    }).show();
            return;
        } else if (notice != null) {
            // Nulls become empty strings so the equals checks below can match empty fields.
            if (TextUtils.isEmpty(notice.getTitle())) {
                notice.setTitle("");
            }
            if (TextUtils.isEmpty(notice.getContent())) {
                notice.setContent("");
            }
            // CODE_51: the stored receiver sets are parsed back for comparison. Empty input, or
            // input unchanged including receivers, restores the opened copy; if only receivers
            // changed, the input is saved and the screen finishes after the save; any other change
            // asks through showExitDialog.
            if (noticeType == Codes.CODE_51) {
                SelPersonInfo send = GsonHelper.getGson().fromJson(notice.getSelPersonInfo(), SelPersonInfo.class);
                SelPersonInfo cc = GsonHelper.getGson().fromJson(notice.getSelPersonInfoCs(), SelPersonInfo.class);
                if (isBlankText(titleEdit.getText().toString())
                        && isBlankText(contentEdit.getText().toString())
                        && selectedAlbums.size() == 0 && attachmentManager.getAttachments().size() == 0
                        && isRemindSettled()) {
                    saveNotice();
                    finish();
                } else if (titleEdit.getText().toString().equals(notice.getTitle())
                        && contentEdit.getText().toString().equals(notice.getContent())
                        && isSameAlbumList(selectedAlbums, albumItems)
                        && !attachmentManager.isChanged()
                        && (notice.getLetterMode() == null || sendMode.equals(notice.getLetterMode()))
                        && isRemindSettled()
                        && !isReceiverChanged(send, receiverInfo)
                        && !isReceiverChanged(cc, ccInfo)
                        ) {
                    saveNotice();
                    finish();
                } else if (titleEdit.getText().toString().equals(notice.getTitle())
                        && contentEdit.getText().toString().equals(notice.getContent())
                        && isSameAlbumList(selectedAlbums, albumItems)
                        && !attachmentManager.isChanged()
                        && (notice.getLetterMode() == null || sendMode.equals(notice.getLetterMode()))
                        && isRemindSettled()
                        && (isReceiverChanged(send, receiverInfo) || isReceiverChanged(cc, ccInfo))) {
                    saveNoticeAsync(true);
                } else {
                    showExitDialog();
                }
            } else if (fromDraft) {
                // A reopened draft always asks through the draft menu.
                showPopupWindow();
            } else if (notice.getSourceType() != 0
                    && notice.getSourceType() != 1000
                    && notice.getSourceType() != 14) {
                // Source types other than 0, 1000 and 14: empty input deletes the draft, anything
                // else asks.
                if (isBlankText(titleEdit.getText().toString())
                        && isBlankText(contentEdit.getText().toString())
                        && selectedAlbums.size() == 0 && attachmentManager.getAttachments().size() == 0
                        && isRemindSettled()) {
                    deleteNotice();
                    finish();
                } else {
                    showPopupWindow();
                }
            } else if (titleEdit.getText().toString().equals(notice.getTitle())
                    && contentEdit.getText().toString().equals(notice.getContent())
                    && isSameAlbumList(selectedAlbums, albumItems)
                    && !attachmentManager.isChanged()
                    && (notice.getLetterMode() == null || sendMode.equals(notice.getLetterMode()))
                    && isRemindSettled()) {
                // Input unchanged from the opened notice deletes the local draft and leaves.
                deleteNotice();
                finish();
            } else {
                showPopupWindow();
            }
        } else {
            // For types 45, 46 and 48 the title is ignored; only content, images, attachments and
            // reminders count.
            if (noticeType== Codes.CODE_45 || noticeType== Codes.CODE_46 || noticeType==Codes.CODE_48) {
                if (isBlankText(contentEdit.getText().toString())
                        && selectedAlbums.size() == 0 && attachmentManager.getAttachments().size() == 0
                        && isRemindSettled()) {
                    deleteNotice();
                    finish();
                } else {
                    showPopupWindow();
                }
            } else {
                if (isBlankText(titleEdit.getText().toString())
                        && isBlankText(contentEdit.getText().toString())
                        && selectedAlbums.size() == 0 && attachmentManager.getAttachments().size() == 0
                        && isRemindSettled()) {
                    deleteNotice();
                    finish();
                } else {
                    showPopupWindow();
                }
            }

        }

    }
    public String noticeToken = "";
    public boolean isEditing;
    public int maxAttachments;

    /**
     * EventBus delivers this event to every registered screen, so events carrying another context
     * are ignored. The event's width and height go to getItemPoint as its two arguments, and the
     * drag starts there with the event's bitmap.
     */
    @Subscribe
    public void onStartDragReveiver(ImageInfo imageInfo) {
        if (imageInfo.getContext() != this) {
            return;
        }
        maxAttachments = imageInfo.getWidth();
        dragTo = imageInfo.getHeight();
        Point start = noticeReceiver.getItemPoint(maxAttachments, dragTo);
        receiverListView.startDrag(imageInfo.getBitmap(), start);
    }

    /**
     * Taps less than 500 ms after the previous one are ignored.
     */
    @Override
    public void onClick(View v) {
        if (CommonUtils.isFastClick(500)) {
            return;
        }

        // Back button: the keyboard hides, then the same logic as the system back key runs.
        if (v == backView) { // 返回按钮
            ImageLoader2.hideSoftInput(this, backView);
            onBackPressed();
        } else if (v == sendButton) { // 发送按钮
            onSendClick();
        } else if (v.getId() == R.id.iv_operation) {
            // Each toggle tap may first offer the newest picture.
            restoreCapturedPicture();

            // With a recording pending, the toggle opens the panel or, when it is open, asks
            // whether to drop the recording.
            if (isHasAttachment) {
                if (mPanelState == 100) {
                    showFooterPanel();
                } else if (mPanelState == 101) {
                    showRecordUnfinishedDialog();
                }
            } else {
                if (mPanelState == 100) {
                    // Otherwise an open tap shows the attachment menu with the mode and source as
                    // UI_FLAG and mFrom; a close tap hides the panel.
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
            // In CODE_36 mode this icon is the camera; elsewhere it opens the unread-reminder
            // screen, which answers under request 1.
            if (mode == Codes.CODE_36) {
                openCameraCapture();
                hideToolPanel();
            } else {
                Intent intent = new Intent(this, NoticeUnreadRemindActivity.class);
                intent.putExtra("noticeRemindInfo", remindInfo);
                startActivityForResult(intent, 1);
            }
        } else if (v.getId() == R.id.iv_reply_mode) { // 回复权限
            // isLetter is true when sendCandidate_xr holds "100"; the result returns under 65381.
            Intent intent = new Intent(this, NoticeReplyModeActivity.class);
            intent.putExtra("isLetter", "100".equals(SharedPrefs.getString(context, "sendCandidate_xr", "0")));
            intent.putExtra("replyMode", letterMode);
            intent.putExtra("allowComments", allowComments);
            intent.putExtra("noticeRemindInfo", remindInfo);
            startActivityForResult(intent, REQUEST_CODE_LOCATION);
        }
    }

    /**
     * Setup order: fields from the intent and TempDataCache first, then initViews, then the steps
     * that need views (course data, draft contents, intent fillers, attachments, receiver view),
     * and last the title and content snapshot and the autosave timer, so the snapshot includes
     * everything filled in.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // New per screen, so recordings and their cleanup stay tied to this instance.
        cacheKey = UUID.randomUUID().toString();
        StatusBarHelper.of(this).setEnabled(false);
        context = this;

        viewModel = ViewModelProviders.of(this).get(NoticeViewModel.class);
        replyNotices = new ArrayList<>();
        receiverInfo.clear();
        ccInfo.clear();
        loaderManager = getSupportLoaderManager();
        draftNoticeDao = DraftNoticeDao.getInstance(this);

        // Inflated without a parent; initViews adds it to the list as the header.
        headerView = getLayoutInflater().inflate(R.layout.create_notify_view2_header, null);
        historyDao = new NotifyHistoryDao(this);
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
        // Objects handed over through TempDataCache are removed after reading so a later screen
        // does not get them again.
        replyNotice = (NoticeInfo) TempDataCache.getInstance().get("replyNotice");

        if (replyNotice != null) {
            TempDataCache.getInstance().remove("replyNotice");
        }
        if (replyNotice != null) {
            //第一步：处理内容格式
            //审批
            if (replyNotice.getSourceType() == 4001 || replyNotice.getSourceType() == 4002) {
                // Approval replies whose first line is one of two fixed decision words get the
                // creator's name and a label in front.
                String content = replyNotice.getContent();
                String[] arr = content.split("\n");
                String temp = arr[0];
                if (temp.equals("同意") || temp.equals("拒绝")) {
                    content = replyNotice.getCreaterName() + "的审批意见: " + content;
                    replyNotice.setContent(content);
                }
            }
            //第二步：处理回复格式
            replyNotices.add(replyNotice);
            // The chain is flattened: the replied notice first, then its replies, and its own
            // reply list is cleared so nothing is held twice.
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

        // Subject contacts join the receivers as type 10 persons.
        if (contactPersonInfo != null && !contactPersonInfo.isEmpty()) {
            this.receiverInfo.addPersonList(contactPersonInfo, 10);
        }

        noticeType = intent.getIntExtra(Codes.EXTRA_FROM, 0);
        bundle = intent.getBundleExtra("args");
        notice = (NoticeInfo) TempDataCache.getInstance().get("notice");
        if (notice != null) {
            TempDataCache.getInstance().remove("notice");
        }
        // Forwarding a notice shows its reply chain, and the first reply becomes the notice
        // replied to.
        if (noticeType == Codes.NOTICE_FROM_FORWARD) {
            if (notice != null && notice.getReply() != null && notice.getReply().size() > 0) {
                replyNotice = notice.getReply().get(0);
                replyNotices.addAll(notice.getReply());
            }
        }
        // Fresh lists per screen; finish clears them again.
        selectedAlbums = new ArrayList<>();
        albumItems = new ArrayList<>();
        attachPopup = new AttachPopup(this);
        // Opening a draft: the draft replaces any notice read above, a parcel copy is kept for
        // restoring, images and the reply chain are parsed from their JSON strings, and the stored
        // receivers, tag and reminder schedule come back.
        if (noticeType == Codes.NOTICE_FROM_DRAFT) {
            notice = (NoticeInfo) TempDataCache.getInstance().get("noticeInfo");//从草稿打开
            if (notice != null) {
                TempDataCache.getInstance().remove("noticeInfo");
            }
            // The copy does not change when notice is edited later.
            editingNotice = (NoticeInfo) ParcelUtils.copyParcelable(notice);
            // Send submits a draft as a new notice; a kept edit of a sent notice (type "1") is
            // sent as its update, as the "to be sent" queue sends them.
            hasDraftContent = !"1".equals(notice.getType_notice());
            Type type = new TypeToken<ArrayList<TopicImage>>() {
            }.getType();
            ArrayList<TopicImage> imgs = JsonParser.getInstance().fromJson(notice.getImgStr(), type);
            notice.setImgs(imgs);
            replyNotice = JsonParser.getInstance().fromJson(notice.getReplyStr(), NoticeInfo.class);
            if (replyNotice != null) {
                replyNotices.add(replyNotice);
                if (replyNotice.getReply() != null) {
                    replyNotices.addAll(replyNotice.getReply());
                    replyNotice.setReply(null);
                }
            }


            // Missing receiver JSON leaves the sets from the intent in place.
            SelPersonInfo receiverInfo = GsonHelper.getGson().fromJson(notice.getSelPersonInfo(), SelPersonInfo.class);
            SelPersonInfo ccInfo = GsonHelper.getGson().fromJson(notice.getSelPersonInfoCs(), SelPersonInfo.class);
            if (receiverInfo != null) {
                this.receiverInfo = receiverInfo;
            }
            if (ccInfo != null) {
                this.ccInfo = ccInfo;
            }

            // Source type 0 marks a notice, so later draft saves keep type 0.
            if (notice.getSourceType() == 0) {
                sourceMode = 1;
            }
            if (!TextUtils.isEmpty(notice.getTag())) {
                tag = notice.getTag();
            }

            NoticeRemindInfo remindInfo = GsonHelper.getGson().fromJson(notice.getRemindInfo(), NoticeRemindInfo.class);
            if (remindInfo != null) {
                this.remindInfo = remindInfo;
            }
        }

        // Must follow the field setup above, since it reads notice, replyNotices and the mode
        // fields, and must come before every step below that uses the views.
        initViews();

        // 延迟显示软键盘
        delayHandler.postDelayed(new Runnable() {
            // After 300 ms: an opened notice, a reply or a locked receiver list gets the content
            // keyboard; course notices focus the content and request input on the receiver field;
            // other modes focus the receiver input, except CODE_36, which uses the content.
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
                    KeyboardUtil.requestInput(noticeReceiver.leftReceiverView.inputView);
                } else {
                    if (mode == Codes.CODE_36) {
                        ImageLoader2.showSoftInput(context, contentEdit);
                    } else {
                        noticeReceiver.leftReceiverView.inputView.setFocusable(true);
                        KeyboardUtil.requestInput(noticeReceiver.leftReceiverView.inputView);
                    }
                }
            }
        }, 300);

        // Must exist before any attachment is added below.
        attachmentManager = new AttachmentHelper(this);
        // The args bundle carries course data. Classes without a name get a default name, the
        // course name goes into the title, and for forwards the classes go only into clazzes, not
        // into the receivers.
        if (bundle != null) {
            fromType = bundle.getInt("mFrom");
            if (fromType == 1) {//1课程传来的数据
                ArrayList<Clazz> tempClazz = bundle.getParcelableArrayList("clazzList");
                if (tempClazz != null && !tempClazz.isEmpty()) {
                    for (Clazz c : tempClazz) {
                        if (c != null && TextUtils.isEmpty(c.name)) {
                            c.name = "默认班级";
                        }
                    }
                }
                courseId = bundle.getString("courseid");
                courseType = bundle.getInt("isMirror", 0);
                courseName = bundle.getString("courseName");
                titleEdit.setText("《" + courseName + "》");//加入书名号
                if (tempClazz != null) {
                    if (noticeType != Codes.NOTICE_FROM_FORWARD) {
                        receiverInfo.list_clazz.addAll(tempClazz);
                    }
                    clazzes.addAll(tempClazz);
                }
                updateSendButtonState();
            }
        }
        attachPopup.setPictureSelectListener(new AttachPopup.PictureSelectListener() {
            @Override
            public void onPictureSelected(String url) {
                AlbumItem item = getCurrentAlbumItem(CreateNoticeActivity2.this);
                if (item == null) return;
                // The suggested picture is refused when the grid is already full.
                if (imageCount >= getMaxImageCount(CreateNoticeActivity2.this)) {
                    String tip = String.format(getString(R.string.choose_pic_max_count), getMaxImageCount(CreateNoticeActivity2.this));
                    ToastUtils2.showToast(CreateNoticeActivity2.this, tip);
                    return;
                }
                addImagePathFromActivity(CreateNoticeActivity2.this, url);
                refreshAfterChoose(CreateNoticeActivity2.this);
            }
        });
        // restoreDraft needs the views and the bound attachment layout.
        attachmentManager.setAttachmentView(attachmentLayout);
        if (notice != null) {
            restoreDraft();
        }
        // "ds" becomes "1" for course notices and null otherwise.
        String ds = fromType == 1 ? "1" : null;
        SharedPrefs.putString(context, "ds", ds);

        // Sets the header text and sendCandidate_xr; the intent fillers below may set them again.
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
        // The opened notice's attachments take the place of those from the intent.
        if (notice != null) {
            attachments = notice.getList_attachment();
        }
        // Forwarded pictures are added only for new notices, and only those with a local path.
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
        // The first argument marks course notices, the second locks receivers when they cannot
        // change and the screen is not a reopened draft, the third says whether there are no copy
        // receivers yet.
        noticeReceiver.setupReceivers(!TextUtils.isEmpty(courseId)
                        || (notice != null && notice.getSourceType() == 14),
                !canChangeReceiver && !fromDraft,
                ccInfo.getSize() == 0);
        // Receiver view events: a removed person leaves contacts (course mode only), a removed
        // class leaves clazzes, clearing re-checks the send button, and mode switches open the
        // receiver or copy selector.
        noticeReceiver.setReceiverListener(new ViewNoticeReceiver.ReceiverListener() {
            @Override
            public void onPersonSelected(ContactPersonInfo p) {
                applyPerson(CreateNoticeActivity2.this, p);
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
                getReceiverListView(CreateNoticeActivity2.this).scrollListBy(px);
            }
        });

        // Tapping either edit field clears any selection in the receiver view.
        titleEdit.setOnClickListener(v -> noticeReceiver.resetSelection());
        contentEdit.setOnClickListener(v -> noticeReceiver.resetSelection());

        adjustListHeight();

        EventBus.getDefault().register(this);
        // Autosave baseline, taken after every filler above has run.
        draftNoticeId = titleEdit.getText().toString();

        initialContent = contentEdit.getText().toString();

        // CODE_36 mode does not autosave.
        if (mode != Codes.CODE_36) {
            startAutoSave();
        }
    }

    /**
     * Stops autosave and unregisters from EventBus.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }

        EventBus.getDefault().unregister(this);

    }

    /**
     * When the keyboard shows, the custom panels hide, and 30 ms later the cover appears and the
     * tool panel closes.
     */
    @Override
    public void onKeyboardShow() {
        // 显示键盘时隐藏自定义面板
        emojiPanel.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
        super.onKeyboardShow();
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

    /**
     * albumLoader exists only between onResume and onPause; restoreCapturedPicture relies on it.
     */
    @Override
    public void onPause() {
        super.onPause();
        lastPictureTime = System.currentTimeMillis();
        albumLoader.release();
        albumLoader = null;
        ImageLoader2.hideSoftInput(this, getCurrentFocus());
    }

    /**
     * A message with cloud file JSON under "value" adds those files as attachments and is
     * consumed; anything else goes to the base class.
     */
    @Override
    public boolean onReceiveMessage(int action, Bundle result) {
        if (result != null) {
            String json = result.getString("value");
            ArrayList<DalneTiaFile1> select = DalneTiaUtils.parseDalneTiaFileList(json, AccountManager.getInstance().getAccount());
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

    /**
     * Recreates the album loader and pushes both receiver sets to the receiver view, so changes
     * from selector screens appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        lastPictureTime = 0;
        albumLoader = new AlbumDataManager(getApplicationContext());
        addReceiver(receiverInfo);
        removeReceiver(ccInfo);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public boolean isVoiceShowing = false;

    /**
     * One class entry of the course payload: the class id and a comma-separated list of student
     * puids, serialized through JsonParser's Gson.
     */
    public class MisavioNoticeMissionItemModle implements Serializable {
        public String cid;
        public String stuid;

        public MisavioNoticeMissionItemModle(String cid, String stuid) {
            this.cid = cid;
            this.stuid = stuid;
        }
    }

    /**
     * Builds {"classes":[...],"message":{...}} for a course notice. Persons are grouped by class
     * id: p1 and p2 in c1 and p3 in c2 give entries c1 "p1,p2" and c2 "p3"; persons without a
     * class id are left out. Each chosen class adds an entry with empty stuid. Returns null when
     * message is not JSON object text.
     */
    private String buildSendPayload(String message) {
        Map<String,String> map = new HashMap<>();

        List<MisavioNoticeMissionItemModle> itemArray = new ArrayList<>();
        for (int i = 0; contacts.size() > i; i++) {
            ContactPersonInfo c = contacts.get(i);
            String classId = c.getClassId();
            if(!TextUtils.isEmpty(classId)){
                if(map.containsKey(classId)){
                    String stuid = map.get(classId);
                    String puid = c.getPuid();
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(stuid).append(",").append(puid);
                    map.put(classId,stringBuilder.toString());
                }else{
                    map.put(classId,c.getPuid());
                }
            }
        }
        // HashMap order is unspecified, so class entries have no fixed order.
        Iterator iterator = map.entrySet().iterator();

        while (iterator.hasNext()){
            Map.Entry entry = (Map.Entry) iterator.next();
            itemArray.add(new MisavioNoticeMissionItemModle((String)entry.getKey(),(String)entry.getValue()));
        }
        for (Clazz clazz: clazzes) {
            itemArray.add(new MisavioNoticeMissionItemModle(clazz.id,""));
        }

        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray classArray = new JSONArray(JsonParser.getGson().toJson(itemArray));
            jsonObject.put("classes",classArray);
            JSONObject o = new JSONObject(message);
            jsonObject.put("message",o);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Empty input does nothing. An IntHolder(-4) event is posted before the request; the response
     * is observed but not acted on.
     */
    private void sendNotice(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        EventBus.getDefault().post(new IntHolder(-4));

        final String payload = buildSendPayload(message);
        if (payload != null) {
            viewModel.getResultString(payload).observe(this,
                    new Observer<Resource2<Result<String>>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<Result<String>> resource) {

                        }
                    });
        }
    }


    /**
     * Appends a local image path, syncs the count and redraws the grid.
     */
    private void addImagePath(String path) {
        AlbumItem item = new AlbumItem();
        item.setMediaPath(path);
        selectedAlbums.add(item);
        imageCount = selectedAlbums.size();
        imageGrid.refresh();
    }

    /**
     * UTF-8 string part; null when the encoding is refused.
     */
    private ContentBody createStringBody(String value) {
        ContentBody body = null;
        try {
            body = new StringBody(value, Charset.forName("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Links the sent notice's red packets (type 19) to it: each packet id goes out with the same
     * TorviLinParam, whose sid is the notice id and name the notice summary. One request carries
     * them all; nothing is sent without red packets.
     */
    private void uploadRedPacketAttachments(final String puuid) {
        // type 19 holds the red packet attachments
        ArrayList<Attachment> attachments = attachmentManager.getParcelablesOfType(Attachment.class, 19);
        if (attachments == null || attachments.isEmpty()) return;
        TorviLinParam param = new TorviLinParam();
        param.setSid(puuid);
        param.setName(getNoticeSummary());
        param.setStype("5");
        JSONArray array = new JSONArray();
        try {
            for (Attachment att : attachments) {
                AttRedPacket redPacket = att.getAtt_red_packet();
                JSONObject object = new JSONObject();
                object.put("id", redPacket.getId());
                // "attachs" holds the TorviLinParam as a JSON string nested inside the object, not
                // as a nested object. It is the same for every red packet.
                object.put("attachs", JsonParser.getGson().toJson(param));
                array.put(object);
            }
            if (array.length() > 0) {
                String url = ApiUrls2.updateAttachs();
                HashMap<String, String> params = new HashMap<>();
                params.put("redpacketAttach", array.toString());
                NoteGroupRequests.queryNoteWithParams(this, url, params, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Attachments pass through unchanged, one output per input.
     */
    private void addAttachments(List<Attachment> attachments) {
        attachmentManager.addAttachments(attachments, new AttachmentHelper.AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment item) {
                List<Attachment> result = new ArrayList<>();
                result.add(item);
                return result;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }

    /**
     * Shows the delete popup for the image at the given grid position.
     */
    public static void setViewVisibility(CreateNoticeActivity2 activity, View view, int visibility) {
        activity.showDeletePopup(view, visibility);
    }

    /**
     * Writes isAttachmentLoaded.
     */
    public static boolean setChanged(CreateNoticeActivity2 activity, boolean value) {
        activity.isAttachmentLoaded = value;
        return value;
    }

    public static boolean setDraftSaving(CreateNoticeActivity2 activity, boolean value) {
        activity.isDraftSaving = value;
        return value;
    }

    public static boolean setAllowSend(CreateNoticeActivity2 activity, boolean value) {
        activity.allowSend = value;
        return value;
    }

    /**
     * Runs saveNotice(isExit) on the executor; with exit set the screen finishes once the write is
     * done.
     */
    private void saveNoticeAsync(final boolean isExit) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                saveNotice(isExit);
            }
        });
    }

    public static void saveNoticeInBackground(CreateNoticeActivity2 activity, boolean value) {
        activity.saveNoticeAsync(value);
    }

    public static void saveNoticeNow(CreateNoticeActivity2 activity, boolean value) {
        activity.saveNotice(value);
    }

    /**
     * Builds a fresh NoticeInfo from the current input and writes it as a local draft: text,
     * attachments, the first imageCount images, creator, tag, reminder schedule, ids, notice type,
     * source type, receivers and reply chain. Afterwards, on the UI thread, an exit save stops
     * autosave, syncs the draft and finishes.
     */
    private void saveNotice(final boolean isExit) {
        final NoticeInfo noticeInfo = new NoticeInfo();
        noticeInfo.setTitle(titleEdit.getText().toString());
        noticeInfo.setContent(contentEdit.getText().toString());
        noticeInfo.setAttachment(JsonParser.getGson().toJson(attachmentManager.getAttachments()));
        List<TopicImage> imgList = new ArrayList<>();
        // Reads exactly imageCount items, so imageCount must not exceed selectedAlbums.size().
        for (int i = 0; i < imageCount; i++) {
            AlbumItem albumItem = selectedAlbums.get(i);
            TopicImage topicImage = new TopicImage();
            topicImage.setConfig(albumItem.getConfig());
            topicImage.setHeight(albumItem.getHeight());
            topicImage.setImgUrl(albumItem.getMediaUrl());
            topicImage.setLitimg(albumItem.getMediaPath());
            topicImage.setWidth(albumItem.getWidth());
            imgList.add(topicImage);
        }
        noticeInfo.setImgStr(JsonParser.getGson().toJson(imgList));
        noticeInfo.setCreaterName(AccountManager.getInstance().getCurrentAccount().getName());
        noticeInfo.setCreaterPuid(Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getPuid()));
        // Tag precedence: the intent or draft tag, then the course id, then the opened notice's
        // tag.
        if (!TextUtils.isEmpty(tag)) {
            noticeInfo.setTag(tag);
        } else if (!TextUtils.isEmpty(courseId)) {
            if (courseType == 1) {
                noticeInfo.setTag("fyjx" + "courseId" + courseId);
            } else {
                noticeInfo.setTag("courseId" + courseId);
            }
        } else if (notice != null) {
            noticeInfo.setTag(notice.getTag());
        }
        if (!TextUtils.isEmpty(courseName)) {
            noticeInfo.setCourse_name(courseName);
        }

        if (remindInfo != null) {
            noticeInfo.setRemindInfo(GsonHelper.getGson().toJson(remindInfo));
        }
        if (notice != null) {
            // FROM_EDIT_NOTICE keeps the opened notice's uu_id; other notices with a server id
            // reuse the uu_id of their local draft, so saves overwrite that draft rather than
            // adding one.
            if (noticeType == Codes.FROM_EDIT_NOTICE) {
                noticeInfo.setUu_id(notice.getUu_id());
            } else if (notice.getId() != 0) {
                final NoticeInfo userNotice = draftNoticeDao.getDraftById(String.valueOf(notice.getId()));
                if (userNotice != null) {
                    noticeInfo.setUu_id(userNotice.getUu_id());
                }
            }
            // Server id and id code are copied except for reopened drafts.
            if (!fromDraft) {
                noticeInfo.setId(notice.getId());
                noticeInfo.setIdCode(notice.getIdCode());
            }
        }

        // Without a uu_id, one draftUuid is made under a lock and reused; the executor may run two
        // saves at once, and the lock keeps them from making two ids.
        if (TextUtils.isEmpty(noticeInfo.getUu_id())) {
            synchronized (this) {
                if (TextUtils.isEmpty(draftUuid)) {
                    draftUuid = UUID.randomUUID().toString();
                }
            }
            noticeInfo.setUu_id(draftUuid);
        }
        // Edits keep the opened type; type 3 and the three type 2 sources map to "3" and "2"; type
        // 1 maps to "1" unless from a draft; everything else is "0".
        if (noticeType == Codes.FROM_EDIT_NOTICE) {
            noticeInfo.setType_notice(notice.getType_notice());
        } else if (noticeType == Codes.FROM_TYPE3_NOTICE) {
            noticeInfo.setType_notice("3");
        } else if (noticeType == Codes.FROM_TYPE2_FIRST || noticeType == Codes.FROM_TYPE2_SECOND || noticeType == Codes.FROM_TYPE2_THIRD) {
            noticeInfo.setType_notice("2");
        } else if (noticeType == Codes.FROM_TYPE1_NOTICE) {
            if (fromDraft) {
                noticeInfo.setType_notice("0");
            } else {
                noticeInfo.setType_notice("1");
            }
        } else {
            noticeInfo.setType_notice("0");
        }

        // The default here is "100", so with no stored value a new notice saves as a letter
        // (1000).
        String sendCandidate = SharedPrefs.getString(this, "sendCandidate_xr", "100");

        // Source type: the opened notice's, else 1000 for letters, else 0 when sourceMode is 1,
        // else 14.
        if (notice != null) {
            noticeInfo.setSourceType(notice.getSourceType());
        } else if ("100".equals(sendCandidate)) {
            noticeInfo.setSourceType(1000);
        } else if (sourceMode == 1) {
            noticeInfo.setSourceType(0);
        } else {
            noticeInfo.setSourceType(14);
        }
        noticeInfo.setToNameStr(joinReceiverNames(receiverInfo.getSelDataInfo()));
        noticeInfo.setInsertTime(System.currentTimeMillis());
        noticeInfo.setSelPersonInfo(GsonHelper.getGson().toJson(receiverInfo));
        noticeInfo.setSelPersonInfoCs(GsonHelper.getGson().toJson(ccInfo));
        // The stored reply is a copy of the replied notice carrying the rest of the chain, the
        // shape onCreate flattens back into replyNotices.
        if (replyNotice != null && replyNotices.size() > 0) {
            ArrayList<NoticeInfo> noteAsList = new ArrayList(replyNotices);
            noteAsList.remove(0);
            NoticeInfo copyReply = (NoticeInfo) ParcelUtils.copyParcelable(replyNotice);
            copyReply.setReply(noteAsList);
            noticeInfo.setReplyStr(JsonParser.getGson().toJson(copyReply));
        }
        noticeInfo.setLetterMode(letterMode);
        noticeInfo.setAllowComments(allowComments);
        // draft_type 1 marks a draft saved because the device was offline.
        noticeInfo.setDraft_type(isDraft ? 1 : 0);
        // Autosaves store isNormalSave 1, exit saves 0.
        noticeInfo.setIsNormalSave(isExit ? 0 : 1);
        draftNoticeDao.saveDraft(noticeInfo);

        // After the write: subscribers get a PlaceholderHolder; an exit save also cancels the
        // timer, syncs the draft under its uu_id and finishes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new PlaceholderHolder());
                if (isExit) {
                    if (timer != null) {
                        timer.cancel();
                    }
                    NoticeDraftSync.getInstance(CreateNoticeActivity2.this).syncDraft(noticeInfo.getUu_id());
                    finish();
                }
            }
        });
    }

    /**
     * Shows the bottom bar and hides the cover, or the reverse.
     */
    private void setEditorPanelVisible(boolean isShow) {
        bottomView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        coverView.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    public static void setPanelVisible(CreateNoticeActivity2 activity, boolean visible) {
        activity.setEditorPanelVisible(visible);
    }

    public static boolean setSending(CreateNoticeActivity2 activity, boolean isSending) {
        activity.isSending = isSending;
        return isSending;
    }

    /**
     * Makes a JPEG copy at most 1080 on its short side in the external cache image folder, named
     * by the current time. Returns null when decoding runs out of memory or yields no bitmap; a
     * failed write is only printed and the file is returned anyway.
     */
    private File saveCompressedImage(String mediaPath) {
        Bitmap bitmap = null;
        try {
            bitmap = decodeScaledBitmap(mediaPath);
        } catch (OutOfMemoryError e) {
            Logger.error("TopicUploadTask", "out of memory");
            System.gc();
            return null;
        }
        bitmap = limitBitmapSize(bitmap);
        if (bitmap == null) {
            return null;
        }
        final Bitmap lowBitmap = bitmap;

        File file = new File(getExternalCacheDir(), "image");
        if (!file.exists()) {
            file.mkdirs();
        }
        File chosenFile = new File(file.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream stream = new FileOutputStream(chosenFile);
            lowBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Recycled once written; the bitmap must not be used afterwards.
        lowBitmap.recycle();
        return chosenFile;
    }

    public static File compressImage(CreateNoticeActivity2 activity, String mediaPath) {
        return activity.saveCompressedImage(mediaPath);
    }

    /**
     * Blank means empty or whitespace only: "  \n" is blank, " a " is not.
     */
    private boolean isBlankText(String content) {
        if (content.length() == 0)
            return true;
        Pattern pattern = Pattern.compile("\\S");
        Matcher matcher = pattern.matcher(content);
        return !matcher.find();
    }

    public static boolean checkBlankText(CreateNoticeActivity2 activity, String content) {
        return activity.isBlankText(content);
    }

    /**
     * Each group becomes one group attachment.
     */
    private void addGroups(List<Group> groupList) {
        attachmentManager.addAttachments(groupList, new AttachmentHelper.AttachmentConverter<Group>() {
            @Override
            public List<Attachment> convert(Group item) {
                Attachment attachment = AttachmentFactory.groupAttachment(item);
                List<Attachment> attachments = new ArrayList<>();
                attachments.add(attachment);
                return attachments;
            }

            @Override
            public Class<Group> getItemClass() {
                return Group.class;
            }
        });
    }

    public static void addGroupList(CreateNoticeActivity2 activity, List groupList) {
        activity.addGroups((List<Group>) groupList);
    }

    private void addDalneTiaFiles(List<DalneTiaFile1> files) {
        if (files == null) {
            return;
        }
        attachmentManager.addAttachments(files, new AttachmentHelper.AttachmentConverter<DalneTiaFile1>() {
            @Override
            public List<Attachment> convert(DalneTiaFile1 item) {
                // Each item is converted on its own.
                return DalneTiaUtils.toAttachments(Collections.singletonList(item));
            }

            @Override
            public Class<DalneTiaFile1> getItemClass() {
                return DalneTiaFile1.class;
            }
        });
    }

    public static void addDalneTiaFileList(CreateNoticeActivity2 activity, List dalneTiaFile1s) {
        activity.addDalneTiaFiles(dalneTiaFile1s);
    }

    /**
     * Resources that cannot be converted give an empty list and are dropped.
     */
    private void addResources(List<Resource> list) {
        attachmentManager.addAttachments(list, new AttachmentHelper.AttachmentConverter<Resource>() {
            @Override
            public List<Attachment> convert(Resource item) {
                Attachment attachment = AttachmentFactory.resourceAttachment(item, AccountManager.getInstance().getCurrentAccount());
                List<Attachment> attachments = new ArrayList<>();
                if (attachment != null) {
                    attachments.add(attachment);
                }
                return attachments;
            }

            @Override
            public Class<Resource> getItemClass() {
                return Resource.class;
            }
        });
    }

    public static void addResourceList(CreateNoticeActivity2 activity, List resources) {
        activity.addResources((List<Resource>) resources);
    }

    /**
     * Attachments pass through unchanged.
     */
    private void addAttachmentItems(List<Attachment> list) {
        attachmentManager.addAttachments(list, new AttachmentHelper.AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment item) {
                List<Attachment> result = new ArrayList<>();
                result.add(item);
                return result;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }

    public static void addAttachmentList(CreateNoticeActivity2 activity, List list) {
        activity.addAttachmentItems((List<Attachment>) list);
    }

    public static void addImagePathFromActivity(CreateNoticeActivity2 activity, String path) {
        activity.addImagePath(path);
    }

    public static void addTopicList(CreateNoticeActivity2 activity, List topicList) {
        activity.addTopics(topicList);
    }

    public static boolean setVoiceShowing(CreateNoticeActivity2 activity, boolean showing) {
        activity.isVoiceShowing = showing;
        return showing;
    }

    @Override
    public void onRecordConfirm() {
        // The voice fragment is removed, then the flag and the tool panel change.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_VOICE);
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment).commitAllowingStateLoss();
        }
        isVoiceShowing = false;
        hideToolPanel();
    }

    /**
     * Removes the recorder, stops a take made under cacheKey, then closes the panel.
     */
    @Override
    public void onRecordStopped() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_VOICE);
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment).commitAllowingStateLoss();
        }
        isVoiceShowing = false;
        AudioRecordManager.stopIfSameKey(cacheKey);
        hideToolPanel();
    }

    /**
     * A reset recorder counts as loaded.
     */
    @Override
    public void onReset() {
        isAttachmentLoaded = true;
    }

    public Bitmap decodeScaledBitmap(String filePath) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        int sampleSize = 1;
        // Sample size from the shorter side by integer division: 4000x3000 has height 3000 > 1080,
        // so 3000 / 1080 = 2 and about 2000x1500 is decoded; 1920x1080 keeps 1, and a short side
        // of 2100 gives 1.
        int origHeight = options.outHeight;
        int origWidth = options.outWidth;
        if (origHeight < origWidth) {
            if (origHeight > 1080) {
                sampleSize = origHeight / 1080;
            }
        } else if (origWidth > 1080) {
            sampleSize = origWidth / 1080;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPurgeable = true;
        options.inInputShareable = true;

        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * A small popup with one delete button, centered above the tapped image. A 200x200 cell and an
     * 80x40 popup give x offset 60 and y offset -240. Deleting removes that image, lowers
     * imageCount and redraws.
     */
    private void showDeletePopup(View parent, final int position) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pw_toolbar_1, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);

        Button delButton = (Button) contentView.findViewById(R.id.btn);
        delButton.setText(getString(R.string.common_delete));
        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow.isShowing())
                    popupWindow.dismiss();
                // position is the grid index, which is the image's index in selectedAlbums.
                getSelectedAlbums(CreateNoticeActivity2.this).remove(position);
                imageCount--;
                getTopicGridView(CreateNoticeActivity2.this).refresh();
                refreshAfterChoose(CreateNoticeActivity2.this);
            }
        });

        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        int offsetX = parent.getWidth() > width ? (parent.getWidth() - width) / 2 : 0;
        int offsetY = -height - parent.getHeight();
        popupWindow.showAsDropDown(parent, offsetX, offsetY);
        PopupManager.getInstance().addPopup(popupWindow);
    }

    /**
     * Null is ignored; otherwise the attachment is added as is.
     */
    private void addSingleAttachment(Attachment attachment) {
        if (attachment == null) {
            return;
        }

        attachmentManager.addAttachment(attachment, new AttachmentHelper.AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment source) {
                List<Attachment> result = new ArrayList<>();
                result.add(source);
                return result;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }

    /**
     * Note mode finish: uploads local images, then returns title, content and image URLs to the
     * caller as EDResult and finishes. A failure keeps the screen open with a toast.
     */
    private void uploadSelectedAlbums(List<AlbumItem> albums) {
        loadingView.setVisibility(View.VISIBLE);
        ImageUploadUtil.uploadAlbumImages(CreateNoticeActivity2.this, albums, new ImageUploadUtil.ListUploadCallback() {
            @Override
            public void onSuccess(List<String> netList) {
                loadingView.setVisibility(View.GONE);
                for (String url : netList) {
                    // Uploaded URLs are appended to mSelectedPhotoPaths, which the result carries.
                    getSelectedPhotoPaths(CreateNoticeActivity2.this).add(url);
                }
                EditorDiscussionResult result = new EditorDiscussionResult();
                String title = titleEdit.getText().toString();
                String detail = contentEdit.getText().toString();
                result.title = title;
                result.detail = detail;
                result.images = getSelectedPhotoPaths(CreateNoticeActivity2.this);
                Intent intent = new Intent();
                intent.putExtra("EDResult", result);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(String reason) {
                loadingView.setVisibility(View.GONE);
                ToastUtils2.showToast(CreateNoticeActivity2.this, "发送失败，请稍后重试");
            }
        });
    }

    /**
     * Opens the panel when it is closed.
     */
    @Override
    public void onUploadStart() {
        if (mPanelState == 100) {
            showFooterPanel();
        }
    }

    public static void callAddSingleAttachment(CreateNoticeActivity2 activity, Attachment attachment) {
        activity.addSingleAttachment(attachment);
    }

    public static void callAttachSingle(CreateNoticeActivity2 activity, Attachment attachment) {
        activity.attachSingle(attachment);
    }

    /**
     * Loading overlay while a recording uploads.
     */
    @Override
    public void onUploadStart2() {
        loadingView.setVisibility(View.VISIBLE);
        tvLoadingTip.setText("录音上传中.....");
    }

    /**
     * Sends the notice id with the ids of all attachments; with no attachments nothing is sent.
     */
    private void loadAttachmentInfo(int noticeId) {
        String params = buildAttachmentIds(noticeId);
        if (params == null) return;
        LiveData<Resource2<Result<String>>> liveData = viewModel.getResultStringByKey(params);
        liveData.observe(CreateNoticeActivity2.this, new Observer<Resource2<Result<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result<String>> resource) {
                // 只发起请求，结果不在此处理
            }
        });
    }

    public static Attachment toKnowledgeAttachment(CreateNoticeActivity2 activity, Course course, Knowledge knowledge) {
        return activity.addKnowledge(course, knowledge);
    }

    /**
     * 保存所选对象到最近通知记录
     */
    private void saveSelectedPersons(SelPersonInfo result) {
        // Records each chosen group (type 1), department (2), person (3), class (4) and chat group
        // (5) for the current user, tagged 1 for notices and 0 for letters.
        Object candidateState = SharedPrefs.get(this,"sendCandidate_xr","100");
        // Any stored value other than "100" counts as a notice.
        int notifyType=  !"100".equals(candidateState) ? 1 : 0;

        String userId = AccountManager.getInstance().getAccount().getUid();

        ArrayList<Group> groups = result.list_group;
        ArrayList<Clazz> clazzes = result.list_clazz;
        ArrayList<ContactsDepartmentInfo> depts = result.list_dept;
        ArrayList<ContactPersonInfo> persons = result.list_person;
        ArrayList<AttChatGroup> chatGroups = result.list_chat_group;

        List<NotifyHistory> results = new ArrayList<>();

        if (groups != null) {
            for (Group group : groups) {
                if (group == null)
                    continue;
                NotifyHistory item = new NotifyHistory();
                item.setUserId(userId);
                item.setId(group.getId());
                item.setTargetType(1);
                item.setJson(JsonParser.getInstance().toJson(group));
                item.setUpdateTime(System.currentTimeMillis());
                item.setNotifyType(notifyType);
                results.add(item);
            }
        }

        if (clazzes != null) {
            for (Clazz clazz : clazzes) {
                if (clazz == null)
                    continue;
                NotifyHistory item = new NotifyHistory();
                item.setUserId(userId);
                item.setId(clazz.id);
                item.setTargetType(4);
                item.setJson(JsonParser.getInstance().toJson(clazz));
                item.setUpdateTime(System.currentTimeMillis());
                item.setNotifyType(notifyType);
                results.add(item);
            }
        }

        if (depts != null) {
            for (ContactsDepartmentInfo dept : depts) {
                if (dept == null)
                    continue;
                NotifyHistory item = new NotifyHistory();
                item.setUserId(userId);
                item.setId(dept.getId());
                item.setTargetType(2);
                item.setJson(JsonParser.getInstance().toJson(dept));
                item.setUpdateTime(System.currentTimeMillis());
                item.setNotifyType(notifyType);
                results.add(item);
            }
        }

        if (persons != null) {
            for (ContactPersonInfo person : persons) {
                if (person == null)
                    continue;
                NotifyHistory item = new NotifyHistory();
                item.setUserId(userId);
                item.setId(person.getPuid());
                item.setTargetType(3);
                // 头像为空时沿用已保存记录中的头像
                NotifyHistory old = historyDao.findOne(userId,person.getPuid(),3,notifyType);
                if (TextUtils.isEmpty(person.getPic()) && old != null) {
                    person.setPic(old.getContactPersonInfo().getPic());
                }

                item.setJson(JsonParser.getInstance().toJson(person));
                item.setUpdateTime(System.currentTimeMillis());
                item.setNotifyType(notifyType);
                results.add(item);
            }
        }

        if (chatGroups != null) {
            for (AttChatGroup chatGroup : chatGroups) {
                if (chatGroup == null)
                    continue;
                NotifyHistory item = new NotifyHistory();
                item.setUserId(userId);
                item.setId(chatGroup.getGroupId());
                item.setTargetType(5);
                item.setJson(JsonParser.getInstance().toJson(chatGroup));
                item.setUpdateTime(System.currentTimeMillis());
                item.setNotifyType(notifyType);
                results.add(item);
            }
        }

        // Trimming runs whenever at least one entry was built.
        if (results.isEmpty())
            return;
        if (results.size() == 1) {
            if (isHistoryChanged(userId, results.get(0))) {
                historyDao.save(results.get(0));
            }
        }
        trimNotifyHistory(notifyType);
    }

    /**
     * Null is ignored; otherwise the attachment is added as is.
     */
    private void addOneAttachment(Attachment attachment) {
        if (attachment == null) {
            return;
        }

        attachmentManager.addAttachment(attachment, new AttachmentHelper.AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment source) {
                List<Attachment> result = new ArrayList<>();
                result.add(source);
                return result;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }


// 超过 30 条时删除多出的记录
    private void trimNotifyHistory(int notifyType) {
        // Entries with useType 1 are not counted and never deleted. Over 30 others, the first ones
        // in queryByUserOrdered's order go: 35 entries lose the first 5.
        String userId = AccountManager.getInstance().getAccount().getUid();
        List<NotifyHistory> histories = historyDao.queryByUserOrdered(userId,notifyType);
        List<NotifyHistory> trimList = new ArrayList<>();
        for (NotifyHistory history : histories) {
            if (history.getUseType() == 1) {
                continue;
            }
            trimList.add(history);
        }
        if (trimList.size() > 30) {
            int over = trimList.size() - 30;
            for (int i = 0; i < over; i++) {
                NotifyHistory history = trimList.get(i);
                if (history != null) {
                    historyDao.delete(history.getUserId(), history.getId(), history.getTargetType(), history.getNotifyType());
                }
            }
        }
    }


    public static void passNoticeData(CreateNoticeActivity2 activity, TData data) {
        activity.handleSaveResult(data);
    }
    /**
     * Success clears isSending and hands the reply to handleSaveResult; error clears it, hides
     * loading and shows the failure dialog. Other states are ignored.
     */
    private void sendNoticeMultipart(MultipartBody multipart) {
        ApiClients.withBaseUrl("https://notice.example/")
                .create(NoticeApi.class)
                .sendNoticeMultipart(multipart)
                .observe(this, new Observer<Resource2<TData<NoticeInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<NoticeInfo>> resource) {
                        if (resource.isSuccess()) {
                            setSending(CreateNoticeActivity2.this, false);
                            passNoticeData(CreateNoticeActivity2.this, resource.data);
                        } else if (resource.isError()) {
                            setSending(CreateNoticeActivity2.this, false);
                            loadingView.setVisibility(View.GONE);
                            CreateNoticeActivity2.triggerSendFailedDialog(CreateNoticeActivity2.this);
                        }
                    }
                });
    }

    /**
     * Marks the helper unchanged after adding, so attachments loaded this way do not count as
     * edits.
     */
    private void addAttachmentsBatch(List<Attachment> attachments) {
        if (attachments == null) {
            return;
        }

        attachmentManager.addAttachments(attachments, new AttachmentHelper.AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment source) {
                List<Attachment> result = new ArrayList<>();
                result.add(source);
                return result;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });

        attachmentManager.setChanged(false);
    }

    /**
     * Sent as pcode by the next buildSubmitBody.
     */
    public static String setNoticeToken(CreateNoticeActivity2 activity, String token) {
        activity.pCode = token;
        return activity.pCode;
    }

    public static void requestAttachmentInfo(CreateNoticeActivity2 activity, int noticeId) {
        activity.loadAttachmentInfo(noticeId);
    }

    /**
     * A take has started and is not loaded yet.
     */
    @Override
    public void onRecordStart() {
        isHasAttachment = true;
        isAttachmentLoaded = false;
    }

    public static void applyLists(CreateNoticeActivity2 activity, List groups, List chatgroups) {
        activity.addTopicFolders(groups, chatgroups);
    }

    public static void applyPerson(CreateNoticeActivity2 activity, ContactPersonInfo person) {
        activity.removeContact(person);
    }

    /**
     * 清除草稿、通知刷新并关闭页面
     */
    public void clearDraftAndFinish(int networkId, String avatarUrl) {
        int id = 0;
        if (replyNotice != null) {
            id = replyNotice.getId();
        }
        // Subscribers get the replied notice id, 0 when there is none.
        EventBus.getDefault().post(new IndexHolder(id));
        if (timer != null) {
            timer.cancel();
        }
        String draftUuid = "";
        // The local draft is keyed by lastMediaPath when set, else by the opened notice's uu_id;
        // that key is synced, and an empty key when neither exists.
        if (!TextUtils.isEmpty(lastMediaPath)) {
            draftNoticeDao.delete(lastMediaPath);
            draftUuid = lastMediaPath;
        } else if (notice != null && !TextUtils.isEmpty(notice.getUu_id())) {
            draftNoticeDao.delete(notice.getUu_id());
            draftUuid = notice.getUu_id();
        }

        NoticeDraftSync.getInstance(this).syncDraft(draftUuid);
        EventBus.getDefault().post(new PlaceholderHolder());
        EventBus.getDefault().post(new TextHolder("1"));
        // RESULT_OK tells the caller the send succeeded.
        setResult(Activity.RESULT_OK);
        finish();
    }

    public void initNoticeAdapter(List<NoticeInfo> noticeInfos, Context context) {
        noticeAdapter = new NoticeItemAdapter(noticeInfos, context);
    }

    /**
     * The attachment menu reports the tapped item by its title string id. Video is handled even
     * during an upload, showing progress instead of a new pick; every other item is refused while
     * a video upload runs.
     */
    @Override
    public void onEmojiPageChanged(int title) {
        boolean isUploading = (Boolean) SharedPrefs.get(CreateNoticeActivity2.this, "UPLOADTASKSTATE", Boolean.valueOf(false));
        if (title == R.string.attach_video) {
            if (isUploading) {
                VideoUploadHelper.initProgressView(this, sendButton);
            } else {
                VideoUploadHelper.pickVideo(CreateNoticeActivity2.this);
            }
            return;
        }
        if (isUploading) {
            ToastUtils2.showToast(CreateNoticeActivity2.this, "视频上传中,请稍后...");
            return;
        }
        if (title == R.string.attach_take_pic) {
            openCameraCapture();
        } else if (title == R.string.attach_picture) {
            openAlbum();
        } else if (title == R.string.attach_note) {
            openCloudPicker();
        } else if (title == R.string.attach_vote) {
            openWebVideoWithData();
        } else if (title == R.string.attach_my) {
            pickResource();
        } else if (title == R.string.attach_yun_pan) {
            openDalneTiaSelector();
        } else if (title == R.string.attach_qa) {
            openWebPostWithDataShare();
        } else if (title == R.string.attach_sign_in) {
            openWebFormWithData();
        } else if (title == R.string.attach_preemptive_answer) {
            openWebPostWithData();
        } else if (title == R.string.attach_sel_person) {
            openWebAppWithData();
        } else if (title == R.string.attach_red_packet) {
            openTorviLin();
        } else if (title == R.string.attach_live) {
            checkAndOpenWebShare();
        } else if (title == R.string.attach_remind) {
            openAddRemind();
        } else if (title == R.string.attach_voice) {
            reloadAttachments();
        } else if (title == R.string.attach_group) {
            registerEventListener();
        } else if (title == R.string.attach_chat_group) {
            openChatGroups();
        } else if (title == R.string.attach_local_file) {
            showFileSourcePopup();
        } else if (title == R.string.attach_location) {
            openLocationMap();
        } else if (title == R.string.attach_microcourse) {
            startBridgeWithFilter();
        } else if (title == R.string.attach_grade) {
            openWebGradeCreate();
        } else if (title == R.string.attach_linker) {
            startNoteLinker();
        } else if (title == R.string.attach_select_chapter) {
            loadCourseChapters();
        } else if (title == R.string.attach_voice_input) {
            showLocalFilePanel();
        }
    }

    /**
     * Null is ignored; this uses updateAttachments, as addNotes and addNoteBooks do, rather than
     * addAttachments.
     */
    private void addConversations(List<ConversationInfo> conversations) {
        if (conversations == null) {
            return;
        }

        attachmentManager.updateAttachments(conversations, new AttachmentHelper.AttachmentConverter<ConversationInfo>() {
            @Override
            public List<Attachment> convert(ConversationInfo source) {
                Attachment attachment = AttachmentFactory.conversationAttachment(source);
                List<Attachment> result = new ArrayList<>();
                result.add(attachment);
                return result;
            }

            @Override
            public Class<ConversationInfo> getItemClass() {
                return ConversationInfo.class;
            }
        });
    }

    /**
     * Null is ignored; otherwise the attachment is added as is.
     */
    private void attachSingle(Attachment attachment) {
        if (attachment == null) {
            return;
        }

        attachmentManager.addAttachment(attachment, new AttachmentHelper.AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment source) {
                List<Attachment> result = new ArrayList<>();
                result.add(source);
                return result;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }

    /**
     * For notice 12 builds {"noticeid":"12","activeids":[{"activeid":...}]} with one entry per
     * attachment; null when there are no attachments or the JSON fails.
     */
    private String buildAttachmentIds(int noticeId) {
        ArrayList<Attachment> temp = attachmentManager.getAttachments();
        if (temp.isEmpty()) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("noticeid", noticeId + "");
            JSONArray jsonArray = new JSONArray();
            for (Attachment item : temp) {
                JSONObject itemObject = new JSONObject();
                itemObject.put("activeid", AttachmentText.getAttachmentId(item));
                jsonArray.put(itemObject);
            }
            jsonObject.put("activeids", jsonArray);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes to notice_info, the file getLastPictureTime reads.
     */
    public void saveLastPictureTime(long time) {
        preferences.edit().putLong("last_picture_time", time).apply();
    }

    /**
     * Scales the short side down to 1080: 2000x1500 has height 1500 > 1080 and is scaled by
     * height, while 1000x1500 has width 1000 and is returned as is.
     */
    private Bitmap limitBitmapSize(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (height < width) {
            if (height > 1080) {
                return BitmapScaler.scaleByHeight(bitmap, 1080);
            }
        } else {
            if (width > 1080) {
                return BitmapScaler.scaleByWidth(bitmap, 1080);
            }
        }
        return bitmap;
    }
    public int maxAttachmentCount = 9;

    /**
     * 将分享过来的网页作为附件添加
     */
    private void addSharedWebPage(Intent intent) {
        String title = intent.getStringExtra("title");
        String text = intent.getStringExtra("text");
        String img = intent.getStringExtra("img");
        String url = intent.getStringExtra("linker_url");
        AttWebPage page = new AttWebPage();
        page.setTitle(title);
        page.setContent(text);
        page.setLogo(img);
        page.setUrl(url);
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(25);
        attachment.setAtt_web(page);
        addSingleAttachment(attachment);
        adjustListHeight();
        setupUploadListener();
    }

    /**
     * Uploads the video with the send button as progress anchor; a ready attachment is added and
     * the list updates, an error shows its message if it has one.
     */
    @RequiresApi(api = 19)
    private void handlePickedUri(Uri uri) {
        loadingView.setVisibility(View.GONE);
        VideoUploadHelper.uploadVideoUri(this, uri, new VideoUploadHelper.AttachmentCallback() {
            @Override
            public void onAttachmentReady(Attachment attachment) {
                loadingView.setVisibility(View.GONE);
                callAddSingleAttachment(CreateNoticeActivity2.this, attachment);
                triggerListHeightAdjust(CreateNoticeActivity2.this);
                triggerUploadSetup(CreateNoticeActivity2.this);
            }

            @Override
            public void onError(String errorMsg) {
                loadingView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtils2.showToast(CreateNoticeActivity2.this, errorMsg);
                }
            }
        }, sendButton, true);
    }

    /**
     * Same handling as sendNoticeMultipart, through the intercepted client used for publish
     * notices.
     */
    private void postNotice(MultipartBody body) {
        ApiClients.createInterceptedRequest("https://notice.service.example/").create(NoticeApi.class).sendNoticeAttachment(body)
                .observe(this, new Observer<Resource2<TData<NoticeInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoticeInfo>> resource) {
                if (resource.isSuccess()) {
                    setSending(CreateNoticeActivity2.this, false);
                    passNoticeData(CreateNoticeActivity2.this, resource.data);
                } else if (resource.isError()) {
                    setSending(CreateNoticeActivity2.this, false);
                    loadingView.setVisibility(View.GONE);
                    triggerSendFailedDialog(CreateNoticeActivity2.this);
                }
            }
        });
    }

    /**
     * Handles the server reply to a send. A finishing activity ignores it; a missing reply or a
     * result other than 1 shows an error path. On success red packets are linked, CODE_51 drafts
     * deleted, course notices send the class payload, and reminders are saved before the draft is
     * cleared and the screen closes.
     */
    private void handleSaveResult(TData<NoticeInfo> data) {
        if (ImageLoader2.isActivityFinished(this)) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        if (data == null) {
            showSendFailedDialog();
            return;
        }
        int result = data.getResult();
        if (result != 1) {//发送失败
            String errorMsg = data.getErrorMsg();
            // -1 and -2 ask for a password; -2 also shows the error state.
            if (result == -1 || result == -2) {
                VerifyPwdPopup verifyPwdPopup = new VerifyPwdPopup(this);
                verifyPwdPopup.clearInput();
                verifyPwdPopup.showMessage(errorMsg);
                if (result == -2) {
                    verifyPwdPopup.showErrorState();
                }
                verifyPwdPopup.setListener(new VerifyPwdPopup.VerifyPwdListener() {
                    @Override
                    public void onPasswordComplete(String remindPassword) {
                        // Order matters: the token is stored, triggerSubmit rebuilds and posts the
                        // form, and only then is the popup dismissed, whose listener clears the
                        // token; dismissing first would post an empty pcode.
                        setNoticeToken(CreateNoticeActivity2.this, remindPassword);
                        triggerSubmit(CreateNoticeActivity2.this);
                        verifyPwdPopup.dismiss();
                    }
                });
                verifyPwdPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        setNoticeToken(CreateNoticeActivity2.this, "");
                    }
                });
                verifyPwdPopup.show();
            } else {//其他错误提示
                ToastUtils2.showToast(this, errorMsg);
                showSendFailedDialog();
            }
            return;
        }
        // emailStatus stays 0 for CODE_39.
        NoticeInfo noticeInfo = data.getData();
        int noticeId = noticeInfo.getId();
        String uuid = noticeInfo.getIdCode();
        int emailStatus = 0;

        uploadRedPacketAttachments("" + noticeId);

        if (noticeType == Codes.CODE_51) {// 发布后删除对应草稿
            draftNoticeDao.delete(this.notice.getUu_id());
        }

        if (noticeType != Codes.CODE_39) {
            if (fromType == 1) {
                String courseStudentsIdString = JsonParser.getInstance().toJson(noticeInfo);
                sendNotice(courseStudentsIdString);
            }
            // 1 when the notice has an id and at least one class receiver, class copy receiver or
            // attachment; a notice to two persons with no attachments gives 0.
            boolean isReceiverUser = noticeId != 0 && !(receiverInfo.list_clazz.isEmpty() && ccInfo.list_clazz.isEmpty() && attachmentManager.getAttachments().isEmpty());
            emailStatus = isReceiverUser ? 1 : 0;

        }
        // New reminders also lead through saveNoticeWithRemind.
        List<Attachment> remindAttachments = getRemindAttachments();
        if (emailStatus == 1 || !remindAttachments.isEmpty()) {
            saveNoticeWithRemind(noticeId, uuid, remindAttachments);
        } else {
            clearDraftAndFinish(noticeId, uuid);
        }
    }

    /**
     * Fetches the sent notice back, then links reminders to it with the notice attachment JSON:
     * new ones (id 0 with a bean) are added in one batch, the others updated. Ids are set only for
     * beans that come back as the same objects. The draft is cleared and the screen closed even
     * when the fetch result is not 1; an error shows the failure dialog.
     */
    private void saveNoticeWithRemind(final int noticeId, String uuid, final List<Attachment> remindAttachments) {
        loadingView.setVisibility(View.VISIBLE);
        viewModel.getNoticeMsgDefault("" + noticeId, uuid, null, "1").observe(this, new Observer<Resource2<TMsg<NoticeInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<NoticeInfo>> resource) {
                if (resource.isSuccess()) {
                    TMsg<NoticeInfo> msg = resource.data;
                    // A success without a body stops here without finishing.
                    if (msg == null) return;
                    if (msg.getResult() == 1) {
                        setSavedId(CreateNoticeActivity2.this, noticeId);
                        NoticeInfo noticeInfo = msg.getMsg();
                        if (!remindAttachments.isEmpty()) {
                            List<RemindBean> remindBeans = new ArrayList<>();
                            List<Attachment> newRemindAttachments = new ArrayList<>();
                            String noticeAttachmentJson = null;
                            for (Attachment attachment : remindAttachments) {
                                // The notice attachment JSON is built once, on the first reminder.
                                if (noticeAttachmentJson == null) {
                                    Attachment noticeAttachment = AttachmentFactory.noticeAttachment(noticeInfo);
                                    noticeAttachmentJson = JsonParser.getInstance().toJson(noticeAttachment);
                                }
                                AttRemind attRemind = attachment.getAtt_remind();
                                if (attRemind == null) {
                                    continue;
                                }
                                if (attRemind.getRemindId() == 0) {
                                    if (attRemind.getRemindBean() != null) {
                                        newRemindAttachments.add(attachment);
                                        remindBeans.add(attRemind.getRemindBean());
                                    }
                                } else {
                                    ReminderHelper.updateReminder(CreateNoticeActivity2.this, attachment.getAtt_remind().getCreatTime(), noticeAttachmentJson);
                                }
                            }
                            if (!remindBeans.isEmpty()) {
                                List<RemindBean> noticeRemind = ReminderHelper.addReminders(CreateNoticeActivity2.this, remindBeans, noticeAttachmentJson);
                                for (Attachment attachment : newRemindAttachments) {
                                    AttRemind attRemind = attachment.getAtt_remind();
                                    for (RemindBean remindBean : noticeRemind) {
                                        if (remindBean == attRemind.getRemindBean()) {
                                            attRemind.setRemindId(remindBean.getId());
                                            attRemind.setRemindBean(null);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    clearDraftAndFinish(noticeId, uuid);
                } else if (resource.isError()) {
                    triggerSendFailedDialog(CreateNoticeActivity2.this);
                }
            }
        });
    }

    /**
     * True when no such record exists or the stored one does not have useType 1.
     */
    private boolean isHistoryChanged(final String uuid, NotifyHistory notifyHistory) {
        return !historyDao.exists(notifyHistory) || historyDao.findOne(uuid, notifyHistory.getId(), notifyHistory.getTargetType(), notifyHistory.getNotifyType()).getUseType() != 1;
    }

    /**
     * Server images go in files_url, each followed by ";", e.g. "u1;u2;". Local images become
     * "files" parts: as is when the original was chosen or size is at most 200, else a compressed
     * copy; items without a path or without a resulting file are skipped.
     */
    private void appendAlbumParts(MultipartBody.Builder builder, List<AlbumItem> albumItems) {
        if (albumItems != null && albumItems.size() > 0) {
            StringBuilder urlBuilder = new StringBuilder();
            File imageFile;
            for (AlbumItem albumItem : albumItems) {
                if (albumItem.isFromServer()) {
                    urlBuilder.append(albumItem.getMediaUrl());
                    urlBuilder.append(";");
                } else {
                    if (TextUtils.isEmpty(albumItem.getMediaPath())) {
                        continue;
                    }
                    if (albumItem.isUploadOriginal() || albumItem.getSize() <= 200) {//选择了原图或者尺寸不超过200
                        imageFile = new File(albumItem.getMediaPath());
                    } else {
                        imageFile = saveCompressedImage(albumItem.getMediaPath());
                    }
                    if (imageFile != null && imageFile.exists()) {
                        ProgressRequestBody fileBody = new ProgressRequestBody(imageFile, new ProgressListener() {
                            @Override
                            public void onProgress(long current, long total, boolean done) {
                            }
                        });
                        builder.addFormDataPart("files", imageFile.getName(), fileBody);
                    }
                }
            }
            if (urlBuilder.length() > 0) {
                builder.addFormDataPart("files_url", urlBuilder.toString());
            }
        }
    }

    /**
     * The take failed: nothing pending, loading hidden.
     */
    @Override
    public void onRecordError() {
        isHasAttachment = false;
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 移除联系人
     *
     * @param personInfo
     */
    private void removeContact(ContactPersonInfo personInfo) {
        if (fromType != 1) {
            return;
        }
        for (int i = 0; i < contacts.size(); i++) {
            ContactPersonInfo info = contacts.get(i);
            if (TextUtils.equals(info.getPuid(), personInfo.getPuid())) {
                contacts.remove(info);
                break;
            }
        }
    }

    /**
     * 根据课程和章节生成课程附件
     *
     * @param course    课程
     * @param knowledge 章节
     */
    private Attachment addKnowledge(Course course, Knowledge knowledge) {
        Attachment att = new Attachment();
        att.setAttachmentType(17);
        List<ForwardCourse> list = new ArrayList<>();
        ForwardCourse forwardCourse = new ForwardCourse();
        forwardCourse.setId(course.id);
        forwardCourse.setName(course.name);
        forwardCourse.setImageurl(course.imageurl);
        forwardCourse.setTeacherfactor(course.teacherfactor);
        list.add(forwardCourse);
        CourseList courseList = new CourseList();
        courseList.setData(list);
        ForwardSetting forwardSetting = new ForwardSetting();
        forwardSetting.setCourse(courseList);
        forwardSetting.setChapterid(knowledge.id);
        AttCourse attCourse = new AttCourse();
        attCourse.setforwardCourse(forwardSetting);
        attCourse.setKnowledgeId(knowledge.id);
        attCourse.setKnowledgeLogo(course.imageurl);
        attCourse.setKnowledgeLabel(knowledge.label + knowledge.name);
        List<Card> cards = knowledge.cardList;
        if (cards != null && !cards.isEmpty()) {
            attCourse.setCardId(knowledge.cardList.get(0).id);
        }
        attCourse.setKnowledgeUrl(String.format(ServerUrls.mooc1ApiUrl + "phone/nodedetailcontroller/visitnodedetail?" +
                "courseId=%s&knowledgeId=%s", course.id, knowledge.id));
        attCourse.setCourseName(course.name);
        att.setAtt_course(attCourse);
        return att;
    }

    private void addAttachmentItem(Attachment att) {
        if (att == null) {
            return;
        }
        attachmentManager.addAttachment(att, new AttachmentHelper.AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment item) {
                List<Attachment> list = new ArrayList<>();
                list.add(item);
                return list;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }

    /**
     * Each folder takes the group whose id equals its circle id; with several matches the last
     * wins, with none the converter returns null.
     */
    private void addTopicFolders(List<TopicFolder> folders, final List<Group> groups) {
        attachmentManager.addAttachments(folders, new AttachmentHelper.AttachmentConverter<TopicFolder>() {
            @Override
            public List<Attachment> convert(TopicFolder folder) {
                Group group = null;
                for (int i = 0; i < groups.size(); i++) {
                    if (groups.get(i).getId().equals(String.valueOf(folder.getCircleId()))) {
                        group = groups.get(i);
                    }
                }
                if (group == null) {
                    return null;
                }
                Attachment att = AttachmentFactory.topicFolderAttachment(folder, group);
                List<Attachment> list = new ArrayList<>();
                list.add(att);
                return list;
            }

            @Override
            public Class<TopicFolder> getItemClass() {
                return TopicFolder.class;
            }
        });
    }

    /**
     * Each notebook becomes one notebook attachment passed to updateAttachments.
     */
    private void addNoteBooks(ArrayList<NoteBook> noteBooks) {
        attachmentManager.updateAttachments(noteBooks, new AttachmentHelper.AttachmentConverter<NoteBook>() {
            @Override
            public List<Attachment> convert(NoteBook item) {
                Attachment attachment = AttachmentFactory.notebookAttachment(item);
                List<Attachment> list = new ArrayList<>();
                list.add(attachment);
                return list;
            }

            @Override
            public Class<NoteBook> getItemClass() {
                return NoteBook.class;
            }
        });
    }


    /**
     * JPEG at quality 60 into memory.
     */
    private ByteArrayOutputStream toJpegStream(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);//压缩成JPEG格式，保存到输出流
        return baos;
    }

    /**
     * false selects the copy side of the receiver view.
     */
    private void removeReceiver(SelPersonInfo receiverInfo) {
        noticeReceiver.setPersonInfo(false, receiverInfo);
    }

    /**
     * true selects the main receiver side.
     */
    private void addReceiver(SelPersonInfo receiverInfo) {
        noticeReceiver.setPersonInfo(true, receiverInfo);
    }

    /**
     * One note may become several attachments.
     */
    private void addNotes(ArrayList<Note> noteBooks) {
        attachmentManager.updateAttachments(noteBooks, new AttachmentHelper.AttachmentConverter<Note>() {
            @Override
            public List<Attachment> convert(Note item) {
                return AttachmentConverter.attachmentsFromNote(CreateNoticeActivity2.this, item, true);
            }

            @Override
            public Class<Note> getItemClass() {
                return Note.class;
            }
        });
    }

    /**
     * Compares by media URL regardless of order: sizes must match and each URL of the first list
     * must occur in the second. Local images without URL match one another, since TextUtils.equals
     * treats two nulls as equal.
     */
    public boolean isSameAlbumList(List<AlbumItem> list1, List<AlbumItem> list2) {
        if (list1.size() != list2.size()) {
            return false;
        }
        Boolean isSame = true;
        for (int i = 0; i < list1.size(); i++) {
            String url1 = list1.get(i).getMediaUrl();
            Boolean isContains = false;
            for (int j = 0; j < list2.size(); j++) {
                if (TextUtils.equals(url1, list2.get(j).getMediaUrl())) {
                    isContains = true;
                    break;
                }
            }
            isSame &= isContains;
        }
        return isSame;
    }

    /**
     * Order counts here: the same receivers in another order count as changed.
     */
    private boolean isReceiverChanged(SelPersonInfo receivers, SelPersonInfo receiverInfo) {
        ArrayList<SelReceiverInfo> receivers1 = receivers.getSelDataInfo();
        ArrayList<SelReceiverInfo> receivers2 = receiverInfo.getSelDataInfo();
        if (receivers1.size() != receivers2.size()) {
            return true;
        }
        for (int i = 0; i < receivers1.size(); i++) {
            if (!receivers1.get(i).equals(receivers2.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the single-thread executor, so finish's shutdownNow drops queued scans. The file is
     * copied into the album and a scan broadcast sent; failures are only printed.
     */
    private void notifyMediaScan(File file) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                if (file != null && file.exists()) {
                    try {
                        // 通知图库更新
                        AlbumDataManager albumDataManager = new AlbumDataManager(getApplicationContext());
                        albumDataManager.saveImageToAlbum(CreateNoticeActivity2.this, file.getName(), file.getAbsolutePath());
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Joins names with "、", e.g. "Ann、Grade 3"; the trailing separator is one character and is
     * removed. Objects of other types are skipped.
     */
    private String joinReceiverNames(SelDataInfo selDataInfo) {
        StringBuilder nameBuilder = new StringBuilder();
        for (int i = 0; i < selDataInfo.size(); i++) {
            Parcelable receiverObj = selDataInfo.get(i).getObj();
            if (receiverObj instanceof ContactPersonInfo) {
                ContactPersonInfo person = (ContactPersonInfo) receiverObj;
                nameBuilder.append(person.getName()).append("、");
            } else if (receiverObj instanceof Group) {
                Group group = (Group) receiverObj;
                nameBuilder.append(group.getName()).append("、");
            } else if (receiverObj instanceof ContactsDepartmentInfo) {
                ContactsDepartmentInfo department = (ContactsDepartmentInfo) receiverObj;
                nameBuilder.append(department.getName()).append("、");
            } else if (receiverObj instanceof Clazz) {
                Clazz clazz = (Clazz) receiverObj;
                nameBuilder.append(clazz.name).append("、");
            } else if (receiverObj instanceof AttChatGroup) {
                AttChatGroup chatGroup = (AttChatGroup) receiverObj;
                nameBuilder.append(chatGroup.getGroupName()).append("、");
            }
        }
        if (nameBuilder.length() > 0) {
            nameBuilder.deleteCharAt(nameBuilder.length() - 1);
        }
        return nameBuilder.toString();
    }

    private void addAttachmentEntry(Attachment att) {
        if (att == null) {
            return;
        }
        attachmentManager.addAttachment(att, new AttachmentHelper.AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment item) {
                List<Attachment> list = new ArrayList<>();
                list.add(item);
                return list;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }

    /**
     * Null is ignored; attachments pass through unchanged.
     */
    private void addAttachmentArrayList(ArrayList<Attachment> attachments) {
        if (attachments == null) {
            return;
        }
        attachmentManager.addAttachments(attachments, new AttachmentHelper.AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment item) {
                List<Attachment> list = new ArrayList<>();
                list.add(item);
                return list;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }

    /**
     * Each topic becomes one topic attachment.
     */
    private void addTopics(List<Topic> topics) {
        attachmentManager.addAttachments(topics, new AttachmentHelper.AttachmentConverter<Topic>() {
            @Override
            public List<Attachment> convert(Topic item) {
                Attachment att = AttachmentFactory.topicAttachment(item);
                List<Attachment> list = new ArrayList<>();
                list.add(att);
                return list;
            }

            @Override
            public Class<Topic> getItemClass() {
                return Topic.class;
            }
        });
    }
    public static final int REQUEST_CODE_SELECT_PERSON = 65319;
    public static final int REQUEST_CODE_SELECT_CLASS = 65348;
    public TextView tvReceivers;
    public NoticeHelper noticeHelper;
    public TextView btnLeft;
    public Bundle extras;
    public String noticeUuid;
    public TextView btnRight;
    public String fromSource;
    public boolean isModified = false;
    public boolean autoSave = true;
    public String receiverText = "";

    /**
     * Loader callbacks for updating a sent notice under loader id 6; the fields and files maps
     * travel to DepDataLoader inside the args bundle.
     */
    public final class NoticeLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<NoticeInfo>> {
        public NoticeInfo notice;

        public NoticeLoaderCallbacks(NoticeInfo noticeInfo) {
            this.notice = noticeInfo;
        }

        // Builds the form fields and image files of the notice submit request.
        @Override
        public Loader<TData<NoticeInfo>> onCreateLoader(int id, Bundle args) {
            DepDataLoader<NoticeInfo> listLoader = null;
            // Only id 6 builds a loader; other ids return null.
            if (id == 6) {
                Map<String, String> params = new HashMap();
                Map<String, File> files = new HashMap();
                // The request names the server notice by id and id code.
                params.put("uid", AccountManager.getInstance().getAccount().getUid());
                params.put("noticeId", this.notice.getId() + "");
                params.put("sid", this.notice.getIdCode());
                String title = titleEdit.getText().toString();
                if (!TextUtils.isEmpty(title)) {
                    params.put("title", title);
                } else {
                    params.put("title", "");
                }
                String content = contentEdit.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    params.put("content", content);
                } else {
                    params.put("content", "");
                }
                if (getRemindInfo(CreateNoticeActivity2.this) != null) {
                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_msg_email() + "")) {
                        params.put("send_msg_email", getRemindInfo(CreateNoticeActivity2.this).getSend_msg_email() + "");
                    }
                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_msg_sms() + "")) {
                        params.put("send_msg_sms", getRemindInfo(CreateNoticeActivity2.this).getSend_msg_sms() + "");
                    }
                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_msg_time() + "")) {
                        params.put("send_msg_time", getRemindInfo(CreateNoticeActivity2.this).getSend_msg_time() + "");
                    }
                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_email_time() + "")) {
                        params.put("send_email_time", getRemindInfo(CreateNoticeActivity2.this).getSend_email_time() + "");
                    }
                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_msg_voice() + "")) {
                        params.put("send_msg_voice", getRemindInfo(CreateNoticeActivity2.this).getSend_msg_voice() + "");
                    }
                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_voice_time() + "")) {
                        params.put("send_voice_time", getRemindInfo(CreateNoticeActivity2.this).getSend_voice_time() + "");
                    }
                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_app_time() + "")) {
                        params.put("send_app_time", getRemindInfo(CreateNoticeActivity2.this).getSend_app_time() + "");
                    }
                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_msg_app() + "")) {
                        params.put("send_msg_app", getRemindInfo(CreateNoticeActivity2.this).getSend_msg_app() + "");
                    }
                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_msg_wx() + "")) {
                        params.put("send_msg_wx", getRemindInfo(CreateNoticeActivity2.this).getSend_msg_wx() + "");
                    }
                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_wx_time() + "")) {
                        params.put("send_wx_time", getRemindInfo(CreateNoticeActivity2.this).getSend_wx_time() + "");
                    }
                }
                // Letter mode and comment permission go with every update.
                params.put("letter_mode", getLetterMode(CreateNoticeActivity2.this));
                params.put("allow_comments", getAllowComments(CreateNoticeActivity2.this) + "");
                int fileCount = getSelectedAlbums(CreateNoticeActivity2.this).size();
                List<AlbumItem> files2 = new ArrayList();
                String url = "";
                // Server images collect into a ";"-joined URL string; local ones are queued for
                // upload.
                for (int index = 0; index < fileCount; index++) {
                    AlbumItem item = (AlbumItem) getSelectedAlbums(CreateNoticeActivity2.this).get(index);
                    if (item.isFromServer()) {
                        url = url + item.getMediaUrl() + ";";
                    } else {
                        files2.add((AlbumItem) getSelectedAlbums(CreateNoticeActivity2.this).get(index));
                    }
                }
                if (files2.size() > 0) {
                    for (AlbumItem item2 : files2) {
                        if (item2.isUploadOriginal()) {
                            // Each local image is its own part named "files" (keys "files#0",
                            // "files#1", …).
                            files.put("files#" + files.size(), new File(item2.getMediaPath()));
                        } else {
                            // Compressed copy; an image whose compression fails is left out.
                            File file = compressImage(CreateNoticeActivity2.this, item2.getMediaPath());
                            if (file != null) {
                                files.put("files#" + files.size(), file);
                            }
                        }
                    }
                }
                // With no server images files_url is ";".
                if (url.length() == 0) {
                    url = ";";
                }
                if (!TextUtils.isEmpty(url)) {
                    params.put("files_url", url);
                } else {
                    params.put("files_url", "");
                }
                ArrayList<Attachment> attachments = getAttachmentManager(CreateNoticeActivity2.this).getAttachments();
                if (attachments != null) {
                    String json = JsonParser.getInstance().toJson(attachments);
                    if (!StringUtils2.isEmpty(json)) {
                        params.put("attachment", json);
                    }
                }
                // The args bundle handed to initLoader carries both maps.
                args.putSerializable("fieldsMap", (Serializable) params);
                args.putSerializable("filesMap", (Serializable) files);
                listLoader = new DepDataLoader(CreateNoticeActivity2.this.context, args, NoticeInfo.class);
            }
            return listLoader;
        }

        /**
         * The loader is destroyed so the next update builds a new one, and the loading, sending
         * and updating flags reset.
         */
        @Override
        public void onLoadFinished(Loader<TData<NoticeInfo>> loader, TData<NoticeInfo> result) {
            int resultCode = result.getResult();
            getLoaderManager(CreateNoticeActivity2.this).destroyLoader(6);
            loadingView.setVisibility(View.GONE);
            setSending(CreateNoticeActivity2.this, false);
            isUpdating = false;
            if (resultCode == 1) {
                if (getTimer(CreateNoticeActivity2.this) != null) {
                    getTimer(CreateNoticeActivity2.this).cancel();
                }
                // CODE_51 or type "1" edits remove their local draft, found by server id, and sync
                // that removal.
                if (getNoticeType(CreateNoticeActivity2.this) == Codes.CODE_51 || "1".equals(getNotice(CreateNoticeActivity2.this).getType_notice())) {
                    NoticeInfo info = getNoticeDb(CreateNoticeActivity2.this).getDraftById(String.valueOf(getNotice(CreateNoticeActivity2.this).getId()));
                    if (info != null) {
                        getNoticeDb(CreateNoticeActivity2.this).delete(info.getUu_id());
                        NoticeDraftSync.getInstance(CreateNoticeActivity2.this).syncDraft(info.getUu_id());
                    }
                    EventBus.getDefault().post(new DraftChangedEvent());
                }
                Intent data = new Intent();
                // The updated notice reaches the caller through TempDataCache under "noticeInfo".
                TempDataCache.getInstance().put("noticeInfo", result.getData());
                setResult(RESULT_OK, data);
                finish();
                ToastUtils2.show(CreateNoticeActivity2.this.context, result.getMsg());
                return;
            }
            // Failure shows the server message, then the failure dialog.
            ToastUtils2.show(CreateNoticeActivity2.this.context, result.getErrorMsg());
            triggerSendFailedDialog(CreateNoticeActivity2.this);
        }

        @Override
        public void onLoaderReset(Loader<TData<NoticeInfo>> loader) {
        }
    }

    /**
     * Grid adapter for the attached images plus one add tile; reads imageCount and selectedAlbums
     * straight from the activity.
     */
    public class TopicGridAdapter implements TopicGridView.GridAdapter {
        public DisplayImageOptions displayOptions;
        public LayoutInflater inflater;
        public ImageLoader imageLoader;

        public class ImageViewHolder {
            public ImageView imageView;
        }

        public TopicGridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance();
            initDisplayOptions();
        }

        /**
         * Decoded exactly to cell size in RGB_565, with no memory or disk cache.
         */
        private void initDisplayOptions() {
            displayOptions = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.EXACTLY).
                            bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheInMemory(false).cacheOnDisk(false)
                    .build();
        }

        @Override
        public int getCount() {
            // Below the maximum one extra row holds the add tile at position imageCount; at the
            // maximum there is no add tile.
            if (imageCount == getMaxImageCount(CreateNoticeActivity2.this)) {
                return getMaxImageCount(CreateNoticeActivity2.this);
            }
            return imageCount + 1;
        }

        /**
         * Cells are reused through the holder stored as the view tag.
         */
        @Override
        public View getItemView(View convertView, int position) {
            View view;
            ImageViewHolder holder;
            if (convertView == null) {
                holder = new ImageViewHolder();
                view = inflater.inflate(R.layout.item_noticeimg_grid, null, false);
                holder.imageView = (ImageView) view
                        .findViewById(R.id.item_grid_image);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ImageViewHolder) view.getTag();
                // With autoSave set, a recycled first cell is cleared before it loads again.
                if (isAutoSave(CreateNoticeActivity2.this) && position == 0) {
                    holder.imageView.setImageBitmap(null);
                    setAllowSend(CreateNoticeActivity2.this, false);
                }
            }
            // The cell at imageCount is the add tile; at position 9 it is hidden.
            if (position == imageCount) {
                holder.imageView
                        .setImageResource(R.drawable.topic_img_add);
                holder.imageView.setBackgroundResource(0);
                if (position == 9) {
                    holder.imageView.setVisibility(View.GONE);
                }
            } else if (position < getSelectedAlbums(CreateNoticeActivity2.this).size()) {
                String imagePath;
                AlbumItem item = (AlbumItem) getSelectedAlbums(CreateNoticeActivity2.this).get(position);
                // Server images show a cached local copy when PathUtils finds one on disk, else
                // their media path.
                if (item.isFromServer()) {
                    String localPath = PathUtils.getLocalPath(item.getMediaPath());
                    if (StringUtils2.isEmpty(localPath)) {
                        imagePath = localPath;
                    } else if (new File(localPath).exists()) {
                        imagePath = "file://" + localPath;
                    } else {
                        imagePath = item.getMediaPath();
                    }
                } else {
                    imagePath = item.getThumbPath();
                    if (StringUtils2.isEmpty(imagePath)) {
                        imagePath = item.getMediaPath();
                    } else if (!new File(imagePath).exists()) {
                        imagePath = item.getMediaPath();
                    }
                    imagePath = "file://" + imagePath;
                }
                imageLoader.displayImage(imagePath,
                        holder.imageView, displayOptions);
                holder.imageView
                        .setBackgroundResource(R.drawable.ic_topic_image_border);
            }
            return view;
        }
    }

    /**
     * A take is attached: the attachment is added, the recorder removed, the pending flag cleared,
     * loading hidden and the panel closed; a null attachment still closes the recorder.
     */
    @Override
    public void onAttachmentReady(Attachment attachment) {
        if (attachment != null) {
            addSingleAttachment(attachment);
            setupUploadListener();
        }
        Fragment voiceFragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_VOICE);
        if (voiceFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(voiceFragment).commitAllowingStateLoss();
        }
        isHasAttachment = false;
        loadingView.setVisibility(View.GONE);
        hideToolPanel();
    }

    /**
     * Confirming drops the take and releases the recorder, then runs afterDiscard; cancelling
     * keeps everything.
     */
    public void showDiscardVoiceDialog(final Runnable afterDiscard) {
        CustomerDialog dlg = new CustomerDialog(this);
        dlg.setMessageText("录音还未上传，决定放弃录音发布吗？");
        dlg.setCancelButton(R.string.cancel, null)
                .setConfirmButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setVoiceShowing(CreateNoticeActivity2.this, false);
                        isHasAttachment = false;
                        AudioRecordManager.releaseInstance();
                        afterDiscard.run();
                    }
                });
        dlg.show();
    }

    /**
     * No-op implementations.
     */
    @Override
    public void onExpressionSelected(ExpressionInfo expression) {
    }

    @Override
    public void onSmileSelected(SmileUtils.SmileData smile) {
    }

    @Override
    public void onOverlayGranted(boolean granted) {
    }

    @Override
    public boolean onReplySubmitted(CharSequence text, ChatMsgReply quote) {
        return false;
    }

    @Override
    public void onRecordContinue() {
    }

    @Override
    public void onRecordRestart() {
    }

    @Override
    public void onKeyboardHidden() {
    }
	public static final int REQUEST_SELECT_FILE = 61252;
	public static final int LOADER_UPDATE_NOTICE = 6; // 操作面板
	public ImageView ivRemind; // 提醒
	public TextView tvUnreadCount; // 标题输入框
	public TextView tvNoticeTitle; // 最下的菜单栏
	public RelativeLayout replyModeLayout;

	/**
	 * Set when an update is tried offline; the input is then saved as a draft instead.
	 */
	public boolean savedAsOfflineDraft;

	public int noticeMode = 0;

	public String forwardUrl;

	public int receiverStart;
	public int receiverEnd;
	public int replyType;
	public int multiReply;

	public boolean hasDraftContent; // source_type
	public int forwardFlag;
	public int sendNoticeFlag;

	/**
	 * Blocks onSendClick for new notices while set.
	 */
	public boolean isSubmitting = false;
	/**
	 * Set while loader 6 runs; onSendClick ignores taps until onLoadFinished clears it.
	 */
	public boolean isUpdating = false;

	public List<AlbumItem> albumList;
	/**
	 * When set, loadNoticeInfo asks to discard the recording first.
	 */
	public boolean hasUnsavedVoice = false;

	/**
	 * Returns the container that holds the footer fragments.
	 */
	public static FrameLayout getFooterPanel(CreateNoticeActivity2 activity) {
		return activity.emojiPanel;
	}

	/**
	 * Used for NOTICE_FROM_NOTE: "Re:" title, the header text, given receiver sets, and for source
	 * type 4000 the plain title with the approval hint.
	 */
	private void initIntentData() {
		attachments = getIntent().getParcelableArrayListExtra("attachmentList");
		canChangeReceiver = getIntent().getBooleanExtra("canChangeReceiver", true);
		title = getIntent().getStringExtra("title");

		sourceType = getIntent().getIntExtra("sourceType", 0);

		if (!TextUtils.isEmpty(title)) {
			titleEdit.setText("Re:" + title);
		} else {
			titleEdit.setText("Re:");
		}

		hintView.setText("回复全部");

		SelPersonInfo spi = getIntent().getParcelableExtra("selPersonInfo");
		SelPersonInfo spi2 = getIntent().getParcelableExtra("selPersonInfo2");

		if (spi != null)
			receiverInfo = spi;
		if (spi2 != null)
			ccInfo = spi2;

		if (replyNotice != null && replyNotice.getSourceType() == 4000) {
			// 标题
			if (!TextUtils.isEmpty(title)) {
				titleEdit.setText(title);
			}
			String placeHolder = getString(R.string.common_approval_comments);
			SpannableString ss = new SpannableString(placeHolder);
			AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
			contentEdit.setHintTextColor(Color.parseColor("#cccccc"));
			ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			contentEdit.setHint(new SpannedString(ss));
		}

		contentEdit.requestFocus();
	}

	/**
	 * Binds views and listeners. Title, content, image grid, receiver view and attachment row live
	 * in headerView, which becomes the list header so they scroll together with the reply chain
	 * below.
	 */
	private void initViews() {

		coverView = findViewById(R.id.view_cover);

		receiverListView = (CreateNoticeListView) findViewById(R.id.listView);

		titleEdit = (EditText) headerView.findViewById(R.id.etTitle);
		contentEdit = (EditText) headerView.findViewById(R.id.etContent);

		// The hint is drawn at 14 dip through an AbsoluteSizeSpan.
		SpannableString ss = new SpannableString("正文");
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true); // 14为字体大小
		contentEdit.setHintTextColor(Color.parseColor("#cccccc"));
		ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		contentEdit.setHint(new SpannedString(ss));

		backView = (TextView) findViewById(R.id.tvCanncel);
		sendButton = (TextView) findViewById(R.id.tvSend);

		imageGrid = (TopicGridView) headerView.findViewById(R.id.imgGridView);
		bottomView = findViewById(R.id.llImgChooseTip);
		operationIcon = (ImageView) findViewById(R.id.iv_operation);
		tvNoticeTitle = (TextView) headerView.findViewById(R.id.tv_notice_title);
		noticeReceiver = (ViewNoticeReceiver) headerView.findViewById(R.id.view_receiver);
		hintView = (TextView) findViewById(R.id.tvTitle);
		attachmentLayout = (AttachmentViewLayout) headerView.findViewById(R.id.ll_add_attachment);
		attachmentLayout.setEditMode(true);

		attachmentLayout.setShowTailView(false);
		footerLayout = (RelativeLayout) findViewById(R.id.rlOperaPanel);
		emojiPanel = (FrameLayout) findViewById(R.id.fl_footer_panel);

		// 回复模式
		replyModeLayout = (RelativeLayout) findViewById(R.id.rl_reply_mode);
		// 回复模式
		((ImageView) findViewById(R.id.iv_reply_mode)).setOnClickListener(this);

		ivRemind = (ImageView) findViewById(R.id.iv_remind);
		ivRemind.setOnClickListener(this);

		tvUnreadCount = (TextView) findViewById(R.id.tv_unread_count);
		tvUnreadCount.setVisibility(View.GONE);

		// In note mode the remind icon becomes the camera and the texts change; elsewhere the icon
		// is hidden and the send text depends on replyType.
		if (noticeMode == Codes.FROM_NOTE) {
			ivRemind.setBackgroundResource(R.drawable.note_pic_camera);
			contentEdit.setHint(getResources().getString(R.string.topic_content_hint));
			sendButton.setText(getResources().getString(R.string.pcenter_notes_edit_finish));

			titleEdit.setHint(getResources().getString(R.string.note_attach_linker_title));
		} else {
			ivRemind.setBackgroundResource(R.drawable.icon_remind);
			ivRemind.setVisibility(View.GONE);
			if (replyType == 1) {
				sendButton.setText(R.string.commen_done);
				contentEdit.requestFocus();
			} else {
				sendButton.setText(R.string.button_send);
			}
		}
		TopicGridAdapter topicAdapter = new TopicGridAdapter(this);
		imageGrid.setAdpter(topicAdapter);
		// Tapping the add tile hides the keyboard and the panel; tapping an image opens the
		// preview at its index, returning under 65315.
		imageGrid.setOnItemClickListener(new TopicGridView.GridItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {

				Intent intent = new Intent();
				if (getSelectedAlbums(CreateNoticeActivity2.this).size() == position) {
					KeyboardUtils.hideSoftInput(CreateNoticeActivity2.this, getTopicGridView(CreateNoticeActivity2.this));
					refreshListLayout(CreateNoticeActivity2.this);
				} else {
					intent.setClass(CreateNoticeActivity2.this, AlbumGalleryActivity.class);
					triggerPreviewConfigs(CreateNoticeActivity2.this);
					intent.putExtra("selectedBmp", (Serializable) getSelectedAlbums(CreateNoticeActivity2.this));
					intent.putExtra("position", position);
					startActivityForResult(intent, 65315);
				}
			}
		});

		// Long press on an image offers delete; on the add tile it is not consumed.
		imageGrid.setOnItemLongClickListener(new TopicGridView.GridItemLongClickListener() {

			@Override
			public boolean onItemLongClick(View v, int position) {
				if (getSelectedAlbums(CreateNoticeActivity2.this).size() == position) {
					return false;
				}
				setViewVisibility(CreateNoticeActivity2.this, v, position);
				return true;
			}
		});

		backView.setOnClickListener(this);
		sendButton.setOnClickListener(this);

		// An opened notice starts with the send button enabled; type "1" notices show the done
		// text and lock receivers.
		if (notice != null) {
			if (replyType == 1) {
				sendButton.setText(R.string.commen_done);
			} else {
				sendButton.setText(R.string.button_send);
			}

			if ("1".equals(notice.getType_notice())) {
				sendButton.setText(R.string.commen_done);
				canChangeReceiver = false;
			}

			sendButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
			sendButton.setClickable(true);
			sendButton.setVisibility(View.VISIBLE);
		}

		if (fromType == Codes.FROM_COURSE) {
			contentEdit.requestFocus();
		}

		operationIcon.setOnClickListener(this);
		loadingView = findViewById(R.id.loading_view);
		tvLoadingTip = (TextView) findViewById(R.id.tvLoading);

		receiverListView.addHeaderView(headerView);
		receiverListView.setDivider(null);
		receiverListView.setBackgroundColor(Color.parseColor("#ffffff"));

		// The reply chain is the list content below the header.
		initNoticeAdapter(replyNotices, context);

		receiverListView.setAdapter(noticeAdapter);

		// 列表滚动时收起软键盘
		receiverListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Item 1 is the first reply row; once it reaches the top the header has scrolled
				// away and the keyboard hides.
				if (firstVisibleItem == 1)
					KeyboardUtils.hideSoftInput(CreateNoticeActivity2.this, getCurrentFocus());
			}
		});

		titleEdit.addTextChangedListener(new TextWatcher() {

			// Length before the current change.
			int previousLength = 0; //记录上次的长度

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				previousLength = s.toString().length(); //获取上次的长度
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (null != s) {
					String beString = s.toString();
					// Cut to 128 characters; setText fires this watcher again with 128 characters,
					// which passes the check.
					if (beString.length() > 128) {
						titleEdit.setText(beString.substring(0, 128));
						titleEdit.setSelection(128);
						ToastUtils2.showText(CreateNoticeActivity2.this, "最多128个字哦");
					}
					int currentLength = s.toString().length();  //获取当前输入框的长度
					// True for every change except empty to empty, so the send button is
					// re-checked on nearly every edit.
					if (previousLength == 0 && currentLength > 0 ||
							(previousLength > 0 && currentLength == 0) ||
							(previousLength > 0 && currentLength > 0)) {
						refreshAfterChoose(CreateNoticeActivity2.this);
					}
				}
			}
		});

		contentEdit.addTextChangedListener(new TextWatcher() {

			int previousLength = 0; //记录上次的长度

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				previousLength = s.toString().length(); //获取上次的长度
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (null != s) {
					String beString = s.toString();
					// Same rule for the content at 10000 characters.
					if (beString.length() > 10000) {
						contentEdit.setText(beString.substring(0, 10000));
						contentEdit.setSelection(10000);
						ToastUtils2.showText(CreateNoticeActivity2.this, "最多10000个字哦");
					}
					int currentLength = s.toString().length();  //获取当前输入框的长度
					if (previousLength == 0 && currentLength > 0 ||
							(previousLength > 0 && currentLength == 0) ||
							(previousLength > 0 && currentLength > 0)) {
						refreshAfterChoose(CreateNoticeActivity2.this);
					}
				}
			}
		});

		// Drag and drop in the list moves a receiver chip within receiverStart to receiverEnd.
		receiverListView.setDropListener((from, to) -> {
			noticeReceiver.moveReceiverItem(from, to, receiverStart, receiverEnd);
		});
		addFooterSpacer();
	}

	/**
	 * Picks the header text and stores sendCandidate_xr, "0" for a notice and "100" for a letter.
	 * Later checks override earlier ones: the forward and send flags or the group source first,
	 * then multiReply, then a forward URL, and last the opened notice's source type.
	 */
	private void updateTitleByMode() {
		if (forwardFlag == 1) {
			hintView.setText(R.string.pcenter_contents_sendNotice);
			SharedPrefs.put(context, "sendCandidate_xr", "0");

		} else if (sendNoticeFlag == 1) {
			hintView.setText(R.string.pcenter_contents_sendNotice);
			contentEdit.setHint("");
			SharedPrefs.put(context, "sendCandidate_xr", "0");

		} else if (fromType == Codes.FROM_GROUP) {
			SharedPrefs.put(context, "sendCandidate_xr", "0");
		} else if (noticeMode == Codes.FROM_NOTE) {
			tvNoticeTitle.setVisibility(View.GONE);
		} else {
			hintView.setText(R.string.pcenter_notify_letter);
			contentEdit.setHint("");
			SharedPrefs.put(context, "sendCandidate_xr", "100");
		}
		// multiReply -1 keeps the choice above; 0 makes a letter, any other value a notice, and
		// forwardFlag follows.
		if (multiReply != -1) {
			if (multiReply == 0) {
				hintView.setText(R.string.pcenter_notify_letter);
				contentEdit.setHint("");
				SharedPrefs.put(context, "sendCandidate_xr", "100");

				forwardFlag = 0;
			} else {
				hintView.setText(R.string.pcenter_contents_sendNotice);
				SharedPrefs.put(context, "sendCandidate_xr", "0");
				forwardFlag = 1;
			}
		}
		if (forwardUrl != null) {
			hintView.setText(R.string.pcenter_contents_sendNotice);
			contentEdit.setHint("");
			SharedPrefs.put(context, "sendCandidate_xr", "0");
		}
		// Source type 0 is a notice and 1000 a letter; other types count as a notice only when
		// tagged.
		if (notice != null) {
			if (notice.getSourceType() == 0) {
				hintView.setText(R.string.pcenter_contents_sendNotice);
				contentEdit.setHint("");
				SharedPrefs.put(context, "sendCandidate_xr", "0");
			} else if (notice.getSourceType() == 1000) {
				hintView.setText(R.string.pcenter_notify_letter);
				contentEdit.setHint("");
				SharedPrefs.put(context, "sendCandidate_xr", "100");
			} else {
				if (notice.getTag() != null) {

					hintView.setText(R.string.pcenter_contents_sendNotice);
					contentEdit.setHint("");
					SharedPrefs.put(context, "sendCandidate_xr", "0");
				}
			}
		}
	}

	/**
	 * Updates a sent notice through loader 6. A pending take is offered for discard first, with
	 * triggerSubmit as the follow-up; offline input becomes an offline draft; a login may be
	 * required first.
	 */
	private void loadNoticeInfo() {
		if (hasUnsavedVoice) {
			showDiscardVoiceDialog(new Runnable() {

				@Override
				public void run() {
					triggerSubmit(CreateNoticeActivity2.this);
				}
			});
			return;
		}
		if (!CommonUtils2.isNetworkConnected(this)) {
			ToastUtils2.showNoNetwork(this);
			savedAsOfflineDraft = true;
			saveNoticeAsync(true);
			return;
		}
		if (AccountManager.getInstance().needLogin()) {
			AccountManager.getInstance().toLogin();
			return;
		}
		try {
			// initLoader would hand back an existing loader with id 6 and its old arguments, so it
			// is destroyed first to build a fresh request.
			loaderManager.destroyLoader(LOADER_UPDATE_NOTICE);
			// Blocks repeat taps until onLoadFinished.
			isUpdating = true;
			loadingView.setVisibility(View.VISIBLE);
			tvLoadingTip.setText("正在更新...");
			String url = ApiUrls2.updateNoticeUrl(context);
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			loaderManager.initLoader(LOADER_UPDATE_NOTICE, bundle, new NoticeLoaderCallbacks(notice));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Entry point of the send button and of retry. It logs an analytics event, shows upload
	 * progress while a video uploads, then picks the path: for an opened notice, course notices of
	 * type "1" update and other course notices submit, while non-course notices submit when
	 * hasDraftContent is set and update otherwise; new notices in note mode upload images, others
	 * submit.
	 */
	private void onSendClick() {

		MobclickAgent.onEvent(CreateNoticeActivity2.this, "sendMail");

		boolean isUpLoadVideo = SharedPrefs.get(this, "UPLOADTASKSTATE", false);
		if (isUpLoadVideo) {
			VideoUploadHelper.initProgressView(this, sendButton);
			return;
		}
		KeyboardUtils.hideSoftInput(this, sendButton);
		if (notice != null) {
			if (TextUtils.isEmpty(notice.getTitle())) {
				notice.setTitle("");
			}
			if (TextUtils.isEmpty(notice.getContent())) {
				notice.setContent("");
			}
			if (isUpdating)
				return;
			if (fromType == Codes.FROM_COURSE) {
				if ("1".equals(notice.getType_notice())) {
					loadNoticeInfo();
				} else {
					submitNotice();
				}

			} else {
				if (hasDraftContent) {
					submitNotice();
				} else {
					loadNoticeInfo();
				}
			}
		} else {
			if (noticeMode == Codes.FROM_NOTE)
				uploadSelectedAlbums(albumList);
			else {
				if (isSubmitting)
					return;
				submitNotice();
			}
		}
	}

	/**
	 * File manager in mode 2 at /Upload-Files; picked files return under REQUEST_SELECT_FILE
	 * (61252).
	 */
	private void openFileManager() {
		Intent intent = new Intent(this, FileManagerActivity.class);
		intent.putExtra("destination", "/Upload-Files");
		intent.putExtra("mode", 2);
		startActivityForResult(intent, REQUEST_SELECT_FILE);
	}

	/**
	 * Built once and reused. Save draft saves with exit set; give up deletes the local draft,
	 * whereas showExitDialog restores it.
	 */
	private void showPopupWindow() {
		if (draftMenuPopup == null) {
			draftMenuPopup = new DraftMenuPopup(this);
			draftMenuPopup.setListener(new DraftMenuPopup.DraftMenuListener() {

				@Override
				public void saveDraft() {
					saveNoticeInBackground(CreateNoticeActivity2.this, true);
				}

				@Override
				public void giveUp() {
					deleteNoticeNow(CreateNoticeActivity2.this);
					finish();
				}

				@Override
				public void cancel() {

				}
			});
		}
		draftMenuPopup.showAtLocation(headerView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * The location returns under 65360 as an attachment list.
	 */
	private void openLocationMap() {
		Intent intent = new Intent(this, MyLocationMapActivity.class);
		startActivityForResult(intent, 65360);
	}


	public static final int REQUEST_CAPTURE_ALBUM = 65366;
	public static final int REQUEST_CHOOSE_RECEIVER = 65376;
	public static final int REQUEST_CHOOSE_REMIND = 65381;
	public static final int REQUEST_ADD_ATTACHMENT = 61224;
	public static int lastRequestCode;
	public static final int IMAGE_MAX_SIZE = 1080;
	public static final int PICKER_IMAGE = 100;
	public static final int PICKER_IMG_VIDEO = 101;
	public String extraText; // 上下文

	public NoticeInfo originalNotice;
	public long timestamp; // 选中的截图或图片
	public String imageUrls;
	public String folderName;
	public int maxPercent = 100;

	public static RelativeLayout getOperationPanel(CreateNoticeActivity2 activity) {
		return activity.footerLayout;
	}

	/**
	 * letterMode from sendCandidate_xr: "100" gives "1", "0" gives "0", other values keep it. An
	 * opened notice's letter mode and comment setting win; course notices not of type "0" and the
	 * reply entry points hide the reply mode row.
	 */
	private void initReplyMode() {
		String sendCandidate = SharedPrefs.get(context, "sendCandidate_xr", "0");
		replyModeLayout.setVisibility(View.VISIBLE);
		if (sendCandidate.equals("100")) {
			letterMode = "1";
		} else if (sendCandidate.equals("0")) {
			letterMode = "0";
		}
		if (notice != null) {
			if (!TextUtils.isEmpty(notice.getLetterMode())) {
				letterMode = notice.getLetterMode();
			}
			allowComments = notice.getAllowComments();

		}

		if (fromType == Codes.FROM_COURSE) {
			if (notice != null && !"0".equals(notice.getType_notice())) {
				replyModeLayout.setVisibility(View.GONE);
			}
		}

		if (fromType == Codes.FROM_HOME_REPLY || fromType == Codes.FROM_PUSH_REPLY || fromType == Codes.FROM_MESSAGE_REPLY) {
			replyModeLayout.setVisibility(View.GONE);
		}

	}

	public static ImageView getOperationButton(CreateNoticeActivity2 activity) {
		return activity.operationIcon;
	}

	public static List getClazzList(CreateNoticeActivity2 activity) {
		return activity.clazzes;
	}

	public static void refreshPanelState(CreateNoticeActivity2 activity) {
		activity.hideToolPanel();
	}

	/**
	 * Writes pendingAlbumItem's time to the recent_picture preferences; pendingAlbumItem must be
	 * set.
	 */
	private void saveLastPictureTime() {
		context.getSharedPreferences("recent_picture", Context.MODE_PRIVATE).edit().putLong("last_picture_time", pendingAlbumItem.getTokenTime()).apply();
	}
}
