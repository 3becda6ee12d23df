package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.cache.queue.ParcelableQueue;
import app.choice.BackHandler;
import app.group.TopicStateBus;
import app.base.BaseFragment;
import e.g.u.v0.groupdb.TopInTopicCache;
import app.group.select.TopicManager;
import app.user.profile.UserNameChecker;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.to.TData;
import com.fanzhou.widget.PullToRefreshListView;
import java.util.ArrayList;
import java.util.List;

public class TopicSubListFragment extends BaseFragment implements BackHandler {
    public static final int REQUEST_CODE_ADD_TOPIC = 65028;
    public static final int CANCEL_TOP_LOADER_ID = 8;

    public LinearLayout footerLayout;
    public Button leftButton;
    public ImageView headerImage;
    public RelativeLayout contentLayout;
    public TextView emptyText;
    public View emptyView;
    public ImageView errorImage;
    public View loadingView;
    public TopicSubListAdapter adapter;
    public PullToRefreshListView listView;
    public boolean needRefresh;
    public View emptyListView;
    public boolean isGroupLoaded;
    public boolean allLoaded;
    public ImageView scrollTopButton;
    public int fromType;
    public TopicFolder currentFolder2;
    public String lastValue = "";

    public UserAuth userAuth;

    public Group group;

    public ArrayList<Topic> topics = new ArrayList<>();

    public List<Topic> pendingTopics = new ArrayList<Topic>();

    public PopupWindow popupWindow;

    public ParcelableQueue<Parcelable> parcelableCache;
    public TopInTopicCache cacheManager;
    public List<String> segWords = new ArrayList<>();
    public Activity activity;



    // 加入小组
    public class JoinGroupCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
        @Override
        public Loader<TData<String>> onCreateLoader(int loaderId, Bundle args) {
            // Each callback builds a loader only for its own id: 4 for join, 9 for add, 10 for
            // remove, 7 for top, 8 for cancel-top and 1 for praise. Any other id yields null.
            if (loaderId == 4) {
                return new DepDataLoader<String>(getHostActivity(TopicSubListFragment.this), args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            // The loader is destroyed first so that joining again restarts the request instead of
            // redelivering this result.
            getLoaderManager5(TopicSubListFragment.this).destroyLoader(4);
            getProgressView(TopicSubListFragment.this).setVisibility(View.GONE);
            // A result of 1 means the join succeeded. The local group is marked as joined and its
            // member count is raised by one, with no reload from the server. The user then goes
            // straight to topic creation.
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
            // On success this repeats the hide already done above. On failure it is the second
            // hide, so the progress view is hidden on both paths.
            getProgressView(TopicSubListFragment.this).setVisibility(View.GONE);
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

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            getLoaderManager5(TopicSubListFragment.this).destroyLoader(9);
            getProgressView(TopicSubListFragment.this).setVisibility(View.GONE);
            if (data.getResult() == 1) {
                topic.setChoice(1);
                TopicManager.getInstance().updateTopic(topic);
                // The first argument mirrors the new choice flag: 1 here, and 0 in the remove
                // path.
                loadPageAt(TopicSubListFragment.this, 1, topic.getId());
                String message = data.getMsg();
                // The server message is shown when there is one. An empty or missing message falls
                // back to the local string.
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

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            getLoaderManager5(TopicSubListFragment.this).destroyLoader(10);
            getProgressView(TopicSubListFragment.this).setVisibility(View.GONE);
            if (data.getResult() == 1) {
                topic.setChoice(0);
                loadPageAt(TopicSubListFragment.this, 0, topic.getId());
                TopicManager.getInstance().updateTopic(topic);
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

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            getLoaderManager5(TopicSubListFragment.this).destroyLoader(7);
            getProgressView(TopicSubListFragment.this).setVisibility(View.GONE);
            if (data.getResult() == 1) {
                topic.setTop(1);
                String message = data.getMsg();
                if (StringUtils3.isEmpty(message)) {
                    message = "置顶成功";
                }
                ToastUtils2.show(getHostActivity(TopicSubListFragment.this), message);
                // The pending list only matters outside list mode 1. There the topic is pushed to
                // the front unless an entry with the same id is already present, which keeps the
                // list free of duplicates.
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
                // the list entry, not the callback's topic, is passed to syncTopic. Only the first
                // id match is updated.
                for (int i = 0; i < getTopicList(TopicSubListFragment.this).size(); i++) {
                    Topic customTopic = (Topic) getTopicList(TopicSubListFragment.this).get(i);
                    if (customTopic.getId() == topic.getId()) {
                        customTopic.setTop(1);
                        Topic t = findCachedTopic(TopicSubListFragment.this, customTopic);
                        if(t != null){
                            t.setTop(1);
                        }
                        syncTopic(TopicSubListFragment.this, customTopic);

                        // In list mode 1, top topics are tracked through TopicManager instead of
                        // the pending list.
                        if (getListMode(TopicSubListFragment.this) == 1) {
                            TopicManager.getInstance().addTopTopic(customTopic);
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
            if (id == CANCEL_TOP_LOADER_ID) {
                return new DepDataLoader<String>(getHostActivity(TopicSubListFragment.this), args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            // Before touching the list, the loader is destroyed, so a later restart with the same
            // id runs a fresh request instead of handing back this cached result.
            getLoaderManager5(TopicSubListFragment.this).destroyLoader(CANCEL_TOP_LOADER_ID);
            getProgressView(TopicSubListFragment.this).setVisibility(View.GONE);
            if (data.getResult() == 1) {
                topic.setTop(0);
                String message = data.getMsg();
                if (StringUtils3.isEmpty(message)) {
                    message = "取消置顶成功";
                }
                ToastUtils2.show(getHostActivity(TopicSubListFragment.this), message);
                if (getListMode(TopicSubListFragment.this) != 1) {
                    // The index is not stepped back after a removal, so the element that slides
                    // into slot j is skipped. Duplicate ids in the pending list can therefore
                    // survive one pass.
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
                        Topic t = findCachedTopic(TopicSubListFragment.this, topic1);
                        if(t != null){
                            t.setTop(0);
                        }
                        syncTopic(TopicSubListFragment.this, topic1);
                        if (getListMode(TopicSubListFragment.this) == 1) {
                            TopicManager.getInstance().removeTopTopic(topic1);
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

    // 点赞的回调
    public class PraiseCallback implements LoaderManager.LoaderCallbacks<TData<PraiseResult>> {
        public Topic topic;

        public PraiseCallback(Topic topic) {
            this.topic = topic;
        }

        @Override
        public Loader<TData<PraiseResult>> onCreateLoader(int id, Bundle args) {
            if (id == 1) {
                return new DepDataLoader<PraiseResult>(getHostActivity(TopicSubListFragment.this), args, PraiseResult.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(
                Loader<TData<PraiseResult>> loader, TData<PraiseResult> data) {
            getLoaderManager5(TopicSubListFragment.this).destroyLoader(1);
            // Any entry for this topic is dropped from the displayed list by id before the result
            // is checked, so it leaves that list whether the request succeeded or failed. Only the
            // first match is removed.
            for (int i = 0; i < getDisplayedTopics(TopicSubListFragment.this).size(); i++) {
                Topic topic = (Topic) getDisplayedTopics(TopicSubListFragment.this).get(i);
                if (this.topic.getId() == topic.getId()) {
                    getDisplayedTopics(TopicSubListFragment.this).remove(i);
                    break;
                }
            }

            if (data.getResult() == 1) {
                // The server reply only confirms that the toggle happened. The new state is
                // inferred by flipping the local flag. For example, isPraise 0 with count 5
                // becomes isPraise 1 with count 6, and the reverse subtracts 1. If the local flag
                // was already stale, the count drifts.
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

                syncTopic(TopicSubListFragment.this, this.topic);

                // This uses the loop variable's type but refers to the field here, because the
                // loop's local "topic" is out of scope. Both calls therefore report this.topic.
                TopicStateBus.getInstance().notifyTopicChanged(topic,NotifyFrom.TOPICLIST);
                TopicManager.getInstance().updatePraise(topic.getUuid(),topic.getIsPraise(),"");
            } else {
                String message = data.getErrorMsg();
                if (StringUtils3.isEmpty(message)) {
                    message = "点赞失败";
                }
                ToastUtils2.show(getHostActivity(TopicSubListFragment.this), message);
            }
            // The load-state reset is sent on both success and failure, so listeners always leave
            // their loading state.
            TopicStateBus.getInstance().notifyLoadState(false,NotifyFrom.TOPICLIST);
        }

        @Override
        public void onLoaderReset(Loader<TData<PraiseResult>> loader) {
        }
    }

    public final class RefreshListener implements PullToRefreshListView.OnRefreshListener {
        @Override
        public void onRefresh() {
            // With no current folder, the group is reloaded for the current account. Inside a
            // folder, the last read time is the larger of the time passed in the arguments and the
            // stored update time for that folder.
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
            // A zero value means no read time was found, so the current time is used as the
            // baseline.
            if (0 == getLastReadTime(TopicSubListFragment.this)) {
                setLastReadTime(TopicSubListFragment.this, System.currentTimeMillis());
            }
            setNeedRefresh(TopicSubListFragment.this, true);
            // While more pages are loading and a group is present, the list is refreshed without
            // the full topic reload.
            if (isLoadingMore(TopicSubListFragment.this) && null != getGroup(TopicSubListFragment.this)) {
                refreshTopicList(TopicSubListFragment.this, false);
            } else {
                refreshTopics(TopicSubListFragment.this);
            }

        }
    }

    public final class ActionClickListener implements View.OnClickListener {
        public ActionClickListener() {
        }

        @Override
        public void onClick(View v) {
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
                // Creating a topic is only allowed for joined members, where status_join is 1. It
                // also requires a complete user name, and returns early when that check fails.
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
                // The layout is made unclickable before the toggle, to block repeated taps while a
                // praise request is in flight.
                getLoadingLayout(TopicSubListFragment.this).setClickable(false);
                togglePraiseStatic(TopicSubListFragment.this);
            } else if (v.getId() == R.id.tvAddGroup) {
                joinGroup(TopicSubListFragment.this, null);
            } else if (v.getId() == R.id.btnRight) {
                if (isSelecting(TopicSubListFragment.this)) {
                    // New topics and folders are merged only when they are non-null and non-empty,
                    // and then the folders are reloaded.
                    if (getNewTopics(TopicSubListFragment.this) != null && getNewTopics(TopicSubListFragment.this).size() > 0) getSelectedTopics(TopicSubListFragment.this).addAll(getNewTopics(TopicSubListFragment.this));
                    if (getNewFolders(TopicSubListFragment.this) != null && getNewFolders(TopicSubListFragment.this).size() > 0) getSubFolderList(TopicSubListFragment.this).addAll(getNewFolders(TopicSubListFragment.this));
                    reloadFolders(TopicSubListFragment.this);
                }
            }
        }
    }

}
