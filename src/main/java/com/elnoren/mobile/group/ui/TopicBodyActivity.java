/*
 * Shows one topic's body, loading it along a path chosen by the int "from" in the intent's "args"
 * bundle: by data id through TopicRecycleViewModel, by uuid through a Loader, a reply-position
 * lookup followed by the ViewModel load, an offline read from TopicBodyCacheDao, or a plain
 * TopicDetailViewModel load. A Topic left in TempDataCache under "topic" overrides the ids taken
 * from the arguments. Each path stores the body in TempDataCache under "topicBody", sets
 * contentType from the body's rich-text fields, and calls replaceContentFragment, which shows
 * TopicBodyFragment2 for rich text and TopicBodyFragment otherwise. The plain ViewModel path also
 * writes the body to the offline cache when a group is known. On back, the shown fragment's state
 * is packed into the activity result.
 */
package com.elnoren.mobile.group.ui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import com.android.common.utils.NetworkUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ReplyPosition;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.bean.GroupInTopicCache;
import com.elnoren.mobile.group.branch.TopicRecycleList;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.mobile.group.viewmodel.TopicRecycleViewModel;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.to.TData;

import app.lifecycle.BaseActivity;
import app.api.ApiUrls2;
import app.iclass.sync.TempDataCache;
import e.g.u.v0.groupdb.TopicBodyCacheDao;
import topic.body.TopicBodyFragment;
import topic.body.TopicBodyFragment2;
import app.base.BaseFragment;
import json.JsonParser;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.util.HashMap;

public class TopicBodyActivity extends BaseActivity {

    //res
    public final static int TOPIC_BODY_LOADER_ID = 0xff00;
    /**
     * The two ids must differ, because LoaderManager keeps one loader per id and both loaders can
     * be managed here.
     */
    public final static int REPLY_POSITION_LOADER_ID = 12;
    /**
     * Key of the Bundle extra, used both for the incoming arguments and for the result intent
     * built in onBackPressed.
     */
    public final static String ARGS_KEY = "args";

    //data
    private TopicDetailViewModel topicDetailViewModel;
    private TopicRecycleViewModel topicRecycleViewModel;
    private Bundle arguments;
    private long topicId;
    private String uuid;
    /**
     * Picks the load path in onCreate: 18, 19 and 3 each have their own path. 3 also makes the
     * body observers copy the reply-position values into the arguments.
     */
    private int from;
    private int replyId;
    private int msgId;
    /**
     * record, allCount and rootId are filled only by ReplyPositionLoaderCallbacks and are read
     * only when from is 3.
     */
    private int record;
    private int clientType;
    private int allCount;
    private long rootId;
    private long dataId;
    /**
     * 0 selects the HTML fragment and 1 the rich-text fragment. It stays 0 when a load returns no
     * data.
     */
    private int contentType;
    //view
    private View loadingView;
    //fragment
    private BaseFragment contentFragment;
    //loader
    private LoaderManager loaderManager;
    //cache
    private TopicBodyCacheDao groupCacheManager;
    /**
     * Comes from "groupInfo". When it is null, nothing is saved to the offline cache and the
     * offline branch in onCreate is skipped.
     */
    private Group group;
    //live data
    private LiveData<TData<TopicBody>> topicBodyLiveData;
    private LiveData<TData<TopicRecycleList>> recycleListLiveData;
    private LiveData<TData<TopicBody>> bodyLiveData;
    /**
     * Kept in a field so that replaceContentFragment can detach it once the fragment is built.
     */
    private Observer topicBodyObserver = new Observer<TData<TopicBody>>() {
        @Override
        public void onChanged(@Nullable TData<TopicBody> response) {
            // Only result 1 counts as success. Any other value shows the error message and closes
            // the screen.
            if (response.getResult() == 1) {
                if (response.getData() != null) {
                    //html内容
                    if (TextUtils.isEmpty(response.getData().getRtf_content()) && response.getData().getIsRtf() != 1) {
                        contentType = 0;
                    } else {
                        //rtf
                        contentType = 1;
                    }
                }

                // Stored even when the data is null. onBackPressed removes this key again.
                TempDataCache.getInstance().put("topicBody", response.getData());

                if (response.getData() != null && group != null) {
                    String json = JsonParser.getInstance().toJson(response.getData());
                    // The key is puid, group id and topicId as a string, the same values that
                    // onCreate passes to getCache when offline.
                    groupCacheManager.saveTopicCache(group.getId(), group.getId(), 1, AccountManager.getInstance().getAccount().getPuid(), json, String.valueOf(topicId));
                }

                // These puts must happen before replaceContentFragment, because the same arguments
                // bundle is handed to the fragment's newInstance.
                if (from == 3) {
                    arguments.putInt("allCount", allCount);
                    arguments.putInt("record", record);
                    arguments.putLong("root_id", rootId);
                }
                replaceContentFragment();
            } else {
                ToastUtils2.show(TopicBodyActivity.this, "" + response.getErrorMsg());
                finish();
            }
        }
    };

    /**
     * Uses dataId, which only the cached Topic sets. Unlike topicBodyObserver, this hides the
     * loading view itself and does not write the offline cache.
     */
    private void loadTopicBodyById() {
        if (TextUtils.isEmpty(dataId+"")) {
            return;
        }
        bodyLiveData = topicRecycleViewModel.loadTopicBody(dataId+"");
        bodyLiveData.observe(this, new Observer<TData<TopicBody>>() {
            @Override
            public void onChanged(@Nullable TData<TopicBody> response) {
                if (response.getResult() == 1) {
                    loadingView.setVisibility(View.GONE);
                    if (response.getData() != null) {
                        //html内容
                        if (TextUtils.isEmpty(response.getData().getRtf_content()) && response.getData().getIsRtf() != 1) {
                            contentType = 0;
                        } else {
                            //rtf
                            contentType = 1;
                        }
                    }
                    TempDataCache.getInstance().put("topicBody", response.getData());
                    if (from == 3) {
                        arguments.putInt("allCount", allCount);
                        arguments.putInt("record", record);
                        arguments.putLong("root_id", rootId);
                    }
                    replaceContentFragment();
                } else {
                    loadingView.setVisibility(View.GONE);
                    ToastUtils2.show(TopicBodyActivity.this, response.getErrorMsg());
                    finish();
                }
            }
        });
    }

    /**
     * Destroying first matters because initLoader reuses an existing loader with the same id and
     * ignores the new bundle. Destroying forces a fresh load of the new URL.
     */
    private void loadTopicBodyByUuid() {
        loaderManager.destroyLoader(TOPIC_BODY_LOADER_ID);
        // The URL is built from the account puid, the uuid and clientType.
        String url = app.api.ApiUrls2.getTopicCheckUrl(AccountManager.getInstance().getAccount().getPuid(), uuid, clientType);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(TOPIC_BODY_LOADER_ID, bundle, new TopicBodyLoaderCallbacks());
    }

    /**
     * Same destroy-then-init pattern as loadTopicBodyByUuid, but the URL uses the account uid and
     * replyId.
     */
    private void loadReplyPosition() {
        loaderManager.destroyLoader(REPLY_POSITION_LOADER_ID);
        String url = ApiUrls2.curDataRecordGroupUrl(AccountManager.getInstance().getAccount().getUid(), replyId);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(REPLY_POSITION_LOADER_ID, bundle, new ReplyPositionLoaderCallbacks());
    }

    /**
     * Sends an empty header map. Results arrive in topicBodyObserver.
     */
    private void loadTopicBody() {
        HashMap<String, Object> headers = new HashMap<>();
        topicBodyLiveData = topicDetailViewModel.getTopicBody(String.valueOf(topicId), uuid, clientType, headers);
        topicBodyLiveData.observe(this, topicBodyObserver);
    }

    /**
     * Using replace on flContainer means a later call swaps the fragment instead of stacking a
     * second one.
     */
    private void replaceContentFragment() {
        loadingView.setVisibility(View.GONE);
        if (contentType == 1) {
            //rtf
            contentFragment = TopicBodyFragment2.newInstance(arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, contentFragment).commit();
        } else {
            //html
            contentFragment = TopicBodyFragment.newInstance(arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, contentFragment).commit();
        }
        // Detaches the observer after the first delivery, so later emissions from the same
        // LiveData do not rebuild the fragment.
        if (topicBodyLiveData != null) {
            topicBodyLiveData.removeObserver(topicBodyObserver);
        }
    }

    /**
     * Clears both shared cache keys, then asks the fragment whether it may leave. A false from
     * canGoBack or from onBackPressed returns early and keeps the screen open. The cast depends on
     * contentType matching the fragment type that replaceContentFragment created.
     */
    @Override
    public void onBackPressed() {
        try {
            TempDataCache.getInstance().remove("topicBody");
            TempDataCache.getInstance().remove("topic");
            if (contentType == 1) {
                TopicBodyFragment2 fragment = (TopicBodyFragment2) contentFragment;
                if (null != fragment) {
                    if (!fragment.canGoBack()) {
                        return;
                    }
                    if (!contentFragment.onBackPressed()) {
                        return;
                    }

                    // Result priority is primary, then secondary, then tertiary. Only when none is
                    // present is a bundle of the fragment's flags and lists built.
                    if (fragment.hasPrimaryResult()) {
                        setResult(RESULT_OK, fragment.getPrimaryResult());
                    } else if (fragment.hasSecondaryResult()) {
                        setResult(RESULT_OK, fragment.getSecondaryResult());
                    } else if (fragment.hasTertiaryResult()) {
                        setResult(RESULT_OK, fragment.getTertiaryResult());
                    } else {
                        Bundle bundle = new Bundle();
                        if (fragment.getTopic() != null) {
                            // Only the id is copied into a fresh Topic, not the whole topic
                            // object.
                            Topic topic = new Topic();
                            topic.setId(fragment.getTopic().getId());
                            bundle.putParcelable("topic", topic);
                        }
                        bundle.putBoolean("isDeleted", fragment.isDeleted());
                        bundle.putBoolean("isUpdate", fragment.isUpdate());
                        bundle.putBoolean("isStrik", fragment.isStrik());
                        bundle.putParcelableArrayList("moveList", fragment.getMoveList());
                        bundle.putBoolean("isFulash", fragment.isFulash());
                        bundle.putParcelableArrayList("folderList", fragment.getFolderList());
                        Intent intent = new Intent();
                        intent.putExtra(ARGS_KEY, bundle);
                        setResult(RESULT_OK, intent);
                    }
                } else {
                    // Before any content fragment exists, default back handling runs. finish below
                    // still runs afterwards.
                    super.onBackPressed();
                }

            } else {
                TopicBodyFragment fragment = (TopicBodyFragment) contentFragment;
                if (null != fragment) {
                    if (!fragment.canGoBack()) {
                        return;
                    }
                    if (!contentFragment.onBackPressed()) {
                        return;
                    }

                    if (fragment.hasPrimaryResult()) {
                        setResult(RESULT_OK, fragment.getPrimaryResult());
                    } else if (fragment.hasSecondaryResult()) {
                        setResult(RESULT_OK, fragment.getSecondaryResult());
                    } else if (fragment.hasTertiaryResult()) {
                        setResult(RESULT_OK, fragment.getTertiaryResult());
                    } else {
                        Bundle bundle = new Bundle();
                        if (fragment.getTopic() != null) {
                            Topic topic = new Topic();
                            topic.setId(fragment.getTopic().getId());
                            bundle.putParcelable("topic", topic);
                        }
                        bundle.putBoolean("isDeleted", fragment.isDeleted());
                        bundle.putBoolean("isUpdate", fragment.isUpdate());
                        bundle.putBoolean("isStrik", fragment.isStrik());
                        bundle.putParcelableArrayList("moveList", fragment.getMoveList());
                        bundle.putBoolean("isFulash", fragment.isFulash());
                        bundle.putParcelableArrayList("folderList", fragment.getFolderList());
                        Intent intent = new Intent();
                        intent.putExtra(ARGS_KEY, bundle);
                        setResult(RESULT_OK, intent);
                    }
                } else {
                    super.onBackPressed();
                }

            }

        } catch (Throwable e) {
            // Any Throwable, such as a failed cast, is printed, and the code still reaches the
            // float-window call and finish.
            e.printStackTrace();
        }
        // Runs on every exit that gets past the early returns above.
        AudioPlayerController.getInstance().showFloatWindows();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_topicfragment);
        loadingView = findViewById(R.id.viewLoading);
        // Stays visible until a load path hides it, either in replaceContentFragment or in a
        // failure branch.
        loadingView.setVisibility(View.VISIBLE);
        groupCacheManager = TopicBodyCacheDao.getInstance(TopicBodyActivity.this);
        topicDetailViewModel = ViewModelProviders.of(this).get(TopicDetailViewModel.class);
        topicRecycleViewModel = ViewModelProviders.of(this).get(TopicRecycleViewModel.class);
        arguments = getIntent().getBundleExtra(ARGS_KEY);

        loaderManager = getSupportLoaderManager();
        // A fixed value that is passed both to the uuid URL and to getTopicBody.
        clientType = 1080;

        // A Topic left in TempDataCache is the only source of dataId, and it also overrides
        // topicId and uuid.
        Topic topic = null;
        Object object = TempDataCache.getInstance().get("topic");
        if (object != null) {
            topic = (Topic) object;
        }
        // Requires the intent to carry the "args" bundle; arguments is dereferenced here without a
        // check.
        topicId = arguments.getLong("topicId");
        uuid = arguments.getString("uuid");
        from = arguments.getInt("from");
        replyId = arguments.getInt("replyId");
        msgId = arguments.getInt("msgId");
        group = arguments.getParcelable("groupInfo");
        if (topic != null) {
            topicId = topic.getId();
            uuid = topic.getUuid();
            dataId = topic.getdId();
        }

        // from 18 loads by dataId, 19 loads by uuid, and 3 loads the reply position and then the
        // body. Otherwise, with no network and a group known, the cache is used; in every
        // remaining case the ViewModel loads the body.
        if (from == 18) {
            //根据dId加载内容
            loadTopicBodyById();
        } else if (from == 19) {
            loadTopicBodyByUuid();
        } else if (from == 3) {
            loadReplyPosition();
        } else if (!NetworkUtils.isNetworkAvailable(this) && group != null &&
                !TextUtils.isEmpty(topicId + "")) {
            // Looks the entry up with the same puid, group id and topicId key that the observer
            // saves under.
            GroupInTopicCache cache = groupCacheManager.getCache(
                    AccountManager.getInstance().getAccount().getPuid(),
                    group.getId(),
                    String.valueOf(topicId));
            if (cache != null) {
                loadFromCache(cache.getCacheContent());
            } else {
                // With no network and no cached copy there is nothing to show, so the screen
                // closes.
                loadingView.setVisibility(View.GONE);
                ToastUtils2.show(this, "当前网络不可用，暂无缓存数据");
                finish();
            }
        } else {
            loadTopicBody();
        }
    }

    /**
     * When parsing yields null, contentType keeps its value, null is stored, and the fragment is
     * still built.
     */
    private void loadFromCache(String json) {
        TopicBody topicBody = JsonParser.getInstance().fromJson(json, TopicBody.class);
        if (topicBody != null) {
            //html内容
            if (TextUtils.isEmpty(topicBody.getRtf_content()) && topicBody.getIsRtf() != 1) {
                contentType = 0;
            } else {
                //rtf
                contentType = 1;
            }
        }

        TempDataCache.getInstance().put("topicBody", topicBody);
        replaceContentFragment();
    }


    /**
     * First stage of the from == 3 path. On success it continues with loadTopicBody.
     */
    public final class ReplyPositionLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<TData<ReplyPosition>> {

        @Override
        public Loader<TData<ReplyPosition>> onCreateLoader(int id,
                                                           @Nullable Bundle args) {
            if (id == REPLY_POSITION_LOADER_ID) {
                return new DepDataLoader<>(TopicBodyActivity.this, args,
                        ReplyPosition.class);
            } else
                return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<ReplyPosition>> loader,
                                   TData<ReplyPosition> response) {

            // Destroyed at once so the retained loader does not deliver this result again.
            loaderManager.destroyLoader(REPLY_POSITION_LOADER_ID);

            // Result 1 stores the position values and starts the body load. Result -1 returns
            // isDelete, replyId and msgId as top-level extras, not under ARGS_KEY. Any other
            // result closes the screen without a message.
            if (response.getResult() == 1) {

                record = response.getData().getRecord();
                allCount = response.getData().getAllCount();
                rootId = response.getData().getRoot_id();
                loadTopicBody();

            } else if (response.getResult() == -1) {

                loadingView.setVisibility(View.GONE);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isDelete", true);
                bundle.putInt("replyId", replyId);
                bundle.putInt("msgId", msgId);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                String error = response.getErrorMsg();
                if (StringUtils3.isEmpty(error)) {
                    // Falls back to a fixed message when the server sends none.
                    error = "加载失败";
                }
                ToastUtils2.show(TopicBodyActivity.this, "" + error);
                setResult(RESULT_OK, intent);
                finish();
            } else {

                loadingView.setVisibility(View.GONE);
                finish();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<ReplyPosition>> loader) {

        }
    }

    /**
     * Used only on the from == 19 path. Unlike the observer path, it does not save the body to the
     * offline cache.
     */
    public final class TopicBodyLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<TopicBody>> {

        @Override
        public Loader<TData<TopicBody>> onCreateLoader(int id, @Nullable Bundle args) {
            if (id == TOPIC_BODY_LOADER_ID) {
                return new DepDataLoader<>(TopicBodyActivity.this, args, TopicBody.class);
            } else
                return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<TopicBody>> loader,
                                   TData<TopicBody> response) {
            // Destroyed right away, as in ReplyPositionLoaderCallbacks, so the result is handled
            // only once.
            loaderManager.destroyLoader(TOPIC_BODY_LOADER_ID);

            if (response.getResult() == 1) {

                loadingView.setVisibility(View.GONE);

                if (response.getData() != null) {
                    //html内容
                    if (TextUtils.isEmpty(response.getData().getRtf_content()) && response.getData().getIsRtf() != 1) {
                        contentType = 0;
                    } else {
                        //rtf
                        contentType = 1;
                    }
                }

                TempDataCache.getInstance().put("topicBody", response.getData());

                replaceContentFragment();

            } else {
                // A failure closes the screen without showing any message.
                loadingView.setVisibility(View.GONE);
                finish();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<TopicBody>> loader) {

        }
    }

}
