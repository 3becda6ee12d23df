package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.widget.TopicListFooter;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TData;
import com.fanzhou.widget.PullToRefreshListView;

import app.core.AppConfig;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.cache.queue.LinkedQueue;
import app.api.ApiUrls2;
import app.cloud.upload.CloudChooseHelper;
import app.cloud.upload.DalneTiaSaver;
import app.flower.petal.UserFlowerManager;
import app.group.GroupChangeListener;
import app.group.GroupJoinEvent;
import app.group.TopicStateBus;
import e.g.u.v0.groupdb.TopInTopicCache;
import e.g.u.v0.groupdb.TopicListCacheDao;
import app.group.select.GroupNavigator;
import app.base.BaseFragment;
import topic.body.GroupJoiner;
import topic.body.JoinGroupPopup;
import app.live.player.LiveStatusFetcher;
import notice.folder.edit.NoticeListFragment;
import app.choice.BackHandler;
import app.core.mobile.search.SearchHistory;
import search.dao.SearchHistoryDao;
import com.android.common.utils.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TopicSubListFragment extends BaseFragment implements BackHandler {

    public static String sendNoticeLabel = "发通知";
    public static String checkInLabel = "发签到";
    public static String groupSettingLabel = "小组设置";
    public static String groupManageLabel = "小组管理";
    public static String groupDetailLabel = "小组详情";
    public static String createFolderLabel = "建文件夹";
    public static String batchEditLabel = "批量编辑";
    public static String forwardLabel = "转发";
    public static String dataManageLabel = "资料管理";
    public static String activityManageLabel = "活动管理";
    public static String groupChatRoomLabel = "小组群聊";
    public static String createGroupChatLabel = "发群聊";
    public static final int TYPE_FOLDER = 1;
    public static String groupStatsLabel = "小组统计";
    public static String statsLabel = "统计";
    public static String sortOption = "话题排序";

    public static final int REQUEST_CODE_FIVE = 5;
    public static final int REQUEST_CODE_SEVEN = 7;
    public static final int REQUEST_CODE_EIGHT = 8;
    public static final int REQUEST_CODE_TEN = 10;
    public static final int REQUEST_CODE_ADD_TOPIC = 65028;
    public static final int REQUEST_CODE_GROUP_ENTRY = 65452;

    public static final int FROM_TOPIC_LIST = 4;

    public static String groupChatLabel = "一键群聊";

    public TopicListFooter footer;
    public PullToRefreshListView listView;
    public UserFlowerManager flowerManager;
    public TopicSubListAdapter adapter;
    public View emptyView;
    public boolean searching;
    public boolean batchEditing;
    public RelativeLayout contentLayout;
    public String keyword;
    public int fromType;
    public TopicFolder currentFolder;
    public boolean groupLoaded;
    public LiveStatusFetcher liveStatusFetcher;
    public View loadingView;
    public long groupUpdateTime;
    public CourseGroupClassItem courseClassItem;
    public TopInTopicCache topInTopicCache;
    public TopicListCacheDao topicListCacheDao;
    public Activity activity;
    public Bundle arguments;
    public LinkedQueue<Group> groupCache;
    public Group group;
    public LoaderManager loaderManager;
    public boolean needRefresh;
    public View headerView;
    public View bottomView;
    public Button leftButton;
    public TextView titleView;
    public ViewTopicListFooter footerView;
    public ArrayList<Topic> topics = new ArrayList<>();
    public ArrayList<Topic> allTopics = new ArrayList<>();
    public ArrayList<Topic> deletedTopics = new ArrayList<>();
    public List<Topic> allTopics2 = new ArrayList<>();
    public List<Topic> recentTopics = new ArrayList<>();
    public int msgId = -1;
    public List<Topic> pendingTopics = new ArrayList<>();
    public boolean enabled = true;
    public int cachePage = 0;
    public TopicReplyOrder replyOrder = new TopicReplyOrder();
    public GroupChangeListener groupNotifyListener = new GroupChangeListener() {
        @Override
        public void onGroupChanged(Group group, NotifyFrom notifyFrom) {
            // Only group-info notifications replace the group. Changes from other sources are
            // ignored here.
            if (notifyFrom == NotifyFrom.GROUPINFO) {
                TopicSubListFragment.setGroup(TopicSubListFragment.this, group);
            }
        }
    };
    public List<TopicFolder> fixedFolders = new ArrayList<>();

    /**
     * Does nothing once the group is already joined (status_join 1). Otherwise, for entry type 9
     * the membership is confirmed through the group-entry request keyed by msgId, and nothing is
     * sent until msgId has been set from its default of -1. Every other entry type goes through
     * GroupJoiner.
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
                    // The new-topic button stays disabled while the join request runs, so a second
                    // join cannot start until onFinish turns it back on.
                    TopicSubListFragment.getNewTopicButton(TopicSubListFragment.this).setEnabled(false);
                    TopicSubListFragment.getProgressView(TopicSubListFragment.this).setVisibility(View.VISIBLE);
                }

                @Override
                public void onResult(TData<String> data) {

                }

                @Override
                public void onSuccess() {
                    // The local group is marked joined and its member count is raised by one, so
                    // the header shows the change before the group list reload at 179 returns.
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
                    // The join event is posted only when an item is selected. Its first argument
                    // is that index as a string, so an index of 3 becomes "3".
                    if (TopicSubListFragment.getSelectedIndex(TopicSubListFragment.this) != -1) {
                        EventBus.getDefault().post(new GroupJoinEvent(
                                "" + TopicSubListFragment.getSelectedIndex(TopicSubListFragment.this), 1));
                    }
                }

                @Override
                public void onJoinError(String error) {
                    // An empty server error falls back to the generic join-failure text, so the
                    // toast is never blank.
                    String msg = StringUtils3.isEmpty(error) ? "加入小组失败" : error;
                    ToastUtils2.show(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), msg);
                }

                @Override
                public void onFinish() {
                    TopicSubListFragment.getNewTopicButton(TopicSubListFragment.this).setEnabled(true);
                    TopicSubListFragment.getProgressView(TopicSubListFragment.this).setVisibility(View.GONE);
                }
            });
            joiner.requestJoin(headerView, fid, new JoinGroupPopup.JoinListener() {

                @Override
                public void onRequestStart() {

                }

                @Override
                public void onResult(TData<String> data) {

                }

                @Override
                public void onJoinSuccess(Group group, String msg) {
                    // Check 0 records that an application was sent and is waiting for approval;
                    // the user is not a member yet.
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

    /**
     * Labels are matched by exact string equality against the label fields above, so changing one
     * of those fields changes which menu text triggers the action. A label that matches nothing is
     * ignored. Group management and group detail both open the same group info page, and both
     * statistics labels open the rank page.
     */
    private void dispatchMenuAction(String item) {
        if (StringUtils3.equals(item, groupChatLabel)) {
            shareGroupToChat();
        } else if (StringUtils3.equals(item, sendNoticeLabel)) {
            sendNotice();
        } else if (StringUtils3.equals(item, createFolderLabel)) {
            startFolderEditActivity(true, currentFolder);
        } else if (StringUtils3.equals(item, groupSettingLabel)) {
            openProfileEditor();
        } else if (StringUtils3.equals(item, groupManageLabel)) {
            openGroupInfoByGroup();
        } else if (StringUtils3.equals(item, dataManageLabel)) {
            GroupNavigator.openResourceListFromActivity(TopicSubListFragment.this.getActivity(), group.getId(), group.getBbsid(), 0, 64172);
        } else if (StringUtils3.equals(item, activityManageLabel)) {
            openGroupMission();
        } else if (StringUtils3.equals(item, groupDetailLabel)) {
            openGroupInfoByGroup();
        } else if (StringUtils3.equals(item, groupChatRoomLabel)) {
            openChat(group.getGroupChatId());
        } else if (StringUtils3.equals(item, checkInLabel)) {
            openWebAppViewer();
        } else if (StringUtils3.equals(item, createGroupChatLabel)) {
            loadGroupTopicsById();
        } else if (StringUtils3.equals(item, groupStatsLabel) || StringUtils3.equals(item, statsLabel)) {
            openRankPage();
        } else if (StringUtils3.equals(item, forwardLabel)) {
            onAddClicked();
        } else if (StringUtils3.equals(item, batchEditLabel)) {
            openBatchEdit();
        } else if (StringUtils3.equals(item, sortOption)) {
            showOrderDialog();
        }
    }

    private void openNoticeUrl(String url) {
        // An empty URL is ignored, so no blank viewer is opened.
        if (StringUtils3.isEmpty(url)) return;
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setTitle(getString(com.elnoren.mobile.R.string.head_notice));
        params.setUseClientTool(1);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }

    private void uploadIntroImage(String path) {
        // The loader is destroyed before initLoader runs under the same id. Otherwise initLoader
        // would reuse the existing loader and ignore the new args and file.
        loaderManager.destroyLoader(65316);
        loadingView.setVisibility(View.VISIBLE);

        String url = ApiUrls2.updateCircleEndpoint();
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        HashMap<String, String> bodyParams = buildUploadParams();

        HashMap<String, File> fileParams = new HashMap<>();
        // The picked image is sent as the "introduce_imgs" part of the multipart upload. The text
        // fields come from buildUploadParams.
        fileParams.put("introduce_imgs", new File(path));
        ResultLoaderCallback callback = new ResultLoaderCallback(bodyParams, fileParams);
        loaderManager.initLoader(65316, args, callback);
    }

    /**
     * These static accessors let the adapter and callback classes call private members of this
     * fragment.
     */
    public static void accessClearUnreadInTopics(TopicSubListFragment fragment, Topic topic) {
        fragment.clearUnreadInTopics(topic);
    }

    public static void accessRefreshList(TopicSubListFragment fragment) {
        fragment.refreshList();
    }

    public static boolean isGroupLoaded(TopicSubListFragment fragment) {
        return fragment.groupLoaded;
    }

    public static List<TopicFolder> getFixedFolders(TopicSubListFragment fragment) {
        return fragment.fixedFolders;
    }

    public static void accessLoadTopicDetail(TopicSubListFragment fragment, Topic topic) {
        fragment.loadTopicDetail(topic);
    }

    public static void accessShowTopicOptions(TopicSubListFragment fragment, Topic topic) {
        fragment.showTopicOptions(topic);
    }

    public static void accessLoadTopicDetail3(TopicSubListFragment fragment, Topic topic) {
        fragment.loadTopicDetail3(topic);
    }

    public static void accessLoadTopicContent(TopicSubListFragment fragment, Topic topic) {
        fragment.loadTopicContent(topic);
    }

    public static void accessRemoveTopic(TopicSubListFragment fragment, Topic topic) {
        fragment.removeTopic(topic);
    }

    public static void accessLoadTopicStatus(TopicSubListFragment fragment, Topic topic) {
        fragment.loadTopicStatus(topic);
    }

    public static void accessForwardTopic(TopicSubListFragment fragment, Topic topic) {
        fragment.forwardTopic(topic);
    }

    public static Topic accessFindTopicInList(TopicSubListFragment fragment, Topic topic) {
        return fragment.findTopicInList(topic);
    }

    public static void accessLoadTopicDetail2(TopicSubListFragment fragment, Topic topic) {
        fragment.loadTopicDetail2(topic);
    }

    public static void accessRefreshTopic(TopicSubListFragment fragment, Topic topic) {
        fragment.refreshTopic(topic);
    }

    public static void accessPraiseTopic(TopicSubListFragment fragment, Topic topic) {
        fragment.praiseTopic(topic);
    }

    private void loadTopicDetail3(Topic item) {
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.destroyLoader(REQUEST_CODE_SEVEN);
        Bundle args = new Bundle();
        String url = ApiUrls2.topCancelUrl(item.getUuid(), item.getId());
        args.putString("url", url);
        loaderManager.initLoader(REQUEST_CODE_EIGHT, args, new CancelTopCallback(item));
    }

    /**
     * The recent list is searched first. The topics list is searched only when the id is not found
     * there. The replacement keeps the old item's read flag, so a refreshed topic does not become
     * unread again. Only the first match is replaced, and nothing is redrawn when there is no
     * match.
     */
    private void replaceTopicInLists(Topic item) {
        if (item == null) return;
        boolean flag = false;
        for (int i = 0; i < recentTopics.size(); i++) {
            Topic oldItem = recentTopics.get(i);
            if (oldItem.getId() == item.getId()) {
                recentTopics.remove(i);
                item.setAlreadlyRead(oldItem.getAlreadlyRead());
                recentTopics.add(i, item);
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
     * Receivers are fixed to this group alone. The tag "circleId" plus the group id (for example
     * "circleId42") scopes the notice to this group, and canChangeReceiver false stops the editor
     * from changing the recipients.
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

    /**
     * History is recorded only for a non-blank keyword when fromType is 1. The DAO is used on a
     * background thread. The host activity is checked first because the fragment may have been
     * detached by the time the thread runs. An existing entry for the same type and keyword has
     * its count raised and its time updated; otherwise a new entry starts at count 1.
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

    /**
     * Extra arguments for creating a notice are added only when needNew is true, and they lock the
     * receivers to this group. The same "circleId" tag is used for both listing and creating.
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

    public void setHeaderTitle(String title) {
        if (StringUtils3.isEmpty(title)) {
            title = "";
        }
        // For these entry types the title is prefixed with "[小组] ". targetLen is 2 + 3 = 5, which
        // is the length of "[", "小组", "]" and the space, so the span covers exactly that prefix.
        if (fromType == 7 || fromType == 8 || fromType == FROM_TOPIC_LIST) {
            titleView.setTextSize(17.0F);
            String content = "[小组] " + title;
            SpannableString spannableString = new SpannableString(content);
            int targetLen = "小组".length() + 3;
            spannableString.setSpan(new AbsoluteSizeSpan(DisplayUtils.dipToPx(activity, 13.0F)), 0, targetLen, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            setDescriptionText(spannableString.toString(), true);
            return;
        }
        setDescriptionText(title, false);
    }

    @Override
    public void onSearchKeyword(String keyword) {
        applyTopicFilter(keyword);
    }

    @Override
    public void onIntroImagePicked(String path) {
        uploadIntroImage(path);
    }

    /**
     * The loading view is shown only while enabled is still true, which is the first filter
     * request. enabled is then cleared, so later searches reload without showing it again. Only
     * when fromType is 1 does the list scroll back to the top.
     */
    public void applyTopicFilter(String keyword) {
        this.keyword = keyword;
        searching = true;
        if (enabled) {
            loadingView.setVisibility(View.VISIBLE);
        }
        enabled = false;
        loadTopicPage();
        if (fromType == 1) {
            listView.setSelection(0);
        }
    }

    public static void accessOpenAttachment(TopicSubListFragment fragment, View view, Topic topic, Attachment attachment) {
        fragment.openAttachment(view, topic, attachment);
    }

    public static void accessOpenFolder(TopicSubListFragment fragment, TopicFolder folder) {
        fragment.openFolder(folder);
    }

    public static void accessRequestJoinGroup(TopicSubListFragment fragment, String fid) {
        fragment.requestJoinGroup(fid);
    }

    public static void accessDispatchMenuAction(TopicSubListFragment fragment, String item) {
        fragment.dispatchMenuAction(item);
    }

    public static void accessHandleAnnouncementResult(TopicSubListFragment fragment, Result result) {
        fragment.handleAnnouncementResult(result);
    }

    public static void accessHandleTopicCount(TopicSubListFragment fragment, Result result) {
        fragment.handleTopicCount(result);
    }

    public static void accessHandleFolderListResult(TopicSubListFragment fragment, Result result) {
        fragment.handleFolderListResult(result);
    }

    public static void accessHandleDeleteFolderResult(TopicSubListFragment fragment, Result result) {
        fragment.handleDeleteFolderResult(result);
    }

    public static void accessHandleGroupInfoResult(TopicSubListFragment fragment, Result result) {
        fragment.handleGroupInfoResult(result);
    }

    public static void accessHandleUploadResult(TopicSubListFragment fragment, Result result) {
        fragment.handleUploadResult(result);
    }

    private void saveToDalneTia(final Attachment attachment) {
        CloudChooseHelper.chooseFolder(getContext(), new CloudChooseHelper.FolderChooseCallback() {
            @Override
            public void onChosen(DalneTiaFile1 file, DalneTiaFile1 parent) {
                DalneTiaSaver.getInstance(TopicSubListFragment.this.getContext())
                        .save(TopicSubListFragment.this.getContext(), attachment, file, parent, new DalneTiaSaver.SaveCallback() {
                            @Override
                            public void onResult(int code, String message) {
                                // The cloud save's message is shown whatever the result code.
                                ToastUtils2.show(TopicSubListFragment.this.getContext(), message);
                            }
                        });
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void loadTopicStatus(Topic item) {
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.destroyLoader(REQUEST_CODE_TEN);
        Bundle args = new Bundle();
        String url = ApiUrls2.choiceCancel(item.getUuid(), AccountManager.getInstance().getCurrentAccount().getPuid());
        args.putString("url", url);
        loaderManager.initLoader(REQUEST_CODE_TEN, args, new RemoveHighlightCallback(item));
    }

    /**
     * 将话题标记为已读
     */
    private void clearUnreadInTopics(Topic item) {
        // Only the first topic with a matching id is updated. The recent list is handled
        // separately by clearUnreadInRecent.
        for (Topic topic : topics
                ) {
            if (topic.getId() == item.getId()) {
                topic.setAlreadlyRead(0);
                break;
            }
        }
    }

    private void clearUnreadInRecent(Topic item) {
        for (Topic topic : recentTopics
                ) {
            if (item.getId() == topic.getId()) {
                topic.setAlreadlyRead(0);
                break;
            }
        }
    }

    private boolean canAddMember(Group group) {
        // Null-safe: a missing group or missing auth object means a member cannot be added. Only
        // an addMem value of exactly 1 grants it.
        return group != null && group.getGroupAuth() != null && group.getGroupAuth().getAddMem() == 1;
    }

    public static UserFlower accessFindUserFlower(TopicSubListFragment fragment, String id) {
        return fragment.findUserFlower(id);
    }

    public static void accessLoadUserFlowers(TopicSubListFragment fragment, String data) {
        fragment.loadUserFlowers(data);
    }

    public static void accessHandleJoinResult(TopicSubListFragment fragment, Result result) {
        fragment.handleJoinResult(result);
    }

    public static void accessHandleFlowerResult(TopicSubListFragment fragment, Result result) {
        fragment.handleFlowerResult(result);
    }

    /**
     * The entry loader is recreated so each call uses its own msgId and type. Both are sent as
     * strings, so msgId 12 and type 1 become "12" and "1".
     */
    private void loadGroupEntry(int msgId, int type) {
        loaderManager.destroyLoader(REQUEST_CODE_GROUP_ENTRY);
        String url = ApiUrls2.groupEntryUrl(getActivity(), "" + msgId, "" + type);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(REQUEST_CODE_GROUP_ENTRY, args, new GroupEntryCallback(null));
    }

    /**
     * Each list has at most its first matching topic removed, with the loop stopping right after
     * removal so the index shift does not matter. The adapter is redrawn even when no topic
     * matched.
     */
    private void removeTopicById(long topicId) {
        for (int i = 0; i < topics.size(); i++) {
            Topic topic = topics.get(i);
            if (topic.getId() == topicId) {
                topics.remove(topic);
                break;
            }
        }
        for (int i = 0; i < recentTopics.size(); i++) {
            Topic topic = recentTopics.get(i);
            if (topic.getId() == topicId) {
                recentTopics.remove(topic);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    // a topic with many images viewed over mobile data while the traffic-saving flag is on
    private boolean needsMobileDataWarning(Topic topic) {
        if (topic == null) {
            return false;
        }
        List<TopicImage> images = topic.getContent_imgs();
        return images != null && images.size() >= 9 && !NetworkUtils.isWifi(activity)
                && NetworkUtils.isConnected(activity) && AppConfig.saveTrafficMode;
    }

    private void handleResultStatus(Result result) {
        DataParser.parseResultStatus(activity, result);
    }

    private void refreshTopic(Topic item) {
        openTopicDetail(item, true);
    }

    private void praiseTopic(Topic item) {
        // allTopics2 holds topics whose praise request has already been started. A second tap on
        // the same id returns without sending, and the synchronized block keeps the check and the
        // add atomic. This code never removes an entry, so a topic cannot be praised again through
        // this path once it is listed.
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
            // An isPraise value of 0 sends an add-praise request; any other value sends a cancel.
            // Both are sent for the current account's puid.
            String addr = item.getIsPraise() == 0 ? ApiUrls2.addPraise(item.getUuid(), AccountManager
                    .getInstance().getCurrentAccount().getPuid()) : ApiUrls2.getCancelPraiseUrl(item.getUuid(), AccountManager
                    .getInstance().getCurrentAccount().getPuid());
            // Loader 1 is shared by all praise requests. It is destroyed first so that initLoader
            // takes the new URL instead of returning the previous loader.
            loaderManager.destroyLoader(1);
            // The topic-list change is flagged before the request completes, so other screens
            // refresh even if they read the flag early.
            TopicStateBus.getInstance().setChanged(true, NotifyFrom.TOPICLIST);

            Bundle args = new Bundle();
            args.putString("url", addr);
            loaderManager.initLoader(1, args, new PraiseLoaderCallback(item));
        }
    }
}
