package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.NetworkUtils;
import com.elnoren.misavio.aphone.ui.chapter.detail.bean.ChapterDiscuss;
import com.elnoren.mobile.R;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupPraise;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.GroupInTopicCache;
import com.elnoren.mobile.group.widget.TopicListFooter;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.widget.ListFooter;
import com.fanzhou.widget.PullToRefreshListView;

import app.speech.ScreenUtils;
import app.net.http2.StringUtils3;
import app.cache.queue.LinkedQueue;
import app.cache.queue.ParcelableQueue;
import app.contacts.ContactManager;
import app.api.ApiUrls2;
import app.user.profile.BindPhoneHelper;
import app.core.mobile.callback.ListPageCallback;
import app.flower.petal.UserFlowerManager;
import app.core.mobile.group.cache.TopTopicCacheDaoNew;
import e.g.u.v0.groupdb.TopicListCacheDao;
import app.group.classid.ClassIdHelper;
import app.group.select.GroupNavigator;
import app.core.mobile.group.ui.GroupBaseFragment;
import app.live.player.LiveStatusFetcher;
import app.core.util.KeyboardUtils;
import java.util.ArrayList;
import java.util.List;

/**
 * Topic list screen for one group, optionally scoped to a folder; fromType selects search (1),
 * notice (5) or opened-topic (10) behaviour, and the public static accessors expose fields to
 * helper classes.
 */
public class TopicSubListFragment extends GroupBaseFragment implements ListPageCallback {

    /**
     * Menu labels start as hard-coded defaults and are replaced from resources by loadLabels;
     * being static, the last fragment to call it sets them for every instance.
     */
    public static String groupChatLabel = "一键群聊";
    public static String sendNoticeLabel = "发通知";
    public static String groupSettingLabel = "小组设置";
    public static String groupManageLabel = "小组管理";
    public static String groupDetailLabel = "小组详情";
    public static String createFolderLabel = "建文件夹";
    public static String batchEditLabel = "批量编辑";
    public static String forwardGroupLabel = "转发小组";
    public static String forwardLabel = "转发";
    public static final int TYPE_ALL = 0;
    public static String sortOption = "话题排序";

    public static final int REQUEST_CODE_SIX = 6;
    public static final int REQUEST_CODE_EDIT_TOPIC = 65297;

    public static final int LOAD_TYPE_FIRST = 1;

    public Activity activity;
    public Bundle arguments;

    public boolean enabled = true;
    public ImageView scrollTopButton;
    public View headerView;
    public View emptyListView;
    public TextView titleView;
    public Button leftButton;
    public Button bottomButton;
    public Button actionButton;
    public PullToRefreshListView listView;
    public ImageView groupHeadImage;
    public View loadingView, bottomView;
    public ViewTopicListHead groupHeadView;
    public TextView emptyText;
    public View emptyView;
    public ImageView errorImage;
    public ImageView headerImage;
    public View folderAnchorView;
    public LinearLayout headerContainer;
    public TextView praiseCountText;
    public GroupPraise groupPraise;
    public View emptyHeaderView;
    public View contentView;
    public RelativeLayout contentLayout;
    public TopicListCacheDao cacheManager2;
    /**
     * Page index for offline cache reads; loadTopicPage resets it to 0 when needRefresh is set.
     */
    public int cachePage = 0;

    public Group group;
    public TopicFolder currentFolder;
    public ParcelableQueue<Parcelable> parcelableCache;
    public LinkedQueue<Group> groupCache;
    public int fromType;
    public String keyword;
    public boolean batchEditing;
    public UserAuth userAuth;
    public TopTopicCacheDaoNew cacheManager;
    public boolean hasLoaded;
    public boolean isGroupLoaded;
    public boolean needRefresh;    //需要重新刷新列表
    public TopicReplyOrder replyOrder = new TopicReplyOrder();

    public CourseGroupClassItem courseClassItem;
    public ChapterDiscuss chapterDiscuss;

    // LoaderManager for the Fragment.
    public LoaderManager loaderManager;
    public ContactManager dataManager;
    public TopicFolder currentFolder2;
    public ArrayList<Topic> topics = new ArrayList<Topic>();
    public List<Topic> topTopics = new ArrayList<Topic>();
    public List<String> segWords = new ArrayList<String>();
    public ArrayList<TopicFolder> folders = new ArrayList<TopicFolder>();
    public TopicSubListAdapter adapter;
    /**
     * Paging cursor sent with each topic request; an empty string asks for the first page, and
     * loadTopicPage clears it on refresh.
     */
    public String lastValue = "";
    public List<Topic> pendingTopics = new ArrayList<Topic>();
    public LiveStatusFetcher attachmentManager;
    public UserFlowerManager dataLoader;
    public List<TopicFolder> fixedFolders = new ArrayList<TopicFolder>();
    public List<TopicFolder> selectedFolders = new ArrayList<>();

    public PopupWindow popupWindow;
    public TopicListFooter footer;


    /**
     * Binds views and wires listeners, then starts the first load. batchEditing, fromType, group
     * and currentFolder must already be set, because they decide which headers and buttons appear.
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
        titleView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Titles of 8 or more characters drop from 18 to 14 so that, together with the
                // two-line cap, longer names still fit in the title bar.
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
        // In batch mode the second action button is hidden and the right button keeps its
        // setupBatchMode appearance. Otherwise both buttons are wired but stay hidden until the
        // menu logic shows them.
        if (batchEditing) {
            //批量编辑模式
            setupBatchMode();
            actionButton.setVisibility(View.GONE);
            bottomButton.setOnClickListener(new ActionClickListener());
        } else {
            bottomButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
            bottomButton.setOnClickListener(new ActionClickListener());
            bottomButton.setVisibility(View.GONE);
            actionButton.setOnClickListener(new ActionClickListener());
            actionButton.setVisibility(View.GONE);
        }
        // Search mode shows the keyword as the title and hides the title bar. Otherwise the folder
        // name, when a folder is open, takes precedence over the group name.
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
        listView.initRefresh();

        folderAnchorView = LayoutInflater.from(activity).inflate(R.layout.head_topiclist_img, null);
        headerContainer = (LinearLayout) folderAnchorView.findViewById(R.id.llContainer);
        groupHeadImage = (ImageView) folderAnchorView.findViewById(R.id.ivGroupHead);

        // Search results get no headers and no pull-to-refresh. The folder header is added only at
        // group root, and the empty header is left out in batch mode.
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
        // The adapter shares the same list instances as this fragment, so changes to topTopics,
        // topics and folders show up after notifyDataSetChanged without re-setting anything.
        adapter =
            new TopicSubListAdapter(activity, topTopics, topics, folders, dataManager, attachmentManager, segWords);
        adapter.setGroup(group);
        adapter.setChoiceMode(batchEditing);
        adapter.setTopTopicListener(topTopicListener);
        adapter.setFolderListener(folderListener);
        adapter.setTopicActionListener(topicActionListener);
        listView.setAdapter(adapter);
        footer = new TopicListFooter(getActivity());
        listView.addFooterView(footer);
        // Load-more stays off until data arrives; the scroll and load-more logic turn it back on.
        footer.setLoadEnable(false);
        adapter.setFooter(footer);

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

        // Runs last, because loading uses loadingView, emptyView, footer and adapter assigned
        // above.
        loadUpdateTime();
        loadTopicList2();
        setupListeners();
    }

    public static CourseGroupClassItem getCourseClassItem(TopicSubListFragment fragment) {
        return fragment.courseClassItem;
    }

    private void shareGroupToChat() {
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        ArrayList<Group> selGroups = new ArrayList<Group>();
        selGroups.add(group);
        selPersonInfo.list_group.addAll(selGroups);
        Intent creatChatIntent = new Intent(activity, CreateChatOrAddMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("selPersonInfo", selPersonInfo);
        bundle.putInt("chatCreateFrom", 1);
        creatChatIntent.putExtras(bundle);
        // Reuses REQUEST_CODE_EDIT_TOPIC as the request code, so results from the chat share
        // screen arrive under the same code as topic edits.
        startActivityForResult(creatChatIntent, REQUEST_CODE_EDIT_TOPIC);
    }

    public static UserAuth getUserAuth(TopicSubListFragment fragment) {
        return fragment.userAuth;
    }

    private void openCreateTopic() {
        // Only members with status_join 1 can create topics; anyone else gets no response. When
        // the config requires a phone number and the account has none, the bind-phone dialog opens
        // instead of the editor.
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
                // The folder is passed only when one is open, so a topic created at root has no
                // folder extra.
                if (currentFolder != null) {
                    bundle.putParcelable("folder", currentFolder);
                }
                intent.putExtra("args", bundle);
                startActivityForResult(intent, 65298);
            }

        }
    }

    public static TextView getTitleView(TopicSubListFragment fragment) {
        return fragment.titleView;
    }

    private void openGroupMembers() {
        Intent intent = new Intent(activity, GroupMemberActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        args.putInt("intent_from", 44026);
        intent.putExtra("args", args);
        activity.startActivity(intent);
    }

    public static void refreshContentOf(TopicSubListFragment fragment) {
        fragment.refreshContent();
    }

    private void openGroupResource() {
        Resource rootRes = createRootResource();
        GroupNavigator.openResourceList(getActivity(), group, rootRes, 0, 64172);
    }

    public static void loadTopicsOf(TopicSubListFragment fragment) {
        fragment.loadTopics();
    }

    /**
     * Does nothing until praise data exists. An isPraise value other than 0 or 1 leaves the icon
     * unchanged.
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

    public static int getCachePage(TopicSubListFragment fragment) {
        return fragment.cachePage;
    }

    private void loadTopicList2() {
        loadTopics();
    }

    public static TopicSubListAdapter getAdapter(TopicSubListFragment fragment) {
        return fragment.adapter;
    }

    private void setupListeners() {

        footer.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // When offline inside a folder, the next page comes from the local cache keyed by
                // puid, group id, cachePage and folder uuid. When online and the group info has
                // loaded, the list refreshes without a reset; otherwise the first load runs again.
                if (!NetworkUtils.isNetworkAvailable(TopicSubListFragment.getHostActivity(TopicSubListFragment.this))
                        && TopicSubListFragment.getGroup(TopicSubListFragment.this) != null
                        && TopicSubListFragment.getCurrentFolder(TopicSubListFragment.this) != null) {

                    GroupInTopicCache groupInTopicCache = cacheManager2.getCacheWithFolder(
                            AccountManager.getInstance().getAccount().getPuid(),
                            TopicSubListFragment.getGroup(TopicSubListFragment.this).getId(), "" + cachePage,
                            TopicSubListFragment.getCurrentFolder(TopicSubListFragment.this).getFolder_uuid());
                    if (groupInTopicCache != null) {
                        final String cacheContent = groupInTopicCache.getCacheContent();
                        if (!TextUtils.isEmpty(cacheContent)) {
                            // Cached data is applied after 350 ms rather than immediately, which
                            // lets the footer show its loading state before the list changes.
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
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public int lastFirstVisible = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    AudioPlayerController.getInstance().activateWindow(AudioPlayerController.WindowId.SWITCH_WINDOW);
                }
                // On scroll stop, the back-to-top button shows only from the 50th item onward.
                // When the last row is visible and the footer status is 0, the next page loads
                // automatically.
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
                    // Any scrolling other than idle hides the soft keyboard. getActivity() must be
                    // non-null while the list is scrolling.
                    View view1 = getActivity().getCurrentFocus();
                    KeyboardUtils.hideKeyboard(view1);
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Any change of first visible row closes an open item popup so it does not float
                // away from its row.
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

    public static TopicListCacheDao getTopicListCache(TopicSubListFragment fragment) {
        return fragment.cacheManager2;
    }

    private void loadLabels() {
        Resources resources = getActivity().getResources();
        groupChatLabel = resources.getString(R.string.pcenter_notes_group_topic_groupchat);
        sendNoticeLabel = resources.getString(R.string.pcenter_notes_group_topic_sendNotice);
        groupSettingLabel = resources.getString(R.string.pcenter_notes_group_topic_groupsetting);
        groupDetailLabel = resources.getString(R.string.pcenter_notes_group_topic_groupinfo);
        groupManageLabel = resources.getString(R.string.pcenter_notes_group_topic_setting);
        createFolderLabel = resources.getString(R.string.pcenter_notes_group_topic_createFolder);

        forwardGroupLabel = resources.getString(R.string.pcenter_notes_group_topic_forward);
        // Department groups use a different batch-edit label than ordinary groups; group must be
        // set before this runs.
        if (isDeptGroup(group)) {
            batchEditLabel = resources.getString(R.string.grouplist_PresstoMove_pl);
        } else {
            batchEditLabel = resources.getString(R.string.menu_group_ht_manage);
        }
        forwardLabel = resources.getString(R.string.pcenter_notes_group_topic_forward);
        sortOption = resources.getString(R.string.menu_group_topic_sort);
    }

    public static ArrayList getTopics(TopicSubListFragment fragment) {
        return fragment.topics;
    }

    private void updateGroupHeader() {
        // The header shows for members, or for groups where isCheck is not 1. It is never hidden
        // here once shown.
        if (group != null && (group.getStatus_join() == 1 || group.getIsCheck() != 1)) {
            groupHeadView.setGroupData(group);
            groupHeadView.setVisibility(View.VISIBLE);
        }
    }

    public static TopicListFooter getFooter(TopicSubListFragment fragment) {
        return fragment.footer;
    }

    /**
     * True only when pinned topics, normal topics and folders are all empty.
     */
    private boolean isListEmpty() {
        return topics.isEmpty() && topTopics.isEmpty() && folders.isEmpty();
    }

    public static boolean hasGroupLoaded(TopicSubListFragment fragment) {
        return fragment.isGroupLoaded;
    }

    /**
     * Destroying loader 4 first makes initLoader create a fresh request with the new args instead
     * of returning the previous result. group must be non-null because its id is read even though
     * bbsId tolerates null.
     */
    private void loadGroupInfo() {
        getLoaderManager().destroyLoader(4);
        loadingView.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        // A missing bbsid is sent as an empty string.
        String bbsId = group != null && !TextUtils.isEmpty(group.getBbsid()) ? group.getBbsid() : "";
        String apiUrl = ApiUrls2.joinCircleUrl(AccountManager.getInstance().getAccount().getPuid(), group.getId(), bbsId);
        args.putString("url", apiUrl);
        getLoaderManager().initLoader(4, args, new JoinGroupCallback());
    }

    public static ImageView getScrollTopButton(TopicSubListFragment fragment) {
        return fragment.scrollTopButton;
    }

    private void loadTopics() {
        //未连接网络且有小组和文件夹时,读取缓存
        if (!NetworkUtils.isNetworkAvailable(activity) && group != null && currentFolder != null) {
            GroupInTopicCache groupInTopicCache = cacheManager.getByFolder(AccountManager.getInstance().getAccount().getPuid(), group.getId(), currentFolder.getFolder_uuid());
            if (groupInTopicCache != null) {
                handleTopicData(groupInTopicCache.getCacheContent(), null, true);
            } else {
                loadCachedTopics();
            }
        } else {
            // Loader 3 is destroyed so the new URL takes effect. The reload view is hidden and
            // made unclickable while the request runs.
            getLoaderManager().destroyLoader(3);
            emptyView.setVisibility(View.GONE);
            emptyView.setOnClickListener(null);
            Bundle args = new Bundle();
            String url;
            // Notice mode requires a non-null sinfo, so an empty value is normalised to "" before
            // the URL is built.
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

    public static PopupWindow getPopupWindow(TopicSubListFragment fragment) {
        return fragment.popupWindow;
    }

    private void initDataLoader() {
        // Created once and reused; each change repaints the adapter, which must already exist.
        if (dataLoader == null) {
            dataLoader = new UserFlowerManager(getActivity(), loaderManager);
            dataLoader.setListener(new UserFlowerManager.ChangeListener() {
                @Override
                public void onChanged() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    public static void openCreateTopicOf(TopicSubListFragment fragment) {
        fragment.openCreateTopic();
    }

    private void loadGroupTopicsById() {
        // Uses loaderManager rather than getLoaderManager(), so that field must be assigned before
        // this is called.
        loaderManager.destroyLoader(65315);
        loadingView.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        String url = ApiUrls2.circleGroupChatAltUrl(AccountManager.getInstance().getAccount().getPuid(), group.getId());
        args.putString("apiUrl", url);
        loaderManager.initLoader(65315, args, new ResultLoaderCallback());
    }

    public static void updateMenuOf(TopicSubListFragment fragment) {
        fragment.updateMenu();
    }

    private void loadTopicPage() {
        // A blank group id skips the request entirely, leaving loading and empty views unchanged.
        if (StringUtils3.isBlank(group.getId())) {
            return;
        }
        // Half the screen width minus 36dp is sent as the thumbnail width. For example, a 1080px
        // screen at 3x density gives (1080 - 108) / 2 = 486.
        int width = (ScreenUtils.getScreenWidth(getActivity()) - ScreenUtils.dp2px(activity, 36f)) / 2;
        //取消上一次请求
        getLoaderManager().destroyLoader(1);
        Bundle args = new Bundle();
        String url;
        if (needRefresh) {
            lastValue = "";
            cachePage = 0;
        }
        // The keyword is kept only in search mode and cleared for every other listing.
        if (fromType != 1) {
            keyword = "";
        }
        String folderId2 = currentFolder == null ? "" : currentFolder.getId() + "";
        // Opened-topic mode (10) reads the folder uuid without a null check, so currentFolder must
        // be set in that mode.
        if (fromType == 10) {
            String folderUUID = currentFolder.getFolder_uuid();
            url = ApiUrls2.getOpenedTopicListWithPoffUrl(group.getBbsid(), AccountManager.getInstance().getAccount().getPuid(), keyword, width, lastValue, 20, folderUUID, ClassIdHelper.buildKey(courseClassItem, 1));
        } else {
            String folderUUID = currentFolder == null || TextUtils.isEmpty(currentFolder.getFolder_uuid()) ? "" : currentFolder.getFolder_uuid();
            // When the folder has a uuid, it is sent both as the folder argument and as the
            // separate uuid argument. Otherwise the numeric folder id, or "" at root, is sent with
            // an empty uuid. Each page requests 20 items.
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
        getLoaderManager().initLoader(1, args, new ResultLoaderCallback());
    }

    public static void reloadDataOf(TopicSubListFragment fragment) {
        fragment.reloadData();
    }

}
