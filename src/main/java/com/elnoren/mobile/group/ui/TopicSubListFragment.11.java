package com.elnoren.mobile.group.ui;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupPraiseResult;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.group.TopTopicList;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.module.TopicOffsetData;
import com.elnoren.mobile.group.module.TopicOffsetListData;
import com.elnoren.mobile.group.viewmodel.GroupModel;
import com.elnoren.mobile.group.widget.TopicListFooter;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.loader.MsgLoader;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.SimpleData;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.to.TData;
import com.fanzhou.to.TMsg;
import com.fanzhou.widget.PullToRefreshListView;
import com.google.common.reflect.TypeToken;

import app.core.data.source.ItemSource;
import contact.repository.CacheManager;
import app.group.GroupJoinEvent;
import app.base.BaseFragment;
import e.g.u.v0.groupdb.TopInTopicCache;
import e.g.u.v0.groupdb.TopicListCacheDao;
import app.group.select.TopicManager;
import app.core.main.navigation.BackController;
import app.choice.BackHandler;
import app.core.main.update.UpdateNotifier;
import json.JsonParser;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 讨论列表
 */
public class TopicSubListFragment extends BaseFragment implements BackHandler {

    public final static int REQUEST_CODE_ADD_TOPIC = 0xfe04;
    public final static int REQUEST_CODE_EDIT_TOPIC = 65446;
    public final static int REQUEST_CODE_REPORT_TOPIC = 65297;
    public final static int REQUEST_CODE_SET_TOP = 65298;
    public final static int REQUEST_CODE_SHARE_TOPIC = 65447;

    public static final int LIST_TYPE_FOLDER = 2;

    public PullToRefreshListView listView;
    public TopicSubListAdapter adapter;
    public ArrayList<Topic> topics = new ArrayList<Topic>();

    public OperationAuth operationAuth;
    public RelativeLayout contentLayout;
    public View headerView;

    public List<Topic> allTopics2 = new ArrayList<Topic>();
    public List<Topic> recentTopics = new ArrayList<Topic>();
    public List<String> segWords = new ArrayList<String>();
    public ArrayList<TopicFolder> folders = new ArrayList<TopicFolder>();
    public ArrayList<TopicFolder> folderList = new ArrayList<TopicFolder>();

    public View emptyView;
    public View call_init_bottom;
    public View tips_layout;

    public final static int LOAD_TYPE_FIRST = 1;

    public int pageIndex = 0;

    public String lastValue = "";

    public Button leftButton;
    public List<Group> groupList = new ArrayList<Group>();

    public List<Topic> pendingTopics = new ArrayList<Topic>();
    public boolean needRefresh;
    public Activity activity;
    public TopicFolder currentFolder;

    public int fromType;
    public Group group;
    public boolean enabled = true;

    public TopInTopicCache cacheManager;
    public TopicListCacheDao cacheManager2;
    public int cachePage = 0;

    public long groupUpdateTime;

    public TopicReplyOrder replyOrder = new TopicReplyOrder();

    public TopicListFooter footer;
    public LinearLayout bottomBar;
    public UserAuth userAuth;
    public int currentPosition;
    public GroupModel groupModel;
    public ItemSource<Group> groupSource;
    public boolean isFirst;
    public List<TopicFolder> folderPath = new ArrayList<TopicFolder>();

    /**
     * Maps the server result code into Result status: 1 takes msg, -1 and any other code take
     * errorMsg and become -1 or 0. A null context or a parse error yields status 0. A null parse
     * result leaves status untouched.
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
     * 解析置顶话题，isCache 为 true 时解析缓存的 json，否则使用网络结果并写入缓存
     */
    private void loadTopics(String json, Result result, boolean isCache) {
        TopTopicList topList = null;
        if (isCache) {
            // The cached json is the raw text of an earlier network Result, so it is parsed back
            // through the same Result<TopTopicList> wrapper.
            Result r = (Result) JsonParser.getInstance().fromJson(json, new TypeToken<Result<TopTopicList>>() {
            }.getType());
            if (r != null) {
                topList = (TopTopicList) r.getData();
            }
        } else {
            topList = (TopTopicList) result.getData();
            if (!TextUtils.isEmpty(result.getRawData()) && group != null && currentFolder != null && fromType != 1) {
                cacheManager.saveCache(group.getId(), group.getId(), 1, AccountManager.getInstance().getCurrentAccount().getPuid(), result.getRawData(), currentFolder.getFolder_uuid());
            }
        }
        List<Topic> topList1 = null;
        if (topList != null) {
            topList1 = topList.getList();

            for (Topic topic : topList1) {
                // Topics from the current account never get the read mark: a match on either puid
                // or uid skips them. Only topics created at or after groupUpdateTime are marked.
                if (topic.getCreate_time() >= groupUpdateTime && !StringUtils3.isEqual(topic.getCreate_puid(), AccountManager.getInstance().getCurrentAccount().getPuid()) && !StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getUid(), topic.getCreaterId() + "")) {
                    topic.setAlreadlyRead(1);
                }
            }
        }
        // Cleared even when the new list is null, so a failed parse leaves no top topics instead
        // of stale ones.
        if (recentTopics != null && recentTopics.size() > 0) {
            recentTopics.clear();
        }
        if (topList1 != null) {
            recentTopics.addAll(topList1);
        }
        adapter.notifyDataSetChanged();

        if (!isCache) {
            loadTopicPage();
        } else {
            loadCachedTopics();
        }
    }

    public static void toggleSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Only types 29, 18, 38 and 26 count as special; every other type returns false.
     */
    private boolean isSpecialType(int type) {
        return type == 29 || type == 18 || type == 38
                || type == 26;
    }

    @Override
    public void onLeave() {
    }

    @Override
    public void setBackController(BackController controller) {
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    /**
     * Handles loader 1, the paged topic list. On success it caches the raw page, merges the
     * topics, updates the footer and records the read time. On failure it shows the empty view
     * only when nothing is listed yet.
     */
    private void onTopicListLoaded(int id, Result result) {
        if (listView.isRefreshing()) {
            listView.onRefreshComplete();
        }
        call_init_bottom.setVisibility(View.GONE);
        if (result.getStatus() == 1) {
            TopicOffsetListData topicListData = (TopicOffsetListData) result
                    .getData();
            TopicOffsetData topicData = topicListData.getData();

            // Pages are cached only when there is raw data, a group and a folder, and fromType is
            // not 1. fromType 1 results never touch the cache. The top-topic save in loadTopics
            // uses the same rule.
            if (!TextUtils.isEmpty(result.getRawData()) && group != null && currentFolder != null && fromType != 1) {
                cacheManager2.saveCache(group.getId(), group.getId(), cachePage, AccountManager.getInstance().getCurrentAccount().getPuid(), result.getRawData(), currentFolder.getFolder_uuid());
            }

            List<String> segWordList = topicData.getSegWords();
            segWords.clear();
            if (segWordList != null) {
                segWords.addAll(segWordList);
            }

            // getUserAuth() is dereferenced with no null check, so a successful response must
            // always carry user auth.
            operationAuth = topicData.getUserAuth().getOperationAuth();
            userAuth = topicData.getUserAuth();

            List<Topic> tempList = topicData.getList();

            int topicCount = topicData.getAllCount();
            // group is dereferenced here with no check, unlike the guarded cache write above. A
            // successful list load assumes group is set.
            group.setTopic_Count(topicCount);

            int lastPage = topicData.getLastPage();
            // A forced refresh or an empty lastValue (no cursor yet, so this is the first page)
            // replaces the list. Any other case appends, so a page that arrives twice would list
            // its topics twice.
            if (needRefresh || StringUtils3.isEmpty(lastValue)) {
                topics.clear();
                topics.addAll(topicData.getList());
            } else {
                topics.addAll(tempList);
            }

            // cachePage is the key for the next page written by cacheManager2. It moves forward
            // only on success, so after pages 0, 1 and 2 are stored it is 3.
            cachePage++;

            // This cursor is what lets the next response append instead of replace. A null or
            // empty value from the server sends the next load back to the replace branch.
            lastValue = topicData.getLastValue();

            List<TopicFolder> folderList = topicData.getFolder_list();

            // fromType 1 keeps its folders in folderList; every other fromType uses folders. The
            // two lists are never filled from the same response.
            if (fromType == 1) {
                this.folderList.clear();
                this.folderList.addAll(folderList);
            } else {
                this.folders.clear();
                this.folders.addAll(folderList);
            }

            // lastPage 1 marks the final page. If the merged list is still empty, loading is
            // turned off with no "no more" footer. An earlier page that returns zero items shows
            // the empty footer instead.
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

            // With no folder the time is saved as the whole group's topic time; otherwise it is
            // saved per folder id. The same timestamp is used for both paths.
            if (currentFolder == null) { // 全部话题列表
                GroupManager.getInstance(activity).saveTopicTime(activity,
                        group.getId(), time);
            } else { // 记录对应文件夹的最后操作时间
                TopicManager.getInstance().saveFolderTime(activity, "" + currentFolder.getId(),
                        group.getId(), "uid",
                        time);
            }

            GroupManager.getInstance(getActivity()).markRead(group.getId());

            removeAttachments(tempList);

            refreshHeaderView();
            refreshFolderView();
            updateActionViews();

            // Only a positive update_time replaces the group's last update time, and never when
            // fromType is 1. A zero or missing value leaves the earlier time as it was.
            if (topicListData.getData().getUpdate_time() > 0 && fromType != 1) {
                group.setLastUpdateTime(topicListData.getData().getUpdate_time());
            }
        } else {
            // On failure topics already shown stay on screen. The empty view and its tap-to-retry
            // appear only when nothing is listed.
            if (topics == null || topics.size() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        accessListView(TopicSubListFragment.this).startRefresh();
                    }
                });
            }

            String error = result.getMessage();
            if (StringUtils3.isBlank(error)) {
                error = activity.getString(R.string.exception_data_get_error);
            }
            ToastUtils2.showText(getActivity(), error);
        }
        // Cleared on both success and failure, so a forced refresh applies to one response only.
        needRefresh = false;
    }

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
                    // Only id 65316 puts the multipart field and file maps into args. args must
                    // therefore be non-null for this id.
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
            int id = loader.getId();
            accessLoadingView(TopicSubListFragment.this).setVisibility(View.GONE);
            // Each loader is destroyed as it finishes, so the same id can start again on the next
            // request and an old result is not delivered a second time.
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

    public class JoinGroupLoaderCallback implements
            LoaderManager.LoaderCallbacks<TData<ResponseResult>> {

        public JoinGroupLoaderCallback() {
        }

        @Override
        public Loader<TData<ResponseResult>> onCreateLoader(int id, Bundle args) {
            Loader<TData<ResponseResult>> loader = null;
            switch (id) {
                case 65452:
                    loader = new DepDataLoader<>(accessActivity(TopicSubListFragment.this), args, ResponseResult.class);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TData<ResponseResult>> loader,
                                   TData<ResponseResult> result) {
            // A successful join marks the group joined and adds one to the member count on the
            // spot. It also reloads the group list and posts a GroupJoinEvent so other screens
            // update.
            accessLoaderManager(TopicSubListFragment.this).destroyLoader(65452);
            if (result.getResult() == 1) {
                EventBus.getDefault().post(new GroupJoinEvent("" + accessGroupId(TopicSubListFragment.this), 1));

                accessGroup(TopicSubListFragment.this).setStatus_join(1);
                accessGroup(TopicSubListFragment.this)
                        .setMem_count(accessGroup(TopicSubListFragment.this).getMem_count() + 1);
                accessUpdateJoinState(TopicSubListFragment.this);
                ToastUtils2.showText(accessActivity(TopicSubListFragment.this), "成功加入小组");
                GroupManager.getInstance(accessActivity(TopicSubListFragment.this))
                        .loadGroups((FragmentActivity) accessActivity(TopicSubListFragment.this),
                                GroupManager.LoadMode.REFRESH);
                refreshDisplayedList(TopicSubListFragment.this);
            } else {
                String error = result.getErrorMsg();
                if (StringUtils3.isBlank(error)) {
                    error = "加载失败";
                }
                ToastUtils2.showText(accessActivity(TopicSubListFragment.this), error);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<ResponseResult>> loader) {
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
                    loader = new DepDataLoader<>(accessActivity(TopicSubListFragment.this), args, String.class);
                    break;
                default:
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader,
                                   TData<String> result) {
            accessLoaderManager(TopicSubListFragment.this).destroyLoader(5);
            accessLoadingView(TopicSubListFragment.this).setVisibility(View.GONE);
            if (result.getResult() == 1) {
                // After a delete succeeds the topic is dropped from TopicManager and the whole
                // CacheManager cache is cleared before the list row is removed.
                TopicManager.getInstance().removeTopic(topic);

                CacheManager.getInstance().clear();

                ToastUtils2.showText(accessActivity(TopicSubListFragment.this), result.getMsg());
                accessRemoveTopic(TopicSubListFragment.this, topic);
            } else {
                String error = result.getErrorMsg();
                if (StringUtils3.isBlank(error)) {
                    error = "抱歉，话题删除失败~~(>_<)~~，请稍后再试";
                }
                ToastUtils2.showText(accessActivity(TopicSubListFragment.this), error);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }
    }

    public class AdapterUpdateListener implements UpdateNotifier.UpdateObserver {

        @Override
        public void onUpdate() {
            accessAdapter(TopicSubListFragment.this).notifyDataSetChanged();
        }
    }

    public final class NewestTopicLoaderCallback implements LoaderManager.LoaderCallbacks<TMsg<DynamicDataInfo>> {
        public String topicId;

        public NewestTopicLoaderCallback(String topicId) {
            this.topicId = topicId;
        }

        @Override
        public Loader<TMsg<DynamicDataInfo>> onCreateLoader(int id, Bundle args) {
            if (id == 19) {
                return new MsgLoader<DynamicDataInfo>(accessActivity(TopicSubListFragment.this), args, DynamicDataInfo.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<DynamicDataInfo>> loader, TMsg<DynamicDataInfo> result) {
            accessLoaderManager(TopicSubListFragment.this).destroyLoader(19);
            if (result.getResult() == 1) {
                // A success with no payload is ignored, and the newest topic is left unchanged.
                DynamicDataInfo info = result.getMsg();
                if (info == null) {
                    return;
                }
                Topic4Newest newestTopic = info.getTopic();
                updateNewestTopic(TopicSubListFragment.this, newestTopic);
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<DynamicDataInfo>> arg0) {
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
                    loader = new DepDataLoader<>(accessActivity(TopicSubListFragment.this), args, GroupPraiseResult.class);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TData<GroupPraiseResult>> loader,
                                   TData<GroupPraiseResult> result) {
            accessLoaderManager(TopicSubListFragment.this).destroyLoader(65330);
            accessLoadingView(TopicSubListFragment.this).setVisibility(View.GONE);
            // The praise view is made clickable again on both outcomes, so a failed request never
            // leaves it disabled.
            accessPraiseLayout(TopicSubListFragment.this).setClickable(true);
            if (result.getResult() == 1) {
                String message = result.getMsg();
                if (StringUtils3.isBlank(message)) {
                    // The message is chosen before isPraise is flipped, so a current value of 0
                    // means this action was a like.
                    message = accessGroupPraise(TopicSubListFragment.this).getIsPraise() == 0 ? "亲，点赞成功啦" : "亲，取消赞成功啦";
                }
                // The praise state is toggled locally, 0 becoming 1 and any non-zero value
                // becoming 0. The count is then taken from the server, not computed.
                accessGroupPraise(TopicSubListFragment.this)
                        .setIsPraise(accessGroupPraise(TopicSubListFragment.this).getIsPraise() != 0 ? 0 : 1);
                accessGroupPraise(TopicSubListFragment.this).setPraise_count(result.getData().getCount());
                accessUpdatePraiseView(TopicSubListFragment.this);
                ToastUtils2.showText(accessActivity(TopicSubListFragment.this), message);
            } else {
                String error = result.getErrorMsg();
                if (StringUtils3.isBlank(error)) {
                    error = accessGroupPraise(TopicSubListFragment.this).getIsPraise() == 0 ? "亲，点赞失败了" : "亲，取消赞失败了";
                }
                ToastUtils2.showText(accessActivity(TopicSubListFragment.this), error);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<GroupPraiseResult>> loader) {

        }
    }

    public class RefreshHandler extends Handler {
        public static final int MSG_REFRESH = 0;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    accessAdapter(TopicSubListFragment.this).notifyDataSetChanged();
                    accessAdapter(TopicSubListFragment.this).notifyDataSetChanged();
                    break;
            }
        }
    }
}
