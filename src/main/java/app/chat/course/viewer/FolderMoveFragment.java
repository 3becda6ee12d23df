/*
 * Shows a course's folders one level at a time so the user can pick where the items in moveList
 * should go. Each level is its own fragment. loadFolders pages through the children of
 * currentFolder (the top level when it is null), handleResult appends each page and advances page,
 * and openFolder pushes a new instance for a child folder with the same parentFolder and moveList.
 * isInvalidTarget and canEnter decide for each row whether it can be picked or opened, and picking
 * returns the folder as the activity result. A toolbar action creates a folder that is inserted
 * locally, and FolderUpdateEvent posts trigger a reload.
 */
package app.chat.course.viewer;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.misavio.ClassPPT;
import com.elnoren.mobile.misavio.ClassTaskData;
import com.elnoren.mobile.misavio.ui.CreatePptFolderActivity;
import com.fanzhou.widget.SwipeBackLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.chat.common.CourseConverter;
import course.api.CourseApi;
import app.chat.course.event.FolderUpdateEvent;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.converter.ResponseConverter;
import app.net.http2.ToastUtil;
import json.JsonParser;
import app.search.ui.HubPageFragment;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.OnItemClickListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FolderMoveFragment extends HubPageFragment {

    /**
     * Request code that ties onActivityResult back to createFolder.
     */
    public static final int REQUEST_CREATE_FOLDER = 0x8077;
    public static final int PAGE_SIZE = 100;
    /**
     * Rows the adapter shows. On the top level, index 0 holds the synthetic root entry after each
     * first-page load.
     */
    public List<ClassPPT> folders = new ArrayList<>();

    public SwipeRecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    public View loadingView;
    public View reloadView;
    public CToolbar toolbar;
    public SwipeBackLayout swipeBackLayout;
    public PptFolderAdapter adapter;
    public TextView emptyTextView;
    public ImageView emptyImageView;
    public LoadMoreFooter loadMoreFooter;
    public Clazz clazz;
    public Course course;
    /**
     * Next page to request, starting at 1; handleResult raises it after each page that has more to
     * follow.
     */
    public int page = 1;
    /**
     * Only handed out by getCheckedFolders; nothing in this class adds to it.
     */
    public List<ClassPPT> checkedFolders = new ArrayList<>();
    /**
     * Activity stored in onAttach and given to the adapter.
     */
    public Context context;
    /**
     * Folder whose children this level lists; null means the top level, which requests parent id
     * "0".
     */
    public ClassPPT currentFolder;
    /**
     * Stays the same on every level opened through openFolder, so the target checks compare
     * against the moved items' own container, not the level being shown.
     */
    public ClassPPT parentFolder;// 原包含文件父文件夹
    public List<ClassPPT> moveList = new ArrayList<>();// 待移动的文件

    /**
     * Builds the toolbar, the loading and reload views, and the list with its load-more footer.
     * Pull-to-refresh is turned off, so rows arrive only through loadFolders calls from the
     * footer, the reload view, events and the first load.
     */
    private void initView(View v) {

        toolbar = v.findViewById(R.id.toolBar);
        toolbar.setTitle(getResources().getString(R.string.move_to));
        toolbar.setOnActionClickListener(actionClickListener);
        initToolbar();
        loadingView = v.findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.GONE);
        reloadView = v.findViewById(R.id.viewReload);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries the page that was due rather than page 1, so rows already loaded stay.
                loadFolders(true, page);
            }
        });

        emptyTextView = v.findViewById(R.id.showEmpty);
        emptyImageView = v.findViewById(R.id.ivEmpty);

        refreshLayout = v.findViewById(R.id.refresh_layout);
        refreshLayout.setEnableRefresh(false);

        recyclerView = v.findViewById(R.id.rv_ppt);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Footer visibility is recomputed each time the scroll state changes.
                updateFooter();
            }
        });

        initLoadMore();

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PptFolderAdapter(context, folders);
        adapter.setFolderCallback(folderCallback);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    public CToolbar.OnActionClickListener actionClickListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar bar, View v) {
            // The right action opens folder creation; the left action acts as back.
            if (v == toolbar.getRightAction()) {
                createFolder();
            } else if (v == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            }
        }
    };

    public SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // page already names the next page, because handleResult raised it after the last
            // load.
            loadMoreFooter.showLoading();
            loadFolders(true, page);
        }
    };

    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            ClassPPT ppt = adapter.getItem(position);
            // A row that fails the target check shows a toast and the picker stays open; any other
            // row ends the picker with that folder.
            if (isInvalidTarget(ppt)) {
                ToastUtil.showText(getContext(), "文件已存在该文件夹中");
                return;
            }
            selectFolder(ppt);
        }
    };

    public OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout layout) {
            // Restarting at page 1 makes handleResult clear the list before adding rows.
            page = 1;
            loadFolders(true, page);
        }
    };

    /**
     * Lets the adapter ask whether a row can be opened or picked, and report entering a folder.
     */
    public PptFolderAdapter.FolderCallback folderCallback = new PptFolderAdapter.FolderCallback() {
        @Override
        public void onEnterFolder(ClassPPT ppt) {
            openFolder(ppt);
        }


        @Override
        public boolean isEnterable(ClassPPT ppt) {
            if (canEnter(ppt)) {
                return true;
            }
            return false;
        }

        @Override
        public boolean isSelectable(ClassPPT ppt) {
            if (isInvalidTarget(ppt)) {
                return false;
            }
            return true;
        }
    };

    /**
     * Decides whether folder cannot take the moved items. With parentFolder null, a folder with
     * aid 0 is always rejected, and any other folder is rejected only when a type-4 entry in
     * moveList has its aid. With parentFolder set, the current container is rejected unless its
     * aid is 0, and other folders get the same type-4 check. Example: with parentFolder aid 7 and
     * moveList holding a type-4 entry with aid 9, aids 7 and 9 are rejected and aid 12 is allowed.
     */
    private boolean isInvalidTarget(ClassPPT folder) {
        // 根目录
        if (parentFolder == null) {
            if (0 != folder.getAid()) {
                for (ClassPPT select : moveList) {
                    if (select.getType() == 4 && folder.getAid() == select.getAid()) {
                        return true;
                    }
                }
                return false;
            } else {
                return true;
            }
        }
        // 一般文件夹
        if (parentFolder.getAid() != folder.getAid()) {
            // 自身不可移动
            for (ClassPPT select : moveList) {
                if (select.getType() == 4 && folder.getAid() == select.getAid()) {
                    return true;
                }
            }
            return false;
        } else if (folder.getAid() == 0) {
            // 根目录可以移动至根目录
            return false;
        } else {
            return true;
        }

    }

    /**
     * Both branches give the same answer. The result is true only when moveList has an entry,
     * folder has child folders, and no entry shares its aid whatever its type; an empty moveList
     * gives false. Example: a folder with aid 3 and two child folders can be opened while moving
     * aid 5, but not while moving aid 3.
     */
    private boolean canEnter(ClassPPT folder) {
        if (parentFolder == null || folder.getAid() == parentFolder.getAid()) {
            if (moveList == null) {
                return false;
            }
            boolean enterable = false;
            for (ClassPPT select : moveList) {
                if (folder.getChildFolderNum() > 0 && select.getAid() != folder.getAid()) {
                    enterable = true;
                } else {
                    return false;
                }
            }
            return enterable;
        }
        // 任一待移动项与之相同即不可进入
        boolean enterable = false;
        for (ClassPPT select : moveList) {
            if (select.getAid() == folder.getAid()) {
                return false;
            }
            enterable = folder.getChildFolderNum() > 0;
        }
        return enterable;
    }


    /**
     * Makes the footer the auto-loading load-more view, so reaching the end calls
     * loadMoreListener. It starts hidden until updateFooter finds more rows than fit on screen.
     */
    private void initLoadMore() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.onWaitToLoadMore(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.hideFooter();
    }

    /**
     * Synthetic entry with aid -1 and type 4. Because it has no child folders, canEnter never lets
     * it be opened, and isInvalidTarget treats aid -1 like any other folder.
     */
    private void addRootFolder() {
        ClassPPT ppt = new ClassPPT();
        ppt.setAid(-1);
        ppt.setType(4);
        ppt.setChildFolderNum(0);
        ppt.setTitle("根目录");
        folders.add(ppt);
    }


    /**
     * Returns the live list, not a copy.
     */
    public List<ClassPPT> getCheckedFolders() {
        return checkedFolders;
    }

    public void updateEmptyView() {
        // The image stays hidden either way and only the text toggles. On the top level the root
        // entry keeps folders non-empty after a successful first page.
        if (folders.isEmpty()) {
            emptyImageView.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            emptyImageView.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.GONE);
        }
        updateFooter();
    }


    /**
     * Shows the right action with the create-folder icon that actionClickListener maps to
     * createFolder.
     */
    public void initToolbar() {
        toolbar.setVisibility(View.VISIBLE);
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.getRightAction().setActionIcon(R.drawable.create_folder);
    }


    /**
     * Passes currentFolder as the parent of the new folder (null on the top level) with mode 0.
     * The reply arrives under REQUEST_CREATE_FOLDER.
     */
    private void createFolder() {
        Intent i = new Intent(getContext(), CreatePptFolderActivity.class);
        i.putExtra("course", (Parcelable) CourseConverter.convert(course));
        i.putExtra("mode", 0);
        i.putExtra("folder", currentFolder);
        startActivityForResult(i, REQUEST_CREATE_FOLDER);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CREATE_FOLDER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ClassPPT newFolder = data.getParcelableExtra("folder");
                if (newFolder != null) {
                    // The new folder is inserted locally without a reload. On the top level it
                    // goes to index min(1, size), just after the root entry, so [root, A] becomes
                    // [root, new, A] and an empty list puts it at 0. Inside a folder it goes
                    // first.
                    if (currentFolder == null) {
                        folders.add(Math.min(1, folders.size()), newFolder);
                    } else {
                        folders.add(0, newFolder);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * Skipped while the footer is loading. It counts data rows as the adapter count minus footers
     * and headers, less one, then subtracts the span of visible positions. Zero or less means
     * every row fits. Example: count 21, one footer and no headers give 19; with positions 0 to 7
     * visible the result is 12, so the footer shows; with 0 to 20 visible it is -1, so it hides.
     */
    private void updateFooter() {
        if (!loadMoreFooter.isLoading()) {
            SwipeRecyclerView scrollView = recyclerView;
            LinearLayoutManager layoutManager = (LinearLayoutManager) scrollView.getLayoutManager();
            int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            int footCount = scrollView.getFooterCount();
            int headCount = scrollView.getHeaderCount();
            int visibleItemCount = (scrollView.getAdapter().getItemCount() - footCount - headCount) - 1;
            int convertSize = visibleItemCount - (lastVisiblePosition - firstVisiblePosition);
            if (convertSize <= 0 || lastVisiblePosition == -1) {
                loadMoreFooter.hideFooter();
            } else {
                loadMoreFooter.showFooter();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        // Pairs with unregister in onDestroy; updateList is the subscriber.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Without a container nothing is built and no request starts.
        if (container == null) {
            return null;
        }
        // The arguments must be present. moveList and parentFolder feed the target checks and
        // carry on to child levels through openFolder.
        Bundle bundle = getArguments();
        clazz = bundle.getParcelable("clazz");
        course = bundle.getParcelable("course");
        currentFolder = bundle.getParcelable("folder");
        parentFolder = bundle.getParcelable("parentFolder");
        moveList = bundle.getParcelableArrayList("moveList");
        View v = inflater.inflate(R.layout.class_ppt_folder_list, null);
        initView(v);
        // The first load passes false, which makes loadFolders show the loading view; later
        // reloads pass true and keep it hidden.
        loadFolders(false, page);
        // The content is wrapped so that a swipe gesture triggers the activity's back handling.
        swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.setup();
        swipeBackLayout.setOnSwipeBackListener(
                new SwipeBackLayout.OnSwipeBackListener() {
                    @Override
                    public void onSwipeBack() {
                        getActivity().onBackPressed();
                    }
                });
        return swipeBackLayout.wrap(v);
    }

    @Override
    public void onDestroy() {
        // Removes sticky events on the default bus for every subscriber, not just this one.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs on the main thread and always restarts at page 1. On the top level every event reloads.
     * Inside a folder, only an event whose folder has the current folder's aid reloads, or, when
     * that folder is null, an event whose parent folder has it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateList(FolderUpdateEvent event) {
        page = 1;
        if (currentFolder == null) {
            loadFolders(true, page);
        } else {
            if (event.getFolder() != null) {
                if (event.getFolder().getAid() == currentFolder.getAid()) {
                    loadFolders(true, page);
                }
            } else if (event.getParentFolder() != null) {
                if (event.getParentFolder().getAid() == currentFolder.getAid()) {
                    loadFolders(true, page);
                }
            }
        }
    }

    public static FolderMoveFragment newInstance(Bundle bundle) {
        FolderMoveFragment fragment = new FolderMoveFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The page argument goes into the request, but handleResult reads the field page; every caller
     * here passes the field, so the two agree. A true showProgress hides the loading view during
     * the request and false shows it.
     */
    public void loadFolders(boolean showProgress, int page) {
        // Parses the body into ClassTaskData and asks for one page of children of currentFolder,
        // or of "0" on the top level. Updates are observed against this fragment's lifecycle.
        ApiClients.builder().converter(new ResponseConverter<ClassTaskData>() {
            @Override
            public ClassTaskData convert(ResponseBody response) throws IOException {
                String json = response.string();
                return JsonParser.get().fromJson(json, ClassTaskData.class);
            }
        }).baseUrl("https://learning.example/").create(CourseApi.class).getFolderList(course.id, page, PAGE_SIZE, currentFolder == null ? "0" : currentFolder.getAid() + "").observe(this, new Observer<Resource2<ClassTaskData>>() {
            @Override
            public void onChanged(@Nullable Resource2<ClassTaskData> result) {
                // Success with result 1 goes to handleResult, and success with any other result
                // shows the server message. Every finished state hides the loading view.
                if (result.isLoading()) {
                    //开始
                    if (showProgress) {
                        loadingView.setVisibility(View.GONE);
                    } else {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                } else if (result.isSuccess()) {
                    // data is checked for null before it is dereferenced.
                    if (result.data != null && result.data.getResult() == 1) {
                        handleResult(result);
                    } else {
                        if(result.data!=null){
                            ToastUtil.showText(getContext(),result.data.getErrorMsg());
                        }
                    }
                    loadingView.setVisibility(View.GONE);
                } else if (result.isError()) {
                    //异常
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * On page 1 it clears folders and, on the top level, puts the root entry back first. page
     * advances only while more remain: with a total of 3, loading pages 1 and 2 sets page to 2 and
     * then 3 with more to come, and loading page 3 ends loading.
     */
    private void handleResult(Resource2<ClassTaskData> result) {
        if (result.data.getResult() == 1) {
            ClassTaskData classTaskData = result.data;
            if (page == 1) {
                folders.clear();
                if (currentFolder == null) {
                    addRootFolder();
                }
                refreshLayout.finishRefresh();
            }
            // Pagination compares the page number against getTotalCount(), the number of pages.
            if (classTaskData.getData() == null || page >= classTaskData.getData().getTotalCount()) {
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.onLoadFinish(false, false);
            } else {
                // Raised before rows are added, so from here on page names the next request; the
                // page-1 check above has to run before this line.
                page++;
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.onLoadFinish(false, true);
            }
            // A null data block still ends loading above but adds no rows.
            if (classTaskData != null && classTaskData.getData() != null) {
                List<ClassPPT> list = classTaskData.getData().getList();
                if (list != null) {
                    folders.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
            updateEmptyView();
        } else {
            ToastUtil.showText(getContext(), result.data.getErrorMsg());
        }
    }


    /**
     * Ends the host activity with RESULT_OK and the chosen folder under "folder".
     */
    private void selectFolder(ClassPPT folder) {
        Intent intent = new Intent();
        intent.putExtra("folder", folder);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }


    /**
     * Opens a child level for folder. parentFolder is passed on unchanged, so the child still
     * compares targets against the moved items' own container. The cast holds because moveList
     * comes from getParcelableArrayList or the ArrayList initializer.
     */
    private void openFolder(ClassPPT folder) {
        Bundle b = new Bundle();
        b.putParcelable("folder", folder);
        b.putParcelable("clazz", clazz);
        b.putParcelable("course", course);
        b.putParcelable("parentFolder", parentFolder);
        b.putParcelableArrayList("moveList", (ArrayList<? extends Parcelable>) moveList);
        FolderMoveFragment fragment = new FolderMoveFragment();
        fragment.setArguments(b);
        getHub().addFragment(fragment, false);
    }

}
