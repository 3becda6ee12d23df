/*
 * Shows the user's recent resource records in a swipe list with a load-more footer, drag
 * reordering and confirmation dialogs, with all data going through HomeRecordViewModel. onCreate
 * obtains the view model, onCreateView builds the list through initView, and onViewCreated
 * subscribes to the records before asking for them. Row taps open a record, while pin, unpin and
 * clear actions from the adapter go through dialogs to updateRecordStatus or removeRecord. Their
 * results update the adapter or reload the list. Drag starts and order changes come back from the
 * adapter through the OnOrderChangeListener callbacks.
 */
package home.recent.adapter;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.network.Resource2;
import app.base.BaseFragment;
import app.widget.ToastUtils2;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.record.viewmodel.HomeRecordViewModel;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

public class RecentRecordFragment extends BaseFragment implements RecentRecordAdapter.OnOrderChangeListener {


    public SwipeRecyclerView recyclerView;
    public RecentRecordAdapter adapter;
    public LoadMoreFooter loadMoreFooter;
    public ItemTouchHelper touchHelper;
    public HomeRecordViewModel viewModel;
    /**
     * Set when the adapter reports an order change and never cleared here; callers read it through
     * isOrderChanged.
     */
    public boolean orderChanged;
    /**
     * Progress indicator driven by the saveTopLogs state in observeStatus.
     */
    public View waitView;

    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (CommonUtils.isFastClick()) { //双击防抖
                return;
            }
            ResourceLog item = adapter.getItem(position);
            viewModel.openLog(getActivity(), item);
        }
    };

    public RecentRecordAdapter.OnRecordActionListener adapterListener = new RecentRecordAdapter.OnRecordActionListener() {
        @Override
        public void onTopSignChanged(ResourceLog log, int topSign) {
            // Pinning (1) is applied at once; any other value first asks for confirmation, because
            // unpinning removes the row from this list.
            if (topSign == 1) {
                updateRecordStatus(log, topSign);
            } else {
                // No swipe menu is involved, so the dialog gets a null bridge and skips closeMenu.
                showUnsignDialog(null, log);
            }
        }

        @Override
        public void onRecordClick(final ResourceLog log) {
            // A click on a pinned record offers to unpin it; on an unpinned one it offers to clear
            // it.
            if (log.getTopSign() == 1) {
                showUnsignDialog(null, log);
            } else {
                showClearDialog(log);
            }
        }
    };

    /**
     * The footer is both added as a list footer and registered as the load-more view, so it must
     * exist before observeRecords or updateLoadMoreState touch it.
     */
    private void setupLoadMore() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
    }

    private void observeRecords() {
        // The fragment is the lifecycle owner, so updates stop once it is destroyed.
        viewModel.observeLogs().observe(this, new Observer<List<ResourceLog>>() {
            @Override
            public void onChanged(@Nullable List<ResourceLog> logs) {
                // Ends any pending load-more on both the list and its footer before the new data
                // is shown.
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.loadMoreFinish(false, false);
                updateLoadMoreState();
                // Set last, so updateLoadMoreState measures the list as it was before this update.
                adapter.setRecords(logs);
            }
        });
    }

    /**
     * Acts only when the footer is not already loading. Loading shows when the record count
     * (adapter items minus footers) exceeds the span of visible rows and some row is visible; e.g.
     * 20 records with rows 3 to 9 visible gives 20 > 6, so loading shows.
     */
    private void updateLoadMoreState() {
        if (!loadMoreFooter.isLoading()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int last = layoutManager.findLastVisibleItemPosition();
            int first = layoutManager.findFirstVisibleItemPosition();
            int count = recyclerView.getAdapter().getItemCount() - recyclerView.getFooterCount();
            if (count > last - first && last != RecyclerView.NO_POSITION) {
                loadMoreFooter.showLoading();
            } else {
                loadMoreFooter.hideLoading();
            }
        }
    }

    /**
     * The adapter gets its listeners before it is set on the list, and the ItemTouchHelper is
     * built on the same adapter so drags act on that adapter's data.
     */
    private void initView(View view) {
        recyclerView = view.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setOnItemClickListener(itemClickListener);
        setupLoadMore();
        adapter = new RecentRecordAdapter(getContext());
        adapter.setActionListener(adapterListener);
        adapter.setOrderListener(this);
        recyclerView.setAdapter(adapter);
        touchHelper = new ItemTouchHelper(new ResourceDragCallback(adapter));
        touchHelper.attachToRecyclerView(recyclerView);

        waitView = view.findViewById(R.id.pbWait);
    }

    public boolean isOrderChanged() {
        return orderChanged;
    }

    /**
     * 监听保存状态，完成后关闭页面
     */
    public void observeStatus() {
        // The wait view shows while saving; any other state, success or not, hides it and finishes
        // the host activity.
        viewModel.saveTopLogs().observe(this, new Observer<Resource2<Boolean>>() {
            @Override
            public void onChanged(@Nullable Resource2<Boolean> state) {
                if (state.isLoading()) {
                    waitView.setVisibility(View.VISIBLE);
                } else {
                    waitView.setVisibility(View.GONE);
                    getActivity().finish();
                }
            }
        });
        viewModel.saveNonDividerLogs().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so it outlives configuration changes but is not shared with the
        // activity.
        viewModel = ViewModelProviders.of(this).get(HomeRecordViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; initView must run here because onViewCreated relies on the
        // list, footer and adapter it creates.
        View view = inflater.inflate(R.layout.fragment_home_recent_record, null);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subscribing first means the result of loadLogs reaches an observer already in place.
        observeRecords();
        viewModel.loadLogs();
    }

    @Override
    public void onOrderChanged() {
        // Only records that a change happened; nothing is saved here.
        this.orderChanged = true;
    }

    /**
     * Confirming deletes the record through removeRecord; cancel only dismisses the dialog.
     */
    private void showClearDialog(final ResourceLog log) {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setMessageText(getString(R.string.string_home_clear_record));
        dialog.setConfirmButton(getString(R.string.string_home_clear),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeRecord(log);
                    }
                });
        dialog.setCancelButton(getString(R.string.validate_listview_Cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * menuBridge is optional: when given, both buttons close the swipe menu after acting. Confirm
     * always sets the top sign to 0.
     */
    private void showUnsignDialog(final SwipeMenuBridge menuBridge, final ResourceLog log) {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setMessageText(getString(R.string.string_home_unsign_record));
        dialog.setConfirmButton(getString(R.string.string_home_unsign),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateRecordStatus(log, 0);
                        if (menuBridge != null) {
                            menuBridge.closeMenu();
                        }
                    }
                });
        dialog.setCancelButton(getString(R.string.validate_listview_Cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (menuBridge != null) {
                            menuBridge.closeMenu();
                        }
                    }
                });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Starts two requests for the same change: setLogTopSign, whose result updates the adapter,
     * and fetchLogUrl, whose response is observed but not used. The adapter changes only on
     * Boolean.TRUE: status 0 removes the row, 1 moves it to the top, and other values change
     * nothing.
     */
    private void updateRecordStatus(final ResourceLog log, final int status) {
        viewModel.setLogTopSign(log, status).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean success) {
                if (success == Boolean.TRUE) {
                    ToastUtils2.showToast(getContext(), "");
                    if (status == 0) {
                        adapter.removeRecord(log);
                    } else if (status == 1) {
                        adapter.moveToTop(log);
                    }
                }
            }
        });
        viewModel.fetchLogUrl(log, status).observe(this, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> response) {
            }
        });
    }

    /**
     * After a successful delete the whole list is reloaded from the view model instead of removing
     * the row in place.
     */
    private void removeRecord(final ResourceLog log) {
        viewModel.deleteLog(log).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean success) {
                if (success == Boolean.TRUE) {
                    viewModel.loadLogs();
                }
            }
        });
    }

    /**
     * Called by the adapter when a drag handle is pressed; hands the holder to the ItemTouchHelper
     * built in initView.
     */
    @Override
    public void onDragStart(ResourceLogHolder holder) {
        touchHelper.startDrag(holder);
    }
}
