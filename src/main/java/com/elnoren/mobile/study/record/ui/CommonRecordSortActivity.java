/*
 * Shows the stored records in a list for batch editing, where rows can be dragged to reorder them
 * and checked to mark them for deletion. The view model owns both the record list and the checked
 * list; the adapter is built on the record list, and the selection listener writes into the
 * checked list. Deleting asks for confirmation first. When the view model reports a top sign, the
 * server must accept the deletion before rows are removed locally; otherwise rows are removed
 * locally at once. Saving the order is offered from the toolbar only after a drag changes it, and
 * leaving after a change returns result code 1.
 */
package com.elnoren.mobile.study.record.ui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.record.viewmodel.CommonRecordSortViewModel;

import app.lifecycle.BaseActivity;
import app.network.Resource2;
import app.widget.ToastUtils2;
import exception.message.ExceptionMessages;
import home.recent.adapter.RecordAdapter;
import home.recent.adapter.RecordTouchCallback;

import java.util.List;

public class CommonRecordSortActivity extends BaseActivity implements CToolbar.ToolbarActionListener, RecordAdapter.OnSortChangeListener {

    /**
     * Shared source of truth for the record list shown by the adapter and for the list of checked
     * records.
     */
    public CommonRecordSortViewModel viewModel;
    public CToolbar toolbar;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public RecordAdapter adapter;
    public ItemTouchHelper itemTouchHelper;
    public TextView deleteView;
    /**
     * Set once a deletion is confirmed or a save reports success; onBackPressed reads it to decide
     * whether to return result code 1.
     */
    public boolean changed;

    /**
     * The delivered list is ignored. The adapter was constructed on the view model's list, so this
     * observer only asks the adapter to redraw.
     */
    public Observer<List<ResourceLog>> logsObserver = new Observer<List<ResourceLog>>() {
        @Override
        public void onChanged(@Nullable List<ResourceLog> resourceLogs) {
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Bridges the adapter's check boxes to the view model's checked list. The contains checks keep
     * each record in that list at most once.
     */
    public RecordAdapter.OnItemCheckListener selectionListener = new RecordAdapter.OnItemCheckListener() {
        @Override
        public void onItemChecked(ResourceLog item, int position, boolean checked) {
            if (checked) {
                if (!viewModel.getCheckedLogs().contains(item)) {
                    viewModel.getCheckedLogs().add(item);
                }
            } else {
                if (viewModel.getCheckedLogs().contains(item)) {
                    viewModel.getCheckedLogs().remove(item);
                }
            }
            // Runs after every toggle, so the delete button's look always follows the checked
            // list.
            updateDeleteButton();
        }

        @Override
        public boolean isItemChecked(ResourceLog item, int position) {
            // A null checked list counts as nothing checked.
            return viewModel.getCheckedLogs() != null && viewModel.getCheckedLogs().contains(item);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_sort);
        // The view model must exist before initViews, because the adapter is built from its list.
        // Listeners come after the views they attach to. Loading comes last so the logs observer
        // is already registered when data arrives.
        initViewModel();
        initViews();
        observeLogs();
        initListener();
        loadRecords();
    }


    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(CommonRecordSortViewModel.class);
    }

    private void loadRecords() {
        viewModel.loadLogs();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("批量编辑");
        toolbar.getRightAction().setActionText(getString(R.string.comment_sure));
        // Stays hidden until onOrderChanged reports a drag.
        toolbar.getRightAction().setVisibility(View.GONE);
        recyclerView = findViewById(R.id.rv_common_record_sort);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecordAdapter(this, viewModel.getLogsList());
        recyclerView.setAdapter(adapter);
        // Drags go through RecordTouchCallback on this adapter; onStartDrag hands the row's holder
        // to this helper.
        itemTouchHelper = new ItemTouchHelper(new RecordTouchCallback(adapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);
        deleteView = findViewById(R.id.tv_del);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearConfirm();
            }
        });
    }

    private void showClearConfirm() {
        // With nothing checked, tapping delete does nothing and no dialog opens.
        if (viewModel.getCheckedLogs() == null || viewModel.getCheckedLogs().isEmpty()) {
            return;
        }
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessageText(getString(R.string.string_home_clear_record));
        dialog.setConfirmButton(getString(R.string.string_home_clear), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // changed is set on confirm whichever path runs, even if the server later rejects
                // the deletion.
                if (viewModel.hasTopSign()) {
                    observeDeleteResult();
                } else {
                    removeSelectedLogs();
                }
                changed = true;
            }
        });
        dialog.setCancelButton(getString(R.string.validate_listview_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void observeDeleteResult() {
        viewModel.submitCheckedLogs().observe(this, new Observer<Resource2<ResponseResult>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult> responseResultResource2) {
                // Only success and error states act; any other state is ignored. On success, a
                // result other than 1 shows the server's message, or the default tip when there is
                // no body.
                if (responseResultResource2.isSuccess()) {
                    String tip = "删除失败";
                    ResponseResult responseResult = responseResultResource2.data;
                    if (responseResult != null && responseResult.getResult() == 1) {
                        removeSelectedLogs();
                    } else {
                        if (responseResult != null) {
                            tip = responseResult.getErrorMsg();
                        }
                        ToastUtils2.showToast(getApplicationContext(), tip);
                    }
                } else if (responseResultResource2.isError()) {
                    ToastUtils2.showToast(getApplicationContext(), ExceptionMessages.getErrorMessage(responseResultResource2.error));
                }
            }
        });
    }

    private void saveRecords() {
        // If the view model gives no top-order request, saving stops with a toast and the record
        // order is not saved.
        LiveData<Resource2<Boolean>> data = viewModel.saveTopLogs();
        if (data != null) {
            Observer<Resource2<Boolean>> topObserver = new Observer<Resource2<Boolean>>() {
                @Override
                public void onChanged(@Nullable Resource2<Boolean> booleanResource2) {

                }
            };
            data.observe(this, topObserver);
        } else {
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        viewModel.saveLogs().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                // Only a TRUE result marks the change and closes the screen; false or null leaves
                // it open.
                if (aBoolean == Boolean.TRUE) {
                    changed = true;
                    onBackPressed();
                }
            }
        });
    }

    private void updateDeleteButton() {
        // A null or empty checked list gives the muted style, and any checked record gives the
        // highlighted style.
        if (viewModel.getCheckedLogs() == null || viewModel.getCheckedLogs().isEmpty()) {
            deleteView.setBackgroundColor(Color.parseColor("#F5F6F8"));
            deleteView.setTextColor(Color.parseColor("#B3B3B3"));
        } else {
            deleteView.setBackgroundColor(Color.parseColor("#FF3B30"));
            deleteView.setTextColor(Color.WHITE);
        }
    }

    private void observeLogs() {
        viewModel.observeLogs().observe(this, logsObserver);
    }

    private void initListener() {
        toolbar.setOnActionClickListener(this);
        adapter.setSortListener(this);
        adapter.setCheckListener(selectionListener);
    }

    public void removeSelectedLogs() {
        // The Boolean result is not read. Each emission removes every checked record from the
        // shown list, clears the checked list, and then redraws the list and the button.
        viewModel.deleteCheckedLogs().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                for (ResourceLog item : viewModel.getCheckedLogs()) {
                    viewModel.getLogsList().remove(item);
                }
                viewModel.getCheckedLogs().clear();
                adapter.notifyDataSetChanged();
                updateDeleteButton();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Result code 1 tells the caller that the records were changed
        if (changed) {
            setResult(1);
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onOrderChanged() {
        toolbar.getRightAction().setVisibility(View.VISIBLE);
    }

    @Override
    public void onStartDrag(RecordAdapter.RecordViewHolder holder) {
        itemTouchHelper.startDrag(holder);
    }

    @Override
    public void onActionClick(CToolbar toolbar, View v) {
        // Compares against this activity's toolbar, not the toolbar parameter. The left action
        // leaves through onBackPressed, so the result code is still set; the right action saves.
        if (v == this.toolbar.getLeftAction()) {
            onBackPressed();
        } else if (v == this.toolbar.getRightAction()) {
            saveRecords();
        }
    }

    /**
     * Opens the screen with no extras; callers that need the result code must start it themselves
     * for a result.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, CommonRecordSortActivity.class);
        context.startActivity(intent);
    }
}
