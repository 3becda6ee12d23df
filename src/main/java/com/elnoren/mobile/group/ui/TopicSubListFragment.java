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
import app.shared.mobile.attachment.view.AttachmentViewHelper;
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

public class TopicSubListFragment extends BaseFragment implements BackHandler {

	/**
	 * Live status updates only change how rows are drawn, so a plain adapter redraw is enough.
	 */
	public class AdapterUpdateListener implements LiveStatusFetcher.UpdateObserver {
        @Override
        public void onUpdate() {
            getAdapter(TopicSubListFragment.this).notifyDataSetChanged();
        }
    }

	/**
	 * Messages other than MSG_REFRESH are ignored.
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
    public static final String HIDE_RIGHT_KEY = "hideRight";
    public static final int TOPIC_SORT_0 = 0;
    public static final int TOPIC_SORT_1 = 1;
    public static final int TOPIC_OPERATION_1 = 1;
    public static final int TOPIC_OPERATION_7 = 7;
    public static final int TOPIC_OPERATION_8 = 8;
    public static final int TOPIC_OPERATION_9 = 9;
    public static final int TOPIC_OPERATION_10 = 10;
    public static final int REQUEST_CODE_65330 = 65330;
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

	public TopicListFooter footer;
	public GroupPraise groupPraise;
	public PullToRefreshListView listView;
	public UserFlowerManager flowerManager;
	public TopicSubListAdapter adapter;
	public View folderAnchorView;
	public View emptyView;
	public LinearLayout headerContainer;
	public ImageView headerImage;
	public boolean isGroupLoaded;
	public boolean hasLoaded;
	public RelativeLayout contentLayout;
	public ImageView errorImage;
	public SessionManager sessionManager;
	public TextView emptyText;
	public String keyword;
	public int fromType;
	public TopicFolder currentFolder;
	public boolean allLoaded;
	public OperationAuth operationAuth;
	public TopicFolder parentFolder;
	public LiveStatusFetcher liveStatusFetcher;
	public View bottomView;
	public ImageView scrollTopButton;
	public LinearLayout footerLayout;
	public ImageView groupHeadImage;
	public long groupUpdateTime;
	public View emptyHeaderView;
	public View emptyListView;
	public AttachmentViewHelper attachmentViewHelper;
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
	public ParcelableQueue<Parcelable> parcelableCache;
	public Bundle arguments;
	public LinkedQueue<Group> groupCache;
	public Group group;
	public LoaderManager loaderManager;
	public boolean isAdmin;
	public View contentView;
	public View headerView;
	public boolean batchEditing;
	public Button actionButton;
	public TextView praiseCountText;
	public Button bottomButton;
	public Button leftButton;
	public ViewTopicListHead groupHeadView;
	public View loadingView;
	public ViewTopicListFooter footerView;
	/**
	 * The topics being displayed. The allTopics, cachedTopics and pendingTopics lists are kept
	 * separately and may hold the same Topic objects.
	 */
	public ArrayList<Topic> topics = new ArrayList<Topic>();
	public ArrayList<Topic> allTopics = new ArrayList<Topic>();
	public ArrayList<Topic> deletedTopics = new ArrayList<Topic>();
	public List<Topic> cachedTopics = new ArrayList<Topic>();
	public boolean isLoading = false;
	public List<Topic> selectedTopics = new ArrayList<Topic>();
	public List<String> segWords = new ArrayList<String>();
	/**
	 * Created during field initialisation, so the handler is bound to the looper of the thread
	 * that constructs the fragment, normally the main thread.
	 */
	public RefreshHandler handler = new RefreshHandler();
	public boolean hideRight = false;
	public ArrayList<TopicFolder> folders = new ArrayList<TopicFolder>();
	public ArrayList<TopicFolder> folderList = new ArrayList<>();
	public int pageIndex = 0;
	public ArrayList<Topic> createdTopics = new ArrayList<Topic>();
	/**
	 * -1 means no message id has been assigned.
	 */
	public int msgId = -1;
	public AdapterUpdateListener dataChangeListener = new AdapterUpdateListener();
	public boolean needRefresh = false;
	public int loadedPage = 0;
	/**
	 * Starts empty rather than null, so comparisons against it need no null check.
	 */
	public String lastValue = "";
	public List<Group> groupList = new ArrayList<Group>();
	public List<Topic> pendingTopics = new ArrayList<>();
	public List<TopicFolder> currentFolders = new ArrayList<>();

	/**
	 * Folder ids are compared against the folder currently shown to decide whether a move or
	 * delete affects this list.
	 */
	public FolderCacheManager.FolderListener folderMoveCallback = new FolderCacheManager.FolderListener() {

		@Override
		public void onFolderMoved(TopicFolder folder, TopicFolder oldFolder, TopicFolder targetFolder) {
			// All three folders are needed to compare ids, so a partial notification is ignored.
			if (folder == null || oldFolder == null || targetFolder == null) {
				return;
			}
			// With no current folder the id is taken as 0, so events for a folder with id 0 are
			// treated as concerning the current view.
			int folderId = getCurrentFolder(TopicSubListFragment.this) == null ? 0
					: getCurrentFolder(TopicSubListFragment.this).getId();
			// The folder being viewed was itself moved: the current folder is swapped for the
			// target and only the list is redrawn, with no reload.
			if (folder.getId() == folderId) {
				replaceCurrentFolder(TopicSubListFragment.this, targetFolder);
				getAdapter(TopicSubListFragment.this).notifyDataSetChanged();
			}
			// The folder being viewed lost a child folder, so its contents are reloaded from
			// scratch.
			if (oldFolder.getId() == folderId) {
				reloadTopics(TopicSubListFragment.this);
			}
		}

		@Override
		public void onFolderChanged(TopicFolder folder) {
			// Deletion events can arrive after the host is closing. Touching the list then is
			// skipped.
			if (isFinishing()) {
				return;
			}
			int folderId = getCurrentFolder(TopicSubListFragment.this) == null ? 0
					: getCurrentFolder(TopicSubListFragment.this).getId();
			// The needRefresh flag is set before refreshing so the refresh treats the current
			// folder as stale.
			if (folder.getId() == folderId) {
				setNeedRefresh(TopicSubListFragment.this, true);
				refreshTopicList(TopicSubListFragment.this, false);
			}
		}
	};

	public FolderCacheManager.FolderTopicListener folderTopicCallback = new FolderCacheManager.FolderTopicListener() {
		@Override
		public void onTopicMoved(TopicFolder folder, TopicFolder oldFolder, Topic topic) {
			if (folder == null || oldFolder == null || topic == null) {
				return;
			}
			int folderId = getCurrentFolder(TopicSubListFragment.this) == null ? 0
					: getCurrentFolder(TopicSubListFragment.this).getId();
			// A topic moved out of the current folder is removed locally by id, without a reload.
			if (folder.getId() == folderId) {
				removeTopicById(TopicSubListFragment.this, topic.getId());
			}
			// A topic moved into the current folder is not known locally, so the list is reloaded.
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

	public TopicSubListAdapter.TopTopicListener topTopicCallback = new TopicSubListAdapter.TopTopicListener() {
		@Override
		public void onTopTopicClick(Topic topic) {
			// Active topics open their first attachment directly instead of the topic body, so
			// they are expected to carry at least one attachment.
			if (topic.isActiveTopic()) {
				AttachmentRouter.getInstance().open(getHostActivity(TopicSubListFragment.this), (Attachment) topic.getAttachment().get(0));
			} else {
				openTopic(TopicSubListFragment.this, topic);
			}
			// Only pinned topics with the flag value 1 are marked read and synced. The flag is
			// then reset to 0 for every tapped topic so a second tap does not repeat the sync.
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
			// Checked state uses list containment, which depends on TopicFolder equality.
			// isFolderSelected below compares by id instead.
			return getSubFolderList(TopicSubListFragment.this).contains(folder);
		}

		@Override
		public boolean isFolderSelected(TopicFolder folder) {
			// A folder counts as selected when any checked entry has the same id. Non-TopicFolder
			// and null entries are skipped.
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
			// Choice mode, meaning folders show check boxes, is enabled only for department
			// groups.
			return isDeptGroup(getGroup(TopicSubListFragment.this));
		}

		@Override
		public void onFolderChecked(TopicFolder folder, boolean isChecked) {
			// The sub-folder list and the parcelable cache are updated together so that both hold
			// the same checked folders.
			if (isChecked){
				if (null != folder) {
					getSubFolderList(TopicSubListFragment.this).add(folder);
					getParcelableCache(TopicSubListFragment.this).add(folder);
				}
			} else {
				// Unchecking matches by id, because the adapter may hand over a different instance
				// of the same folder.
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
			// Runs after every check change, including a no-op uncheck of a folder that was not in
			// the list.
			onSelectionChanged(TopicSubListFragment.this);
		}

		@Override
		public void onFolderMove(TopicFolder folder) {
			FolderCacheManager.moveFolder(getHostActivity(TopicSubListFragment.this), getGroup(TopicSubListFragment.this), getCurrentFolder(TopicSubListFragment.this), folder, getCourseGroupClassItem(TopicSubListFragment.this));
		}

		@Override
		public void onFolderClick(TopicFolder folder, View view) {
			// In batch editing, tapping an already checked folder only unchecks it. Tapping an
			// unchecked one opens it, just as outside batch editing.
			if (isBatchEditing(TopicSubListFragment.this)){
				// Rows without a view holder tag cannot be toggled and are ignored.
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
			// The swipe menu is closed before leaving so the row is not left open on return.
			topicFolderListItem.closeAnimated(true);
			startFolderEditActivity(TopicSubListFragment.this, false, folder);
		}

		@Override
		public void onFolderLongClick(TopicFolderListItem topicFolderListItem, TopicFolder folder) {
			refreshGroupData(TopicSubListFragment.this);
		}

		@Override
		public void onFolderDelete(TopicFolderListItem topicFolderListItem, final TopicFolder folder) {
			// The row is closed even when there is nothing to delete.
			topicFolderListItem.closeAnimated(true);
			if (folder == null) {
				return;
			}
			// When the group's getAddMem flag is 1, deletion is confirmed in a dialog and passes
			// mode 1. Otherwise the folder is deleted immediately with mode 0.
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
						// The dialog is dismissed before deleting so it does not stay on screen
						// while the delete runs.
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

	public Observer groupObserver = new Observer<TData<Group>>() {
		@Override
		public void onChanged(@Nullable TData<Group> groupTData) {
			if (groupTData != null) {
				// A result of 1 means the group data loaded: it replaces the current group and
				// redraws the header. A failure or a null payload falls back to refreshing the
				// folders only.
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
	public boolean enabled = true;
	public int cachePage = 0;
	public TopicReplyOrder replyOrder = new TopicReplyOrder();
	public GroupChangeListener groupNotifyListener = new GroupChangeListener() {
		@Override
		public void onGroupChanged(Group group, NotifyFrom from) {
			// Only changes coming from the group info screen replace the cached group. Other
			// sources are ignored here.
			if (from == NotifyFrom.GROUPINFO) {
				setGroup(TopicSubListFragment.this, group);
			}
		}
	};
	public TopicCallbackAdapter topicCallback = new TopicCallbackAdapter() {
		@Override
		public void onTopicNotify(Topic topic, NotifyFrom from) {
			if (from == NotifyFrom.TOPICBODY) {
				boolean needNotify = false;
				// Only the TOPICBODY source is handled. The pending list is updated first but
				// never sets needNotify, because only the displayed topic list drives a redraw.
				for (Topic vTopic : (List<Topic>) getPendingTopics(TopicSubListFragment.this)) {
					if (vTopic.getId() == topic.getId()) {
						// The praise count only moves when the praise flag actually flips. A
						// repeat notification with the same flag leaves the count unchanged and
						// just re-copies the flag.
						if (vTopic.getIsPraise() == 0 && topic.getIsPraise() == 1) {
		                    vTopic.setPraise_count(vTopic.getPraise_count() + 1);
		                } else if (vTopic.getIsPraise() == 1 && topic.getIsPraise() == 0) {
		                    // Clamped at zero. For example, a cached count of 0 with the flag
		                    // going from 1 to 0 would give -1, which is stored as 0.
		                    int praiseCount = vTopic.getPraise_count() - 1;
		                    vTopic.setPraise_count(praiseCount < 0 ? 0 : praiseCount);
		                }
						vTopic.setIsPraise(topic.getIsPraise());
						// Topic ids are treated as unique, so the search stops at the first match.
						break;
					}
				}
				// Same flip rules as the pending list above. Here a real change also marks the
				// adapter for a refresh.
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
				// The adapter is redrawn only when a praise flag flipped in the displayed list,
				// not on every notification.
				if (needNotify) {
					getAdapter(TopicSubListFragment.this).notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onToggleTopic(boolean add, NotifyFrom from, Topic eTopic) {
			if (from == NotifyFrom.TOPICBODY) {
				// Adding is de-duplicated by topic id rather than object identity. A topic already
				// shown with the same id is kept and the incoming one is dropped.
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
					// Removal is also by id, and only the first entry with that id is removed.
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

}
