/*
 * Shows a user's collected resources as a swipeable list: either one folder of the tree held by
 * CollectionManager, or, in subject mode, a keyword search over every resource reachable from the
 * root. onCreateView resolves the folder from the arguments and wires the headers, footer, adapter
 * and swipe-back wrapper, and onActivityCreated then picks root loading, plain folder display or
 * tree flattening. A change listener is registered in onCreateView and removed in onDestroyView,
 * and it redisplays the folder or reruns the search when the tree changes. Row taps are dispatched
 * by adapter view type to child folders, previews or launchers. Swipe-menu actions are routed to
 * ResourceSubscriptionManager, FolderChooserLauncher and ResourceCollector.
 */
package app.course.list;

import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.bookshelf.BookShelf;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.document.Book;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.forward.ForwardCourseActivity;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.attention.model.SharedData;
import com.elnoren.mobile.common.LabelHeader;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.RecommendSubscripData;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResNotice;
import com.elnoren.mobile.resource.ResSubjectActivity;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResVideo;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ResourceFolderEditorActivity;
import com.elnoren.mobile.resource.ResourceListEditorActivity;
import com.elnoren.mobile.resource.ResourceSearchActivity;
import com.elnoren.mobile.resource.SubscribePublicCnt;
import com.elnoren.mobile.resource.TalentData;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.resource.viewmodel.ResourceViewModel;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.bookstore.ui.OpdsBookDetailActivity;
import com.fanzhou.common.ImageObject;
import com.fanzhou.common.PreviewConfig;
import com.fanzhou.loader.Result;
import com.fanzhou.scholarship.ui.BookDetailActivity;
import com.fanzhou.widget.SwipeBackLayout;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.account.login.VoidCallback;
import app.api.ApiUrls2;
import app.search.ui.BaseFragment3;
import app.cloud.upload.DalneTiaUtils;
import app.forward.AttachmentFactory;
import app.webapp.preload.NoteIgnoreStats;
import app.resource.list.ResourceContainerFragment;
import app.menu.PopupMenu;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;

public class ResourceListFragment extends BaseFragment3 {
    /**
     * Value of the KEY_FROM argument that selects subject mode. That mode hides the toolbar, skips
     * the search headers and fills the list from searches over the flattened tree instead of from
     * one folder.
     */
    public static final int FROM_SUBJECT = 1;
    public static final String KEY_FROM = "from";
    /**
     * Argument naming the key of the folder to show; the same key is written when opening a child
     * folder as a new fragment or activity.
     */
    public static final String KEY_FOLDER = "folderKey";
    public CToolbar toolbar;
    public SwipeRecyclerView recyclerView;
    public SwipeBackLayout swipeBackLayout;
    public StiffSearchBar searchBar;
    public ResourceAdapter2 adapter;
    public LoadMoreFooter loadMoreFooter;

    public View loadingView;
    public View reloadView;
    public TextView messageView;

    public ResourceViewModel viewModel;
    public int from;
    public Resource currentFolder;
    /**
     * Rows the adapter renders; loadFolder and the search results fill it with clear and addAll,
     * and notifyDataSetChanged follows each change, so the reference passed to the adapter is
     * never replaced.
     */
    public List<Resource> displayResources = new ArrayList<>();
    public List<String> keys = new ArrayList<>();
    public List<Resource> sourceResources = new ArrayList<>();
    public List<SharedData> sharedDataList = new ArrayList<>();
    public List<TalentData> talentList = new ArrayList<>();
    public List<RecommendSubscripData> recommendList = new ArrayList<>();
    public List<SubscribePublicCnt> subscribeCounts = new ArrayList<>();
    /**
     * Latest keyword requested; a running background search compares its own captured query with
     * this field to notice newer input.
     */
    public String searchKeyword;
    /**
     * True while a search is running on the main-thread side; calls made meanwhile only update
     * searchKeyword and let the running search restart itself.
     */
    public boolean searching;
    public ResourceLauncher resourceOperator = new ResourceLauncher();
    public ResourceSubscriptionManager stickManager = new ResourceSubscriptionManager();
    /**
     * Flat list built by flattenSubResources; searches copy it into a snapshot before reading it
     * off the main thread.
     */
    public List<Resource> allResources = new ArrayList<>();
    public String folderKey;

    public ResourceListFragment() {
    }

    public static ResourceListFragment newInstance(Bundle args) {
        ResourceListFragment fragment = new ResourceListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private boolean isSubjectMode() {
        return from == FROM_SUBJECT;
    }

    /**
     * Subject mode never counts as root; otherwise the root is a missing folder or one whose
     * FolderInfo cfid is -1, so a non-null currentFolder must carry FolderInfo contents here or
     * the cast fails.
     */
    private boolean isRootFolder() {
        return !isSubjectMode() && (currentFolder == null || ((FolderInfo) currentFolder.getContents()).getCfid() == -1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // View model scoped to this fragment; the methods shown here never read it again.
        viewModel = ViewModelProviders.of(this).get(ResourceViewModel.class);
        Bundle bundle = getArguments();
        if (bundle != null) {
            from = bundle.getInt(KEY_FROM);
            folderKey = bundle.getString(KEY_FOLDER);
        }
        // With no folder key the tree root is shown; with a key the folder is looked up by the
        // folder catalog id, and an unknown key falls back to the root as well.
        if (StringUtils3.isEmpty(folderKey)) {
            currentFolder = CollectionManager.getInstance(getContext()).getRoot();
        } else {
            currentFolder = CollectionManager.getInstance(getContext()).findResource("100000017", folderKey);
            if (currentFolder == null) {
                currentFolder = CollectionManager.getInstance(getContext()).getRoot();
            }
        }
        // Paired with the removal in onDestroyView, so the manager stops calling into this
        // fragment once its views are gone.
        CollectionManager.getInstance(getContext()).addResourceChangeListener(resourceChangeListener);
        View v = inflater.inflate(R.layout.fragment_resource, container, false);
        toolbar = v.findViewById(R.id.toolbar);
        // Subject mode hides the toolbar, but the click listener is still attached below.
        if (isSubjectMode()) {
            toolbar.setVisibility(View.GONE);
        }
        toolbar.setOnActionClickListener(toolbarListener);
        recyclerView = v.findViewById(R.id.rv_resource);

        // Each scroll-state change recomputes whether the footer should read "no more data" or be
        // hidden.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateLoadMoreState();
            }
        });

        // The loading, reload and message overlays all start hidden; load callbacks, folder
        // display and search results show them as needed.
        loadingView = v.findViewById(com.fanzhou.R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);

        reloadView = v.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);

        messageView = v.findViewById(com.fanzhou.R.id.tv_message);
        messageView.setVisibility(View.GONE);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setOnItemMenuClickListener(itemMenuClickListener);

        // Only folder mode gets the search bar and the root shortcut headers.
        if (from != FROM_SUBJECT) {
            initSearchHeaders();
        }
        initLoadMore();

        // The adapter gets this fragment's own lists, so filling displayResources and notifying is
        // how rows change.
        adapter = new ResourceAdapter2(getContext(), displayResources, keys, sourceResources, sharedDataList, talentList);
        adapter.setFrom(from);
        adapter.setListener(adapterListener);
        recyclerView.setAdapter(adapter);

        // The inflated layout is wrapped in a SwipeBackLayout, and the wrapper is what this method
        // returns; a completed swipe acts like the back button.
        swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.setup();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        return swipeBackLayout.wrap(v);
    }

    /**
     * The footer is registered both as a footer view and as the load-more view; loadMoreListener
     * does nothing, so its visible state comes only from updateLoadMoreState.
     */
    private void initLoadMore() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.setLoadMoreListener(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
    }

    /**
     * Adds the search bar, which opens the search screen when tapped. At the root it also adds the
     * subject header (logged-in users only) and the download header.
     */
    private void initSearchHeaders() {
        searchBar = new StiffSearchBar(getContext());
        searchBar.setOnClickListener(searchClickListener);
        recyclerView.addHeaderView(searchBar);

        if (isRootFolder()) {
            LabelHeader unitPortal = new LabelHeader(getContext());
            unitPortal.setIcon(R.drawable.ic_resource_bookmark);
            unitPortal.showIcon();
            unitPortal.setLabel(getString(R.string.group_unit_portal));
            unitPortal.setLabelTextColor(0xFF0099FF);
            unitPortal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUnitPortal();
                }
            });
            if (!AccountManager.getInstance().isGuest()) {
                recyclerView.addHeaderView(createSubjectHeader());
            }
            recyclerView.addHeaderView(createDownloadHeader());
        }
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The footer is settled first because no paging happens here; the list stays empty until a
        // keyword is searched.
        if (isSubjectMode()) {
            recyclerView.loadMoreFinish(false, false);
            updateLoadMoreState();
            flattenSubResources();
        } else if (isRootFolder()) {
            refreshToolbar();
            if (!AccountManager.getInstance().isGuest()) {
                // At the root, logged-in users cannot swipe the screen away.
                swipeBackLayout.setForbidSlide(true);
                // An empty root asks the manager for locally stored resources; a filled root is
                // shown directly.
                if (currentFolder == null || currentFolder.getSubResource() == null || currentFolder.getSubResource().isEmpty()) {
                    CollectionManager.getInstance(getContext()).loadLocalResources(getContext());
                } else {
                    loadFolder(currentFolder);
                }
                // A network refresh starts only when the manager is not already loading, and
                // resourceLoadListener reports a failure.
                if (!CollectionManager.getInstance(getContext()).isLoading()) {
                    CollectionManager.getInstance(getContext()).loadResources(getContext(), resourceLoadListener);
                }
                recyclerView.loadMoreFinish(false, false);
                updateLoadMoreState();
            } else {
                recyclerView.loadMoreFinish(false, false);
                updateLoadMoreState();
            }
        } else {
            recyclerView.loadMoreFinish(false, false);
            updateLoadMoreState();
            loadFolder(currentFolder);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CollectionManager.getInstance(getContext()).removeResourceChangeListener(resourceChangeListener);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * While the footer is loading nothing changes. Otherwise the footer is hidden when every item
     * fits on screen and shows "no more data" only when the list is longer than the screen.
     */
    private void updateLoadMoreState() {
        if (loadMoreFooter.isLoading()) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int last = layoutManager.findLastVisibleItemPosition();
        int first = layoutManager.findFirstVisibleItemPosition();
        int total = recyclerView.getAdapter().getItemCount();
        // Example: total 8, first 0, last 7 gives 7 <= 7, so the footer hides; with last 5 the
        // test is 7 <= 5, false, so it shows. A last of -1 means no row is laid out yet, and the
        // footer is hidden then too.
        if (total - 1 <= last - first || last == -1) {
            loadMoreFooter.hide();
        } else {
            loadMoreFooter.showNoMoreData();
        }
    }

    /**
     * Header row that opens the subject page after the login check; it is added only for logged-in
     * users at the root.
     */
    private View createSubjectHeader() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.item_resource_adapter_header_folder, null);
        ImageView iconImgV = v.findViewById(com.fanzhou.R.id.iv_icon);
        iconImgV.setImageResource(com.fanzhou.R.drawable.ic_folder_private);
        TextView labelTxtV = v.findViewById(R.id.tv_label);
        labelTxtV.setText(R.string.bookCollections_mySubjects);
        labelTxtV.setTextColor(getResources().getColor(com.fanzhou.R.color.public_list_title));
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSubjectPage();
            }
        });
        return v;
    }

    /**
     * Header row that opens the local bookshelf; it is added at the root for everyone.
     */
    private View createDownloadHeader() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.item_resource_adapter_header_folder, null);
        ImageView iconImgV = v.findViewById(com.fanzhou.R.id.iv_icon);
        iconImgV.setImageResource(R.drawable.ic_resource_download);
        TextView labelTxtV = v.findViewById(R.id.tv_label);
        labelTxtV.setText(R.string.mine_header_download);
        labelTxtV.setTextColor(getResources().getColor(com.fanzhou.R.color.public_list_title));
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBookShelf();
            }
        });
        return v;
    }

    /**
     * Closes any open swipe menu, then shows a popup whose choices are matched back by their label
     * text. The create-subject choice exists only outside the root.
     */
    private void showAddMenu(View anchor) {
        recyclerView.smoothCloseMenu();
        final String newFolder = getString(R.string.public_new_folder);
        final String batchEdit = getString(com.fanzhou.R.string.common_batch_edit);
        final String createSubject = getString(R.string.create_folder_subject);
        List<String> items = new ArrayList<>();
        items.add(newFolder);
        items.add(batchEdit);
        if (!isRootFolder()) {
            items.add(createSubject);
        }
        toolbar.showPopupMenu(anchor, items, new PopupMenu.OnItemSelectListener() {
            @Override
            public void onItemSelected(String item) {
                if (StringUtils3.isEqual(item, newFolder)) {
                    showFolderEditor();
                } else if (StringUtils3.isEqual(item, batchEdit)) {
                    showListEditor();
                } else if (StringUtils3.isEqual(item, createSubject)) {
                    showFolderSettings();
                }
            }
        });
    }

    /**
     * Needs a current folder; the batch editor opens on that folder's key once the login check
     * completes.
     */
    private void showListEditor() {
        if (currentFolder == null) {
            return;
        }
        AccountManager.getInstance().checkLogin(ResourceListFragment.this, new VoidCallback() {
            @Override
            public void onFinished() {
                ResourceListEditorActivity.start(getActivity(), currentFolder.getKey());
            }
        });
    }

    /**
     * Opens the folder editor in create mode with the current folder as parent, after the login
     * check.
     */
    private void showFolderEditor() {
        AccountManager.getInstance().checkLogin(ResourceListFragment.this, new VoidCallback() {
            @Override
            public void onFinished() {
                ResourceFolderEditorActivity.startCreate(getContext(), currentFolder.getKey());
            }
        });
    }

    /**
     * Opens the folder editor in edit mode for the current folder itself.
     */
    private void showFolderSettings() {
        AccountManager.getInstance().checkLogin(ResourceListFragment.this, new VoidCallback() {
            @Override
            public void onFinished() {
                ResourceFolderEditorActivity.startEdit(getActivity(), currentFolder.getKey());
            }
        });
    }

    private void openBookShelf() {
        BookShelf.launch(getContext());
    }

    private void openUnitPortal() {
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setTitle(getString(R.string.group_unit_portal));
        params.setUrl(ApiUrls2.getUnitPortalUrl());
        params.setShowCloseBtnOnForwardPage(0);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openSubjectPage() {
        AccountManager.getInstance().checkLogin(ResourceListFragment.this, new VoidCallback() {
            @Override
            public void onFinished() {
                ResSubjectActivity.start(getActivity());
            }
        });
    }

    /**
     * The URL is built from the current account's fid, so this needs an account to be present.
     */
    private void openSpecialMarket() {
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setTitle(getString(R.string.subscrip_res_center));
        params.setUrl(ApiUrls2.getTopicMarketUrl("专题市场", AccountManager.getInstance().getAccount().getFid()));
        params.setShowCloseBtnOnForwardPage(0);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Shows a folder in a separate ResourceActivity with the same KEY_FOLDER argument; subject
     * mode and the adapter's open-folder action use this, while folder mode taps push a fragment
     * instead.
     */
    private void openFolderPage(String key) {
        Intent intent = new Intent(getContext(), ResourceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_FOLDER, key);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * At the root the second right action shows a plus icon and the first right action is hidden.
     * In a folder the first shows "more" and the second shows share, which is why toolbarListener
     * checks isRootFolder for the second action.
     */
    private void refreshToolbar() {
        if (isRootFolder()) {
            toolbar.setTitle(R.string.common_schoolroom);
            toolbar.getRightAction2().setActionIcon(toolbar.getIconPlus());
            toolbar.getRightAction().setVisibility(View.GONE);
        } else {
            toolbar.setTitle(((FolderInfo) currentFolder.getContents()).getFolderName());
            toolbar.getRightAction().setActionIcon(toolbar.getIconMore());
            toolbar.getRightAction2().setActionIcon(R.mipmap.public_ic_share_blue_24dp);
        }
    }

    /**
     * The keyword is stored before the busy check, so a call during a running search only records
     * the newest text and the running search starts again with it. An empty keyword clears the
     * rows at once without a thread.
     */
    public void searchResources(final String keyword) {
        searchKeyword = keyword == null ? "" : keyword;

        if (searching) {
            return;
        }
        searching = true;

        if (StringUtils3.isEmpty(searchKeyword)) {
            displayResources.clear();
            adapter.notifyDataSetChanged();
            searching = false;
            return;
        }
        // The copy is made on the main thread so the background loop never reads allResources
        // while flattenSubResources clears and refills it.
        final List<Resource> snapshot = new ArrayList<>();
        snapshot.addAll(allResources);
        Thread searchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Captured once per run; every later comparison with searchKeyword detects that
                // the user typed something new.
                final String query = searchKeyword;
                String upperQuery = searchKeyword.toUpperCase();
                List<Resource> onSearch = new ArrayList<>();
                StringBuilder itemBuilder = new StringBuilder();
                for (Resource res : snapshot) {
                    // 关键字已变化时放弃本次搜索，重新开始
                    if (!StringUtils3.isEqual(query, searchKeyword)) {
                        // A stale run stops here and posts a restart; the busy flag is reset
                        // inside the posted runnable, so it only changes on the main thread.
                        getWeakHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing()) {
                                    return;
                                }
                                searching = false;
                                searchResources(searchKeyword);
                            }
                        });
                        return;
                    }

                    // The title depends on the content type; any type not listed keeps an empty
                    // title.
                    Object contents = res.getContents();
                    String title = "";
                    if (contents instanceof AppInfo) {
                        title = ((AppInfo) contents).getName();
                    } else if (contents instanceof Course) {
                        title = ((Course) contents).name;
                    } else if (contents instanceof Clazz) {
                        title = ((Clazz) contents).course.name;
                    } else if (contents instanceof RssChannelInfo) {
                        title = ((RssChannelInfo) contents).getChannel();
                    } else if (contents instanceof ResVideo) {
                        title = ((ResVideo) contents).getTitle();
                    } else if (contents instanceof ResWeb) {
                        title = ((ResWeb) contents).getResTitle();
                    } else if (contents instanceof FolderInfo) {
                        title = ((FolderInfo) contents).getFolderName();
                    } else if (contents instanceof Region) {
                        title = ((Region) contents).getName();
                    } else if (contents instanceof YunPan) {
                        title = ((YunPan) contents).getName();
                    } else if (contents instanceof ResTopic) {
                        title = ((ResTopic) contents).getTitle();
                    } else if (contents instanceof ResNote) {
                        title = ((ResNote) contents).getTitle();
                    } else if (contents instanceof ResNotice) {
                        title = ((ResNotice) contents).getTitle();
                    }
                    // The owner is chosen by catalog id, and each cast assumes that id always
                    // comes with the matching content class. ResNotice is matched by type instead.
                    String owner = "";
                    if (res.getCataid().equals("100000001")) {
                        owner = ((AppInfo) contents).getAuthor();
                    } else if (res.getCataid().equals("100000002")) {
                        if (contents instanceof Course) {
                            owner = ((Course) contents).teacherfactor;
                        } else if (contents instanceof Clazz) {
                            owner = ((Clazz) contents).course.teacherfactor;
                        }
                    } else if (res.getCataid().equals("100000011")) {
                        owner = ((RssChannelInfo) contents).getVideoOwner();
                    } else if (res.getCataid().equals("100000016")) {
                        owner = ((ResVideo) contents).getCreator();
                    } else if (StringUtils3.isEqual(res.getCataid(), "100000018")) {
                        owner = ((Region) contents).getCreatorName();
                    } else if (StringUtils3.isEqual(res.getCataid(), "100000020")) {
                        owner = ((ResTopic) contents).getCreaterName();
                    } else if (StringUtils3.isEqual(res.getCataid(), "100000021")) {
                        owner = ((ResNote) contents).getCreaterName();
                    } else if (StringUtils3.isEqual(res.getCataid(), "100000019")) {
                        owner = ((YunPan) contents).getAuthor();
                    } else if (contents instanceof ResNotice) {
                        owner = ((ResNotice) contents).getCreaterName();
                    }
                    // One builder is reused for every item, so it is emptied first.
                    itemBuilder.delete(0, itemBuilder.length());
                    if (!StringUtils3.isEmpty(title)) {
                        itemBuilder.append(title);
                    }
                    if (!StringUtils3.isEmpty(owner)) {
                        itemBuilder.append(" " + owner);
                    }
                    // Title and owner are joined with a space and upper-cased to match upperQuery.
                    // Example: title "Linear Algebra", owner "Li" gives "LINEAR ALGEBRA LI", and
                    // the query "alg" becomes "ALG", which is found. An item with neither title
                    // nor owner never matches.
                    itemBuilder.replace(0, itemBuilder.length(), itemBuilder.toString().toUpperCase());
                    if (itemBuilder.length() > 0 && itemBuilder.indexOf(upperQuery) != -1) {
                        onSearch.add(res);
                    }
                }
                final List<Resource> finalResult = onSearch;
                // Results are applied on the main thread, and nothing is applied if the screen is
                // finishing.
                getWeakHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        displayResources.clear();
                        displayResources.addAll(finalResult);
                        adapter.notifyDataSetChanged();
                        // An empty result shows the "nothing found" message in place of the list.
                        if (displayResources.isEmpty()) {
                            messageView.setText(R.string.search_none);
                            messageView.setVisibility(View.VISIBLE);
                        } else {
                            messageView.setVisibility(View.GONE);
                        }
                        updateLoadMoreState();
                        searching = false;
                        // If the keyword changed after the loop finished, the search runs again so
                        // the rows never stay on an old query.
                        if (!StringUtils3.isEqual(query, searchKeyword)) {
                            searchResources(searchKeyword);
                        }
                    }
                });
            }
        });
        searchThread.start();
    }

    /**
     * Walks the tree breadth-first from the root. Every child of each visited node goes into
     * allResources, and folder children are queued so their children follow. Example: root holding
     * folder A and item b, with A holding c, yields [A, b, c].
     */
    private void flattenSubResources() {
        allResources.clear();
        Resource root = CollectionManager.getInstance(getContext()).getRoot();
        Queue<Resource> queue = new ArrayDeque<>();
        queue.add(root);
        while (queue.size() != 0) {
            Resource target = queue.poll();
            if (target.getSubResource() != null) {
                for (Resource res : target.getSubResource()) {
                    allResources.add(res);
                    if (StringUtils3.isEqual(res.getCataid(), "100000017")) {
                        queue.add(res);
                    }
                }
            }
        }
    }

    /**
     * Looks the folder up again in the manager by catalog id and key, so a rebuilt tree yields its
     * current object, and falls back to the root. A missing child list is replaced by an empty
     * list stored on the folder itself.
     */
    private void loadFolder(Resource source) {
        if (source != null) {
            currentFolder = CollectionManager.getInstance(getContext()).findResource(source.getCataid(), source.getKey());
        }
        if (currentFolder == null) {
            currentFolder = CollectionManager.getInstance(getContext()).getRoot();
        }
        refreshToolbar();
        if (currentFolder.getSubResource() == null) {
            currentFolder.setSubResource(new ArrayList<Resource>());
        }
        displayResources.clear();
        // Rows are a sorted copy of the children; the folder's own list order is left alone.
        displayResources.addAll(currentFolder.getSubResource());
        Collections.sort(displayResources, topComparator);
        adapter.notifyDataSetChanged();
        // The "folder is empty" tip appears only below the root; an empty root shows just its
        // headers.
        if (!isRootFolder() && displayResources.isEmpty()) {
            messageView.setText(R.string.folder_empty_tip);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

    /**
     * Sorts by topsign, highest first, so items with topsign 1 come before 0. Collections.sort is
     * stable, so equal values keep the manager's order.
     */
    public Comparator<Resource> topComparator = new Comparator<Resource>() {
        @Override
        public int compare(Resource lhs, Resource rhs) {
            return rhs.getTopsign() - lhs.getTopsign();
        }
    };

    public CollectionManager.ResourceChangeListener resourceChangeListener = new CollectionManager.ResourceChangeListener() {
        @Override
        public void onResourceLoading() {

        }

        // Subject mode rebuilds the flat list and reruns the current keyword; folder mode
        // re-resolves and redisplays the current folder.
        @Override
        public void onResourceChanged() {
            if (isFinishing()) {
                return;
            }

            if (isSubjectMode()) {
                flattenSubResources();
                searchResources(searchKeyword);
            } else {
                loadFolder(currentFolder);
            }
        }

    };

    public CollectionManager.ResourceLoadListener resourceLoadListener = new CollectionManager.ResourceLoadListener() {
        @Override
        public void onLoadStart() {
            reloadView.setVisibility(View.GONE);
        }

        // A failed load shows its message and a reload button only when the current folder still
        // has no children; with cached rows the failure passes silently. The retry reuses this
        // same listener.
        @Override
        public void onLoadFinish(boolean success, String msg) {
            if (isFinishing()) {
                return;
            }
            loadingView.setVisibility(View.GONE);
            if (!success && (currentFolder.getSubResource() == null || currentFolder.getSubResource().isEmpty())) {
                ToastUtils2.showText(getContext(), msg);
                reloadView.setVisibility(View.VISIBLE);
                reloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CollectionManager.getInstance(getContext()).loadResources(getContext(), resourceLoadListener);
                    }
                });
            }
        }
    };

    public CToolbar.ToolbarActionListener toolbarListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar actionToolbar, View v) {
            // Which action was tapped is found by comparing with the toolbar's own action views.
            if (v == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (v == toolbar.getRightAction()) {
                showAddMenu(v);
            } else if (v == toolbar.getRightAction2()) {
                if (isRootFolder()) {
                    showAddMenu(v);
                } else {
                    shareResource();
                }
            }
        }
    };

    public SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {

        }
    };

    public View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the default branch exists; it opens the search screen when the clicked view is
            // the search bar.
            switch (v.getId()) {
                default:
                    if (v.equals(searchBar)) {
                        Intent intent = new Intent(getContext(), ResourceSearchActivity.class);
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    public ResourceAdapter2.ResourceAdapterListener adapterListener = new ResourceAdapter2.ResourceAdapterListener() {
        @Override
        public int getTalentSubscribeCount(TalentData data) {
            // Linear search by puid; a talent with no entry in subscribeCounts reports 0.
            for (SubscribePublicCnt cnt : subscribeCounts) {
                if (StringUtils3.isEqual(data.getPuid(), cnt.getPuid())) {
                    return cnt.getCnt();
                }
            }
            return 0;
        }

        @Override
        public void onExtraClick() {
        }

        @Override
        public void onSpecialMarketClick() {
            openSpecialMarket();
        }

        @Override
        public void onDeleteClick(Resource item) {
            deleteResource(item);
        }

        @Override
        public void onOpenFolderClick(Resource item) {
            openFolderPage(item.getKey());
        }

        @Override
        public void onBatchEditClick(Resource item) {
            showListEditor();
        }

        // The first recommendation whose course id equals the item key supplies the count; no
        // match gives 0.
        @Override
        public int getSubscribeCount(Resource item) {
            int cnt = 0;
            for (RecommendSubscripData recommend : recommendList) {
                if (StringUtils3.isEqual(item.getKey(), recommend.getMooc_courseId())) {
                    cnt = recommend.getSubCount();
                    break;
                }
            }
            return cnt;
        }

        @Override
        public void onCollectClick(Resource item) {
            runResourceTask(item);
        }

        // Items with an empty key are ignored. For app content whose catalog id is "100000001",
        // the first five characters of the key are dropped before it goes into the URL. Example:
        // "12345abc" becomes "abc". The page title is the app name or channel name when one is
        // known.
        @Override
        public void onRelativeClick(Resource item) {
            if (StringUtils3.isEmpty(item.getKey())) {
                return;
            }
            String url = "";
            String appId = item.getKey();
            String howTitle = "";
            if (item.getContents() instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) item.getContents();
                if (StringUtils3.isEqual(appInfo.getCataId(), "100000001")) {
                    if (appInfo.getCataId().length() > 5) {
                        appId = appId.substring(5);
                    }
                }
                howTitle = appInfo.getName();
            } else if (item.getContents() instanceof RssChannelInfo) {
                RssChannelInfo channelInfo = (RssChannelInfo) item.getContents();
                howTitle = channelInfo.getChannel();
            }

            url = String.format("https://market.example/circlemarket/relative?resourceId=%s&cataid=%s", appId, item.getCataid());

            Intent intent = new Intent(getContext(), WebAppCommonViewer.class);

            WebViewerParams params = new WebViewerParams();
            params.setUseClientTool(2);
            params.setUrl(url);
            if (!StringUtils3.isEmpty(howTitle)) {
                params.setTitle(howTitle);
            }
            intent.putExtra("webViewerParams", params);

            startActivity(intent);
        }
    };

    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            // In the forward screen a resource (not a folder) is what to forward to; the screen keeps
            // its own double-tap guard, which a second guard here would spend on the same tap.
            Object item = adapter.getItem(position);
            // A fast-click check follows this branch; see the note above for why the forward path
            // skips it.
            if (getActivity() instanceof ForwardCourseActivity && item instanceof Resource
                    && !StringUtils3.isEqual(((Resource) item).getCataid(), "100000017")) {
                ((ForwardCourseActivity) getActivity()).onResourceSelected((Resource) item);
                return;
            }
            if (CommonUtils.isFastClick()) {
                return;
            }

            // The view type decides what kind of object sits at this position; each listed type
            // holds a Resource.
            int type = adapter.getItemViewType(position);
            switch (type) {
                case 29:
                case 30:
                case 416:
                case 448:
                case 672:
                case 704:
                case 2048:
                    Resource res = (Resource) adapter.getItem(position);
                    // Outside subject mode a folder opens as a new fragment pushed onto the host,
                    // so back returns to this list; subject mode opens a separate activity
                    // instead.
                    if (StringUtils3.isEqual(res.getCataid(), "100000017")) { // 文件夹
                        if (isSubjectMode()) {
                            openFolderPage(res.getKey());
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString(KEY_FOLDER, res.getKey());
                            ResourceListFragment fragment = ResourceListFragment.newInstance(bundle);
                            getFragmentHost().pushFragment(fragment);
                            MobclickAgent.onEvent(getContext(), "openFolder");
                        }
                    } else if (res.getContents() instanceof YunPan) {
                        YunPan pan = (YunPan) res.getContents();
                        // Cloud-drive images open in the image viewer; any other file goes through
                        // the launcher after the login check.
                        if (DalneTiaUtils.isImageFile(pan)) {
                            previewYunPan((YunPan) res.getContents());
                        } else {
                            resourceOperator.launchWithLogin(getContext(), ResourceListFragment.this, res);
                        }
                    } else {
                        resourceOperator.launchWithLogin(getContext(), ResourceListFragment.this, res);
                        if (res.getContents() instanceof ResNote) {
                            NoteIgnoreStats.reportNoteIgnore();
                        }
                    }

                    break;
                // Type 4096 rows hold SharedData and type 8192 rows hold TalentData; any other
                // type does nothing.
                case 4096:
                    SharedData shared = (SharedData) adapter.getItem(position);
                    openSharedItem(shared);
                    break;
                case 8192:
                    TalentData data = (TalentData) adapter.getItem(position);
                    openTalentPage(data);
                    break;
                default:
                    break;
            }

        }
    };

    public OnItemMenuClickListener itemMenuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            if (CommonUtils.isFastClick()) {
                return;
            }

            int type = adapter.getItemViewType(position);
            // The value is the index of the tapped swipe-menu item, so it must follow the order
            // set in swipeMenuCreator. Types 29 and 30 have four items with edit at 2 and delete
            // at 3. The other four types have three items with delete at 2.
            int direction = menuBridge.getPosition();
            if (type == 29) {
                final Resource res = (Resource) adapter.getItem(position);
                // Every action except delete closes the menu at once; delete leaves it open until
                // the dialog is answered.
                if (direction == 0) { // 置顶
                    toggleStick(res);
                    menuBridge.closeMenu();
                } else if (direction == 1) { // 移动
                    moveResource(res);
                    menuBridge.closeMenu();
                } else if (direction == 2) { // 修改
                    editFolder(res);
                    menuBridge.closeMenu();
                } else if (direction == 3) { // 删除
                    confirmDelete(menuBridge, res);
                }
            } else if (type == 30) {
                final Resource res = (Resource) adapter.getItem(position);
                // Both stick and cancel-stick call toggleStick, which decides the direction from
                // the item's current topsign.
                if (direction == 0) { // 取消置顶
                    toggleStick(res);
                    menuBridge.closeMenu();
                } else if (direction == 1) { // 移动
                    moveResource(res);
                    menuBridge.closeMenu();
                } else if (direction == 2) { // 修改
                    editFolder(res);
                    menuBridge.closeMenu();
                } else if (direction == 3) { // 删除
                    confirmDelete(menuBridge, res);
                }
            } else if (type == 416) {
                final Resource res = (Resource) adapter.getItem(position);
                if (direction == 0) { // 置顶
                    toggleStick(res);
                    menuBridge.closeMenu();
                } else if (direction == 1) { // 移动
                    moveResource(res);
                    menuBridge.closeMenu();
                } else if (direction == 2) { // 删除
                    confirmDelete(menuBridge, res);
                }
            } else if (type == 672) {
                final Resource res = (Resource) adapter.getItem(position);
                if (direction == 0) { // 置顶
                    toggleStick(res);
                    menuBridge.closeMenu();
                } else if (direction == 1) { // 移动
                    moveResource(res);
                    menuBridge.closeMenu();
                } else if (direction == 2) { // 删除
                    confirmDelete(menuBridge, res);
                }
            } else if (type == 448) {
                final Resource res = (Resource) adapter.getItem(position);
                if (direction == 0) { // 取消置顶
                    toggleStick(res);
                    menuBridge.closeMenu();
                } else if (direction == 1) { // 移动
                    moveResource(res);
                    menuBridge.closeMenu();
                } else if (direction == 2) { // 删除
                    confirmDelete(menuBridge, res);
                }
            } else if (type == 704) {
                final Resource res = (Resource) adapter.getItem(position);
                if (direction == 0) { // 取消置顶
                    toggleStick(res);
                    menuBridge.closeMenu();
                } else if (direction == 1) { // 移动
                    moveResource(res);
                    menuBridge.closeMenu();
                } else if (direction == 2) { // 删除
                    confirmDelete(menuBridge, res);
                }
            }
        }
    };

    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            // Any exception while building a menu is printed and swallowed, so that row simply
            // gets no swipe actions; types not listed get none either.
            try {
                int type = adapter.getItemViewType(position);
                if (type == 29) {
                    // Types 29, 416 and 672 offer stick; types 30, 448 and 704 offer cancel stick.
                    // Only 29 and 30 also offer modify.
                    rightMenu.addMenuItem(createMenuItem(getString(R.string.common_stick), getResources().getColor(R.color.public_swipe_menu_gray)));
                    rightMenu.addMenuItem(createMenuItem(getString(com.fanzhou.R.string.common_move), getResources().getColor(R.color.public_swipe_menu_blue)));
                    rightMenu.addMenuItem(createMenuItem(getString(R.string.common_modify), getResources().getColor(R.color.public_swipe_menu_orange)));
                    rightMenu.addMenuItem(createMenuItem(getString(R.string.common_delete), getResources().getColor(R.color.public_swipe_menu_red)));
                } else if (type == 30) {
                    rightMenu.addMenuItem(createMenuItem(getString(R.string.common_cancel_stick), getResources().getColor(R.color.public_swipe_menu_gray)));
                    rightMenu.addMenuItem(createMenuItem(getString(com.fanzhou.R.string.common_move), getResources().getColor(R.color.public_swipe_menu_blue)));
                    rightMenu.addMenuItem(createMenuItem(getString(R.string.common_modify), getResources().getColor(R.color.public_swipe_menu_orange)));
                    rightMenu.addMenuItem(createMenuItem(getString(R.string.common_delete), getResources().getColor(R.color.public_swipe_menu_red)));
                } else if (type == 416) {
                    rightMenu.addMenuItem(createMenuItem(getString(R.string.common_stick), getResources().getColor(R.color.public_swipe_menu_gray)));
                    rightMenu.addMenuItem(createMenuItem(getString(com.fanzhou.R.string.common_move), getResources().getColor(R.color.public_swipe_menu_blue)));
                    rightMenu.addMenuItem(createMenuItem(getString(R.string.delete), getResources().getColor(R.color.public_swipe_menu_red)));
                } else if (type == 672) {
                    rightMenu.addMenuItem(createMenuItem(getString(R.string.common_stick), getResources().getColor(R.color.public_swipe_menu_gray)));
                    rightMenu.addMenuItem(createMenuItem(getString(com.fanzhou.R.string.common_move), getResources().getColor(R.color.public_swipe_menu_blue)));
                    rightMenu.addMenuItem(createMenuItem(getString(R.string.delete_resource), getResources().getColor(R.color.public_swipe_menu_red)));
                } else if (type == 448) {
                    rightMenu.addMenuItem(createMenuItem(getString(R.string.common_cancel_stick), getResources().getColor(R.color.public_swipe_menu_gray)));
                    rightMenu.addMenuItem(createMenuItem(getString(com.fanzhou.R.string.common_move), getResources().getColor(R.color.public_swipe_menu_blue)));
                    rightMenu.addMenuItem(createMenuItem(getString(R.string.delete), getResources().getColor(R.color.public_swipe_menu_red)));
                } else if (type == 704) {
                    rightMenu.addMenuItem(createMenuItem(getString(R.string.common_cancel_stick), getResources().getColor(R.color.public_swipe_menu_gray)));
                    rightMenu.addMenuItem(createMenuItem(getString(com.fanzhou.R.string.common_move), getResources().getColor(R.color.public_swipe_menu_blue)));
                    rightMenu.addMenuItem(createMenuItem(getString(R.string.delete_resource), getResources().getColor(R.color.public_swipe_menu_red)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Only folders can be edited; for any other catalog id the modify action does nothing.
     */
    private void editFolder(Resource res) {
        if (StringUtils3.isEqual(res.getCataid(), "100000017")) { //文件夹
            ResourceFolderEditorActivity.startEdit(getContext(), res.getKey());
        }
    }

    /**
     * Called from the adapter, where no swipe menu is open, so a null bridge is passed and every
     * closeMenu call is skipped.
     */
    private void deleteResource(Resource item) {
        confirmDelete((SwipeMenuBridge) null, item);
    }

    /**
     * Folders take the counted confirmation below. Other items get a dialog whose wording changes
     * when an item with catalog id "100000001" was authored by the current user, matched by
     * comparing puids.
     */
    private void confirmDelete(final SwipeMenuBridge menuBridge, final Resource res) {
        if (StringUtils3.isEqual(res.getCataid(), "100000017")) {
            confirmFolderDelete(menuBridge, res);
        } else {
            final CustomerDialog dialog = new CustomerDialog(getContext());
            String msg = getString(R.string.something_delete_resource);
            if (StringUtils3.isEqual(res.getCataid(), "100000001")) {
                if (StringUtils3.isEqual(ResourceClassBridge.parseAuthorPuid(res.getContent()), AccountManager.getInstance().getAccount().getPuid())) {
                    msg = getString(R.string.something_xuexitong_isdeleteclloction, "(>﹏<)");
                }
            }
            dialog.setMessage(msg);
            dialog.setNegativeButton(getString(R.string.something_xuexitong_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (menuBridge != null) {
                        menuBridge.closeMenu();
                    }
                }
            });
            dialog.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (menuBridge != null) {
                        menuBridge.closeMenu();
                    }
                    runResourceAction(res);
                }
            });
            dialog.show();
        }
    }

    /**
     * Counts the resources inside the folder. If there are any, the user must confirm deleting
     * them all; an empty folder is removed at once without a dialog.
     */
    public void confirmFolderDelete(final SwipeMenuBridge menuBridge, final Resource res) {
        int cnt = CollectionManager.countResources(res);
        if (cnt > 0) {
            final CustomerDialog dialog = new CustomerDialog(getContext());
            dialog.setMessage("该文件夹有" + cnt + "个收藏，是否全部删除？");
            // The dismiss call targets the outer CustomerDialog, not the interface handed to the
            // listener.
            dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    dialog.dismiss();
                    if (menuBridge != null) {
                        menuBridge.closeMenu();
                    }
                }
            });
            dialog.setPositiveButton(getString(com.fanzhou.R.string.comment_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    if (menuBridge != null) {
                        menuBridge.closeMenu();
                    }
                    runResourceAction(res);
                }
            });
            dialog.show();
        } else {
            if (menuBridge != null) {
                menuBridge.closeMenu();
            }
            runResourceAction(res);
        }
    }


    /**
     * Removes a single item through ResourceCollector. Status 1 shows a success toast; anything
     * else shows the server message.
     */
    private void runResourceAction(final Resource item) {
        ResourceCollector.removeResources(getActivity(), Collections.singletonList(item), new ResourceCollector.ResultCallback2() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(Result result) {
                if (isFinishing()) {
                    return;
                }
                if (result.getStatus() == 1) {
                    ToastUtils2.showMessage(getContext(), "操作成功");
                } else {
                    ToastUtils2.showMessage(getContext(), result.getMessage());
                }
            }
        });
    }

    /**
     * Collects the resource and shows the returned message whatever the outcome.
     */
    private void runResourceTask(final Resource res) {
        ResourceCollector.collectResource(getContext(), res, new ResourceCollector.ResultCallback2() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(Result result) {
                if (isFinishing()) {
                    return;
                }
                ToastUtils2.showText(getActivity(), result.getMessage());
            }
        });
    }

    /**
     * The folder chooser gets a minimal copy holding only cataid and key in its skip list. It also
     * gets the key of the folder the item now sits in: the item's parent, or the current folder
     * when no parent is set. The chosen destination goes to moveResourceTo.
     */
    private void moveResource(final Resource res) {
        final Resource itemCopy = new Resource();
        itemCopy.setCataid(res.getCataid());
        itemCopy.setKey(res.getKey());
        final ArrayList<Resource> skips = new ArrayList<>();
        skips.add(itemCopy);
        String currFolderKey = currentFolder.getKey();
        String excludeKey = res.getParent() != null ? res.getParent().getKey() : currFolderKey;
        FolderChooserLauncher.choose(getActivity(),
                excludeKey,
                skips,
                new FolderChooserLauncher.FolderChooseCallback() {
                    @Override
                    public void onFolderChosen(Resource res2) {
                        moveResourceTo(res, res2);
                    }
                });
    }

    /**
     * Moves the resource into the chosen folder through stickManager and shows the returned
     * message either way.
     */
    private void moveResourceTo(Resource res, Resource dest) {
        stickManager.addToChannel(getActivity(), res, dest, new CollectionManager.ChannelCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(Result result) {
                if (isFinishing()) {
                    return;
                }
                ToastUtils2.showText(getContext(), result.getMessage());
            }
        });
    }

    /**
     * A topsign of 0 requests 1 and any other value requests 0, so repeated taps alternate. Only
     * failures are reported to the user.
     */
    private void toggleStick(final Resource res) {
        int tag = res.getTopsign();
        stickManager.subscribe(getContext(), res.getOwner(), res, (tag == 0) ? 1 : 0, new ResourceSubscriptionManager.SubscriptionListener() {

            @Override
            public void onSubscribeStart(String tip, Resource res, int op) {

            }

            @Override
            public void onSubscribeResult(boolean success, String msg, String errorMsg, Resource res, int op) {
                if (isFinishing()) {
                    return;
                }
                if (!success) {
                    ToastUtils2.showText(getContext(), msg);
                }
            }
        });
    }

    /**
     * Ten fields of the current folder are copied into a new Resource, leaving out its children
     * and parent, and forwarded with source type 11. The owner is attached as the user only when
     * its uid is non-empty.
     */
    private void shareResource() {
        Resource res = new Resource();
        res.setCataid(currentFolder.getCataid());
        res.setKey(currentFolder.getKey());
        res.setContent(currentFolder.getContent());
        res.setCataName(currentFolder.getCataName());
        res.setTopsign(currentFolder.getTopsign());
        res.setOwner(currentFolder.getOwner());
        res.setUnitId(currentFolder.getUnitId());
        res.setCfid(currentFolder.getCfid());
        res.setId(currentFolder.getId());
        res.setOrder(currentFolder.getOrder());
        SourceData data = new SourceData();
        data.setSourceType(11);
        data.setResource(res);
        Account owner = new Account();
        owner.setUid(res.getOwner());
        if (!StringUtils3.isEmpty(owner.getUid())) {
            data.setUser(owner);
        }
        AttachmentFactory.forward(getContext(), data);
    }

    /**
     * Builds a one-image viewer list from the file's name, object id and resource id and opens it
     * at index 0.
     */
    private void previewYunPan(YunPan canrdReseource) {
        ArrayList<TopicImage> images = new ArrayList<>();
        TopicImage topicImage = new TopicImage();
        PreviewConfig config = new PreviewConfig();
        ImageObject imgObj = new ImageObject();
        config.setEdit(1);
        imgObj.setNeedLoadUrl(1);
        imgObj.setPreviewName(canrdReseource.getName());
        imgObj.setObjectId(canrdReseource.getObjectId());
        imgObj.setResId(canrdReseource.getResid());
        topicImage.setImageObject(imgObj);
        config.setShowOpt(1);
        config.setJustShowOriginImg(1);
        topicImage.setConfig(config);
        images.add(topicImage);
        TopicImageViewerActivity.launchWithItemsAnim(getContext(), images, 0, true);
    }

    private void openSharedItem(SharedData res) {
        // The integer type is turned into a string by concatenation so it can be compared with the
        // catalog-id strings. Any type not listed is ignored.
        if (StringUtils3.isEqual(res.getType() + "", "100000001") || StringUtils3.isEqual(res.getType() + "", "100000006")) {
            Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
            WebViewerParams params = new WebViewerParams();
            params.setUseClientTool(2);
            params.setUrl(res.getInterfdetailurl());
            params.setTitle(res.getTitle());
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        } else if (StringUtils3.isEqual(res.getType() + "", "100000004")) { // 书籍（电子书）
            int source = res.getSource();
            // Sources 0 and 2 go through the login check and then permission 1 before the detail
            // page opens with type 6. Other sources matching Book.isFromShuCheng open the OPDS
            // detail page by book uid. Any remaining source does nothing.
            if (source == 0 || source == 2) {
                AccountManager.getInstance().checkLogin(this, new VoidCallback() {
                    @Override
                    public void onFinished() {
                        // The login callback can still arrive without a logged-in account, so it
                        // starts login and stops.
                        if (!AccountManager.getInstance().isLoggedIn()) {
                            AccountManager.getInstance().login();
                            return;
                        }
                        if (AccountManager.getInstance().hasPermission(1)) {
                            // 跳转到资料的详情页面
                            Bundle extras = new Bundle();
                            extras.putInt("type", 6);
                            extras.putString("detailUrl", res.getInterfdetailurl());
                            Intent intent = new Intent(getContext(), BookDetailActivity.class);
                            intent.putExtras(extras);
                            startActivity(intent);
                        } else {
                            AccountManager.getInstance().requestPermission(1, ResourceListFragment.this, new VoidCallback() {
                                @Override
                                public void onFinished() {
                                    Bundle extras = new Bundle();
                                    extras.putInt("type", 6);
                                    extras.putString("detailUrl", res.getInterfdetailurl());
                                    Intent intent = new Intent(getContext(), BookDetailActivity.class);
                                    intent.putExtras(extras);
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                });
            } else if (Book.isFromShuCheng(source)) {
                Intent intent = new Intent(getContext(), OpdsBookDetailActivity.class);
                intent.putExtra(OpdsBookDetailActivity.EXTRA_BOOK_UID, res.getBookuid());
                startActivity(intent);
            }
        }
    }

    /**
     * Opens ResourceContainerFragment, named by class, inside a generic container activity, with
     * the talent's name, data, puid and tid in a nested bundle.
     */
    private void openTalentPage(TalentData data) {
        Intent intent = new Intent(getContext(), ContainerFragmentActivity.class);
        intent.putExtra("class", ResourceContainerFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putString("name", data.getName());
        bundle.putParcelable("talentData", data);
        bundle.putString("puid", data.getPuid());
        bundle.putString("uid", data.getTid());
        intent.putExtra("data", bundle);
        startActivity(intent);
    }

    /**
     * Width is the title's measured width at 16sp plus 24dp of padding. Example: text measuring
     * 64px plus 48px of padding at density 2 gives 112. A text color of -1 is opaque white, and a
     * height of -1 is match parent.
     */
    private SwipeMenuItem createMenuItem(String title, int bgColor) {
        paint.setTextSize(DisplayUtils.spToPx(getContext(), 16.0F));
        int width = (int) paint.measureText(title) + DisplayUtils.dpToPx(getContext(), 24.0F);
        return new SwipeMenuItem(getContext())
                .setBackgroundColor(bgColor)
                .setText(title)
                .setTextColor(-1)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(-1);
    }

    /**
     * Shared by every createMenuItem call; field initializers run when the fragment is
     * constructed, so it is ready before any menu is built.
     */
    public Paint paint = new Paint();
}
