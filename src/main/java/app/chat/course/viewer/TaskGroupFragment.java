/*
 * Shows a course's task groups in a swipe list and lets the user reorder, rename or delete them,
 * or, in edit mode 39169, move the selected activities into a clicked group. onCreateView reads
 * editMode, builds the list with initView and fills it from the ClassTaskCache singleton in
 * loadData. Drags change taskGroups in place and set orderChanged, and saveGroupOrder then sends
 * the full order. Each server call shows loadingView while loading. On status 1 it writes the
 * change back to the cache and calls setChanged(true); move and save also finish the host activity
 * with RESULT_OK.
 */
package app.chat.course.viewer;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.ClassTask;
import com.elnoren.mobile.misavio.ClassTaskItem;
import com.elnoren.mobile.misavio.TaskGroup;
import com.elnoren.mobile.misavio.ui.CreateTaskGroupActivity;
import com.elnoren.mobile.misavio.ui.EditMissionActivity;
import com.elnoren.mobile.misavio.ui.EditTaskActivity;
import com.fanzhou.loader.Result;
import com.mobeta.android.dslv.DragSortListView;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;

import api.response.CourseRepository4;
import app.iclass.sync.ClassTaskCache;
import app.widget.ToastUtils2;
import app.network.Resource2;
import app.base.BaseFragment;
import exception.message.ExceptionMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskGroupFragment extends BaseFragment implements View.OnClickListener, DragSortListView.DropListener {
    /**
     * Request code for CreateTaskGroupActivity; a RESULT_OK return reloads the groups from the
     * cache.
     */
    public final static int REQUEST_CREATE_GROUP = 0xEE80;

    SwipeRecyclerView recyclerView;
    View loadingView;

    private Course course;
    private ClassTaskCache taskDataManager;
    /**
     * Reordered only by the DragSortListView drop callback; loadData appends to it without
     * clearing it first.
     */
    private List<ClassTaskItem> ungroupedActivities = new ArrayList<>();
    /**
     * Groups shown in the list, in display order. In modes 39170 and 39171 the first loaded group
     * is kept in ungroupedGroup instead of here.
     */
    protected List<TaskGroup> taskGroups = new ArrayList<>();
    /**
     * Selected activities copied from the cache; their aids are what a move request sends.
     */
    private List<ClassTaskItem> allClassTaskItems = new ArrayList<>();
    /**
     * rangeStart and rangeEnd stay -1 until the first drag that moves an item.
     */
    private int editMode, rangeStart = -1, rangeEnd = -1;
    /**
     * Set by a drag release at a new position; saveGroupOrder does nothing while it is false.
     */
    public boolean orderChanged = false;
    private String groupName;
    /**
     * Held apart from taskGroups and put back at the head when saving the order and when updating
     * the cache. Stays null outside modes 39170 and 39171, and also when no groups were loaded.
     */
    private TaskGroup ungroupedGroup;

    /**
     * Records where a drag started and, on release, whether the item ended somewhere else.
     */
    private OnItemStateChangedListener stateChangeListener = new OnItemStateChangedListener() {
        private int startPosition;

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder holder, int state) {
            // 2: dragging started, 0: item released
            if (state == 2) {
                startPosition = holder.getAdapterPosition();
            } else if (state == 0) {
                // If the release position equals the start, nothing changed, and the method
                // returns before the host's buttons are refreshed.
                int endPosition = holder.getAdapterPosition();
                if (endPosition == startPosition) return;

                orderChanged = true;
                TaskGroup group = taskGroups.remove(endPosition);
                taskGroups.add(endPosition, group);
                adapter.notifyDataSetChanged();

                // The range widens to cover every start and end position since the first move:
                // dragging from 1 to 3 and then from 4 to 2 gives rangeStart 1 and rangeEnd 4.
                if (rangeStart == -1 || rangeEnd == -1) {
                    rangeStart = startPosition;
                    rangeEnd = endPosition;
                }
                rangeStart = Math.min(rangeStart, startPosition);
                rangeStart = Math.min(rangeStart, endPosition);
                rangeEnd = Math.max(rangeEnd, startPosition);
                rangeEnd = Math.max(rangeEnd, endPosition);
            }
            // The host's buttons are refreshed on drag start and on any release that moved an
            // item, for either of the two editing activities.
            if (getActivity() instanceof EditTaskActivity) {
                ((EditTaskActivity) getActivity()).refreshButtons();
            } else if (getActivity() instanceof EditMissionActivity) {
                ((EditMissionActivity) getActivity()).refreshButtons();
            }
        }
    };
    /**
     * Called while an item is dragged over others, so one drag becomes a series of swaps applied
     * to taskGroups and mirrored in the adapter.
     */
    private OnItemMoveListener moveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            // Item被拖拽时，交换数据，并更新adapter。
            int fromPosition = srcHolder.getAdapterPosition();
            int toPosition = targetHolder.getAdapterPosition();
            Collections.swap(taskGroups, fromPosition, toPosition);
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;// 返回true，表示数据交换成功，ItemView可以交换位置。
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
        }
    };
    private TaskGroupAdapter2.OnTaskGroupListener adapterListener = new TaskGroupAdapter2
            .OnTaskGroupListener() {
        @Override
        public void onDeleteClick(TaskGroup group, int position) {
            showDeleteGroupDialog(group);
        }

        @Override
        public void onStartDrag(TaskGroupAdapter2.TaskGroupViewHolder viewHolder) {
            recyclerView.startDrag(viewHolder);
        }
    };
    private OnItemClickListener clickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            // The clicked position maps straight onto the adapter's items.
            final TaskGroup group = adapter.getItem(position);
            // in mode 39169 a click moves the selected activities into the group
            if (editMode == 39169) {
                // When isUnusedGroup is false, a toast refuses the move and no request is sent.
                if (adapter.isUnusedGroup(group)) {
                    moveActivitiesToGroup(group);
                } else {
                    ToastUtils2.showText(getContext(), "活动已在分组内");
                }
            } else {
                showRenameDialog(group);
            }
        }
    };
    private TaskGroupAdapter2 adapter;

    public TaskGroupFragment() {
    }

    /**
     * Joins the aid of every selected item with commas and no trailing comma: aids 11 and 12 give
     * "11,12", and no items give an empty string.
     */
    private String buildAidList() {
        String aids = "";
        for (int i = 0; i < allClassTaskItems.size(); i++) {
            ClassTask classTask = allClassTaskItems.get(i).getClassTask();
            if (i == allClassTaskItems.size() - 1) {
                aids += classTask.getAid();
            } else {
                aids += classTask.getAid() + ",";
            }
        }

        return aids;
    }

    /**
     * Wires the drag, move and click listeners and hands the adapter the current mode and
     * selection. onCreateView calls this before loadData, which fills taskGroups and
     * allClassTaskItems in place rather than replacing them.
     */
    private void initView(View view) {
        loadingView = view.findViewById(R.id.viewLoading);

        recyclerView = (SwipeRecyclerView) view.findViewById(R.id.listView);
        adapter = new TaskGroupAdapter2(getContext(), taskGroups);
        adapter.setListener(adapterListener);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setOnItemMoveListener(moveListener);
        recyclerView.setOnItemStateChangedListener(stateChangeListener);
        recyclerView.setOnItemClickListener(clickListener);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setMode(editMode);
        adapter.setSelectedTasks(allClassTaskItems);
    }

    /**
     * Passes along the course that loadData read from the cache; the result returns through
     * onActivityResult with REQUEST_CREATE_GROUP.
     */
    public void openCreateGroup() {
        Intent intent = new Intent(getContext(), CreateTaskGroupActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CREATE_GROUP);
    }

    public void loadData() {
        // course comes from the cache, so openCreateGroup has a course only after this has run.
        taskDataManager = ClassTaskCache.getInstance(getContext());
        course = taskDataManager.getCourse();

        allClassTaskItems.clear();
        // This local list shadows the field. The field was cleared just above and now receives a
        // copy of the cache's selection.
        List<ClassTaskItem> allClassTaskItems = taskDataManager.getSelectedItems();
        if (allClassTaskItems != null) {
            this.allClassTaskItems.addAll(allClassTaskItems);
        }

        List<ClassTaskItem> ungroupedClassTaskItems = taskDataManager.getUngroupedItems();
        List<ClassTaskItem> groupedClassTaskItems = taskDataManager.getItemMap().get(ClassTaskCache
                .KEY_GROUPS);
        // Groups are rebuilt from the loaded group list. With none, taskGroups stays empty and
        // ungroupedGroup stays null.
        if (groupedClassTaskItems != null && !groupedClassTaskItems.isEmpty()) {
            this.ungroupedActivities.addAll(ungroupedClassTaskItems);

            taskGroups.clear();
            for (ClassTaskItem item : groupedClassTaskItems) {
                taskGroups.add(item.getTaskGroup());
            }

            // In these two modes the first group is taken out of the displayed list into
            // ungroupedGroup, so it cannot be dragged, renamed or deleted here.
            if (editMode == 39170 || editMode == 39171) {
                ungroupedGroup = taskGroups.remove(0);
            }
        }
    }

    /**
     * The body lists the ids in order with ungroupedGroup first: ungroupedGroup 5 and taskGroups
     * [8, 3] give {"data":[{"id":5},{"id":8},{"id":3}]}. Any exception while building it is
     * printed and nothing is sent.
     */
    public void saveGroupOrder() {
        if (!orderChanged) return;

        try {
            List<TaskGroup> taskGroups = new ArrayList<>();
            taskGroups.add(ungroupedGroup);
            taskGroups.addAll(this.taskGroups);

            JSONArray datas = new JSONArray();
            for (TaskGroup group : taskGroups) {
                JSONObject json = new JSONObject();
                json.put("id", group.getId());
                datas.put(json);
            }

            JSONObject body = new JSONObject();
            body.put("data", datas);

            // loadCourseDetail takes the body string. Success goes to onSaveOrderResult, and an
            // error shows a toast from ExceptionMessages.
            CourseRepository4.getInstance()
                    .loadCourseDetail(body.toString())
                    .observe(this, new Observer<Resource2<Result>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<Result> listResource2) {
                            if (listResource2.isLoading()) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else {
                                loadingView.setVisibility(View.GONE);
                                if (listResource2.isSuccess()) {
                                    onSaveOrderResult(listResource2.data);
                                } else if (listResource2.isError()) {
                                    ToastUtils2.showToast(getContext(), ExceptionMessages
                                            .getErrorMessage(listResource2.error));
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a group is created, taskGroups is rebuilt from the full cached group list;
        // ungroupedGroup is not touched here.
        if (requestCode == REQUEST_CREATE_GROUP && resultCode == Activity.RESULT_OK
                && data != null) {
            List<ClassTaskItem> groupItems = ClassTaskCache.getInstance(getContext()).getItemMap().get(ClassTaskCache
                    .KEY_GROUPS);
            if (groupItems != null) {
                taskGroups.clear();
                for (ClassTaskItem item : groupItems) {
                    taskGroups.add(item.getTaskGroup());
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // In mode 39169 the right button creates a group; in the other modes it saves the order,
        // which does nothing if no reorder happened.
        if (id == R.id.btnLeft) {
            getActivity().finish();
        } else if (id == R.id.btnRight) {
            if (editMode == 39169) {
                openCreateGroup();
            } else {
                saveGroupOrder();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Calls the superclass onCreateView first. editMode must be read from the arguments before
        // initView and loadData, because both depend on it.
        super.onCreateView(inflater, container, savedInstanceState);
        View viewRoot = inflater.inflate(R.layout.fragment_task_group, null);

        Bundle bundle = getArguments();
        if (bundle != null) {
            editMode = bundle.getInt("editMode");
        }
        initView(viewRoot);
        loadData();

        return viewRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Confirming sends the delete request and closes the dialog; the list changes only after a
     * status-1 reply.
     */
    private void showDeleteGroupDialog(TaskGroup group) {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setTitleText("删除此分组，组下的活动会移动到未分组，确认删除？");
        dialog.setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmButton(R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteGroupRequest(group);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The edit box starts with the current name and the cursor at its end. Confirming stores the
     * text in groupName and sends it as typed.
     */
    private void showRenameDialog(TaskGroup group) {
        final CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setTitleText("编辑分组名称");
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mission_group_et, null);
        final EditText nameEdit = (EditText) view.findViewById(R.id.et_name);
        nameEdit.setText(group.getName());
        nameEdit.setSelection(nameEdit.length());
        nameEdit.requestFocus();
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Caps the name at 16 characters. setText fires this watcher again, but the text is
            // then exactly 16 long, so it stops there: pasting 20 characters keeps the first 16
            // with the cursor at the end.
            @Override
            public void afterTextChanged(Editable s) {
                String line = s.toString();
                if (line.length() > 16) {
                    line = line.substring(0, 16);
                    nameEdit.setText(line);
                    nameEdit.setSelection(16);
                    ToastUtils2.showToast(getContext(), "最多输入16个字哦");
                }
            }
        });
        dialog.addContentItem(view);
        dialog.setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmButton(R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                groupName = nameEdit.getText().toString();
                renameGroupRequest(group, groupName);
                dialog.dismiss();
            }
        });
        CustomerDialog.showKeyboard(getContext(), nameEdit);
        dialog.show();
    }

    /**
     * Sends the comma-joined aids and the group id as a string. On error the spinner is hidden and
     * nothing else happens.
     */
    private void moveActivitiesToGroup(final TaskGroup group) {
        CourseRepository4.getInstance()
                .loadStudyRecord(buildAidList(), group.getId() + "")
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> listResource2) {
                        if (listResource2.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else {
                            loadingView.setVisibility(View.GONE);
                            if (listResource2.isSuccess()) {
                                onMoveActivitiesResult(listResource2
                                        .data, group);
                            }
                        }
                    }
                });

    }

    /**
     * On status 1 the selection is moved into the group in the cache, the cache is marked changed
     * and the screen closes with RESULT_OK. Other statuses only show the server message.
     */
    private void onMoveActivitiesResult(Result result, TaskGroup group) {
        if (result.getStatus() == 1) {
            taskDataManager.moveSelectedToGroup(group);
            taskDataManager.setChanged(true);
            ToastUtils2.showText(getContext(), result.getMessage());
            Intent intent = new Intent();
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            ToastUtils2.showText(getContext(), result.getMessage());
        }

    }

    /**
     * Sends the group id as a string; as with the move, only a successful reply is acted on.
     */
    private void deleteGroupRequest(final TaskGroup group) {
        CourseRepository4.getInstance()
                .loadCourseInfo(group.getId() + "")
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> listResource2) {
                        if (listResource2.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else {
                            loadingView.setVisibility(View.GONE);
                            if (listResource2.isSuccess()) {
                                onDeleteGroupResult(listResource2
                                        .data, group);
                            }
                        }
                    }
                });

    }

    /**
     * groupName is passed as a parameter so the reply handler renames the group with the text that
     * was sent, not with whatever the field holds later.
     */
    private void renameGroupRequest(final TaskGroup group, final String groupName) {
        CourseRepository4.getInstance()
                .loadCourseSettings(group.getId() + "", groupName)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> listResource2) {
                        if (listResource2.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else {
                            loadingView.setVisibility(View.GONE);
                            if (listResource2.isSuccess()) {
                                onRenameGroupResult(listResource2
                                        .data, group, groupName);
                            }
                        }
                    }
                });

    }

    /**
     * DragSortListView callback that reorders ungroupedActivities: moving from 0 to 2 turns [A, B,
     * C] into [B, C, A] by removing A and inserting it at index 2.
     */
    @Override
    public void drop(int from, int to) {
        if (from == to) return;

        ungroupedActivities.add(to, ungroupedActivities.remove(from));
        adapter.notifyDataSetChanged();
    }

    /**
     * On status 1 the cache receives ungroupedGroup plus the new order, is marked changed, and the
     * screen closes with RESULT_OK.
     */
    private void onSaveOrderResult(Result result) {
        if (result.getStatus() == 1) {
            ToastUtils2.showText(getContext(), result.getMessage());
            taskDataManager.updateGroups(ungroupedGroup, taskGroups);
            taskDataManager.setChanged(true);
            Intent intent = new Intent();
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            ToastUtils2.showText(getContext(), result.getMessage());
        }
    }

    /**
     * Removes only the first group with the same id, then writes ungroupedGroup and the shortened
     * list back to the cache. The screen stays open, and either status shows the server message.
     */
    private void onDeleteGroupResult(Result result, TaskGroup group) {
        if (result.getStatus() == 1) {
            Iterator<TaskGroup> iter = taskGroups.iterator();
            while (iter.hasNext()) {
                if (iter.next().getId() == group.getId()) {
                    iter.remove();
                    break;
                }
            }
            taskDataManager.updateGroups(ungroupedGroup, taskGroups);
            taskDataManager.setChanged(true);
            adapter.notifyDataSetChanged();

            ToastUtils2.showText(getContext(), result.getMessage());
        } else {
            ToastUtils2.showText(getContext(), result.getMessage());
        }
    }

    /**
     * Renames the first group with a matching id in place and syncs the cache; the server message
     * is shown whatever the status.
     */
    private void onRenameGroupResult(Result result, TaskGroup group, String groupName) {
        if (result.getStatus() == 1) {
            for (TaskGroup taskGroup : taskGroups) {
                if (taskGroup.getId() == group.getId()) {
                    taskGroup.setName(groupName);
                    break;
                }
            }
            taskDataManager.updateGroups(ungroupedGroup, taskGroups);
            // A rename marks the cache as changed, like a delete or a reorder.
            taskDataManager.setChanged(true);
            adapter.notifyDataSetChanged();
        }
        ToastUtils2.showText(getContext(), result.getMessage());
    }
}
