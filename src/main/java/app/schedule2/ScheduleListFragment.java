/*
 * Shows the current account's schedules in a swipeable, draggable list that is filled from
 * ScheduleListViewModel LiveData for a sort flag saved in SharedPrefs. Every reload goes through
 * refreshList, which sets drag mode for that flag and swaps the observed LiveData; the observer
 * refills the shared schedules list and rebuilds the adapter. Swipe menus, drag moves, done
 * toggles and reminder dialogs change rows in that list, save them through ScheduleDao or
 * ScheduleManager, then reload or rebind. Sync runs through callback chains: a label push on
 * success starts a schedule push, and a pull on success reloads the list. onCreateView must run
 * initView and create the view model before the first refreshList.
 */
package app.schedule2;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;
import com.elnoren.mobile.mobileoa.schedule.viewmodel.ScheduleListViewModel;
import com.elnoren.study.account.AccountManager;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.core.task.BackgroundTask;
import e.g.i.e.e.c.TaskExecutor;
import app.log.Logger;
import app.media.ListUtils;
import app.util2.SharedPrefs;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import app.base.BaseFragment;
import app.util2.CommonUtils2;

import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as the toolbar click handler, receives done-state changes through onDoneChanged and
 * receives row taps from ScheduleAdapter through onItemClick.
 */
public class ScheduleListFragment extends BaseFragment implements View.OnClickListener, ScheduleEditDialog.OnDoneChangeListener, ScheduleAdapter.OnItemClickListener {

    public Button leftButton;
    public Button rightButton;
    public TextView titleView;
    public TextView addSpanMid;
    public RelativeLayout noDataLayout;
    public ImageView noDataTips;
    public SwipeRecyclerView recyclerView;
    public View guideView;
    public SwipeRefreshLayout refreshLayout;
    public ScheduleAdapter adapter;
    /**
     * The one list that the adapter, observer, swipe menu, drag and dialog handlers all share; the
     * observer clears and refills it in place, so positions from the adapter index straight into
     * it.
     */
    public List<ScheduleInfo> schedules = new ArrayList<>();
    /**
     * Sort mode in use; 0 is the only mode that enables drag reordering and pins done rows to
     * order position 0 in onDoneChanged, and it is read from and saved under "ScheduleSortFlag".
     */
    public int sortFlag = 0;
    public ScheduleEditDialog scheduleDialog;
    public SchedulePopupWindow sortPopup;
    public ScheduleListViewModel viewModel;

    /**
     * Saves the chosen flag so the next onCreateView restores it, reloads under the new sort, then
     * closes the popup.
     */
    public SchedulePopupWindow.SortListener sortListener=new SchedulePopupWindow.SortListener() {
        @Override
        public void onSortChanged(int sortFlag) {
            ScheduleListFragment.this.sortFlag=sortFlag;
            SharedPrefs.putInt(getContext(),"ScheduleSortFlag",sortFlag);
            refreshList(ScheduleListFragment.this.sortFlag);
            sortPopup.dismiss();
        }
    };

    /**
     * Pulls only when a network is connected; otherwise it stops the spinner at once, since
     * without a pull no callback would ever clear it.
     */
    public SwipeRefreshLayout.OnRefreshListener refreshListener=new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if( CommonUtils2.isNetworkConnected(getContext())){
                ScheduleSync.pullData(getContext(), AccountManager.getInstance().getCurrentAccount().getUid(),refreshCallback);
            }else{
                refreshLayout.setRefreshing(false);
            }
        }
    };

    /**
     * Builds each row's right menu from its view type: type 1 gets no menu, every other type gets
     * delete first. The second item reads the reminder title for type 3 and the cancel-reminder
     * text otherwise, and it is only added when the type is not 2. Example: type 3 gives delete
     * plus reminder, type 0 gives delete plus cancel reminder, type 2 gives delete alone.
     */
    public SwipeMenuCreator swipeMenuCreator=new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            int type = adapter.getItemViewType(position);
            if (type != 1) {
                // 创建删除
                rightMenu.addMenuItem(new SwipeMenuItem(getContext()) // 各种文字和图标属性设置。
                        .setBackgroundColor(Color.parseColor("#F6362D"))
                        .setText(getResources().getString(R.string.schedule_delete_text))
                        .setTextColor(Color.WHITE)
                        .setTextSize(DisplayUtils.dpToPixel(getContext(), 44))
                        .setWidth(DisplayUtils.dpToPx(getContext(), 60))
                        .setHeight(DisplayUtils.dpToPx(getContext(), 50)));
                //创建添加提醒
                SwipeMenuItem menuItem = new SwipeMenuItem(getContext())
                        .setBackgroundColor(Color.parseColor("#f7a923"));
                if (type == 3) {
                    menuItem.setText(getResources().getString(R.string.schedule_reminder_title));
                } else {
                    menuItem.setText(getResources().getString(R.string.schedule_cancle_remind_text));
                }
                menuItem.setTextColor(Color.WHITE)
                        .setTextSize(DisplayUtils.dpToPixel(getContext(), 44))
                        .setWidth(DisplayUtils.dpToPx(getContext(), 60))
                        .setHeight(DisplayUtils.dpToPx(getContext(), 50));
                // Add to menu items.
                if (type != 2) {
                    rightMenu.addMenuItem(menuItem);
                } else {
                    rightMenu.removeMenuItem(menuItem);
                }
            }
        }
    };

    /**
     * The menu bridge position is the index of the tapped menu item; delete is always added first,
     * so 0 means delete and 1 means the reminder item.
     */
    public OnItemMenuClickListener menuClickListener=new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            menuBridge.closeMenu();
            int direction = menuBridge.getPosition();
            // 任意操作Menu后，恢复所有Item状态。
            if (direction == 0) {
                confirmDelete(position);
            } else if (direction == 1) {// 添加提醒
                // A row with reminders on (state 1) has them turned off both in memory and in a
                // fresh DAO copy, which is saved and the list reloaded; otherwise the reminder
                // dialog opens so one can be set.
                if (schedules.get(position).getRemindState() == 1) {
                    schedules.get(position).setRemindState(0);
                    ScheduleInfo scheduleInfo = ScheduleDao.getInstance(getContext()).getScheduleById(schedules.get(position).getCid());
                    scheduleInfo.setRemindState(0);
                    ScheduleManager.getInstance(getContext()).updateSchedule(scheduleInfo);
                    refreshList(sortFlag);
                } else {
                    showRemindSetting(position);
                }
            }
        }
    };

    /**
     * Type 1 rows report the move as handled but are never swapped. A moved row takes the target's
     * done state unless the target has flag 1, in which case moving up makes it not done (0) and
     * moving down makes it done (1). Example: dragging row 5 onto row 2 whose flag is 1 sets row 5
     * to 0, then swaps them. Changes stay in memory until the drag ends and saveOrder runs.
     */
    public OnItemMoveListener moveListener=new OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            if (srcHolder.getItemViewType() == 1) {
                return true;
            }
            int fromPosition = srcHolder.getAdapterPosition();
            int toPosition = targetHolder.getAdapterPosition();
            boolean moveUp = fromPosition > toPosition;
            if (moveUp) {
                if (schedules.get(toPosition).getFlag() != 1) {
                    schedules.get(fromPosition).setDonestate(schedules.get(toPosition).getDonestate());
                } else {
                    schedules.get(fromPosition).setDonestate(0);
                }
            } else {
                if (schedules.get(toPosition).getFlag() != 1) {
                    schedules.get(fromPosition).setDonestate(schedules.get(toPosition).getDonestate());
                } else {
                    schedules.get(fromPosition).setDonestate(1);
                }
            }
            // Swapping the list before notifyItemMoved keeps the list and the adapter rows in the
            // same order, so later positions still match.
            Collections.swap(schedules, fromPosition, toPosition);
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
        }
    };

    /**
     * State 0 is ItemTouchHelper's idle state, reached when the dragged row is dropped, so order
     * is saved once per drag rather than on each step.
     */
    public OnItemStateChangedListener stateListener=new OnItemStateChangedListener() {
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (actionState == 0) {
                saveOrder();
            }
        }
    };

    /**
     * First link of the push chain: a label push that succeeds goes on to push schedules, but only
     * while the fragment is still attached, because getContext is needed.
     */
    public ScheduleCallback tagPushCallback=new ScheduleCallback() {
        @Override
        public void onFailure() {
            Logger.info("scheduleOA","标签推送失败");
        }

        @Override
        public void onSuccess() {
            if(ScheduleListFragment.this.isAdded()) {
                ScheduleSync.pushSchedules(getContext(), AccountManager.getInstance().getCurrentAccount().getUid(), todoPushCallback);
            }
        }
    };

    public ScheduleCallback todoPushCallback=new ScheduleCallback() {
        @Override
        public void onFailure() {
            Logger.info("scheduleOA","待办推送失败");
        }

        @Override
        public void onSuccess() {
            Logger.info("scheduleOA","待办推送成功");
        }
    };

    /**
     * The spinner stops on both outcomes; the list reloads only on success and only while
     * attached.
     */
    public ScheduleCallback refreshCallback=new ScheduleCallback() {
        @Override
        public void onFailure() {
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onSuccess() {
            refreshLayout.setRefreshing(false);
            if(ScheduleListFragment.this.isAdded()){
                refreshList(sortFlag);
            }
        }
    };

    /**
     * The edit dialog is created once and reused, so its typed text stays between openings, which
     * is what confirmExit checks; on first creation the listener is set just after show.
     */
    private void showRemindDialog() {
        if (scheduleDialog == null) {
            scheduleDialog = new ScheduleEditDialog(getActivity());
            scheduleDialog.show();
            scheduleDialog.setListener(ScheduleListFragment.this);
            scheduleDialog.setInputFocus(true, scheduleDialog.editText);
        } else {
            scheduleDialog.show();
            scheduleDialog.editText.requestFocus();
            scheduleDialog.setInputFocus(true, scheduleDialog.editText);
        }
    }

    /**
     * The LiveData observed now, kept so the next observeSchedules call can detach from it first.
     */
    private LiveData<List<ScheduleInfo>> observedSchedules;

    private void observeSchedules(LiveData<List<ScheduleInfo>> liveData) {
        // Each refreshList call replaces the previous observer owned by this fragment. Every change
        // rebuilds the layout manager and adapter from the shared schedules list.
        if (observedSchedules != null) {
            observedSchedules.removeObservers(this);
        }
        observedSchedules = liveData;
        liveData.observe(this, new Observer<List<ScheduleInfo>>() {
            @Override
            public void onChanged(@Nullable List<ScheduleInfo> scheduleInfos) {
                // A null emission leaves the list empty; the empty-state layout shows whenever
                // ListUtils.isEmpty reports the emitted list empty.
                schedules.clear();
                if (scheduleInfos != null)
                    schedules.addAll(scheduleInfos);
                noDataLayout.setVisibility(ListUtils.isEmpty(scheduleInfos)?View.VISIBLE:View.GONE);
                // A new layout manager and adapter are built on each emission rather than updating
                // the old adapter, and both are given the same shared schedules list.
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                recyclerView.setLayoutManager(layoutManager);
                adapter = new ScheduleAdapter(ScheduleListFragment.this, schedules);
                adapter.setOnItemClickListener(ScheduleListFragment.this);
                adapter.setData(schedules);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                Logger.info("scheduleOA",""+schedules.size());
            }
        });
    }

    public static ScheduleListFragment newInstance() {
        return new ScheduleListFragment();
    }

    /**
     * Asks for confirmation only when the edit dialog exists and holds non-blank text; otherwise
     * the host activity finishes straight away. Cancel only closes the prompt, confirm finishes
     * the activity.
     */
    public void confirmExit() {
        if (scheduleDialog != null && !StringUtils3.isEmpty(scheduleDialog.editText.getText().toString().trim())) {
            CustomerDialog dialog = new CustomerDialog(getContext());
            dialog.setMessageText(getResources().getString(R.string.schedule_cancle_dialog_tip_1));
            dialog.setCancelable(false);
            dialog.setCancelButton(getResources().getString(R.string.schedule_cancle_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setConfirmButton(getResources().getString(R.string.schedule_text_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    getActivity().finish();
                }
            }).show();
        } else {
            getActivity().finish();
        }
    }

    /**
     * Runs off the main thread and skips all work if the fragment is detached. Each row whose flag
     * is not 1 gets its list index as order position and the sid of its stored copy, is saved, and
     * has do type 2 set when that sid is nonzero. Indexes count flag 1 rows too: with rows 0, 1
     * and 2 where row 1 has flag 1, rows 0 and 2 get positions 0 and 2. When online, it then
     * starts the label-then-schedule push chain.
     */
    public void saveOrder() {
        BackgroundTask<Object> task = new BackgroundTask<Object>() {

            @Override
            public Object doInBackground() {
                if(ScheduleListFragment.this.isAdded()) {
                    for (int i = 0; i < schedules.size(); i++) {
                        if (schedules.get(i).getFlag() != 1) {
                            ScheduleInfo scheduleInfo = ScheduleDao.getInstance(getContext()).getScheduleById(schedules.get(i).getCid());
                            schedules.get(i).setSid(scheduleInfo.getSid());
                            schedules.get(i).setOrderposition(i);
                            ScheduleDao.getInstance(getContext()).updateSchedule(schedules.get(i));
                            if (schedules.get(i).getSid() != 0) {
                                ScheduleDao.getInstance(getContext()).updateDoType(schedules.get(i).getCid(), 2);
                            }
                        }
                    }
                    if (CommonUtils2.isNetworkConnected(getContext())) {
                        ScheduleSync.pushLabels(getContext(), AccountManager.getInstance().getCurrentAccount().getUid(), tagPushCallback);
                    }
                }
               return null;
            }
        };
        TaskExecutor.getInstance().submit(task).execute(this,null);
    }

    /**
     * The popup is built once and reused; the title arrow turns up while it shows and back down on
     * dismiss, and the padding is set again each time because the drawable is replaced.
     */
    public void showSortPopup() {
        if (sortPopup == null) {
            sortPopup = new SchedulePopupWindow(getActivity());
            sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
                    titleView.setCompoundDrawablePadding(20);
                }
            });
            sortPopup.setOnSortListener(sortListener);
        }
        sortPopup.showAsPopup(titleView);
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up, 0);
        titleView.setCompoundDrawablePadding(20);
    }

    /**
     * Plays the done sound and writes the new done state to both the in-memory row and the stored
     * copy. Under sort 0 the stored order position becomes 0; creation time is set to now in every
     * mode; the reload then moves the row to wherever the new values sort it.
     */
    @Override
    public void onDoneChanged(int position, boolean isDone) {
        SchedulePlayer.playDoneSound(getContext());
        schedules.get(position).setDonestate(isDone ? 1 : 0);
        ScheduleInfo scheduleInfo = ScheduleDao.getInstance(getContext()).getScheduleById(schedules.get(position).getCid());
        scheduleInfo.setDonestate(isDone ? 1 : 0);
        if (sortFlag == 0) {
            scheduleInfo.setOrderposition(0);// 按默认排序的时候，已完成的日程全部置顶
        }
        scheduleInfo.setCreattime(System.currentTimeMillis());
        ScheduleManager.getInstance(getContext()).updateSchedule(scheduleInfo);
        refreshList(sortFlag);
    }

    /**
     * Rows already done (state 1) ignore taps; others open the reminder dialog.
     */
    @Override
    public void onItemClick(int position) {
        if (schedules.get(position).getDonestate() == 1) {
            return;
        }
        showRemindSetting(position);
    }

    /**
     * Must run before any refreshList, because drag mode and the observer use recyclerView and
     * noDataLayout. The guide overlay shows until tapping it saves 1 under
     * "schedule_guide_img_key".
     */
    public void initView(View view) {
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        titleView.setCompoundDrawablePadding(20);
        leftButton = (Button) view.findViewById(R.id.btnLeft);
        rightButton = (Button) view.findViewById(R.id.btnRight);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toolbar_add, 0, 0, 0);
        noDataTips = (ImageView) view.findViewById(R.id.schedule_no_data_tips);
        recyclerView = (SwipeRecyclerView) view.findViewById(R.id.schedule_data_rv);
        guideView = view.findViewById(R.id.schedule_guide);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_no_data_tip);
        addSpanMid = (TextView) view.findViewById(R.id.tv_add_span_mid);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout);

        // This first layout manager only serves until the first emission, which installs its own.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));  // 布局管理器。
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);  // 创建菜单。
        recyclerView.setOnItemMenuClickListener(menuClickListener);  // Item的Menu点击。
        recyclerView.addItemDecoration(new com.yanzhenjie.recyclerview.widget.DefaultItemDecoration(Color.parseColor("#ebebeb")));
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        titleView.setText(R.string.schedule_title);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        addSpanMid.setOnClickListener(this);
        guideView.setOnClickListener(this);
        guideView.setVisibility(SharedPrefs.getInt(getContext(),"schedule_guide_img_key",0)==0?View.VISIBLE:View.GONE);

        refreshLayout.setRefreshing(false);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    /**
     * Reloads whatever the request or result code, so any returning activity refreshes the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refreshList(sortFlag);
    }

    /**
     * Back is always consumed; confirmExit decides whether the activity actually closes.
     */
    @Override
    public boolean onBackPressed() {
        confirmExit();
        return true;
    }

    @Override
    public void onClick(View v) {
        // The add button and the middle add text both open the same edit dialog.
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight:
                showRemindDialog();
                break;
            case R.id.tvTitle:
                showSortPopup();
                break;
            case R.id.schedule_guide:
                SharedPrefs.putInt(getContext(),"schedule_guide_img_key",1);
                guideView.setVisibility( View.GONE);
                break;
            case R.id.tv_add_span_mid:
                showRemindDialog();
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_oa_schedule, null);
        initView(view);

        // The view model must exist before refreshList, and the saved sort flag (default 0) is
        // read first so the first load uses it.
        viewModel = ViewModelProviders.of(this).get(ScheduleListViewModel.class);
        sortFlag = SharedPrefs.getInt(getContext(),"ScheduleSortFlag",0);
        refreshList(sortFlag);

        // When online, opening the screen starts both the push chain and a pull; they run on their
        // own, and only the pull reloads the list.
        if (CommonUtils2.isNetworkConnected(getContext())) {
            ScheduleSync.pushLabels(getContext(), AccountManager.getInstance().getCurrentAccount().getUid(),tagPushCallback);
            ScheduleSync.pullData(getContext(), AccountManager.getInstance().getCurrentAccount().getUid(),refreshCallback);
        }
        return view;
    }

    /**
     * Public way to reload under the sort mode in use.
     */
    public void refreshData() {
        refreshList(sortFlag);
    }

    /**
     * 删除一条日程
     */
    public void confirmDelete(final int position) {
        // The position is captured when the prompt opens. On confirm the row is deleted through
        // ScheduleManager, removed from the list and its removal notified, then refreshList
        // re-observes, which rebuilds the adapter on its next emission.
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setMessageText(getResources().getString(R.string.schedule_delete_dialog_tip));
        dialog.setCancelable(false);
        dialog.setCancelButton(getResources().getString(R.string.schedule_cancle_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmButton(getResources().getString(R.string.schedule_text_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ScheduleManager.getInstance(getContext()).deleteSchedule(getContext(), schedules.get(position));
                schedules.remove(position);
                adapter.notifyItemRemoved(position);
                refreshList(sortFlag);
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * 仅在默认排序模式下才可以拖动和置顶
     */
    public void updateDragMode(int flag) {
        // Only flag 0 attaches the move and state listeners and long-press drag; any other flag
        // clears both listeners and turns drag off.
        recyclerView.setOnItemMoveListener(flag == 0 ? moveListener : null);// 监听拖拽，更新UI。
        recyclerView.setOnItemStateChangedListener(flag == 0 ? stateListener : null);// 监听Item状态，完成后保存。
        recyclerView.setLongPressDragEnabled(flag == 0);// 是否开启拖拽
    }

    /**
     * The dialog starts from the row's current values. On set, a happen time of 0 leaves the old
     * one as it is; sid is copied from the stored copy, remind state and time are applied, read
     * state resets to 0, and the row is saved and rebound alone without a full reload.
     */
    public void showRemindSetting(final int position) {
        ScheduleRemindSettingDialog remindSettingDialog = new ScheduleRemindSettingDialog(getContext(), schedules.get(position));
        remindSettingDialog.show();
        remindSettingDialog
                .setListener(new ScheduleRemindSettingDialog.OnRemindSettingListener() {

                    @Override
                    public void onRemindSet(long happenTime, boolean isRemind, long remindTime) {
                        ScheduleInfo scheduleInfo = ScheduleDao.getInstance(getContext()).getScheduleById(schedules.get(position).getCid());
                        if (happenTime != 0)
                            schedules.get(position).setHappentime(happenTime);
                        schedules.get(position).setSid(scheduleInfo.getSid());
                        schedules.get(position).setRemindtime(remindTime);
                        schedules.get(position).setRemindState(isRemind ? 1 : 0);
                        schedules.get(position).setReadstate(0);
                        ScheduleManager.getInstance(getContext()).updateSchedule(schedules.get(position));
                        adapter.notifyItemChanged(position);
                    }
                });
    }

    /**
     * Order matters: drag mode is set for the flag first, then the flag's sorted LiveData replaces
     * the one observed before, whose first emission refills the list.
     */
    public void refreshList(int sortFlag) {
        updateDragMode(sortFlag);
        LiveData<List<ScheduleInfo>> liveData = viewModel.getSortedSchedules(sortFlag);
        observeSchedules(liveData);
    }

}
