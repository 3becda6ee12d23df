/*
 * Shows one group's topics, or one folder's, as a pull-to-refresh list of pinned topics, ordinary
 * topics and sub-folders. Rows have menus to pin, highlight, move, delete, praise and forward, and
 * a batch mode collects topics and folders across nested screens. Requests run on LoaderManager
 * ids: the group (3), pinned topics (2) and pages of topics (1). loadCompleteListener parses each
 * in the background, and ResultLoaderCallback.onLoadFinished routes it to a handler. lastValue,
 * cachePage and needRefresh drive paging, and the adapter draws the live lists topTopics, topics
 * and folders. Child screens answer through onActivityResult, and observers and EventBus
 * subscribers push outside changes.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.aphone.ui.chapter.detail.bean.ChapterDiscuss;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.LastTopic;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupPraise;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.viewmodel.GroupModel;
import com.elnoren.mobile.group.widget.TopicListFooter;
import com.fanzhou.to.TData;
import com.fanzhou.widget.PullToRefreshListView;

import app.contacts.SessionManager;
import app.cache.queue.LinkedQueue;
import app.cache.queue.ParcelableQueue;
import app.flower.petal.UserFlowerManager;
import app.group.GroupChangeListener;
import app.group.TopicCallbackAdapter;
import app.group.classid.FolderCacheManager;
import app.group.ui.AttachmentRouter;
import e.g.u.v0.groupdb.TopInTopicCache;
import e.g.u.v0.groupdb.TopicListCacheDao;
import app.base.BaseFragment;
import app.live.player.LiveStatusFetcher;
import app.choice.BackHandler;
import java.util.ArrayList;
import java.util.List;
import android.text.TextUtils;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import app.net.http2.StringUtils3;
import app.api.ApiUrls2;
import app.group.classid.ClassIdHelper;
import app.net.http2.DisplayUtils;
import android.content.Intent;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import app.group.select.TopicManager;
import app.iclass.sync.TempDataCache;
import app.core.mobile.search.SearchHistory;
import search.dao.SearchHistoryDao;
import app.choice.ChoiceController;
import android.view.LayoutInflater;
import com.elnoren.mobile.resource.Resource;
import android.support.v4.content.Loader;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import app.util2.ImageLoader2;
import java.io.File;
import java.util.HashMap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import app.attachment.popup.AttachmentPopupHelper;
import app.forward.AttachmentFactory;
import e.g.u.v0.groupdb.TopicFolderUnreadCache;
import app.base.popup.PopupManager;
import android.content.Context;
import com.elnoren.mobile.group.GroupAnnouncement;
import com.fanzhou.loader.DataParser;
import app.widget.ToastUtils2;
import org.json.JSONObject;
import com.elnoren.mobile.group.TopTopicList;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.module.TopicOffsetData;
import com.elnoren.mobile.group.module.TopicOffsetListData;
import com.fanzhou.loader.SimpleData;
import com.google.common.reflect.TypeToken;
import json.JsonParser;
import com.elnoren.mobile.group.ReplyAuth;
import com.google.gson.JsonSyntaxException;
import java.lang.reflect.ParameterizedType;
import org.json.JSONException;
import com.elnoren.mobile.attachment.model.AttMission;
import com.elnoren.mobile.group.bean.ActiveDetailBean;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;
import com.elnoren.mobile.group.bean.ActiveData;
import org.json.JSONArray;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.group.bean.GroupInTopicCache;
import app.util2.ImageUrls;
import app.recent.RecentManager;
import app.user.profile.UserNameChecker;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import app.async.TaskCallback;
import app.main.mobile.group.TopicSender;
import android.text.SpannableString;
import android.graphics.Color;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import com.elnoren.mobile.group.module.TopicOffsetData2;
import app.group.CacheManager;
import android.text.style.AbsoluteSizeSpan;
import app.group.select.GroupNavigator;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.group.topic.TopicFolderListActivity;
import app.log.Logger;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import app.user.profile.BindPhoneHelper;
import e.g.u.v0.topicutil.TopicReplyMenu;
import com.fanzhou.loader.DepDataLoader;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.contacts.SelPersonInfo;
import app.misavio.settings.ApiUrls;
import app.api.MobileApiUrls;
import app.base2.Codes;
import app.main.mobile.group.popup.SortPopup;
import android.view.ViewTreeObserver;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.forward.SourceData;
import app.group.event.ChatRefreshEvent;
import org.greenrobot.eventbus.EventBus;
import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;
import com.elnoren.mobile.resource.flower.UserFlower;
import app.contacts.ContactManager;
import app.chat.message.RedPacketHelper;
import app.note.event.TopicDeleteEvent;
import topic.body.TopicOpenEvent;
import app.group.TopicStateBus;
import app.group.select.GroupSelectorHelper;
import app.attachment.ui.holder.AttachmentTarget;
import app.note.store.NoteBookDao;
import app.home.popup.UserAuthManager;
import org.greenrobot.eventbus.Subscribe;
import com.fanzhou.scholarship.ui.BookDetailActivity;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import app.util2.CommonUtils2;
import android.support.v4.app.FragmentActivity;
import app.group.GroupJoinEvent;
import topic.body.GroupJoiner;
import topic.body.JoinGroupPopup;
import com.android.common.utils.NetworkUtils;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.Topic4Newest;
import com.fanzhou.loader.MsgLoader;
import com.fanzhou.to.TMsg;
import android.widget.AbsListView;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.fanzhou.widget.ListFooter;
import app.core.util.KeyboardUtils;
import com.elnoren.mobile.group.GroupPraiseResult;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import app.base2.ToolbarPopup;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import java.util.Collections;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import app.cloud.upload.CloudChooseHelper;
import app.cloud.upload.DalneTiaSaver;
import app.core.AppConfig;
import android.view.inputmethod.InputMethodManager;
import com.elnoren.mobile.group.TopicBody;
import java.lang.reflect.Type;
import java.util.Iterator;
import android.annotation.TargetApi;
import android.os.Build;
import android.util.DisplayMetrics;
import com.elnoren.mobile.resource.FolderInfo;
import notice.folder.edit.NoticeListFragment;

/**
 * 讨论列表
 */
public class TopicSubListFragment extends BaseFragment implements BackHandler {

	/**
	 * Handed to LiveStatusFetcher in onAttach. When the fetcher reports an update, the whole list
	 * is redrawn; initView gave the adapter this same fetcher instance.
	 */
	public class AdapterUpdateListener implements LiveStatusFetcher.UpdateObserver {
        @Override
        public void onUpdate() {
            getAdapter(TopicSubListFragment.this).notifyDataSetChanged();
        }
    }

	/**
	 * Built by the field initializer with the no-argument Handler constructor, so it posts to the
	 * looper of the thread that creates the fragment. onActivityResult uses it to post the delayed
	 * ChatRefreshEvent after a topic is created; a MSG_REFRESH message redraws the list.
	 */
	public class RefreshHandler extends Handler {
        public static final int MSG_REFRESH = 0;
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    getAdapter(TopicSubListFragment.this).notifyDataSetChanged();
                    getAdapter(TopicSubListFragment.this).notifyDataSetChanged();
                    break;
            }
        }
    }

    public static final int LIST_OPERATION_0 = 0;
    public static final int LIST_OPERATION_1 = 1;
    public static final int LIST_OPERATION_2 = 2;
    public static final int LIST_OPERATION_3 = 3;
    public static final int LIST_OPERATION_4 = 4;
    public static final int LIST_OPERATION_5 = 5;
    public static final int LIST_OPERATION_6 = 6;
    public static final int LIST_OPERATION_7 = 7;
    public static final int LIST_OPERATION_8 = 8;
    public static final int LIST_OPERATION_9 = 9;
    public static final int LIST_OPERATION_10 = 10;
    /**
     * Request codes named after their values. Most launches, and the branches in onActivityResult,
     * compare the literal numbers (65185, 65026, 65448 and so on) rather than these constants.
     * Changing a constant here therefore does not move the code that starts or receives the
     * matching screen; the literal and the constant have to change together.
     */
    public static final int REQUEST_CODE_65185 = 65185;
    public static final int REQUEST_CODE_65026 = 65026;
    public static final int REQUEST_CODE_65027 = 65027;
    public static final int REQUEST_CODE_65028 = 65028;
    public static final int REQUEST_CODE_65446 = 65446;
    public static final int REQUEST_CODE_65297 = 65297;
    public static final int REQUEST_CODE_65298 = 65298;
    public static final int REQUEST_CODE_65447 = 65447;
    public static final int REQUEST_CODE_65448 = 65448;
    public static final int REQUEST_CODE_65449 = 65449;
    public static final int REQUEST_CODE_65450 = 65450;
    public static final int REQUEST_CODE_65451 = 65451;
    public static final int REQUEST_CODE_36928 = 36928;
    public static final int REQUEST_CODE_65452 = 65452;
    public static final int REQUEST_CODE_65313 = 65313;
    public static final int REQUEST_CODE_65314 = 65314;
    public static final int REQUEST_CODE_65315 = 65315;
    public static final int REQUEST_CODE_65316 = 65316;
    public static final int TYPE_CODE_1 = 1;
    public static final int TYPE_CODE_2 = 2;
    public static final int TYPE_CODE_3 = 3;
    public static final int TYPE_CODE_4 = 4;
    public static final int TYPE_CODE_5 = 5;
    public static final int TYPE_CODE_6 = 6;
    public static final int TYPE_CODE_9 = 9;
    public static final int TYPE_CODE_19 = 19;
    public static final int TYPE_CODE_20 = 20;
    /**
     * The same key onCreateView reads from the arguments. When it is true, updateShareButton hides
     * bottomButton whatever the group's auths are.
     */
    public static final String HIDE_RIGHT_KEY = "hideRight";
    public static final int TOPIC_SORT_0 = 0;
    public static final int TOPIC_SORT_1 = 1;
    public static final int TOPIC_OPERATION_1 = 1;
    public static final int TOPIC_OPERATION_7 = 7;
    public static final int TOPIC_OPERATION_8 = 8;
    public static final int TOPIC_OPERATION_9 = 9;
    public static final int TOPIC_OPERATION_10 = 10;
    public static final int REQUEST_CODE_65330 = 65330;
    public static final int TYPE_ALL = 0;
    public static final int LOAD_FORM = 1;
    /**
     * Menu labels with built-in Chinese defaults. loadLabels overwrites several of them from
     * string resources each time a view is created. They are static, so the latest instance's
     * values are shared by every instance. dispatchMenuAction matches a picked menu text against
     * these fields by string equality, so buildOperationList and dispatchMenuAction must keep
     * using the same fields.
     */
    public static String groupChatLabel = "一键群聊";
    public static String sendNoticeLabel = "发通知";
    public static String checkInLabel = "发签到";
    public static String groupSettingLabel = "小组设置";
    public static String groupManageLabel = "小组管理";
    public static String groupDetailLabel = "小组详情";
    public static String createFolderLabel = "建文件夹";
    public static String batchEditLabel = "批量编辑";
    public static String forwardGroupLabel = "转发小组";
    public static String forwardLabel = "转发";
    public static String materialManageLabel = "资料管理";
    public static String activityManageLabel = "活动管理";
    public static String groupChatTitle = "小组群聊";
    public static String sendGroupChatLabel = "发群聊";
    public static String groupStatsLabel = "小组统计";
    public static String statsLabel = "统计";
    public static String forwardTopicLabel = "转发";
    public static String topicSortLabel = "话题排序";
    public static String forwardShareLabel = "转发";
    public static String deleteLabel = "删除";
    public static String setTopLabel = "置顶";
    public static String cancelTopLabel = "取消置顶";
    public static String moveLabel = "移动";

	/**
	 * Footer added to listView in initView and handed to the adapter. Its load-enable flag and
	 * state decide whether reaching the end asks for another page. onScrollStateChanged calls
	 * performLoadMore only while getStatus() is 0, and the page handlers switch it between
	 * load-more, no-more and empty states.
	 */
	public TopicListFooter footer;
	public GroupPraise groupPraise;
	public PullToRefreshListView listView;
	public UserFlowerManager flowerManager;
	public TopicSubListAdapter adapter;
	public View folderAnchorView;
	public View emptyView;
	public LinearLayout headerContainer;
	public ImageView headerImage;
	/**
	 * Set by bindGroup once the group request succeeds. The footer's load-more listener reads it:
	 * with the group loaded it asks refreshTopicList for more, otherwise it starts loadTopics to
	 * fetch the group first.
	 */
	public boolean isGroupLoaded;
	public boolean hasLoaded;
	public RelativeLayout contentLayout;
	public ImageView errorImage;
	public SessionManager sessionManager;
	public TextView emptyText;
	public String keyword;
	/**
	 * Read from the "from" argument and checked in many places. At 1, page requests keep the
	 * keyword, page folders go to folderList, the title shows the keyword and no list headers are
	 * added. At 10 the opened-list URLs are used. At 5, onCreateView builds the group from
	 * resource arguments. At 9, requestJoinGroup confirms by msgId.
	 */
	public int fromType;
	/**
	 * Folder being shown, or null for the group's top level. Code that needs a folder id uses 0
	 * when this is null, so the folder listeners compare incoming ids against 0 at the top level.
	 */
	public TopicFolder currentFolder;
	/**
	 * Taken from the "newCreate" argument and returned by isAllLoaded.
	 */
	public boolean allLoaded;
	/**
	 * Operation rights from the last page or cache read; replaced each time. showToolbarPopup
	 * returns without a popup while it is null, and showTopicMenu reads it directly, so it has to
	 * be set before an attachment long press reaches that menu.
	 */
	public OperationAuth operationAuth;
	public TopicFolder parentFolder;
	public LiveStatusFetcher liveStatusFetcher;
	public View bottomView;
	public ImageView scrollTopButton;
	public LinearLayout footerLayout;
	public ImageView groupHeadImage;
	/**
	 * Read-time threshold. parseTopicList flags topics created at or after it by other users for
	 * joined users, and folders updated after it. loadTopics flags pinned topics the same way
	 * whether or not the user joined. loadUpdateTime fills it before the first request, and
	 * RefreshListener recomputes it on pull-to-refresh.
	 */
	public long groupUpdateTime;
	public View emptyHeaderView;
	public View emptyListView;
	public AttachmentPopupHelper attachmentViewHelper;
	public CourseGroupClassItem courseClassItem;
	public ChapterDiscuss chapterDiscuss;
	public TopicFolder selectedFolder;
	public UserAuth userAuth;
	public int pendingCount;
	public PopupWindow popupWindow;
	public GroupModel groupModel;
	public TextView titleView;
	public TopInTopicCache topInTopicCache;
	public TopicListCacheDao topicListCacheDao;
	public Activity activity;
	/**
	 * Shared queue from ParcelableQueue.getShared. Checked topics and folders are added to it and
	 * removed from it in step with selectedTopics and selectedFolders.
	 */
	public ParcelableQueue<Parcelable> parcelableCache;
	public Bundle arguments;
	/**
	 * Shared queue from LinkedQueue.getShared. deliverSelection adds the current group to it
	 * before reporting the batch selection.
	 */
	public LinkedQueue<Group> groupCache;
	public Group group;
	public LoaderManager loaderManager;
	public boolean isAdmin;
	public View contentView;
	public View headerView;
	/**
	 * From the "group_choiceModel" argument. When true, the adapter shows check boxes and the
	 * new-topic button is hidden. bottomButton becomes a Done button with a count, long-press
	 * popups are blocked, and onBackPressed returns the selection to the parent instead of refresh
	 * data.
	 */
	public boolean batchEditing;
	public Button actionButton;
	public TextView praiseCountText;
	public Button bottomButton;
	public Button leftButton;
	public ViewTopicListHead groupHeadView;
	public View loadingView;
	public ViewTopicListFooter footerView;
	/**
	 * Ordinary topics of the current list; the same instance the adapter draws. Pages are
	 * appended, or written in after clear() on refresh. The field is not reassigned anywhere in
	 * this class, so the adapter keeps seeing every change.
	 */
	public ArrayList<Topic> topics = new ArrayList<Topic>();
	/**
	 * Returned by getChangedTopics. updateCachedTopic replaces the entry with the same id or
	 * appends the topic. findTopicInList searches it, so pin and highlight changes also reach
	 * these copies.
	 */
	public ArrayList<Topic> allTopics = new ArrayList<Topic>();
	/**
	 * Topics removed here or in child screens, returned by getDeletedTopics; entries are added,
	 * not taken out.
	 */
	public ArrayList<Topic> deletedTopics = new ArrayList<Topic>();
    /**
     * Topics whose praise request is outstanding. praiseTopic returns early for a topic already in
     * it, and PraiseCallback takes the topic out when its response arrives. onToggleTopic adds or
     * removes entries for changes from the topic body screen.
     */
    public List<Topic> allTopics2 = new ArrayList<>();
    /**
     * Folders checked in batch mode; getSubFolderList and getCheckedFolders both return this list.
     */
    public List<TopicFolder> selectedFolders = new ArrayList<>();
	public List<Topic> cachedTopics = new ArrayList<Topic>();
	/**
	 * Set in onActivityResult when the group screen reports a quit while other fragments sit on
	 * the back stack; onResume then pops one entry and clears it. RefreshListener also reads it
	 * through isLoadingMore to choose between loadTopicList and loadTopicPage.
	 */
	public boolean isLoading = false;
	/**
	 * Topics checked in batch mode. updateSelectedCount and deliverSelection replace it with a
	 * de-duplicated copy, so anything still holding the old list object does not see later
	 * changes.
	 */
	public List<Topic> selectedTopics = new ArrayList<Topic>();
	/**
	 * Search segment words from the last page, passed to the adapter in initView. Each page clears
	 * and refills this same list.
	 */
	public List<String> segWords = new ArrayList<String>();
	public RefreshHandler handler = new RefreshHandler();
	public boolean hideRight = false;
	/**
	 * Sub-folders of the current list as drawn by the adapter. Pages write into this list unless
	 * fromType is 1, in which case they go to folderList instead.
	 */
	public ArrayList<TopicFolder> folders = new ArrayList<TopicFolder>();
	/**
	 * Folder list handed to child screens as "folderlist" and returned to the parent by
	 * onBackPressed. It is seeded from the arguments when a folder is open and updated from child
	 * results in onActivityResult.
	 */
	public ArrayList<TopicFolder> folderList = new ArrayList<>();
	/**
	 * Incremented each time the create screen returns a topic id above 0.
	 */
	public int pageIndex = 0;
	/**
	 * Topics that child folder screens report as needing a refresh. A non-empty list after a 65450
	 * result triggers a reload and is then cleared; onBackPressed passes it up as "needFulsh".
	 */
	public ArrayList<Topic> createdTopics = new ArrayList<Topic>();
	/**
	 * Starts at -1, but onCreateView overwrites it with getInt("msgId"), which yields 0 when the
	 * key is absent. requestJoinGroup only confirms the entry when it differs from -1.
	 */
	public int msgId = -1;
	public AdapterUpdateListener dataChangeListener = new AdapterUpdateListener();
	/**
	 * When true, the next page replaces the list instead of being appended, and loadTopicPage
	 * resets lastValue and cachePage. onTopicListLoaded clears it after either outcome.
	 */
	public boolean needRefresh = false;
	public int loadedPage = 0;
	/**
	 * Paging cursor sent with each page request. Empty asks for the first page, and each page
	 * response supplies the value for the next request.
	 */
	public String lastValue = "";
	/**
	 * Other groups chosen in batch mode, from the "fixedGroupList" argument. Their count is added
	 * to the Done button and they are passed to the selection callback.
	 */
	public List<Group> groupList = new ArrayList<Group>();
	/**
	 * In batch mode, topics checked in the parent screen (argument "currentTopicList"). Outside
	 * it, SetTopCallback puts newly pinned topics at its front, and onTopicNotify keeps their
	 * praise counts in step.
	 */
	public List<Topic> pendingTopics = new ArrayList<>();
	/**
	 * In batch mode, folders checked in the parent screen, from the "currentFolderList" argument.
	 */
	public List<TopicFolder> currentFolders = new ArrayList<>();

	/**
	 * Registered with FolderCacheManager in onAttach and removed in onDestroy. Both methods
	 * compare against the id of the folder being shown, which is 0 at the top level.
	 */
	public FolderCacheManager.FolderListener folderMoveCallback = new FolderCacheManager.FolderListener() {

		@Override
		public void onFolderMoved(TopicFolder folder, TopicFolder oldFolder, TopicFolder targetFolder) {
			if (folder == null || oldFolder == null || targetFolder == null) {
				return;
			}
			int folderId = getCurrentFolder(TopicSubListFragment.this) == null ? 0
					: getCurrentFolder(TopicSubListFragment.this).getId();
			// If the moved folder is the one shown, the screen adopts its new version and redraws.
			// If the folder it came out of is the one shown, a page is requested again so the
			// folder list is refetched. Example: at the top level folderId is 0, so a move
			// reported with an oldFolder of id 0 reloads this list.
			if (folder.getId() == folderId) {
				replaceCurrentFolder(TopicSubListFragment.this, targetFolder);
				getAdapter(TopicSubListFragment.this).notifyDataSetChanged();
			}
			if (oldFolder.getId() == folderId) {
				reloadTopics(TopicSubListFragment.this);
			}
		}

		@Override
		public void onFolderChanged(TopicFolder folder) {
			// Ignored once the fragment is finishing. A change to the shown folder marks the list
			// for replacement and starts the pinned-topic request; its handler goes on to request
			// the first page, which then replaces topics.
			if (isFinishing()) {
				return;
			}
			int folderId = getCurrentFolder(TopicSubListFragment.this) == null ? 0
					: getCurrentFolder(TopicSubListFragment.this).getId();
			if (folder.getId() == folderId) {
				setNeedRefresh(TopicSubListFragment.this, true);
				refreshTopicList(TopicSubListFragment.this, false);
			}
		}
	};

	/**
	 * Registered and removed together with folderMoveCallback. Topic moves and folder changes that
	 * touch the shown folder either remove the topic locally or restart the pinned-topic request.
	 */
	public FolderCacheManager.FolderTopicListener folderTopicCallback = new FolderCacheManager.FolderTopicListener() {
		@Override
		public void onTopicMoved(TopicFolder folder, TopicFolder oldFolder, Topic topic) {
			if (folder == null || oldFolder == null || topic == null) {
				return;
			}
			int folderId = getCurrentFolder(TopicSubListFragment.this) == null ? 0
					: getCurrentFolder(TopicSubListFragment.this).getId();
			// When the shown folder matches folder, the topic is dropped from topics by id only; a
			// pinned copy stays until the next load. When it matches oldFolder, loadTopicList
			// fetches the pinned list, and its handler then requests a page.
			if (folder.getId() == folderId) {
				removeTopicById(TopicSubListFragment.this, topic.getId());
			}
			if (oldFolder.getId() == folderId) {
				loadTopicList();
			}
		}

		@Override
		public void onFolderChanged(TopicFolder folder) {
			if (folder == null) {
				return;
			}
			int folderId = getCurrentFolder(TopicSubListFragment.this) == null ? 0
					: getCurrentFolder(TopicSubListFragment.this).getId();
			if (folder.getId() == folderId) {
				loadTopicList();
			}
		}
	};

	/**
	 * Adapter callbacks for pinned rows.
	 */
	public TopicSubListAdapter.TopTopicListener topTopicCallback = new TopicSubListAdapter.TopTopicListener() {
		@Override
		public void onTopTopicClick(Topic topic) {
			// Active topics open their first attachment directly through AttachmentRouter, so they
			// need at least one attachment. Other topics open the detail screen.
			if (topic.isActiveTopic()) {
				AttachmentRouter.getInstance().open(getHostActivity(TopicSubListFragment.this), topic.getAttachment().get(0));
			} else {
				openTopic(TopicSubListFragment.this, topic);
			}
			// A pinned topic still flagged 1 has the flag cleared on its copy in topics and the
			// rows redrawn. The clicked instance is then cleared as well, whether or not it was
			// pinned.
			if (topic.getTop() == 1 && topic.getAlreadlyRead() == 1) {
				markTopicAsRead(TopicSubListFragment.this, topic);
				updateTopicRead(TopicSubListFragment.this, topic);
			}
			topic.setAlreadlyRead(0);
		}

		@Override
		public void onTopTopicLongClick(View view, View readLineView, Topic topic) {
			showTopicItem(TopicSubListFragment.this, view, readLineView, topic);
		}
	};

	/**
	 * Adapter callbacks for folder rows: auth lookup, batch selection and folder actions.
	 */
	public TopicSubListAdapter.TopicFolderListener folderCallback = new TopicSubListAdapter.TopicFolderListener() {
		@Override
		public GroupAuth getGroupAuth() {
			if (getUserAuth(TopicSubListFragment.this) == null) {
				return null;
			}
			return getUserAuth(TopicSubListFragment.this).getGroupAuth();
		}

		@Override
		public boolean isFolderChecked(TopicFolder folder) {
			// Both selection checks read selectedFolders: this one through List.contains,
			// isFolderSelected below by comparing ids.
			return getSubFolderList(TopicSubListFragment.this).contains(folder);
		}

		@Override
		public boolean isFolderSelected(TopicFolder folder) {
			if (getCheckedFolders(TopicSubListFragment.this) != null && getCheckedFolders(TopicSubListFragment.this).size() > 0
					&& folder != null) {
				for (int i = 0; i < getCheckedFolders(TopicSubListFragment.this).size(); i++) {
					if (getCheckedFolders(TopicSubListFragment.this).get(i) != null && getCheckedFolders(TopicSubListFragment.this).get(i) instanceof TopicFolder
							&& ((TopicFolder)getCheckedFolders(TopicSubListFragment.this).get(i)).getId() == folder.getId()){
						return true;
					}
				}
			}
			return false;
		}

		@Override
		public boolean isChoiceMode() {
			// Check boxes on folders appear only for groups whose deptId is 10000; see
			// isDeptGroup.
			return isDeptGroup(getGroup(TopicSubListFragment.this));
		}

		@Override
		public void onFolderChecked(TopicFolder folder, boolean isChecked) {
			// A checked folder is added to selectedFolders and to the shared parcelable queue. An
			// unchecked one has the entries with its id removed from both. The Done button count
			// is refreshed afterwards in either case.
			if (isChecked){
				if (null != folder) {
					getSubFolderList(TopicSubListFragment.this).add(folder);
					getParcelableCache(TopicSubListFragment.this).add(folder);
				}
			} else {
				if (folder != null && getSubFolderList(TopicSubListFragment.this) != null && getSubFolderList(TopicSubListFragment.this).size() > 0){
					for (int i = 0; i < getSubFolderList(TopicSubListFragment.this).size(); i++) {
						if (getSubFolderList(TopicSubListFragment.this).get(i) != null && getSubFolderList(TopicSubListFragment.this).get(i) instanceof TopicFolder
								&& ((TopicFolder)getSubFolderList(TopicSubListFragment.this).get(i)).getId() == folder.getId()){
							TopicFolder tmp = (TopicFolder) getSubFolderList(TopicSubListFragment.this).get(i);
							getSubFolderList(TopicSubListFragment.this).remove(tmp);
							getParcelableCache(TopicSubListFragment.this).remove(tmp);
						}
					}
				}
			}
			onSelectionChanged(TopicSubListFragment.this);
		}

		@Override
		public void onFolderMove(TopicFolder folder) {
			FolderCacheManager.moveFolder(getHostActivity(TopicSubListFragment.this), getGroup(TopicSubListFragment.this), getCurrentFolder(TopicSubListFragment.this), folder, getCourseGroupClassItem(TopicSubListFragment.this));
		}

		@Override
		public void onFolderClick(TopicFolder folder, View view) {
			// The folder picker (FolderCacheManager.startFolderPicker) hands the tapped folder back.
			if (getArguments() != null && getArguments().getBoolean("selectFolderMode")) {
				// In select-folder mode a tap returns the folder as "selectFolder" with RESULT_OK
				// and closes the host activity; nothing else runs.
				getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("selectFolder", folder));
				getActivity().finish();
				return;
			}
			// In batch mode the row's tag must be a FolderViewHolder. A checked row only has its
			// box unchecked, while an unchecked row opens the folder so its contents can be
			// picked. Outside batch mode a tap opens the folder.
			if (isBatchEditing(TopicSubListFragment.this)){
				if (view.getTag() == null) {
					return;
				}
				TopicSubListAdapter.FolderViewHolder holder = (TopicSubListAdapter.FolderViewHolder) view.getTag();
				if (holder.checkBox.isChecked()) {
					CheckBox checkBox = holder.checkBox;
					checkBox.setChecked(!checkBox.isChecked());
				} else {
					onFolderSelected(TopicSubListFragment.this, folder);
				}
			} else {
				onFolderSelected(TopicSubListFragment.this, folder);
			}
		}

		@Override
		public void onFolderEdit(TopicFolderListItem topicFolderListItem, TopicFolder folder) {
			// Closes the swipe row before opening the folder editor in edit mode (request 65448);
			// the new name comes back in onActivityResult.
			topicFolderListItem.closeAnimated(true);
			startFolderEditActivity(TopicSubListFragment.this, false, folder);
		}

		@Override
		public void onFolderLongClick(TopicFolderListItem topicFolderListItem, TopicFolder folder) {
			// A long press opens the batch-edit screen through refreshGroupData; openBatchEdit
			// does nothing when this screen is already in batch mode.
			refreshGroupData(TopicSubListFragment.this);
		}

		@Override
		public void onFolderDelete(TopicFolderListItem topicFolderListItem, final TopicFolder folder) {
			topicFolderListItem.closeAnimated(true);
			if (folder == null) {
				return;
			}
			// When the group's auth has addMem 1, a confirmation dialog is shown and the delete is
			// sent with mode 1. Otherwise it is sent at once with mode 0. The server may still
			// answer -1, which handleRemoveFolderResult turns into a second dialog that resends
			// with mode 1.
			if (getGroup(TopicSubListFragment.this) != null && getGroup(TopicSubListFragment.this).getGroupAuth() != null
					&& getGroup(TopicSubListFragment.this).getGroupAuth().getAddMem() ==1){
				String tip = getResources().getString(com.elnoren.mobile.R.string.comment__delete_message3);
				final CustomerDialog cd = new CustomerDialog(getActivity());
				cd.setMessageText(tip);
				cd.setCancelButton(
						getString(com.elnoren.mobile.R.string.topiclist_code_Cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								cd.dismiss();

							}
						});
				cd.setConfirmButton(getString(com.elnoren.mobile.R.string.topiclist_code_Delete), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						deleteFolder(TopicSubListFragment.this, folder, 1);
					}
				});
				cd.show();
			} else {
				deleteFolder(TopicSubListFragment.this, folder, 0);
			}
		}
	};

	/**
	 * Observer for TData<Group> results. A result of 1 replaces the group and re-evaluates the
	 * group card. Any other result, or no data, falls back to requesting a topic page.
	 */
	public Observer groupObserver = new Observer<TData<Group>>() {
		@Override
		public void onChanged(@Nullable TData<Group> groupTData) {
			if (groupTData != null) {
				if (groupTData.getResult() == 1) {
					setGroup(TopicSubListFragment.this, groupTData.getData());
					refreshGroupHeader(TopicSubListFragment.this);
				} else {
					refreshFolders(TopicSubListFragment.this);
				}
			} else {
				refreshFolders(TopicSubListFragment.this);
			}
		}
	};
	/**
	 * applyTopicFilter shows the loading view only while this is true and clears it on its first
	 * call, so later keyword changes load without the spinner.
	 */
	public boolean enabled = true;
	public int offsetTop;
	public int offsetBottom;
	public boolean offsetEnabled;
	/**
	 * Page key for topicListCacheDao. It resets to 0 with needRefresh or loadCachedTopics and
	 * grows by one after each page applied. Offline load-more reads the page stored under its
	 * current value, so after pages 0 and 1 have been applied the next read uses 2.
	 */
	public int cachePage = 0;
	/**
	 * Sort chosen in showOrderDialog, 0 to 3. loadTopicPage does not send it as is:
	 * getToggledOrder swaps 1 and 3 first.
	 */
	public TopicReplyOrder replyOrder = new TopicReplyOrder();
	/**
	 * Registered with CacheManager in onAttach and removed in onDetach. Only changes from
	 * NotifyFrom.GROUPINFO replace the group object, and nothing is redrawn here.
	 */
	public GroupChangeListener groupNotifyListener = new GroupChangeListener() {
		@Override
		public void onGroupChanged(Group group, NotifyFrom from) {
			if (from == NotifyFrom.GROUPINFO) {
				setGroup(TopicSubListFragment.this, group);
			}
		}
	};
	/**
	 * Registered with TopicStateBus in onAttach and removed in onDetach.
	 */
	public TopicCallbackAdapter topicCallback = new TopicCallbackAdapter() {
		@Override
		public void onTopicNotify(Topic topic, NotifyFrom from) {
			// Praise changes from the topic body screen are mirrored into pendingTopics and topics
			// by id. Example: the list copy has isPraise 0 and count 4, and the incoming topic has
			// isPraise 1, so the count becomes 5. Going from 1 to 0 with count 0 stays at 0 rather
			// than -1. Only a change found in topics triggers a redraw.
			if (from == NotifyFrom.TOPICBODY) {
				boolean needNotify = false;
				for (Topic vTopic : (List<Topic>) getPendingTopics(TopicSubListFragment.this)) {
					if (vTopic.getId() == topic.getId()) {
						if (vTopic.getIsPraise() == 0 && topic.getIsPraise() == 1) {
		                    vTopic.setPraise_count(vTopic.getPraise_count() + 1);
		                } else if (vTopic.getIsPraise() == 1 && topic.getIsPraise() == 0) {
		                    int praiseCount = vTopic.getPraise_count() - 1;
		                    vTopic.setPraise_count(praiseCount < 0 ? 0 : praiseCount);
		                }
						vTopic.setIsPraise(topic.getIsPraise());
						break;
					}
				}
				for (Topic vTopic : (ArrayList<Topic>) getTopicList(TopicSubListFragment.this)) {
					if (vTopic.getId() == topic.getId()) {
						if (vTopic.getIsPraise() == 0 && topic.getIsPraise() == 1) {
							needNotify = true;
							vTopic.setPraise_count(vTopic.getPraise_count() + 1);
						} else if (vTopic.getIsPraise() == 1 && topic.getIsPraise() == 0) {
							needNotify = true;
							int praiseCount = vTopic.getPraise_count() - 1;
							vTopic.setPraise_count(praiseCount < 0 ? 0 : praiseCount);
						}
						vTopic.setIsPraise(topic.getIsPraise());
						break;
					}
				}
				if (needNotify) {
					getAdapter(TopicSubListFragment.this).notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onToggleTopic(boolean add, NotifyFrom from, Topic eTopic) {
			// Only NotifyFrom.TOPICBODY is handled. add puts the topic into allTopics2 once by id,
			// and false takes the first id match out. That is the list praiseTopic consults, so
			// while the topic is in it praiseTopic ignores clicks on it.
			if (from == NotifyFrom.TOPICBODY) {
				if (add) {
					// 判断有没有
					boolean contains = false;
					for (int i = 0; i < getDisplayedTopics(TopicSubListFragment.this).size(); i++) {
						Topic vTopic = (Topic) getDisplayedTopics(TopicSubListFragment.this).get(i);
						if (eTopic.getId() == vTopic.getId()) {
							contains = true;
							break;
						}
					}
					if (!contains) {
						getDisplayedTopics(TopicSubListFragment.this).add(eTopic);
					}
				} else {
					for (int i = 0; i < getDisplayedTopics(TopicSubListFragment.this).size(); i++) {
						Topic vTopic = (Topic) getDisplayedTopics(TopicSubListFragment.this).get(i);
						if (eTopic.getId() == vTopic.getId()) {
							getDisplayedTopics(TopicSubListFragment.this).remove(i);
							break;
						}
					}
				}
			}
		}
	};

    /**
     * The fragment needs these arguments before onCreateView; without them it finishes the host
     * and returns no view.
     */
    public static TopicSubListFragment newInstance(Bundle args) {
        TopicSubListFragment fragment = new TopicSubListFragment();
        fragment.setArguments(args);
        return fragment;
    }

	/**
	 * Returns the live allTopics list, not a copy.
	 */
	public ArrayList<Topic> getChangedTopics() {
		return this.allTopics;
	}

	public ArrayList<Topic> getDeletedTopics() {
		return this.deletedTopics;
	}

	public boolean isAllLoaded() {
		return allLoaded;
	}



    /**
     * Opens the batch-edit screen through openBatchEdit.
     */
    public static void refreshGroupData(TopicSubListFragment fragment) {
        fragment.openBatchEdit();
    }



    /**
     * These static accessors return the fragment's fields themselves, not copies. The anonymous
     * listeners change the lists through them, and the raw List types leave element casts to the
     * caller.
     */
    public static List getPendingTopics(TopicSubListFragment fragment) {
        return fragment.pendingTopics;
    }



    public static List getDisplayedTopics(TopicSubListFragment fragment) {
        return fragment.allTopics2;
    }



    public static Activity getHostActivity(TopicSubListFragment fragment) {
        return fragment.activity;
    }



    public static ParcelableQueue getParcelableCache(TopicSubListFragment fragment) {
        return fragment.parcelableCache;
    }



    public static TopicFolder getCurrentFolder(TopicSubListFragment fragment) {
        return fragment.currentFolder;
    }



    public static Group getGroup(TopicSubListFragment fragment) {
        return fragment.group;
    }



    public static List getSubFolderList(TopicSubListFragment fragment){
        return fragment.selectedFolders;
    }



    public static UserAuth getUserAuth(TopicSubListFragment fragment) {
        return fragment.userAuth;
    }



    public static TopicSubListAdapter getAdapter(TopicSubListFragment fragment) {
        return fragment.adapter;
    }



	/**
	 * Starts a page request (loader 1) directly, without fetching the pinned list first.
	 */
	public static void reloadTopics(TopicSubListFragment fragment) {

		fragment.loadTopicPage();

	}



	/**
	 * Requests the pinned topics (loader 2). Its handler, loadTopics with isCache false, replaces
	 * topTopics and then calls loadTopicPage, so this is also the path that reloads the whole
	 * list. It returns quietly when the group id is empty or the fragment is detached.
	 */
	public void loadTopicList() {
		if (StringUtils3.isEmpty(group.getId()) || getActivity() == null)
			return;

		// The old loader is destroyed first because initLoader with an existing id returns that
		// loader and ignores the new arguments, so the new URL would not be used.
		getLoaderManager().destroyLoader(2);
		emptyView.setVisibility(View.GONE);
		// Image width for two columns: screen width minus 36dp, halved. Example: 1080px wide at
		// density 3 gives (1080 - 108) / 2 = 486.
		int itemWidth = (DisplayUtils.getScreenWidth(getActivity()) - DisplayUtils.dp2px(
				getActivity(), 36.0F)) / 2;
		Bundle bundle = new Bundle();
		int folderId = 0;
		if (currentFolder != null) {
			folderId = currentFolder.getId();
		}
		String url;
		// This branch reads the folder's uuid without checking currentFolder, so currentFolder has
		// to be set whenever fromType is 10.
		if (fromType == 10) {

			String folderuuid = currentFolder.getFolder_uuid();
			url = ApiUrls2.getOpenedTopTopicListUrl(group.getBbsid(),
					AccountManager.getInstance().getCurrentAccount().getPuid(), itemWidth, 0, folderuuid,
					ClassIdHelper.buildKey(courseClassItem, 1));
		} else {
			String folderuuid = null;
			if (currentFolder != null
					&& !TextUtils.isEmpty(currentFolder.getFolder_uuid())) {
				folderuuid = currentFolder.getFolder_uuid();
			} else {
				folderuuid = "";
			}
			url = ApiUrls2.getTopTopicListUrl(group.getBbsid(),
					AccountManager.getInstance().getCurrentAccount().getPuid(), "", itemWidth, 0,
					folderId, ClassIdHelper.buildKey(courseClassItem, 1), folderuuid);
		}

		bundle.putString("apiUrl", url);
		getLoaderManager().initLoader(2, bundle,
				new ResultLoaderCallback());
	}



    /**
     * Removes the first topic with the given id from l and reports whether one was found; later
     * duplicates stay.
     */
    private boolean removeTopicById(List<Topic> l, long tid) {
        boolean removed = false;
        int index = 0;
        while (index < l.size()) {
            Topic t = l.get(index);
            if (t.getId() == tid) {
                l.remove(index);
                removed = true;
                break;
            }
            index++;
        }
        return removed;
    }

	public static void replaceCurrentFolder(TopicSubListFragment fragment, TopicFolder folder) {
		fragment.currentFolder = folder;
	}

	public static void setNeedRefresh(TopicSubListFragment fragment, boolean needRefresh) {
		fragment.needRefresh = needRefresh;
	}

	public static boolean isBatchEditing(TopicSubListFragment fragment) {
		return fragment.batchEditing;
	}

	public static CourseGroupClassItem getCourseGroupClassItem(TopicSubListFragment fragment) {
		return fragment.courseClassItem;
	}

	public static void setGroup(TopicSubListFragment fragment, Group group) {
		fragment.group = group;
	}

	public static List getTopicList(TopicSubListFragment fragment) {
		return fragment.topics;
	}

    /**
     * True only for a group whose deptId is exactly 10000; null gives false. It decides folder
     * check boxes, the create-folder entry and which batch-edit label is loaded.
     */
    public boolean isDeptGroup(Group group) {
        if (group == null) {
            return false;
        }
        return group.getDeptId() == 10000;
    }

	public static List getCheckedFolders(TopicSubListFragment fragment) {
		return fragment.selectedFolders;
	}

	public static void removeTopicById(TopicSubListFragment fragment, long topicId) {
		fragment.removeTopicById(fragment.topics, topicId);
	}




    /**
     * Clears the flag on the first copy in topics with the same id; topTopics and the caller's
     * instance are left as they are.
     */
    private void markTopicRead(Topic topic) {
        for (Topic t : topics) {
            if (topic.getId() == t.getId()) {
                t.setAlreadlyRead(0);
                break;
            }
        }
    }



    private void updateGroupHeader() {
        // Shows the card when the user has joined or the group's isCheck is not 1. Nothing here
        // hides it again.
        if (group != null && (group.getStatus_join() == 1 || group.getIsCheck() != 1)) {
            groupHeadView.setGroupData(group);
            groupHeadView.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Opens the folder editor. Creating sends the shown folder's id as rootFolderId (0 at the top
     * level) under request 65447, whose OK result reloads the list. Editing sends the folder under
     * 65448, whose result renames the local copy.
     */
    private void startFolderEditActivity(boolean isCreate, TopicFolder folder) {
        Intent intent = new Intent(activity, TopicCreateFolderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCreate", isCreate);
        bundle.putInt("from", 61217);
        bundle.putParcelable("groupInfo", group);
        bundle.putBoolean("isResFolder", false);
        bundle.putParcelable("courseGroupClassInfo", courseClassItem);
        if (!isCreate) {
            bundle.putParcelable("folder", folder);
            intent.putExtras(bundle);
            startActivityForResult(intent, 65448);
        } else {
            bundle.putInt("rootFolderId", currentFolder != null ? currentFolder.getId() : 0);
            intent.putExtras(bundle);
            startActivityForResult(intent, 65447);
        }

    }



    /**
     * Opens the topic body screen under request 65185; its result updates, removes or re-pins the
     * topic in onActivityResult. The fragment's arguments are copied in first, so keys written
     * afterwards replace same-named ones. The topic itself travels through TempDataCache rather
     * than the bundle.
     */
    private void openTopicDetail(Topic topic, boolean isFromLastReply) {
        Group group = this.group;
        TopicArgsBean argsBean = new TopicArgsBean(group, topic, 9);
        argsBean.setCourseGroupClassItem(courseClassItem);
        argsBean.setFolderlist(folderList);
        argsBean.setFolder(currentFolder);
        TopicManager.getInstance().createTopicIntent(activity, argsBean);
        Bundle bundle = new Bundle();
        bundle.putAll(getArguments());
        TempDataCache.getInstance().put("topic", topic);
        bundle.putParcelable("groupInfo", group);
        if (currentFolder != null) {
            bundle.putParcelable("folder", currentFolder);
        }
        bundle.putParcelable("courseGroupClassInfo", courseClassItem);
        bundle.putParcelableArrayList("folderlist", folderList);
        Intent intent = new Intent(activity, TopicBodyActivity.class);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, 65185);
        // Pinned topics clear the flag on their copy in topics; others clear it on the passed
        // instance. Then, in keyword mode only, the visit is recorded with type 3.
        if (topic.getTop() == 1) {
            markTopicRead(topic);
        } else {
            topic.setAlreadlyRead(0);
        }
        recordGroupVisit(3);
    }

	public static void openTopic(TopicSubListFragment fragment, Topic topic) {
		fragment.openTopicDetail(topic, false);
	}

	public static void markTopicAsRead(TopicSubListFragment fragment, Topic topic) {
		fragment.markTopicRead(topic);
	}

	public static void startFolderEditActivity(TopicSubListFragment fragment, boolean isCreate, TopicFolder folder) {
		fragment.startFolderEditActivity(isCreate, folder);
	}

	public static void refreshGroupHeader(TopicSubListFragment fragment) {
		fragment.updateGroupHeader();
	}



    /**
     * Records the search keyword in search history for the given type. It does nothing unless
     * keyword is non-blank and fromType is 1, and the database work runs on a new thread. Example:
     * an existing record for type 3 with count 2 becomes 3 with the current time; without a record
     * one is inserted with count 1.
     */
    private void recordGroupVisit(final int type) {
        if (StringUtils3.isBlank(keyword) || fromType != 1) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (TopicSubListFragment.getHostActivity(TopicSubListFragment.this) == null) return;
                SearchHistoryDao dao = SearchHistoryDao.getInstance(
                        TopicSubListFragment.getHostActivity(TopicSubListFragment.this).getApplicationContext());
                SearchHistory history = dao.find(type, TopicSubListFragment.getKeyword(TopicSubListFragment.this));
                if (history != null) {
                    history.setCount(history.getCount() + 1);
                    history.setTime(System.currentTimeMillis());
                    dao.update(history);
                } else {
                    history = new SearchHistory();
                    history.setCount(1);
                    history.setTime(System.currentTimeMillis());
                    history.setKeyword(TopicSubListFragment.getKeyword(TopicSubListFragment.this));
                    history.setType(type);
                    dao.insert(history);
                }
            }
        }).start();
    }



    public static String getKeyword(TopicSubListFragment fragment) {
        return fragment.keyword;
    }

	/**
	 * showLoading is not read. The call goes through loadTopicList, which starts with the pinned
	 * list.
	 */
	public static void refreshTopicList(TopicSubListFragment fragment, boolean showLoading) {
		fragment.loadTopicList();
	}

	/** Redraws the rows after a topic's read mark changed. */
	public static void updateTopicRead(TopicSubListFragment fragment, Topic topic) {
		// The topic argument is not read; every row is redrawn.
		fragment.adapter.notifyDataSetChanged();
	}

	public ChoiceController choiceController;

	/**
	 * Stores the controller handed in by the host.
	 */
	@Override
	public void setCallback(ChoiceController callback) {
		this.choiceController = callback;
	}

	/** A search screen hands the typed keyword: the list is loaded again for it. */
	@Override
	public void setKeyword(String keyword) {
		// applyTopicFilter sets needRefresh, so the result replaces the current list instead of
		// being appended.
		applyTopicFilter(keyword);
	}



	/**
	 * Does nothing while this screen is already in batch mode. The current topics go through
	 * TempDataCache under "topicList" instead of the bundle; the folder, group and class item go
	 * in the bundle.
	 */
	private void openBatchEdit() {
		if (batchEditing) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putParcelable("folder", currentFolder);
		bundle.putParcelable("group", group);
		TempDataCache.getInstance().put("topicList", topics);
		bundle.putParcelable("courseGroupClassInfo", courseClassItem);
		BatchEditTagFolderActivity.start(getActivity(), bundle);
	}



    /**
     * Requests one page of up to 20 topics (loader 1). loadCompleteListener parses it with
     * parseTopicList in the background, and onTopicListLoaded applies it. The content and empty
     * views stay hidden until the response arrives.
     */
    private void loadTopicPage() {
        if (StringUtils3.isBlank(group.getId())) {
            return;
        }
        int width = (DisplayUtils.getScreenWidth(getActivity()) - DisplayUtils.dp2px(activity, 36f)) / 2;
        //取消上一次请求
        getLoaderManager().destroyLoader(1);
        Bundle args = new Bundle();
        String url;
        // A refresh restarts paging: an empty lastValue asks for the first page, and cachePage
        // restarts at 0 so the response is cached as page 0.
        if (needRefresh) {
            lastValue = "";
            cachePage = 0;
        }
        // Only fromType 1 keeps the keyword. Every other list is requested unfiltered, and the
        // field itself is cleared.
        if (fromType != 1) {
            keyword = "";
        }
        String folderId2 = currentFolder == null ? "" : currentFolder.getId() + "";
        // fromType 10 uses the opened-list URL and, like loadTopicList, reads the folder uuid
        // without a null check.
        if (fromType == 10) {
            String folderUUID = currentFolder.getFolder_uuid();
            url = ApiUrls2.getOpenedTopicListWithPoffUrl(group.getBbsid(), AccountManager.getInstance().getAccount().getPuid(), keyword, width, lastValue, 20, folderUUID, ClassIdHelper.buildKey(courseClassItem, 1));
        } else {
            // When the folder has a uuid, it is sent both as the folder argument and as the extra
            // uuid argument. Otherwise the numeric id is sent, an empty string at the top level,
            // with an empty uuid.
            String folderUUID = currentFolder == null || TextUtils.isEmpty(currentFolder.getFolder_uuid()) ? "" : currentFolder.getFolder_uuid();
            if (!TextUtils.isEmpty(folderUUID)) {
                int order = getToggledOrder();
                url = ApiUrls2.getTopicListWithPoffUrl(group.getBbsid(), AccountManager.getInstance().getAccount().getPuid(), keyword, width, lastValue, 20, folderUUID, ClassIdHelper.buildKey(courseClassItem, 1), folderUUID, order);
            } else {
                int order = getToggledOrder();
                url = ApiUrls2.getTopicListWithPoffUrl(group.getBbsid(), AccountManager.getInstance().getAccount().getPuid(), keyword, width, lastValue, 20, folderId2, ClassIdHelper.buildKey(courseClassItem, 1), "", order);
            }
        }
        args.putString("apiUrl", url);
        contentLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        emptyView.setOnClickListener(null);
        // One callback class serves every DataLoader id; the id alone decides which parser and
        // handler run.
        getLoaderManager().initLoader(1, args, new ResultLoaderCallback());
    }



    /**
     * Callback for every DataLoader request. The constructor variants only store context for one
     * request type: the folder for a folder delete (id 6), and the text and file maps for the
     * cover upload (id 65316).
     */
    public final class ResultLoaderCallback implements
            LoaderManager.LoaderCallbacks<Result> {

        public Resource resource;
        public TopicFolder folder;
        public HashMap<String, String> fieldsMap;
        public HashMap<String, File> filesMap;

        public ResultLoaderCallback() {
        }

        public ResultLoaderCallback(TopicFolder folder) {
            this.folder = folder;
        }

        public ResultLoaderCallback(Resource resource) {
            this.resource = resource;
        }

        public ResultLoaderCallback(HashMap<String, String> fieldsMap, HashMap<String, File> filesMap) {
            this.fieldsMap = fieldsMap;
            this.filesMap = filesMap;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader;
            // Every listed id gets a DataLoader with loadCompleteListener, so the raw response is
            // parsed in the background before onLoadFinished runs. Ids outside the list get null.
            switch (id) {
                case 1:
                case 2:
                case 3:
                case 6:
                case 9:
                case 65313:
                case 65314:
                case 65315:
                    loader = new DataLoader(getActivity(), args);
                    loader.setOnCompleteListener(accessCompleteListener(TopicSubListFragment.this));
                    return loader;
                case 65316:
                    // For the upload, the maps go into the loader arguments as Serializable
                    // values. The no-argument constructor leaves both null, so this id needs the
                    // map constructor.
                    args.putSerializable("fieldsMap", fieldsMap);
                    args.putSerializable("filesMap", filesMap);
                    loader = new DataLoader(getActivity(), args);
                    loader.setOnCompleteListener(accessCompleteListener(TopicSubListFragment.this));
                    return loader;
                default:
                    return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // The loader is destroyed once delivered, so the next initLoader with the same id
            // starts a new request. Routing: 1 topic page, 2 pinned topics, 3 group, 6 folder
            // delete, 9 active-read states, 65313 announcement, 65314 status only, 65315 group
            // chat, 65316 cover upload.
            int id = loader.getId();
            getLoadingView(TopicSubListFragment.this).setVisibility(View.GONE);
            getLoaderManager().destroyLoader(id);
            switch (id) {
                case 1:
                    accessOnTopicListLoaded(TopicSubListFragment.this, loader.getId(), result);
                    break;
                case 2:
                    accessOnTopTopicsLoaded(TopicSubListFragment.this, result);
                    break;
                case 3:
                    accessOnGroupInfoLoaded(TopicSubListFragment.this, result);
                    break;
                case 6:
                    handleFolderResult(TopicSubListFragment.this, result, folder);
                    break;
                case 9:
                    accessOnMemberCountLoaded(TopicSubListFragment.this, result);
                    break;
                case 65313:
                    accessOnCreateFolderResult(TopicSubListFragment.this, result);
                    break;
                case 65314:
                    accessOnModifyFolderResult(TopicSubListFragment.this, result);
                    break;
                case 65315:
                    accessOnDeleteFolderResult(TopicSubListFragment.this, result);
                    break;
                case 65316:
                    accessOnAddToGroupResult(TopicSubListFragment.this, result);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

    }



    /**
     * Long-press menu for a topic row, anchored above or below the row. Copy is always present.
     * Pin or unpin needs topSet; move and highlight need addTopicToFolder on non-active topics.
     * Delete goes to admins, the creator, or holders of delete rights. Nothing is shown in batch
     * mode or without operationAuth.
     */
    private void showToolbarPopup(View rootView, View anchorView, Topic t) {
        if (batchEditing) {
            return;
        }
        if (operationAuth == null) {
            return;
        }

        // The row's highlight view stays visible while the popup is open; the dismiss listener
        // hides it again.
        anchorView.setVisibility(View.VISIBLE);

        View moveDivider = null;
        View deleteDivider = null;
        LayoutInflater inflater = LayoutInflater.from(activity);
        View pw = inflater.inflate(R.layout.pw_toolbar_1_group, null);
        RelativeLayout contentView = (RelativeLayout) pw.findViewById(R.id.rlContent);
        LinearLayout ll = (LinearLayout) pw.findViewById(R.id.llItems);

        // Focusable, with a transparent background and outside touches enabled, so a tap outside
        // closes it.
        popupWindow = new PopupWindow(pw, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                anchorView.setVisibility(View.GONE);
            }
        });
        //注：添加一个复制按钮
        Button btn = (Button) pw.findViewById(R.id.btn);
        // Copying needs the topic's group to build the attachment. The screen's group is filled in
        // when it is missing, and without one the copy is skipped.
        btn.setText(getString(R.string.forward_copy));
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                if (t.getGroup() == null && group != null) {
                    t.setGroup(group);
                }
                if (t.getGroup() == null) {
                    return;
                }

                Attachment attachment = AttachmentFactory.topicAttachment(t);
                AttachmentPopupHelper.copyAttachment(activity, attachment);
            }
        });

        // 置顶
        boolean showTop = false;
        // The item shows Unpin or Top from the topic's current top value, and a click sends the
        // opposite request through unpinTopic or pinTopic.
        if (operationAuth.getTopSet() == 1) {
            showTop = true;
        }
        if (showTop) {
            LayoutInflater inflater1 = LayoutInflater.from(activity);
            View view5 = inflater1.inflate(R.layout.pw_toolbar_item, null);
            view5.findViewById(R.id.show_divler);
            Button btn1 = (Button) view5.findViewById(R.id.btn1);
            ll.addView(view5);
            if (t.getTop() == 1) {
                btn1.setText(getString(R.string.pcenter_replyme_Unpin));
            } else {
                btn1.setText(getString(R.string.pcenter_replyme_Top));
            }

            btn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    if (t.getTop() == 1) {
                        unpinTopic(TopicSubListFragment.this, t);
                    } else {
                        pinTopic(TopicSubListFragment.this, t);
                    }
                }
            });
        }

        // Active topics get no move item; the highlight item below follows the same rule.
        boolean showAddToFolder = operationAuth != null && operationAuth.getAddTopicToFolder() == 1 && (!t.isActiveTopic());

        // 添加到文件夹
        if (showAddToFolder) {
            LayoutInflater inflater2_1 = LayoutInflater.from(activity);
            View view5_2 = inflater2_1.inflate(R.layout.pw_toolbar_item, null);
            moveDivider = view5_2.findViewById(R.id.show_divler);
            Button btn1_2 = (Button) view5_2.findViewById(R.id.btn1);
            ll.addView(view5_2);
            btn1_2.setText(getString(R.string.topiclist_code_Move));

            btn1_2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    moveTopic(TopicSubListFragment.this, t);
                }
            });

        }

        // 加重
        boolean showDimmed = operationAuth.getAddTopicToFolder() == 1 && (!t.isActiveTopic());
        // The highlight item shares the addTopicToFolder right. Its label and action follow
        // choice: 1 offers dimming, anything else offers highlighting.
        if (showDimmed) {
            LayoutInflater inflater3_1 = LayoutInflater.from(activity);
            View view5_3 = inflater3_1.inflate(R.layout.pw_toolbar_item, null);
            Button btn1_3 = (Button) view5_3.findViewById(R.id.btn1);
            ll.addView(view5_3);
            if (t.getChoice() == 1) {
                btn1_3.setText(getString(R.string.topiclist_code_Dimmed));
            } else {
                btn1_3.setText(getString(R.string.topiclist_code_Highlight));
            }

            btn1_3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    if (t.getChoice() == 1) {
                        dimTopic(TopicSubListFragment.this, t);
                    } else {
                        highlightTopic(TopicSubListFragment.this, t);
                    }
                }
            });
        }

        // 删除
        boolean showDelete = false;
        // Delete is offered to admins, to the creator, or with the delete or delete-from-folder
        // right. The creator check compares uid strings, so "1024" matches "" + 1024L. The click
        // is handled by DeleteClickListener.
        if (isAdmin
                || ("" + AccountManager.getInstance().getAccount().getUid()).equals("" + t.getCreaterId())
                || (operationAuth != null && (operationAuth.getDelete() == 1))
                || (operationAuth != null && operationAuth.getDelTopicFromFolder() == 1)) {
            showDelete = true;
        }

        if (showDelete) {
            LayoutInflater inflater4 = LayoutInflater.from(activity);
            View view6 = inflater4.inflate(R.layout.pw_toolbar_item, null);
            deleteDivider = view6.findViewById(R.id.show_divler);
            Button btn2 = (Button) view6.findViewById(R.id.btn1);
            ll.addView(view6);
            btn2.setText(getString(R.string.topiclist_code_Delete));
            btn2.setOnClickListener(new DeleteClickListener(this, t));
        }

        // With none of pin, move or delete, the popup is not shown even if the highlight item was
        // added.
        if (!(showTop || showAddToFolder || showDelete)) {
            anchorView.setVisibility(View.GONE);
            return;
        }


        // Bit flags for the items shown, pin 256, move 16 and delete 1; they decide which dividers
        // to hide.
        int topAuth = 0;
        int moveAdthAuth = 0;
        int deleteAuth = 0;

        if (showTop) {
            topAuth = 1 << 8;
        }
        if (showAddToFolder) {
            moveAdthAuth = 1 << 4;
        }
        if (showDelete) {
            deleteAuth = 1;
        }
        if ((topAuth | moveAdthAuth | deleteAuth) == 0) {
            return;
        }

        // OR-ing 0x11 gives 17 only when the pin bit is absent, so the move divider is hidden
        // whenever there is no pin item. Example: move and delete give 16 | 1 | 17 = 17, hidden;
        // pin and move give 272 | 17 = 273, kept.
        if (((topAuth | moveAdthAuth | deleteAuth) | 0x11) == 17 && moveDivider != null) {
            moveDivider.setVisibility(View.GONE);
        }

        // OR-ing 1 gives 1 only when neither pin nor move is set. Example: delete alone gives 1,
        // so its divider is hidden; move and delete give 17, so it stays.
        if (((topAuth | moveAdthAuth | deleteAuth) | 1) == 1 && deleteDivider != null) {
            deleteDivider.setVisibility(View.GONE);
        }

        // Measured unconstrained so the popup's width and height are known before choosing where
        // to show it.
        pw.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        int popupWidth = pw.getMeasuredWidth();
        int popupHeight = pw.getMeasuredHeight();

        int y = getViewScreenY(anchorView);
        int statusTopHeight = ImageLoader2.getStatusBarHeight(activity);
        int screenHeight = DisplayUtils.getScreenHeight(activity);
        int height = anchorView.getMeasuredHeight();
        // getStatusBarHeight returns -1 when the height is unknown; 60 pixels is used instead.
        if (statusTopHeight == -1) {
            statusTopHeight = 60;
        }

        Rect rect = new Rect();
        if (rootView.getVisibility() == View.VISIBLE) {
            rootView.getGlobalVisibleRect(rect);
        }
        // This offset puts the popup's bottom at the top of the root view's visible area. The rect
        // stays empty when rootView is hidden, which gives minus the popup height.
        int rootY = -popupHeight + rect.top; // 标题bar底部计算到上伸的距离
        //屏幕中间显示
        int width = (DisplayUtils.getScreenWidth(activity) - popupWidth) / 2;
        // The popup is centered horizontally: (screen width - popup width) / 2, e.g. (1080 - 400)
        // / 2 = 340. Without room above the anchor it drops below the row when the space below is
        // larger, else centers vertically; with room it uses the top offset. Example: y 200, popup
        // 180, status bar 60 gives 20 < 60; a 1920 screen and 150 row leave 1570 > 180, so it
        // drops below.
        if ((y - popupHeight) < statusTopHeight) {
            if ((screenHeight - y - height) > popupHeight) {
                contentView.setBackgroundResource(R.drawable.bg_view_selection_toolbar2_top);
                popupWindow.showAsDropDown(anchorView, width, 0);
            } else {
                popupWindow.showAtLocation(anchorView, Gravity.CENTER_VERTICAL, width, 0);
            }
        } else {
            popupWindow.showAtLocation(anchorView, Gravity.TOP, 0, rootY);
        }
        // Registered with PopupManager once shown; the scroll listener also dismisses it when the
        // first visible row changes.
        PopupManager.getInstance().add(popupWindow);

    }



    /**
     * Sends the folder delete (loader 6), keeping the folder in the callback for
     * handleRemoveFolderResult. The folder's unread mark in TopicFolderUnreadCache is cleared
     * before the server answers, so it stays cleared even if the delete fails. mode is 0 for a
     * plain request and 1 after the user confirmed.
     */
    private void deleteFolder(TopicFolder folder, int mode) {
        String uid = AccountManager.getInstance().getAccount().getUid();
        loaderManager.destroyLoader(6);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl",
                ApiUrls2.getDeleteFolderUrl(group.getId(), group.getBbsid(), "" + folder.getId(), folder.getFolder_uuid(), mode));
        loaderManager.initLoader(6, bundle, new ResultLoaderCallback(folder));
        TopicFolderUnreadCache.getInstance(activity, uid).clearUnread("" + folder.getId());
    }



    /**
     * Opens a sub-folder screen under request 65450 after clearing the folder's unread count
     * locally. The child gets the group, folder, this folder as parent, the class item, read time,
     * folder list and origin type.
     */
    private void openFolderActivity(TopicFolder folder) {
        clearFolderUnreadCount(folder);
        Intent intent = new Intent(activity, TopicListInFolderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        bundle.putParcelable("folder", folder);
        bundle.putParcelable("parentFolder", currentFolder);
        bundle.putBoolean("group_choiceModel", batchEditing);
        bundle.putParcelable("courseGroupClassInfo", courseClassItem);
        bundle.putLong("groupUndateTime", groupUpdateTime);
        bundle.putParcelableArrayList("folderlist", folderList);
        bundle.putInt("from", fromType);
        // In batch mode the selection lists go down under swapped names. This screen's
        // pendingTopics and currentFolders become the child's "selectTopicList" and
        // "selectTopicFolderList", and its selectedTopics and selectedFolders become
        // "currentTopicList" and "currentFolderList". The child's fixed lists thus start from this
        // screen's pending ones, and its pending lists from this screen's selected ones. The null
        // checks come before the ArrayList casts.
        if (batchEditing) {
            if (groupList == null) {
                groupList = new ArrayList<>();
            }
            if (fixedTopics == null) {
                fixedTopics = new ArrayList<>();
            }
            if (fixedFolders == null) {
                fixedFolders = new ArrayList<>();
            }
            if (selectedTopics == null) {
                selectedTopics = new ArrayList<>();
            }
            if (selectedFolders == null) {
                selectedFolders = new ArrayList<>();
            }
            bundle.putParcelableArrayList("fixedGroupList", (ArrayList) groupList);
            bundle.putParcelableArrayList("selectTopicList", (ArrayList) pendingTopics);
            bundle.putParcelableArrayList("selectTopicFolderList", (ArrayList) currentFolders);
            bundle.putParcelableArrayList("currentTopicList", (ArrayList) selectedTopics);
            bundle.putParcelableArrayList("currentFolderList", (ArrayList) selectedFolders);
            bundle.putParcelableArrayList("subListFixedTopicList", (ArrayList) fixedTopics);
            bundle.putParcelableArrayList("subListFixedFolderList", (ArrayList) fixedFolders);
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, 65450);
    }



    /**
     * Refreshes the Done button in batch mode and does nothing otherwise. Pending, parent and
     * fixed selections are merged into selectedTopics and selectedFolders, then de-duplicated by
     * id. With nothing selected and no other groups the button is disabled without a count.
     * Otherwise it shows the total; 2 topics, 1 folder and 1 other group read Done(4).
     */
    private void updateSelectedCount() {
        if (this.batchEditing) {
            boolean noGroups = this.groupList.isEmpty();
            if (this.pendingTopics != null && this.pendingTopics.size() > 0) {
                this.selectedTopics.addAll(this.pendingTopics);
            }

            if (this.currentFolders != null && this.currentFolders.size() > 0) {
                this.selectedFolders.addAll(this.currentFolders);
            }

            if (this.fixedTopics != null && this.fixedTopics.size() > 0) {
                this.selectedTopics.addAll(this.fixedTopics);
            }

            if (this.fixedFolders != null && this.fixedFolders.size() > 0) {
                this.selectedFolders.addAll(this.fixedFolders);
            }

            // De-duplication keeps the first instance per id, here the one merged earliest. It
            // returns lists ordered by id as a string, so ids 12, 3, 100 come back as 100, 12, 3,
            // and it replaces the list objects.
            this.selectedTopics = removeDuplicateTopics(this.selectedTopics);
            this.selectedFolders = removeDuplicateFolders(this.selectedFolders);
            if (this.selectedTopics.isEmpty() && this.selectedFolders.isEmpty() && noGroups) {
                this.bottomButton.setEnabled(false);
                this.bottomButton.setText(this.getString(R.string.comment_done));
                this.bottomButton.setTextColor(-6710887);
            } else {
                int count = this.selectedTopics.size() + this.selectedFolders.size();
                if (this.groupList != null && this.groupList.size() > 0) {
                    count += this.groupList.size();
                }

                this.bottomButton.setEnabled(true);
                this.bottomButton.setText(this.getString(R.string.comment_done) + "(" + count + ")");
                this.bottomButton.setTextColor(-16737793);
            }

            this.bottomButton.setVisibility(View.VISIBLE);
        }

    }

	public static void showTopicItem(TopicSubListFragment fragment, View view, View anchor, Topic topic) {
		fragment.showToolbarPopup(view, anchor, topic);
	}

	public static void onSelectionChanged(TopicSubListFragment fragment) {
		fragment.updateSelectedCount();
	}

	public static void onFolderSelected(TopicSubListFragment fragment, TopicFolder folder) {
		fragment.openFolderActivity(folder);
	}

	public static void deleteFolder(TopicSubListFragment fragment, TopicFolder folder, int mode) {
		fragment.deleteFolder(folder, mode);
	}

	public static void refreshFolders(TopicSubListFragment fragment) {
		fragment.loadTopicPage();
	}



    /**
     * Runs after the download and before onLoadFinished, in the background, filling the Result
     * fields the handlers read. Id 1 is parsed as a topic page, 2 as pinned topics, 3 as a Group,
     * 6 as a simple status and 9 as active data. 65313 is an announcement and 65315 and 65316 are
     * status only; 65314 and unknown ids stay as downloaded.
     */
    public DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            switch (id) {
                case 1:
                    TopicSubListFragment.handleGroupInfoResult(TopicSubListFragment.this, result);
                    break;
                case 2:
                    TopicSubListFragment.handleCountResult(TopicSubListFragment.this, result);
                    break;
                case 3:
                    DataParser.parseObject(context, result, Group.class);
                    break;
                case 6:
                    TopicSubListFragment.handleContextResult(TopicSubListFragment.this, context, result);
                    break;
                case 9:
                    TopicSubListFragment.handleTopicPageResult(TopicSubListFragment.this, result);
                    break;
                case 65313:
                    DataParser.parseObject(TopicSubListFragment.this.getActivity(), result, GroupAnnouncement.class);
                    break;
                case 65315:
                    DataParser.parseResultStatus(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), result);
                    break;
                case 65316:
                    DataParser.parseResultStatus(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), result);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Selections handed down from parent screens or returned by a child folder with result code 1.
     * isTopicSelected marks them in the adapter, and both onBackPressed and the Done button count
     * include them.
     */
    public List<Topic> fixedTopics = new ArrayList<>();


    /**
     * Folder counterpart of fixedTopics.
     */
    public List<TopicFolder> fixedFolders = new ArrayList<>();



    /**
     * Applies a parsed page (loader 1). On success it caches the raw page, replaces auths and
     * counts, merges topics and moves the cursor. It then updates folders and the footer, saves
     * read times and refreshes the header and buttons. On failure it shows the reload view when
     * the list is empty, plus a toast. needRefresh is cleared on both paths.
     */
    private void onTopicListLoaded(int id, Result result) {
        if (listView.isRefreshing()) {
            listView.onRefreshComplete();
        }
        loadingView.setVisibility(View.GONE);
        if (result.getStatus() == 1) {
            TopicOffsetListData topicListData = (TopicOffsetListData) result
                    .getData();
            TopicOffsetData topicData = topicListData.getData();

            // Only folder lists outside keyword mode are cached. The key is cachePage before the
            // increment below, so pages land under 0, 1, 2 and so on in request order.
            if (!TextUtils.isEmpty(result.getRawData()) && group != null && currentFolder != null && fromType != 1) {
                topicListCacheDao.saveCacheWithFolder(group.getId(), group.getId(), cachePage, AccountManager.getInstance().getCurrentAccount().getPuid(), result.getRawData(), currentFolder.getFolder_uuid());
            }

            List<String> segWordList = topicData.getSegWords();
            segWords.clear();
            if (segWordList != null) {
                segWords.addAll(segWordList);
            }

            operationAuth = topicData.getUserAuth().getOperationAuth();
            userAuth = topicData.getUserAuth();

            List<Topic> tempList = topicData.getList();

            int topicCount = topicData.getAllCount();
            group.setTopic_Count(topicCount);

            int lastPage = topicData.getLastPage();
            // A refresh or a first page (empty lastValue) replaces topics; later pages are
            // appended.
            if (needRefresh || StringUtils3.isEmpty(lastValue)) {
                topics.clear();
                topics.addAll(topicData.getList());
            } else {
                topics.addAll(tempList);
            }

            // cachePage is the key for the next page written by topicListCacheDao. It moves forward
            // only on success, so after pages 0, 1 and 2 are stored it is 3.
            cachePage++;

            lastValue = topicData.getLastValue();

            List<TopicFolder> folderList = topicData.getFolder_list();

            // In keyword mode the page's folders go to folderList, otherwise to folders, which the
            // adapter draws.
            if (fromType == 1) {
                this.folderList.clear();
                this.folderList.addAll(folderList);
            } else {
                this.folders.clear();
                this.folders.addAll(folderList);
            }

            // Footer states: on the last page an empty list disables loading and a non-empty one
            // says there is no more. On other pages an empty batch shows the empty state and a
            // non-empty one offers load more.
            if (lastPage == 1) {
                if (topics.isEmpty()) {
                    footer.setLoadEnable(false);
                } else {
                    footer.setLoadEnable(true);
                    footer.showNoMore();
                }
            } else {
                if (tempList.isEmpty()) {
                    footer.showEmpty();
                } else {
                    footer.setLoadEnable(true);
                    footer.showLoadMore();
                }

            }

            adapter.notifyDataSetChanged();

            long time = System.currentTimeMillis();

            contentLayout.setVisibility(View.VISIBLE);

            // The read time is saved for the group at the top level and for the folder inside one;
            // the folder call passes the literal "uid" as its user argument.
            if (currentFolder == null) { // 全部话题列表
                GroupManager.getInstance(activity).saveTopicTime(activity,
                        group.getId(), time);
            } else { // 记录对应文件夹的最后操作时间
                TopicManager.getInstance().saveFolderTime(activity, "" + currentFolder.getId(),
                        group.getId(), "uid",
                        time);
            }

            GroupManager.getInstance(getActivity()).markRead(group.getId());

            // Hands this page's attachments to liveStatusFetcher and refreshes the flower data for
            // the creators of all listed topics.
            removeAttachments(tempList);
            initDataLoader();

            updateGroupHeader();
            updateListVisibility();
            updateActionViews();

            // Outside keyword mode, a positive update time from the server becomes the group's
            // last update time.
            if (topicListData.getData().getUpdate_time() > 0 && fromType != 1) {
                group.setLastUpdateTime(topicListData.getData().getUpdate_time());
            }
        } else {
            // A failure keeps already loaded topics on screen. Only an empty list gets the reload
            // view, which starts a pull-to-refresh when tapped.
            if (topics == null || topics.size() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getListView(TopicSubListFragment.this).startRefresh();
                    }
                });
            }

            String error = result.getMessage();
            if (StringUtils3.isBlank(error)) {
                error = activity.getString(R.string.exception_data_get_error);
            }
            ToastUtils2.showText(getActivity(), error);
        }
        needRefresh = false;
    }



    /**
     * 解析置顶话题，isCache 为 true 时解析缓存的 json，否则使用网络结果并写入缓存
     */
    private void loadTopics(String json, Result result, boolean isCache) {
        // The cache path parses the stored JSON into Result<TopTopicList>. The network path uses
        // the parsed Result and stores its raw data per folder. Either way the pinned list is
        // rebuilt, and the next step follows: a page request online, or the cached page offline.
        TopTopicList topList = null;
        if (isCache) {
            Result r = (Result) JsonParser.getInstance().fromJson(json, new TypeToken<Result<TopTopicList>>() {
            }.getType());
            if (r != null) {
                topList = (TopTopicList) r.getData();
            }
        } else {
            topList = (TopTopicList) result.getData();
            if (!TextUtils.isEmpty(result.getRawData()) && group != null && currentFolder != null && fromType != 1) {
                topInTopicCache.saveCache(group.getId(), group.getId(), 1, AccountManager.getInstance().getCurrentAccount().getPuid(), result.getRawData(), currentFolder.getFolder_uuid());
            }
        }
        List<Topic> topList1 = null;
        if (topList != null) {
            topList1 = topList.getList();

            for (Topic topic : topList1) {
                // A pinned topic is flagged 1 when it was created at or after groupUpdateTime by
                // someone else, checked by both puid and uid. Example: with threshold 1000, a
                // topic by another user created at 1000 is flagged; one created at 999 is left as
                // parsed.
                if (topic.getCreate_time() >= groupUpdateTime && !StringUtils3.isEqual(topic.getCreate_puid(), AccountManager.getInstance().getCurrentAccount().getPuid()) && !StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getUid(), topic.getCreaterId() + "")) {
                    topic.setAlreadlyRead(1);
                }
            }
        }
        // topTopics is cleared and refilled rather than replaced, because the adapter holds this
        // list object.
        if (topTopics != null && topTopics.size() > 0) {
            topTopics.clear();
        }
        if (topList1 != null) {
            topTopics.addAll(topList1);
        }
        adapter.notifyDataSetChanged();

        if (!isCache) {
            loadTopicPage();
        } else {
            loadCachedTopics();
        }
    }




    /**
     * Group response (loader 3). Success replaces the group and binds it, which ends in a topic
     * page request. Failure shows the reload view, which refreshes when tapped, and an error
     * toast.
     */
    private void onGroupLoaded(Result result) {
        if (result.getStatus() == 1) {
            group = (Group) result.getData();
            bindGroup();

        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.refresh();
                }
            });

            String errorMsg = result.getMessage();
            ToastUtils2.showError(activity, errorMsg);
        }
    }



    /**
     * Folder delete response (loader 6). Status 1 removes the folder from folders by id and toasts
     * the message; 0 only toasts. -1 asks for confirmation and resends with mode 1; other values
     * do nothing.
     */
    private void handleRemoveFolderResult(Result result, TopicFolder folder) {
        if (result.getStatus() == 1) {
            for (int i = 0; i < folders.size(); i++) {
                if (folders.get(i).getId() == folder.getId()) {
                    folders.remove(i);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            updateListVisibility();
            ToastUtils2.show(getActivity(), result.getMessage());
            return;
        }
        if (result.getStatus() == 0) {
            ToastUtils2.show(getActivity(), result.getMessage());
        } else if (result.getStatus() == -1) {
            showFolderConfirmDialog(folder, result.getMessage());
        }
    }



    /**
     * Active-read response (loader 9). For each returned active id, the first active topic in
     * loadedTopics whose mission aid equals that id as a string is flagged 1; activeId 57 matches
     * aid "57". The list is redrawn only if something changed.
     */
    private void handleActiveReadResult(Result result) {
        List data;
        boolean changed = false;
        if (result.getStatus() == 1 && (data = (List) result.getData()) != null && !data.isEmpty()) {
            for (ActiveDetailBean bean : (List<ActiveDetailBean>) data) {
                int activeId = bean.getActiveId();
                for (Topic topic : loadedTopics) {
                    if (topic.isActiveTopic()) {
                        AttMission mission = topic.getAttachment().get(0).getAtt_mission();
                        if (mission != null && !StringUtils3.isEmpty(mission.getAid())
                                && mission.getAid().equals("" + activeId)) {
                            topic.setAlreadlyRead(1);
                            changed = true;
                            break;
                        }
                    }
                }
            }
        }
        if (changed) {
            adapter.notifyDataSetChanged();
        }
    }



    /**
     * Announcement response (loader 65313). The notice is stored on the group and its URL opened
     * in a web viewer; a null notice stops quietly.
     */
    private void handleAnnouncementResult(Result result) {
        loadingView.setVisibility(View.GONE);
        if (result.getStatus() == 1) {
            GroupAnnouncement notice = (GroupAnnouncement) result.getData();
            if (notice == null) return;
            group.setAnnouncement(notice);
            String url = notice.getAnnouncementUrl();
            openNoticeUrl(url);
        } else {
            String msg = result.getMessage();
            ToastUtils2.show(activity, msg);
        }
    }



    /**
     * Group-chat response (loader 65315). The raw JSON's data object gives groupChatId, groupname
     * and the chatLogo array. A non-empty id is posted into the group as a chat-group topic, and
     * JSON errors are only logged.
     */
    private void parseGroupChatResult(Result result) {
        loadingView.setVisibility(View.GONE);
        if (result.getStatus() == 1) {
            try {
                JSONObject jsonObject = new JSONObject(result.getRawData().toString());
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    String groupchatId = data.optString("groupChatId");
                    String groupname = data.optString("groupname");
                    JSONArray jsonArray = data.optJSONArray("chatLogo");
                    ArrayList<String> groups = new ArrayList<>();
                    if (jsonArray != null) {
                        for (int i = 0; jsonArray.length() > i; i++) {
                            groups.add(jsonArray.getString(i));
                        }
                    }
                    if (!StringUtils3.isEmpty(groupchatId)) {
                        sendChatGroupTopic(groupchatId, groupname, groups);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils2.showToast(activity, result.getMessage());
        }
    }




    /**
     * Cover upload response (loader 65316). The group's intro image list is cleared and refilled
     * in place from data.introduceImgList, and the header image redrawn. Parse errors are
     * swallowed, and a failed status shows the server message or a built-in one.
     */
    private void onGroupCoverUpdated(Result result) {
        loadingView.setVisibility(View.GONE);
        if (result.getStatus() == 1) {
            try {
                JSONObject dataToJson = new JSONObject(result.getRawData()).optJSONObject("data");
                String json = dataToJson.optString("introduceImgList");
                com.google.gson.Gson jsonParser = new com.google.gson.Gson();
                com.google.gson.reflect.TypeToken<List<String>> typeToken = new com.google.gson.reflect.TypeToken<List<String>>() {
                };
                List<String> imglist = (List<String>) jsonParser.fromJson(json, typeToken.getType());
                if (imglist != null) {
                    group.getIntroduceImgList().clear();
                    group.getIntroduceImgList().addAll(imglist);
                    showIntroduceImage();
                }
            } catch (Exception e) {
            }
        } else {
            String msg = result.getMessage();
            if (StringUtils3.isEmpty(msg)) {
                msg = "抱歉，小组封面修改失败~~(>_<)~~，请稍后再试";
            }
            ToastUtils2.show(activity, msg);
        }
    }




    /**
     * Parser for loader 1, run in the background; a detached fragment marks the result failed. On
     * success every missing part gets an empty default, so onTopicListLoaded can read auths and
     * lists without null checks. Each topic gets the group and auths, and unread flags are set for
     * joined users. Any exception fails the result with a readable message.
     */
    private void parseTopicList(Result result) {

        Context context = getActivity();
        if (context == null) {
            result.setStatus(0);
            return;
        }

        Context applicationContext = context.getApplicationContext();
        try {
            ParameterizedType type = DataParser.type(TopicOffsetListData.class, Topic.class);
            TopicOffsetListData offsetListData = (TopicOffsetListData) JsonParser.getInstance().fromJson(result.getRawData(), type);
            if (offsetListData.getResult() == 1) {
                result.setStatus(1);
                TopicOffsetData<Topic> data = offsetListData.getData();
                if (data == null) {
                    data = new TopicOffsetData<>();
                    offsetListData.setData(data);
                }

                if (data.getUserAuth() == null) {
                    data.setUserAuth(new UserAuth());
                }
                if (data.getUserAuth().getGroupAuth() == null) {
                    data.getUserAuth().setGroupAuth(new GroupAuth());
                }
                if (data.getUserAuth().getOperationAuth() == null) {
                    data.getUserAuth().setOperationAuth(new OperationAuth());
                }
                if (data.getUserAuth().getReplyAuth() == null) {
                    data.getUserAuth().setReplyAuth(new ReplyAuth());
                }
                if (data.getList() == null) data.setList(new ArrayList<Topic>());
                if (data.getFolder_list() == null) data.setFolder_list(new ArrayList<TopicFolder>());

                result.setData(offsetListData);
                result.setMessage(offsetListData.getMsg());
                List<Topic> topicList = data.getList();
                boolean join = isJoined();
                for (Topic topic : topicList) {
                    topic.setGroup(group);
                    topic.setUserAuth(offsetListData.getData().getUserAuth());
                    // Topics count as new at or after groupUpdateTime, while folders below need a
                    // strictly later update and a last topic by another user. Example: with
                    // threshold 1000, a topic created at 1000 counts but a folder updated at 1000
                    // does not.
                    if (join && topic.getCreate_time() >= groupUpdateTime && !AccountManager.getInstance().getCurrentUser().getUid().equals("" + topic.getCreaterId())) {
                        topic.setAlreadlyRead(1);
                    }
                }

                List<TopicFolder> folderList = data.getFolder_list();
                if (join) {
                    for (TopicFolder folder : folderList) {
                        LastTopic lastTopic = folder.getLastTopic();
                        if (lastTopic != null && !StringUtils3.equals(lastTopic.getLastUpdateUid(), AccountManager.getInstance().getCurrentUser().getUid()) && folder.getLastUpdateTime() > groupUpdateTime) {
                            folder.setUnReadCount(1);
                        }
                    }
                }
            } else {
                result.setStatus(0);
                result.setMessage(offsetListData.getErrorMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage(ImageLoader2.errorMessage(applicationContext, e));
        }
    }



    /**
     * Parser for loader 2. Empty text, a result other than 1 or missing data fail the result.
     * Success stores a TopTopicList whose topics carry the group and, when present, the list's
     * auth.
     */
    private void parseTopTopics(Result result) {
        String json = result.getRawData();
        if (StringUtils3.isEmpty(json)) {
            result.setStatus(0);
            result.setMessage(ImageLoader2.errorMessage(getActivity(), new JsonSyntaxException("")));
            return;
        }

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            result.setStatus(jsonObject.optInt("result"));
            if (result.getStatus() == 1) {
                result.setMessage(jsonObject.optString("msg"));
                JSONObject data = jsonObject.optJSONObject("data");
                if (data == null) {
                    result.setStatus(0);
                    result.setMessage(ImageLoader2.errorMessage(getActivity(), new JsonSyntaxException("")));
                    return;
                }
                ParameterizedType type = DataParser.type(TopTopicList.class, Topic.class);
                json = data.toString();

                TopTopicList topTopicList = (TopTopicList) JsonParser.getInstance().fromJson(json, type);

                if (topTopicList.getList() == null) {
                    topTopicList.setList(new ArrayList<Topic>());
                }
                List<Topic> topics = topTopicList.getList();
                for (Topic topic : topics) {
                    topic.setGroup(group);
                    if (topTopicList.getUserAuth() != null) {
                        topic.setUserAuth(topTopicList.getUserAuth());
                    }
                }
                result.setData(topTopicList);
            } else {
                result.setStatus(0);
                result.setMessage(jsonObject.optString("errorMsg"));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage(ImageLoader2.errorMessage(getActivity(), new JsonSyntaxException("")));
        }
    }



    /**
     * Parser for loader 6. Results 1 and -1 keep their value, with msg and errorMsg respectively;
     * anything else becomes 0 with errorMsg. A parse that yields null leaves the status as the
     * loader set it.
     */
    private void parseSimpleResult(Context context, Result result) {
        if (context == null) {
            result.setStatus(0);
            return;
        }
        Context applicationContext = context.getApplicationContext();
        try {
            SimpleData r = JsonParser.getInstance().fromJson(result.getRawData(), SimpleData.class);
            if (r != null) {
                if (r.getResult() == 1) {
                    result.setStatus(1);
                    result.setMessage(r.getMsg());
                } else if (r.getResult() == -1) {
                    result.setStatus(-1);
                    result.setMessage(r.getErrorMsg());
                } else {
                    result.setStatus(0);
                    result.setMessage(r.getErrorMsg());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage(ImageLoader2.getErrorMessage(applicationContext, e));
        }
    }




    /**
     * Parser for loader 9. A blank body fails. Otherwise the status follows "result", and a
     * success stores the data list, empty when missing. A JSONException is only logged, leaving
     * whatever status was already set.
     */
    private void parseActiveDataResult(Result result) {
        String rawData = result.getRawData();
        if (StringUtils3.isBlank(rawData)) {
            result.setStatus(0);
            result.setMessage(ImageLoader2.getErrorMessage(getActivity(), new JsonSyntaxException("")));
        } else {
            try {
                JSONObject json = new JSONObject(rawData);
                result.setStatus(json.optInt("result"));
                String msg = json.optString("msg");
                String errorMsg = json.optString("errorMsg");
                if (result.getStatus() == 1) {
                    ActiveData activeData = JsonParser.getInstance().fromJson(rawData, ActiveData.class);
                    List<ActiveDetailBean> list = activeData.getData();
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    result.setData(list);
                    result.setMessage(msg);
                } else {
                    result.setStatus(0);
                    result.setMessage(errorMsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



    // Swaps orders 1 and 3, keeps the others
    private int getToggledOrder() {
        // Example: the posting-time item (id 1) sends 3 and the reply-count item (id 3) sends 1;
        // default 0 and praise 2 go unchanged.
        int order = replyOrder.getOrders();
        if (order == 1) {
            order = 3;
        } else if (order == 3) {
            order = 1;
        }
        return order;
    }



    /**
     * Y of the view's top edge in screen coordinates.
     */
    private int getViewScreenY(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return location[1];
    }



    /**
     * Clears the unread count on the first folder in folders with the same id.
     */
    private void clearFolderUnreadCount(TopicFolder folder) {
        for (TopicFolder item : folders) {
            if (item.getId() == folder.getId()) {
                item.setUnReadCount(0);
                break;
            }
        }
    }



    /**
     * A TreeSet ordered by id as a string drops any later topic whose id is already present.
     * Example: ids 3, 12, 3 give [12, 3].
     */
    private List<Topic> removeDuplicateTopics(List<Topic> topicInfos) {
        Set<Topic> set = new TreeSet<>(new Comparator<Topic>() {
            @Override
            public int compare(Topic o1, Topic o2) {
                return String.valueOf(o1.getId()).compareTo(String.valueOf(o2.getId()));
            }
        });
        set.addAll(topicInfos);
        return new ArrayList<>(set);
    }



    /**
     * Same rule as removeDuplicateTopics, applied to folders.
     */
    private List<TopicFolder> removeDuplicateFolders(List<TopicFolder> folders) {
        Set<TopicFolder> folderSet = new TreeSet<TopicFolder>(new Comparator<TopicFolder>() {
            @Override
            public int compare(TopicFolder o1, TopicFolder o2) {
                //字符串则按照asicc码升序排列
                return String.valueOf(o1.getId()).compareTo(String.valueOf(o2.getId()));
            }
        });
        folderSet.addAll(folders);
        return new ArrayList<>(folderSet);
    }

	/**
	 * The static bridges below link loader ids to private handlers. For instance
	 * accessOnMemberCountLoaded calls handleActiveReadResult and accessOnDeleteFolderResult calls
	 * parseGroupChatResult.
	 */
	public static DataLoader.OnCompleteListener accessCompleteListener(TopicSubListFragment fragment) {
		return fragment.loadCompleteListener;
	}

	public static void accessOnTopicListLoaded(TopicSubListFragment fragment, int id, Result result) {
		fragment.onTopicListLoaded(id, result);
	}

	public static void accessOnTopTopicsLoaded(TopicSubListFragment fragment, Result result) {
		// Network path: the Result is used as is, and isCache false leads on to loadTopicPage.
		fragment.loadTopics("", result, false);
	}

	public static void accessOnGroupInfoLoaded(TopicSubListFragment fragment, Result result) {
		fragment.onGroupLoaded(result);
	}

	public static void handleFolderResult(TopicSubListFragment fragment, Result result, TopicFolder folder) {
		fragment.handleRemoveFolderResult(result, folder);
	}

	public static void accessOnMemberCountLoaded(TopicSubListFragment fragment, Result result) {
		fragment.handleActiveReadResult(result);
	}

	public static void accessOnCreateFolderResult(TopicSubListFragment fragment, Result result) {
		fragment.handleAnnouncementResult(result);
	}

	public static void accessOnModifyFolderResult(TopicSubListFragment fragment, Result result) {
		// Only the status is parsed into the result; nothing on screen changes.
		DataParser.parseResultStatus(fragment.activity, result);
	}

	public static void accessOnDeleteFolderResult(TopicSubListFragment fragment, Result result) {
		fragment.parseGroupChatResult(result);
	}

	public static void accessOnAddToGroupResult(TopicSubListFragment fragment, Result result) {
		fragment.onGroupCoverUpdated(result);
	}

	public static void handleGroupInfoResult(TopicSubListFragment fragment, Result result) {
		fragment.parseTopicList(result);
	}

	public static void handleCountResult(TopicSubListFragment fragment, Result result) {
		fragment.parseTopTopics(result);
	}

	public static void handleContextResult(TopicSubListFragment fragment, Context context, Result result) {
		fragment.parseSimpleResult(context, result);
	}

	public static void handleTopicPageResult(TopicSubListFragment fragment, Result result) {
		fragment.parseActiveDataResult(result);
	}



	/**
	 * Joined means status_join 1; a null group is not joined.
	 */
	public boolean isJoined() {
		return group != null && group.getStatus_join() == 1;
	}



    public static PullToRefreshListView getListView(TopicSubListFragment fragment) {
        return fragment.listView;
    }



    public static PopupWindow getPopupWindow(TopicSubListFragment fragment) {
        return fragment.popupWindow;
    }


    public List<Topic> recentTopics = new ArrayList<Topic>();


    public List<Topic> loadedTopics = new ArrayList<>();



    /**
     * A null list is ignored. Each topic's attachment is removed from liveStatusFetcher.
     */
    private void removeAttachments(List<Topic> topics) {
        // Each topic's attachment list is given to liveStatusFetcher.addAttachments, so the
        // fetcher has the attachments of the page just shown.
        if (topics == null) {
            return;
        }
        for (Topic topic : topics) {
            liveStatusFetcher.addAttachments(topic.getAttachment());
        }
    }



    /**
     * Batch mode keeps the buttons initView set up for selection; the share and new-topic buttons
     * are recomputed only outside it.
     */
    private void updateActionViews() {
        if (!this.batchEditing) {
            this.updateShareButton();
            this.updateNewTopicButton();
        }
    }



    /**
     * Offline first page: reads page 0 of the current folder from topicListCacheDao, so
     * currentFolder must be set. A hit goes through applyTopicData, which moves cachePage to 1 for
     * the next offline load-more. A miss shows the empty hint and layout and hides contentView and
     * bottomView.
     */
    private void loadCachedTopics() {
        this.cachePage = 0;
        GroupInTopicCache cache = this.topicListCacheDao.getCacheWithFolder(AccountManager.getInstance().getAccount().getPuid(), this.group.getId(), "" + this.cachePage, this.currentFolder.getFolder_uuid());
        if (cache != null) {
            this.applyTopicData(cache.getCacheContent());
        } else {
            this.updateEmptyHint();
            this.contentView.setVisibility(View.GONE);
            this.contentLayout.setVisibility(View.VISIBLE);
            this.bottomView.setVisibility(View.GONE);
        }

    }



    /**
     * Applies a freshly loaded group: default auths, the recent-group record, the adapter's group,
     * the title, the buttons and the header image, then a page request without the spinner.
     */
    private void bindGroup() {
        if ((this.group.getGroupAuth() == null)) {
            this.group.setGroupAuth(new GroupAuth());
        }

        // Groups with deptId below 9000 are added to the recent list; others are not.
        if (this.group.getDeptId() < 9000) {
            RecentManager.getInstance().addGroup(this.getActivity(), this.group);
        }

        this.isGroupLoaded = true;
        this.adapter.setGroup(this.group);
        if (this.currentFolder == null) {
            this.setHeaderTitle(this.group.getName());
        } else {
            this.titleView.setText(this.currentFolder.getName());
        }

        this.updateActionViews();
        this.showIntroduceImage();
        this.loadTopicList(false);
    }



    /**
     * Confirmation for a delete the server answered with -1; confirming resends with mode 1. The
     * dialog is registered with PopupManager after showing.
     */
    private void showFolderConfirmDialog(final TopicFolder folder, String message) {
        if (folder == null) {
            return;
        }
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setTitle(R.string.prompt);
        dialog.setMessageText(message);
        dialog.setConfirmButton(getString(R.string.pcenter_contents_button_hint2), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteFolder(TopicSubListFragment.this, folder, 1);
            }
        }).setCancelButton(getString(R.string.comment_cancle), null);
        dialog.show();

        PopupManager.getInstance().register(dialog);
    }



    /**
     * Empty URLs are ignored; otherwise the notice opens in the web viewer under the notice title,
     * with client tools on.
     */
    private void openNoticeUrl(String url) {
        if (StringUtils3.isEmpty(url)) return;
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setTitle(getString(com.elnoren.mobile.R.string.head_notice));
        params.setUseClientTool(1);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }



    /**
     * Posts a topic holding one chat-group attachment into this group. A null result stops
     * quietly, a result of 1 refreshes the list, and anything else toasts the error.
     */
    public void sendChatGroupTopic(String groupId, String groupName, ArrayList<String> pics) {
        AttChatGroup chatGroup = new AttChatGroup();
        chatGroup.setGroupId(groupId);
        chatGroup.setListPic(pics);
        chatGroup.setGroupName(groupName);
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(createChatGroupAttachment(chatGroup));
        TopicSender.getInstance().send(activity, group, AccountManager.getInstance().getAccount(), attachments, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                if (result == null) {
                    return;
                }
                TData data = (TData) result;
                if (data.getResult() == 1) {
                    TopicSubListFragment.getListView(TopicSubListFragment.this).refresh();
                } else {
                    ToastUtils2.show(activity, data.getErrorMsg());
                }
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onUpdateProgress(Object progress) {
            }
        });
    }



    /**
     * The header image shows only when showPic is 1 and there is at least one intro image;
     * otherwise the container is hidden. The first image is requested at screen width with height
     * width * 25 / 72, so 1080 gives 375. A tap opens the viewer; long press saves only when
     * modifyShowPic is 1, which needs a non-null group auth.
     */
    private void showIntroduceImage() {
        if (this.group.getShowPic() == 1) {
            List<String> introduceImgList = this.group.getIntroduceImgList();
            if (introduceImgList != null && !introduceImgList.isEmpty()) {
                final int width = DisplayUtils.getScreenWidth(this.getActivity());
                final int height = width * 25 / 72;
                final String imageUrl = ImageUrls.toSizedUrl(introduceImgList.get(0), width, height);
                ImageLoader2.loadImage(this.getActivity(), imageUrl, this.groupHeadImage);
                ViewGroup.LayoutParams layoutParams = this.groupHeadImage.getLayoutParams();
                layoutParams.height = height;
                this.groupHeadImage.setLayoutParams(layoutParams);
                this.groupHeadImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<String> urls = new ArrayList<>();
                        urls.add(imageUrl);
                        TopicImageViewerActivity.launchWithUrls(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), urls, 0);
                    }
                });
                if (this.group.getGroupAuth().getModifyShowPic() == 1) {
                    this.groupHeadImage.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            TopicSubListFragment.this.saveIntroImage(imageUrl);
                            return true;
                        }
                    });
                }

                this.headerContainer.setVisibility(View.VISIBLE);
            } else {
                this.headerContainer.setVisibility(View.GONE);
            }
        } else {
            this.headerContainer.setVisibility(View.GONE);
        }

    }



    public static void refreshContentOf(TopicSubListFragment fragment) {
        fragment.updateListVisibility();
    }

    /**
     * Chooses between list and empty layout. With topics the search bar header shows. Without
     * topics, keyword mode shows the empty layout. Elsewhere, folders alone keep the list, and no
     * folders show the empty hint.
     */
    private void updateListVisibility() {
        if (topics.isEmpty()) {
            if (fromType == 1) {
                contentView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            } else {
                if (folders.isEmpty()) {
                    updateEmptyHint();

                    contentView.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                } else {
                    contentLayout.setVisibility(View.GONE);
                }
            }
        } else {
            contentLayout.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Without a group nothing changes. Non-members and users without add rights get the plain
     * message. Others get the tip with its link part clickable, opening the create screen once the
     * user name check passes. The link text must occur inside the tip text, since indexOf returns
     * -1 otherwise and setSpan rejects it.
     */
    private void updateEmptyHint() {
        if (group == null) {
            return;
        }

        if (!isJoined() || !hasAddPermission()) {
            //用户未加入小组,或者对普通用户不可见
            emptyText.setText(getString(R.string.topiclist_nothing_message));
            return;
        }
        String defaultTips = getString(R.string.topiclist_nothing);
        String link = getString(R.string.topiclist_nothing_wirte);
        int indexOfLink = defaultTips.indexOf(link);

        SpannableString spannableString = new SpannableString(defaultTips);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (!UserNameChecker.requireCompleteUserName(getContext(), false)) {
                    return;
                }
                openCreateTopicOf(TopicSubListFragment.this);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#0099ff"));
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickableSpan, indexOfLink, indexOfLink + link.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        emptyText.setText(spannableString);
        emptyText.setMovementMethod(LinkMovementMethod.getInstance());
    }



    /**
     * Picks bottomButton's role. hideRight hides it. For members with addMem rights it opens the
     * share action or the operations menu. Other members see share unless the group is a dept
     * group or everything is empty. Non-members see share unless everything is empty.
     */
    private void updateShareButton() {
        if(hideRight){
            this.bottomButton.setVisibility(View.GONE);
        }else if (this.isJoined()) {
            if (this.canAddMember(this.group)) {
                final List<String> operations = this.buildOperationList();
                // A menu holding only the forward entry becomes a direct share button. Otherwise
                // the button opens the menu, and it hides when the menu is empty.
                if (operations.size() == 1 && StringUtils3.isEqual(operations.get(0), forwardLabel)) {
                    this.bottomButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shared, 0, 0, 0);
                    this.bottomButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TopicSubListFragment.this.onAddClicked();
                        }
                    });
                    this.bottomButton.setVisibility(View.VISIBLE);
                } else {
                    this.bottomButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
                    this.bottomButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TopicSubListFragment.this.showFolderPicker();
                        }
                    });
                    if (!operations.isEmpty()) {
                        this.bottomButton.setVisibility(View.VISIBLE);
                    } else {
                        this.bottomButton.setVisibility(View.GONE);
                    }
                }
            } else if (!this.isDeptGroup(this.group) && !this.isListEmpty()) {
                this.bottomButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shared, 0, 0, 0);
                this.bottomButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TopicSubListFragment.this.onAddClicked();
                    }
                });
                this.bottomButton.setVisibility(View.VISIBLE);
            } else {
                this.bottomButton.setVisibility(View.GONE);
            }
        } else if (this.isListEmpty()) {
            this.bottomButton.setVisibility(View.GONE);
        } else {
            this.bottomButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shared, 0, 0, 0);
            this.bottomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TopicSubListFragment.this.onAddClicked();
                }
            });
            this.bottomButton.setVisibility(View.VISIBLE);
        }

    }



    /**
     * New-topic button for joined users with add rights. It checks the user name, records a type 1
     * visit in keyword mode and opens the create screen. Everyone else has it hidden.
     */
    private void updateNewTopicButton() {
        if (this.isJoined()) {
            this.actionButton.setText("");
            this.actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_new_topic, 0, 0, 0);
            this.actionButton.setBackgroundResource(0);
            if (this.operationAuth != null && this.operationAuth.getAdd() == 1) {
                this.actionButton.setVisibility(View.VISIBLE);
                this.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!UserNameChecker.requireCompleteUserName(TopicSubListFragment.this.getContext(), false)) {
                            return;
                        }

                        TopicSubListFragment.this.recordGroupVisit(1);
                        TopicSubListFragment.openCreateTopicOf(TopicSubListFragment.this);
                    }

                });
            } else {
                this.actionButton.setVisibility(View.GONE);
            }
        } else {
            this.actionButton.setVisibility(View.GONE);
        }

    }



    /**
     * Applies a cached page the way onTopicListLoaded applies a network page, except that nothing
     * is cached again. Read state goes through saveReadTime and notifyGroupRead. A JSON that does
     * not parse stops before anything changes.
     */
    private void applyTopicData(String fetchResult) {
        bottomView.setVisibility(View.GONE);

        Result<TopicOffsetData2> result = JsonParser.getInstance().fromJson(fetchResult, new TypeToken<Result<TopicOffsetData2>>() {
        }.getType());
        if (result == null) {
            return;
        }
        TopicOffsetData2 data = result.getData();
        List<String> segWords2 = data.getSegWords();
        segWords.clear();
        if (segWords2 != null) {
            segWords.addAll(segWords2);
        }
        operationAuth = data.getUserAuth().getOperationAuth();
        userAuth = data.getUserAuth();
        List<Topic> pageTopics = data.getList();
        int count = data.getAllCount();
        group.setTopic_Count(count);
        int pages = data.getLastPage();
        // Append when paging on from a last value, otherwise replace the list
        if (!needRefresh && !StringUtils3.isEmpty(lastValue)) {
            if (pageTopics != null) {
                topics.addAll(pageTopics);
            }
        } else {
            if (topics != null && topics.size() > 0) {
                topics.clear();
            }
            if (pageTopics != null) {
                topics.addAll(pageTopics);
            }
        }
        lastValue = data.getLastValue();
        // The next cached page is read from the following key.
        cachePage++;

        // Folders follow the same split as network pages: folderList in keyword mode, folders
        // otherwise.
        List<TopicFolder> pageFolders = data.getFolder_list();
        if (fromType == 1) {
            if (folderList != null && folderList.size() > 0) {
                folderList.clear();
            }

            if (pageFolders != null) {
                folderList.addAll(pageFolders);
            }
        } else {
            if (folders != null && folders.size() > 0) {
                folders.clear();
            }
            if (pageFolders != null) {
                folders.addAll(pageFolders);
            }
        }

        // Footer rules mirror onTopicListLoaded, with a null page list treated as empty.
        if (pages == 1) {
            if (topics.isEmpty()) {
                footer.setLoadEnable(false);
            } else {
                footer.setLoadEnable(true);
                footer.showNoMoreData();
            }
        } else {
            if (pageTopics == null || pageTopics.isEmpty()) {
                footer.showEmptyPage();
            } else {
                footer.setLoadEnable(true);
                footer.showLoadMore();
            }
        }
        adapter.notifyDataSetChanged();
        long nowTime = System.currentTimeMillis();
        contentLayout.setVisibility(View.VISIBLE);
        if (currentFolder == null) {
            GroupManager.getInstance(activity).saveReadTime(activity, group.getId(), nowTime);
        } else {
            TopicManager.getInstance().saveFolderUnread(activity, currentFolder.getId() + "", group.getId(), "uid", nowTime);
        }
        GroupManager.getInstance(getActivity()).notifyGroupRead(group.getId());
        removeAttachments(pageTopics);
        initDataLoader();
        updateListVisibility();
        updateActionViews();
        if (data.getUpdate_time() > 0 && fromType != 1) {
            group.setLastUpdateTime(data.getUpdate_time());
        }
    }



    /**
     * A null or empty title becomes "". For fromType 7, 8 and FROM_TOPIC_LIST (4) it gets a "[小组]
     * " prefix drawn at 13dp. The span length is "小组".length() + 3 = 5, covering the bracket, both
     * characters, the closing bracket and the space. Other types go through setDescriptionText.
     */
    public void setHeaderTitle(String title) {
        if (StringUtils3.isEmpty(title)) {
            title = "";
        }
        if (fromType == 7 || fromType == 8 || fromType == FROM_TOPIC_LIST) {
            titleView.setTextSize(17.0F);
            String content = "[小组] " + title;
            SpannableString spannableString = new SpannableString(content);
            int targetLen = "小组".length() + 3;
            spannableString.setSpan(new AbsoluteSizeSpan(DisplayUtils.dipToPx(activity, 13.0F)), 0, targetLen, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(spannableString);
            return;
        }
        setDescriptionText(title, false);
    }




    /**
     * Validates the group id before loading. An empty id, one of 0 or below, or one that is not a
     * number (parseInt throws on "abc") shows a not-found toast and stops. Otherwise the views are
     * reset, the spinner shows when request is true, and a page is requested.
     */
    private void loadTopicList(boolean request) {
        try {
            if (StringUtils3.isEmpty(group.getId()) || Integer.parseInt(group.getId()) <= 0) {
                ToastUtils2.show(activity, "小组不存在");
                if (StudyBuildConfig.DEBUG) {
                    Logger.debug("TopicSubListFragment", "Group ID:" + group.getId());
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils2.show(activity, "小组不存在");
            if (StudyBuildConfig.DEBUG) {
                Logger.debug("TopicSubListFragment", "Group ID:" + group.getId());
            }
            return;
        }
        emptyView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        if (request) {
            loadingView.setVisibility(View.VISIBLE);
        }
        int gridSpcaing = DisplayUtils.getScreenWidth(activity) - DisplayUtils.dp2px(activity, 36.0F);
        int columnWidth = gridSpcaing / 3;


        if (fromType == TYPE_FOLDER || !topics.isEmpty() && !needRefresh) {
            loadTopicPage();
        } else if (batchEditing) {
            loadTopicPage();
        } else {
            loadTopicPage();
        }
    }



    /**
     * Builds the attachment sendChatGroupTopic posts: fixed attachment and mission types, with the
     * chat group set.
     */
    private Attachment createChatGroupAttachment(AttChatGroup chatGroup) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(30);
        AttMission mission = new AttMission();
        mission.setAtype(37);
        attachment.setAtt_mission(mission);
        attachment.setAtt_chat_group(chatGroup);
        return attachment;
    }



    /**
     * Add right from the last page's operationAuth; false until a page or cache has been read.
     */
    private boolean hasAddPermission() {
        return operationAuth != null && operationAuth.getAdd() == 1;
    }



    /**
     * True only when the group's auth has addMem equal to 1.
     */
    private boolean canAddMember(Group group) {
        return group != null && group.getGroupAuth() != null && group.getGroupAuth().getAddMem() == 1;
    }



    /**
     * Menu operations in order. Create folder needs a dept group with folder rights or a class
     * rule other than 0; batch edit needs its right; sort is always added. Forward follows when
     * there are topics, or, without topics, when some folder has a count above 0. Without auths
     * the list is empty. Example: batch right, topics present gives batch edit, sort, forward.
     */
    private List<String> buildOperationList() {
        List<String> operationList = new ArrayList<>();
        if (userAuth == null || userAuth.getGroupAuth() == null) {
            return operationList;
        }
        GroupAuth groupAuth = userAuth.getGroupAuth();

        if (groupAuth.getAddTopicFolder() == 1 || (courseClassItem != null && courseClassItem.getRule() != 0)) {
            if (isDeptGroup(group)) {
                operationList.add(createFolderLabel);
            }
        }
        if (groupAuth.getBatchOperation() == 1) {
            operationList.add(batchEditLabel);
        }
        operationList.add(topicSortLabel);
        if (topics.isEmpty()) {
            for (int i = 0; i < folders.size(); i++) {
                TopicFolder folder = folders.get(i);
                if (folder.getCount() > 0) {
                    operationList.add(forwardLabel);
                    break;
                }
            }
            return operationList;
        }

        operationList.add(forwardLabel);
        return operationList;
    }



    /**
     * True only when the pinned, ordinary and folder lists are all empty.
     */
    private boolean isListEmpty() {
        return topics.isEmpty() && topTopics.isEmpty() && folders.isEmpty();
    }



    public static void openCreateTopicOf(TopicSubListFragment fragment) {
        fragment.openCreateTopic();
    }



    /**
     * Only for members. When the app config requires a phone (noPhone 0) and the account has none,
     * the bind-phone dialog shows instead. Otherwise the create screen opens under 65298 with the
     * group, class item, chapter and, if any, the folder.
     */
    private void openCreateTopic() {
        if (group.getStatus_join() == 1) {
            //提醒用户绑定手机号
            if (ServiceAppConfig.getCurConfig().getNoPhone() == 0 &&
                    TextUtils.isEmpty(AccountManager.getInstance().getAccount().getPhone())) {
                BindPhoneHelper.showBindPhoneDialog(getContext());
            } else {
                Intent intent = new Intent(getActivity(), CreateTopicActivityNew.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("groupInfo", group);
                bundle.putParcelable("courseGroupClassInfo", courseClassItem);
                bundle.putParcelable("chapterDiscuss", chapterDiscuss);
                if (currentFolder != null) {
                    bundle.putParcelable("folder", currentFolder);
                }
                intent.putExtra("args", bundle);
                startActivityForResult(intent, 65298);
            }

        }
    }



    /**
     * Shows the operations from buildOperationList in a TopicReplyMenu under bottomButton, with
     * the current sort order passed along. A picked item closes the menu and goes to
     * dispatchMenuAction.
     */
    private void showFolderPicker() {
        List<String> operations = this.buildOperationList();
        final TopicReplyMenu menu = new TopicReplyMenu();
        menu.initMenuWithOrder(this.activity, operations, this.replyOrder);
        menu.showAsDropDown(this.bottomButton, 8388693, DisplayUtils.dp2px(this.activity, 8.0F), 0);
        menu.setListener(new TopicReplyMenu.OnMenuItemClickListener() {
            @Override
            public void onItemClick3(String item) {
                menu.dismiss();
                TopicSubListFragment.accessDispatchMenuAction(TopicSubListFragment.this, item);
            }
        });
    }



    public static void accessDispatchMenuAction(TopicSubListFragment fragment, String item) {
        fragment.dispatchMenuAction(item);
    }



    /**
     * Matches the picked text against the static labels in order; the first match wins and unknown
     * text does nothing. groupManageLabel and groupDetailLabel both open the group info screen,
     * and groupStatsLabel and statsLabel both open the rank page.
     */
    private void dispatchMenuAction(String item) {
        if (StringUtils3.equals(item, groupChatLabel)) {
            shareGroupToChat();
        } else if (StringUtils3.equals(item, sendNoticeLabel)) {
            openNoticeEditor();
        } else if (StringUtils3.equals(item, createFolderLabel)) {
            startFolderEditActivity(true, currentFolder);
        } else if (StringUtils3.equals(item, groupSettingLabel)) {
            openProfileEditor();
        } else if (StringUtils3.equals(item, groupManageLabel)) {
            openGroupInfoByGroup();
        } else if (StringUtils3.equals(item, materialManageLabel)) {
            GroupNavigator.openResourceListFromActivity(TopicSubListFragment.this.getActivity(), group.getId(), group.getBbsid(), 0, 64172);
        } else if (StringUtils3.equals(item, activityManageLabel)) {
            openGroupMission();
        } else if (StringUtils3.equals(item, groupDetailLabel)) {
            openGroupInfoByGroup();
        } else if (StringUtils3.equals(item, groupChatTitle)) {
            openChat(group.getGroupChatId());
        } else if (StringUtils3.equals(item, checkInLabel)) {
            openWebAppViewer();
        } else if (StringUtils3.equals(item, sendGroupChatLabel)) {
            loadGroupTopicsById();
        } else if (StringUtils3.equals(item, groupStatsLabel) || StringUtils3.equals(item, statsLabel)) {
            openRankPage();
        } else if (StringUtils3.equals(item, forwardLabel)) {
            onAddClicked();
        } else if (StringUtils3.equals(item, batchEditLabel)) {
            openBatchEdit();
        } else if (StringUtils3.equals(item, topicSortLabel)) {
            showOrderDialog();
        }
    }



    /**
     * Cancel-pin request under loader 8 (REQUEST_CODE_EIGHT), handled by CancelTopCallback; the
     * spinner stays up until it answers.
     */
    private void loadTopicDetail3(Topic item) {
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.destroyLoader(REQUEST_CODE_EIGHT);
        Bundle args = new Bundle();
        String url = ApiUrls2.getCancelTopUrl(item.getUuid(), item.getId());
        args.putString("url", url);
        loaderManager.initLoader(REQUEST_CODE_EIGHT, args, new CancelTopCallback(item));
    }



    /**
     * Pin request under loader 7, handled by SetTopCallback.
     */
    private void loadTopicContent(final Topic topic) {
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.destroyLoader(7);
        Bundle bundle = new Bundle();
        bundle.putString("url", ApiUrls2.getSetTopUrl(topic.getUuid(), topic.getId()));
        loaderManager.initLoader(7, bundle, new SetTopCallback(topic));
    }



    /**
     * Remove-highlight request under loader 10 (REQUEST_CODE_TEN), handled by
     * RemoveHighlightCallback.
     */
    private void loadTopicStatus(Topic item) {
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.destroyLoader(REQUEST_CODE_TEN);
        Bundle args = new Bundle();
        String url = ApiUrls2.getCancelChoiceUrl(item.getUuid(), AccountManager.getInstance().getCurrentAccount().getPuid());
        args.putString("url", url);
        loaderManager.initLoader(REQUEST_CODE_TEN, args, new RemoveHighlightCallback(item));
    }




    /**
     * Add-highlight request under loader 9, handled by AddHighlightCallback. ResultLoaderCallback
     * also uses id 9 for active data, so destroying 9 first leaves the id to whichever request
     * starts last.
     */
    private void loadTopicDetail(Topic topic) {
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.destroyLoader(9);
        Bundle bundle = new Bundle();
        String url = ApiUrls2.getSetChoiceUrl(topic.getUuid(), AccountManager.getInstance().getAccount().getPuid());
        bundle.putString("url", url);
        loaderManager.initLoader(9, bundle, new AddHighlightCallback(topic));
    }



    /**
     * Opens the folder list to move the topic, passing the shown folder as "mfolder"; no result is
     * read back.
     */
    private void openFolderList(Topic topic) {
        Intent intent = new Intent(getActivity(), TopicFolderListActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("topic", topic);
        args.putParcelable("group", group);
        args.putParcelable("courseGroupClassInfo", courseClassItem);
        args.putParcelable("mfolder", currentFolder);
        intent.putExtras(args);
        startActivity(intent);
    }



    /**
     * Delete request under loader 5 with the current user's puid; it returns when the group id is
     * null or empty. Exceptions while building it are only logged.
     */
    private void loadTopicDetail2(Topic mTopic) {
        if (StringUtils3.isNullOrEmpty(group.getId())) {
            return;
        }
        try {
            loaderManager.destroyLoader(5);
            loadingView.setVisibility(View.VISIBLE);
            String uid = AccountManager.getInstance().getCurrentUser().getPuid();
            String url = ApiUrls2.deleteTopicUrl(uid, group.getId(), mTopic.getBbsid(), mTopic.getUuid(),
                    String.valueOf(mTopic.getId()));
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            loaderManager.initLoader(5, bundle, new DeleteTopicLoaderCallback(mTopic));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    // 置顶的回调
    public class SetTopCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
        public Topic topic;

        public SetTopCallback(Topic topic) {
            this.topic = topic;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == 7) {
                return new DepDataLoader<String>(getHostActivity(TopicSubListFragment.this), args, String.class);
            }
            return null;
        }

        /**
         * Pin response. On success the callback's topic is marked and a toast shows. Outside
         * keyword mode the topic goes to the front of pendingTopics unless already there. On
         * failure the server text, or a default, is toasted.
         */
        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            getFragmentLoaderManager(TopicSubListFragment.this).destroyLoader(7);
            getLoadingView(TopicSubListFragment.this).setVisibility(View.GONE);
            if (data.getResult() == 1) {
                topic.setTop(1);
                String message = data.getMsg();
                if (StringUtils3.isEmpty(message)) {
                    message = "置顶成功";
                }
                ToastUtils2.show(getHostActivity(TopicSubListFragment.this), message);
                if (getListMode(TopicSubListFragment.this) != 1) {
                    boolean foundTopInPending = false;
                    for (Object pendingTopic : getPendingTopics(TopicSubListFragment.this)) {
                        if (((Topic) pendingTopic).getId() == topic.getId()) {
                            foundTopInPending = true;
                            break;
                        }
                    }
                    if (!foundTopInPending) {
                        getPendingTopics(TopicSubListFragment.this).add(0, topic); // 把当前topic放在首位
                    }
                }
                // The callback's topic may be a different instance from the one held in the list.
                // The flag is therefore copied by id onto the list entry and its cached copy, and
                // the list entry, not the callback's topic, is passed to invokeReplaceTopic. Only the first
                // id match is updated.
                for (int i = 0; i < getTopicList(TopicSubListFragment.this).size(); i++) {
                    Topic customTopic = (Topic) getTopicList(TopicSubListFragment.this).get(i);
                    if (customTopic.getId() == topic.getId()) {
                        customTopic.setTop(1);
                        Topic t = accessFindTopicInList(TopicSubListFragment.this, customTopic);
                        if(t != null){
                            t.setTop(1);
                        }
                        invokeReplaceTopic(TopicSubListFragment.this, customTopic);

                        if (getListMode(TopicSubListFragment.this) == 1) {
                            TopicManager.getInstance().notifyTopicUpdated(customTopic);
                        }
                        break;
                    }
                }
                getAdapter(TopicSubListFragment.this).notifyDataSetChanged();
            } else {
                String message = data.getErrorMsg();
                if (StringUtils3.isEmpty(message)) {
                    message = "置顶失败";
                }
                ToastUtils2.show(getHostActivity(TopicSubListFragment.this), message);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }
    }



    // 取消置顶的回调
    public class CancelTopCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
        public Topic topic;

        public CancelTopCallback(Topic topic) {
            this.topic = topic;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == REQUEST_CODE_EIGHT) {
                return new DepDataLoader<String>(getHostActivity(TopicSubListFragment.this), args, String.class);
            }
            return null;
        }

        /**
         * Cancel-pin response, mirroring SetTopCallback. The callback's topic and the first list
         * copy with its id are unmarked, and outside keyword mode entries with its id leave
         * pendingTopics. The list is then redrawn.
         */
        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            getFragmentLoaderManager(TopicSubListFragment.this).destroyLoader(REQUEST_CODE_EIGHT);
            getLoadingView(TopicSubListFragment.this).setVisibility(View.GONE);
            if (data.getResult() == 1) {
                topic.setTop(0);
                String message = data.getMsg();
                if (StringUtils3.isEmpty(message)) {
                    message = "取消置顶成功";
                }
                ToastUtils2.show(getHostActivity(TopicSubListFragment.this), message);
                if (getListMode(TopicSubListFragment.this) != 1) {
                    for (int j = 0; j < getPendingTopics(TopicSubListFragment.this).size(); j++) {
                        if (((Topic) getPendingTopics(TopicSubListFragment.this).get(j)).getId() == topic.getId()) {
                            getPendingTopics(TopicSubListFragment.this).remove(j);
                        }
                    }
                }
                // 同时判断在本地集合中，需修改正确的置顶状态
                for (int i = 0; i < getTopicList(TopicSubListFragment.this).size(); i++) {
                    Topic topic1 = (Topic) getTopicList(TopicSubListFragment.this).get(i);
                    if (topic1.getId() == topic.getId()) {
                        topic1.setTop(0);
                        Topic t = accessFindTopicInList(TopicSubListFragment.this, topic1);
                        if(t != null){
                            t.setTop(0);
                        }
                        invokeReplaceTopic(TopicSubListFragment.this, topic1);
                        if (getListMode(TopicSubListFragment.this) == 1) {
                            TopicManager.getInstance().notifyTopicUpdated(topic1);
                        }
                        break;
                    }
                }
                getAdapter(TopicSubListFragment.this).notifyDataSetChanged();
            } else {
                String message = data.getErrorMsg();
                if (StringUtils3.isEmpty(message)) {
                    message = "取消置顶失败";
                }
                ToastUtils2.show(getHostActivity(TopicSubListFragment.this), message);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }
    }



    // 添加精华
    public class AddHighlightCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
        public Topic topic;

        public AddHighlightCallback(Topic topic) {
            this.topic = topic;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int loaderId, Bundle args) {
            if (loaderId == 9) {
                return new DepDataLoader<String>(getHostActivity(TopicSubListFragment.this), args, String.class);
            }
            return null;
        }

        /**
         * Add-highlight response. The callback's topic gets choice 1 and is broadcast through
         * TopicManager, then updateTopicChoice marks the list copies by id. Messages fall back to
         * string resources.
         */
        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            getFragmentLoaderManager(TopicSubListFragment.this).destroyLoader(9);
            getLoadingView(TopicSubListFragment.this).setVisibility(View.GONE);
            if (data.getResult() == 1) {
                topic.setChoice(1);
                TopicManager.getInstance().notifyTopicUpdated(topic);
                TopicSubListFragment.this.updateTopicChoice(1, topic.getId());
                String message = data.getMsg();
                if (StringUtils3.isEmpty(message)) {
                    message = getString(R.string.something_xuexitong_AddHighlightSuccessfully);
                }
                ToastUtils2.show(getHostActivity(TopicSubListFragment.this), message);
            } else {
                String message = data.getErrorMsg();
                if (StringUtils3.isEmpty(message)) {
                    message = getString(R.string.something_xuexitong_AddHighlightFiled);
                }
                ToastUtils2.show(getHostActivity(TopicSubListFragment.this), message);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }
    }



    // 去掉加入精华
    public class RemoveHighlightCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
        public Topic topic;

        public RemoveHighlightCallback(Topic topic) {
            this.topic = topic;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int loaderId, Bundle args) {
            if (loaderId == 10) {
                return new DepDataLoader<String>(getHostActivity(TopicSubListFragment.this), args, String.class);
            }
            return null;
        }

        /**
         * Remove-highlight response: the reverse of AddHighlightCallback, with choice 0.
         */
        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            getFragmentLoaderManager(TopicSubListFragment.this).destroyLoader(10);
            getLoadingView(TopicSubListFragment.this).setVisibility(View.GONE);
            if (data.getResult() == 1) {
                topic.setChoice(0);
                TopicSubListFragment.this.updateTopicChoice(0, topic.getId());
                TopicManager.getInstance().notifyTopicUpdated(topic);
                String message = data.getMsg();
                if (StringUtils3.isEmpty(message)) {
                    message = getString(R.string.something_xuexitong_DimHighlightSuccessfully);
                }
                ToastUtils2.show(getHostActivity(TopicSubListFragment.this), message);
            } else {
                String message = data.getErrorMsg();
                if (StringUtils3.isEmpty(message)) {
                    message = getString(R.string.something_xuexitong_DimHighlightField);
                }
                ToastUtils2.show(getHostActivity(TopicSubListFragment.this), message);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }
    }



    public class DeleteTopicLoaderCallback implements
            LoaderManager.LoaderCallbacks<TData<String>> {

        public Topic topic;

        public DeleteTopicLoaderCallback(Topic topic) {
            super();
            this.topic = topic;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            Loader<TData<String>> loader = null;
            switch (id) {
                case 5:
                    loader = new DepDataLoader<>(getHostActivity(TopicSubListFragment.this), args, String.class);
                    break;
                default:
            }
            return loader;
        }

        /**
         * Delete response. Success announces the deletion through TopicManager, clears the contact
         * repository CacheManager, toasts and removes the topic locally, which also lowers the
         * group's topic count. Failure toasts the server text or a default.
         */
        @Override
        public void onLoadFinished(Loader<TData<String>> loader,
                                   TData<String> result) {
            getFragmentLoaderManager(TopicSubListFragment.this).destroyLoader(5);
            getLoadingView(TopicSubListFragment.this).setVisibility(View.GONE);
            if (result.getResult() == 1) {
                TopicManager.getInstance().notifyTopicDeleted(topic);

                contact.repository.CacheManager.getInstance().clearAll();

                ToastUtils2.showText(getHostActivity(TopicSubListFragment.this), result.getMsg());
                accessRemoveTopic(TopicSubListFragment.this, topic);
            } else {
                String error = result.getErrorMsg();
                if (StringUtils3.isBlank(error)) {
                    error = "抱歉，话题删除失败~~(>_<)~~，请稍后再试";
                }
                ToastUtils2.showText(getHostActivity(TopicSubListFragment.this), error);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }
    }

	/**
	 * Static bridges for the popup actions. pinTopic sends the pin request and unpinTopic the
	 * cancel-pin; highlightTopic and dimTopic send the highlight requests. moveTopic opens the
	 * folder list and deleteTopic sends the delete.
	 */
	public static void pinTopic(TopicSubListFragment fragment, Topic topic) {
		fragment.loadTopicContent(topic);
	}

	public static void unpinTopic(TopicSubListFragment fragment, Topic topic) {
		fragment.loadTopicDetail3(topic);
	}

	public static void highlightTopic(TopicSubListFragment fragment, Topic topic) {
		fragment.loadTopicDetail(topic);
	}

	public static void dimTopic(TopicSubListFragment fragment, Topic topic) {
		fragment.loadTopicStatus(topic);
	}

	public static void moveTopic(TopicSubListFragment fragment, Topic topic) {
		fragment.openFolderList(topic);
	}

	public static void deleteTopic(TopicSubListFragment fragment, Topic topic) {
		fragment.loadTopicDetail2(topic);
	}

	/** Long press on the group's cover image: the image is saved like a topic's picture. */
	private void saveIntroImage(String url) {
		// The image is wrapped in a TopicImage with only its URL set.
		TopicImage image = new TopicImage();
		image.setImgUrl(url);
		AttachmentPopupHelper.copyOrSaveTopicImage(activity, image);
	}



    public static View getLoadingView(TopicSubListFragment fragment) {
        return fragment.loadingView;
    }



    public static LoaderManager getFragmentLoaderManager(TopicSubListFragment fragment) {
        return fragment.loaderManager;
    }



    public static int getListMode(TopicSubListFragment fragment) {
        return fragment.fromType;
    }



    public static Topic accessFindTopicInList(TopicSubListFragment fragment, Topic topic) {
        return fragment.findTopicInList(topic);
    }



    /**
     * First topic in allTopics with the same id, or null; a null argument never matches.
     */
    private Topic findTopicInList(Topic topic) {
        for (Topic t : allTopics) {
            if (t != null && topic != null && t.getId() == topic.getId()) {
                return t;
            }
        }
        return null;
    }



    public static void invokeReplaceTopic(TopicSubListFragment fragment, Topic topic) {
        fragment.replaceTopicInLists(topic);
    }



    /**
     * The top list is searched first. The topics list is searched only when the id is not found
     * there. The replacement keeps the old item's read flag, so a refreshed topic does not become
     * unread again. Only the first match is replaced, and nothing is redrawn when there is no
     * match.
     */
    private void replaceTopicInLists(Topic item) {
        if (item == null) return;
        boolean flag = false;
        for (int i = 0; i < topTopics.size(); i++) {
            Topic oldItem = topTopics.get(i);
            if (oldItem.getId() == item.getId()) {
                topTopics.remove(i);
                // Example: the list copy has flag 1 and the fresh topic arrives with 0, so the
                // replacement is stored with 1.
                item.setAlreadlyRead(oldItem.getAlreadlyRead());
                topTopics.add(i, item);
                flag = true;
                break;
            }
        }
        if (flag) {
            adapter.notifyDataSetChanged();
            return;
        }
        for (int i = 0; i < topics.size(); i++) {
            Topic oldItem = topics.get(i);
            if (oldItem.getId() == item.getId()) {
                topics.remove(i);
                item.setAlreadlyRead(oldItem.getAlreadlyRead());
                topics.add(i, item);
                flag = true;
                break;
            }
        }
        if (flag) {
            adapter.notifyDataSetChanged();
        }

    }



    /**
     * Sets choice on the first topic in topics with the id and on its allTopics copy, then stores
     * that list copy in allTopics through updateCachedTopic. loadedTopics gets the same value. The
     * list is redrawn even when nothing matched.
     */
    private void updateTopicChoice(int choice, long id) {
        int i = 0;
        while (i < topics.size()) {
            Topic t = topics.get(i);
            if (t.getId() != id) {
                i++;
                continue;
            }
            t.setChoice(choice);
            Topic updatedTopic = findTopicInList(t);
            if (updatedTopic != null) {
                updatedTopic.setChoice(choice);
            }
            updateCachedTopic(t);
            adapter.notifyDataSetChanged();
            break;
        }
        for (Topic topic : loadedTopics) {
            if (topic.getId() == id) {
                topic.setChoice(choice);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }



    public static void accessRemoveTopic(TopicSubListFragment fragment, Topic topic) {
        fragment.removeTopic(topic);
    }



    /**
     * Removes a deleted topic: the first pinned match and the first ordinary match, the latter
     * also recorded in deletedTopics. The group's topic count is lowered by one first. Null is
     * ignored.
     */
    private void removeTopic(Topic topic) {
        if (topic == null) {
            return;
        }
        group.setTopic_Count(group.getTopic_Count() - 1);
        for (int i = 0; i < topTopics.size(); i++) {
            if (topTopics.get(i).getId() == topic.getId()) {
                topTopics.remove(i);
                break;
            }
        }

        for (int i = 0; i < topics.size(); i++) {
            Topic t = topics.get(i);
            if (t.getId() == topic.getId()) {
                topics.remove(i);
                deletedTopics.add(t);
                break;
            }
        }

        adapter.notifyDataSetChanged();

        updateListVisibility();
    }


    /**
     * Compared with fromType in loadTopicList(boolean).
     */
    public static final int TYPE_FOLDER = 1;


    /**
     * Passed to GroupJoiner, and one of the fromType values that give the title its prefix in
     * setHeaderTitle.
     */
    public static final int FROM_TOPIC_LIST = 0x0004;


    /**
     * Loader ids for the highlight and pin requests: 10 removes a highlight, 8 cancels a pin; the
     * pin request uses 7 as a literal.
     */
    public static final int REQUEST_CODE_TEN = 10;


    public static final int REQUEST_CODE_SEVEN = 7;


    public static final int REQUEST_CODE_EIGHT = 8;


    /**
     * One loader id for every topic praise request; praiseTopic destroys it before each new
     * request.
     */
    private static final int LOADER_TOPIC_PRAISE = 65332;


    /**
     * Pinned topics, drawn by the adapter above the ordinary list and rebuilt in place by
     * loadTopics.
     */
    public List<Topic> topTopics = new ArrayList<Topic>();



    private void shareGroupToChat() {
        // The chat-creation screen gets a person selection holding only this group, with
        // chatCreateFrom 1.
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        ArrayList<Group> selGroups = new ArrayList<Group>();
        selGroups.add(group);
        selPersonInfo.list_group.addAll(selGroups);
        Intent creatChatIntent = new Intent(activity, CreateChatOrAddMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("selPersonInfo", selPersonInfo);
        bundle.putInt("chatCreateFrom", 1);
        creatChatIntent.putExtras(bundle);
        // Reuses REQUEST_CODE_65446 as the request code, so results from the chat share
        // screen arrive under the same code as topic edits.
        startActivityForResult(creatChatIntent, REQUEST_CODE_65446);
    }



    private void openProfileEditor() {
        // Opens the profile editor under 65451; its result shares the branch with 65026 in
        // onActivityResult.
        Intent intent = new Intent(this.activity, GroupProfileEditorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", this.group);
        intent.putExtras(bundle);
        this.startActivityForResult(intent, 65451);
    }



    private void openGroupInfoByGroup() {
        // Opens group info under 65026. Its result can replace the group, refresh the list or
        // close this screen after a quit.
        Intent intent = new Intent(activity, GroupInfoActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        intent.putExtra("args", args);
        startActivityForResult(intent, 65026);
    }



    private void openGroupMission() {
        // Opens the group mission screen with the group as "groupInfo"; no result is read.
        Intent intent = new Intent(this.getActivity(), GroupMissionActivity.class);
        intent.putExtra("groupInfo", this.group);
        this.startActivity(intent);
    }



    private void openChat(String groupName) {
        // Opens the group chat. The id is written into the fragment's own arguments as
        // "imGroupName", so it stays there afterwards, and every argument goes into the intent.
        Intent intent = new Intent(activity, ChattingActivity.class);
        arguments.putString("imGroupName", groupName);
        intent.putExtras(arguments);
        activity.startActivity(intent);
    }



    private void openWebAppViewer() {
        // The sign-in URL template from ApiUrls is filled with the group id, puid, uid and 17 by
        // String.format. The page opens with client tools and toolbar type 2.
        WebViewerParams webViewerParams = new WebViewerParams();
        String url = String.format(ApiUrls.gotaskSignUrl(), group.getId(), AccountManager.getInstance().getCurrentAccount().getPuid(), AccountManager.getInstance().getCurrentAccount().getUid(), 17);
        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(1);
        webViewerParams.setToolbarType(2);
        Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivity(intent);
    }



    private void loadGroupTopicsById() {
        // Group-chat request (loader 65315). Its status is parsed in the background, and
        // parseGroupChatResult then posts the chat topic.
        loaderManager.destroyLoader(65315);
        loadingView.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        String url = ApiUrls2.circleGroupChatAltUrl(AccountManager.getInstance().getAccount().getPuid(), group.getId());
        args.putString("apiUrl", url);
        loaderManager.initLoader(65315, args, new ResultLoaderCallback());
    }

    private void confirmCancelOperation() {
        CustomerDialog dialog = new CustomerDialog(this.activity);
        dialog.setMessageText("此群聊需要被邀请人同意才能加入,确定发送群聊？");
        // Confirming sends the group chat request, as the send-group-chat menu item does, before
        // the dialog is dismissed; cancelling only closes the dialog.
        dialog.setConfirmButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                TopicSubListFragment.refreshFromFragment(TopicSubListFragment.this);
                dialogInterface.dismiss();
            }
        }).setCancelButton("取消", (DialogInterface.OnClickListener) null).show();
    }



	private void openRankPage() {
		// Does nothing when the group has no rank URL.
		String rankUrl = group.getRankUrl();
		if (!StringUtils3.isEmpty(rankUrl)) {
			WebViewerParams params = new WebViewerParams();
			params.setUrl(rankUrl);
			params.setUseClientTool(0);
			Intent intent = new Intent(activity, WebAppViewerActivity.class);
			intent.putExtra("webViewerParams", params);
			activity.startActivity(intent);
		}
	}



    private void onAddClicked() {
        // Groups with isCheck 1 first show a confirmation about sharing outside the group.
        // Confirming, or any other group directly, leads to openFolderSourcePicker.
        if (isGroupChecked(group)) {
            showShareConfirmDialog();
            return;
        }
        openFolderSourcePicker();
    }



    /**
     * Sort picker with four items, ids 0 to 3, with the current order highlighted. Each item
     * stores its id as the order, sets needRefresh and requests the first page directly.
     */
    private void showOrderDialog() {
        SortPopup orderPopup = new SortPopup();
        orderPopup.setSelectedId(replyOrder.getOrders());

        orderPopup.addItem(new SortPopup.Item() {

            @Override
            public void onClick(int position, int id) {
                getReplyOrder(TopicSubListFragment.this).setOrders(0);
                setNeedRefresh(TopicSubListFragment.this, true);
                reloadTopics(TopicSubListFragment.this);
            }

            @Override
            public int getTitleRes() {
                return R.string.topic_list_order_default;
            }
        }).setId(0).setNormalColor(getResources().getColor(R.color.color_333333)).setSelectedColor(getResources().getColor(R.color.elnoren_blue));

        orderPopup.addItem(new SortPopup.Item() {

            @Override
            public void onClick(int position, int id) {
                getReplyOrder(TopicSubListFragment.this).setOrders(1);
                setNeedRefresh(TopicSubListFragment.this, true);
                reloadTopics(TopicSubListFragment.this);
            }

            @Override
            public int getTitleRes() {
                return R.string.topic_list_order_posting_time;
            }
        }).setId(1).setNormalColor(getResources().getColor(R.color.color_333333)).setSelectedColor(getResources().getColor(R.color.elnoren_blue));

        orderPopup.addItem(new SortPopup.Item() {

            @Override
            public void onClick(int position, int id) {
                getReplyOrder(TopicSubListFragment.this).setOrders(2);
                setNeedRefresh(TopicSubListFragment.this, true);
                reloadTopics(TopicSubListFragment.this);
            }

            @Override
            public int getTitleRes() {
                return R.string.topic_list_order_parise;
            }
        }).setId(2).setNormalColor(getResources().getColor(R.color.color_333333)).setSelectedColor(getResources().getColor(R.color.elnoren_blue));

        orderPopup.addItem(new SortPopup.Item() {

            @Override
            public void onClick(int position, int id) {
                getReplyOrder(TopicSubListFragment.this).setOrders(3);
                setNeedRefresh(TopicSubListFragment.this, true);
                reloadTopics(TopicSubListFragment.this);
            }

            @Override
            public int getTitleRes() {
                return R.string.topic_list_order_reply_count;
            }
        }).setId(3).setNormalColor(getResources().getColor(R.color.color_333333)).setSelectedColor(getResources().getColor(R.color.elnoren_blue));
        orderPopup.show(activity, listView);

    }



    private void initDataLoader() {
        // The flower manager is created once, sharing the fragment's LoaderManager, and redraws
        // the list on changes. Each call filters for the creators of the ordinary topics, not the
        // pinned ones.
        if (flowerManager == null) {
            flowerManager = new UserFlowerManager(getActivity(), loaderManager);
            flowerManager.setListener(new UserFlowerManager.ChangeListener() {
                @Override
                public void onChanged() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
        flowerManager.startFilter(this, collectCreatorPuids());
    }



    /**
     * Sets the title after the next layout pass, when the line count is known; the listener
     * removes itself on its first run. The folder form forces one line at 18sp. Otherwise two or
     * more lines switch to 15sp with at most two lines. The TextWatcher from initView runs on each
     * setText here and sets 14sp or 18sp by length after these sizes.
     */
    private void setDescriptionText(final String description, final boolean isFolder) {
        titleView.setMaxLines(2);
        titleView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {

                        titleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        titleView.setEllipsize(TextUtils.TruncateAt.END);
                        if (isFolder) {
                            titleView.setLines(1);
                            titleView.setTextSize(18);
                            titleView.setText(description);
                        } else {
                            int lineCount = titleView.getLineCount();
                            if (lineCount > 1) {
                                titleView.setMaxLines(2);
                                titleView.setTextSize(15);
                                titleView.setText(description);
                            } else {
                                titleView.setText(description);
                            }
                        }
                    }
                });

    }



    /**
     * Opens the notice editor under 36928 for this group only, with receivers locked and the tag
     * "circleId" + group id. An OK result refreshes the list.
     */
    private void openNoticeEditor() {
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        List<Group> selGroups = new ArrayList<>();
        selGroups.add(group);
        selPersonInfo.list_group.addAll(selGroups);
        Intent intent = new Intent(getActivity(), CreateNoticeEditorActivity.class);
        intent.putExtra("selPersonInfo", selPersonInfo);
        intent.putExtra("canChangeReceiver", false);
        intent.putExtra(Codes.EXTRA_FROM, Codes.FROM_GROUP);
        intent.putExtra("tag", "circleId" + group.getId());
        startActivityForResult(intent, 36928);
    }



    /**
     * Stores newTopic in allTopics in place of the entry with its id, or appends it when none
     * matches.
     */
    private void updateCachedTopic(Topic newTopic) {
        boolean updated = false;
        for (int i = 0; i < allTopics.size(); i++) {
            Topic t1 = allTopics.get(i);
            if (t1.getId() == newTopic.getId()) {
                allTopics.set(i, newTopic);
                updated = true;
                break;
            }
        }
        if (updated == false) {
            allTopics.add(newTopic);
        }
    }




    /**
     * True only for a non-null group with isCheck 1.
     */
    private boolean isGroupChecked(Group group) {
        if (group != null && group.getIsCheck() == 1) {
            return true;
        }
        return false;
    }



    private void showShareConfirmDialog() {
        // Confirming opens the forward picker; cancelling only closes the dialog.
        CustomerDialog customerDialog = new CustomerDialog(activity);
        customerDialog.setMessageText("分享后可能会被非本小组人员查看和分享，确定分享吗？");
        customerDialog.setConfirmButton(R.string.comment_done, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                openFolderSourcePicker();
            }
        }).setCancelButton(R.string.comment_cancle, null);
        customerDialog.show();

    }



    private void openFolderSourcePicker() {
        // Forwards the group with the shown folder as source type 47 through AttachmentFactory.
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(47);
        sourceData.setGroup(group);
        sourceData.setTopicFolder(currentFolder);
        AttachmentFactory.forward(activity, sourceData);
    }



    public static TopicReplyOrder getReplyOrder(TopicSubListFragment fragment) {
        return fragment.replyOrder;
    }



	public static final int REQUEST_CODE_TOPIC_DETAIL= 0XFF21;



	public Group getGroup() {
		return this.group;
	}


	public TopicFolder currentFolder2;



	public void recordReadTime() {
		// Nothing is saved at the top level. Inside a folder, the read time goes to the group when
		// currentFolder2 is null and to currentFolder2 otherwise.
		if (currentFolder == null)
			return;
		long currentTime = System.currentTimeMillis();
		if (currentFolder2 == null) {
			GroupManager.getInstance(activity).saveReadTime(activity, group.getId(), currentTime);
		} else {
			TopicManager.getInstance()
					.saveFolderUnread(activity, currentFolder2.getId() + "",
							group.getId(), "uid",
							currentTime);
		}
	};



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// EventBus registration here is paired with unregister in onDestroy; the @Subscribe
		// methods below only run in between.
		super.onActivityCreated(savedInstanceState);
		EventBus.getDefault().register(this);
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Topic body result. The "args" bundle carries the topic and its flags: deleted, updated,
		// pin changed, reload and moved topics. They are handled in that order, and the deleted
		// and updated paths return once done.
		if (requestCode == 65185 && data != null) {
			Bundle args = data.getBundleExtra("args");
			if (args != null) {
				Topic topic = args.getParcelable("topic");
				boolean isDeleted = args.getBoolean("isDeleted");
				boolean isUpdate = args.getBoolean("isUpdate");
				boolean isStrik = args.getBoolean("isStrik");
				ArrayList<Topic> moveList = args.getParcelableArrayList("moveList");
				boolean isFlush = args.getBoolean("isFulash");
				args.getParcelableArrayList("folderList");
				if (topic != null) {
					// Outside keyword mode, a pinned copy is removed first and the method returns,
					// leaving any ordinary copy until the next load. Otherwise ordinary copies
					// with the id are removed and the count drops, clamped at 0, so a count of 0
					// stays 0. An emptied list disables the footer and shows the empty layout.
					if (isDeleted) {
						deletedTopics.add(topic);
						if (fromType != 1) {
							for (int i = 0; i < topTopics.size(); i++) {
								Topic t = topTopics.get(i);
								if (topic.getId() == t.getId()) {
									topTopics.remove(i);
									adapter.notifyDataSetChanged();
									return;
								}
							}
						}
						for (int i = 0; i < topics.size(); i++) {
							if (topics.get(i).getId() == topic.getId()) {
								topics.remove(i);
								int topicCount = group.getTopic_Count() - 1;
								topicCount = topicCount < 0 ? 0
										: topicCount;
								group.setTopic_Count(topicCount);
								if (topics.isEmpty()) {
									footer.setLoadEnable(false);
									contentView.setVisibility(View.GONE);
									contentLayout
											.setVisibility(View.VISIBLE);
								}
							}
						}
						adapter.notifyDataSetChanged();
						return;
					}
					// An edit copies title, content, images, attachments, photo, last reply and
					// reply count onto the first matching ordinary topic, and onto the pinned copy
					// when the topic is pinned. A positive id also clears the contact repository
					// cache and stores the topic in allTopics.
					if (isUpdate) {
						boolean isChange = false;
						for (Topic t : topics) {
							if (t.getId() == topic.getId()) {
								isChange = true;
								t.setTitle(topic.getTitle());
								t.setContent(topic.getContent());
								t.setContent_imgs(topic.getContent_imgs());
								t.setAttachment(topic.getAttachment());
								t.setPhoto(topic.getPhoto());
								t.setLastReply(topic.getLastReply());
								t.setReply_count(topic.getReply_count());
								break;
							}
						}
						if (topic.getTop() == 1) {
							for (Topic t : topTopics) {
								if (t.getId() == topic.getId()) {
									isChange = true;
									t.setTitle(topic.getTitle());
									t.setContent(topic.getContent());
									t.setContent_imgs(topic
											.getContent_imgs());
									t.setAttachment(topic.getAttachment());
									t.setPhoto(topic.getPhoto());
									t.setLastReply(topic.getLastReply());
									t.setReply_count(topic.getReply_count());
									break;
								}
							}
						}

						if (topic.getId() > 0) {
							contact.repository.CacheManager.getInstance().clearAll();
							updateCachedTopic(topic);
						}

						if (isChange) {

							adapter.notifyDataSetChanged();
						}
						return;
					}
					// Without the delete or update flags, reply and read counts are synced. The
					// read count only grows: list 10 with topic 12 gives 12, topic 8 keeps 10. A
					// changed reply count also counts as a change.
					boolean isChange = false;
					for (Topic t : topics) {
						if (t.getId() == topic.getId()) {
							if (t.getReply_count() != topic
									.getReply_count()) {
								isChange = true;
							}
							t.setReply_count(topic.getReply_count());
							if (topic.getReadPersonCount() > t
									.getReadPersonCount()) {
								isChange = true;
								t.setReadPersonCount(topic
										.getReadPersonCount());
							}
							break;
						}
					}
					for (Topic tp : topTopics) {
						if (tp.getId() == topic.getId()) {
							tp.setReply_count(topic.getReply_count());
							break;
						}
					}
					// Pin changes. A pinned topic joins the front of topTopics if absent, and its
					// list copy is marked. For an unpinned topic, keyword mode only updates its
					// list copy; elsewhere it leaves topTopics and its list copy is marked 0.
					if (isStrik) {
						if (topic.getTop() == 1) {
							for (int i = 0; i < topics.size(); i++) {
								Topic t = topics.get(i);
								if (t.getId() == topic.getId()) {
									boolean isContainTop = false;
									for (int j = 0; j < topTopics.size(); j++) {
										Topic temp = topTopics.get(j);
										if (temp.getId() == t.getId()) {
											isContainTop = true;
											break;
										}
									}

									if (!isContainTop) {
										topTopics.add(0, topic);
										t.setTop(1);
										adapter.notifyDataSetChanged();
										isChange = true;
									}
									break;
								}
							}
						} else {
							if (fromType == 1) {
								for (int i = 0; i < topics.size(); i++) {
									Topic t = topics.get(i);
									if (t.getId() == topic.getId()) {
										t.setTop(topic.getTop());
										isChange = true;
										break;
									}
								}
							} else {
								for (int i = 0; i < topTopics.size(); i++) {
									Topic t = topTopics.get(i);
									if (t.getId() == topic.getId()) {
										topTopics.remove(i);
										for (int j = 0; j < topics.size(); j++) {
											if (t.getId() == topics.get(j)
													.getId()) {
												Topic changeTopic = topics
														.get(j);
												changeTopic.setTop(0);
												break;
											}
										}
										isChange = true;
										break;
									}
								}
							}
						}
					}
					if (isChange) {
						adapter.notifyDataSetChanged();
						updateCachedTopic(topic);
					}

					// A reload request replaces the list and skips the move handling below.
					if (isFlush) {
						needRefresh = true;
						loadTopicList(true);
						return;
					}

					// Topics moved away in the body screen are removed from both lists by id.
					if (moveList != null && moveList.size() > 0) {
						for (int i = 0; i < moveList.size(); i++) {
							Topic tp = moveList.get(i);
							removeTopicById(tp.getId());
						}
					}
				}
			}
		} else if ((requestCode == 65026 || requestCode == 65451)
				&& data != null) {
			// Group info or profile editor result, in the "data" bundle. A quit finishes the host,
			// or with fragments on the back stack sets isLoading so onResume pops one. A returned
			// group replaces the current one and resets the title; dataChanged hides the new-topic
			// button and pulls to refresh.
			Bundle args = data.getBundleExtra("data");
			if (args != null) {
				boolean isQuit = args.getBoolean("isQuit", false);
				if (isQuit) {
					if (getFragmentManager().getBackStackEntryCount() > 0) {
						isLoading = true;
					} else {
						getActivity().finish();
					}
				}
				Group group = args.getParcelable("group");
				if (group != null) {
					this.group = group;
					if (currentFolder == null) {
						setHeaderTitle(this.group.getName());
					} else {
						titleView.setText(currentFolder.getName());
					}
					if (args.getBoolean("dataChanged")) {
						actionButton.setVisibility(View.GONE);
						listView.refresh();
					}
				}
			}
		} else if (requestCode == 65451) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bundle b = data.getBundleExtra("data");
				if (b == null) {
					return;
				}
				Group g = (Group) b.getParcelable("group");
				if (g != null) {
					this.group = g;
				}
			}
		} else if (requestCode == 65297) {
			// A chat-creation result stores its group chat id on the group when not blank.
			if (resultCode == Activity.RESULT_OK) {
				Bundle b = data.getBundleExtra("data");
				if (b == null) {
					return;
				}
				String groupChatId = b.getString("groupChatId");
				if (!StringUtils3.isBlank(groupChatId)) {
					group.setGroupChatId(groupChatId);
				}
			}
		} else if (requestCode == 65447 && resultCode == Activity.RESULT_OK) {
			// A created folder reloads the list from the first page with the spinner.
			if (data != null) {
				needRefresh = true;
				loadTopicList(true);
			}
		} else if (requestCode == 65448 && resultCode == Activity.RESULT_OK) {
			// Folder editor result: with folderType 1, the folder in folders with the same id,
			// compared as strings, takes the new name.
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					int mFolderType = bundle.getInt("folderType");
					if (mFolderType == 1) {
						TopicFolder topicFolder = bundle
								.getParcelable("topicFolder");
						if (topicFolder != null) {
							for (TopicFolder folder : folders) {
								if ((folder.getId() + "").equals(topicFolder
										.getId() + "")) {
									folder.setName(topicFolder.getName());
									break;
								}
							}
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		} else if (requestCode == 65028 && resultCode == Activity.RESULT_OK) {
			// Opens the book detail built from the group's sinfo.
			openBookDetail();
		} else if (requestCode == 65446 && resultCode == Activity.RESULT_OK) {
			// Result under the chat-creation code, also used for friend validation: only a redraw.
			adapter.notifyDataSetChanged();

		} else if (requestCode == 65450) {
			// Sub-folder result. The result codes match what the child sets: 5 from a normal
			// onBackPressed, 1 from onBackPressed in batch mode, and RESULT_OK after the child
			// delivered the final selection or picked a folder.
			if (data != null && resultCode == 5) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					ArrayList<Topic> flushList = bundle.getParcelableArrayList("needFulsh");
					// Normal return: a returned folder list replaces folderList. A non-empty
					// refresh list or the refresh flag reloads from the first page, and
					// createdTopics is emptied afterwards.
					createdTopics.addAll(flushList);
					int isNeedFlush = bundle.getInt("isNeedFulsh");
					bundle.getInt("folderCreateTopicCount");
					ArrayList<TopicFolder> newFolderList = bundle.getParcelableArrayList("folderList");
					if (newFolderList != null) {
						folderList.clear();
						folderList.addAll(newFolderList);
						adapter.notifyDataSetChanged();
					}
					if (isNeedFlush == 1 || createdTopics.size() > 0) {
						needRefresh = true;
						loadTopicList(true);
					}
					createdTopics.clear();
				}
			} else if (data != null && resultCode == 1) {
				// Batch return: the child's selections become fixedTopics and fixedFolders,
				// emptied when the child sent none, then the Done count is recomputed.
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					List<Topic> topicList = bundle.getParcelableArrayList("selectTopicList");
					List<TopicFolder> topicFolderList = bundle.getParcelableArrayList("selectTopicFolderList");
					if(topicList!=null&&topicList.size()>0){
						if(fixedTopics!=null&&fixedTopics.size()>0){
							fixedTopics.clear();
						}
						fixedTopics.addAll(topicList);
					}else{
						fixedTopics.clear();
					}
					if(topicFolderList!=null&&topicFolderList.size()>0){
						if(fixedFolders!=null&&fixedFolders.size()>0){
							fixedFolders.clear();
						}
						fixedFolders.addAll(topicFolderList);
					}else{
						fixedFolders.clear();
					}
					updateSelectedCount();
				}
			}else if(resultCode==Activity.RESULT_OK){
				// The child finished with RESULT_OK, so this screen also closes with RESULT_OK.
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		} else if (requestCode == 65449 && resultCode == Activity.RESULT_OK) {
			// Result carrying a removed topic and a folder list. A longer folder list replaces
			// folderList, and the topic leaves both lists and is recorded as created and deleted.
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					Topic delTopic = bundle
							.getParcelable("needFulsh");
					List<TopicFolder> folderlist = bundle
							.getParcelableArrayList("folderList");
					if (folderlist != null && folderlist.size() > folderList.size()) {
						folderList.clear();
						folderList.addAll(folderlist);
					}
					if (delTopic != null) {
						removeTopicById(delTopic.getId());
						createdTopics.add(delTopic);
						deletedTopics.add(delTopic);
					}
				}
			}
		} else if (requestCode == 36928) {

			if (resultCode == Activity.RESULT_OK) {
				listView.refresh();
			}
		}
		else if (requestCode == 65298 && data != null) {
			// A created topic (TopicId above 0) bumps pageIndex, clears the contact repository
			// cache and saves the folder read time. 800ms later, through handler, it posts a
			// ChatRefreshEvent, which onRefreshData handles.
			if (data.getLongExtra("TopicId", 0L) > 0L) {
				pageIndex++;
				contact.repository.CacheManager.getInstance().clearAll();
				recordReadTime();

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						EventBus.getDefault().post(new ChatRefreshEvent());
					}
				}, 800L);
			}

		} else if (requestCode == 65027 && data != null) {
			// Search or user screen result with serializable "deletedTopicList" and
			// "changedTopicList". Changes are applied to a copy of topics, which is swapped in
			// with clear and addAll so the adapter keeps the same list. Pinned copies are updated
			// alongside.
			Bundle args = data.getBundleExtra("args");
			if (args != null && topics != null) {
				ArrayList<Topic> deletedTopicList = (ArrayList<Topic>) args
						.getSerializable("deletedTopicList");
				ArrayList<Topic> changeTopicList = (ArrayList<Topic>) args
						.getSerializable("changedTopicList");
				List<Topic> listTemp = new ArrayList<>();
				listTemp.addAll(topics);
				if (deletedTopicList != null) {
					for (int i = 0; i < deletedTopicList.size(); i++) {
						Topic topic = deletedTopicList.get(i);
						for (int j = 0; j < listTemp.size(); j++) {
							if (topic.getId() == listTemp.get(j).getId()) {
								listTemp.remove(j);
								break;
							}
						}
						removeTopicById(topTopics, topic.getId());
					}
				}

				if (changeTopicList != null) {
					for (int i = 0; i < changeTopicList.size(); i++) {
						Topic topic = changeTopicList.get(i);
						for (int j = 0; j < listTemp.size(); j++) {
							Topic tp = listTemp.get(j);
							if (topic.getId() == tp.getId()) {
								tp.setReply_count(topic.getReply_count());
								tp.setTitle(topic.getTitle());
								tp.setContent(topic.getContent());
								tp.setContent_imgs(topic.getContent_imgs());
								tp.setChoice(topic.getChoice());

								// Praise is synced as in onTopicNotify: 0 to 1 adds one, and 1 to
								// 0 subtracts one with a floor of 0.
								if (tp.getIsPraise() == 0
										&& topic.getIsPraise() == 1) {
									tp.setPraise_count(tp.getPraise_count() + 1);
								} else if (tp.getIsPraise() == 1
										&& topic.getIsPraise() == 0) {
									int temp = tp.getPraise_count() - 1;
									temp = temp < 0 ? 0 : temp;
									tp.setPraise_count(temp);
								}
								tp.setIsPraise(topic.getIsPraise());
								// Pin changes move the topic between lists: a newly pinned topic
								// is appended to topTopics if absent, and a newly unpinned one is
								// removed from it.
								int topValue = topic.getTop();
								int topValue2 = tp.getTop();
								if (topValue == 1 && topValue2 != 1) {
									tp.setTop(1);
									boolean isTemp = false;
									for (Topic temp : topTopics) {
										if (temp.getId() == topic.getId()) {
											isTemp = true;
										}
									}
									if (!isTemp) {
										topTopics.add(topic);
									}
								} else if (topValue != 1
										&& topValue2 == 1) {
									tp.setTop(0);
									removeTopicById(topTopics, topic.getId());
								}

								break;
							}
						}
					}
				}

				if (changeTopicList != null) {
					for (int i = 0; i < changeTopicList.size(); i++) {
						Topic topic = changeTopicList.get(i);
						for (int j = 0; j < topTopics.size(); j++) {
							Topic tp = topTopics.get(j);
							if (topic.getId() == tp.getId()) {
								tp.setReply_count(topic.getReply_count());
								tp.setTitle(topic.getTitle());
								tp.setContent(topic.getContent());
								tp.setContent_imgs(topic.getContent_imgs());

								if (tp.getIsPraise() == 0
										&& topic.getIsPraise() == 1) {
									tp.setPraise_count(tp.getPraise_count() + 1);
								} else if (tp.getIsPraise() == 1
										&& topic.getIsPraise() == 0) {
									int temp = tp.getPraise_count() - 1;
									temp = temp < 0 ? 0 : temp;
									tp.setPraise_count(temp);
								}
								tp.setIsPraise(topic.getIsPraise());
							}
						}
					}
				}

				// The received lists are cleared after use.
				topics.clear();
				topics.addAll(listTemp);
				adapter.notifyDataSetChanged();
				listTemp.clear();
				if (deletedTopicList != null) {
					deletedTopicList.clear();
				}
				if (changeTopicList != null) {
					changeTopicList.clear();
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

	};



    public static final int LIST_TYPE_FOLDER = 2;


    public ContactManager dataManager;


    /**
     * onRefreshData searches this list for the active topic named by an event.
     */
    public List<Topic> visibleTopics = new ArrayList<Topic>();


    public TopicFolder outerFolder;


    /**
     * The open folder's count, kept by onCreateView.
     */
    public int defaultSort;


    public NoteBookDao fileManager;



    /**
     * Caches the activity and LoaderManager and registers the listeners and shared stores the
     * fragment uses. The folder listeners are removed in onDestroy; the group, topic and show-pic
     * listeners in onDetach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        loaderManager = getLoaderManager();
        CacheManager.getInstance().registerObserver(groupNotifyListener);
        TopicStateBus.getInstance().registerObserver(topicCallback);
        dataManager = ContactManager.getInstance(activity);
        fileManager = NoteBookDao.getInstance(activity);
        topInTopicCache = TopInTopicCache.getInstance(activity);
        topicListCacheDao = TopicListCacheDao.getInstance(activity);
        liveStatusFetcher = new LiveStatusFetcher(activity, dataChangeListener);
        TopicManager.getInstance().addFolderListener(showPicListener);
        FolderCacheManager.getInstance().addListener(folderMoveCallback);
        FolderCacheManager.getInstance().addListener(folderTopicCallback);
        offsetTop = 72;
        offsetBottom = 25;
        offsetEnabled = false;
        parcelableCache = ParcelableQueue.getShared();
        groupCache = LinkedQueue.getShared();
    }



    /**
     * Pops a fragment if there is one and returns false. Otherwise the host finishes with a result
     * for the parent's 65450 branch. In batch mode that is code 1, with fixed, pending and current
     * selections merged into the selected lists while skipping entries already contained. Outside
     * it, code 5 carries created topics, parent folder, folder list and shown folder.
     */
    @Override
    public boolean onBackPressed() {
        FragmentManager fm = getFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            fm.popBackStack();
            return false;
        } else {
            final Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("needFulsh", createdTopics);
            bundle.putParcelable("createfolder", parentFolder);
            bundle.putParcelableArrayList("folderList", folderList);
            bundle.putParcelable("readFolder", currentFolder);
            if (batchEditing) {
                if (fixedTopics != null && fixedTopics.size() > 0) {
                    for (int i = 0; i < fixedTopics.size(); i++) {
                        if (!selectedTopics.contains(fixedTopics.get(i))) {
                            selectedTopics.add(fixedTopics.get(i));
                        }
                    }
                }
                if (fixedFolders != null && fixedFolders.size() > 0) {
                    for (int i = 0; i < fixedFolders.size(); i++) {
                        if (!selectedFolders.contains(fixedFolders.get(i))) {
                            selectedFolders.add(fixedFolders.get(i));
                        }
                    }
                }
                if (pendingTopics != null && pendingTopics.size() > 0) {
                    for (int i = 0; i < pendingTopics.size(); i++) {
                        if (!selectedTopics.contains(pendingTopics.get(i))) {
                            selectedTopics.add(pendingTopics.get(i));
                        }
                    }
                }
                if (currentFolders != null && currentFolders.size() > 0) {
                    for (int i = 0; i < currentFolders.size(); i++) {
                        if (!selectedFolders.contains(currentFolders.get(i))) {
                            selectedFolders.add(currentFolders.get(i));
                        }
                    }
                }
                bundle.putParcelableArrayList("selectTopicList", (ArrayList<? extends Parcelable>) selectedTopics);
                bundle.putParcelableArrayList("selectTopicFolderList", (ArrayList<? extends Parcelable>) selectedFolders);
                data.putExtras(bundle);
                getActivity().setResult(1, data);
            } else {
                data.putExtras(bundle);
                getActivity().setResult(5, data);
            }
            getActivity().finish();
        }
        return true;
    }



    /**
     * Reads everything from the arguments before inflating. An invalid login triggers relogin and
     * finishes, missing arguments finish, and a missing group toasts and goes back; each returns
     * no view. Admin means auth role 1. The group comes from "group" or "groupInfo", and fromType
     * 5 builds one from the resource extras instead.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (AccountManager.getInstance().isLoginInvalid()) {
            AccountManager.getInstance().relogin();
            getActivity().finish();
            return null;
        }
        arguments = getArguments();
        if (arguments == null) {
            getActivity().finish();
            return null;
        }
        groupModel = ViewModelProviders.of(this).get(GroupModel.class);
        if (isAdded()) {
            OperationAuth user = UserAuthManager.getInstance().getAuth();
            if (user != null && user.getRole() == 1) {
                isAdmin = true;
            }
        }
        group = arguments.getParcelable("group");
        if (group == null) {
            group = arguments.getParcelable("groupInfo");
        }
        hideRight = arguments.getBoolean("hideRight", false);
        allLoaded = arguments.getBoolean("newCreate");
        currentFolder = arguments.getParcelable("folder");
        batchEditing = arguments.getBoolean("group_choiceModel", false);
        // Batch mode restores the selection handed down by the parent. Fixed topics join
        // selectedTopics unless their id is already there. The parent's checked lists become
        // pendingTopics and currentFolders, and the sub-list extras add more fixed entries.
        if (batchEditing) {
            groupList = arguments.getParcelableArrayList("fixedGroupList");
            if (groupList == null) {
                groupList = new ArrayList<>();
            }
            List<Topic> selectTopicList = arguments.getParcelableArrayList("selectTopicList");
            List<TopicFolder> selectFolderList = arguments.getParcelableArrayList("selectTopicFolderList");
            if (selectTopicList != null && selectTopicList.size() > 0) {
                fixedTopics.clear();
                fixedTopics.addAll(selectTopicList);
                for (int i = 0; i < fixedTopics.size(); i++) {
                    long id = fixedTopics.get(i).getId();
                    boolean found = false;
                    for (int j = 0; j < selectedTopics.size(); j++) {
                        if (selectedTopics.get(j).getId() == id) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        selectedTopics.add(fixedTopics.get(i));
                    }
                }
            }
            if (selectFolderList != null && selectFolderList.size() > 0) {
                fixedFolders.clear();
                fixedFolders.addAll(selectFolderList);
                for (int i = 0; i < fixedFolders.size(); i++) {
                    int id = fixedFolders.get(i).getId();
                    for (int j = 0; j < selectedFolders.size(); j++) {
                        if (selectedFolders.get(j).getId() != id) {
                            selectedFolders.add(fixedFolders.get(i));
                        }
                    }
                }
            }
            pendingTopics = arguments.getParcelableArrayList("currentTopicList");
            currentFolders = arguments.getParcelableArrayList("currentFolderList");
            if (pendingTopics == null) {
                pendingTopics = new ArrayList<>();
            }
            if (currentFolders == null) {
                currentFolders = new ArrayList<>();
            }
            List<Topic> fixedTopicsSubList = arguments.getParcelableArrayList("subListFixedTopicList");
            List<TopicFolder> fixedFolderSubList = arguments.getParcelableArrayList("subListFixedFolderList");
            if (fixedTopicsSubList != null && fixedTopicsSubList.size() > 0) {
                fixedTopics.addAll(fixedTopicsSubList);
            }
            if (fixedFolderSubList != null && fixedFolderSubList.size() > 0) {
                fixedFolders.addAll(fixedFolderSubList);
            }
        }
        courseClassItem = arguments.getParcelable("courseGroupClassInfo");
        chapterDiscuss = arguments.getParcelable("chapterDiscuss");
        // Inside a folder, the passed folder list replaces folderList and the folder's count is
        // kept as defaultSort.
        if (currentFolder != null) {
            ArrayList<TopicFolder> folderListArg = arguments.getParcelableArrayList("folderlist");
            if (folderListArg != null) {
                folderList.clear();
                folderList.addAll(folderListArg);
            }
            defaultSort = currentFolder.getCount();
        }
        fromType = arguments.getInt("from", 0);
        msgId = arguments.getInt("msgId");
        outerFolder = arguments.getParcelable("parentFolder");
        if (fromType == 5) {
            group = new Group();
            group.setId(arguments.getString("groupInfo4Res"));
            int restype = arguments.getInt("resourceType", 0);
            group.setStype(restype);
            String resourceEntry = arguments.getString("resourceEntry");
            if (resourceEntry == null) {
                resourceEntry = "";
            }
            group.setSinfo(resourceEntry);
        }
        if (group == null) {
            Toast.makeText(activity, "未获取到参数", Toast.LENGTH_SHORT).show();
            activity.onBackPressed();
            return null;
        }
        if (group.getGroupAuth() == null) {
            group.setGroupAuth(new GroupAuth());
        }

        // The search bar header is inflated here and starts hidden; updateListVisibility shows it
        // once topics exist. initView follows, then the labels are loaded from resources.
        View rootView = inflater.inflate(com.elnoren.mobile.R.layout.fragment_topic_list, container, false);

        emptyHeaderView = inflater.inflate(com.elnoren.mobile.R.layout.search_bar_normal_parent, null);
        contentView = emptyHeaderView.findViewById(com.elnoren.mobile.R.id.searchBar);
        contentView.setOnClickListener(new ActionClickListener());
        contentView.setVisibility(View.GONE);

        initView(rootView);
        loadLabels();

        return rootView;
    }



    /**
     * Topic deletions posted on EventBus go through removeTopic.
     */
    @Subscribe
    public void onDeleteTopic(TopicDeleteEvent event) {
        removeTopic(event.getTopic());
    }



    /**
     * Releases the fetcher and unregisters from EventBus. Outside batch mode the selection
     * callbacks are cleared; a batch screen leaves them registered, since deliverSelection reads
     * them. The folder listeners from onAttach are removed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        liveStatusFetcher.release();
        EventBus.getDefault().unregister(this);
        if (!batchEditing) {
            GroupSelectorHelper.getInstance().clearCallbacks();
        }
        FolderCacheManager.getInstance().removeListener(folderMoveCallback);
        FolderCacheManager.getInstance().removeListener(folderTopicCallback);
    }



    /**
     * Removes the remaining listeners registered in onAttach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        CacheManager.getInstance().unregisterObserver(groupNotifyListener);
        TopicStateBus.getInstance().unregisterObserver(topicCallback);
        TopicManager.getInstance().removeFolderListener(showPicListener);
    }



    /**
     * Pauses live status fetching; onResume resumes it.
     */
    @Override
    public void onPause() {
        super.onPause();
        liveStatusFetcher.pause();
    }



    /**
     * Ignored once finishing. "all" refreshes the list. Any other action except "topic_and_folder"
     * is matched against the mission aid of active topics in visibleTopics. The first match has
     * its flag cleared and the list is redrawn on the UI thread, because EventBus may deliver on
     * the poster's thread.
     */
    @Subscribe
    public void onRefreshData(ChatRefreshEvent event) {
        if (isFinishing()) {
            return;
        }
        if (event.getAction().equals("all")) {
            listView.refresh();
        } else if (!event.getAction().equals("topic_and_folder") && visibleTopics != null && !visibleTopics.isEmpty()) {
            // Otherwise the action carries the aid of an active topic's mission that is now read
            for (Topic topic : visibleTopics) {
                if (topic.isActiveTopic()) {
                    Attachment att = topic.getAttachment().get(0);
                    if (att != null) {
                        AttMission attachMis = att.getAtt_mission();
                        if (attachMis != null && !StringUtils3.isEmpty((attachMis.getAid()))) {
                            if (attachMis.getAid().equals(event.getAction())) {
                                topic.setAlreadlyRead(0);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getAdapter(TopicSubListFragment.this).notifyDataSetChanged();
                                    }
                                });
                                break;
                            } else {
                                continue;
                            }
                        }
                    }
                }
            }
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // Completes a quit reported by group info by popping one back-stack entry.
        if (isLoading) {
            FragmentManager fm = getFragmentManager();
            int count = fm.getBackStackEntryCount();
            if (count > 0) {
                fm.popBackStack();
            }
            isLoading = false;
        }
        liveStatusFetcher.resume();
    }



    /**
     * When the event asks for a reload, the newest version of the topic is fetched (loader 19)
     * before replacing it. Otherwise the event's topic replaces the list copy directly.
     */
    @Subscribe
    public void onTopicOpend(TopicOpenEvent event) {
        boolean isRefresh = event.isReload();
        Topic topic = event.getTopic();
        if (isRefresh) {
            loadGroupChatInfo(topic.getId() + "", topic.getUuid() + "");
        } else {
            replaceTopicInLists(topic);
        }
    }



    @Subscribe
    public void openRedPacket(AttachmentTarget event) {
        if (event.getContext() == activity) {
            RedPacketHelper.openRedPacket(activity, event.getName());
        }
    }



    /**
     * Null until initDataLoader has run.
     */
    private UserFlower getUserFlower(String puid) {
        if (flowerManager == null) {
            return null;
        }
        return flowerManager.findByPuid(puid);
    }


    /**
     * When the group id matches, updates showPic on the group and redraws the header image;
     * ignored once finishing.
     */
    public TopicManager.FolderUnreadListener showPicListener = new TopicManager.FolderUnreadListener() {
        @Override
        public void onFolderUnreadChanged(String groupId, int showPic) {
            if (TopicSubListFragment.this.isFinishing()) {
                return;
            }
            if (StringUtils3.isEqual(groupId, TopicSubListFragment.getGroup(TopicSubListFragment.this).getId())) {
                TopicSubListFragment.getGroup(TopicSubListFragment.this).setShowPic(showPic);
                TopicSubListFragment.this.showIntroduceImage();
            }
        }
    };



    /**
     * Removes the first copy with the id from topics and from topTopics, then redraws.
     */
    private void removeTopicById(long topicId) {
        for (int i = 0; i < topics.size(); i++) {
            Topic topic = topics.get(i);
            if (topic.getId() == topicId) {
                topics.remove(topic);
                break;
            }
        }
        for (int i = 0; i < topTopics.size(); i++) {
            Topic topic = topTopics.get(i);
            if (topic.getId() == topicId) {
                topTopics.remove(topic);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }



    /**
     * One click listener for the title bar, toolbar and header buttons, dispatching on the view
     * id.
     */
    public final class ActionClickListener implements View.OnClickListener {
        public ActionClickListener() {
        }

        @Override
        public void onClick(View v) {
            // The title bar and the to-top button scroll back to the top; the search bar opens
            // topic search.
            if (v.getId() == R.id.viewTitleBar) {
                refreshPage(TopicSubListFragment.this);
            } else if (v.getId() == R.id.btnLeft) {
                onBackPressed();
            } else if (v.getId() == R.id.searchBar) {
                refreshHandlerMessage(TopicSubListFragment.this);
            } else if (v.getId() == R.id.viewReload) {
                getEmptyView(TopicSubListFragment.this).setVisibility(View.GONE);
                getListView(TopicSubListFragment.this).startRefresh();
            } else if (v.getId() == R.id.to_top) {
                refreshPage(TopicSubListFragment.this);
            } else if (v.getId() == R.id.tvCreate_bar) {
                // The create-topic bar opens the create screen for members whose user name is
                // complete; non-members get nothing.
                int statusJoin = getGroup(TopicSubListFragment.this).getStatus_join();
                if (1 == statusJoin) {
                    if (!UserNameChecker.requireCompleteUserName(getContext(), false)) {
                        return;
                    }

                    Intent intent = new Intent(getActivity(), CreateTopicActivityNew.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("groupInfo", getGroup(TopicSubListFragment.this));
                    bundle.putParcelable("courseGroupClassInfo", getCourseGroupClassItem(TopicSubListFragment.this));

                    intent.putExtra("args", bundle);
                    startActivityForResult(intent, 65298);
                }
            } else if (v.getId() == R.id.llPraise_bar) {
                // The praise bar disables footerLayout clicks until PraiseLoaderCallback
                // re-enables them.
                getLoadingLayout(TopicSubListFragment.this).setClickable(false);
                togglePraiseStatic(TopicSubListFragment.this);
            } else if (v.getId() == R.id.tvAddGroup) {
                accessRequestJoinGroup(TopicSubListFragment.this, null);
            } else if (v.getId() == R.id.btnRight) {
                // In batch mode the right button merges the fixed selections into the selected
                // lists and delivers them.
                if (isBatchEditing(TopicSubListFragment.this)) {
                    if (getFixedTopics(TopicSubListFragment.this) != null && getFixedTopics(TopicSubListFragment.this).size() > 0) getSelectedTopics(TopicSubListFragment.this).addAll(getFixedTopics(TopicSubListFragment.this));
                    if (getFixedFolders(TopicSubListFragment.this) != null && getFixedFolders(TopicSubListFragment.this).size() > 0) getSubFolderList(TopicSubListFragment.this).addAll(getFixedFolders(TopicSubListFragment.this));
                    reloadFolders(TopicSubListFragment.this);
                }
            }
        }
    }




    /**
     * Looks up and wires every view and builds the adapter over the fragment's live lists. It then
     * reads the read-time threshold and starts the first group load.
     */
    private void initView(View view) {
        scrollTopButton = (ImageView) view.findViewById(R.id.to_top);
        scrollTopButton.setOnClickListener(new ActionClickListener());
        headerView = view.findViewById(R.id.parentView);
        emptyListView = view.findViewById(R.id.viewTitleBar);
        emptyListView.setOnClickListener(new ActionClickListener());
        leftButton = (Button) view.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(new ActionClickListener());
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        // Title size follows its length: 8 or more characters use 14sp, fewer use 18sp. An
        // 8-character name gets 14sp.
        titleView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (titleView.getText().length() >= 8) {
                    titleView.setTextSize(14f);
                } else {
                    titleView.setTextSize(18f);
                }
            }
        });
        titleView.setMaxLines(2);
        bottomButton = (Button) view.findViewById(R.id.btnRight);
        actionButton = (Button) view.findViewById(R.id.btnRight2);
        // Batch mode shows the Done button with its count at once and hides the new-topic button.
        // Otherwise both start hidden until the first page decides.
        if (batchEditing) {
            //批量编辑模式
            updateSelectedCount();
            actionButton.setVisibility(View.GONE);
            bottomButton.setOnClickListener(new ActionClickListener());
        } else {
            bottomButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
            bottomButton.setOnClickListener(new ActionClickListener());
            bottomButton.setVisibility(View.GONE);
            actionButton.setOnClickListener(new ActionClickListener());
            actionButton.setVisibility(View.GONE);
        }
        // Keyword mode titles the screen with the keyword and hides the title bar view.
        if (fromType == 1) {
            titleView.setText(keyword);
            emptyListView.setVisibility(View.GONE);
        } else if (group != null && !StringUtils3.isEmpty(group.getName())) {
            if (currentFolder == null) {
                setHeaderTitle(group.getName());
            } else {
                titleView.setText(currentFolder.getName());
            }
        }
        listView = (PullToRefreshListView) view.findViewById(R.id.lvTopic);
        listView.initRefreshView();

        folderAnchorView = LayoutInflater.from(activity).inflate(R.layout.head_topiclist_img, null);
        headerContainer = (LinearLayout) folderAnchorView.findViewById(R.id.llContainer);
        groupHeadImage = (ImageView) folderAnchorView.findViewById(R.id.ivGroupHead);
        // The group's card sits under the intro image's container (which hides without an image); updateGroupHeader
        // shows it once the group may be seen, and its buttons do the page's own actions.
        groupHeadView = new ViewTopicListHead(activity);
        groupHeadView.setVisibility(View.GONE);
        ((LinearLayout) folderAnchorView).addView(groupHeadView);
        // Card buttons: resources, the announcement (loader 65313 through loadGroupPraise), chat,
        // the notice editor and members.
        groupHeadView.setOnCateItemClickListener(new ViewTopicListHead.HeadClickListener() {
            @Override
            public void onResourceClick() {
                openGroupResource();
            }

            @Override
            public void onAnnouncementClick() {
                loadGroupPraise();
            }

            @Override
            public void onChatClick() {
                openChat(group.getGroupChatId());
            }

            @Override
            public void onNoticeClick() {
                openNoticeEditor();
            }

            @Override
            public void onMemberClick() {
                openGroupMembers();
            }
        });

        // Keyword mode adds no headers and no pull-to-refresh listener. Otherwise the search bar
        // is added unless in batch mode, and the intro header is added only at the top level.
        if (fromType != 1) {
            if (!batchEditing) {
                listView.addHeaderView(emptyHeaderView);
            }
            if (currentFolder == null) {
                listView.addHeaderView(folderAnchorView);
            }
            listView.setOnRefreshListener(new RefreshListener());
        }
        emptyView = view.findViewById(R.id.viewReload);
        emptyView.setVisibility(View.GONE);
        emptyView.setOnClickListener(new ActionClickListener());
        // The adapter gets the list objects themselves. The screen changes by editing these lists
        // in place and calling notifyDataSetChanged; assigning new lists to these fields would
        // leave the adapter drawing the old ones.
        adapter =
            new TopicSubListAdapter(activity, topTopics, topics, folders, dataManager, liveStatusFetcher, segWords);
        adapter.setGroup(group);
        adapter.setChoiceMode(batchEditing);
        adapter.setTopTopicListener(topTopicCallback);
        adapter.setFolderListener(folderCallback);
        adapter.setTopicActionListener(topicActionListener);
        listView.setAdapter(adapter);
        footer = new TopicListFooter(getActivity());
        listView.addFooterView(footer);
        footer.setLoadEnable(false);
        adapter.setFooter(footer);

        // Empty layout; in keyword mode it shows the no-result text without the image.
        contentLayout = (RelativeLayout) view.findViewById(R.id.rl_no_list_tip);
        errorImage = (ImageView) view.findViewById(R.id.iv_no_data_tip);
        emptyText = (TextView) view.findViewById(R.id.tv_no_data_tip);

        //设置搜索无结果显示
        if (fromType == 1) {
            errorImage.setVisibility(View.GONE);
            emptyText.setText(getString(R.string.common_no_search_result));
        }

        loadingView = view.findViewById(R.id.pbWait);
        loadingView.setVisibility(View.GONE);
        bottomView = view.findViewById(R.id.enterLoadding);
        bottomView.setVisibility(View.VISIBLE);

        // groupUpdateTime is set before the first request because the parsers compare against it.
        loadUpdateTime();
        loadTopicList2();
        setupListeners();
    }



    /**
     * Replaces static labels with resource strings; batchEditLabel depends on whether the group is
     * a dept group.
     */
    private void loadLabels() {
        Resources resources = getActivity().getResources();
        groupChatLabel = resources.getString(R.string.pcenter_notes_group_topic_groupchat);
        sendNoticeLabel = resources.getString(R.string.pcenter_notes_group_topic_sendNotice);
        groupSettingLabel = resources.getString(R.string.pcenter_notes_group_topic_groupsetting);
        groupDetailLabel = resources.getString(R.string.pcenter_notes_group_topic_groupinfo);
        groupManageLabel = resources.getString(R.string.pcenter_notes_group_topic_setting);
        createFolderLabel = resources.getString(R.string.pcenter_notes_group_topic_createFolder);

        forwardGroupLabel = resources.getString(R.string.pcenter_notes_group_topic_forward);
        if (isDeptGroup(group)) {
            batchEditLabel = resources.getString(R.string.grouplist_PresstoMove_pl);
        } else {
            batchEditLabel = resources.getString(R.string.menu_group_ht_manage);
        }
        forwardLabel = resources.getString(R.string.pcenter_notes_group_topic_forward);
        topicSortLabel = resources.getString(R.string.menu_group_topic_sort);
    }



    /**
     * Fetches the newest version of a topic (loader 19) for NewestTopicLoaderCallback;
     * onTopicOpend passes the topic id and uuid. An empty id does nothing.
     */
    private void loadGroupChatInfo(String forwardId, String bbsid) {
        if (StringUtils3.isEmpty(forwardId)) {
            return;
        }
        loaderManager.destroyLoader(19);
        String url = ApiUrls2.topicUpdateUrl(bbsid, forwardId, 200);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(19, bundle, new NewestTopicLoaderCallback(forwardId));
    }



    /**
     * The group's sinfo must be JSON holding dxid and d; any error is only logged.
     */
    private void openBookDetail() {
        try {
            JSONObject sinfo = new JSONObject(this.group.getSinfo());
            String dxid = sinfo.optString("dxid");
            String d = sinfo.optString("d");
            Intent intent = new Intent();
            intent.putExtra(BookDetailActivity.KEY_FROM, 7);
            intent.putExtra(BookDetailActivity.EXTRA_DX_NUMBER, dxid);
            intent.putExtra(BookDetailActivity.EXTRA_D, d);
            intent.setClass(this.activity, BookDetailActivity.class);
            this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    public static List getFixedTopics(TopicSubListFragment fragment) {
        return fragment.fixedTopics;
    }



    public static List<TopicFolder> getFixedFolders(TopicSubListFragment fragment) {
        return fragment.fixedFolders;
    }



    public static List getSelectedTopics(TopicSubListFragment fragment) {
        return fragment.selectedTopics;
    }



    public static void refreshPage(TopicSubListFragment fragment) {
        fragment.scrollListToTop();
    }



    /**
     * Does nothing when already at the top. When the last visible row is past 10, the list jumps
     * to row 10 first, then smooth-scrolls to 0 after 20ms. Rows 40 to 48 visible thus jump to 10
     * and glide up. The to-top button hides.
     */
    private void scrollListToTop() {
        if (listView != null) {
            int topVisiblePosition = listView.getFirstVisiblePosition();
            int bottomVisiblePosition = listView.getLastVisiblePosition();
            if (topVisiblePosition == 0) {
                return;
            }
            if (bottomVisiblePosition > 10) {
                listView.setSelection(10);
            }
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getListView(TopicSubListFragment.this).smoothScrollToPosition(0);
                }
            }, 20);

            if (scrollTopButton.getVisibility() == View.VISIBLE) {
                scrollTopButton.setVisibility(View.GONE);
            }
        }
    }



    public static void togglePraiseStatic(TopicSubListFragment fragment) {
        fragment.togglePraise();
    }



    /**
     * Toggles the group praise; needs a group id and groupPraise. The action is 1 when not praised
     * and -1 when praised. TopicStateBus is told a change started before the request (loader
     * 65330) is sent.
     */
    private synchronized void togglePraise() {
        if (StringUtils3.isEmpty(this.group.getId())) {
            return;
        }
        if (this.groupPraise == null) {
            ToastUtils2.showToast(this.activity, "接口中还没有加点赞的数据噢");
            return;
        }
        // Loader 65330 is destroyed before the praise request starts.
        this.loaderManager.destroyLoader(65330);
        this.loadingView.setVisibility(View.VISIBLE);
        int action = this.groupPraise.getIsPraise() == 0 ? 1 : -1;

        String url = ApiUrls2.addOrCancelCirclePraise(this.group.getId(), AccountManager.getInstance().getAccount().getUid(), action, 0);
        TopicStateBus.getInstance().notifyChanged(true, NotifyFrom.TOPICLIST);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        this.loaderManager.initLoader(65330, bundle, new PraiseLoaderCallback());
    }



    public static void refreshHandlerMessage(TopicSubListFragment fragment) {
        fragment.openTopicSearch();
    }



    /**
     * Opens topic search under 65027, whose result syncs deletions and changes; course class data
     * is passed when present.
     */
    private void openTopicSearch() {
        Intent intent = new Intent(activity, TopicSearchActivity.class);
        Bundle args = new Bundle();
        ChatCourseInfo courseInfo = getArguments().getParcelable("clazzData");
        if (courseInfo != null) {
            args.putInt(Codes.EXTRA_SOURCE, Codes.FROM_COURSE_CLASS);
            args.putParcelable("clazzData", courseInfo);
        }
        args.putParcelable("groupInfo", group);
        args.putParcelable("folder", currentFolder);
        args.putParcelableArrayList("folderlist", folderList);
        args.putParcelable("courseGroupClassInfo", courseClassItem);
        intent.putExtra("args", args);
        startActivityForResult(intent, 65027);
    }



    public static LinearLayout getLoadingLayout(TopicSubListFragment fragment) {
        return fragment.footerLayout;
    }



    public static View getEmptyView(TopicSubListFragment fragment) {
        return fragment.emptyView;
    }


    /**
     * Adapter callbacks for ordinary topic rows.
     */
    public TopicSubListAdapter.TopicActionListener topicActionListener = new TopicSubListAdapter.TopicActionListener() {
        @Override
        public void onTopicItemClick(Topic topic, View view) {
            // Outside batch mode a click opens the topic unless clicks are throttled; in batch
            // mode it toggles the row's check box.
            if (!TopicSubListFragment.isBatchEditing(TopicSubListFragment.this)) {
                if (!CommonUtils2.isDefaultClickThrottled()) {
                    TopicSubListFragment.openTopic(TopicSubListFragment.this, topic);
                }
            } else {
                if (view.getTag() == null) {
                    return;
                }

                TopicSubListAdapter.TopicViewHolder holder = (TopicSubListAdapter.TopicViewHolder) view.getTag();
                CheckBox checkBox = holder.checkBox;
                checkBox.setChecked(!checkBox.isChecked());
                holder.checkBox.isChecked();
            }
        }

        @Override
        public void onShareClick(Topic topic) {
            TopicSubListFragment.shareTopic(TopicSubListFragment.this, topic);
        }

        @Override
        public boolean isTopicChecked(Topic topic) {
            // isTopicChecked uses contains on selectedTopics; isTopicSelected below matches ids in
            // fixedTopics.
            return TopicSubListFragment.this.selectedTopics.contains(topic);
        }

        @Override
        public UserFlower getTopicFlower(Topic topic) {
            return TopicSubListFragment.getUserFlower(TopicSubListFragment.this, topic.getCreate_puid());
        }

        @Override
        public boolean isTopicSelected(Topic topic) {
            boolean selected = false;
            if (TopicSubListFragment.this.fixedTopics != null && TopicSubListFragment.this.fixedTopics.size() > 0 && topic != null) {
                for (int i = 0; i < TopicSubListFragment.this.fixedTopics.size(); ++i) {
                    if (TopicSubListFragment.this.fixedTopics.get(i).getId() == topic.getId()) {
                        selected = true;
                        break;
                    }
                }
            }

            return selected;
        }

        @Override
        public void onReplyClick(Topic topic) {
            TopicSubListFragment.openLastReplyFor(TopicSubListFragment.this, topic, true);
        }

        @Override
        public void onTopicMore(Topic topic) {
            // The more action opens friend validation for the creator, with isFans false.
            TopicSubListFragment.updateTopicsWithFlag(TopicSubListFragment.this, "" + topic.getCreaterId(), false);
        }

        @Override
        public void onPraiseClick(Topic topic) {
            TopicSubListFragment.showTopicContent(TopicSubListFragment.this, topic);
        }

        @Override
        public CourseGroupClassItem getCourseGroupClass() {
            return TopicSubListFragment.getCourseGroupClassItem(TopicSubListFragment.this);
        }

        // Keeps selectedTopics and the shared parcelable queue in step, removing by id on uncheck,
        // then refreshes the Done count.
        @Override
        public void onTopicChecked(Topic topic, boolean checked) {
            if (checked) {
                if (topic != null) {
                    TopicSubListFragment.this.selectedTopics.add(topic);
                    TopicSubListFragment.getParcelableCache(TopicSubListFragment.this).add(topic);
                }
            } else if (topic != null && TopicSubListFragment.this.selectedTopics != null && TopicSubListFragment.this.selectedTopics.size() > 0) {
                for (int i = 0; i < TopicSubListFragment.this.selectedTopics.size(); ++i) {
                    if (TopicSubListFragment.this.selectedTopics.get(i).getId() == topic.getId()) {
                        Topic selected = TopicSubListFragment.this.selectedTopics.get(i);
                        TopicSubListFragment.this.selectedTopics.remove(selected);
                        TopicSubListFragment.getParcelableCache(TopicSubListFragment.this).remove(selected);
                    }
                }
            }

            TopicSubListFragment.onSelectionChanged(TopicSubListFragment.this);
        }

        @Override
        public void onLastReplyClick(Topic topic) {
            TopicSubListFragment.openLastReplyFor(TopicSubListFragment.this, topic, true);
        }

        @Override
        public void onUserClick(String userId) {
            TopicSubListFragment.this.openUserInfo(userId);
        }

        @Override
        public void onTopicLongClick(View view, View anchor, Topic topic) {
            TopicSubListFragment.showTopicItem(TopicSubListFragment.this, view, anchor, topic);
        }

        @Override
        public void onAttachmentLongClick(View view, Topic topic, Attachment attachment) {
            TopicSubListFragment.showTopicMenuFor(TopicSubListFragment.this, view, topic, attachment);
        }
    };



    /**
     * Pull-to-refresh. At the top level the group is replaced by GroupManager.loadGroup. Inside a
     * folder, the read threshold becomes the later of the passed time and the folder's stored
     * time. A zero threshold becomes now, and the next page replaces the list.
     */
    public final class RefreshListener implements PullToRefreshListView.OnRefreshListener {
        @Override
        public void onRefresh() {
            if (null == getCurrentFolder(TopicSubListFragment.this)) {
                setGroup(TopicSubListFragment.this, GroupManager.getInstance(getHostActivity(TopicSubListFragment.this))
                        .loadGroup(getHostActivity(TopicSubListFragment.this),
                        AccountManager.getInstance().getCurrentAccount().getUid(), getGroup(TopicSubListFragment.this).getId()));
            } else {
                if (null != getArgs(TopicSubListFragment.this)) {
                    setLastReadTime(TopicSubListFragment.this, getArgs(TopicSubListFragment.this).getLong("groupUndateTime"));
                    long ln = TopicManager.getInstance().getUpdateTime(getHostActivity(TopicSubListFragment.this),
                            getCurrentFolder(TopicSubListFragment.this).getId() + "", AccountManager.getInstance().getCurrentAccount().getUid());
                    if (ln > getLastReadTime(TopicSubListFragment.this)) {
                        setLastReadTime(TopicSubListFragment.this, ln);
                    }
                }
            }
            if (0 == getLastReadTime(TopicSubListFragment.this)) {
                setLastReadTime(TopicSubListFragment.this, System.currentTimeMillis());
            }
            setNeedRefresh(TopicSubListFragment.this, true);
            // While isLoading is set the pinned list is requested first; otherwise only a page.
            if (isLoadingMore(TopicSubListFragment.this) && null != getGroup(TopicSubListFragment.this)) {
                refreshTopicList(TopicSubListFragment.this, false);
            } else {
                reloadTopics(TopicSubListFragment.this);
            }

        }
    }



    /**
     * Loader 19 response: a result of 1 with data replaces the list copy of the topic with the
     * fresh one.
     */
    public final class NewestTopicLoaderCallback implements LoaderManager.LoaderCallbacks<TMsg<DynamicDataInfo>> {
        public String topicId;

        public NewestTopicLoaderCallback(String topicId) {
            this.topicId = topicId;
        }

        @Override
        public Loader<TMsg<DynamicDataInfo>> onCreateLoader(int id, Bundle args) {
            if (id == 19) {
                return new MsgLoader<DynamicDataInfo>(getHostActivity(TopicSubListFragment.this), args, DynamicDataInfo.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<DynamicDataInfo>> loader, TMsg<DynamicDataInfo> result) {
            getFragmentLoaderManager(TopicSubListFragment.this).destroyLoader(19);
            if (result.getResult() == 1) {
                DynamicDataInfo info = result.getMsg();
                if (info == null) {
                    return;
                }
                Topic4Newest newestTopic = info.getTopic();
                invokeReplaceTopic(TopicSubListFragment.this, newestTopic);
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<DynamicDataInfo>> arg0) {
        }
    }



    private void setupListeners() {

        // Load more. Offline with a group and folder, it reads the cached page under cachePage and
        // applies it 350ms later; without one, the footer is reset or disabled. Online with the
        // group loaded it goes through refreshTopicList, which appends because lastValue is set.
        // Otherwise the group is requested first.
        footer.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                if (!NetworkUtils.isNetworkAvailable(TopicSubListFragment.getHostActivity(TopicSubListFragment.this))
                        && TopicSubListFragment.getGroup(TopicSubListFragment.this) != null
                        && TopicSubListFragment.getCurrentFolder(TopicSubListFragment.this) != null) {

                    GroupInTopicCache groupInTopicCache = topicListCacheDao.getCacheWithFolder(
                            AccountManager.getInstance().getAccount().getPuid(),
                            TopicSubListFragment.getGroup(TopicSubListFragment.this).getId(), "" + cachePage,
                            TopicSubListFragment.getCurrentFolder(TopicSubListFragment.this).getFolder_uuid());
                    if (groupInTopicCache != null) {
                        final String cacheContent = groupInTopicCache.getCacheContent();
                        if (!TextUtils.isEmpty(cacheContent)) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    TopicSubListFragment.applyTopicData(TopicSubListFragment.this, cacheContent);
                                }
                            }, 350L);
                        }
                    } else if (topics.isEmpty()) {
                        footer.setLoadEnable(false);
                    } else {
                        footer.setLoadEnable(true);
                        footer.resetState();
                    }
                } else if (isGroupLoaded && TopicSubListFragment.getGroup(TopicSubListFragment.this) != null) {
                    TopicSubListFragment.refreshTopicList(TopicSubListFragment.this, false);
                } else {
                    loadTopics();
                }
            }
        });
        // Touch scrolling activates the audio player's switch window. Idle shows the to-top button
        // from row 50 on and triggers load more at the end. Other states hide the keyboard.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public int lastFirstVisible = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    AudioPlayerController.getInstance().activateWindow(AudioPlayerController.WindowId.SWITCH_WINDOW);
                }
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (view.getFirstVisiblePosition() >= 50) {
                        scrollTopButton.setVisibility(View.VISIBLE);
                    } else {
                        scrollTopButton.setVisibility(View.GONE);
                    }
                    //需要先判断 最后一行可见，接着判断loadMoreView的状态
                    if (view.getLastVisiblePosition() == view.getCount() - 1 &&
                            footer.getStatus() == 0) {
                        footer.performLoadMore();
                    }
                } else {
                    View focused = getActivity().getCurrentFocus();
                    KeyboardUtils.hideKeyboard(focused);
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A change in the first visible row dismisses the topic popup. At the end with
                // footer status 2, loading is re-enabled when the list overflows the screen and
                // disabled when it fits.
                if (lastFirstVisible != firstVisibleItem && popupWindow != null) {
                    popupWindow.dismiss();
                }
                lastFirstVisible = firstVisibleItem;
                //需要先判断 最后一行可见，接着判断loadMoreView的状态
                if (view.getLastVisiblePosition() == view.getCount() - 1 &&
                        footer.getStatus() == 2) {
                    if (totalItemCount > visibleItemCount) {
                        footer.setLoadEnable(true);
                        footer.resetState();
                    } else {
                        footer.setLoadEnable(false);
                    }
                }
            }
        });

    }



    /**
     * At the top level the threshold is the stored group update time. Inside a folder it is the
     * later of the passed "groupUndateTime" and the folder's stored time, so 500 and 800 give 800.
     * Zero becomes now.
     */
    private void loadUpdateTime() {
        if (currentFolder == null) {
            groupUpdateTime = GroupManager.getInstance(activity).getGroupUpdateTime(activity, AccountManager.getInstance().getCurrentAccount().getUid(), group.getId());
        } else {
            if (arguments != null) {
                groupUpdateTime = arguments.getLong("groupUndateTime");
                long folderTopicLastUpdateTime = TopicManager.getInstance().getFolderLastUpdateTime(activity, "" + currentFolder.getId(), AccountManager.getInstance().getCurrentAccount().getUid());
                if (folderTopicLastUpdateTime > groupUpdateTime) {
                    groupUpdateTime = folderTopicLastUpdateTime;
                }
            }
        }
        if (groupUpdateTime == 0) {
            groupUpdateTime = System.currentTimeMillis();
        }
    }



    /**
     * Starts the first load through loadTopics.
     */
    private void loadTopicList2() {
        loadTopics();
    }



    public static void accessRequestJoinGroup(TopicSubListFragment fragment, String fid) {
        fragment.requestJoinGroup(fid);
    }



    /**
     * Members do nothing. fromType 9 confirms the entry by msgId; other types join through
     * GroupJoiner, which reports start, success, error and finish.
     */
    private void requestJoinGroup(String fid) {
        if (group.getStatus_join() == 1) return;
        // type 9 confirms the entry by message id instead of sending a join request
        if (fromType == 9) {
            if (msgId != -1) {
                loadGroupEntry(msgId, 1);
            }
        } else {
            GroupJoiner joiner = GroupJoiner.create(activity, group, loaderManager, FROM_TOPIC_LIST);
            joiner.setJoinListener(new GroupJoiner.GroupJoinListener() {
                @Override
                public void onStart() {
                    TopicSubListFragment.getNewTopicButton(TopicSubListFragment.this).setEnabled(false);
                    TopicSubListFragment.getLoadingView(TopicSubListFragment.this).setVisibility(View.VISIBLE);
                }

                @Override
                public void onResult(TData<String> data) {

                }

                // Marks the group joined with one more member and records the visit time. It
                // requests the pinned list, refreshes groups and sends the two broadcasts.
                // GroupJoinEvent is posted only when selectedIndex is not -1.
                @Override
                public void onSuccess() {
                    Group joined = TopicSubListFragment.getGroup(TopicSubListFragment.this);
                    joined.setStatus_join(1);
                    joined.setMem_count(joined.getMem_count() + 1);
                    long currentTimeMillis = System.currentTimeMillis();
                    Activity host = TopicSubListFragment.getHostActivity(TopicSubListFragment.this);
                    GroupManager.getInstance(host).updateVisitTime(host, joined.getId(), currentTimeMillis);
                    TopicSubListFragment.this.loadTopicList();
                    ToastUtils2.show(host, "欢迎加入" + joined.getName() + "小组，快去留下你的足迹吧");
                    GroupManager.getInstance(host).loadGroups((FragmentActivity) host, GroupManager.LoadMode.REFRESH);
                    TopicSubListFragment.openSupermarketStatic(TopicSubListFragment.this);
                    TopicSubListFragment.openMapViewerStatic(TopicSubListFragment.this);
                    if (TopicSubListFragment.getSelectedIndex(TopicSubListFragment.this) != -1) {
                        EventBus.getDefault().post(new GroupJoinEvent(
                                "" + TopicSubListFragment.getSelectedIndex(TopicSubListFragment.this), 1));
                    }
                }

                @Override
                public void onJoinError(String error) {
                    String msg = StringUtils3.isEmpty(error) ? "加入小组失败" : error;
                    ToastUtils2.show(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), msg);
                }

                @Override
                public void onFinish() {
                    TopicSubListFragment.getNewTopicButton(TopicSubListFragment.this).setEnabled(true);
                    TopicSubListFragment.getLoadingView(TopicSubListFragment.this).setVisibility(View.GONE);
                }
            });
            joiner.requestJoin(headerView, fid, new JoinGroupPopup.JoinListener() {

                @Override
                public void onRequestStart() {

                }

                @Override
                public void onResult(TData<String> data) {

                }

                // The application went out and awaits approval; the group passed back has its
                // check flag set to 0.
                @Override
                public void onJoinSuccess(Group group, String msg) {
                    group.setCheck(0);
                    String message = StringUtils3.isEmpty(msg) ? "您的申请已发送成功" : msg;
                    ToastUtils2.show(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), message);
                }

                @Override
                public void onJoinFailed(String msg) {
                    String message = StringUtils3.isEmpty(msg) ? "请求发送失败" : msg;
                    ToastUtils2.show(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), message);
                }

                @Override
                public void onCancel() {

                }
            });
        }

    }



    public class PraiseLoaderCallback implements LoaderManager.LoaderCallbacks<TData<GroupPraiseResult>> {

        public PraiseLoaderCallback() {
        }

        @Override
        public Loader<TData<GroupPraiseResult>> onCreateLoader(int id, Bundle args) {
            Loader<TData<GroupPraiseResult>> loader = null;
            switch (id) {
                case 65330:
                    loader = new DepDataLoader<>(getHostActivity(TopicSubListFragment.this), args, GroupPraiseResult.class);
                    break;
            }
            return loader;
        }

        /**
         * Praise response (loader 65330); footer clicks are re-enabled. On success the message is
         * chosen from the state before the flip, then isPraise flips and the count comes from the
         * server. Example: not praised with server count 7 gives praised with 7.
         */
        @Override
        public void onLoadFinished(Loader<TData<GroupPraiseResult>> loader,
                                   TData<GroupPraiseResult> result) {
            getFragmentLoaderManager(TopicSubListFragment.this).destroyLoader(65330);
            getLoadingView(TopicSubListFragment.this).setVisibility(View.GONE);
            getLoadingLayout(TopicSubListFragment.this).setClickable(true);
            if (result.getResult() == 1) {
                String message = result.getMsg();
                if (StringUtils3.isBlank(message)) {
                    message = accessGroupPraise(TopicSubListFragment.this).getIsPraise() == 0 ? "亲，点赞成功啦" : "亲，取消赞成功啦";
                }
                accessGroupPraise(TopicSubListFragment.this)
                        .setIsPraise(accessGroupPraise(TopicSubListFragment.this).getIsPraise() != 0 ? 0 : 1);
                accessGroupPraise(TopicSubListFragment.this).setPraise_count(result.getData().getCount());
                accessUpdatePraiseView(TopicSubListFragment.this);
                ToastUtils2.showText(getHostActivity(TopicSubListFragment.this), message);
            } else {
                String error = result.getErrorMsg();
                if (StringUtils3.isBlank(error)) {
                    error = accessGroupPraise(TopicSubListFragment.this).getIsPraise() == 0 ? "亲，点赞失败了" : "亲，取消赞失败了";
                }
                ToastUtils2.showText(getHostActivity(TopicSubListFragment.this), error);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<GroupPraiseResult>> loader) {

        }
    }



    public static Bundle getArgs(TopicSubListFragment fragment) {
        return fragment.arguments;
    }



    public static Button getNewTopicButton(TopicSubListFragment fragment) {
        return fragment.actionButton;
    }



    public static int getSelectedIndex(TopicSubListFragment fragment) {
        return fragment.selectedIndex;
    }



    /**
     * Confirms the group entry by message id (loader 65452).
     */
    private void loadGroupEntry(int msgId, int type) {
        loaderManager.destroyLoader(REQUEST_CODE_65452);
        String url = ApiUrls2.groupEntryUrl(getActivity(), "" + msgId, "" + type);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(REQUEST_CODE_65452, args, new JoinGroupLoaderCallback());
    }



    public static void openMapViewerStatic(TopicSubListFragment fragment) {
        fragment.openMapViewer();
    }



    public static void openSupermarketStatic(TopicSubListFragment fragment) {
        fragment.openSupermarket();
    }




    /**
     * Opens the user's profile under 65027, the same code as topic search, so its result goes
     * through the search branch of onActivityResult.
     */
    public void openUserInfo(String puid) {
        Intent userDetail = new Intent(activity, UserInfoActivity.class);
        userDetail.putExtra("puid", ("" + puid));
        ChatCourseInfo chatCourse = getArguments().getParcelable("clazzData");
        if (chatCourse != null) {
            userDetail.putExtra(Codes.EXTRA_FROM2, Codes.CODE_54);
            userDetail.putExtra("clazzData", chatCourse);
        }
        startActivityForResult(userDetail, 65027);
    }



    /**
     * Delivers the batch selection through deliverSelection.
     */
    public static void reloadFolders(TopicSubListFragment fragment) {
        fragment.deliverSelection();
    }



    /**
     * Sends a broadcast with the map viewer action name; no component is targeted.
     */
    private void openMapViewer() {
        Intent intent = new Intent();
        intent.setAction("com.elnoren.mobile.webapp.ui.MapWebAppViewerActivity");
        this.activity.sendBroadcast(intent);
    }



    private void openSupermarket() {
        Intent intent = new Intent();
        intent.setAction("com.elnoren.mobile.webapp.ui.WebAppGroupSupermaketFragment");
        this.activity.sendBroadcast(intent);
    }


    /**
     * -1 by default; GroupJoinEvent is posted after a join only when this differs from -1.
     */
    public int selectedIndex = -1;



    public class JoinGroupLoaderCallback implements
            LoaderManager.LoaderCallbacks<TData<ResponseResult>> {

        public JoinGroupLoaderCallback() {
        }

        @Override
        public Loader<TData<ResponseResult>> onCreateLoader(int id, Bundle args) {
            Loader<TData<ResponseResult>> loader = null;
            switch (id) {
                case 65452:
                    loader = new DepDataLoader<>(getHostActivity(TopicSubListFragment.this), args, ResponseResult.class);
                    break;
            }
            return loader;
        }

        /**
         * Entry confirmation response. It posts GroupJoinEvent, marks the group joined with one
         * more member, then refreshes the card, the group list and the buttons.
         */
        @Override
        public void onLoadFinished(Loader<TData<ResponseResult>> loader,
                                   TData<ResponseResult> result) {
            getFragmentLoaderManager(TopicSubListFragment.this).destroyLoader(65452);
            if (result.getResult() == 1) {
                EventBus.getDefault().post(new GroupJoinEvent("" + accessGroupId(TopicSubListFragment.this), 1));

                getGroup(TopicSubListFragment.this).setStatus_join(1);
                getGroup(TopicSubListFragment.this)
                        .setMem_count(getGroup(TopicSubListFragment.this).getMem_count() + 1);
                refreshGroupHeader(TopicSubListFragment.this);
                ToastUtils2.showText(getHostActivity(TopicSubListFragment.this), "成功加入小组");
                GroupManager.getInstance(getHostActivity(TopicSubListFragment.this))
                        .loadGroups((FragmentActivity) getHostActivity(TopicSubListFragment.this),
                                GroupManager.LoadMode.REFRESH);
                refreshDisplayedList(TopicSubListFragment.this);
            } else {
                String error = result.getErrorMsg();
                if (StringUtils3.isBlank(error)) {
                    error = "加载失败";
                }
                ToastUtils2.showText(getHostActivity(TopicSubListFragment.this), error);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<ResponseResult>> loader) {
        }

    }



    //分享话题
    private void shareTopic(Topic topic) {
        // A topic without a group takes the screen's group; with neither, sharing stops. The topic
        // is forwarded as source type 9.
        if (topic.getGroup() == null && null != group) {
            topic.setGroup(group);
        }
        if (topic.getGroup() == null)
            return;

        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(AttachmentFactory.topicAttachment(topic));
        AttachmentFactory.forward(getActivity(), sourceData);
    }



    /**
     * Without a last reply id (null or 0) the topic opens normally. Otherwise the body screen
     * opens at that reply under 65185, and a type 3 visit is recorded in keyword mode.
     */
    private void openLastReply(Topic topic, boolean refresh) {
        LastReply lastReply = topic.getLastReply();
        if (lastReply == null || lastReply.getReplyId() == 0) {
            refreshTopic(topic);
            return;
        }
        TopicArgsBean bean = new TopicArgsBean(group, topic, 9);
        bean.setReplyId(lastReply.getReplyId());
        bean.setCourseGroupClassItem(courseClassItem);
        bean.setFolderlist(folderList);
        TopicManager.getInstance().createTopicIntent(getActivity(), bean);

        Intent intent = new Intent(activity, TopicBodyActivity.class);
        Bundle args = new Bundle();
        args.putInt("from", 9);
        args.putString("groupId", group.getId());
        args.putLong("topicId", topic.getId());
        args.putInt("replyId", lastReply.getReplyId());
        args.putParcelable("courseGroupClassInfo", courseClassItem);
        args.putParcelableArrayList("folderlist", folderList);
        intent.putExtra("args", args);
        startActivityForResult(intent, 65185);
        recordGroupVisit(3);

    }



    /**
     * The check and the add happen under the fragment's lock. A topic already in allTopics2 is
     * ignored. Otherwise it is added, the add or cancel URL is chosen from isPraise, TopicStateBus
     * is told a change started, and loader LOADER_TOPIC_PRAISE sends it.
     */
    private void praiseTopic(Topic item) {
        synchronized (this) {
            boolean isHandled = false;
            for (Topic temp : allTopics2
                    ) {
                if (item.getId() == temp.getId()) {
                    isHandled = true;
                    break;
                }
            }
            if (isHandled) return;
            allTopics2.add(item);
            String addr = item.getIsPraise() == 0 ? ApiUrls2.addPraise(item.getUuid(), AccountManager
                    .getInstance().getCurrentAccount().getPuid()) : ApiUrls2.getCancelPraiseUrl(item.getUuid(), AccountManager
                    .getInstance().getCurrentAccount().getPuid());
            // This loader is shared by all praise requests. It is destroyed first so that initLoader
            // takes the new URL instead of returning the previous loader.
            loaderManager.destroyLoader(LOADER_TOPIC_PRAISE);
            TopicStateBus.getInstance().notifyChanged(true, NotifyFrom.TOPICLIST);

            Bundle args = new Bundle();
            args.putString("url", addr);
            loaderManager.initLoader(LOADER_TOPIC_PRAISE, args, new PraiseCallback(item));
        }
    }



    private void openFriendValidation(String targetPuid, boolean isFans) {
        ValidateFriendActivity.startByFriendId(activity, 65446, targetPuid, isFans);
    }



    /**
     * Shows the group praise count and icon; isPraise 0 or 1 chooses the icon, and other values
     * leave it.
     */
    private void updatePraiseView() {
        if (groupPraise == null) return;
        praiseCountText.setText(groupPraise.getPraise_count() + "");
        if (groupPraise.getIsPraise() == 0) {
            headerImage.setImageResource(R.drawable.group_unpraise);
        } else if (groupPraise.getIsPraise() == 1) {
            headerImage.setImageResource(R.drawable.group_praised);
        }
    }



    public static void refreshDisplayedList(TopicSubListFragment fragment) {
        fragment.updateActionViews();
    }



    /**
     * Long-press menu for one attachment. Items depend on whether the topic is only this
     * attachment, its pin state, the rights and the attachment type. Inside a folder delete is
     * never offered. operationAuth must be set before this runs.
     */
    private void showTopicMenu(View v, final Topic topic, final Attachment attachment) {
        if (topic == null || attachment == null) {
            return;
        }
        boolean hasTopSetAuth = operationAuth.getTopSet() == 1;
        boolean hasFolderAuth = operationAuth.getAddTopicToFolder() == 1;
        boolean hasDeleteAuth;
        if (currentFolder == null) {
            hasDeleteAuth = ("" + AccountManager.getInstance().getAccount().getUid()).equals("" + topic.getCreaterId())
                    || (operationAuth != null && operationAuth.getDelete() == 1)
                    || (operationAuth != null && operationAuth.getDelTopicFromFolder() == 1);
        } else {
            hasDeleteAuth = false;
        }
        boolean isEmptyTopic = isEmptyTopic(topic, attachment);
        final ToolbarPopup toolbarPopup = new ToolbarPopup();
        final int attachType = attachment.getAttachmentType();
        // 是否显示举报选项
        boolean showReport = !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(), "" + topic.getCreaterId())
                && AttachmentPopupHelper.canReport(attachment);
        // Example: a topic that is only this attachment, not pinned, with no delete right, a
        // special type and a creator other than the user shows copy, save to cloud, forward and
        // report.
        if (isEmptyTopic) {
            if (topic.getTop() == 1) {
                if (hasDeleteAuth && hasFolderAuth && hasTopSetAuth) {
                    if (attachType == 19) {
                        toolbarPopup.showAt(activity, v, new String[]{getString(R.string
                                .grouplist_Unpin), getString(R.string.grouplist_Move), getString(R.string
                                .grouplist_Delete)}, 32);
                    } else if (isSpecialType(attachType)) {
                        if (showReport) {
                            toolbarPopup.showAt(activity, v, new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward),
                                    getString(R.string.grouplist_forward), getString(R.string.grouplist_Unpin),
                                    getString(R.string.grouplist_Move), getString(R.string.grouplist_Delete), getString(R.string.topic_Report)}, 32);
                        } else {
                            toolbarPopup.showAt(activity, v, new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward),
                                    getString(R.string.grouplist_forward), getString(R.string.grouplist_Unpin),
                                    getString(R.string.grouplist_Move), getString(R.string.grouplist_Delete)}, 32);
                        }
                    } else {
                        toolbarPopup.showAt(activity, v, new String[]{getString(R.string.grouplist_forward),
                                getString(R.string.grouplist_Unpin), getString(R.string.grouplist_Move),
                                getString(R.string.grouplist_Delete)}, 32);
                    }
                } else if (hasDeleteAuth) {
                    if (attachType == 19) {
                        toolbarPopup.showAt(activity, v, new String[]{getString(R.string.grouplist_Delete)}, 32);
                    } else if (isSpecialType(attachType)) {
                        if (showReport) {
                            toolbarPopup.showAt(activity, v, new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward),
                                    getString(R.string.grouplist_forward), getString(R.string.grouplist_Delete), getString(R.string.topic_Report)}, 32);
                        } else {
                            toolbarPopup.showAt(activity, v, new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward),
                                    getString(R.string.grouplist_forward), getString(R.string.grouplist_Delete)}, 32);
                        }
                    } else {
                        toolbarPopup.showAt(activity, v, new String[]{getString(R.string.grouplist_forward),
                                getString(R.string.grouplist_Delete)}, 32);
                    }

                } else {
                    if (attachType == 19) {
                    } else if (isSpecialType(attachType)) {
                        if (showReport) {
                            toolbarPopup.showAt(activity, v, new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward),
                                    getString(R.string.topic_Report)}, 32);
                        } else {
                            toolbarPopup.showAt(activity, v, new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward)}, 32);
                        }
                    } else {
                        toolbarPopup.showAt(activity, v, new String[]{getString(R.string.grouplist_forward)}, 32);
                    }
                }
            } else if (topic.getTop() == 0) {
                if (hasTopSetAuth && hasDeleteAuth && hasFolderAuth) {
                    if (attachType == 19) {
                        toolbarPopup.showAt(activity, v, new String[]{getString(R.string.grouplist_Top),
                                getString(R.string.grouplist_Move), getString(R.string.grouplist_Delete)}, 32);
                    } else if (isSpecialType(attachType)) {
                        if (showReport) {
                            toolbarPopup.showAt(activity, v, new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward),
                                    getString(R.string.grouplist_forward), getString(R.string.grouplist_Top),
                                    getString(R.string.grouplist_Move), getString(R.string.grouplist_Delete), getString(R.string.topic_Report)}, 32);
                        } else {
                            toolbarPopup.showAt(activity, v, new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward),
                                    getString(R.string.grouplist_forward), getString(R.string.grouplist_Top),
                                    getString(R.string.grouplist_Move), getString(R.string.grouplist_Delete)}, 32);
                        }
                    } else {
                        toolbarPopup.showAt(activity, v, new String[]{getString(R.string.grouplist_forward),
                                getString(R.string.grouplist_Top), getString(R.string.grouplist_Move),
                                getString(R.string.grouplist_Delete)}, 32);
                    }
                } else if (hasDeleteAuth) {
                    if (attachType == 19) {
                        toolbarPopup.showAt(activity, v, new String[]{getString(R.string.grouplist_Delete)}, 32);
                    } else if (isSpecialType(attachType)) {
                        if (showReport) {
                            toolbarPopup.showAt(activity, v, new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward),
                                    getString(R.string.grouplist_Delete), getString(R.string.topic_Report)}, 32);
                        } else {
                            toolbarPopup.showAt(activity, v, new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward),
                                    getString(R.string.grouplist_Delete)}, 32);
                        }
                    } else {
                        toolbarPopup.showAt(activity, v, new String[]{getString(R.string.grouplist_forward), getString(R.string
                                .grouplist_Delete)}, 32);
                    }
                } else {
                    if (attachType == 19 || isCourseAttachment(attachment)) {
                    } else if (isSpecialType(attachType)) {
                        if (showReport) {
                            toolbarPopup.showAt(activity, v, new String[]{getString(R.string.forward_copy), getString(R.string.save_to_cloud),
                                    getString(R.string.grouplist_forward), getString(R.string.topic_Report)}, 32);
                        } else {
                            toolbarPopup.showAt(activity, v, new String[]{getString(R.string.forward_copy), getString(R.string
                                    .save_to_cloud), getString(R.string.grouplist_forward)}, 32);
                        }
                    } else {
                        toolbarPopup.showAt(activity, v, new String[]{getString(R.string.forward_copy), getString(R.string.grouplist_forward)}, 32);
                    }
                }
            }
        } else {
            // Topics with more than the attachment get copy and forward, plus save to cloud and
            // report for special types. Type 19 and course attachments get no menu.
            if (attachType == 19 || isCourseAttachment(attachment)) {
            } else if (isSpecialType(attachType)) {
                if (showReport) {
                    toolbarPopup.showAt(activity, v, new String[]{getString(R.string.forward_copy), getString(R.string.save_to_cloud),
                            getString(R.string.grouplist_forward), getString(R.string.topic_Report)}, 32);
                } else {
                    toolbarPopup.showAt(activity, v, new String[]{getString(R.string.forward_copy), getString(R.string.save_to_cloud),
                            getString(R.string.grouplist_forward)}, 32);
                }
            } else {
                toolbarPopup.showAt(activity, v, new String[]{getString(R.string.forward_copy),
                        getString(R.string.grouplist_forward)}, 32);
            }
        }
        // The picked text goes to handleAttachmentAction.
        toolbarPopup.setListener(new ToolbarPopup.ItemClickListener() {
            @Override
            public void onItemClick(PopupWindow popupWindow, String text) {
                openAttachment(TopicSubListFragment.this, text, attachment, topic);
            }
        });
    }




    /**
     * 根据话题的标题，描述，图片列表是否为空判断是否为空
     */
    private boolean isEmptyTopic(Topic topic, Attachment attachment) {
        // The attachment must also be non-null, and content_imgs must not be null.
        boolean titleEmpty = StringUtils3.isEmpty(topic.getTitle());
        boolean contentEmpty = StringUtils3.isEmpty(topic.getContent());
        boolean hasAttachment = attachment != null;
        boolean emptyImage = topic.getContent_imgs().size() == 0;
        return titleEmpty && contentEmpty && emptyImage && hasAttachment;
    }



    /**
     * Dispatches on the item text, comparing with the same string resources the menu used. Both
     * forward entries go to forwardAttachment, and delete asks for confirmation first.
     */
    private void handleAttachmentAction(String action, Attachment attachment, Topic topic) {
        if (StringUtils3.isEqual(getString(R.string.forward_copy), action)) {
            AttachmentPopupHelper.copyAttachment(activity, attachment);
        } else if (StringUtils3.isEqual(getString(R.string.save_to_cloud), action)) {
            saveToDalneTia(attachment);
        } else if (StringUtils3.isEqual(getString(R.string.topic_Report), action)) {
            AttachmentPopupHelper.reportAttachment(activity, attachment);
        } else if (StringUtils3.isEqual(getString(R.string.grouplist_forward), action)) {
            forwardAttachment(attachment, topic);
        } else if (StringUtils3.isEqual(getString(R.string.grouplist_Delete), action)) {
            final CustomerDialog dialog = new CustomerDialog(activity);
            dialog.setMessageText(getResources().getString(R.string.common_delete_remind));
            dialog.setCancelButton(getString(R.string.topiclist_code_Cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialog.dismiss();
                        }
                    });
            dialog.setConfirmButton(getString(R.string.topiclist_code_Delete),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            deleteTopic(TopicSubListFragment.this, topic);
                        }
                    });
            dialog.show();

        } else if (StringUtils3.isEqual(getString(R.string.grouplist_Top), action)) {
            pinTopic(TopicSubListFragment.this, topic);
        } else if (StringUtils3.isEqual(getString(R.string.grouplist_Unpin), action)) {
            unpinTopic(TopicSubListFragment.this, topic);
        } else if (StringUtils3.isEqual(getString(R.string.grouplist_Move), action)) {
            openFolderList(topic);
        }
    }

    public static void shareTopic(TopicSubListFragment fragment, Topic topic) {
        fragment.shareTopic(topic);
    }

    public static void openLastReplyFor(TopicSubListFragment fragment, Topic topic, boolean refresh) {
        fragment.openLastReply(topic, refresh);
    }

    public static void updateTopicsWithFlag(TopicSubListFragment fragment, String puid, boolean isFans) {
        fragment.openFriendValidation(puid, isFans);
    }

    public static void showTopicContent(TopicSubListFragment fragment, Topic topic) {
        fragment.praiseTopic(topic);
    }

    public static void showTopicMenuFor(TopicSubListFragment fragment, View view, Topic topic, Attachment attachment) {
        fragment.showTopicMenu(view, topic, attachment);
    }

    public static void openAttachment(TopicSubListFragment fragment, String action, Attachment attachment, Topic topic) {
        fragment.handleAttachmentAction(action, attachment, topic);
    }

    public static long getLastReadTime(TopicSubListFragment fragment) {
        return fragment.groupUpdateTime;
    }

    public static void setLastReadTime(TopicSubListFragment fragment, long time) {
        fragment.groupUpdateTime = time;
    }

    public static boolean isLoadingMore(TopicSubListFragment fragment) {
        return fragment.isLoading;
    }

    public static GroupPraise accessGroupPraise(TopicSubListFragment fragment) {
        return fragment.groupPraise;
    }

    public static void accessUpdatePraiseView(TopicSubListFragment fragment) {
        fragment.updatePraiseView();
    }



    /**
     * Forwards the single attachment with its topic as source type 1.
     */
    private void forwardAttachment(Attachment attachment, Topic topic) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(1);
        sourceData.setTopic(topic);
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        AttachmentFactory.forward(activity, 1, sourceData, attachments);
    }




    /**
     * Course attachments are type 15 with a chat course of type 1; they get no menu.
     */
    private boolean isCourseAttachment(Attachment attachment) {
        boolean isCourseAttachment = false;
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse attChatCourse = attachment.getAtt_chat_course();
            if (attChatCourse != null && attChatCourse.getType() == 1) {
                isCourseAttachment = true;
            }
        }
        return isCourseAttachment;
    }



    /**
     * Types that add save to cloud, and report when allowed, to the attachment menu.
     */
    private boolean isSpecialType(int type) {
        return type == 29 || type == 18 || type == 38
                || type == 26;
    }



    /**
     * Opens the topic detail as if from a last reply; openLastReply uses it when there is no reply
     * to jump to.
     */
    private void refreshTopic(Topic item) {
        openTopicDetail(item, true);
    }

    public static UserFlower getUserFlower(TopicSubListFragment fragment, String puid) {
        return fragment.getUserFlower(puid);
    }

    public static void applyTopicData(TopicSubListFragment fragment, String cacheContent) {
        fragment.applyTopicData(cacheContent);
    }

    public static String accessGroupId(TopicSubListFragment fragment) {
        return fragment.group.getId();
    }



    /**
     * Reports the batch result to the GroupSelectorHelper callback and closes with RESULT_OK.
     * Selections are de-duplicated and the topic order reversed, so ids 3 and 12 sort as "12", "3"
     * and are reported as 3, 12. Other groups are passed only when present, null otherwise, and
     * the current group goes in its own list.
     */
    private void deliverSelection() {
        GroupSelectorHelper.GroupSelectionCallback listener = GroupSelectorHelper.getInstance().getGroupCallback();
        List<Group> currentGroups = new ArrayList<>();
        Group currentGroup = group;
        if (currentGroup != null) {
            currentGroups.add(currentGroup);
            groupCache.add(group);
        }
        if (listener != null) {
            selectedTopics = removeDuplicateTopics(selectedTopics);
            selectedFolders = removeDuplicateFolders(selectedFolders);
            List<Topic> topicList = selectedTopics;
            if (topicList != null && topicList.size() > 0) {
                Collections.reverse(selectedTopics);
            }
            List<Group> otherGroups = groupList;
            if (otherGroups != null && otherGroups.size() > 0) {
                listener.onSelectionResult(groupList, selectedTopics, selectedFolders, currentGroups);
            } else {
                listener.onSelectionResult(null, selectedTopics, selectedFolders, currentGroups);
            }
        }
        // The host closes even when no listener was registered.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }



    // 点赞的回调
    public class PraiseCallback implements LoaderManager.LoaderCallbacks<TData<PraiseResult>> {
        public Topic topic;

        public PraiseCallback(Topic topic) {
            this.topic = topic;
        }

        @Override
        public Loader<TData<PraiseResult>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_TOPIC_PRAISE) {
                return new DepDataLoader<PraiseResult>(getHostActivity(TopicSubListFragment.this), args, PraiseResult.class);
            }
            return null;
        }

        /**
         * The topic leaves allTopics2 before the result is checked, so even a failure allows a new
         * click. Success flips isPraise, adjusts the count by one and records it in GroupManager,
         * then redraws, replaces the list copy and notifies TopicStateBus and TopicManager.
         * TopicStateBus is told the change ended either way.
         */
        @Override
        public void onLoadFinished(
                Loader<TData<PraiseResult>> loader, TData<PraiseResult> data) {
            getFragmentLoaderManager(TopicSubListFragment.this).destroyLoader(LOADER_TOPIC_PRAISE);
            for (int i = 0; i < getDisplayedTopics(TopicSubListFragment.this).size(); i++) {
                Topic topic = (Topic) getDisplayedTopics(TopicSubListFragment.this).get(i);
                if (this.topic.getId() == topic.getId()) {
                    getDisplayedTopics(TopicSubListFragment.this).remove(i);
                    break;
                }
            }

            if (data.getResult() == 1) {
                if (this.topic.getIsPraise() == 0) {
                    this.topic.setIsPraise(1);
                    this.topic.setPraise_count(this.topic.getPraise_count() + 1);
                    GroupManager.getInstance(getHostActivity(TopicSubListFragment.this)).addPraise(this.topic.getId());
                } else {
                    this.topic.setIsPraise(0);
                    this.topic.setPraise_count(this.topic.getPraise_count() - 1);
                    GroupManager.getInstance(getHostActivity(TopicSubListFragment.this)).removePraise(this.topic.getId());
                }
                getAdapter(TopicSubListFragment.this).notifyDataSetChanged();

                invokeReplaceTopic(TopicSubListFragment.this, this.topic);

                TopicStateBus.getInstance().publish(topic,NotifyFrom.TOPICLIST);
                TopicManager.getInstance().notifyPraiseResult(topic.getUuid(),topic.getIsPraise(),"");
            } else {
                String message = data.getErrorMsg();
                if (StringUtils3.isEmpty(message)) {
                    message = "点赞失败";
                }
                ToastUtils2.show(getHostActivity(TopicSubListFragment.this), message);
            }
            TopicStateBus.getInstance().notifyChanged(false,NotifyFrom.TOPICLIST);
        }

        @Override
        public void onLoaderReset(Loader<TData<PraiseResult>> loader) {
        }
    }



    /**
     * Lets the user choose a cloud folder, then saves the attachment there and toasts the result
     * message.
     */
    private void saveToDalneTia(final Attachment attachment) {
        CloudChooseHelper.launch(getContext(), new CloudChooseHelper.FolderChooseCallback() {
            @Override
            public void onChosen(DalneTiaFile1 file, DalneTiaFile1 parent) {
                DalneTiaSaver.getInstance(TopicSubListFragment.this.getContext())
                        .saveAttachments(TopicSubListFragment.this.getContext(), Collections.singletonList(attachment), null, file, parent, new DalneTiaSaver.SaveCallback() {
                            @Override
                            public void onSaveResult(int code, String message) {
                                ToastUtils2.show(TopicSubListFragment.this.getContext(), message);
                            }
                        });
            }

            @Override
            public void onCancel() {
            }
        });
    }



    /**
     * First load. Offline with a folder, a cached pinned list is applied if present, which leads
     * on to the cached page; otherwise the cached page alone. Online, the group is requested
     * (loader 3). fromType 5 uses the notice-circle URL with the resource type and sinfo, where a
     * missing sinfo becomes an empty string.
     */
    private void loadTopics() {
        //未连接网络且有小组和文件夹时,读取缓存
        if (!NetworkUtils.isNetworkAvailable(activity) && group != null && currentFolder != null) {
            GroupInTopicCache groupInTopicCache = topInTopicCache.getByFolder(AccountManager.getInstance().getAccount().getPuid(), group.getId(), currentFolder.getFolder_uuid());
            if (groupInTopicCache != null) {
                loadTopics(groupInTopicCache.getCacheContent(), null, true);
            } else {
                loadCachedTopics();
            }
        } else {
            getLoaderManager().destroyLoader(3);
            emptyView.setVisibility(View.GONE);
            emptyView.setOnClickListener(null);
            Bundle args = new Bundle();
            String url;
            if (fromType == 5) {
                if (StringUtils3.isEmpty(group.getSinfo())) {
                    group.setSinfo("");
                }
                url =
                    ApiUrls2.getNoticeCircleUrl(
                        group.getId(),
                        AccountManager.getInstance().getAccount().getUid(), 256, group.getStype(),
                        group.getSinfo());
            } else {
                url = ApiUrls2.getCircle("" + group.getId(), group.getBbsid(), AccountManager.getInstance().getAccount().getPuid(), 256);
            }
            args.putString("apiUrl", url);
            getLoaderManager().initLoader(3, args, new ResultLoaderCallback());
        }
    }




    /**
     * Confirms opening a topic with many images. type 1 opens the last reply, anything else the
     * topic. Confirming also turns off the global promptManyPics flag.
     */
    public void showManyPicsDialog(final Topic topic, final int type) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessageText(getString(R.string.topic_many_pics_dialog_message));
        dialog.setConfirmButton(getString(R.string.topic_many_pics_dialog_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type == 1) {
                    openLastReplyFor(TopicSubListFragment.this, topic, false);
                } else {
                    updateTopic(TopicSubListFragment.this, topic, false);
                }
                AppConfig.promptManyPics = false;
            }
        }).setCancelButton(getString(R.string.topic_many_pics_dialog_cancle), null);
        dialog.show();
    }

    public static void updateTopic(TopicSubListFragment fragment, Topic topic, boolean isFromLastReply) {
        fragment.openTopicDetail(topic, isFromLastReply);
    }





    // 加入小组
    public class JoinGroupCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
        @Override
        public Loader<TData<String>> onCreateLoader(int loaderId, Bundle args) {
            // Each callback builds a loader only for its own id: 4 for join, 9 for add, 10 for
            // remove, 7 for top, 8 for cancel-top and LOADER_TOPIC_PRAISE for praise. Any other id yields null.
            if (loaderId == 4) {
                return new DepDataLoader<String>(getHostActivity(TopicSubListFragment.this), args, String.class);
            }
            return null;
        }

        /**
         * Join response (loader 4). Success marks the group joined with one more member and opens
         * the create-topic screen under 65298; failure toasts the server text.
         */
        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            getFragmentLoaderManager(TopicSubListFragment.this).destroyLoader(4);
            getLoadingView(TopicSubListFragment.this).setVisibility(View.GONE);
            if (data.getResult() == 1) {
                getGroup(TopicSubListFragment.this).setStatus_join(1);
                getGroup(TopicSubListFragment.this).setMem_count(getGroup(TopicSubListFragment.this).getMem_count()+1);

                Intent intent = new Intent(getHostActivity(TopicSubListFragment.this), CreateTopicActivityNew.class);
                Bundle bundle = new Bundle();

                bundle.putParcelable("groupInfo", getGroup(TopicSubListFragment.this));
                intent.putExtra("args", bundle);
                startActivityForResult(intent, 65298);
            } else {
                ToastUtils2.show(getHostActivity(TopicSubListFragment.this), data.getErrorMsg());
            }
            getLoadingView(TopicSubListFragment.this).setVisibility(View.GONE);
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }
    }



    /**
     * Join request (loader 4) with the puid, group id and bbsid, which is empty when missing.
     */
    private void loadGroupInfo() {
        getLoaderManager().destroyLoader(4);
        loadingView.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        String bbsId = group != null && !TextUtils.isEmpty(group.getBbsid()) ? group.getBbsid() : "";
        String apiUrl = ApiUrls2.joinCircleUrl(AccountManager.getInstance().getAccount().getPuid(), group.getId(), bbsId);
        args.putString("url", apiUrl);
        getLoaderManager().initLoader(4, args, new JoinGroupCallback());
    }





    public static TextView getTitleView(TopicSubListFragment fragment) {
        return fragment.titleView;
    }



    /**
     * Opens the member list with intent_from 44026; no result is read.
     */
    private void openGroupMembers() {
        Intent intent = new Intent(activity, GroupMemberActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        args.putInt("intent_from", 44026);
        intent.putExtra("args", args);
        activity.startActivity(intent);
    }



    /**
     * Opens group resources from the root resource built by createRootResource.
     */
    private void openGroupResource() {
        Resource rootRes = createRootResource();
        GroupNavigator.openResourceList(getActivity(), group, rootRes, 0, 64172);
    }



    public static void loadTopicsOf(TopicSubListFragment fragment) {
        fragment.loadTopics();
    }



    public static int getCachePage(TopicSubListFragment fragment) {
        return fragment.cachePage;
    }



    public static TopicListCacheDao getTopicListCache(TopicSubListFragment fragment) {
        return fragment.topicListCacheDao;
    }



    public static ArrayList getTopics(TopicSubListFragment fragment) {
        return fragment.topics;
    }



    public static TopicListFooter getFooter(TopicSubListFragment fragment) {
        return fragment.footer;
    }



    public static boolean hasGroupLoaded(TopicSubListFragment fragment) {
        return fragment.isGroupLoaded;
    }



    public static ImageView getScrollTopButton(TopicSubListFragment fragment) {
        return fragment.scrollTopButton;
    }



    /**
     * Toggles the soft keyboard through InputMethodManager: it shows when hidden and hides when
     * shown.
     */
    public static void toggleSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }



    /**
     * The keyboard counts as showing when the decor height minus the visible frame bottom minus
     * the navigation bar height is not 0. Example: 2340 - 1500 - 0 = 840, so it is showing.
     */
    private boolean isSoftKeyboardShowing(Activity context) {
        int bottom = context.getWindow().getDecorView().getHeight();
        Rect rect = new Rect();
        // 获取屏幕的可见区域
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = getNavigationBarHeight();
        //可见区域之下，应用程序未涂抹的屏幕部分的高度，因此当键盘可见时，它用于键盘的高度。
        int keyboardHeight = bottom - rect.bottom - statusBarHeight;
        if (keyboardHeight == 0) {
            return false;
        } else {
            return true;
        }
    }



    /**
     * Saves a folder read time for the current user: the folder's last update time when
     * useUpdateTime is true, otherwise now. No uid or no folder skips it.
     */
    private void saveFolderReadTime(TopicFolder folder, boolean useUpdateTime) {
        String uid = AccountManager.getInstance().getAccount().getUid();
        if (uid == null) {
            return;
        }
        if (folder != null) {
            if (useUpdateTime) {
                TopicManager.getInstance().saveFolderTime(activity, "" + folder.getId(), group.getId(), uid, folder.getLastUpdateTime());
            } else {
                TopicManager.getInstance().saveFolderTime(activity, "" + folder.getId(), group.getId(), uid, System.currentTimeMillis());
            }
        }
    }



    /**
     * Builds a topic holding only the given attachment. Title, content and share URL are cleared,
     * and the remaining fields come from topic, both on the new topic and on its body.
     */
    private Topic createSingleAttachmentTopic(Topic topic, Attachment attachment) {

        Topic newTopic = new Topic();
        TopicBody topicBody = new TopicBody();
        List<Attachment> attachments = new ArrayList<Attachment>();

        attachments.add(attachment);

        topicBody.setImg_data(topic.getContent_imgs());
        topicBody.setText_content("");
        topicBody.setTitle("");
        topicBody.setType(1);
        topicBody.setChoice(topic.getChoice());
        topicBody.setCreate_time(topic.getCreate_time());
        topicBody.setCreaterFacility(topic.getCreaterFacility());
        topicBody.setCreaterName(topic.getCreaterName());
        topicBody.setCreaterId(topic.getCreaterId());
        topicBody.setId(topic.getId());
        topicBody.setIsPraise(topic.getIsPraise());
        topicBody.setIsRepost(topic.getIsRepost());
        topicBody.setPhoto(topic.getPhoto());
        topicBody.setPraise_count(topic.getPraise_count());
        topicBody.setReadPersonCount(topic.getReadPersonCount());
        topicBody.setShareUrl("");
        topicBody.setReply_count(topic.getReply_count());


        newTopic.setAttachment(attachments);
        newTopic.setTopicBody(topicBody);
        newTopic.setChoice(topic.getChoice());
        newTopic.setContent("");
        newTopic.setContent_imgs(topic.getContent_imgs());
        newTopic.setCreaterId(topic.getCreaterId());
        newTopic.setCreaterName(topic.getCreaterName());
        newTopic.setCreate_time(topic.getCreate_time());
        newTopic.setId(topic.getId());
        newTopic.setIsPraise(topic.getIsPraise());
        newTopic.setPhoto(topic.getPhoto());
        newTopic.setPraise_count(topic.getPraise_count());
        newTopic.setReply_count(topic.getReply_count());
        newTopic.setTitle("");
        newTopic.setTop(topic.getTop());
        newTopic.setCreaterFacility(topic.getCreaterFacility());
        newTopic.setIsRepost(topic.getIsRepost());
        newTopic.setType(topic.getType());
        newTopic.setReadPersonCount(topic.getReadPersonCount());
        newTopic.setShareUrl("");
        newTopic.setGroup(topic.getGroup());

        return newTopic;
    }




    /**
     * Removes the first folder in folders with the same id; null entries are skipped.
     */
    private void removeFolder(TopicFolder folder) {
        Iterator<TopicFolder> iterator = folders.iterator();
        while (iterator.hasNext()) {
            TopicFolder f = iterator.next();
            if (f != null && f.getId() == folder.getId()) {
                iterator.remove();
                break;
            }
        }
    }




    /**
     * 资料附件
     *
     * @param result the Result object to fill
     */
    private void parseResourceList(Result result) {
        // Status comes from "result". On 1 the data array becomes Resources with msg; otherwise
        // status 0 with errorMsg. Empty text fails with a syntax message.
        String json = result.getRawData();
        if (StringUtils3.isEmpty(json)) {
            result.setStatus(0);
            result.setMessage(ImageLoader2.errorMessage(getActivity(), new JsonSyntaxException("")));
            return;
        }

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            result.setStatus(jsonObject.optInt("result"));
            String msg = jsonObject.optString("msg");
            String errorMsg = jsonObject.optString("errorMsg");

            if (result.getStatus() == 1) {
                Type type = new com.google.gson.reflect.TypeToken<ArrayList<Resource>>() {
                }.getType();
                List<Resource> resources = (List<Resource>) JsonParser.getInstance().fromJson(
                        jsonObject.optJSONArray("data").toString(), type);
                result.setData(resources);
                result.setMessage(msg);
            } else {
                result.setStatus(0);
                result.setMessage(errorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * A successful result goes to loadTopics as a network pinned list. On failure, non-members get
     * the refresh spinner stopped and the search bar hidden. The loading footer is then hidden,
     * the footer reset and the error shown.
     */
    private void handleJoinResult(Result result) {
        if (result.getStatus() == 1) {
            loadTopics("", result, false);
        } else {
            if (group.getStatus_join() != 1) {
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
                contentView.setVisibility(View.GONE);
            }
            bottomView.setVisibility(View.GONE);
            footer.reset();

            String errorMsg = result.getMessage();
            ToastUtils2.showError(activity, errorMsg);
        }
    }



    /**
     * Notice count response: more than 0 opens the notice list with a new button, and 0 opens the
     * notice editor. Parse errors are only logged.
     */
    private void handleTopicCount(Result result) {
        loadingView.setVisibility(View.GONE);
        if (StringUtils3.isEmpty(result.getRawData())) {
            return;
        }

        try {
            JSONObject json = new JSONObject(result.getRawData());
            int resultStatus = json.getInt("result");
            if (resultStatus == 1) {
                JSONObject data = json.getJSONObject("data");
                int allCount = data.getInt("allCount");
                if (allCount > 0) {
                    openMemberContainer(true);
                } else {
                    openNoticeEditor(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Root resource with cfid -1 owned by the current user; its content is a FolderInfo JSON
     * holding the root name.
     */
    private Resource createRootResource() {
        Resource rootResurce = new Resource();
        rootResurce.setCfid(-1l);
        rootResurce.setOwner(AccountManager.getInstance().getCurrentAccount().getUid());
        rootResurce.setCataid("100000017");
        FolderInfo rootFolderInfo = new FolderInfo();
        rootFolderInfo.setFolderName(getString(R.string.note_root));
        rootFolderInfo.setUid(AccountManager.getInstance().getCurrentAccount().getUid());
        rootFolderInfo.setCfid(-1l);
        rootResurce.setContent(JsonParser.getInstance().toJson(rootFolderInfo));
        return rootResurce;
    }



    /**
     * Navigation bar height as real minus usable display height, or 0 when they are equal; 2340 -
     * 2200 gives 140. getRealMetrics needs API 17, hence the TargetApi.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private int getNavigationBarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight)
            return realHeight - usableHeight;
        return 0;
    }



    /**
     * Opens NoticeListFragment in a container tagged "circleId" + group id. With needNew, the
     * new-notice button and its locked receivers are passed too.
     */
    private void openMemberContainer(boolean needNew) {
        Intent intent = new Intent(activity, ContainerFragmentActivity.class);
        intent.putExtra("class", NoticeListFragment.class.getName());
        Bundle bundle = new Bundle();
        String tag = "circleId" + group.getId();
        bundle.putString("tag", tag);
        bundle.putBoolean("showRightBtn", needNew);
        intent.putExtra("data", bundle);
        if (needNew) {
            Bundle extraArgs = new Bundle();
            SelPersonInfo latestTargets = new SelPersonInfo();
            ArrayList<Group> groups = new ArrayList<>();
            groups.add(group);
            latestTargets.list_group.addAll(groups);
            extraArgs.putParcelable("selPersonInfo", latestTargets);
            extraArgs.putBoolean("canChangeReceiver", false);
            extraArgs.putString("tag", tag);
            intent.putExtra("extraArgs", extraArgs);
        }
        activity.startActivity(intent);
    }



    /**
     * Opens the notice editor for this group under 65298, tagged only when needTag is true.
     */
    private void openNoticeEditor(boolean needTag) {
        SelPersonInfo latestTargets = new SelPersonInfo();
        ArrayList<Group> lists = new ArrayList<>();
        lists.add(group);
        latestTargets.list_group.addAll(lists);
        Intent intent = new Intent(activity, CreateNoticeEditorActivity.class);
        intent.putExtra("selPersonInfo", latestTargets);
        intent.putExtra("canChangeReceiver", false);
        if (needTag) {
            String tag = "circleId" + group.getId();
            intent.putExtra("tag", tag);
        }
        startActivityForResult(intent, 65298);
    }


    // Fields of the other versions of this screen (declared there, read nowhere yet).
    public View tips_layout;
    public boolean isFirst;
    public List<TopicFolder> folderPath = new ArrayList<TopicFolder>();
    public boolean isRefreshing;
    public int listType;
    public View rootView;
    public boolean isEditMode = false;
    public boolean searching;

    public void onLeave() {
    }

    /**
     * Back navigation is always allowed.
     */
    @Override
    public boolean canGoBack() {
        return true;
    }

    /**
     * Sends the group chat request; called from the confirmation dialog.
     */
    public static void refreshFromFragment(TopicSubListFragment fragment) {
        fragment.loadGroupTopicsById();
    }

    /**
     * Requests the group announcement (loader 65313), which handleAnnouncementResult opens; an
     * empty puid stops before the request.
     */
    private void loadGroupPraise() {
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.destroyLoader(65313);
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (StringUtils3.isEmpty(puid)) {
            return;
        }
        Bundle args = new Bundle();
        String url = MobileApiUrls.createCircleAnnouncementUrl(puid, group.getId());
        args.putString("apiUrl", url);
        loaderManager.initLoader(65313, args, new ResultLoaderCallback());
    }

    /**
     * Text fields for the cover upload: uid when present, otherwise puid; bbsid when present,
     * otherwise circleId.
     */
    private HashMap<String, String> buildAccountParams() {
        HashMap<String, String> params = new HashMap<>();
        if (StringUtils3.isEmpty(AccountManager.getInstance().getCurrentAccount().getUid())) {
            params.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        } else {
            params.put("uid", AccountManager.getInstance().getCurrentAccount().getUid());
        }
        Group currentGroup = group;
        if (currentGroup != null) {
            if (!TextUtils.isEmpty(currentGroup.getBbsid())) {
                params.put("bbsid", group.getBbsid());
            } else {
                params.put("circleId", group.getId());
            }
        }
        return params;
    }

    /**
     * Forwards the group alone as source type 7.
     */
    private void openGroupSourcePicker() {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(7);
        sourceData.setGroup(group);
        AttachmentFactory.forward(activity, sourceData);
    }

    /**
     * Requests notices whose keyword is "circleId" + group id (loader 65314); only the status of
     * the result is parsed.
     */
    private void loadTopicsByCircle() {
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.destroyLoader(65314);
        Bundle args = new Bundle();
        String topicSearchWord = "circleId" + group.getId();
        String url = MobileApiUrls.getMyNoticesByKw(activity, "", 10, "", topicSearchWord, 30, 1, 20);
        args.putString("apiUrl", url);
        loaderManager.initLoader(65314, args, new ResultLoaderCallback());
    }

    /**
     * Creator puids of the ordinary topics, in list order with duplicates, for the flower filter.
     */
    private List<String> collectCreatorPuids() {
        List<String> puids = new ArrayList<>();
        if (topics == null) {
            return puids;
        }
        for (Topic topic : topics) {
            puids.add(topic.getCreate_puid());
        }
        return puids;
    }

    public static void invokeClearUnread(TopicSubListFragment fragment, Topic topic) {
        fragment.clearUnreadInRecent(topic);
    }

    /**
     * Uploads a picked cover image (loader 65316) as a multipart request; onGroupCoverUpdated
     * applies the new image list.
     */
    private void uploadIntroImage(String path) {
        loaderManager.destroyLoader(65316);
        loadingView.setVisibility(View.VISIBLE);

        String url = ApiUrls.getUploadCoverUrl();
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        HashMap<String, String> bodyParams = buildAccountParams();

        HashMap<String, File> fileParams = new HashMap<>();
        // The picked image is sent as the "introduce_imgs" part of the multipart upload. The text
        // fields come from buildAccountParams.
        fileParams.put("introduce_imgs", new File(path));
        ResultLoaderCallback callback = new ResultLoaderCallback(bodyParams, fileParams);
        loaderManager.initLoader(65316, args, callback);
    }

    public void onIntroImagePicked(String path) {
        uploadIntroImage(path);
    }

    /**
     * Keyword search: stores the keyword, shows the spinner only on the first call and requests
     * the first page directly. Outside keyword mode, loadTopicPage clears the keyword again.
     */
    public void applyTopicFilter(String keyword) {
        this.keyword = keyword;
        searching = true;
        // A new keyword starts the list over: the result replaces the topics listed so far.
        needRefresh = true;
        if (enabled) {
            loadingView.setVisibility(View.VISIBLE);
        }
        enabled = false;
        loadTopicPage();
        if (fromType == 1) {
            listView.setSelection(0);
        }
    }

    /**
     * Clears the flag on the first pinned topic with the same id.
     */
    private void clearUnreadInRecent(Topic item) {
        for (Topic topic : topTopics
                ) {
            if (item.getId() == topic.getId()) {
                topic.setAlreadlyRead(0);
                break;
            }
        }
    }

    public static void accessRefreshTopic(TopicSubListFragment fragment, Topic topic) {
        fragment.refreshTopic(topic);
    }

    public static void accessHandleTopicCount(TopicSubListFragment fragment, Result result) {
        fragment.handleTopicCount(result);
    }

    public static void accessHandleJoinResult(TopicSubListFragment fragment, Result result) {
        fragment.handleJoinResult(result);
    }

    // a topic with many images viewed over mobile data while the traffic-saving flag is on
    private boolean needsMobileDataWarning(Topic topic) {
        // Example: 9 images on mobile data with the flag on gives true; 8 images, or Wi-Fi, gives
        // false.
        if (topic == null) {
            return false;
        }
        List<TopicImage> images = topic.getContent_imgs();
        return images != null && images.size() >= 9 && !NetworkUtils.isWifi(activity)
                && NetworkUtils.isConnected(activity) && AppConfig.saveTrafficMode;
    }

    /**
     * Parses the status and message into the result.
     */
    private void handleResultStatus(Result result) {
        DataParser.parseResultStatus(activity, result);
    }
}
