/*
 * Shows the current account's list of replies in a pull-to-refresh list, loads it page by page
 * through a LoaderManager and DataLoader, and opens the matching screen when an entry is tapped.
 * The "from" argument picks between normal mode (title bar and a search-bar header) and search
 * mode (the keyword is sent to the API, set on the adapter and recorded in search history). A
 * pull-to-refresh sets page to 0 and marks the next result to replace the list, while load-more
 * keeps page and sends the lastValue cursor from the previous response. Screens opened for a
 * result can report a deleted message; the entry is then dropped locally and a delete request is
 * sent on a background thread. The static helpers near the middle just forward to fields or
 * private methods of the instance they are given.
 */
package app.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ReplyMe;
import com.elnoren.mobile.group.SubjectReplyMe;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.WebComment;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.ui.ReplyMeSearcherActivity;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.ui.ViewTopicListFooter;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.ListData;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.widget.PullToRefreshListView;

import app.net.util.HttpHelper;
import app.api.ApiUrls2;
import app.base.BaseFragment;
import app.base2.Codes;
import app.group.select.GroupNavigator;
import app.group.select.TopicManager;
import topic.body.ResultNotifier;
import app.choice.BackHandler;
import app.choice.ChoiceController;
import app.core.mobile.search.SearchHistory;
import search.dao.SearchHistoryDao;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

public class ReplyMeFragment extends BaseFragment implements BackHandler {

    /**
     * Loader id for the reply list. loadReplies, onLoadFinished and the background parser all use
     * the literal 1, which equals this value.
     */
    public final static int LOADER_REPLY_LIST = 1;
    /**
     * Number of replies asked for per request; passed to replyMeListUrl on every load.
     */
    public final static int PAGE_SIZE = 20;
    /**
     * Value of the "from" argument that selects search mode: no title bar, no search header,
     * keyword highlighted by the adapter, and taps recorded in search history.
     */
    public final static int FROM_SEARCH = 1;
    /**
     * Request codes for the detail screens. onActivityResult handles only these four to detect
     * deletions, and openGroupTopic also uses REQUEST_SPECIAL_TOPIC.
     */
    public final static int REQUEST_TOPIC = 17;
    public final static int REQUEST_NOTE = 18;
    public final static int REQUEST_NOTICE = 19;
    /**
     * 专题中话题的请求码
     */
    public final static int REQUEST_SPECIAL_TOPIC = 20;

    /**
     * Set in onAttach; views, intents and the adapter are all built from it.
     */
    public Context context;

    public Button leftButton;
    public TextView titleView;
    public Button rightButton2;
    public Button rightButton;
    public PullToRefreshListView listView;
    public View searchBarView;
    public View reloadView;
    public RelativeLayout noListTip;
    public ImageView noDataIcon;
    public TextView noDataText;
    public View loadingView;
    public TextView loadingText;
    public ViewTopicListFooter footer;
    public ReplyMeAdapter adapter;
    /**
     * Default true, then replaced by the "isShowTopBar" argument when arguments exist.
     */
    public boolean showTopBar = true;

    /**
     * Backing list handed to the adapter in initListView; every change to it is followed by
     * adapter.notifyDataSetChanged().
     */
    public ArrayList<ReplyMe> replyList = new ArrayList<>();
    /**
     * 0 means the next load fetches the first page with an empty cursor. applyResult increments it
     * while the server reports more pages and sets it back to 0 when lastPage is 1.
     */
    public int page = 0;
    /**
     * Cursor from the last response, sent as a string when page > 0; an empty lastValue in the
     * response is stored as 0.
     */
    public long lastValue = 0;

    public LoaderManager loaderManager;

    /**
     * Set by RefreshHandler so applyResult clears replyList before adding the new page; cleared
     * again once the list view reports its refresh finished.
     */
    public boolean isRefreshing;

    /**
     * Both come from the fragment arguments; searchContent is also passed to every list request
     * and may be null outside search mode.
     */
    public int from;
    public String searchContent;

    /**
     * Handles taps on parts of a row that the adapter reports separately from whole-row clicks.
     */
    public ReplyMeAdapter.OnReplyActionListener replyListener = new ReplyMeAdapter.OnReplyActionListener() {
        @Override
        public void onUserClick(int uid) {
            openUserInfo(uid);
        }

        @Override
        public void onSourceClick(ReplyMe reply) {
            // Reply types 1 and 4 open the circle's topic list, 2 the shared note list for the
            // notebook, 3 the notice list; any other type does nothing.
            int type = reply.getReplyType();
            if (type == 1) {
                GroupNavigator.openTopicListByIds(getContext(),
                        String.valueOf(reply.getCircle().getcId()), null, reply.getCircle().getcName());
            } else if (type == 2) {
                Intent intent = new Intent(getContext(ReplyMeFragment.this), ShareNoteListActivity.class);
                intent.putExtra("noteBookCid", reply.getNotebook().getCid());
                intent.putExtra("noteBookName", reply.getNotebook().getName());
                getContext(ReplyMeFragment.this).startActivity(intent);
            } else if (type == 3) {
                Intent intent = new Intent(getContext(ReplyMeFragment.this), NoticeListActivity.class);
                getContext(ReplyMeFragment.this).startActivity(intent);
            } else if (type == 4) {
                GroupNavigator.openTopicListByIds(getContext(ReplyMeFragment.this),
                        String.valueOf(reply.getCircle().getcId()), null, reply.getCircle().getcName());
            }
        }

        @Override
        public void onItemClick(ReplyMe reply) {
            // Sends a whole-item tap from the adapter through the same handling as a list row
            // click.
            onReplyItemClick(ReplyMeFragment.this, reply);
        }
    };

    /**
     * Arguments read later by readArguments are "from", "searchContent" and "isShowTopBar".
     */
    public static ReplyMeFragment newInstance(Bundle args) {
        ReplyMeFragment fragment = new ReplyMeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        loaderManager = getLoaderManager();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Arguments are read first because initView and initListView branch on from and
        // showTopBar. Views, adapter and listeners must exist before startRefresh, since a load
        // writes to reloadView, noListTip, footer and adapter.
        readArguments();
        View contentView = inflater.inflate(com.elnoren.mobile.R.layout.fragment_replyme_list, null);
        initView(contentView);
        initListView();
        bindListeners();
        listView.startRefresh();
        return contentView;
    }

    private void initView(View contentView) {
        // The title bar shows only when showTopBar is true and the fragment is not in search mode.
        // In search mode the bar is hidden, but its buttons are still looked up and wired.
        if (showTopBar) {
            if (from != FROM_SEARCH) {
                contentView.findViewById(com.elnoren.mobile.R.id.viewTitleBar).setVisibility(View.VISIBLE);
            } else {
                contentView.findViewById(com.elnoren.mobile.R.id.viewTitleBar).setVisibility(View.GONE);
            }
            leftButton = (Button) contentView.findViewById(com.elnoren.mobile.R.id.btnLeft);
            titleView = (TextView) contentView.findViewById(com.elnoren.mobile.R.id.tvTitle);
            titleView.setText("我的回复");
            rightButton2 = (Button) contentView.findViewById(com.elnoren.mobile.R.id.btnRight2);
            // Gets an icon but is hidden just below, as is rightButton. ClickHandler has no case
            // for either, so their clicks do nothing.
            rightButton2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(com.elnoren.mobile.R.drawable.ic_go_group_info), null, null, null);
            rightButton = (Button) contentView.findViewById(com.elnoren.mobile.R.id.btnRight);

            rightButton2.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);

            leftButton.setOnClickListener(new ClickHandler());
            rightButton2.setOnClickListener(new ClickHandler());
            rightButton.setOnClickListener(new ClickHandler());
        } else {
            contentView.findViewById(com.elnoren.mobile.R.id.viewTitleBar).setVisibility(View.GONE);
        }


        listView = (PullToRefreshListView) contentView.findViewById(com.elnoren.mobile.R.id.lvReply);

        reloadView = contentView.findViewById(com.elnoren.mobile.R.id.viewReload);
        reloadView.setVisibility(View.GONE);
        noListTip = (RelativeLayout) contentView.findViewById(com.elnoren.mobile.R.id.rl_no_list_tip);
        noDataIcon = (ImageView) contentView.findViewById(com.elnoren.mobile.R.id.iv_no_data_tip);
        noDataText = (TextView) contentView.findViewById(com.elnoren.mobile.R.id.tv_no_data_tip);
        // The empty-state text depends on the mode: "no search result" in search mode, "no
        // conversation" otherwise.
        if (from == FROM_SEARCH) {
            noDataText.setText(getString(com.fanzhou.R.string.common_no_search_result));
        } else {
            noDataText.setText(getString(com.elnoren.mobile.R.string.no_conversation_message));
        }
        noDataIcon.setVisibility(View.GONE);
        loadingView = contentView.findViewById(com.elnoren.mobile.R.id.viewLoading);
        loadingText = (TextView) loadingView.findViewById(com.elnoren.mobile.R.id.tvLoading);
    }

    private void initListView() {
        // In normal mode the search bar is added as a list header that opens the search screen; in
        // search mode there is no header and the adapter gets the keyword instead.
        listView.prepare();
        adapter = new ReplyMeAdapter(context, replyList);
        adapter.setShowReadStatus(false);
        if (from != FROM_SEARCH) {
            searchBarView = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.search_bar_normal, null);
            SearchBar searchBar = (SearchBar) searchBarView.findViewById(com.fanzhou.R.id.searchBar);
            searchBar.setContainerColor(Color.parseColor("#f9f9f9"));
            searchBar.setCenterContainerResource(com.elnoren.mobile.R.drawable.search_bg_night_bg_write);
            searchBarView.setOnClickListener(new ClickHandler());
            listView.addHeaderView(searchBarView);
        } else {
            adapter.setKeyword(searchContent);
        }
        listView.setAdapter(adapter);

        // Footer shows loading and "no more" states; its state is driven by applyResult and the
        // scroll listener.
        footer = new ViewTopicListFooter(context);
        footer.setPublishHint(getString(com.elnoren.mobile.R.string.public_list_no_more_hint));
        listView.addFooterView(footer);
    }

    private void bindListeners() {
        reloadView.setOnClickListener(new ClickHandler());
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(scrollListener);
        listView.setOnRefreshListener(new RefreshHandler());
        footer.setTopicListFooterListener(footerListener);
        adapter.setListener(replyListener);
    }

    /**
     * With no arguments the defaults stay: from is 0 (normal mode), searchContent is null and
     * showTopBar is true.
     */
    private boolean readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }
        from = args.getInt("from");
        searchContent = args.getString("searchContent");
        showTopBar = getArguments().getBoolean("isShowTopBar", true);

        return true;
    }

    /**
     * Sets page to 0 so loadReplies builds the first-page URL with an empty cursor, and sets
     * isRefreshing so applyResult replaces the list rather than appending to it.
     */
    public final class RefreshHandler implements PullToRefreshListView.OnRefreshListener {
        public void onRefresh() {
            isRefreshing = true;
            page = 0;
            loadRepliesOf(ReplyMeFragment.this);
        }
    }

    /**
     * Loads the next page without touching page, so the URL carries the lastValue cursor from the
     * previous result.
     */
    public ViewTopicListFooter.LoadMoreListener footerListener =
            new ViewTopicListFooter.LoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadRepliesOf(ReplyMeFragment.this);
                }
            };

    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Shows the footer's loading state only when scrolling has stopped, the last position
            // is visible, the footer state is 0 and load-more is enabled.
            if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
                    && footer.getState() == 0
                    && getFooter(ReplyMeFragment.this).isLoadMoreEnabled()) {
                getFooter(ReplyMeFragment.this).showLoading();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // With load-more disabled, the footer's second flag follows whether the rows overflow
            // the screen: 25 items with 10 visible gives updateState(false, true), and 5 items
            // with 5 visible gives updateState(false, false).
            if (!getFooter(ReplyMeFragment.this).isLoadMoreEnabled()) {
                if (totalItemCount > visibleItemCount) {
                    getFooter(ReplyMeFragment.this).updateState(false, true);
                } else {
                    getFooter(ReplyMeFragment.this).updateState(false, false);
                }
            }
        }
    };

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rapid repeat taps are dropped, and a row that yields no ReplyMe item is ignored.
            if (CommonUtils.isFastClick()) return;
            ReplyMe reply = (ReplyMe) parent.getItemAtPosition(position);
            if (reply == null) return;
            onReplyItemClick(ReplyMeFragment.this, reply);
        }

    };

    private void loadReplies() {
        // The previous loader with id 1 is destroyed first because initLoader on an existing id
        // reuses that loader and its old URL instead of taking the new args.
        loaderManager.destroyLoader(1);
        Bundle args = new Bundle();
        // The cursor is used only after the first page: if the last response gave lastValue 1500
        // and page is 1, "1500" is sent; with page 0 an empty string is sent.
        String url = page > 0 ?
                ApiUrls2.replyMeListUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), searchContent, lastValue + "", PAGE_SIZE, 320) :
                ApiUrls2.replyMeListUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), searchContent, "", PAGE_SIZE, 320);
        args.putString("apiUrl", url);
        // The reload button and empty-state tip are hidden while a request runs; applyResult shows
        // them again as needed.
        reloadView.setVisibility(View.GONE);
        noListTip.setVisibility(View.GONE);
        loaderManager.initLoader(1, args, new LoaderCallback());
    }

    public final class ClickHandler implements View.OnClickListener {
        public void onClick(View v) {
            switch (v.getId()) {
                case com.elnoren.mobile.R.id.btnLeft:
                    getActivity().onBackPressed();
                    break;
                // The reload button hides itself and restarts the refresh, which goes through the
                // same path as a pull-down.
                case com.elnoren.mobile.R.id.viewReload:
                    getReloadView(ReplyMeFragment.this).setVisibility(View.GONE);
                    getListView(ReplyMeFragment.this).startRefresh();
                    break;
                case com.fanzhou.R.id.searchBar:
                    triggerSearch(ReplyMeFragment.this);
                    break;
            }
        }
    }

    /**
     * Opens the reply search screen with an empty argument bundle.
     */
    private void openSearch() {
        Intent intent = new Intent(context, ReplyMeSearcherActivity.class);
        Bundle args = new Bundle();
        intent.putExtra("args", args);
        startActivity(intent);
    }

    /**
     * The user id is sent as a string extra.
     */
    private void openUserInfo(int uid) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("uid", uid + "");
        context.startActivity(intent);
    }

    public class LoaderCallback implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // Each loader is destroyed as soon as it delivers, so the next loadReplies always gets
            // a new loader. Only the reply-list id is handled.
            int id = loader.getId();
            getReplyLoaderManager(ReplyMeFragment.this).destroyLoader(id);
            if (1 == id) {
                handleResult(ReplyMeFragment.this, result);
            }
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // The loader gets the bundle holding "apiUrl" built in loadReplies, plus the parse
            // listener below.
            DataLoader loader = new DataLoader(getContext(ReplyMeFragment.this), args);
            loader.setOnCompleteListener(getLoadCompleteListener(ReplyMeFragment.this));
            return loader;
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }

    }

    /**
     * Called by the DataLoader with the loader id. For the reply-list id it hands the result to
     * DataParser.parseList with ReplyMe as the item class, and applyResult later reads the data as
     * a ListData.
     */
    public DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (1 == id) {
                DataParser.parseList(context, result, ReplyMe.class);
            }
        }
    };

    /**
     * Static forwarders used by the inner classes; each just reads a field or calls the matching
     * private method on the instance it is given.
     */
    public static void handleResult(ReplyMeFragment replyMeFragment, Result result) {
        replyMeFragment.applyResult(result);
    }

    public static ViewTopicListFooter getFooter(ReplyMeFragment replyMeFragment) {
        return replyMeFragment.footer;
    }

    public static View getReloadView(ReplyMeFragment replyMeFragment) {
        return replyMeFragment.reloadView;
    }

    public static PullToRefreshListView getListView(ReplyMeFragment replyMeFragment) {
        return replyMeFragment.listView;
    }

    public static void triggerSearch(ReplyMeFragment replyMeFragment) {
        replyMeFragment.openSearch();
    }

    public static Context getContext(ReplyMeFragment replyMeFragment) {
        return replyMeFragment.context;
    }

    public static ReplyMeAdapter getAdapter(ReplyMeFragment replyMeFragment) {
        return replyMeFragment.adapter;
    }

    public static String getSearchContent(ReplyMeFragment replyMeFragment) {
        return replyMeFragment.searchContent;
    }

    public static DataLoader.OnCompleteListener getLoadCompleteListener(ReplyMeFragment replyMeFragment) {
        return replyMeFragment.loadCompleteListener;
    }

    public static LoaderManager getReplyLoaderManager(ReplyMeFragment replyMeFragment) {
        return replyMeFragment.loaderManager;
    }

    /**
     * These two assign the field and return the value just assigned.
     */
    public static int setPageNumber(ReplyMeFragment replyMeFragment, int i) {
        return replyMeFragment.page = i;
    }

    public static boolean setRefreshing(ReplyMeFragment replyMeFragment, boolean refreshing) {
        return replyMeFragment.isRefreshing = refreshing;
    }

    public static void loadRepliesOf(ReplyMeFragment replyMeFragment) {
        replyMeFragment.loadReplies();
    }

    public static void onUserClick(ReplyMeFragment replyMeFragment, int uid) {
        replyMeFragment.openUserInfo(uid);
    }

    public static void onReplyItemClick(ReplyMeFragment replyMeFragment, ReplyMe reply) {
        replyMeFragment.handleReply(reply);
    }

    /**
     * Unread replies get a ResultNotifier whose listener marks the reply read and redraws the
     * list. Routing then follows a fixed order: bizType 1 opens its web URL; otherwise a
     * WebComment, if present, opens its URL; otherwise the reply type picks a native screen.
     */
    private void handleReply(final ReplyMe reply) {
        if (reply.getIsRead() == 0) {
            ResultNotifier resultNotifier = new ResultNotifier();
            resultNotifier.setListener(new ResultNotifier.ResultListener() {
                @Override
                public void onResult(int notifyResult) {
                    // The callback can arrive after the fragment has left its activity; touching
                    // the adapter then is skipped.
                    if (!isAdded() || isDetached()) {
                        return;
                    }
                    reply.setIsRead(1);
                    getAdapter(ReplyMeFragment.this).notifyDataSetChanged();
                }
            });
        }

        if (reply.getBizType() == 1) {
            // An empty web URL opens nothing and records no access.
            if (reply.getWebUrl().isEmpty()) return;

            WebViewerParams params = new WebViewerParams();
            params.setUrl(reply.getWebUrl());
            params.setUseClientTool(3);
            Intent webIntent = new Intent(context, WebAppViewerActivity.class);
            webIntent.putExtra("webViewerParams", params);
            startActivity(webIntent);
        } else {
            WebComment webComment = reply.getWebComment();
            if (webComment != null) {
                String url = webComment.getUrl();
                String title = webComment.getTitle();
                if (url.isEmpty()) return;

                WebViewerParams params = new WebViewerParams();
                params.setUrl(url.startsWith("www.") ? "http://" + url : url);
                // A blank title leaves the viewer's default title.
                if (!TextUtils.isEmpty(title))
                    params.setTitle(title);
                // The toolbar type arrives as a string and is parsed as an int. A value that is
                // missing or not a number leaves the default toolbar type in place.
                try {
                    int toolbarType = Integer.parseInt(webComment.getToolbarType());
                    params.setToolbarType(toolbarType);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                Intent webIntent = new Intent(context, WebAppViewerActivity.class);
                webIntent.putExtra("webViewerParams", params);
                startActivity(webIntent);
            } else {
                int type = reply.getReplyType();
                // A reply type of 0 is treated as 1, a circle topic. Types other than 1 to 5 open
                // nothing but still reach recordAccess.
                if (type == 0) {
                    type = 1;
                }
                if (type == 1) {
                    openCircleTopic(reply);
                } else if (type == 2) {
                    openNote(reply);
                } else if (type == 3) {
                    openNotice(reply);
                } else if (type == 4) {
                    openGroupTopic(reply);
                } else if (type == 5) {
                    openSpecialTopic(reply);
                }
                // Only this native-screen branch records search access; the web branches return
                // without it.
                recordAccess(15);
            }
        }
    }

    /**
     * 打开专题中的话题
     */
    private void openSpecialTopic(ReplyMe reply) {
        // Without special-topic data nothing opens. The group id comes from the special's circle
        // id, and name and bbsid are added only when circle data is present.
        if (reply.getSpecial() == null) {
            return;
        }
        SubjectReplyMe special = reply.getSpecial();
        Group group = new Group();
        group.setId("" + special.getCircleId());
        if (reply.getCircle() != null) {
            group.setBbsid(reply.getCircle().getBbsid());
            group.setName(reply.getCircle().getcName());
        }
        Intent intent;

        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        args.putString("groupId", "" + special.getCircleId());
        // Both topicId and replyId are filled from getReplyId here, and "from" is 10.
        args.putLong("topicId", reply.getReplyId());
        args.putInt("replyId", reply.getReplyId());
        args.putInt("msgId", reply.getMsgId());
        args.putInt("from", 10);
        intent = new Intent(context, TopicBodyActivity.class);
        intent.putExtra("args", args);
        startActivityForResult(intent, REQUEST_SPECIAL_TOPIC);
    }

    /**
     * Records the tap in search history only in search mode with a non-blank keyword. The database
     * work runs on a new thread using the application context; an existing entry for type and
     * keyword gets its count raised by one (for example 2 becomes 3), otherwise a new entry starts
     * at count 1.
     */
    private void recordAccess(final int type) {
        if (StringUtils3.isBlank(searchContent) || from != FROM_SEARCH) return;
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            public void run() {
                SearchHistoryDao dao = SearchHistoryDao.getInstance(appContext);
                // The keyword is read from the field when the thread runs, not captured when
                // recordAccess is called.
                String keyword = getSearchContent(ReplyMeFragment.this);
                SearchHistory history = dao.findByTypeAndKeyword(type, keyword);
                if (history != null) {
                    history.setCount(history.getCount() + 1);
                    history.setLastTime(System.currentTimeMillis());
                    dao.update(history);
                } else {
                    history = new SearchHistory();
                    history.setCount(1);
                    history.setLastTime(System.currentTimeMillis());
                    history.setKeyword(getSearchContent(ReplyMeFragment.this));
                    history.setType(type);
                    dao.insert(history);
                }
            }
        }).start();
    }

    /**
     * Opens the note detail for the current user's uid with the reply and message ids. The result
     * comes back under REQUEST_NOTE so a deletion can be detected.
     */
    private void openNote(ReplyMe reply) {
        if (reply.getNote() == null) {
            return;
        }
        Intent intent = new Intent(context, ShowNoteActivity.class);
        intent.putExtra("uId", AccountManager.getInstance().getCurrentAccount().getUid());
        intent.putExtra("noteId", reply.getNoteCid());// 保存的是note的cid
        intent.putExtra("replyId", reply.getId());// note回复id
        intent.putExtra("msgId", reply.getMsgId());// 消息Id
        intent.putExtra("from", Codes.FROM_REPLY_ME);
        startActivityForResult(intent, REQUEST_NOTE);
    }

    /**
     * Opens the notice detail; the "from" extra uses the key Codes.EXTRA_FROM, unlike the note
     * screen's literal "from".
     */
    private void openNotice(ReplyMe reply) {
        if (reply.getNotice() == null) {
            return;
        }
        Intent intent = new Intent(context, NoticeBodyActivity.class);
        intent.putExtra("noticeId", reply.getNoticeId());
        intent.putExtra("replyId", reply.getId());
        intent.putExtra("msgId", reply.getMsgId());
        intent.putExtra(Codes.EXTRA_FROM, Codes.FROM_REPLY_ME);
        startActivityForResult(intent, REQUEST_NOTICE);
    }

    /**
     * Requires circle data but reads getTopic() without a check. A TopicArgsBean with from 3 is
     * passed to TopicManager, and the screen actually started here gets a bundle with the same
     * group, topic, reply and message ids under REQUEST_TOPIC.
     */
    private void openCircleTopic(ReplyMe reply) {
        if (reply.getCircle() == null) {
            return;
        }

        Topic topic = new Topic();
        topic.setId(reply.getTopic().gettId());

        Group group = new Group();
        group.setId("" + reply.getCircle().getcId());
        group.setBbsid(reply.getCircle().getBbsid());
        group.setName(reply.getCircle().getcName());

        TopicArgsBean topicArgs = new TopicArgsBean(group, topic, 3);
        topicArgs.setShowFrom(true);
        topicArgs.setMsgId(reply.getMsgId());
        topicArgs.setReplyId(reply.getReplyId());
        TopicManager.getInstance().createTopicIntent(getActivity(), topicArgs);

        Intent intent;
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        args.putInt("from", 3);
        args.putString("groupId", "" + reply.getCircle().getcId());
        args.putLong("topicId", reply.getTopic().gettId());
        args.putInt("replyId", reply.getReplyId());
        args.putInt("msgId", reply.getMsgId());
        args.putBoolean("showFrom", true);
        intent = new Intent(context, TopicBodyActivity.class);
        intent.putExtra("args", args);
        startActivityForResult(intent, REQUEST_TOPIC);
    }

    /**
     * Like openCircleTopic but with from 6, an extra "groupName", no reply id, and
     * REQUEST_SPECIAL_TOPIC as the request code, so its result goes through the same deletion
     * handling.
     */
    private void openGroupTopic(ReplyMe reply) {
        if (reply.getCircle() == null) {
            return;
        }
        Topic topic = new Topic();
        topic.setId(reply.getTopic().gettId());

        Group group = new Group();
        group.setId("" + reply.getCircle().getcId());
        group.setName("" + reply.getCircle().getcName());
        group.setBbsid(reply.getCircle().getBbsid());

        TopicArgsBean topicArgs = new TopicArgsBean(group, topic, 6);
        topicArgs.setShowFrom(true);
        topicArgs.setMsgId(reply.getMsgId());
        TopicManager.getInstance().createTopicIntent(getActivity(), topicArgs);

        Intent intent;
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        args.putInt("from", 6);
        args.putString("groupId", "" + reply.getCircle().getcId());
        args.putString("groupName", "" + reply.getCircle().getcName());
        args.putLong("topicId", reply.getTopic().gettId());
        args.putInt("msgId", reply.getMsgId());
        args.putBoolean("showFrom", true);
        intent = new Intent(context, TopicBodyActivity.class);
        intent.putExtra("args", args);
        startActivityForResult(intent, REQUEST_SPECIAL_TOPIC);
    }

    /**
     * These overrides have empty bodies; the fragment does nothing for them.
     */
    @Override
    public void onReset() {

    }

    @Override
    public void setCallback(ChoiceController controller) {

    }

    /**
     * The footer is reset before every result. Status 1 is success; anything else shows the reload
     * button and a toast with the server message, or a default text when that message is empty.
     */
    private void applyResult(Result result) {
        footer.reset();
        if (result.getStatus() == 1) {
            ListData listData = (ListData) result.getData();
            // A non-empty lastValue is parsed as a long. For example, a refresh that returns 20
            // replies with lastValue "123" and lastPage 0 clears the list, adds the 20, sets the
            // last-read time, moves page to 1, and the next load-more sends "123".
            lastValue = TextUtils.isEmpty(listData.getLastValue()) ? 0 : Long.parseLong(listData.getLastValue());
            int lastPage = listData.getLastPage();
            List<ReplyMe> newReplies = listData.getList();
            if (isRefreshing) {
                replyList.clear();
            }

            if (newReplies != null) {
                replyList.addAll(newReplies);
                // The last-read time is taken only from first-page results, so later pages do not
                // move it.
                if (page <= 0) {
                    long lastMsgTime = listData.getLastGetMsgListTime();
                    adapter.setLastReadTime(lastMsgTime);
                }
                adapter.notifyDataSetChanged();
            }
            // lastPage 1 means no more pages: page returns to 0 and the footer stops offering
            // load-more. Any other value advances page and enables load-more.
            if (lastPage == 1) {
                page = 0;

                if (replyList.isEmpty()) {
                    footer.updateState(false, false);
                } else {
                    footer.updateState(false, true);
                }
            } else {
                page++;
                footer.updateState(true, false);
            }
            // An empty list after merging shows the empty-state tip and forces the footer to
            // updateState(false, false), overriding the state set just above.
            if (replyList.size() > 0) {
                noListTip.setVisibility(View.GONE);
            } else {
                noListTip.setVisibility(View.VISIBLE);
                footer.updateState(false, false);
            }
        } else {
            reloadView.setVisibility(View.VISIBLE);
            String errorMsg = result.getMessage();
            if (StringUtils3.isEmpty(errorMsg)) {
                errorMsg = context.getString(com.elnoren.mobile.R.string.exception_data_get_error);
            }
            ToastUtils2.showToast(getActivity(), errorMsg);
        }
        // isRefreshing is cleared only when the list view itself is refreshing, which also ends
        // the pull-down animation. This runs for both success and failure.
        if (listView.isRefreshing()) {
            isRefreshing = false;
            listView.onRefreshComplete();
        }
    }

    @Override
    public void setKeyword(String code) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the four detail-screen request codes are handled, and only with RESULT_OK and
        // non-null extras; everything else is left to the superclass.
        if (requestCode == REQUEST_TOPIC
            || requestCode == REQUEST_NOTE
            || requestCode == REQUEST_NOTICE
            || requestCode == REQUEST_SPECIAL_TOPIC) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) return;
                Bundle args = data.getExtras();
                if (args == null) return;
                handleDeleteResult(args);
            }
        }
    }

    private void handleDeleteResult(Bundle args) {
        // The "isDelete" flag defaults to false; when true, the "msgId" extra names the message to
        // drop from the list.
        boolean isDeleted = args.getBoolean("isDelete", false);
        if (isDeleted) { //删除消息
            int msgId = args.getInt("msgId");
            removeReply(msgId);
        }
    }

    /**
     * Removes the first reply with a matching message id, sends the server delete and redraws the
     * list. Returning right after remove keeps the loop index valid, and an id with no match
     * changes nothing.
     */
    private void removeReply(int msgId) {
        for (int index = 0; index < replyList.size(); index++) {
            ReplyMe reply = replyList.get(index);
            if (reply.getMsgId() == msgId) {
                replyList.remove(index);
                deleteMessage(reply.getMsgId());
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Message id 0 is skipped. The request runs on its own thread and failures are only printed,
     * so the entry already removed from the list is not put back.
     */
    private void deleteMessage(final int msgId) {
        if (msgId == 0) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = ApiUrls2.delMessageNewsUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), msgId + "");
                try {
                    HttpHelper.fetchString(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
