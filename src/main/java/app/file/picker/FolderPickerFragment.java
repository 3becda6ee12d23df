/*
 * Lets the user pick a destination folder, one folder level per fragment instance, then either
 * returns the chosen folder or sends a request to move, copy or save the items in moveList into
 * it. Opening a subfolder pushes a new instance through getHub() with the same arguments and the
 * clicked folder as its folder. Listing goes through loadFiles, which picks one of several list
 * requests by cloudType and folder. Every successful list response flows into handleListResponse,
 * which pages by PAGE_SIZE, adds the client-made root rows at top level and drops duplicates into
 * the shared files list behind the adapter. Move and copy responses go to showMoveResult, which on
 * success posts a DalneTiaSelection event and finishes the activity with RESULT_OK.
 */
package app.file.picker;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudListResponse;
import com.elnoren.mobile.dalnetia.bean.FolderShare;
import com.elnoren.mobile.dalnetia.ui.CloudEditActivity;
import com.elnoren.mobile.dalnetia.ui.CloudFragment;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.widget.SwipeBackLayout;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import json.gson.GsonProvider;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.converter.ResponseConverter;
import app.search.ui.BaseFragment3;
import app.cloud.upload.CloudChooseHelper;
import app.cloud.upload.DalneTiaSelection;
import app.cloud.upload.DalneTiaUtils;
import app.cloud.upload.url.DalneTiaApi;
import app.cloud.upload.url.TokenInterceptor;
import app.dalnetia.request.CloudListRepository;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import com.yanzhenjie.recyclerview.OnItemClickListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

public class FolderPickerFragment extends BaseFragment3 {
    /**
     * Request code for the create-folder screen started by openCreateFolder; onActivityResult only
     * reacts to this code with RESULT_OK.
     */
    public static final int REQUEST_CODE_EDIT = 20881;
    /**
     * Page size sent with every list request; a page with fewer rows than this ends paging, e.g.
     * 499 rows stop load-more while exactly 500 advance pageIndex.
     */
    public static final int PAGE_SIZE = 500;
    public static final int REQUEST_CODE_FOLDER = 0x4192;
    public CToolbar toolbar;
    public TextView noDataTip;
    public SwipeRecyclerView recyclerView;
    public DalneTiaAdapter adapter;
    /**
     * Backing list shared by reference with the adapter; it is changed in place, so every change
     * must be followed by notifyDataSetChanged, and reassigning it would detach the adapter.
     */
    public List<DalneTiaFile1> files = new ArrayList<>();
    public View loadingView;
    public View reloadView;
    /**
     * Items being moved, replaced in onCreateView by the argument list; their resids are joined
     * for batch requests, and the share-specific requests send only the first element.
     */
    public List<DalneTiaFile1> moveList = new ArrayList<>();


    /**
     * Folder shown at this level, taken from the arguments; null means the top level, where
     * handleListResponse adds the client-made root rows.
     */
    public DalneTiaFile1 folder;
    /**
     * Client-made root row built at top level; while it is non-null, later pages do not add the
     * root rows again, and addFileToList inserts new folders right after it.
     */
    public DalneTiaFile1 rootFolder;
    /**
     * Item passed down unchanged to every child level; it is excluded as a move target, and its
     * share info supplies share ids and owner for the share-to-share requests.
     */
    public DalneTiaFile1 parentItem;
    /**
     * Picker mode from the arguments, default 32921; modes 32919 and 32920 return the chosen
     * folder instead of moving, and 32919 also changes the title.
     */
    public int mode;
    /**
     * Passed to the filtered list request, to the move request and to every child level and edit
     * screen.
     */
    public String fid;
    public Handler handler = new Handler();
    public SwipeBackLayout swipeBackLayout;
    public LoadMoreFooter loadMoreFooter;
    /**
     * Any value other than the unit-cloud ordinal puts the fragment in shared mode; onCreateView
     * overwrites this with the argument, whose default is the personal-cloud ordinal.
     */
    public int cloudType = CloudFragment.CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal();
    /**
     * Next page for listDirs and listSarepanDirs; reset to 1 on a first load, advanced by
     * handleListResponse after a full page, and the value 1 tells handleListResponse to clear
     * files first.
     */
    public int pageIndex = 1; // 用于分页控制共有
    /**
     * Page counter for listShareDirs only; loadRwFiles advances it after a response only if
     * handleListResponse advanced pageIndex, so both move together on full pages.
     */
    public int pageNum = 1;


    /**
     * Static bridge used by the anonymous response converters; the second argument is the raw JSON
     * body, which is parsed with Gson into a CloudListResponse.
     */
    public static CloudListResponse parseResponse(FolderPickerFragment fragment, String type) {
        return fragment.parseListResponse(type);
    }

    /**
     * Wraps the given bundle as arguments; onCreateView reads moveList, folder, fid, parentItem,
     * mode and yunPanType from it.
     */
    public static Fragment newInstance(Bundle args) {
        FolderPickerFragment fragment = new FolderPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 加载更多
     */
    public SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {

        @Override
        public void onLoadMore() {
            // Shows the footer as loading, then continues from the current pageIndex or pageNum;
            // onCreateView also calls this directly to load the first page.
            loadMoreFooter.onLoading();
            reloadData(false);
        }
    };

    /**
     * 文件夹选中
     */
    public DalneTiaAdapter.FolderSelectListener itemListener = new DalneTiaAdapter.FolderSelectListener() {
        @Override
        public void onFolderOpen(DalneTiaFile1 item) {
            // Folder rows opened from the adapter push a child picker level.
            openSubFolder(item);
        }

        @Override
        public boolean isSelected(DalneTiaFile1 item) {
            // A row counts as selected whenever isInvalidTarget does not reject it.
            return !isInvalidTarget(item);
        }

        @Override
        public boolean isSelectable(DalneTiaFile1 item) {
            // Delegates to isFolderSelectable, which depends on mode, parentItem and moveList.
            if (isFolderSelectable(item)) {
                return true;
            }
            return false;
        }
    };
    /**
     * 文件选中
     */
    public DalneTiaAdapter.FileActionListener selectListener = new DalneTiaAdapter.FileActionListener() {

        @Override
        public boolean isChecked(DalneTiaFile1 item) {
            // Check state is read from the hub's shared selection list by resid, so the state
            // survives across picker levels.
            return isAlreadySelected(item);
        }

        @Override
        public void onFileChecked(boolean checked, DalneTiaFile1 item) {
            // Checking adds to the hub's list through a cast to CloudSelectFragment, so the hub
            // must be that type; unchecking removes the first entry with the same resid.
            if (checked) {
                ((CloudSelectFragment) getHub()).addSelectedFile(item);
            } else {
                removeSelected(item);
            }
        }

        @Override
        public void onFileLongClick(DalneTiaFile1 item) {
        }
    };

    /**
     * 标题栏按钮
     */
    public CToolbar.ToolbarActionListener toolbarListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar toolBar, View v) {
            // Left action acts as back; right action opens the create-folder screen.
            if (v == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (v == toolbar.getRightAction()) {
                openCreateFolder();
            }

        }
    };

    /**
     * 重新加载数据或新建文件夹
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The reload view retries from page 1; the empty tip only gets this listener at top
            // level, where it opens the create-folder screen.
            switch (v.getId()) {
                case R.id.reload_view:
                    reloadFirstPage();
                    break;
                case R.id.no_data_tip:
                    openCreateFolder();
                    break;
            }
        }
    };
    /**
     * 列表项点击
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            DalneTiaFile1 item = adapter.getItem(position);
            // In modes 32920 and 32919, root-resid rows are opened and any other row is returned
            // as the chosen folder without a validity check.
            if (mode == 32920 || mode == 32919) {
                if (DalneTiaUtils.isRootResid(item)) {
                    openSubFolder(item);
                } else {
                    saveFolderResult(item);
                }
            } else {
                // In other modes, invalid targets are ignored; root rows open, and other rows go
                // to the share-aware dispatch in shared mode or to a plain move otherwise.
                if (!isInvalidTarget(item)) {
                    if (DalneTiaUtils.isRootResid(item)) {
                        openSubFolder(item);
                    } else {
                        if (isSharedCloudMode()) {
                            handleItemClick(item);
                        } else {
                            moveFilesTo(item);
                        }
                    }


                }
            }
        }

    };

    /**
     * 设置加载更多
     */
    private void setupLoadMore() {
        // The footer is both the load-more view and a listener source, and it starts hidden until
        // refreshLoadMore decides the list is longer than the screen.
        loadMoreFooter = new LoadMoreFooter(this.getContext());
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);

        loadMoreFooter.setLoadMoreListener(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.hide();
    }

    /**
     * 打开创建文件夹
     */
    private void openCreateFolder() {
        // A null item with mode 0 asks the edit screen for a new folder; the result comes back
        // under REQUEST_CODE_EDIT.
        startEditActivity(null, 0, FolderPickerFragment.REQUEST_CODE_EDIT);
    }

    /**
     * Joins every moveList resid with commas and no trailing comma, e.g. resids 7, 8 and 9 give
     * "7,8,9"; an empty moveList gives an empty string.
     */
    private String joinSelectedIds() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < moveList.size(); i++) {
            if (i == (moveList.size() - 1)) {
                sb.append("" + moveList.get(i).getResid());
            } else {
                sb.append(moveList.get(i).getResid() + ",");
            }
        }

        return sb.toString();
    }

    /**
     * Lists folders shared with the user; a root-resid folder is requested as "0". On success the
     * response share info is stored on folder before handleListResponse runs, and loading and
     * error states change nothing.
     */
    private void loadShareFolders() {
        CloudListRepository.getInstance()
                .listSharedFiles(DalneTiaUtils.isRootResid(folder) ? "0" : folder.getResid())
                .observe(this, new Observer<Resource2<CloudListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudListResponse> resource) {
                        // The observer treats the resource as non-null and only acts on success.
                        if (resource.isLoading()) {

                        } else if (resource.isSuccess()) {
                            if (resource.data != null) {
                                folder.setShareInfo(resource.data.getShareInfo());
                            }
                            handleListResponse(resource.data);
                        } else if (resource.isError()) {

                        }
                    }
                });
    }

    private boolean isSharedCloudMode() {
        // Any cloud type except unit cloud selects the share-aware list and move paths.
        return cloudType != CloudFragment.CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal();
    }

    /**
     * 刷新加载更多
     */
    private void refreshLoadMore() {
        // While a load is in flight the footer is left as is, so it is not hidden mid-load.
        if (loadMoreFooter.isLoading()) {
            return;
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
        int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
        // Shows the footer only when the item count minus two exceeds the visible span, e.g. 20
        // items with positions 0 to 9 visible gives 18 > 9 and shows it, while 12 items with 0 to
        // 11 visible gives 10 > 11 and hides it; -1 means nothing is laid out.
        if (recyclerView.getAdapter().getItemCount() - 2 > lastPosition - firstPosition && lastPosition != -1 && firstPosition != -1) {
            loadMoreFooter.show();
        } else {
            loadMoreFooter.hide();
        }
    }

    /**
     * Refreshes the footer and, if files is empty, shows a tip that is a clickable create-folder
     * prompt at top level and plain text inside a folder.
     */
    private void updateEmptyView() {
        refreshLoadMore();
        if (files == null || files.isEmpty()) {

            noDataTip.setVisibility(View.VISIBLE);
            if (folder == null) {
                SpannableString spannableString = new SpannableString(getContext().getResources().getString(R.string.create_folder_first));
                // Colors the prompt from the third character to the end, so the string must have
                // at least two characters.
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099ff")), 2, spannableString.length(), 0);
                noDataTip.setText(spannableString);
                noDataTip.setOnClickListener(clickListener);
            } else {

                noDataTip.setText(getContext().getResources().getString(R.string.no_folder));
            }

        } else {
            noDataTip.setVisibility(View.GONE);
        }
    }

    private void reloadFirstPage() {
        // Reloads with the first-load flag set, so the active page counter resets to 1 and the
        // list is cleared on success.
        loadFiles(true);
    }

    /**
     * Must run after the arguments are read, since the toolbar uses folder and mode, and before
     * any load, since it creates the footer and the adapter that responses touch.
     */
    private void initView(View rootView) {
        toolbar = rootView.findViewById(R.id.title_bar);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.drawable.create_folder, 0, 0, 0);
        // The create-folder action is hidden when the current folder is the root folder and shown
        // otherwise.
        if (DalneTiaUtils.isRootFolder(folder)) {
            toolbar.getRightAction().setVisibility(View.GONE);
        } else {
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        }
        if (mode == 32919) {
            toolbar.getTitleView().setText(getContext().getResources().getString(R.string.save_to));
        } else {

            toolbar.getTitleView().setText(getContext().getResources().getString(R.string.move_to));
        }
        loadingView = rootView.findViewById(com.fanzhou.R.id.loading_view);
        loadingView.setVisibility(View.GONE);
        reloadView = rootView.findViewById(R.id.reload_view);
        reloadView.setVisibility(View.GONE);
        noDataTip = rootView.findViewById(R.id.no_data_tip);
        noDataTip.setVisibility(View.GONE);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        setupLoadMore();
        recyclerView.setOnItemClickListener(itemClickListener);
        // Rechecks footer visibility on every scroll-state change, because the visible span shifts
        // as the list scrolls.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                refreshLoadMore();
            }
        });

        // The adapter wraps files by reference, so later in-place changes to files show after
        // notifyDataSetChanged.
        adapter = new DalneTiaAdapter(getContext(), files);
        adapter.setSelectListener(itemListener);
        adapter.setActionListener(selectListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Copies only the first moveList item from the parent share into the target share, sending
     * both share ids, the parent owner and the target puid and resid. Needs parentItem and the
     * target share info to be set; exceptions while building the call are caught and only printed.
     */
    private void moveIntoSharedFolder(DalneTiaFile1 targetFolder) {
        try {
            ApiClients.builder().interceptors(new Interceptor[]{new TokenInterceptor()}).converter(new ResponseConverter<CloudListResponse>() {
                @Override
                public CloudListResponse convert(ResponseBody body) throws IOException {
                    String json = body.string();
                    return parseResponse(FolderPickerFragment.this, json);
                }
            })
                    .baseUrl("https://dalnetia.example/")
                    .create(DalneTiaApi.class)
                    .copyShareToShare(AccountManager.getInstance().getAccount().getPuid(), moveList.get(0).getResid(), parentItem.getShareInfo().getShareid()
                            , targetFolder.getShareInfo().getShareid(), parentItem.getShareInfo().getOwner(), targetFolder.getPuid(), targetFolder.getResid())
                    .observe(this, new Observer<Resource2<CloudListResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CloudListResponse> resource) {
                            if (resource.isLoading()) {
                                // The loading view covers the list only while the request is in
                                // flight; success and error both hide it again.
                                loadingView.setVisibility(View.VISIBLE);
                            } else if (resource.isSuccess()) {
                                loadingView.setVisibility(View.GONE);
                                if (resource.data != null) {
                                    showMoveResult(resource.data);
                                }
                            } else if (resource.isError()) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the first moveList item from the parent share into the target folder and parses the
     * reply as a CloudBaseResponse. Only a true result toasts the message, posts the selection
     * event and finishes with RESULT_OK; a false result or an error leaves the screen as is.
     */
    private void submitSaveToShare(DalneTiaFile1 targetFolder) {
        ApiClients.builder().interceptors(new Interceptor[]{new TokenInterceptor()}).converter(new ResponseConverter<CloudBaseResponse>() {
            @Override
            public CloudBaseResponse convert(ResponseBody body) throws IOException {
                String json = body.string();
                return GsonProvider.fromJson(json, CloudBaseResponse.class);
            }
        })
                .baseUrl("https://dalnetia.example/")
                .create(DalneTiaApi.class)
                .saveShareFiles(AccountManager.getInstance().getAccount().getPuid(), parentItem.getShareInfo().getShareid(), targetFolder.getResid(), moveList.get(0).getResid())
                .observe(this, new Observer<Resource2<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudBaseResponse> resource) {
                        if (resource.isLoading()) {

                        } else if (resource.isSuccess()) {
                            if (resource.data != null && resource.data.getResult()) {
                                ToastUtils2.show(getContext(), resource.data.getMsg());
                                EventBus.getDefault().post(new DalneTiaSelection());
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }
                        } else if (resource.isError()) {

                        }
                    }
                });
    }

    /**
     * Puts a newly created folder into files: at top level right after the rootFolder row, inside
     * a folder at the very top.
     */
    private void addFileToList(DalneTiaFile1 item) {
        if (folder == null) {
            int headSized = 0;
            if (rootFolder != null) {
                // E.g. files [shared root, root, A] gives index 1, so the new item goes to index 2
                // under the root row; if rootFolder is not in files, indexOf gives -1 and the item
                // goes to index 0.
                headSized = files.indexOf(rootFolder);
            }
            // With no rootFolder the head size stays 0, so a non-empty list gets the item at index
            // 1 and an empty list at index 0.
            if (files.size() > headSized) {
                files.add(headSized + 1, item);
            } else {

                files.add(0, item);
            }
        } else {
            files.add(0, item);

        }
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * Chooses the list request: shared mode at a root-resid folder uses the shared-folder list,
     * other shared cases use loadCloudFiles, and non-shared mode uses the filtered list with fid.
     */
    private void loadFiles(boolean isFirstTime) {
        if (isSharedCloudMode()) {
            if (folder != null) {
                if (DalneTiaUtils.isRootResid(folder)) {
                    loadShareFolders();
                } else {
                    loadCloudFiles(isFirstTime);
                }
            } else {
                loadCloudFiles(isFirstTime);
            }

        } else {
            loadFilesWithFilter(isFirstTime);
        }

    }

    /**
     * Pages a read-write shared folder with pageNum, sending the share id from the folder's rw
     * share info together with the folder resid.
     */
    private void loadRwFiles(boolean isFirstTime) {
        if (isFirstTime) {
            pageNum = 1;
        }
        // The page number is captured before the asynchronous call, so later counter changes do
        // not affect this request.
        int currentPage = pageNum;
        String shareId = folder == null ? "" : folder.getShareInfo().getRw().getShareid();
        ApiClients.builder().interceptors(new Interceptor[]{new TokenInterceptor()}).converter(new ResponseConverter<CloudListResponse>() {
            @Override
            public CloudListResponse convert(ResponseBody body) throws IOException {
                String json = body.string();
                return parseResponse(FolderPickerFragment.this, json);
            }
        })
                .baseUrl("https://dalnetia.example/")
                .create(DalneTiaApi.class)
                .listShareDirs(AccountManager.getInstance().getAccount().getPuid(), shareId, folder.getResid(), currentPage, PAGE_SIZE)
                .observe(this, new Observer<Resource2<CloudListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudListResponse> resource) {
                        if (resource.isLoading()) {
                            if (pageIndex == 1) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else {
                                loadingView.setVisibility(View.GONE);
                            }

                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (resource.data != null) {
                                // Compares pageIndex before and after handling, so pageNum only
                                // advances when a full page came back, e.g. 500 rows move both
                                // counters from 1 to 2.
                                int pageBefore = pageIndex;
                                handleListResponse(resource.data);
                                if (pageIndex > pageBefore) {
                                    pageNum++;
                                }
                            }
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Read-write shared folders are paged through loadRwFiles and its pageNum counter, always
     * without the first-load flag; other folders use listDirs with pageIndex.
     */
    private void loadCloudFiles(boolean isFirstTime) {
        if (DalneTiaUtils.isShareRwFolder(folder)) {
            loadRwFiles(false);
        } else {
            if (isFirstTime) {
                pageIndex = 1;
            }
            int currentPage = pageIndex;
            // At top level the folder id is an empty string.
            String currentFolderId = folder == null ? "" : folder.getResid();
            ApiClients.builder().interceptors(new Interceptor[]{new TokenInterceptor()}).converter(new ResponseConverter<CloudListResponse>() {
                @Override
                public CloudListResponse convert(ResponseBody body) throws IOException {
                    String json = body.string();
                    return parseResponse(FolderPickerFragment.this, json);
                }
            })
                    .baseUrl("https://dalnetia.example/")
                    .create(DalneTiaApi.class)
                    .listDirs(AccountManager.getInstance().getAccount().getPuid(), currentFolderId, currentPage, PAGE_SIZE)
                    .observe(this, new Observer<Resource2<CloudListResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CloudListResponse> resource) {
                            if (resource.isLoading()) {
                                // The full-screen loading view is shown only while the first page
                                // loads; later pages rely on the footer.
                                if (pageIndex == 1) {
                                    loadingView.setVisibility(View.VISIBLE);
                                } else {
                                    loadingView.setVisibility(View.GONE);
                                }
                            } else if (resource.isSuccess()) {
                                loadingView.setVisibility(View.GONE);
                                if (resource.data != null) {
                                    handleListResponse(resource.data);
                                }
                            } else if (resource.isError()) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
        }

    }

    /**
     * Non-shared listing sends fid along with the folder id, page and PAGE_SIZE, and like the
     * other list paths hands success to handleListResponse.
     */
    private void loadFilesWithFilter(boolean isFirstTime) {
        if (isFirstTime) {
            pageIndex = 1;
        }
        int currentPage = pageIndex;
        String currentFolderId = folder == null ? "" : folder.getResid();
        ApiClients.builder().interceptors(new Interceptor[]{new TokenInterceptor()}).converter(new ResponseConverter<CloudListResponse>() {
            @Override
            public CloudListResponse convert(ResponseBody body) throws IOException {
                String json = body.string();
                return parseResponse(FolderPickerFragment.this, json);
            }
        })
                .baseUrl("https://dalnetia.example/")
                .create(DalneTiaApi.class)
                .listSarepanDirs(AccountManager.getInstance().getAccount().getPuid(), currentFolderId, currentPage, PAGE_SIZE, fid)
                .observe(this, new Observer<Resource2<CloudListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudListResponse> resource) {
                        if (resource.isLoading()) {
                            if (pageIndex == 1) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else {
                                loadingView.setVisibility(View.GONE);
                            }
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (resource.data != null) {
                                handleListResponse(resource.data);
                            }
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Single entry point for load-more and the first load in onCreateView.
     */
    private void reloadData(boolean isFirstTime) {
        loadFiles(isFirstTime);
    }

    /**
     * Builds the client-made root row and also stores it in rootFolder, which handleListResponse
     * uses as a flag; an empty curDir becomes "0".
     */
    private DalneTiaFile1 createRootFolder(String curDir) {
        // 模拟FID为-1的文件夹，客户端使用
        rootFolder = new DalneTiaFile1();
        rootFolder.setName(getString(R.string.comment_root_folder));
        curDir = StringUtils3.isEmpty(curDir) ? "0" : curDir;
        rootFolder.setResid(curDir);
        rootFolder.setObjectId("-1");
        rootFolder.setPuid(AccountManager.getInstance().getAccount().getPuid());
        rootFolder.setIsempty(true);
        return rootFolder;
    }

    /**
     * Builds the shared-with-me row as a read-write shared folder with resid "-1000", an empty
     * FolderShare, the cloud type of this fragment, and cfid set from curDir or "0".
     */
    private DalneTiaFile1 createSharedRootFolder(String curDir) {
        DalneTiaFile1 sharedRoot = new DalneTiaFile1();
        sharedRoot.setResid("-1000");
        sharedRoot.setRestype(DalneTiaFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name());
        sharedRoot.setShareInfo(new FolderShare());
        sharedRoot.setName(getString(R.string.cloud_share_to_me));
        sharedRoot.setCfid(StringUtils3.isEmpty(curDir) ? "0" : curDir);
        sharedRoot.setCloudUserId(AccountManager.getInstance().getAccount().getPuid());
        sharedRoot.setIsfile(false);
        sharedRoot.setCloudType(cloudType);
        sharedRoot.setIsfile(false);
        return sharedRoot;
    }

    private CloudListResponse parseListResponse(String json) {
        // Gson parse of the whole body; a malformed body surfaces in the converter's caller.
        return GsonProvider.fromJson(json, CloudListResponse.class);
    }

    /**
     * Returns the index of the first row that is a file, or 0 when there is none, so 0 is returned
     * both for "first row is a file" and for "no files".
     */
    public int findFirstFileIndex() {
        int result = 0;
        for (DalneTiaFile1 file : files) {
            if (file.isIsfile()) {
                result = files.indexOf(file);
                break;
            }
        }
        return result;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Swipe-back is disabled at top level; swipeBackLayout is already set because onCreateView
        // runs before this callback.
        if (folder == null) {
            swipeBackLayout.setForbidSlide(true);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful create-folder result is handled; the new folder inherits the share
        // info of the current folder, or of rootFolder at top level, before it is inserted.
        if (requestCode == FolderPickerFragment.REQUEST_CODE_EDIT && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                DalneTiaFile1 item = data.getParcelableExtra("editItem");
                if (folder == null) {
                    if (rootFolder != null) {
                        item.setShareInfo(rootFolder.getShareInfo());
                    }
                } else {
                    item.setShareInfo(folder.getShareInfo());
                }
                addFileToList(item);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Cancels the pending choose operation before normal back handling.
        CloudChooseHelper.cancel();
        return super.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the arguments, builds the views, starts the first page load and wraps the view in
        // a swipe-back layout; this order matters because initView needs folder and mode and the
        // load needs the footer.
        View rootView = inflater.inflate(R.layout.fragment_cloud_folder, container, false);
        Bundle args = getArguments();
        if (args != null) {
            moveList = args.getParcelableArrayList("moveList");
            folder = args.getParcelable("folder");
            fid = args.getString("fid");
            parentItem = args.getParcelable("parentItem");
            // Missing mode defaults to 32921 and missing cloud type to the personal-cloud ordinal.
            mode = args.getInt("mode", 32921);
            fid = args.getString("fid");
            cloudType = args.getInt("yunPanType", CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
        }


        initView(rootView);

        if (loadMoreListener != null) {
            // The listener is a field set at construction, so this always runs; the first-load
            // flag is false, but pageIndex is still 1, so handleListResponse treats the reply as a
            // first page.
            loadMoreListener.onLoadMore();
        }

        swipeBackLayout = new SwipeBackLayout(getContext());

        swipeBackLayout.setup();

        // A completed swipe behaves like the back button, so CloudChooseHelper.cancel also runs
        // through onBackPressed.
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });


        return swipeBackLayout.wrap(rootView);
    }

    /**
     * Pushes a child level with the clicked folder and copies of every other argument, so mode,
     * fid, cloud type, parentItem and moveList carry down unchanged.
     */
    private void openSubFolder(DalneTiaFile1 item) {
        Bundle args = new Bundle();
        args.putParcelable("folder", item);
        args.putParcelableArrayList("moveList", (ArrayList) moveList);
        args.putParcelable("parentItem", parentItem);
        args.putInt("mode", mode);
        args.putInt("yunPanType", cloudType);
        args.putString("fid", fid);
        Fragment folderFragment = new FolderPickerFragment();
        folderFragment.setArguments(args);
        getHub().addFragment(folderFragment, false);
    }

    /**
     * Removes the first entry with a matching resid from the hub's shared selection list in place.
     */
    private void removeSelected(DalneTiaFile1 item) {

        List<DalneTiaFile1> selectedFiles = ((CloudSelectFragment) getHub()).getSelectedFiles();

        Iterator<DalneTiaFile1> iterator = selectedFiles.iterator();

        while (iterator.hasNext()) {
            DalneTiaFile1 element = iterator.next();
            if (StringUtils3.isSameId(item.getResid(), element.getResid())) {
                iterator.remove();
                break;
            }
        }

    }

    private void handleListResponse(CloudListResponse response) {
        try {
            // A false result shows the reload view with its retry listener; any exception while
            // handling, e.g. a missing data list, is caught and only printed.
            if (response.getResult()) {
                // The first page clears files and, at top level, drops rootFolder so the root rows
                // are rebuilt for this response.
                if (pageIndex == 1) {
                    files.clear();
                    if (folder == null) {
                        rootFolder = null;
                    }
                }
                // At the top level the synthetic rows are built on each first-page response.
                // While rootFolder is set, later pages do not add them again.
                if (folder == null && rootFolder == null) {
                    createRootFolder(response.getCurDir());
                    // The shared-with-me row is added before the root row, so it sits first; it
                    // only appears when the response reports shares.
                    if (response.getShareCount() > 0) {
                        DalneTiaFile1 sharedRoot = createSharedRootFolder(response.getCurDir());
                        files.add(sharedRoot);
                    }
                    files.add(rootFolder);

                } else if (folder != null) {
                    // Inside a folder the response share info is stored on folder, and
                    // removeDuplicates then copies it onto each subfolder.
                    folder.setShareInfo(response.getShareInfo());
                }
                List<DalneTiaFile1> list = response.getData();
                int size = list.size();
                // The full-page check uses the raw server count before duplicates are dropped, so
                // a full page with repeats still advances pageIndex.
                if (size < PAGE_SIZE) {
                    recyclerView.loadMoreFinish(false, false);
                    loadMoreFooter.onLoadFinish(false, false);
                } else {
                    pageIndex++;
                    recyclerView.loadMoreFinish(false, true);
                    loadMoreFooter.onLoadFinish(false, true);
                }
                // Rows whose resid already exists in files are dropped, so repeated pages or
                // synthetic rows do not show twice.
                removeDuplicates(list);
                files.addAll(list);
                adapter.notifyDataSetChanged();
                updateEmptyView();
            } else {
                reloadView.setVisibility(View.VISIBLE);
                reloadView.setOnClickListener(clickListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the target resid and the comma-joined moveList resids to the moveFiles request and
     * hands a non-null result to showMoveResult.
     */
    private void copyFilesTo(DalneTiaFile1 item) {
        ApiClients.builder().interceptors(new Interceptor[]{new TokenInterceptor()}).converter(new ResponseConverter<CloudListResponse>() {
            @Override
            public CloudListResponse convert(ResponseBody body) throws IOException {
                String json = body.string();
                return parseResponse(FolderPickerFragment.this, json);
            }
        })
                .baseUrl("https://dalnetia.example/")
                .create(DalneTiaApi.class)
                .moveFiles(AccountManager.getInstance().getAccount().getPuid(), item.getResid(), joinSelectedIds())
                .observe(this, new Observer<Resource2<CloudListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudListResponse> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (resource.data != null) {
                                showMoveResult(resource.data);
                            }
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * On success, a non-empty data list replaces the message with the same-name notice, the plural
     * form when more than one item is being moved; then it toasts, posts the selection event and
     * finishes with RESULT_OK. A failure only toasts the server message.
     */
    private void showMoveResult(CloudListResponse response) {
        if (response.getResult()) {
            List<DalneTiaFile1> newFiles = response.getData();
            if (newFiles != null && newFiles.size() > 0) {
                response.setMsg(moveList.size() > 1 ? getResources().getString(R.string.cloud_has_same_name_mutiple) : getResources().getString(R.string.cloud_has_same_name));
            }
            ToastUtils2.showToast(getContext(), response.getMsg());
            EventBus.getDefault().post(new DalneTiaSelection());
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();

        } else {
            ToastUtils2.showToast(getContext(), response.getMsg());
        }
    }

    /**
     * For each incoming folder row, copies the current folder's share info when it has one, then
     * drops the row if files already holds the same resid; the scan is incoming rows times
     * existing rows.
     */
    private void removeDuplicates(List<DalneTiaFile1> items) {

        Iterator<DalneTiaFile1> iterator = items.iterator();
        while (iterator.hasNext()) {
            DalneTiaFile1 item = iterator.next();
            if (!item.isIsfile()) {
                if (folder != null && folder.getShareInfo() != null) {
                    item.setShareInfo(folder.getShareInfo());
                }
            }
            for (DalneTiaFile1 element : files) {
                if (StringUtils3.isSameId(element.getResid(), item.getResid())) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Starts the edit screen with the current folder, fid, item, cloud type and mode; an existing
     * item first takes the current folder's share info.
     */
    private void startEditActivity(DalneTiaFile1 item, int mode, int requestCode) {
        Intent intent = new Intent(getContext(), CloudEditActivity.class);
        intent.putExtra("folder", folder);
        if (item != null && folder != null) {
            item.setShareInfo(folder.getShareInfo());
        }
        intent.putExtra("fid", fid);
        intent.putExtra("editItem", item);
        intent.putExtra("yunPanType", cloudType);
        intent.putExtra("fid", fid);
        intent.putExtra("mode", mode);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Copies the selected resids from the user's own storage into the target's share, using the
     * target resid and share id; missing target share info throws inside the try and is only
     * printed.
     */
    private void copyToSharedFolder(DalneTiaFile1 item) {
        try {
            String shareId = item.getShareInfo().getShareid();
            ApiClients.builder().interceptors(new Interceptor[]{new TokenInterceptor()}).converter(new ResponseConverter<CloudListResponse>() {
                @Override
                public CloudListResponse convert(ResponseBody body) throws IOException {
                    String json = body.string();
                    return parseResponse(FolderPickerFragment.this, json);
                }
            })
                    .baseUrl("https://dalnetia.example/")
                    .create(DalneTiaApi.class)
                    .copyUserResToShare(AccountManager.getInstance().getAccount().getPuid(), item.getResid(), shareId, joinSelectedIds())
                    .observe(this, new Observer<Resource2<CloudListResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CloudListResponse> resource) {
                            if (resource.isLoading()) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else if (resource.isSuccess()) {
                                loadingView.setVisibility(View.GONE);
                                if (resource.data != null) {
                                    showMoveResult(resource.data);
                                }
                            } else if (resource.isError()) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the target resid, its share id and the joined moveList resids through moveShareFiles,
     * with the same result handling as the other move paths.
     */
    private void copyToShared(DalneTiaFile1 item) {
        try {
            String shareId = item.getShareInfo().getShareid();
            ApiClients.builder().interceptors(new Interceptor[]{new TokenInterceptor()}).converter(new ResponseConverter<CloudListResponse>() {
                @Override
                public CloudListResponse convert(ResponseBody body) throws IOException {
                    String json = body.string();
                    return parseResponse(FolderPickerFragment.this, json);
                }
            })
                    .baseUrl("https://dalnetia.example/")
                    .create(DalneTiaApi.class)
                    .moveShareFiles(AccountManager.getInstance().getAccount().getPuid(), item.getResid(), shareId, joinSelectedIds())
                    .observe(this, new Observer<Resource2<CloudListResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CloudListResponse> resource) {
                            if (resource.isLoading()) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else if (resource.isSuccess()) {
                                loadingView.setVisibility(View.GONE);
                                if (resource.data != null) {
                                    showMoveResult(resource.data);
                                }
                            } else if (resource.isError()) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Modes 32920 and 32919 accept every folder; other modes check the target against moveList in
     * one of two ways depending on parentItem.
     */
    private boolean isFolderSelectable(DalneTiaFile1 target) {
        boolean result = false;
        if (mode == 32920 || mode == 32919) {
            result = true;
        } else {
            // With no parentItem, or when the target is the parentItem, the loop yields true once
            // any entry passes, but false if it hits a folder with the target resid. E.g. moveList
            // [file F, folder X] with target X sets true at F, then false at X; an empty or null
            // moveList gives false.
            if (parentItem == null || StringUtils3.isSameId(target.getResid(), parentItem.getResid())) {
                if (moveList != null) {
                    for (DalneTiaFile1 item : moveList) {
                        if (!item.isIsfile() && StringUtils3.isSameId(target.getResid(), item.getResid())) {
                            result = false;
                            break;
                        }
                        result = true;
                    }
                }
            } else {
                // 只判断第一个待移动项：同一文件夹不可用，其余可用
                Iterator<DalneTiaFile1> iterator = moveList.iterator();
                if (iterator.hasNext()) {
                    DalneTiaFile1 item = iterator.next();
                    result = item.isIsfile() || !StringUtils3.isSameId(target.getResid(), item.getResid());
                }
            }
        }

        return result;
    }

    /**
     * Root-resid rows and modes 32920, 32919 and 33024 are never invalid; otherwise a target is
     * invalid if its resid matches parentItem or any moveList entry, file or folder.
     */
    private boolean isInvalidTarget(DalneTiaFile1 target) {
        boolean result = false;
        if (DalneTiaUtils.isRootResid(target)) {
            result = false;
        } else {
            if (mode == 32920
                    || mode == 32919
                    || mode == 33024) {
                result = false;
            } else {
                if (parentItem != null && StringUtils3.isSameId(target.getResid(), parentItem.getResid())) {
                    result = true;
                } else if (moveList != null) {
                    for (DalneTiaFile1 item : moveList) {
                        if (StringUtils3.isSameId(target.getResid(), item.getResid())) {
                            result = true;
                            break;
                        }

                    }
                }
            }
        }

        return result;
    }

    /**
     * Hands the chosen folder and the current folder to CloudChooseHelper, then returns the choice
     * under "folder" with RESULT_OK and finishes.
     */
    private void saveFolderResult(DalneTiaFile1 item) {
        CloudChooseHelper.deliverFiles(item, folder);
        Intent intent = new Intent();
        intent.putExtra("folder", item);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();


    }

    /**
     * Linear search of the hub's shared selection list by resid.
     */
    private boolean isAlreadySelected(DalneTiaFile1 item) {
        boolean result = false;
        List<DalneTiaFile1> selectedFiles = ((CloudSelectFragment) getHub()).getSelectedFiles();

        for (DalneTiaFile1 element : selectedFiles) {
            if (StringUtils3.isSameId(item.getResid(), element.getResid())) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Non-shared move: sends the target resid, the joined moveList resids and fid through
     * moveSarepanFiles, with the loading view shown while it runs.
     */
    private void moveFilesTo(DalneTiaFile1 item) {
        ApiClients.builder().interceptors(new Interceptor[]{new TokenInterceptor()}).converter(new ResponseConverter<CloudListResponse>() {
            @Override
            public CloudListResponse convert(ResponseBody body) throws IOException {
                String json = body.string();
                return parseResponse(FolderPickerFragment.this, json);
            }
        })
                .baseUrl("https://dalnetia.example/")
                .create(DalneTiaApi.class)
                .moveSarepanFiles(AccountManager.getInstance().getAccount().getPuid(), item.getResid(), joinSelectedIds(), fid)
                .observe(this, new Observer<Resource2<CloudListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudListResponse> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (resource.data != null) {
                                showMoveResult(resource.data);
                            }
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Chooses the share request from the DalneTiaUtils checks in order, first match wins: when the
     * first check passes for parentItem, it tries a plain copy, then copyToShared, then
     * copyToSharedFolder. Otherwise it tries moveIntoSharedFolder when share types match, then
     * submitSaveToShare, with copyToShared as the fallback.
     */
    private void handleItemClick(DalneTiaFile1 item) {
        if (DalneTiaUtils.isSharedOrOwnedByMe(parentItem, item)) {
            if (DalneTiaUtils.isSharedOrOwnedByMe(null, item)) {
                copyFilesTo(item);
            } else if (DalneTiaUtils.isSharedOutByMe(parentItem, item)) {
                copyToShared(item);
            } else {
                copyToSharedFolder(item);
            }
        } else if (DalneTiaUtils.isSameShareType(parentItem, item)) {
            moveIntoSharedFolder(item);
        } else if (DalneTiaUtils.isSharedOrOwnedByMe(null, item)) {
            submitSaveToShare(item);
        } else {
            copyToShared(item);
        }
    }
}
