/*
 * Shows a paged list of topic-check items for one group in a RecyclerView, and lets the user
 * delete or release an item, open it as a topic, open its creator's profile, or open a search
 * activity. Each page is fetched by a DataLoader through the LoaderManager, with a URL that
 * carries the keyword, the page size and the cursor held in lastValue; an empty cursor makes the
 * next result replace the list instead of extending it. Parsing runs in the loader's background
 * callback, and onLoadFinished sends list, delete and release results to their handlers. Local
 * removals set the changed flag, which onBackPressed turns into a RESULT_OK reply to the host
 * activity.
 */
package app.group.classid;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.module.TopicOffsetData;
import com.elnoren.mobile.group.topic.TopicCheck;
import com.elnoren.mobile.group.topic.TopicCheckSearchActivity;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.widget.ListFooter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import app.api.ApiUrls2;
import app.flower.petal.UserFlowerManager;
import app.group.event.ChatRefreshEvent;
import app.group.select.TopicManager;
import app.group.ui.TopicOffsetParser;
import app.iclass.sync.BaseGroupAdapter;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.base.BaseFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TopicCheckListFragment extends BaseFragment {
    /**
     * Argument key for the mode: FROM_TYPE_SEARCH hides the toolbar and skips the search-bar
     * header; any other value shows both.
     */
    public static final String FROM_TYPE_KEY = "fromType";

    public static final int FROM_TYPE_DEFAULT = 0;
    public static final int FROM_TYPE_SEARCH = 1;

    /**
     * Request codes for startActivityForResult, checked in onActivityResult; they are a separate
     * numbering from the loader ids below.
     */
    public static final int REQUEST_EDIT = 0xff00;
    public static final int REQUEST_SEARCH = 0xff01;

    /**
     * Loader ids, also passed as the type to onCompleteInBackground to pick the parser, and read
     * back in onLoadFinished to pick the handler.
     */
    public static final int LOADER_LIST = 0xff00;
    public static final int LOADER_DELETE = 0xff01;
    public static final int LOADER_REMOVE = 0xff02;

    public static final int PAGE_SIZE = 20;

    /**
     * Captured in onAttach and used as the Context for views, dialogs and loaders.
     */
    private Activity activity;

    private View toolbar;
    private TextView titleView;
    private View leftButton;
    private View rightButton;
    private View searchBar;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private View reloadView;
    private View progressBar;
    private View emptyView;
    /**
     * Created lazily by the first successful list result; until then getFlowerForPuid returns
     * null.
     */
    private UserFlowerManager flowerLoader;

    private Group group;
    private CourseGroupClassItem courseGroupItem;

    private TopicCheckAdapter adapter;
    private ListFooter footer;
    /**
     * Shared by reference with the adapter, so it is only changed in place and followed by
     * notifyDataSetChanged.
     */
    private List<TopicCheck> topicChecks = new ArrayList<>();

    /**
     * Paging cursor: empty means the first page. Refresh, search and reloadFromStart reset it, and
     * each successful list response replaces it.
     */
    private String lastValue = "";
    private int fromType;
    /**
     * Used only to post the delayed load-more check after a page arrives.
     */
    private Handler handler = new Handler();

    /**
     * Stays empty until search() sets it, then goes into every list request, including refreshes.
     */
    private String keyword = "";
    /**
     * Set when an item is removed or a delete/release request finishes; onBackPressed reports it
     * to the caller.
     */
    private boolean changed;
    /**
     * Set in initList and sent with every list URL; see the example there.
     */
    private int itemWidth;

    /**
     * The bundle must hold a "group" parcelable, or onCreateView backs out of the screen.
     */
    public static TopicCheckListFragment newInstance(Bundle bundle) {
        TopicCheckListFragment fragment = new TopicCheckListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Must run before bindViews, which reads fromType, and before loadTopics, which needs
        // group.
        if (!readArguments()) {
            activity.onBackPressed();
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_topic_check_list, null);
        // Paired with the unregister in onDestroy; events arrive in onRefreshData.
        EventBus.getDefault().register(this);
        bindViews(view);
        // initList creates the adapter that bindListeners wires up, and loadTopics comes last
        // because it needs itemWidth, the footer and the loader callbacks.
        initList();
        bindListeners();
        loadTopics();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void bindViews(View view) {
        leftButton = view.findViewById(R.id.btnLeft);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.topiccheck_list_title);
        rightButton = view.findViewById(R.id.btnRight);

        recyclerView = (RecyclerView) view.findViewById(com.fanzhou.R.id.rvList);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);

        toolbar = view.findViewById(R.id.toolbar);
        emptyView = view.findViewById(R.id.tvEmptyMessage);
        progressBar = view.findViewById(R.id.pbWait);
        // Shown until the first loader finishes; onLoadFinished hides it for every loader id.
        progressBar.setVisibility(View.VISIBLE);
        reloadView = view.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
        if (fromType == FROM_TYPE_SEARCH) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    private void initList() {
        // Half of the screen width left after a 36dp margin: if dp2px gives 108 for 36dp, a
        // 1080-pixel screen yields (1080 - 108) / 2 = 486.
        itemWidth = (DisplayUtils.getScreenWidth(activity) - DisplayUtils.dp2px(activity, 36.0F)) / 2;

        adapter = new TopicCheckAdapter(topicChecks, activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // The search bar is a header row only in default mode; in search mode searchBar stays
        // null, which updateEmptyState allows for.
        if (fromType != FROM_TYPE_SEARCH) {
            initSearchBar();
        }
        initFooter();
        recyclerView.setAdapter(adapter);
    }

    private void initFooter() {
        footer = new ListFooter(activity);
        footer.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadTopics();
            }
        });
        // Loading more stays off until a list result enables the footer.
        footer.setLoadEnable(false);
        adapter.addFooterView(footer);
    }

    private void initSearchBar() {
        searchBar = LayoutInflater.from(activity).inflate(R.layout.search_bar_normal_parent,null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        searchBar.setLayoutParams(params);

        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSearch();
            }
        });

        adapter.addHeaderView(searchBar);
    }

    /**
     * When the adapter resets a footer view that is a ListFooter, it restarts that footer's
     * load-more.
     */
    private BaseGroupAdapter.FooterCallback footerCallback = new BaseGroupAdapter.FooterCallback() {
        @Override
        public void resetFooter(View view) {
            if (view != null && view instanceof ListFooter) {
                ((ListFooter) view).loadMore();
            }
        }
    };
    private void bindListeners() {
        // BackClickListener reacts only to a view with the btnLeft id.
        leftButton.setOnClickListener(new BackClickListener());
        rightButton.setOnClickListener(new BackClickListener());
        adapter.setListener(topicCheckListener);
        adapter.setFooterCallback(footerCallback);

        // Each scroll state change re-checks whether the footer should offer to load more.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                checkLoadMore();
            }
        });

        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                // Clearing the cursor makes the next result replace the list rather than append to
                // it.
                lastValue = "";
                loadTopics();
            }
        });
    }

    /**
     * Returns false when there are no arguments or no group; courseGroupItem may be null, and
     * loadTopics then sends an empty class id.
     */
    private boolean readArguments() {
        Bundle args = getArguments();
        if (args == null) return false;
        group = args.getParcelable("group");
        if (group == null) return false;
        courseGroupItem = args.getParcelable("courseGroupItem");

        fromType = args.getInt(FROM_TYPE_KEY, FROM_TYPE_DEFAULT);

        return true;
    }

    private void checkLoadMore() {
        // Acts only while the footer status is 2. The visible span is estimated as last minus
        // first position: rows 0 to 9 on screen give 9, so 20 loaded items enable load-more, while
        // 5 items disable it.
        if (footer.getStatus() == 2) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            int itemCount = lastVisibleItem - firstVisibleItem;
            if (adapter.getDataCount() > itemCount) {
                footer.setLoadEnable(true);
                footer.showLoadMore();
            } else {
                footer.setLoadEnable(false);
            }
        }
    }

    private void reloadFromStart() {
        lastValue = "";
        loadTopics();
    }

    private void loadTopics() {
        reloadView.setVisibility(View.GONE);
        // initLoader reuses an existing loader with the same id and ignores the new bundle, so the
        // old one is destroyed first to make the new URL take effect.
        getLoaderManager().destroyLoader(LOADER_LIST);
        String clazzDataId = "";
        if (courseGroupItem != null) {
            clazzDataId = ClassIdHelper.buildKey(courseGroupItem, 1);
        }
        String url = ApiUrls2.getTopicCheckListUrl(group.getBbsid(),
                AccountManager.getInstance().getAccount().getPuid(),
                itemWidth,
                clazzDataId,
                keyword,
                PAGE_SIZE,
                lastValue);
        Bundle params = new Bundle();
        params.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_LIST, params, new TopicCheckLoaderCallbacks());
    }

    /**
     * An empty key is ignored, so the keyword can't be cleared this way; a non-empty key restarts
     * paging from the first page.
     */
    public void search(String key) {
        if (StringUtils3.isEmpty(key)) return;
        keyword = key;
        reloadFromStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A returned "topic" is removed from the local list by id, without reloading from the
        // server.
        if (requestCode == REQUEST_EDIT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                TopicCheck topic = bundle.getParcelable("topic");
                if (topic != null) {
                    removeTopic(topic);
                    adapter.notifyDataSetChanged();
                    changed = true;
                }
            }
        } else if (requestCode == REQUEST_SEARCH) {
            // The search activity returns a "change" flag; when it is true, the list reloads from
            // the first page.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                boolean change = bundle.getBoolean("change");
                if (change) {
                    reloadFromStart();
                }
            }
        }
    }

    @Subscribe
    public void onRefreshData(ChatRefreshEvent event) {
        if (event.getAction().equals("Topic_check_list")) {
            Topic topic = event.getTopic();
            if (topic != null) {
                TopicCheck topicCheck = new TopicCheck();
                topicCheck.setId(topic.getId());
                removeTopic(topicCheck);
                adapter.notifyDataSetChanged();
                changed = true;
            }
        }
    }

    /**
     * With changes, the fragment sends the flag back as RESULT_OK, finishes the activity and
     * returns true to consume the press. Otherwise it posts a refresh event and returns false so
     * default back handling goes on.
     */
    @Override
    public boolean onBackPressed() {
        if (changed) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("change", changed);
            intent.putExtras(bundle);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
            return true;
        }
        postRefreshEvent();
        return false;
    }

    private void postRefreshEvent() {
        EventBus.getDefault().post(new ChatRefreshEvent("topicCheckList"));
    }

    public class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btnLeft) {
                activity.onBackPressed();
            }
        }
    }

    /**
     * Runs in the background before onLoadFinished; handleListResult then expects the data of a
     * list result to be a TopicOffsetData.
     */
    private DataLoader.OnCompleteListener loaderCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int type, Result result) {
            if (type == LOADER_LIST) {
                TopicOffsetParser.parseTopicOffsetList(context, result, TopicCheck.class);
            } else if (type == LOADER_DELETE || type == LOADER_REMOVE) {
                DataParser.parseResultStatus(context, result);
            }
        }
    };

    /**
     * Status 1 is success; any other status shows the reload view and a toast with the server
     * message.
     */
    private void handleListResult(Result result) {
        // refreshLayout.finishRefresh() is called on every finished load, including load-more and a
        // failed or empty one, to end a running pull-to-refresh.
        refreshLayout.finishRefresh();
        if (result.getStatus() == 1) {
            TopicOffsetData topicCheckData = (TopicOffsetData) result.getData();
            // Null data leaves the list, footer and empty state as they were.
            if (topicCheckData == null) return;
            // The clear must be tested before lastValue is overwritten: after a refresh the cursor
            // is empty, so the list is cleared and the new cursor stored, and the next page then
            // appends.
            if (StringUtils3.isEmpty(lastValue)) topicChecks.clear();
            lastValue = topicCheckData.getLastValue();
            List<TopicCheck> topicCheckList = topicCheckData.getList();
            if (topicCheckList != null && !topicCheckList.isEmpty()) {
                topicChecks.addAll(topicCheckList);
            }
            // Makes sure the flower manager exists, so getFlower can answer once rows are bound.
            initFlowerLoader();

            adapter.notifyDataSetChanged();

            updateEmptyState();

            int lastPage = topicCheckData.getLastPage();
            // A lastPage of 0 shows the no-more-data footer; any other value offers load more.
            if (lastPage == 0) {
                footer.setLoadEnable(true);
                footer.showNoMoreData();
            } else {
                footer.setLoadEnable(true);
                footer.showLoadMore();

                // 延迟检测是否可以加载更多
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkLoadMore();
                    }
                }, 100);
            }
        } else {
            reloadView.setVisibility(View.VISIBLE);
            // Retrying keeps the current cursor, so a failed later page is requested again instead
            // of restarting from the first page.
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadTopics();
                }
            });
            ToastUtils2.showToast(activity, result.getMessage());
        }
    }

    /**
     * Handles both delete and release results: on success the item leaves the local list and a
     * refresh event goes out; the server message is shown either way.
     */
    private void onDeleteResult(Result result, TopicCheck topicCheck) {
        if (result.getStatus() == 1) {
            removeTopic(topicCheck);
            updateEmptyState();
            postRefreshEvent();
            adapter.notifyDataSetChanged();
        }
        ToastUtils2.showToast(activity, result.getMessage());
    }

    private TopicCheckAdapter.TopicCheckListener topicCheckListener = new TopicCheckAdapter.TopicCheckListener() {
        @Override
        public void onTopicDelete(TopicCheck topicCheck) {
            showDeleteDialog(topicCheck);
        }

        @Override
        public CourseGroupClassItem getClassItem() {
            return null;
        }

        @Override
        public void onTopicRelease(TopicCheck topicCheck) {
            requestRemove(topicCheck);
        }

        @Override
        public void onContentClick(TopicCheck topicCheck) {
            openTopic(topicCheck);
        }

        @Override
        public void onUserClick(String puid) {
            openUserInfo(puid);
        }

        // Returns null until flowerLoader exists or when no flower matches the creator's puid.
        @Override
        public UserFlower getFlower(TopicCheck topicCheck) {
            if (topicCheck == null) return null;
            return getFlowerForPuid(topicCheck.getCreate_puid());
        }
    };

    /**
     * Created at most once; its change listener redraws the whole list when flower data updates.
     */
    private void initFlowerLoader() {
        if (flowerLoader == null) {
            flowerLoader = new UserFlowerManager(getActivity(), getLoaderManager());
            flowerLoader.setListener(new UserFlowerManager.ChangeListener() {
                @Override
                public void onChanged() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    private UserFlower getFlowerForPuid(String puid) {
        return flowerLoader == null ? null : flowerLoader.findByPuid(puid);
    }

    /**
     * Compares ids with == and removes only the first match; a null argument or an id that isn't
     * found changes nothing.
     */
    private void removeTopic(TopicCheck topicCheck) {
        if (topicCheck == null) return;
        for (int i = 0; i < topicChecks.size(); i++) {
            TopicCheck tmp = topicChecks.get(i);
            if (topicCheck.getId() == tmp.getId()) {
                topicChecks.remove(i);
                break;
            }
        }
    }

    /**
     * With an empty list, the empty message replaces the search bar; otherwise the search bar
     * returns.
     */
    private void updateEmptyState() {
        if (topicChecks.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            if (searchBar != null) {
                searchBar.setVisibility(View.GONE);
            }
        } else {
            if (searchBar != null) {
                searchBar.setVisibility(View.VISIBLE);
            }
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * A null creator puid becomes the string "null" through the string concatenation.
     */
    private List<String> getCreatorPuids() {
        List<String> puids = new ArrayList<>();
        Iterator<TopicCheck> iterator = topicChecks.iterator();
        while (iterator.hasNext()) {
            puids.add("" + iterator.next().getCreate_puid());
        }
        return puids;
    }

    /**
     * Only the positive button sends the delete request through requestCheck.
     */
    private void showDeleteDialog(final TopicCheck topicCheck) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage(getString(R.string.common_delete_message));
        dialog.setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestCheck(topicCheck);
            }
        })
                .setNegativeButton(R.string.comment_cancle, null);
        dialog.show();
    }

    /**
     * Builds the release URL from the item's uuid and bbsid. The callbacks keep the item so that a
     * successful result can remove it locally.
     */
    private void requestRemove(TopicCheck topicCheck) {
        if (topicCheck == null) return;
        getLoaderManager().destroyLoader(LOADER_REMOVE);
        String userId = AccountManager.getInstance().getAccount().getPuid();
        String url = ApiUrls2.getReleaseTopicUrl(userId, topicCheck.getUuid(), topicCheck.getBbsid());

        Bundle params = new Bundle();
        params.putString("apiUrl", url);
        progressBar.setVisibility(View.VISIBLE);
        getLoaderManager().initLoader(LOADER_REMOVE, params, new TopicCheckLoaderCallbacks(topicCheck));
    }

    /**
     * Builds the delete URL from the user's puid and the item's uuid; the old loader is destroyed
     * first so the new URL is used.
     */
    private void requestCheck(TopicCheck topicCheck) {
        if (topicCheck == null) return;
        getLoaderManager().destroyLoader(LOADER_DELETE);
        String userId = AccountManager.getInstance().getAccount().getPuid();
        String url = ApiUrls2.getDeleteTopicCheckUrl(userId, topicCheck.getUuid());

        Bundle params = new Bundle();
        params.putString("apiUrl", url);
        progressBar.setVisibility(View.VISIBLE);
        getLoaderManager().initLoader(LOADER_DELETE, params, new TopicCheckLoaderCallbacks(topicCheck));
    }

    /**
     * Passes the same group and class item with FROM_TYPE_SEARCH; the result comes back under
     * REQUEST_SEARCH.
     */
    private void openSearch() {
        Intent intent = new Intent(activity, TopicCheckSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(FROM_TYPE_KEY, FROM_TYPE_SEARCH);
        bundle.putParcelable("group", group);
        bundle.putParcelable("courseGroupItem", courseGroupItem);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_SEARCH);
    }

    /**
     * Converts the item with toTopic and opens it with an empty folder list.
     */
    private void openTopic(TopicCheck topicCheck) {
        if (isFinishing()) return;
        if (topicCheck == null) return;
        TopicManager.getInstance().openTopicFromChat(activity,
                group,
                toTopic(topicCheck),
                new ArrayList<TopicFolder>(),
                0,
                true,
                19,
                courseGroupItem,
                null);
    }

    public void openUserInfo(String puid) {
        Intent intent = new Intent(getActivity(), UserInfoActivity.class);
        intent.putExtra("puid", puid);
        startActivity(intent);
    }

    /**
     * Copies the fields below one by one; any Topic field not listed keeps its default.
     */
    private Topic toTopic(TopicCheck topicCheck) {
        Topic topic = new Topic();
        topic.setGroup(topicCheck.getGroup());
        topic.setTopicBody(topicCheck.getTopicBody());
        topic.setChoice(topicCheck.getChoice());
        topic.setContent(topicCheck.getContent());
        topic.setContent_imgs(topicCheck.getContent_imgs());
        topic.setCreaterId(topicCheck.getCreaterId());
        topic.setCreaterName(topicCheck.getCreaterName());
        topic.setCreate_time(topicCheck.getCreate_time());
        topic.setId(topicCheck.getId());
        topic.setIsPraise(topicCheck.getIsPraise());
        topic.setLastReply(topicCheck.getLastReply());
        topic.setPhoto(topicCheck.getPhoto());
        topic.setPraise_count(topicCheck.getPraise_count());
        topic.setReply_count(topicCheck.getReply_count());
        topic.setTitle(topicCheck.getTitle());
        topic.setUpdate_time(topicCheck.getUpdate_time());
        topic.setUserAuth(topicCheck.getUserAuth());
        topic.setCreaterFacility(topicCheck.getCreaterFacility());
        topic.setFolderId(topicCheck.getFolderId());
        topic.setCircle(topicCheck.getCircle());
        topic.setScore(topicCheck.getScore());
        topic.setTop(topicCheck.getTop());
        topic.setIsRepost(topicCheck.getIsRepost());
        topic.setType(topicCheck.getType());
        topic.setAttachment(topicCheck.getAttachment());
        topic.setReadPersonCount(topicCheck.getReadPersonCount());
        topic.setShareUrl(topicCheck.getShareUrl());
        topic.setAlreadlyRead(topicCheck.getAlreadlyRead());
        topic.setUuid(topicCheck.getUuid());
        topic.setBbsid(topicCheck.getBbsid());
        topic.setCreate_puid(topicCheck.getCreate_puid());
        topic.setRemind(topicCheck.getRemind());
        topic.setPrefix(topicCheck.getPrefix());
        return topic;
    }

    /**
     * A new instance is made for each request. List loads use the no-arg constructor, so
     * topicCheck is null; delete and release loads carry the affected item.
     */
    public class TopicCheckLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        private TopicCheck topicCheck;

        public TopicCheckLoaderCallbacks(){

        }

        public TopicCheckLoaderCallbacks(TopicCheck topicCheck) {
            this.topicCheck = topicCheck;
        }

        @NonNull
        @Override
        public Loader<Result> onCreateLoader(int type, @Nullable Bundle params) {
            // The params bundle carries the request URL under "apiUrl".
            DataLoader loader = new DataLoader(activity, params);
            loader.setOnCompleteListener(loaderCompleteListener);
            return loader;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Result> loader, Result result) {
            int id = loader.getId();
            // Destroying the finished loader frees the id for the next request and keeps this
            // result from being delivered again.
            getLoaderManager().destroyLoader(id);
            progressBar.setVisibility(View.GONE);
            if (id == LOADER_LIST) {
                handleListResult(result);
            } else if (id == LOADER_DELETE || id == LOADER_REMOVE) {
                // Set before the status is checked, so a failed delete or release also marks the
                // list as changed.
                changed = true;
                onDeleteResult(result, topicCheck);
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Result> loader) {

        }
    }
}
