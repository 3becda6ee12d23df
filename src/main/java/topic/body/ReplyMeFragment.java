/*
 * Lists the praise ("like") notices received by the current account, one page at a time. A
 * pull-to-refresh or a footer load-more calls loadData, which builds a paged URL and restarts the
 * single loader. ReplyLoaderCallbacks.onLoadFinished then merges the page into items and updates
 * the cursor, offset, footer, empty tip and title. Tapping a row or its resource opens a screen
 * chosen by the item's numeric resource type. onAttach must run before onCreateView, because
 * loadData and the callbacks use the activity and loaderManager stored there. Guest accounts are
 * sent to login and get no view.
 */
package topic.body;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TTopicDataList;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.bean.PariseItem;
import com.elnoren.mobile.group.bean.PariseNote;
import com.elnoren.mobile.group.bean.PariseSpecial;
import com.elnoren.mobile.group.bean.PariseSpecialReply;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.ui.ReplyMeSearcherActivity;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.ui.ViewTopicListFooter;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.widget.PullToRefreshListView;

import app.api.ApiUrls2;
import app.base2.Codes;
import app.group.TopicListLoader;
import app.group.select.GroupNavigator;
import app.group.select.TopicManager;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ReplyMeFragment
        extends BaseFragment
{

    /**
     * The one loader id; loadData and onLoadFinished both destroy it by this id, and
     * onCreateLoader builds a loader only for it.
     */
    public static final int    LOADER_PRAISE_LIST = 1;
    /**
     * Request codes passed to startActivityForResult when a topic, note or notice is opened from a
     * praise item.
     */
    public static final int    REQUEST_TOPIC_BODY = 17;
    public static final int    REQUEST_NOTE       = 18;
    public static final int    REQUEST_NOTICE     = 19;
    /**
     * Compared with the lastPage value of each response; equality means the server has no further
     * pages.
     */
    public static final int    LAST_PAGE          = 1;
    public static final int    MORE_PAGE          = 2;
    public static final int    PAGE_SIZE          = 20;

    public Activity                                activity;

    public LoaderManager                           loaderManager;

    public Button                                  leftButton;
    public TextView                                titleView;

    public Button                                  rightSecondButton;
    public Button                                  rightButton;
    public ViewTopicListFooter                     footer;
    public PullToRefreshListView                   listView;
    public noticeViewModel                         adapter;
    public RelativeLayout                          noListTipLayout;
    public ImageView                               noDataImage;
    public TextView                                noDataText;
    public View                                    reloadView;
    public View                                    loadingView;
    public TextView                                loadingText;

    /**
     * Paging cursor taken from the last successful response and sent as the second URL argument
     * whenever offset is above zero.
     */
    public long                                    lastValue          = 0;

    /**
     * Backing list shared with the adapter; it is cleared and appended in place, so
     * notifyDataSetChanged is enough to show changes.
     */
    public List<PariseItem>                        items              = new ArrayList<PariseItem>();
    /**
     * When true, the next onResume pops one back-stack entry, then clears the flag.
     */
    public boolean                                 popOnResume        = false;
    /**
     * Pages loaded since the last reset; 0 means the next request is a first page with an empty
     * cursor. Example: a refresh sets 0, a response with lastPage 2 raises it to 1, and the next
     * load sends lastValue.
     */
    public int                                     offset;
    /**
     * Total praise count from the server, shown in the title by updateTitle.
     */
    public int                                     likeCount;

    /**
     * True from onRefresh until the next response is handled; while set, that response replaces
     * items and refreshes likeCount.
     */
    public boolean                                 refreshing;
    /**
     * Read from the arguments; the value 1 hides the title bar and the empty-list tip.
     */
    public int                                     from;
    public String                                  searchContent;

    /**
     * Opens the search screen with an empty bundle under "args".
     */
    private void openSearcher()
    {
        Intent intent = new Intent(this.activity, ReplyMeSearcherActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    /**
     * Does nothing if the fragment is detached, since it needs the activity and loaderManager.
     */
    private void loadData()
    {
        if (!this.isAdded()) {
            return;
        }

        int width = DisplayUtils.getScreenWidth(this.activity) - DisplayUtils.dip2px(this.activity, 36.0F);
        int widthSize = width / 3;

        // initLoader reuses an existing loader with the same id and ignores the new bundle, so the
        // old one is destroyed first to make the new URL take effect.
        loaderManager.destroyLoader(LOADER_PRAISE_LIST);

        Bundle bundle = new Bundle();
        String url;
        // A first page sends an empty cursor; later pages send lastValue as text, for example
        // "1500".
        if (offset <= 0) {
            url = ApiUrls2.praiseListUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), "",PAGE_SIZE);
        } else {
            url = ApiUrls2.praiseListUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), lastValue + "",PAGE_SIZE);
        }
        bundle.putString("url", url);

        // The reload button and empty tip are hidden while the request runs; onLoadFinished
        // decides whether to show them again.
        reloadView.setVisibility(View.GONE);
        noListTipLayout.setVisibility(View.GONE);

        loaderManager.initLoader(LOADER_PRAISE_LIST, bundle, new ReplyLoaderCallbacks());
    }

    private void registerPraiseListener() {
        adapter.setItemListener(praiseListener);
    }

    /**
     * Adapter callbacks: a praiser tap opens that user, and a row tap or open routes by resource
     * type.
     */
    public noticeViewModel.ItemListener praiseListener = new noticeViewModel.ItemListener() {

        @Override
        public void onPraiserClick(PariseItem item) {
            if (item == null) {
                return;
            }
            openUserInfo(item.getPraiserPuid());
        }

        @Override
        public void onItemClick(PariseItem item) {
            routeByResourceType(item);
        }

        // Opens the container of the praised resource: codes 30001/30002 open the group,
        // 30003/30004 the notebook's shared note list, 30005/30006 the notice list, and 30008 the
        // special page; other codes do nothing.
        @Override
        public void onResourceClick(PariseItem item) {
            if (item.getResourceType() == 30001 || item.getResourceType() == 30002) {
                if (item.getCircle() != null) {
                    GroupNavigator.openGroup(getContext(), item.getCircle().getId() + "", null, item.getCircle().getName());
                }
            } else if (item.getResourceType() == 30003 || item.getResourceType() == 30004) {
                NoteBook notebook = item.getNotebook();
                if (notebook != null) {
                    Intent intent = new Intent(activity, ShareNoteListActivity.class);
                    intent.putExtra("noteBookCid", notebook.getCid());
                    intent.putExtra("noteBookName", notebook.getName());
                    startActivity(intent);
                }
            } else if (item.getResourceType() == 30005 ||
                    item.getResourceType() == 30006) {
                Intent in = new Intent(activity, NoticeListActivity.class);
                startActivity(in);
            } else if (item.getResourceType() == 30008) {
                openSpecial(item);
            }
        }

        @Override
        public void onItemOpen(PariseItem item) {
            routeByResourceType(item);
        }
    };

    /**
     * Example: likeCount 5 gives the label followed by "(5)"; zero or a negative count shows the
     * label alone.
     */
    private void updateTitle()
    {
        if (likeCount <= 0) {
            this.titleView.setText(getString(R.string.pcenter_myreply_receive_like_count));
        } else {
            this.titleView.setText(getString(R.string.pcenter_myreply_receive_like_count) + "(" + likeCount + ")");
        }

    }

    /**
     * Binds the views and wires refresh, scroll and load-more. The top bar is shown unless the
     * arguments say otherwise; a missing key or missing arguments count as true. A from value of 1
     * hides the bar even when it is enabled, but its buttons are still bound.
     */
    private void initView(View rootView)
    {
        boolean isShowTopBar = getArguments() != null ? getArguments().getBoolean("isShowTopBar", true) : true;
        if (isShowTopBar) {
            if (this.from != 1) {
                rootView.findViewById(R.id.viewTitleBar).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.viewTitleBar).setVisibility(View.GONE);
            }

            this.leftButton = ((Button) rootView.findViewById(R.id.btnLeft));
            this.leftButton.setOnClickListener(new ReplyClickListener());
            this.titleView = ((TextView) rootView.findViewById(R.id.tvTitle));
            updateTitle();

            this.rightSecondButton = ((Button) rootView.findViewById(R.id.btnRight2));
            this.rightSecondButton.setOnClickListener(new ReplyClickListener());
            this.rightSecondButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_go_group_info), null, null, null);
            this.rightButton = ((Button) rootView.findViewById(R.id.btnRight));
            this.rightButton.setOnClickListener(new ReplyClickListener());
            this.rightSecondButton.setVisibility(View.GONE);
            this.rightButton.setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.viewTitleBar).setVisibility(View.GONE);
        }

        this.listView = ((PullToRefreshListView) rootView.findViewById(R.id.lvReply));
        this.listView.initHeader();
        // Row taps are handled by the adapter's ItemListener, so this list-level listener is
        // empty.
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            }
        });
        this.footer = new ViewTopicListFooter(this.activity);
        this.footer.setPublishHint(getString(R.string.public_list_no_more_hint));
        this.listView.addFooterView(this.footer);
        this.listView.setOnRefreshListener(new RefreshListener());

        this.listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // While load-more is off, the second updateState argument is true only when the
                // list has more rows than fit on screen.
                if (!footer.isLoadMoreEnabled()) {
                    if (totalItemCount > visibleItemCount) {
                        footer.updateState(false, true);
                    } else {
                        footer.updateState(false, false);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // When scrolling stops on the last row, the footer is in state 0 and more pages
                // exist, the footer shows loading. The request itself is issued from onLoadMore
                // below.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                        view.getLastVisiblePosition() ==
                                view.getCount() - 1 &&
                        footer.getState() == 0) {
                    if (footer.isLoadMoreEnabled()) {
                        footer.showLoading();
                    }
                }
            }
        });

        this.footer.setTopicListFooterListener(new ViewTopicListFooter.LoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                ReplyMeFragment.this.loadData();
            }
        });
        this.reloadView = rootView.findViewById(R.id.viewReload);
        this.reloadView.setVisibility(View.GONE);
        this.reloadView.setOnClickListener(new ReplyClickListener());

        // The adapter wraps the shared items list, so later in-place changes reach it.
        this.adapter = new noticeViewModel(this.activity, items);
        this.listView.setAdapter(this.adapter);

        this.noListTipLayout = ((RelativeLayout) rootView.findViewById(R.id.rl_no_list_tip));
        this.noDataImage = ((ImageView) rootView.findViewById(R.id.iv_no_data_tip));
        this.noDataText = ((TextView) rootView.findViewById(R.id.tv_no_data_tip));
        this.noDataImage.setVisibility(View.GONE);
        this.noDataText.setText(getString(R.string.message_no_like_message));

        // Starts the list in its refreshing state; the reload button uses the same call to retry.
        this.listView.startRefresh();

        this.loadingView = rootView.findViewById(R.id.viewLoading);
        this.loadingText = ((TextView) this.loadingView.findViewById(R.id.tvLoading));
    }

    /**
     * Stores the activity and loader manager before any view or load code needs them.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.activity = activity;
        this.loaderManager = getLoaderManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Returns no view when there is no container, or when the account is a guest; in that case
        // login is requested and the screen backs out.
        if (container == null) {
            return null;
        }
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLoginIfNeeded();
            activity.onBackPressed();
            return null;
        }

        // from is read before initView, because initView uses it to decide whether the title bar
        // is shown.
        Bundle bundle = getArguments();
        if (bundle != null) {
            from = bundle.getInt("from");
            searchContent = bundle.getString("searchContent");
        }
        View rootView = inflater.inflate(R.layout.fragment_replyme_list, container, false);
        initView(rootView);
        //回复赞通知
        registerPraiseListener();

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The flag is cleared even when the back stack is empty and nothing is popped.
        if (this.popOnResume) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            }

            this.popOnResume = false;
        }
    }

    /**
     * Runs only when both the note and its reply exist; it opens the note on that reply and marks
     * the source as praise.
     */
    private void openNoteReply(PariseItem item) {
        PariseNote n = item.getNote();
        if (n != null && item.getNoteReply() != null) {
            Intent intent = new Intent(this.activity, ShowNoteActivity.class);
            intent.putExtra("uId", AccountManager.getInstance().getCurrentAccount().getUid());
            intent.putExtra("noteId", n.getCid());
            intent.putExtra("replyId", item.getNoteReply().getId());
            intent.putExtra("from", Codes.FROM_PRAISE);
            startActivityForResult(intent, REQUEST_NOTE);
        }
    }

    /**
     * Opens the notice by id and waits for a result under REQUEST_NOTICE.
     */
    private void openNotice(PariseItem item) {
        if (item.getNotice() == null) {
            return;
        }
        Intent intent = new Intent(this.activity, NoticeBodyActivity.class);
        intent.putExtra("noticeId", item.getNotice().getId());
        startActivityForResult(intent, REQUEST_NOTICE);
    }

    /**
     * Needs both the notice and its reply; the reply id and the praise source are passed so that
     * reply can be located.
     */
    private void openNoticeReply(PariseItem item) {
        if (item.getNotice() != null && item.getNoticeReply() != null) {
            Intent intent = new Intent(this.activity, NoticeBodyActivity.class);
            intent.putExtra("noticeId", item.getNotice().getId());
            intent.putExtra("replyId", item.getNoticeReply().getId());
            intent.putExtra(Codes.EXTRA_FROM, Codes.FROM_PRAISE);
            startActivityForResult(intent, REQUEST_NOTICE);
        }
    }

    /**
     * Opens the special's URL in the web viewer with its name as title; the option values 2 and 1
     * are passed on as they are.
     */
    private void openSpecial(PariseItem item) {
        PariseSpecial special = item.getSpecial();
        if (special == null) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(special.getOpenUrl());
        params.setTitle(special.getName());
        params.setUseClientTool(2);
        params.setShowCloseBtnOnForwardPage(1);
        Intent intent = new Intent(this.activity, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Opens the reply's topic body by circle id and reply id; the two middle arguments are null.
     */
    private void openSpecialReply(PariseItem item) {
        PariseSpecialReply reply = item.getSpecialReply();
        if (reply == null) {
            return;
        }

        Intent activityIntent = TopicBodyFragment.newIntent(this.activity, reply.getCircleId() + "", null, null, reply.getId());
        startActivity(activityIntent);
    }

    /**
     * Needs both circle and topic. It builds the group and topic, registers mode-2 args with
     * TopicManager, then starts TopicBodyActivity with the same data. The item id is parsed as the
     * reply id: "123" gives 123, while a non-numeric id only logs a stack trace, leaving replyId
     * unset on the args and absent from the bundle.
     */
    private void openTopicWithId(PariseItem item) {
        if (item.getCircle() == null || item.getTopic() == null) {
            return;
        }
        Topic data = new Topic();
        data.setId(item.getTopic().getId());

        Group group = new Group();
        group.setId(item.getCircle().getId() + "");
        group.setBbsid(item.getCircle().getBbsid());
        group.setName(item.getCircle().getName());

        TopicArgsBean args = new TopicArgsBean(group, data, 2);
        try {
            args.setReplyId(Integer.parseInt(item.getId()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        args.setShowFrom(true);
        TopicManager.getInstance().createTopicIntent(getActivity(), args);

        Intent intent = new Intent(this.activity, TopicBodyActivity.class);
        Bundle b = new Bundle();
        b.putParcelable("groupInfo", group);
        b.putString("groupId", item.getCircle().getId() + "");
        b.putLong("topicId", item.getTopic().getId());
        try {
            b.putInt("replyId", Integer.parseInt(item.getId()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        b.putInt("from", 2);
        b.putBoolean("showFrom", true);
        intent.putExtra("args", b);
        startActivityForResult(intent, REQUEST_TOPIC_BODY);
    }

    /**
     * Same flow as openTopicWithId but with mode 3, and the reply id comes from the topic reply
     * rather than from the item id. It also requires a topic reply.
     */
    private void openTopicReply(PariseItem item) {

        if (item.getCircle() == null || item.getTopic() == null || item.getTopicReply() == null) {
            return;
        }

        Topic data = new Topic();
        data.setId(item.getTopic().getId());

        Group roup = new Group();
        roup.setId(item.getCircle().getId() + "");
        roup.setBbsid(item.getCircle().getBbsid());
        roup.setName(item.getCircle().getName());

        TopicArgsBean args = new TopicArgsBean(roup, data, 3);
        args.setReplyId(item.getTopicReply().getId());
        args.setShowFrom(true);
        TopicManager.getInstance().createTopicIntent(getActivity(), args);

        Intent intent = new Intent(this.activity, TopicBodyActivity.class);
        Bundle b = new Bundle();
        b.putParcelable("groupInfo", roup);
        b.putString("groupId", item.getCircle().getId() + "");
        b.putLong("topicId", item.getTopic().getId());
        try {
            b.putInt("replyId", item.getTopicReply().getId());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        b.putInt("from", 3);
        b.putBoolean("showFrom", true);
        intent.putExtra("args", b);
        startActivityForResult(intent, REQUEST_TOPIC_BODY);
    }
    /**
     * Unlike openNoteReply, the item's own id is sent as replyId, as a String, and no source flag
     * is added.
     */
    private void openNote(PariseItem item) {
        if (item.getNote() == null) {
            return;
        }
        Intent intent = new Intent(this.activity, ShowNoteActivity.class);
        intent.putExtra("uId", AccountManager.getInstance().getCurrentAccount().getUid());
        intent.putExtra("noteId", item.getNote().getCid());
        intent.putExtra("replyId", item.getId());
        startActivityForResult(intent, REQUEST_NOTE);
    }

    public static ReplyMeFragment newInstance(Bundle bundle)
    {
        ReplyMeFragment fragment = new ReplyMeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Handles the back button, the reload view, which hides itself and restarts the refresh, and
     * the search bar.
     */
    public final class ReplyClickListener
            implements View.OnClickListener
    {

        @Override
        public void onClick(View view)
        {
            int id = view.getId();
            if (id == R.id.btnLeft) {
                getActivity().onBackPressed();
            } else if (id == R.id.viewReload) {
                reloadView.setVisibility(View.GONE);
                listView.startRefresh();
            } else if (id == com.fanzhou.R.id.searchBar) {
                openSearcher();
            }
        }
    }

    /**
     * Resets paging and marks a refresh, so the response replaces items instead of being appended.
     */
    public final class RefreshListener
            implements PullToRefreshListView.OnRefreshListener
    {

        @Override
        public void onRefresh()
        {
            refreshing = true;
            offset = 0;
            loadData();
        }
    }

    public class ReplyLoaderCallbacks
            implements LoaderManager.LoaderCallbacks<TTopicDataList<PariseItem>>
    {

        @Override
        public void onLoadFinished(Loader<TTopicDataList<PariseItem>> loader, TTopicDataList<PariseItem> data)
        {
            // The loader is destroyed as soon as it delivers, so the next loadData starts from a
            // new loader.
            loaderManager.destroyLoader(LOADER_PRAISE_LIST);
            footer.reset();

            // A result of 1 means success; any other value shows an error toast.
            if (data.getResult() == 1) {
                lastValue = data.getData().getLastValue();
                int lastPage = data.getData().getLastPage();
                // Total count and title are updated only on refresh, so load-more pages leave the
                // title unchanged.
                if (items == null || refreshing) {
                    likeCount = data.getData().getAllCount();
                    updateTitle();
                }
                List<PariseItem> list = data.getData().getList();

                if (list != null) {
                    // A refresh replaces the list; a load-more appends to it.
                    if (refreshing) {
                        items.clear();
                    }
                    items.addAll(list);
                    // Only a first-page response passes its message-list time to the adapter.
                    if (offset <= 0) {
                        if (data.getData() != null) {
                            adapter.setLastGetMsgListTime(data.getData().getLastGetMsgListTime());
                        }
                    }
                    adapter.notifyDataSetChanged();
                }

                // On the last page, offset returns to 0 and load-more is disabled, with the hint
                // shown only if items exist. Otherwise offset grows by one and load-more is
                // enabled.
                if (lastPage == LAST_PAGE) {
                    offset = 0;
                    if (items.isEmpty()) {
                        footer.updateState(false, false);
                    } else {
                        footer.updateState(false, true);
                    }
                } else {
                    offset += 1;
                    footer.updateState(true, false);
                }

                // The empty tip appears only when nothing is listed and from is not 1.
                if (items.size() > 0) {
                    noListTipLayout.setVisibility(View.GONE);
                } else if (from != 1) {
                    noListTipLayout.setVisibility(View.VISIBLE);
                    footer.updateState(false, false);
                }
            } else {
                //在没数据的时候才显示重新加载
                if (items == null || items.size() <= 0) {
                    reloadView.setVisibility(View.VISIBLE);
                }
                String errorMessage = data.getErrorMsg();
                if (StringUtils3.isEmpty(errorMessage)) {
                    errorMessage = activity.getString(R.string.exception_data_get_error);
                }
                ToastUtils2.showToast(getActivity(), errorMessage);
            }

            // Runs on success and failure alike, so the next pull starts clean and the refresh
            // indicator stops.
            refreshing = false;
            if (listView.isRefreshing()) {
                listView.onRefreshComplete();
            }
        }

        /**
         * The loader reads the "url" set in loadData; any other id returns null.
         */
        @Override
        public Loader<TTopicDataList<PariseItem>> onCreateLoader(int id, Bundle bundle)
        {
            if (id == LOADER_PRAISE_LIST) {
                return new TopicListLoader<PariseItem>(getActivity(), bundle, PariseItem.class);
            }
            return null;
        }

        @Override
        public void onLoaderReset(Loader<TTopicDataList<PariseItem>> Loader)
        {
        }
    }

    /**
     * Opens the detail screen for each resource code from 30001 to 30008. Odd codes open the
     * resource and even codes its reply: topic, note, notice and special in turn. Codes outside
     * this range do nothing.
     */
    private void routeByResourceType(PariseItem item) {
        if (item.getResourceType() == 30001) { //群组动态
            openTopicWithId(item);
        } else if (item.getResourceType() == 30003) { //笔记
            openNote(item);
        } else if (item.getResourceType() == 30002) {
            openTopicReply(item);
        } else if (item.getResourceType() == 30004) {
            openNoteReply(item);
        } else if (item.getResourceType() == 30005) {
            openNotice(item);
        } else if (item.getResourceType() == 30006) {
            openNoticeReply(item);
        } else if (item.getResourceType() == 30007) {
            openSpecial(item);
        } else if (item.getResourceType() == 30008) {
            openSpecialReply(item);
        }
    }

    /**
     * Collects the start index of every case-insensitive match of target in source, from fromIndex
     * on, after removing spaces from target. Each match recurses from the next position. Example:
     * source "abAB", target "a b" adds 0, then 2, and returns [0, 2]. The search also stops after
     * a match at the last character.
     */
    public static List<Integer> indexesOf(String source, String target, int fromIndex, List<Integer> container){
        String upperTarget = target.replaceAll(" ","").toUpperCase();
        String upperSource = source.toUpperCase();
        int index = upperSource.indexOf(upperTarget, fromIndex);
        if (index >= 0) {
            container.add(index);
        }

        if(index >= 0 && index != source.length() - 1){
            return indexesOf(upperSource, upperTarget, index+1, container);
        }else {
            return  container;
        }

    }

    /**
     * Opens the profile of the user whose puid is given.
     */
    private void openUserInfo(String fuid) {
        Intent intent = new Intent(activity, UserInfoActivity.class);
        intent.putExtra("puid", fuid);
        startActivity(intent);
    }
}
