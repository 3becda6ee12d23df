/*
 * Shows a list of topic folders for batch editing, where the user selects folders to delete or
 * move and drags rows to reorder them. Folders first come from a handoff cache or the launch
 * intent, and later reloads go through the view model into folderListObserver, which replaces the
 * list and resets the footer. Selection lives in selectedFolders, which the adapter shares, capped
 * at maxSelectCount, and every change ends in updateViews to restyle the buttons. Deletes and
 * moves go through the API client and then reload. A reorder is sent through a loader whose result
 * may close the screen, and finishWhenEmpty lets a move close it once the reloaded list comes back
 * empty.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.SortTopicFolderBean;
import com.elnoren.mobile.group.branch.TopicList;
import com.elnoren.mobile.group.viewmodel.TopicListViewModel;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.to.TData;
import com.fanzhou.widget.ListFooter;

import app.lifecycle.BaseActivity;
import app.network.Resource2;
import app.network.ApiClients;
import app.network.converter.ResponseConverter;
import app.api.ApiUrls2;
import app.iclass.sync.TempDataCache;
import topic.body.BatchEditTagFolderTask;
import topic.body.TopicFolderAdapter2;
import app.group.ui.ItemTouchCallback;
import group.api.TopicApi;
import app.group.classid.FolderCacheManager;
import json.JsonParser;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * 类功能描述: 批量编辑标签文件夹
 */
public class BatchEditTagFolderActivity extends BaseActivity implements DataLoader.OnCompleteListener, AdapterView.OnItemClickListener {

    /**
     * Request codes tell onActivityResult which launched screen answered: editing a folder,
     * picking a move target, or creating a folder.
     */
    public static final int REQUEST_EDIT_FOLDER = 65448;
    public static final int REQUEST_SELECT_FOLDER = 240;
    public static final int PAGE_SIZE = 20;
    /**
     * Loader ID shared by submitSort, FolderLoaderCallbacks and onCompleteInBackground, so all
     * three treat the same load as the sort upload.
     */
    public static final int SORT_LOADER_ID = 241;
    public static final int REQUEST_CREATE_FOLDER = 13809;
    /**
     * Backing list handed to the adapter in initViews, so it is cleared and refilled in place
     * rather than replaced, or the adapter would keep showing the old list.
     */
    public List<TopicFolder> folders = new ArrayList<>();
    public HashMap<String, Object> params;
    public RecyclerView folderRecyclerView;
    public TopicFolderAdapter2 folderAdapter;
    public Button leftButton, secondLeftButton, rightButton, deleteButton;
    public TopicListViewModel viewModel;
    public View progressBar, reloadView;
    public TextView titleView;
    public ItemTouchHelper itemTouchHelper;
    public ItemTouchCallback itemTouchCallback;

    /**
     * Also handed to the adapter, which reads it to draw checkmarks, so every change here must be
     * followed by a notify or updateViews call.
     */
    public ArrayList<TopicFolder> selectedFolders = new ArrayList<>();

    public TopicFolder currentFolder;

    /**
     * One-shot flag read and cleared by finishIfEmpty; onFolderChosen sets it so the next list
     * update may close the screen.
     */
    public boolean finishWhenEmpty = false;

    public ListFooter footer;
    /**
     * Paging cursor from the last folder response; every full reload clears it before calling
     * requestFolderList, which sends it as the "lastValue" parameter.
     */
    public String lastValue = "";
    public int lastPage = 0;
    public Handler handler = new Handler();
    /**
     * Handles each folder list response: result 1 means success, anything else shows the error
     * message and the reload view. On success it stores the paging cursor, replaces folders only
     * when the response has a folder list, and shows the header once the list is non-empty.
     */
    public Observer<TData<TopicList>> folderListObserver = (TData<TopicList> d) -> {
        progressBar.setVisibility(View.GONE);
        if (d.getResult() == 1) {
            reloadView.setVisibility(View.GONE);
            TopicList topicList = d.getData();
            if (!StringUtils3.isEmpty(lastValue)) {
                List<Topic> topicList1 = topicList.getList();
            }
            lastPage = topicList.getLastPage();
            lastValue = topicList.getLastValue();
            List<TopicFolder> folder_list = topicList.getFolder_list();
            if (folder_list != null) {
                folders.clear();
                folders.addAll(folder_list);
                updateViews();
                if (!folders.isEmpty()) {
                    folderAdapter.setHeaderShown(true);
                }
            }
            folderAdapter.notifyDataSetChanged();
            // When lastPage is 1 the footer shows loading and a BatchEditTagFolderTask built with
            // this activity is posted after 100 ms; any other value marks the footer complete.
            if (lastPage != 1) {
                footer.setLoadEnable(true);
                footer.showComplete();
            } else {
                footer.setLoadEnable(true);
                footer.showLoading();
                handler.postDelayed(new BatchEditTagFolderTask(this), 100);
            }
        } else {
            ToastUtils2.show(BatchEditTagFolderActivity.this, d.getErrorMsg());
            reloadView.setVisibility(View.VISIBLE);
            footer.showComplete();
        }
    };
    public boolean isSubFolder = false;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Cap on selected folders enforced by onFolderChecked, toggleSelectAll and
     * moveSelectedFolders, and shown in their toast text.
     */
    public int maxSelectCount = 100;
    public Observer<TData<String>> updateObserver;

    /**
     * One instance is set on each title and bottom button in initListener and dispatches by view
     * ID. The right button submits the new order while sortMode is on, otherwise opens the editor
     * in create mode inside a subfolder or starts plain folder creation.
     */
    public class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnLeft2) {
                toggleSelectAll();
            } else if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnRight) {
                if (sortMode) {
                    submitSort();
                } else if (isSubFolder) {
                    openFolderEditor(true, currentFolder);
                } else {
                    startCreateFolder();
                }
            } else if (id == R.id.viewReload) {
                loadFolders();
            } else if (id == R.id.btn_move) {
                moveSelectedFolders();
            } else if (id == R.id.btn_delete) {
                confirmDelete();
            }
        }
    }

    /**
     * Turned on by the first real drag in moveCallback, which also shows the right button as
     * "done"; while on, the right button uploads the order instead of creating a folder.
     */
    public boolean sortMode = false;
    /**
     * Adapter positions are offset by one from folders because of the header row, so a target is
     * accepted only in 1..folders.size(). For example, dragging row 2 onto row 3 swaps folders[1]
     * and folders[2]; a drop onto position 0 moves nothing.
     */
    public ItemTouchCallback.DragListener moveCallback = new ItemTouchCallback.DragListener() {
        @Override
        public boolean onMove(int srcPosition, int targetPosition) {
            if (srcPosition == targetPosition) {
                return true;
            }
            if (targetPosition >= 1 && targetPosition <= folders.size()) {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText(R.string.comment_done);
                sortMode = true;
                // The adapter is told about the move before the backing list is swapped; both are
                // needed so the rows and the order later sent by submitSort match.
                folderAdapter.notifyItemMoved(srcPosition, targetPosition);
                Collections.swap(folders, srcPosition - 1, targetPosition - 1);
            }
            return true;
        }

        @Override
        public void onSwiped2(int srcPosition) {
        }
    };

    /**
     * Clears the flag on every call, armed or not, so only the first updateViews after
     * onFolderChosen can close the screen; it closes only if that update finds the list empty.
     */
    private void finishIfEmpty() {
        if (finishWhenEmpty && folders.isEmpty()) {
            finish();
        }
        finishWhenEmpty = false;
    }

    /**
     * Launches the folder editor in create mode with no root folder ID; its result comes back
     * under REQUEST_CREATE_FOLDER.
     */
    private void startCreateFolder() {
        Intent intent = new Intent(this, TopicCreateFolderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCreate", true);
        bundle.putInt("from", 61217);
        bundle.putBoolean("isResFolder", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CREATE_FOLDER);
    }

    /**
     * 删除选中文件夹
     */
    private void deleteSelectedFolders() {
        // The spinner is shown before the empty check, and the delete response handler is what
        // hides it.
        progressBar.setVisibility(View.VISIBLE);
        if (selectedFolders == null || selectedFolders.isEmpty()) {
            return;
        }
        requestDeleteFolders();
    }

    /**
     * Sends the selected IDs as one comma-joined string through the delete endpoint. On status 1
     * it clears the selection and reloads; the server message is shown as a toast in either case.
     */
    private void requestDeleteFolders() {
        String ids = buildFolderIds();
        ApiClients
                .interceptedBuilder()
                .converter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody rawData) throws IOException {
                        Result result = new Result();
                        String raw = rawData.string();
                        // An empty body yields a default Result without parsed status, so the
                        // status check below does not pass for it.
                        if (StringUtils3.isEmpty(raw)) {
                            return result;
                        }
                        result.setRawData(raw);
                        DataParser.parseResultStatus(BatchEditTagFolderActivity.this, result);
                        return result;
                    }
                })
                .createRequest("http://group.service.example/")
                .create(TopicApi.class)
                .deleteTopicFolders(AccountManager.getInstance().getCurrentUser().getPuid(), null, ids, 1)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> result) {
                        // Loading states do nothing; any non-success state only hides the spinner,
                        // leaving the selection untouched so the user can retry.
                        if (result.isLoading()) {
                        } else if (result.isSuccess()) {
                            Result res = result.data; // 解析完成数据
                            progressBar.setVisibility(View.GONE);
                            if (res.getStatus() == 1) {
                                selectedFolders.clear();
                                refreshFolders();
                            }
                            ToastUtils2.showError(BatchEditTagFolderActivity.this, res.getMessage());
                        } else {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Resets paging, reloads from the first request, invalidates the cached contents of the
     * current folder and refreshes the buttons.
     */
    private void refreshFolders() {
        lastValue = "";
        loadFolders();
        FolderCacheManager.getInstance().invalidate(currentFolder);
        updateViews();
    }

    /**
     * Joins folder IDs with commas, e.g. IDs 5 and 9 give "5,9". The first entry is read without a
     * null check, so callers must ensure the selection is not empty; null entries after it are
     * skipped.
     */
    @NonNull
    private String buildFolderIds() {
        StringBuilder builder = new StringBuilder();
        builder.append(selectedFolders.get(0).getId());
        for (int i = 1; i < selectedFolders.size(); i++) {
            TopicFolder f = selectedFolders.get(i);
            if (f == null) {
                continue;
            }
            builder.append(",").append(f.getId());
        }
        return builder.toString();
    }

    @NonNull
    private String emptyIdString() {
        return new StringBuilder().toString();
    }

    /**
     * Seeds the list without a network call. A list in TempDataCache under "folderList" wins and
     * is removed after reading, so it is consumed once; otherwise the parcelable list from the
     * intent extras is used. With neither, the reload view is shown.
     */
    private void loadFoldersFromIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        // Unchecked cast: whatever was stored under this key is assumed to be an ArrayList of
        // TopicFolder.
        ArrayList<TopicFolder> list = (ArrayList<TopicFolder>) TempDataCache.getInstance().get("folderList");
        if (list == null) {
            list = bundle.getParcelableArrayList("folderList");
        } else {
            TempDataCache.getInstance().remove("folderList");
        }
        if (list != null) {
            folders.clear();
            folders.addAll(list);
            updateViews();
            if (!folders.isEmpty()) {
                folderAdapter.setHeaderShown(true);
            }
            folderAdapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);
            footer.showComplete();
        } else {
            reloadView.setVisibility(View.VISIBLE);
            footer.showComplete();
        }
    }

    /**
     * Must run before initListener, which attaches drag handling to the recycler view found here,
     * and before loadFoldersFromIntent, which uses the adapter and footer.
     */
    private void initViews() {
        leftButton = (Button) findViewById(R.id.btnLeft);
        secondLeftButton = (Button) findViewById(R.id.btnLeft2);
        secondLeftButton.setVisibility(View.VISIBLE);
        secondLeftButton.setTextColor(Color.parseColor("#0099ff"));
        deleteButton = (Button) findViewById(R.id.btn_delete);
        rightButton = (Button) findViewById(R.id.btnRight);
        // Hidden at start; moveCallback shows it as a "done" button once a drag reorders rows.
        rightButton.setVisibility(View.GONE);
        rightButton.setText(getString(R.string.menu_group_list_new_folder));
        rightButton.setTextColor(Color.parseColor("#0099ff"));
        folderRecyclerView = (RecyclerView) findViewById(R.id.rvTopicFolder);
        folderRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        progressBar = findViewById(R.id.pbWait);
        reloadView = findViewById(R.id.viewReload);
        reloadView.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.common_batch_edit));

        // The adapter receives the same folders and selectedFolders instances the activity edits,
        // so both sides always see one shared state.
        folderAdapter = new TopicFolderAdapter2(this, folders);
        folderAdapter.setListener(folderAdapterListener);
        folderAdapter.setSelectedFolders(selectedFolders);
        footer = new ListFooter(this);
        footer.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            }
        });
        // Loading more stays off until a response or checkLoadMore turns it on.
        footer.setLoadEnable(false);
        folderAdapter.addExtraView(footer);
        folderRecyclerView.setAdapter(folderAdapter);

        updateViews();
    }

    /**
     * Bridges adapter events to activity state: a touch on a drag handle starts a drag, and
     * checkbox changes add to or remove from selectedFolders under the selection cap.
     */
    public TopicFolderAdapter2.OnFolderCheckListener folderAdapterListener = new TopicFolderAdapter2.OnFolderCheckListener() {

        @Override
        public void onFolderTouched(TopicFolderAdapter2.TopicFolderHolder holder) {
            itemTouchHelper.startDrag(holder);
        }

        @Override
        public void onTopicChecked(Topic t, boolean checked) {
            if (t == null) {
                return;
            }
            if (checked) {
                // At the cap a check is refused with a toast and returns before updateViews.
                if (selectedFolders.size() >= maxSelectCount) {
                    ToastUtils2.show(BatchEditTagFolderActivity.this, getString(R.string.group_choose_max_count, maxSelectCount));
                    return;
                }
            } else {
                onTopicChosen(t);
            }
            updateViews();
        }

        @Override
        public boolean isFolderChecked(TopicFolder f) {
            if (f == null) {
                return false;
            }
            // Membership is decided by folder UUID, not by object identity.
            return containsFolder(f);
        }

        @Override
        public void onFolderChecked(TopicFolder f, boolean checked) {
            if (f == null) {
                return;
            }
            // Checking adds f unless the cap of maxSelectCount is reached, in which case only a
            // toast appears; unchecking removes the first entry with the same UUID.
            if (checked) {
                if (selectedFolders.size() >= maxSelectCount) {
                    ToastUtils2.show(BatchEditTagFolderActivity.this, getString(R.string.group_choose_max_count, maxSelectCount));
                    return;
                }
                selectedFolders.add(f);
            } else {
                removeSelectedFolder(f);
            }
            updateViews();
        }
    };

    private void onTopicChosen(Topic t) {
    }

    /**
     * True when the selection is as large as the list or the cap, whichever is smaller. With 150
     * folders, 100 selected counts as all; with no folders and no selection it is also true.
     */
    private boolean isAllSelected() {
        return selectedFolders.size() == Math.min(folders.size(), maxSelectCount);
    }

    private void loadFolders() {
        requestFolderList();
    }

    /**
     * Builds the request and subscribes folderListObserver to the returned data. Image width is
     * half of the screen width minus 36 dp, e.g. a 1080 px screen at density 3 gives (1080 - 108)
     * / 2 = 486.
     */
    private void requestFolderList() {
        int width = (DisplayUtils.getScreenWidth(this) - DisplayUtils.dip2px(this, 36)) / 2;
        // The map is created once and reused, so each call overwrites the same keys rather than
        // starting fresh.
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("lastValue", lastValue);

        if (isSubFolder) {
            if(currentFolder!=null && currentFolder.getId() != 0){
                params.put("folderId",""+currentFolder.getId());
            }else{
                params.put("folderId","0");
            }
        } else {
            params.put("folderId","0");
        }

        // Runs after the branch above, so a current folder with a nonzero ID replaces the folderId
        // value, this time as an Integer rather than a String.
        if (currentFolder != null && currentFolder.getId()!=0) {
            params.put("folderId",currentFolder.getId());
        }

        params.put("pageSize", String.valueOf(PAGE_SIZE));
        viewModel.loadTopicList("", width, params)
                .observe(this, folderListObserver);
    }


    /**
     * Runs on the loader's background thread, parsing the status of the sort upload before
     * onLoadFinished sees it.
     */
    @Override
    public void onCompleteInBackground(Context context, int id, Result data) {
        if (id == SORT_LOADER_ID) {
            DataParser.parseResultStatus(context, data);
        }
    }

    /** Lets a posted task run the load-more check. */
    public static void checkLoadMoreOf(BatchEditTagFolderActivity activity) {
        activity.checkLoadMore();
    }

    /**
     * Acts only when the footer status is 2. It compares the number of data rows (adapter count
     * minus extra views) with the visible span; with 25 rows and items 0 to 9 visible, 25 > 9, so
     * loading more and checkboxes are turned on, otherwise both are turned off.
     */
    private void checkLoadMore() {
        if (footer.getStatus() == 2) {
            RecyclerView.LayoutManager m = folderRecyclerView.getLayoutManager();
            LinearLayoutManager layoutManager = (LinearLayoutManager) m;
            int last = layoutManager.findLastVisibleItemPosition();
            int first = layoutManager.findFirstVisibleItemPosition();
            boolean needLoad = folderRecyclerView.getAdapter().getItemCount() - folderAdapter.getExtraViews().size() > last - first;
            if (needLoad) {
                footer.setLoadEnable(true);
                footer.showLoading();
                folderAdapter.setCheckable(true);
            } else {
                folderAdapter.setCheckable(false);
                footer.setLoadEnable(false);

            }
            folderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called after every selection or list change. With no selection the delete button is grey,
     * transparent and not clickable; otherwise it has white text on the delete color and is
     * clickable.
     */
    private void updateViews() {
        if (selectedFolders.isEmpty()) {
            deleteButton.setTextColor(Color.parseColor("#b3b3b3"));
            deleteButton.setBackgroundColor(0x00);
            disableDelete();
        } else {
            deleteButton.setTextColor(Color.WHITE);
            deleteButton.setBackgroundColor(getResources().getColor(R.color.color_commen_del));
            enableDelete();
        }
        // The left button toggles its label between "deselect all" and "select all" by the same
        // rule toggleSelectAll uses.
        if (isAllSelected()) {
            secondLeftButton.setText("取消全选");
        } else {
            secondLeftButton.setText("全选");
        }
        // Placed last so the emptiness check sees the list as just updated.
        finishIfEmpty();
    }

    /**
     * If everything is already selected it clears the selection; otherwise it selects all folders.
     * When there are at least maxSelectCount folders it takes only the first 100 and shows the cap
     * toast.
     */
    private void toggleSelectAll() {
        if (isAllSelected()) {
            selectedFolders.clear();
        } else {
            if (folders.size() >= maxSelectCount) {
                if (folders.size() >= maxSelectCount) {
                    selectedFolders.clear();
                    for (int i = 0; i < folders.size(); i++) {
                        if (i < maxSelectCount) {
                            selectedFolders.add(folders.get(i));
                        }
                    }
                } else {
                    selectedFolders.clear();
                    for (int i = 0; i < folders.size(); i++) {
                        selectedFolders.add(folders.get(i));
                    }
                }
                ToastUtils2.show(this, getString(R.string.group_choose_max_count, maxSelectCount));
            } else {
                selectedFolders.clear();
                selectedFolders.addAll(folders);
            }
        }
        updateViews();
        folderAdapter.notifyDataSetChanged();
    }

    /**
     * 移动目录
     */
    private void moveSelectedFolders() {
        // Does nothing with no selection and refuses a selection of maxSelectCount or more;
        // otherwise it opens the folder picker, whose choice returns under REQUEST_SELECT_FOLDER.
        if (selectedFolders.isEmpty()) {
            return;
        }
        if (selectedFolders.size() >= maxSelectCount) {
            ToastUtils2.show(this, getString(R.string.group_choose_max_count, maxSelectCount));
            return;
        }
        FolderCacheManager.startFolderPicker(this, currentFolder, null, selectedFolders, null, null, REQUEST_SELECT_FOLDER);
    }

    private void enableDelete() {
        deleteButton.setClickable(true);
    }

    private void initListener() {
        leftButton.setOnClickListener(new ButtonClickListener());
        secondLeftButton.setOnClickListener(new ButtonClickListener());
        rightButton.setOnClickListener(new ButtonClickListener());
        reloadView.setOnClickListener(new ButtonClickListener());
        deleteButton.setOnClickListener(new ButtonClickListener());

        // 初始化拖放事件
        itemTouchCallback = new ItemTouchCallback(moveCallback);
        itemTouchCallback.setLongPressDragEnabled(true);
        itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(folderRecyclerView);
    }

    /**
     * Edit mode passes the folder itself and reports under REQUEST_EDIT_FOLDER. Create mode passes
     * the current folder's ID as the root, or 0 when there is none, and reports under
     * REQUEST_CREATE_FOLDER.
     */
    private void openFolderEditor(boolean createMode, TopicFolder folder) {
        Intent intent = new Intent(this, TopicCreateFolderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCreate", createMode);
        bundle.putInt("from", 61217);
        bundle.putBoolean("isResFolder", false);
        if (!createMode) {
            bundle.putParcelable("folder", folder);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_EDIT_FOLDER);
        }else{
            bundle.putInt("rootFolderId",currentFolder!=null?currentFolder.getId():0);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CREATE_FOLDER);
        }

    }
    private void disableDelete() {
        deleteButton.setClickable(false);
    }

    /**
     * Deletion needs a non-empty selection and a confirmation from the user; only the positive
     * button continues to deleteSelectedFolders.
     */
    private void confirmDelete() {
        if (selectedFolders.isEmpty()) {
            return;
        }
        new CustomerDialog(this)
                .setMessageRes(R.string.group_list_delete_folder_message)
                .setNegativeButton(R.string.comment_cancle, null)
                .setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteSelectedFolders();
                    }
                })
                .show();
    }

    /**
     * Callbacks for the sort upload loader; onLoadFinished destroys the loader so a later
     * initLoader with the same ID builds a new one instead of returning the cached result.
     */
    public class FolderLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            progressBar.setVisibility(View.GONE);
            int id = loader.getId();
            // Without this, the next submitSort would get the finished loader back from initLoader
            // and send nothing.
            getSupportLoaderManager().destroyLoader(id);
            if (id == SORT_LOADER_ID) {
                handleMoveResult(data);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // Only SORT_LOADER_ID gets a loader; any other ID returns null.
            DataLoader loader = null;
            if (id == SORT_LOADER_ID) {
                loader = new DataLoader(BatchEditTagFolderActivity.this, args);
                loader.setOnCompleteListener(BatchEditTagFolderActivity.this);
            }
            return loader;
        }
    }

    /**
     * Sends the current list order as 1-based positions: three folders become sort values 1, 2 and
     * 3. Each entry is keyed by UUID when present, otherwise by numeric ID, serialized as JSON
     * into the URL and loaded under SORT_LOADER_ID.
     */
    private void submitSort() {
        List<SortTopicFolderBean> sortFolders = new ArrayList<>();
        int sortIndex = 1;
        for (TopicFolder f : folders) {
            SortTopicFolderBean stf = new SortTopicFolderBean();
            String uuid = f.getFolder_uuid();
            if (StringUtils3.isEmpty(uuid)) {
                stf.setId(f.getId());
            } else {
                stf.setFolder_uuid(f.getFolder_uuid());
            }
            stf.setSort(sortIndex++);
            sortFolders.add(stf);
        }
        String json = JsonParser.getInstance().toJson(sortFolders);
        String url = ApiUrls2.updateTopicFolderSortUrl(AccountManager.getInstance().getCurrentUser().getPuid(), json);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        getSupportLoaderManager().initLoader(SORT_LOADER_ID, args, new FolderLoaderCallbacks());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arriving while the screen is closing are ignored, since their reloads would be
        // wasted.
        if (isFinishing()) {
            return;
        }
        if (requestCode == REQUEST_SELECT_FOLDER) {
            if (resultCode == RESULT_OK && data != null) {
                TopicFolder f = data.getParcelableExtra("selectFolder");
                if (f == null) {
                    return;
                }
                onFolderPicked(f);
            }
        } else if (requestCode == REQUEST_CREATE_FOLDER) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    // getInt returns 0 when the key is absent, so a missing folderType also
                    // triggers the reload; only type 2 skips it.
                    int folderType = bundle.getInt("folderType");
                    if (folderType != 2) {
                        lastValue = "";
                        requestFolderList();
                        FolderCacheManager.getInstance().update(currentFolder);
                    }
                }
            }
        }  else if (requestCode == REQUEST_EDIT_FOLDER) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    int folderType = bundle.getInt("folderType");
                    if (folderType != 2) {
                        lastValue = "";
                        requestFolderList();
                        FolderCacheManager.getInstance().update(currentFolder);
                    }
                }
            }
        }
    }

    /**
     * Setup order matters: the view model must exist before any reload, views before listeners,
     * and both before the seeded list is shown.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batchedit_tagfolder);
        viewModel = ViewModelProviders.of(this).get(TopicListViewModel.class);
        initViews();
        initListener();
        loadFoldersFromIntent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A non-empty selection is moved by ID through moveFoldersTo; with nothing selected,
     * moveToFolder sends an empty ID list with the target's UUID instead.
     */
    private void onFolderPicked(TopicFolder targetFolder) {
        progressBar.setVisibility(View.VISIBLE);
        if (!selectedFolders.isEmpty()) {
            moveFoldersTo(targetFolder);
        } else {
            moveToFolder(targetFolder);
        }
    }

    /**
     * Status 1 closes the screen, but the cache refresh and the toast still run in both cases.
     */
    private void handleMoveResult(Result data) {
        if (data.getStatus() == 1) {
            finish();
        }

        FolderCacheManager.getInstance().invalidate(currentFolder);
        FolderCacheManager.getInstance().update(currentFolder);
        ToastUtils2.show(this, data.getMessage());
    }

    // 移动目录文件夹
    private void moveFoldersTo(TopicFolder targetFolder) {
        String ids = buildFolderIds();

        ApiClients
                .interceptedBuilder()
                .converter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody rawData) throws IOException {
                        Result result = new Result();
                        String raw = rawData.string();
                        if (StringUtils3.isEmpty(raw)) {
                            return result;
                        }
                        result.setRawData(raw);
                        DataParser.parseResultStatus(BatchEditTagFolderActivity.this, result);
                        return result;
                    }
                })
                .createRequest("http://group.service.example/")
                .create(TopicApi.class)
                .moveTopicFolders(AccountManager.getInstance().getCurrentUser().getPuid(), null, ids, targetFolder.getId())
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> result) {
                        if (result.isLoading()) {
                        } else if (result.isSuccess()) {
                            Result res = result.data; // 解析完成数据
                            progressBar.setVisibility(View.GONE);
                            if (res.getStatus() == 1) {
                                selectedFolders.clear();
                                onFolderChosen(targetFolder);
                            }
                            ToastUtils2.showError(BatchEditTagFolderActivity.this, res.getMessage());
                        } else {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void moveToFolder(TopicFolder targetFolder) {
        String fids = emptyIdString();
        // The observer is created once and reused on later calls, so repeated moves do not stack
        // subscribers.
        if (updateObserver == null) {
            updateObserver = new Observer<TData<String>>() {
                @Override
                public void onChanged(@Nullable TData<String> d) {
                    progressBar.setVisibility(View.GONE);
                    if (d.getResult() == 1) {
                        onFolderChosen(targetFolder);
                    }
                }
            };
        }
        viewModel.submitTopicInfo(null, fids, targetFolder.getFolder_uuid()).observe(this, updateObserver);
    }

    /**
     * Reloads and invalidates the caches of both the source and the target folder, then arms
     * finishWhenEmpty after the updateViews call here, so the reload result decides whether to close.
     */
    private void onFolderChosen(TopicFolder folder) {
        lastValue = "";
        loadFolders();
        FolderCacheManager.getInstance().invalidate(currentFolder);
        FolderCacheManager.getInstance().invalidate(folder);
        updateViews();
        finishWhenEmpty = true;
    }

    /**
     * Launches this screen with the given extras; a "folderList" entry there or in TempDataCache
     * provides the initial rows.
     */
    public static void start(Activity activity, Bundle args) {
        Intent intent = new Intent(activity, BatchEditTagFolderActivity.class);
        intent.putExtras(args);
        activity.startActivity(intent);
    }

    /**
     * Selected entries with an empty UUID are skipped, so a folder with no UUID is never reported
     * as checked.
     */
    private boolean containsFolder(TopicFolder f) {
        for (TopicFolder tf : selectedFolders) {
            if (StringUtils3.isEmpty(tf.getFolder_uuid())) {
                continue;
            }
            if (StringUtils3.isSameUuid(f.getFolder_uuid(), tf.getFolder_uuid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first entry whose UUID matches and stops early at a null entry; the size is
     * read once, which is fine because the loop returns right after removing.
     */
    private void removeSelectedFolder(TopicFolder f) {
        for (int i = 0, size = selectedFolders.size(); i < size; i++) {
            TopicFolder tf = selectedFolders.get(i);
            if (tf == null) {
                return;
            }
            if (StringUtils3.isSameUuid(tf.getFolder_uuid(), f.getFolder_uuid())) {
                selectedFolders.remove(i);
                return;
            }
        }
    }
}
