/*
 * Lists one category of cloud-disk files in a paged list and, when started with editMode 1, also
 * works as a file picker. onCreate reads the intent extras (mode, cloud type, folder id, category
 * and a DataSelector), then initViews wires the RecyclerView, adapter, swipe menu and load-more
 * footer before loadFileList requests the first page. Each successful page is merged into the
 * shared fileList, and a second request then fills in missing audio and video durations. Swipe
 * actions open move and rename pages or call a delete endpoint, and a successful delete posts a
 * DalneTiaSelection event that this activity also receives, which reloads page one. In picker
 * mode, ticked files go into the selector up to pageSize; submitSelection rewrites them and
 * notifies the selector, and the change listener registered in onCreate then closes the page.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.data.DataSelector;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudListResponse;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.ImageObject;
import com.fanzhou.common.PreviewConfig;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.lifecycle.BaseActivity;
import app.lifecycle.IntentProvider;
import json.gson.GsonProvider;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.converter.ResponseConverter;
import app.util2.CommonUtils2;
import app.util2.Md5Utils;
import app.cloud.upload.DalneTiaSelection;
import app.cloud.upload.DalneTiaUtils;
import app.cloud.upload.url.DalneTiaApi;
import app.cloud.upload.url.CloudUrls;
import app.cloud.upload.url.TokenInterceptor;
import app.course.list.ResourceLauncher;
import e.g.u.f2.location.WebViewerLauncher;
import app.file.picker.CloudFileAdapter;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.Interceptor;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cloud disk category browse and selector page.
 *
 * The activity supports:
 * - normal mode: swipe item actions, refresh/load-more, file preview
 * - selection mode: data callback through DataSelector, max item validation
 * - search mode and batch-edit mode
 */
public class CloudCategoryListActivity extends BaseActivity {

    /**
     * Request codes for the pages started from here; onActivityResult acts only on REQUEST_SEARCH,
     * and results for the other three go only to the superclass.
     */
    public static final int REQUEST_BATCH_EDIT = 28817;
    public static final int REQUEST_MOVE_FOLDER = 28818;
    public static final int REQUEST_EDIT = 28819;
    public static final int REQUEST_SEARCH = 29072;

    /**
     * Number of rows asked for in every list request; a page that returns fewer rows than this is
     * treated as the last one.
     */
    public static final int PAGE_SIZE_MAX = 100;

    public CToolbar titleBar;
    public StiffSearchBar searchBar;
    public SwipeRecyclerView recyclerView;
    public View loadingView;
    public View reloadView;
    public View emptyView;
    public View noFileTipView;
    public TextView emptyTipText;
    public CloudFileAdapter adapter;
    public LoadMoreFooter loadMoreFooter;

    /**
     * Not used for network paging. In picker mode initViews replaces it with the selection rule's
     * max count, and onSelectChanged uses it as the cap on ticked files.
     */
    public int pageSize = 10;
    /**
     * Overwritten in onCreate from the "yunPanType" extra; isNotUnitCloud compares it with
     * TYPE_UNIT_CLOUD to choose between the personal and the unit-cloud endpoints.
     */
    public int cloudType = CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal();
    public String category;
    /**
     * Handed to the adapter when it is built. Rows are added and removed here in place and then
     * notifyDataSetChanged is called; deduplication, the duration merge and image preview all read
     * this list.
     */
    public List<DalneTiaFile1> fileList = new ArrayList<>();
    /**
     * One-based page to request next. A refresh resets it to 1, and it advances only after a full
     * page of PAGE_SIZE_MAX rows arrives.
     */
    public int pageNum = 1;
    /**
     * Folder id from the intent; it scopes the unit-cloud list and remove calls and is forwarded
     * to every child page.
     */
    public String fid;
    public int yunPanType;
    public boolean isSuperAdmin = false;
    /**
     * Holds the picked items in picker mode; onCreate observes it to refresh the done button and
     * to close the page.
     */
    public DataSelector<Object> selector;
    public DalneTiaFile1 folder;
    public int folderEnable = 0;
    /**
     * 0 means normal browsing with swipe actions, and 1 means picker mode with checkboxes and a
     * done button.
     */
    public int editMode;
    public int titleClickable = 0;

    /**
     * Auto load-more trigger from RecyclerView.
     */
    public SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMoreFooter.startLoading();
            // Passes isRefresh as false so the current pageNum is used; the handler for the
            // previous full page has already advanced it.
            loadFileList(category, false);
        }
    };

    /**
     * Long press enters batch edit mode (if not already selecting).
     */
    public OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View view, int position) {
            // Batch edit opens only while browsing (editMode 0); long presses in picker mode do
            // nothing.
            if (editMode == 0) {
                openBatchEditPage();
            }
        }
    };

    /**
     * Callback from adapter selection checkbox.
     */
    public CloudFileAdapter.SelectListener selectListener = new CloudFileAdapter.SelectListener() {

        @Override
        public boolean isSelected(DalneTiaFile1 file) {
            // The comparator returns 0 only when both objects are DalneTiaFile1 with equal resid,
            // so a file counts as selected by its resid and not by object identity.
            return selector.contains(file, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    if (o1 instanceof DalneTiaFile1 && o2 instanceof DalneTiaFile1) {
                        if (Objects.equals(((DalneTiaFile1) o1).getResid(), ((DalneTiaFile1) o2).getResid())) {
                            return 0;
                        }
                    }
                    return 1;
                }
            });
        }

        @Override
        public void onSelectChanged(boolean select, DalneTiaFile1 file) {
            if (select) {
                // Example: with a cap of 9 and nine files held, ticking a tenth shows the toast.
                // notifyDataSetChanged rebinds the rows against a selector that still lacks this
                // file.
                if (selector.getItems().size() >= pageSize) {
                    ToastUtils2.showToast(CloudCategoryListActivity.this, "最多只能选择" + pageSize + "个文件哦");
                    adapter.notifyDataSetChanged();
                } else {
                    // Uses the same resid match as isSelected, so a reloaded copy of a file is
                    // treated as the one already added.
                    selector.add(file, new Comparator<Object>() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            if (o1 instanceof DalneTiaFile1 && o2 instanceof DalneTiaFile1) {
                                if (!Objects.equals(((DalneTiaFile1) o1).getResid(), ((DalneTiaFile1) o2).getResid())) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            }
                            return 1;
                        }
                    });
                }
            } else {
                // Unticking also matches by resid, so it removes the stored entry even when the
                // row holds a different instance of the same file.
                selector.removeItem(file, new Comparator<Object>() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        if (o1 instanceof DalneTiaFile1 && o2 instanceof DalneTiaFile1) {
                            if (!Objects.equals(((DalneTiaFile1) o1).getResid(), ((DalneTiaFile1) o2).getResid())) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                        return 1;
                    }
                });
            }
        }

        @Override
        public void onLongPress(DalneTiaFile1 dalneTiaFile) {

        }
    };

    /**
     * Item click behavior differs by mode.
     * - normal mode: open the file
     * - selection mode: toggle checkbox state
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            DalneTiaFile1 dalneTiaFile = adapter.getItem(position);
            // Folders (isIsfile false) are ignored in both modes. While browsing, a file opens
            // through openFile; in picker mode only the row's checkbox is flipped, and the
            // selector is not touched here.
            if (editMode == 0) {
                //非选择模式下
                if (dalneTiaFile.isIsfile()) {
                    openFile(dalneTiaFile);
                }
            } else {
                if (dalneTiaFile.isIsfile()) {
                    // The null check covers row layouts that have no checkbox.
                    CheckBox cb_selector = (CheckBox) view.findViewById(R.id.cb_selector);
                    if (cb_selector != null) {
                        cb_selector.setChecked(!cb_selector.isChecked());
                    }
                }
            }
        }
    };

    /**
     * Swipe menu actions: move/rename/delete.
     */
    public OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menu, int position) {
            // Drops rapid repeated taps, so a double tap cannot open two move pages or two delete
            // dialogs.
            if (CommonUtils.isFastClick()) {
                return;
            }
            DalneTiaFile1 dalneTiaFile = adapter.getItem(position);
            // The index follows the order in which swipeMenuCreator adds the buttons (0 move, 1
            // rename, 2 delete); a change to that order has to be mirrored here.
            int mp = menu.getPosition();
            if (mp == 0) {//移动到
                moveFile(dalneTiaFile);
                menu.closeMenu();
            } else if (mp == 1) {//重命名
                editFile(dalneTiaFile);
                menu.closeMenu();
            } else if (mp == 2) {//删除
                confirmDeleteFile(dalneTiaFile);
                menu.closeMenu();
            }
        }
    };

    /**
     * Build menu by item type.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int i) {
            // Only view types 0 and 1 get the three buttons; rows of any other type have no swipe
            // actions. The order of the addMenuItem calls fixes the indices read in
            // menuClickListener.
            int type = adapter.getItemViewType(i);
            if (type == 0 || type == 1) {
                SwipeMenuItem moveItem = createMenuButton(getString(R.string.common_move),
                        getResources().getColor(R.color.common_move));
                rightMenu.addMenuItem(moveItem);
                SwipeMenuItem editItem = createMenuButton(getString(R.string.common_rename),
                        getResources().getColor(R.color.common_edit));
                rightMenu.addMenuItem(editItem);
                SwipeMenuItem removeItem = createMenuButton(getString(R.string.common_delete),
                        getResources().getColor(R.color.common_delete));
                rightMenu.addMenuItem(removeItem);
            }
        }
    };

    /**
     * Reused only by createMenuButton to measure label widths.
     */
    public Paint paint = new Paint();

    public CToolbar.ToolbarActionListener toolbarActionListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            // The right action submits only in picker mode; while browsing updateRightAction hides
            // it anyway.
            if (action == titleBar.getLeftAction()) {
                onBackPressed();
            } else if (action == titleBar.getRightAction() && editMode == 1) {
                submitSelection();
            }
        }
    };

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btnLeft) {
                CloudCategoryListActivity.this.onBackPressed();
            } else if (id == R.id.reload_view) {
                // Retries from page one through the refresh path, which resets pageNum and clears
                // the list when the response arrives.
                reloadFirstPage();
            } else if (view == searchBar) {
                openSearchActivity();
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_category);
        Intent intent = getIntent();
        // Registered before any load so refreshCloudList can receive events; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);
        editMode = intent.getIntExtra("editMode", 0);
        folderEnable = intent.getIntExtra("folderEnable", 0);
        titleClickable = intent.getIntExtra("titleClickAble", 0);
        folder = intent.getParcelableExtra("folder");
        yunPanType = intent.getIntExtra("yunPanType", CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
        fid = intent.getStringExtra("fid");
        // Read in both modes, because isSelected, updateRightAction and the support-list helpers
        // call into it without checking editMode.
        selector = DataSelector.fromIntent(getIntent(), Object.class);
        // Bound to this activity's lifecycle; every change to the selector updates the done
        // button's count and color.
        DataSelector.observe(selector, this, new Observer<DataSelector<Object>>() {
            @Override
            public void onChanged(@Nullable DataSelector<Object> objectDataSelector) {
                updateRightAction();
            }
        });
        // Any change reported to this listener closes the page, which is how a notify from
        // submitSelection ends the picker.
        DataSelector.addListenerTo(this, selector, new DataSelector.ChangeListener() {
            @Override
            public void onChanged() {
                finish();
            }
        });
        // Reads the same extra as yunPanType; this copy drives endpoint choice and is forwarded to
        // the search, rename and move pages.
        cloudType = intent.getIntExtra("yunPanType", CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
        category = intent.getStringExtra("type");
        isSuperAdmin = intent.getBooleanExtra("isSuperAdmin", false);
        // initViews has to run before loadFileList, since the response handler uses loadingView,
        // recyclerView, the adapter and the footer.
        initViews();
        loadFileList(category, false);
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setOnActionClickListener(toolbarActionListener);
        titleBar.getTitleView().setOnClickListener(clickListener);
        loadingView = findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);
        reloadView = findViewById(R.id.reload_view);
        reloadView.setVisibility(View.GONE);
        emptyView = findViewById(R.id.empty_view);
        emptyTipText = emptyView.findViewById(R.id.tvNoDataTip);
        noFileTipView = findViewById(R.id.tv_select_no_file_tip);
        noFileTipView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        recyclerView = (SwipeRecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        searchBar = new StiffSearchBar(this);
        searchBar.setOnClickListener(clickListener);
        // Swipe menus are installed only while browsing, so rows in picker mode cannot be moved,
        // renamed or deleted.
        if (editMode == 0) {
            recyclerView.setSwipeMenuCreator(swipeMenuCreator);
            recyclerView.setOnItemMenuClickListener(menuClickListener);
        }
        recyclerView.setOnItemLongClickListener(itemLongClickListener);
        titleBar.setVisibility(View.VISIBLE);
        // The search bar is a list header, not part of fileList; updateEmptyState shows it when
        // the list is empty and hides it otherwise.
        recyclerView.addHeaderView(searchBar);
        searchBar.show();
        initLoadMore();
        recyclerView.setOnItemClickListener(itemClickListener);
        // Whenever scrolling starts or stops, the footer's visibility is recomputed from what is
        // currently on screen.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateLoadMoreFooterState();
            }
        });
        adapter = new CloudFileAdapter(this, fileList);
        if (editMode == 1) {
            // The rule's max count becomes the selection cap enforced in onSelectChanged.
            pageSize = selector.getSelectionRule().getMaxCount();
            if (selector.getSelectionRule() instanceof CloudSelectRules) {
                // The instanceof test already rules out null, so the flag comes from the rule when
                // it is a CloudSelectRules and is 0 for any other rule.
                adapter.setChooseSuKe((CloudSelectRules) selector.getSelectionRule() == null ? 0 : ((CloudSelectRules) selector.getSelectionRule()).getChooseSuKe());
            } else {
                adapter.setChooseSuKe(0);
            }
        }
        adapter.setSelectionListener(selectListener);
        adapter.setSuperAdmin(isSuperAdmin);
        // getSubscribeSupportExps falls back to the default type list, while getSupportExpList
        // gives an empty list outside picker mode.
        adapter.setSubscribeSupportExps(getSubscribeSupportExps());
        adapter.setSupportExps(getSupportExpList());
        if (editMode == 1) {
            // With a CloudSelectRules this call replaces the list set just above with the rule's
            // supportExp list alone.
            if (selector.getSelectionRule() instanceof CloudSelectRules) {
                adapter.setSupportExps(((CloudSelectRules) selector.getSelectionRule()).getSupportExp());
            }
        }
        // Set after all other adapter options and before setAdapter, so the first bind already
        // knows the mode.
        adapter.setEditMode(editMode);
        recyclerView.setAdapter(adapter);
        updateRightAction();
        updateTitle();
    }

    private void updateTitle() {
        // Matches category against Category enum names; a category that matches none leaves the
        // title as the layout set it.
        if (StringUtils3.isEqual(category, CloudFragment.Category.image.name())) {
            titleBar.getTitleView().setText(getResources().getString(R.string.cloud_category_image));
        } else if (StringUtils3.isEqual(category, CloudFragment.Category.audio.name())) {
            titleBar.getTitleView().setText(getResources().getString(R.string.cloud_category_music));
        } else if (StringUtils3.isEqual(category, CloudFragment.Category.video.name())) {
            titleBar.getTitleView().setText(getResources().getString(R.string.cloud_category_video));
        } else if (StringUtils3.isEqual(category, CloudFragment.Category.doc.name())) {
            titleBar.getTitleView().setText(getResources().getString(R.string.cloud_category_document));
        } else if (StringUtils3.isEqual(category, CloudFragment.Category.other.name())) {
            titleBar.getTitleView().setText(getResources().getString(R.string.cloud_category_other));
        } else if (Objects.equals(category, CloudFragment.Category.ppt.name())) {
            titleBar.setTitle(getString(R.string.cloud_category_ppt));
        } else if (Objects.equals(category, CloudFragment.Category.word.name())) {
            titleBar.setTitle(getString(R.string.cloud_category_word));
        } else if (Objects.equals(category, CloudFragment.Category.excel.name())) {
            titleBar.setTitle(getString(R.string.cloud_category_excel));
        } else if (Objects.equals(category, CloudFragment.Category.pdf.name())) {
            titleBar.setTitle(getString(R.string.cloud_category_pdf));
        } else if (Objects.equals(category, CloudFragment.Category.rar.name())) {
            titleBar.setTitle(getString(R.string.cloud_category_zip));
        } else if (Objects.equals(category, CloudFragment.Category.epub.name())) {
            titleBar.setTitle(getString(R.string.cloud_category_epub));
        } else if (Objects.equals(category, CloudFragment.Category.installpackage.name())) {
            titleBar.setTitle(getString(R.string.cloud_category_apk));
        } else if (Objects.equals(category, CloudFragment.Category.subject.name())) {
            titleBar.setTitle(getString(R.string.cloud_category_special));
        } else if (Objects.equals(category, CloudFragment.Category.mag.name())) {
            titleBar.setTitle(getString(R.string.cloud_category_qikan));
        } else if (Objects.equals(category, CloudFragment.Category.newspaper.name())) {
            titleBar.setTitle(getString(R.string.cloud_category_newspaper));
        } else if (Objects.equals(category, CloudFragment.Category.note.name())) {
            titleBar.setTitle(getString(R.string.cloud_category_note));
        } else if (Objects.equals(category, CloudFragment.Category.topic.name())) {
            titleBar.setTitle(getString(R.string.cloud_category_topic));
        } else if (Objects.equals(category, CloudFragment.Category.ti.name())) {
            titleBar.setTitle(getString(R.string.cloud_category_tiku));
        }
    }

    private void initLoadMore() {
        // One footer instance serves both as a list footer and as the library's load-more view,
        // and it starts hidden until updateLoadMoreFooterState decides to show it.
        loadMoreFooter = new LoadMoreFooter(this);
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        // With auto load-more on, reaching the bottom calls loadMoreListener, as long as the last
        // loadMoreFinish call reported more data.
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.setOnLoadMoreListener(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.hideLoadMore();
    }

    private void reloadFirstPage() {
        loadFileList(category, true);
    }

    private void loadFileList(String type, boolean isRefresh) {
        // A refresh only resets pageNum here; the old rows are cleared when page one's response
        // arrives, so they stay on screen while the request runs.
        if (isRefresh) {
            pageNum = 1;
        }

        String url = "";
        // Non-unit clouds list by user and category; the unit cloud also passes fid, which limits
        // results to that folder.
        if (isNotUnitCloud()) {
            url = CloudUrls.sortedFilesUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), type, PAGE_SIZE_MAX, pageNum);
        } else {
            url = CloudUrls.folderSortedFilesUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), type, PAGE_SIZE_MAX, pageNum, fid);
        }
        // Every request carries a TokenInterceptor, and the body is turned into a
        // CloudListResponse by parseResponse, which also rewrites special items.
        ApiClients.builder()
                .interceptors(new Interceptor[]{new TokenInterceptor()})
                .responseConverter(new ResponseConverter<CloudListResponse>() {
                    @Override
                    public CloudListResponse convert(ResponseBody responseBody) throws IOException {
                        String json = responseBody.string();
                        return parseResponse(json);
                    }
                })
                .baseUrl("https://cloud.example/")
                .create(DalneTiaApi.class)
                .getListFromUrl(url)
                .observe(this, new Observer<Resource2<CloudListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudListResponse> cloudListResponseResource) {
                        if (cloudListResponseResource.isLoading()) {
                            // The full loading view appears only for page one; later pages rely on
                            // the footer's own spinner.
                            if (pageNum == 1) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else {
                                loadingView.setVisibility(View.GONE);
                            }
                        } else if (cloudListResponseResource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            // When the server reports failure its message is shown, and load-more
                            // stays enabled (second argument true) so the same page can be tried
                            // again.
                            if (cloudListResponseResource.data.getResult()) {
                                List<DalneTiaFile1> files = cloudListResponseResource.data.getData();
                                // Clearing only for page one makes a refresh replace the list
                                // while later pages append.
                                if (pageNum == 1) {
                                    fileList.clear();
                                }
                                // Example: a page of 100 rows moves pageNum from 1 to 2 and keeps
                                // load-more on; a page of 37 leaves pageNum alone and turns
                                // load-more off.
                                if (files.size() < PAGE_SIZE_MAX) {
                                    recyclerView.loadMoreFinish(false, false);
                                    loadMoreFooter.finishLoadMore(false, false);
                                } else {
                                    pageNum++;
                                    recyclerView.loadMoreFinish(false, true);
                                    loadMoreFooter.finishLoadMore(false, true);
                                }
                                // Drops incoming rows whose resid is already in fileList, so a
                                // file that reappears on a later page is not shown twice.
                                removeDuplicateFiles(files);
                                fileList.addAll(files);
                                // Runs after every page. buildResArray sends only audio and video
                                // rows whose duration is still 0 or less, so rows already filled
                                // in are not requested again.
                                fetchResourcesByIds();
                                adapter.notifyDataSetChanged();
                                updateEmptyState();
                            } else {
                                ToastUtils2.showError(CloudCategoryListActivity.this, cloudListResponseResource.data.getMsg());
                                recyclerView.loadMoreFinish(false, true);
                                loadMoreFooter.finishLoadMore(false, true);
                            }
                        } else if (cloudListResponseResource.isError()) {
                            // Network errors are silent; load-more stays on so scrolling retries
                            // the same pageNum.
                            loadingView.setVisibility(View.GONE);
                            recyclerView.loadMoreFinish(false, true);
                            loadMoreFooter.finishLoadMore(false, true);
                        }
                    }
                });
    }

    /**
     * Parse list response and normalize special file types.
     */
    private CloudListResponse parseResponse(String json) {
        // Every parsed item gets parentPath set to a JSON object holding its objectId. Speed-class
        // items are relabelled COLLECT_CLASS and given a serialized Resource in extinfo; openFile
        // and submitSelection decode that Resource when DalneTiaUtils.isCollectClass accepts the
        // file.
        CloudListResponse response = GsonProvider.fromJson(json, CloudListResponse.class);
        if (response != null && response.getData() != null) {
            // 处理类型为speedClass的数据
            try {
                // The whole loop sits inside one try block, so an exception on one item stops
                // processing of the remaining items, yet the response is still returned.
                for (DalneTiaFile1 dalneTiaFile : response.getData()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("objectId", dalneTiaFile.getObjectId());
                    dalneTiaFile.setParentPath(jsonObject.toString());
                    if (StringUtils3.isEqual(dalneTiaFile.getFiletype(), DalneTiaFile1.RES_TYPE.SPEED_CLASS.name())) {
                        Resource resource = new Resource();
                        resource.setCataid("100000015");
                        String filePath = dalneTiaFile.getFilepath();
                        // A single trailing slash is dropped before hashing, so "a/b/" and "a/b"
                        // give the same MD5 key.
                        resource.setKey(filePath.lastIndexOf("/") == filePath.length() - 1 ? Md5Utils.md5Hex(filePath.substring(0, filePath.length() - 1)) : Md5Utils.md5Hex(filePath));
                        ResWeb resWeb = new ResWeb();
                        resWeb.setResTitle(dalneTiaFile.getName());
                        resWeb.setResUrl(dalneTiaFile.getFilepath());
                        resWeb.setToolbarType(2);
                        resWeb.setResLogo("https://static.example/res/images/app/vclass/cover150.png");
                        // The Resource's content is the serialized ResWeb, so the item's title,
                        // path and cover travel inside extinfo.
                        resource.setContent(GsonProvider.toJson(resWeb));
                        dalneTiaFile.setExtinfo(GsonProvider.toJson(resource));
                        dalneTiaFile.setFiletype("COLLECT_CLASS");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    private void removeDuplicateFiles(List<DalneTiaFile1> files) {
        // Mutates the incoming page, not fileList. Example: fileList holds resids A and B and the
        // page holds B and C; B is removed and only C is appended. The cost is the page size times
        // the list size.
        for (Iterator<DalneTiaFile1> iterator = files.iterator(); iterator.hasNext(); ) {
            DalneTiaFile1 file = iterator.next();
            for (DalneTiaFile1 pFile : fileList) {
                // The loop stops after a match, so remove is called at most once per file.
                if (StringUtils3.isEqual(pFile.getResid(), file.getResid())) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Build resId list and request media duration info for audio/video.
     */
    private void fetchResourcesByIds() {
        // Returns without a request when no row needs a duration, because buildResArray then
        // returns an empty string.
        Map<String, String> params = new HashMap<>();
        String arrayRes = buildResArray();
        if (CommonUtils2.isBlank(arrayRes)) {
            return;
        }
        params.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        params.put("resArray", arrayRes);
        ApiClients.builder()
                .responseConverter(new ResponseConverter<CloudListResponse>() {
                    @Override
                    public CloudListResponse convert(ResponseBody responseBody) throws IOException {
                        String json = responseBody.string();
                        return GsonProvider.fromJson(json, CloudListResponse.class);
                    }
                })
                .interceptors(new Interceptor[]{new TokenInterceptor()})
                .baseUrl("https://cloud.example/")
                .create(DalneTiaApi.class)
                .getMediaDurations(params)
                .observe(this, new Observer<Resource2<CloudListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudListResponse> responseResource) {
                        if (responseResource.isLoading()) {
                            // Unlike the list load, this shows the full loading view on every
                            // page.
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (responseResource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (responseResource.data != null) {
                                // The returned rows are merged into fileList by resid, and the
                                // list is then redrawn.
                                updateDurations(responseResource.data.getData());
                            }
                        } else if (responseResource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Collect audio/video ids whose duration is missing.
     */
    private String buildResArray() {
        // Example: a video with duration 0 and an audio file with duration 120 give a one-element
        // array of {"resid", "fromPuid"} for the video; no matching rows give "".
        JSONArray array = new JSONArray();
        for (int i = 0; i < fileList.size(); i++) {
            DalneTiaFile1 file = fileList.get(i);
            JSONObject jsonObject = new JSONObject();
            // A duration of 0 or less counts as missing.
            if ((DalneTiaUtils.isVideoFile(file) || DalneTiaUtils.isAudioFile(file)) && file.getDuration() <= 0) {
                try {
                    jsonObject.put("resid", file.getResid());
                    jsonObject.put("fromPuid", file.getPuid());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                array.put(jsonObject);
            }
        }
        if (array.length() > 0) {
            return array.toString();
        }
        return "";
    }

    private void updateDurations(List<DalneTiaFile1> data) {
        // A null or empty reply changes nothing and skips the redraw.
        if (data == null || data.isEmpty()) {
            return;
        }
        for (DalneTiaFile1 dalneTiaFile : data) {
            for (DalneTiaFile1 pFile : fileList) {
                // The inner loop does not stop at the first match, so every row sharing a resid
                // gets the same duration.
                if (Objects.equals(dalneTiaFile.getResid(), pFile.getResid())) {
                    pFile.setDuration(dalneTiaFile.getDuration());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private List<String> getSubscribeSupportExps() {
        // Uses the selection rule's subscribe list only in picker mode with a CloudSelectRules
        // that returns a non-null list; every other case gets getDefaultSupportExps.
        List<String> retList = null;
        if (editMode == 1 && selector != null) {
            if (selector.getSelectionRule() instanceof CloudSelectRules) {
                List<String> temp = (CloudSelectRules) selector.getSelectionRule() == null ? new ArrayList<String>() : ((CloudSelectRules) selector.getSelectionRule()).getSubscribeSupportExp();
                if (temp == null) {
                    retList = getDefaultSupportExps();
                } else {
                    retList = temp;
                }
            } else {
                retList = getDefaultSupportExps();
            }
        } else {
            retList = getDefaultSupportExps();
        }
        return retList;
    }

    private List<String> getSupportExpList() {
        // Outside picker mode, or with a rule that is not a CloudSelectRules, the result is empty.
        // Otherwise it is the rule's supportExp list (or a new empty list when that is null) with
        // subscribeCloudSupportExp appended when present.
        List<String> retList = null;
        if (editMode == 1 && selector != null) {
            if (selector.getSelectionRule() instanceof CloudSelectRules) {
                List<String> temp = (CloudSelectRules) selector.getSelectionRule() == null ? new ArrayList<String>() : ((CloudSelectRules) selector.getSelectionRule()).getSubscribeCloudSupportExp();
                List<String> temp2 = (CloudSelectRules) selector.getSelectionRule() == null ? new ArrayList<String>() : ((CloudSelectRules) selector.getSelectionRule()).getSupportExp();
                retList = temp2 == null ? new ArrayList<String>() : temp2;
                if (temp != null) {
                    retList.addAll(temp);
                }
            } else {
                retList = new ArrayList<>();
            }
        } else {
            retList = new ArrayList<>();
        }
        return retList;
    }

    public static List<String> getDefaultSupportExps() {
        // A new list is built on every call, so callers can change it without affecting later
        // calls.
        List<String> retList = new ArrayList<>();
        retList.add("100000001");
        retList.add("100000006");
        retList.add("100000017");
        retList.add("100000019");
        retList.add("100000018");
        retList.add("100000020");
        retList.add("100000021");
        retList.add("100000015");
        retList.add("100000022");
        return retList;
    }

    private void openSearchActivity() {
        // Passes the current mode, cloud type, folder and admin flag on to the search page so it
        // behaves like this one.
        Intent intent = new Intent(this, CloudSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("folder", folder);
        bundle.putInt("comeFrom", 20497);
        bundle.putInt("editMode", editMode);
        bundle.putInt("comeFrom", 20497);
        bundle.putInt("folderEnable", folderEnable);
        bundle.putInt("titleClickAble", titleClickable);
        bundle.putInt("yunPanType", cloudType);
        bundle.putString("fid", fid);
        bundle.putBoolean("isSuperAdmin", isSuperAdmin);
        bundle.putString("fid", fid);
        intent.putExtras(bundle);
        // In picker mode the intent is built through DataSelector.createIntent with the selector,
        // and a confirmed result comes back to onActivityResult under REQUEST_SEARCH.
        if (editMode == 1) {
            startActivityForResult(DataSelector.createIntent(new IntentProvider() {
                @Override
                public Intent getIntent() {
                    return intent;
                }
            }, selector), REQUEST_SEARCH);
        } else {
            startActivityForResult(intent, REQUEST_SEARCH);
        }
    }


    /**
     * Swipe menu item style and title width.
     */
    private SwipeMenuItem createMenuButton(String text, int color) {
        // Width is the label measured at 16sp plus 24dp of padding. Example: a 40px label at
        // density 3 gets 40 + 72 = 112px. A text color of -1 is opaque white and a height of -1
        // means match parent.
        paint.setTextSize(DisplayUtils.sp2px(this, 16.0F));
        int width = (int) paint.measureText(text) + DisplayUtils.dp2px(this, 24.0F);
        SwipeMenuItem editItem = new SwipeMenuItem(this).setBackgroundColor(color)
                .setText(text)
                .setTextColor(-1)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(-1);
        return editItem;
    }

    private void updateLoadMoreFooterState() {
        // Left alone while a load is running, so the spinner is not hidden mid-request.
        if (!loadMoreFooter.isLoading()) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastItem = linearLayoutManager.findLastVisibleItemPosition();
            int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
            // Shows the footer only when the rows do not all fit on screen. Example: 12 adapter
            // items with positions 0 to 7 visible gives 11 > 7, so it shows; with 0 to 11 visible,
            // 11 > 11 fails and it hides. A last position of -1 means nothing is laid out yet.
            if (recyclerView.getAdapter().getItemCount() - 1 > lastItem - firstItem && lastItem != -1) {
                loadMoreFooter.showLoadMore();
            } else {
                loadMoreFooter.hideLoadMore();
            }
        }
    }

    private String buildPptData(DalneTiaFile1 dalneTiaFile) {
        StringBuilder stringBuilder = new StringBuilder();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("objectId", dalneTiaFile.getObjectId());
            jsonObject.put("size", dalneTiaFile.getSize());
            String name = dalneTiaFile.getName();
            jsonObject.put("name", name);
            String suffix = dalneTiaFile.getSuffix();
            // An empty suffix falls back to the text after the name's last dot, so "slides.pptx"
            // gives "pptx"; a name without a dot gives the whole name.
            jsonObject.put("suffix", StringUtils3.isEmpty(suffix) ? name.substring(name.lastIndexOf(".") + 1, name.length()) : suffix);
            if (!StringUtils3.isEmpty(dalneTiaFile.getResid())) {
                jsonObject.put("resid", dalneTiaFile.getResid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        stringBuilder.append("pptData=").append(jsonObject.toString());
        return stringBuilder.toString();
    }

    public void updateRightAction() {
        // Example: three picked items show the done label followed by "(3)" in blue; with none
        // picked, the plain label is shown in gray.
        if (editMode == 0) {
            titleBar.getRightAction().setVisibility(View.GONE);
        } else {
            titleBar.getRightAction().setVisibility(View.VISIBLE);
            if (!selector.getItems().isEmpty()) {
                titleBar.getRightAction().setText(getString(R.string.comment_done) + "(" + selector.getItems().size() + ")");
                titleBar.getRightAction().setTextColor(getResources().getColor(R.color.blue_0099ff));
            } else {
                titleBar.getRightAction().setText(getString(R.string.comment_done));
                titleBar.getRightAction().setTextColor(getResources().getColor(R.color.normal_gray));
            }
        }
    }

    private void openBatchEditPage() {
        Intent intent = new Intent(this, CloudBatchEditActivity.class);
        // The cast makes the whole loaded list travel as one Serializable extra, so the batch page
        // sees only the pages loaded so far.
        intent.putExtra("list", (ArrayList) fileList);
        intent.putExtra("yunPanType", yunPanType);
        intent.putExtra("fid", fid);
        startActivityForResult(intent, REQUEST_BATCH_EDIT);
    }

    /**
     * Open edit page (rename) for a single file.
     */
    private void editFile(DalneTiaFile1 dalneTiaFile) {
        Intent intent = new Intent(this, CloudEditActivity.class);
        intent.putExtra("yunPanType", cloudType);
        intent.putExtra("fid", fid);
        intent.putExtra("editItem", dalneTiaFile);
        // The rename page gets the tapped file as editItem, along with the cloud type and folder
        // id.
        intent.putExtra("mode", 1);
        startActivityForResult(intent, REQUEST_EDIT);
    }

    /**
     * Select move target folder for current file.
     */
    private void moveFile(DalneTiaFile1 dalneTiaFile) {
        Intent intent = new Intent(this, CloudChooseFolderActivity.class);
        Bundle bundle = new Bundle();
        ArrayList<DalneTiaFile1> moveList = new ArrayList<>();
        moveList.add(dalneTiaFile);
        // Even a single file is wrapped in a list under "moveList". editMode is always 0 here
        // because swipe menus exist only while browsing.
        bundle.putParcelableArrayList("moveList", moveList);
        intent.putExtra("yunPanType", cloudType);
        intent.putExtra("fid", fid);
        intent.putExtra("mode", editMode);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_MOVE_FOLDER);
    }

    private void openFile(DalneTiaFile1 dalneTiaFile) {
        // Checks run in order: speed-class type, collect class (a stored Resource is launched),
        // image preview, and finally the details page.
        if (StringUtils3.isEqual(dalneTiaFile.getFiletype(), DalneTiaFile1.RES_TYPE.SPEED_CLASS.name())) {
            openWebUrl(dalneTiaFile);
        } else if (DalneTiaUtils.isCollectClass(dalneTiaFile)) {
            Resource resource = GsonProvider.fromJson(dalneTiaFile.getExtinfo(), Resource.class);
            new ResourceLauncher().launchWithLogin(this, this, resource);
        } else if (DalneTiaUtils.isImageFile(dalneTiaFile)) {
            previewImages(dalneTiaFile);
        } else {
            Intent intent = new Intent(this, CloudDetailsActivity.class);
            // A shared folder takes priority for the "from" flag. A unit-cloud file outside such a
            // folder opens the details page without a "from" extra.
            if (DalneTiaUtils.isShareRwFolder(folder)) {
                intent.putExtra("from", 13108);
            } else if (isNotUnitCloud()) {
                intent.putExtra("from", 13109);
            }
            intent.putExtra("cloudFile", dalneTiaFile);
            startActivity(intent);
        }
    }

    private void openWebUrl(DalneTiaFile1 dalneTiaFile) {
        WebViewerLauncher.openWebViewer(this, dalneTiaFile.getName(), dalneTiaFile.getFilepath());
    }

    private boolean isNotUnitCloud() {
        // Any value other than the unit-cloud ordinal, including the personal default, counts as
        // not the unit cloud.
        return cloudType != CloudFragment.CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal();
    }

    /**
     * Remove an already added file instance from local list.
     */
    private void removeFileFromList(DalneTiaFile1 dalneTiaFile) {
        // Removes only the first row with a matching resid, and updates the empty state even when
        // nothing matched.
        for (Iterator<DalneTiaFile1> iterator = fileList.iterator(); iterator.hasNext(); ) {
            DalneTiaFile1 pFile = iterator.next();
            if (StringUtils3.isEqual(dalneTiaFile.getResid(), pFile.getResid())) {
                iterator.remove();
                adapter.notifyDataSetChanged();
                break;
            }
        }
        updateEmptyState();
    }

    private void deleteOrRemoveFile(DalneTiaFile1 dalneTiaFile) {
        // The two cloud kinds use different endpoints: deleteFiles by user and resid, or
        // deleteSarepanFiles, which also sends fid.
        if (isNotUnitCloud()) {
            // 非单位网盘删除远程文件
            deleteFileRemote(dalneTiaFile);
        } else {
            // 单位网盘移除该文件
            removeFileFromFolder(dalneTiaFile);
        }
    }

    /**
     * Confirm deletion and forward detailed deletion strategy.
     */
    private void confirmDeleteFile(DalneTiaFile1 dalneTiaFile) {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setTitleText("确定要删除此文件吗?");
        // Cancel only dismisses the dialog; nothing is sent.
        dialog.setCancelButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.setConfirmButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteOrRemoveFile(dalneTiaFile);
            }
        });
        dialog.show();
    }

    private void updateEmptyState() {
        // The footer is recomputed first because the row count may just have changed.
        updateLoadMoreFooterState();
        if (fileList == null || fileList.isEmpty()) {
            searchBar.show();
            // In picker mode an empty list shows the compact no-file tip instead of the full empty
            // view; in both modes the search bar stays visible when the list is empty.
            if (editMode == 1) {
                noFileTipView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                emptyTipText.setText(R.string.no_cloud_category_tip);
            }
        } else {
            noFileTipView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            searchBar.hide();
        }
    }

    /**
     * Delete file from the cloud disk.
     */
    private void deleteFileRemote(DalneTiaFile1 dalneTiaFile) {
        ApiClients.builder()
                .interceptors(new Interceptor[]{new TokenInterceptor()})
                .responseConverter(new ResponseConverter<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse convert(ResponseBody responseBody) throws IOException {
                        String json = responseBody.string();
                        return GsonProvider.fromJson(json, CloudBaseResponse.class);
                    }
                })
                .baseUrl("https://cloud.example/")
                .create(DalneTiaApi.class)
                .deleteFiles(AccountManager.getInstance().getCurrentAccount().getPuid(), dalneTiaFile.getResid())
                .observe(this, new Observer<Resource2<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudBaseResponse> responseResource) {
                        // This request keeps the loading view hidden even while it runs, and
                        // errors give no message.
                        if (responseResource.isLoading()) {
                            loadingView.setVisibility(View.GONE);
                        } else if (responseResource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (responseResource.data != null && responseResource.data.getResult()) {
                                // Under EventBus's default posting mode, refreshCloudList runs
                                // inside post, so the page-one reload is requested before the row
                                // is removed locally just below.
                                EventBus.getDefault().post(new DalneTiaSelection());
                                removeFileFromList(dalneTiaFile);
                            }
                        } else if (responseResource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Remove file from the unit cloud disk.
     */
    private void removeFileFromFolder(DalneTiaFile1 dalneTiaFile) {
        ApiClients.builder()
                .interceptors(new Interceptor[]{new TokenInterceptor()})
                .responseConverter(new ResponseConverter<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse convert(ResponseBody responseBody) throws IOException {
                        String json = responseBody.string();
                        return GsonProvider.fromJson(json, CloudBaseResponse.class);
                    }
                })
                .baseUrl("https://cloud.example/")
                .create(DalneTiaApi.class)
                .deleteSarepanFiles(AccountManager.getInstance().getCurrentAccount().getPuid(), dalneTiaFile.getResid(), fid)
                .observe(this, new Observer<Resource2<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudBaseResponse> responseResource) {
                        if (responseResource.isLoading()) {
                            // Unlike deleteFileRemote, this shows the loading view while the
                            // request runs.
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (responseResource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (responseResource.data != null && responseResource.data.getResult()) {
                                EventBus.getDefault().post(new DalneTiaSelection());
                                removeFileFromList(dalneTiaFile);
                            }
                        } else if (responseResource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Open image preview with whole image list in current category.
     */
    private void previewImages(DalneTiaFile1 dalneTiaFile) {
        // Builds the viewer list from image rows only, so the index is a position among the
        // images. Example: for [doc, image A, doc, image B], tapping B opens at index 1.
        ArrayList<TopicImage> mImages = new ArrayList<>();
        int currentIndex = 0;
        for (DalneTiaFile1 pFile : fileList) {
            if (DalneTiaUtils.isImageFile(pFile)) {
                TopicImage topicImage = new TopicImage();
                PreviewConfig config = new PreviewConfig();
                ImageObject imageObject = new ImageObject();
                config.setEdit(1);
                imageObject.setNeedLoadUrl(1);
                imageObject.setPreviewName(pFile.getName());
                imageObject.setObjectId(pFile.getObjectId());
                imageObject.setResId(pFile.getResid());
                topicImage.setImageObject(imageObject);
                config.setShowOpt(1);
                config.setJustShowOriginImg(1);
                topicImage.setConfig(config);
                mImages.add(topicImage);
                // Matching is by objectId; if nothing matches, the viewer opens at index 0.
                if (Objects.equals(dalneTiaFile.getObjectId(), pFile.getObjectId())) {
                    currentIndex = mImages.indexOf(topicImage);
                }
            }
        }
        TopicImageViewerActivity.launchWithItemsAnim(this, mImages, currentIndex, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed search in picker mode is acted on: its data becomes this page's result
        // and the picker closes. Search results while browsing are ignored.
        if (requestCode == REQUEST_SEARCH) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    if (editMode == 1) {
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
            }
        }
    }

    // 选择模式下数据回调处理
    private void submitSelection() {
        List<Object> selections = selector.getItems();
        List<Object> datas = new ArrayList<>();
        // When the rule is not a CloudSelectRules nothing is copied, so the selector is published
        // empty. With needOriginalData 1 items pass through unchanged; otherwise collect-class
        // files become their stored Resource, other files and Resources are kept, and any other
        // type is dropped.
        if (selector.getSelectionRule() instanceof CloudSelectRules) {
            if (((CloudSelectRules) selector.getSelectionRule()).getNeedOriginalData() == 1) {
                datas.addAll(selections);
            } else {
                for (Object object : selections) {
                    if (object instanceof DalneTiaFile1) {
                        DalneTiaFile1 dalneTiaFile = (DalneTiaFile1) object;
                        if (DalneTiaUtils.isCollectClass(dalneTiaFile)) {
                            Resource resource = GsonProvider.fromJson(dalneTiaFile.getExtinfo(), Resource.class);
                            datas.add(resource);
                        } else {
                            datas.add(object);
                        }
                    } else if (object instanceof Resource) {
                        datas.add(object);
                    }
                }
            }
        }
        // The selector is rewritten before notifyOf, so receivers see the converted items, and the
        // notify is what triggers the change listener that closes this page.
        selector.clear();
        selector.addAll(datas, null);
        DataSelector.notifyOf(selector);
    }

    @Override
    public void onDestroy() {
        // Unregistering here pairs with the register call in onCreate; until then, events reload
        // the list even while the page is in the background.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on whichever thread posts the event, under EventBus's default thread mode.
     */
    @Subscribe
    public void refreshCloudList(DalneTiaSelection selection) {
        // Any DalneTiaSelection event, including ones posted by this page's own delete, reloads
        // from page one.
        loadFileList(category, true);
    }

}
