/*
 * Shows a teacher's course resources in an edit list, pages them in from TeacherResourcesViewModel
 * and lets the user select, delete, move, forward or drag-reorder them. Two lists are shared by
 * every handler: resources, the rows the adapter shows, and selectedResources, the subset the user
 * has ticked. Each selection change ends in refreshToolbar, which sets the select-all label and
 * then the bottom buttons through updateButtons. Deletes, finished moves and change broadcasts all
 * remove the selected rows locally, and dataChanged decides whether leaving returns RESULT_OK. The
 * change receiver is registered during onCreate and unregistered in onDestroy.
 */
package com.elnoren.mobile.course.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.aphone.ui.course.MoveCourseDataActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.course.viewmodel.TeacherResourcesViewModel;
import com.elnoren.mobile.misavio.model.CourseBaseResponse;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.lifecycle.BaseActivity;
import permission.BroadcastPermission;
import app.network.Resource2;
import app.verify.VerifyCallback;
import app.media.ListUtils;
import app.forward.AttachmentFactory;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class TeacherResourceBatchEditActivity extends BaseActivity {
    /**
     * Request code for MoveCourseDataActivity; onActivityResult matches it to drop the moved rows
     * from this list.
     */
    public static final int MOVE_REQUEST_CODE = 2;
    /**
     * Action the changeReceiver filters on; the receiver is registered with the permission from
     * BroadcastPermission, so only senders holding it reach onResourcesChanged.
     */
    public static final String RESOURCE_CHANGE_ACTION = "com.elnoren.teachercourse.resource.change";
    private TeacherResourcesViewModel viewModel;

    private CToolbar toolbar;
    private SwipeRecyclerView recyclerView;
    private TeacherResourcesEditAdapter adapter;

    private TextView deleteButton;
    private TextView moveButton;
    private TextView transferButton;
    private View editContainer;

    private LoadMoreFooter loadMoreFooter;

    private String courseId;
    private String courseName;
    private String currentFolderName;
    private String rootId;
    private String personId;
    private String unitId;
    /**
     * Holds -1 when the launching intent carries no "isMirror" extra.
     */
    private int isMirror;

    /**
     * Mutated in place (clear, addAll, removeAll, swap) and never reassigned; this instance is the
     * one handed to the adapter, and every change is followed by a notify call.
     */
    private List<Resource> resources = new ArrayList<>();
    /**
     * Holds the same Resource objects as resources; contains and remove rely on Resource equality,
     * and isAllSelected compares only sizes, so each item should appear here at most once.
     */
    private List<Resource> selectedResources = new ArrayList<>();

    private boolean dataChanged;//内容是否已编辑

    /**
     * Page 1 replaces the list and later pages append; the page counter is advanced here, after
     * data arrives, not when a request is sent.
     */
    private Observer<List<Resource>> resourcesObserver = new Observer<List<Resource>>() {
        @Override
        public void onChanged(@Nullable List<Resource> addedList) {
            // A failed load posts null; the footer is released so the page can be asked again.
            if (addedList == null) {
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.onLoadFinish(false, true);
                return;
            }
            // Read before setPage so the page-1 check applies to the page just delivered. Example:
            // page 1 arrives, the list is cleared and filled, and if more remain the page becomes
            // 2.
            int currentPage = viewModel.getPage();
            if (currentPage == 1){
                resources.clear();
            }
            resources.addAll(addedList);
            adapter.notifyDataSetChanged();
            refreshToolbar();
            // The second argument of both finish calls mirrors hasMore, so the footer stops
            // offering further loads once the last page is in.
            if (viewModel.hasMore()){
                viewModel.setPage(currentPage + 1);
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.onLoadFinish(false, true);
            }else {
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.onLoadFinish(false, false);
            }
        }
    };

    /**
     * Swaps neighbouring rows in resources as the drag passes each one, keeping the list order in
     * step with the screen, and reveals the blue right action that sends the new order.
     */
    private OnItemMoveListener itemMoveCallback = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder fromHolder, RecyclerView.ViewHolder toHolder) {
            int fromPosition = fromHolder.getAdapterPosition();
            int toPosition = toHolder.getAdapterPosition();
            // No swap for a hover over the row's own position; returning true still accepts the
            // move.
            if (fromPosition == toPosition) {
                return true;
            }
            // Adapter positions are used directly as indices into resources.
            Collections.swap(resources, fromPosition, toPosition);
            adapter.notifyItemMoved(fromPosition, toPosition);
            toolbar.getRightAction().setTextColor(Color.parseColor("#0099FF"));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            return true;
        }

        // Swipe-to-dismiss has no effect on this screen.
        @Override
        public void onItemDismiss(RecyclerView.ViewHolder v) {

        }
    };

    /**
     * Only flips the row's checkbox and does not touch selectedResources itself; rows without
     * R.id.cb_resource_selected ignore the click.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            CheckBox checkBox = v.findViewById(R.id.cb_resource_selected);
            if (checkBox != null){
                checkBox.setChecked(!checkBox.isChecked());
            }
        }
    };

    /**
     * Footer visibility is recomputed on every scroll state change, not on each scrolled pixel.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            refreshLoadMore();
        }
    };

    /**
     * Automatic load-more and the footer's own trigger both lead here, so both fetch whatever page
     * the view model holds.
     */
    private SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadResources();
        }
    };

    /**
     * Dispatches by view identity; a view other than the three buttons does nothing.
     */
    private View.OnClickListener bottomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == deleteButton){
                showDeleteDialog();
            }else if (v == moveButton){
                startMoveActivity();
            }else if (v == transferButton){
                forwardSelected();
            }
        }
    };

    /**
     * The right action sends the whole current order, the left action leaves, and the second left
     * action toggles select-all.
     */
    private CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar actionToolbar, View v) {
            if (v == toolbar.getRightAction()){
                transferSelected();
            }else if (v == toolbar.getLeftAction()){
                onBackPressed();
            }else if (v == toolbar.getLeftAction2()){
                // Select-all clears before adding so the selection never holds duplicates.
                // Example: 3 of 5 selected, clear then add 5, size 5 equals 5 and the label turns
                // to cancel.
                if (isAllSelected()){
                    selectedResources.clear();
                    adapter.notifyDataSetChanged();
                }else {
                    selectedResources.clear();
                    selectedResources.addAll(resources);
                    adapter.notifyDataSetChanged();
                }
                refreshToolbar();
            }
        }
    };

    private TeacherResourcesEditAdapter.AdapterCallback adapterCallback = new TeacherResourcesEditAdapter.AdapterCallback() {
        @Override
        public boolean isSelected(Resource resource) {
            // Lets the adapter draw each row's checked state from selectedResources, using
            // Resource equality.
            return selectedResources.contains(resource);
        }

        @Override
        public void onSelectChanged(boolean isChecked, Resource data) {
            if (isChecked){
                selectedResources.add(data);
            }else {
                selectedResources.remove(data);
            }
            refreshToolbar();
        }

        // Drags begin only from the adapter's request, handed on to SwipeRecyclerView.
        @Override
        public void onStartDrag(TeacherResourcesEditAdapter.ItemState state) {
            recyclerView.startDrag(state);
        }
    };
    private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An empty or null action is rejected before equalsIgnoreCase would be called on it.
            if (StringUtils3.isEmpty(intent.getAction())) {
                return;
            }
            if (intent.getAction().equalsIgnoreCase(RESOURCE_CHANGE_ACTION)) {
                onResourcesChanged();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // dataChanged is set by any RESULT_OK sub-activity result or by a delete that removed
        // rows; otherwise the activity closes without setting a result.
        if (dataChanged){
            finishWithResult();
        }else {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result marks the data changed, whatever request code it carries; only the move
        // request also edits the list.
        if (resultCode == RESULT_OK){
            dataChanged = true;
            if (requestCode == MOVE_REQUEST_CODE){
                // Rows handed to the move screen are the selected ones, so those rows are removed
                // here and the selection emptied.
                if (!ListUtils.isEmpty(resources) && !ListUtils.isEmpty(selectedResources)){
                    resources.removeAll(selectedResources);
                    selectedResources.clear();
                    adapter.notifyDataSetChanged();
                }
                refreshToolbar();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_resource_batch_edit);
        // The ViewModel is scoped to this activity, so its page counter lives as long as the
        // activity's ViewModel store.
        viewModel = ViewModelProviders.of(this).get(TeacherResourcesViewModel.class);
        // Extras come first because loadResources uses the ids; views come before listeners;
        // observing after loading still works because LiveData hands a new observer its latest
        // value.
        readIntentExtras();
        initViews();
        initListener();
        loadResources();
        observeResources();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initListener; the receiver must have been registered or
        // this call throws.
        unregisterReceiver(changeReceiver);
    }

    private void readIntentExtras(){
        Intent intent = getIntent();
        courseId = intent.getStringExtra("courseId");
        courseName = intent.getStringExtra("courseName");
        currentFolderName = intent.getStringExtra("currentFolderName");
        rootId = intent.getStringExtra("rootId");
        personId = intent.getStringExtra("personId");
        unitId = intent.getStringExtra("unitId");
        isMirror = intent.getIntExtra("isMirror", -1);
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolBar);
        toolbar.getTitleView().setText(getResources().getString(R.string.common_batch_edit));
        // The right action is labelled here but only itemMoveCallback makes it visible;
        // refreshToolbar only hides it.
        toolbar.getRightAction().setText(getResources().getString(R.string.bookCollections_OK));
        recyclerView = findViewById(R.id.listView);
        editContainer = findViewById(R.id.edit_container);
        deleteButton = findViewById(R.id.tvDelete);
        moveButton = findViewById(R.id.tvMove);
        transferButton = findViewById(R.id.tvTransfer);

        initLoadMore();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the same list instance that the observer and the remove methods edit.
        adapter = new TeacherResourcesEditAdapter(this, resources);
        adapter.setAdapterCallback(adapterCallback);
        recyclerView.setOnItemClickListener(itemClickListener);
        adapter.setEditMode(true);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The footer is both a footer row and the load-more view, and starts hidden until
     * refreshLoadMore finds the list longer than the screen.
     */
    private void initLoadMore() {
        loadMoreFooter = new LoadMoreFooter(this);
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.onWaitToLoadMore(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.hideFooter();
    }

    /**
     * Skipped while a load runs so the footer is not hidden mid-load. Example: item count 22, no
     * headers, 1 footer gives 20 items; first 0 and last 9 visible gives 9; 20 > 9 and 9 > 1, so
     * the footer shows.
     */
    private void refreshLoadMore() {
        if (!loadMoreFooter.isLoading()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int footerCount = recyclerView.getFooterCount();
            int headerCount = recyclerView.getHeaderCount();
            int itemTotalCount = recyclerView.getAdapter().getItemCount() - headerCount - footerCount - 1;
            int visibleItemCount = lastVisibleItemPosition - firstVisibleItemPosition;
            if (itemTotalCount > visibleItemCount && lastVisibleItemPosition > 1) {
                loadMoreFooter.showFooter();
            } else {
                loadMoreFooter.hideFooter();
            }
        }
    }

    /**
     * Delete and move start unclickable until a selection exists; updateButtons later sets all
     * three buttons' clickability.
     */
    private void initListener(){
        toolbar.setOnActionClickListener(toolbarActionListener);
        deleteButton.setOnClickListener(bottomClickListener);
        moveButton.setOnClickListener(bottomClickListener);
        transferButton.setOnClickListener(bottomClickListener);
        recyclerView.addOnScrollListener(scrollListener);
        deleteButton.setClickable(false);
        moveButton.setClickable(false);

        registerReceiver(changeReceiver, new IntentFilter(RESOURCE_CHANGE_ACTION), BroadcastPermission.getBroadcastPermission(this), null);
        recyclerView.setOnItemMoveListener(itemMoveCallback);
    }

    /**
     * With no rows both the select-all action and the right action are hidden; otherwise only the
     * select-all label changes, and updateButtons runs in every case.
     */
    private void refreshToolbar(){
        if (ListUtils.isEmpty(resources)){
            toolbar.getLeftAction2().setVisibility(View.GONE);
            toolbar.getRightAction().setVisibility(View.GONE);
        }else {
            if (isAllSelected()){
                toolbar.getLeftAction2().setText(getResources().getString(R.string.public_cancel_select_all));
                toolbar.getLeftAction2().setTextColor(Color.parseColor("#0099FF"));
                toolbar.getLeftAction2().setVisibility(View.VISIBLE);
            }else {
                toolbar.getLeftAction2().setText(getResources().getString(R.string.public_select_all));
                toolbar.getLeftAction2().setTextColor(Color.parseColor("#0099FF"));
                toolbar.getLeftAction2().setVisibility(View.VISIBLE);
            }
        }
        updateButtons();
    }

    /**
     * With a selection, move and delete are enabled and transfer only when containsFolderResource
     * is false; with none, all three are grey and unclickable.
     */
    private void updateButtons() {
        if (!ListUtils.isEmpty(selectedResources)){
            editContainer.setBackgroundColor(getResources().getColor(R.color.color_commen_move));
            if (containsFolderResource()){
                transferButton.setClickable(false);
                transferButton.setTextColor(getResources().getColor(R.color.gray_b3b3b3));
                transferButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.gray_course_resource_transfer, 0, 0);
            }else {
                transferButton.setClickable(true);
                transferButton.setTextColor(Color.WHITE);
                transferButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.white_course_resource_transfer, 0, 0);
            }
            moveButton.setClickable(true);
            deleteButton.setClickable(true);
            moveButton.setTextColor(Color.WHITE);
            moveButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.white_course_resource_move, 0, 0);
            deleteButton.setTextColor(Color.WHITE);
            deleteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.white_course_resource_delete, 0, 0);
        }else {
            editContainer.setBackgroundColor(getResources().getColor(R.color.bg_color_f5f6f8));
            moveButton.setClickable(false);
            deleteButton.setClickable(false);
            transferButton.setClickable(false);
            moveButton.setTextColor(getResources().getColor(R.color.gray_b3b3b3));
            moveButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.gray_course_resource_move, 0, 0);
            deleteButton.setTextColor(getResources().getColor(R.color.gray_b3b3b3));
            deleteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.gray_course_resource_delete, 0, 0);
            transferButton.setTextColor(getResources().getColor(R.color.gray_b3b3b3));
            transferButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.gray_course_resource_transfer, 0, 0);
        }
    }

    /**
     * Counts only sizes, so it holds when both lists are non-empty and equal in length; an empty
     * list is never "all selected".
     */
    private boolean isAllSelected(){
        return !selectedResources.isEmpty() && !resources.isEmpty() && selectedResources.size() == resources.size();
    }

    /**
     * 选中项中是否有 cataid 为 100000017 的资源（此时不能转发）
     */
    private boolean containsFolderResource(){
        // Stops at the first match; Objects.equals lets a null cataid simply count as no match.
        boolean result = false;
        for (Resource resource : selectedResources){
            if (Objects.equals(resource.getCataid(), "100000017")){
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * On verification the same load is retried by calling this method again, with the same
     * arguments.
     */
    private void loadResources(){
        viewModel.loadResources(this, courseId, rootId, personId, unitId, isMirror, new VerifyCallback() {
            @Override
            public void onVerified() {
                loadResources();
            }
        });
    }

    /**
     * Bound to this activity's lifecycle, so pages are delivered only while it is started and the
     * observer is dropped on destroy.
     */
    private void observeResources(){
        viewModel.getResources().observe(this, resourcesObserver);
    }

    /**
     * Nothing is deleted unless the confirm button is pressed; cancel only dismisses.
     */
    private void showDeleteDialog(){
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessageRes(R.string.comment__delete_message);
        dialog.setCancelButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmButton(getResources().getString(R.string.common_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteSelected();
            }
        });
        dialog.show();
    }

    /**
     * Sends the comma-joined data ids of the selection; every call, including the retry after
     * verification, observes a fresh LiveData from the view model.
     */
    private void deleteSelected(){
        viewModel.getCourseBase(this, courseId, joinSelectedDataIds(), unitId, new VerifyCallback() {
            @Override
            public void onVerified() {
                deleteSelected();
            }
        }).observe(this, new Observer<Resource2<CourseBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseBaseResponse> res) {
                // Loading emissions are ignored; only the final state is acted on.
                if (res.isLoading()) return;
                // Rows are removed locally only when the request succeeded and the response result
                // equals 1; any other outcome leaves the list and selection unchanged.
                if (res.isSuccess() && res.data != null && res.data.getResult() == 1){
                    if (res.data != null && res.data.getResult() == 1){
                        Activity activity = TeacherResourceBatchEditActivity.this;
                        ToastUtils2.show(activity, activity.getString(R.string.resource_delete_success));
                        removeSelectedResources();
                    }
                }else {
                    res.isError();
                }
            }
        });
    }

    /**
     * 删除选中的元素
     */
    private void removeSelectedResources(){
        // dataChanged is set only when rows were actually removed.
        if (!ListUtils.isEmpty(resources) && !ListUtils.isEmpty(selectedResources)){
            dataChanged = true;
            resources.removeAll(selectedResources);
            adapter.notifyDataSetChanged();
            selectedResources.clear();
        }
        // The whole toolbar is refreshed, so the select-all label and buttons follow the new list.
        refreshToolbar();
    }

    /**
     * The cast works because selectedResources is declared as an ArrayList; the move screen
     * receives the selected rows as a parcelable list.
     */
    private void startMoveActivity(){
        Intent intent = new Intent(this, MoveCourseDataActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putParcelableArrayListExtra("selectResourceList", (ArrayList<? extends Parcelable>) selectedResources);
        intent.putExtra("currentFolderName", currentFolderName);
        intent.putExtra("courseName", courseName);
        intent.putExtra("rootId", rootId);
        // A non-blank rootId must be numeric, since Long.parseLong throws NumberFormatException
        // otherwise; a blank one sends -1.
        if (!StringUtils3.isBlank(rootId)){
            intent.putExtra("parentFolderId", Long.parseLong(rootId));
        }else {
            intent.putExtra("parentFolderId", -1);
        }
        intent.putExtra("unitId", unitId);
        startActivityForResult(intent, MOVE_REQUEST_CODE);
    }

    /**
     * Sends the data ids of every loaded row in current on-screen order, so a drag reorder is
     * reflected; a result of 1 closes with RESULT_OK, and anything else keeps the screen open.
     */
    private void transferSelected(){
        viewModel.getCourseBaseByUnit(this, joinResourceDataIds(), unitId, new VerifyCallback() {
            @Override
            public void onVerified() {
                transferSelected();
            }
        }).observe(this, new Observer<Resource2<CourseBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseBaseResponse> res) {
                if (res.isLoading()) return;
                if (res.isSuccess()){
                    if (res.data != null && res.data.getResult() == 1){
                        finishWithResult();
                    }
                }else {
                    res.isError();
                }
            }
        });
    }

    private void forwardSelected(){
        // Guards a direct call; the transfer button is also unclickable when nothing is selected.
        if (selectedResources.isEmpty()){
            return;
        }
        ArrayList<Attachment> attachments = new ArrayList<>();
        // One attachment per selected resource, each built with the current account.
        for (Resource resource : selectedResources) {
            attachments.add(AttachmentFactory.resourceAttachment(resource, AccountManager.getInstance().getAccount()));
        }

        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        AttachmentFactory.forward(this, 0, sourceData, attachments);
    }

    /**
     * The result intent carries no extras; callers only see RESULT_OK.
     */
    private void finishWithResult(){
        Intent result = new Intent();
        setResult(RESULT_OK, result);
        finish();
    }

    private void onResourcesChanged() {
        // Selected items are removed locally when another screen signals a change, and the
        // selection list is cleared.
        if (!ListUtils.isEmpty(resources) && !ListUtils.isEmpty(selectedResources)){
            resources.removeAll(selectedResources);
            selectedResources.clear();
            adapter.notifyDataSetChanged();
        }
        // Called even when nothing was removed, so the toolbar matches the list after any
        // broadcast.
        refreshToolbar();
    }

    /**
     * Joins data ids with commas and no trailing comma. Example: ids 11 and 12 give "11,12"; an
     * empty selection gives an empty string.
     */
    private String joinSelectedDataIds(){
        StringBuilder stringBuilder = new StringBuilder();
        if (!ListUtils.isEmpty(selectedResources)) {
            for (int i = 0; i < selectedResources.size(); i++) {
                if (i == selectedResources.size() - 1){
                    stringBuilder.append(selectedResources.get(i).getDataId());
                }else {
                    stringBuilder.append(selectedResources.get(i).getDataId());
                    stringBuilder.append(",");
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Same joining as joinSelectedDataIds but over every loaded row, in list order.
     */
    private String joinResourceDataIds(){
        StringBuilder stringBuilder = new StringBuilder();
        if (!ListUtils.isEmpty(resources)) {
            for (int i = 0; i < resources.size(); i++) {
                if (i == resources.size() - 1){
                    stringBuilder.append(resources.get(i).getDataId());
                }else {
                    stringBuilder.append(resources.get(i).getDataId());
                    stringBuilder.append(",");
                }
            }
        }
        return stringBuilder.toString();
    }
}
