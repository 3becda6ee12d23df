/*
 * Lets the user reorder, select, delete and move the course task items kept in ClassTaskCache,
 * hosted by EditTaskActivity or EditMissionActivity. loadTasks copies the cache's items into
 * allItems, which the TaskEditAdapter displays, and derives taskItems holding only task-type
 * entries. selectedItems is filled through the adapter's selection callback. Dragging reorders
 * allItems and marks both the fragment and the cache as changed; pressing back with changes posts
 * the serialized order through CourseRepository4 and closes the activity. Deleting posts the
 * selected aids and, on status 1, removes them from allItems, taskItems and the cache's group map,
 * while moving hands the selection to a new EditTaskActivity through the cache.
 */
package app.chat.course.viewer;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.MissionGroup;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.misavio.ClassTaskItem;
import com.elnoren.mobile.misavio.MissionListData;
import com.elnoren.mobile.misavio.ui.EditMissionActivity;
import com.elnoren.mobile.misavio.ui.EditTaskActivity;
import com.elnoren.mobile.misavio.ui.TaskEditAdapter;
import com.fanzhou.loader.Result;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;

import exception.message.ExceptionMessages;
import app.network.Resource2;
import app.attachment.AttachmentParser;
import app.iclass.sync.ClassTaskCache;
import api.response.CourseRepository4;
import app.base.BaseFragment;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import json.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditTaskFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Shown while a save or delete request is loading and hidden again once that request settles.
     */
    public View loadingView;

    public SwipeRecyclerView recyclerView;
    public TaskEditAdapter adapter;

    public int editMode;

    /**
     * Set when a drag is released at a new position; together with a non-empty taskItems it makes
     * back save the order instead of leaving.
     */
    public boolean changed = false;
    public View editToolbar;
    public Button deleteButton;
    public Button moveButton;

    /**
     * Every item the adapter shows, in display order, group headers included; loadTasks clears and
     * refills this same list.
     */
    public List<ClassTaskItem> allItems = new ArrayList<>();
    /**
     * Items the user has ticked, maintained by selectionListener and toggleSelectAll; the delete
     * and move buttons are enabled only while it is non-empty.
     */
    public List<ClassTaskItem> selectedItems = new ArrayList<>();
    /**
     * Subset of allItems whose type is ITEM_TYPE_TASK; isAllSelected compares against its size, so
     * group headers never count toward select-all.
     */
    public List<ClassTaskItem> taskItems = new ArrayList<>();

    /**
     * Smallest and largest positions touched by released drags, -1 until the first one; e.g. drags
     * from 3 to 5 and then from 7 to 2 leave 2 and 7.
     */
    public int rangeStart = -1;
    public int rangeEnd = -1;

    /**
     * Request code for the move screen opened by startMoveTask; onActivityResult reacts only to
     * this code together with RESULT_OK.
     */
    public static final int REQUEST_CODE_EDIT_TASK = 20739;

    public boolean sorted = false;

    /**
     * Follows drag state: action state 2 (drag) records where the drag began, and state 0 (idle,
     * drag released) marks the list changed and widens the drag range, unless the item ended at
     * position 0 or where it started.
     */
    public OnItemStateChangedListener itemStateListener = new OnItemStateChangedListener() {
        // Adapter position at which the current drag began; it keeps its value between drags.
        int start = 0;
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            switch (actionState) {
                case 0:
                    int newPosition = viewHolder.getAdapterPosition();
                    // Position 0 is left alone, matching onItemMove, which never moves an item
                    // into that slot.
                    if (newPosition == 0) return;
                    if (newPosition == start) return;
                    changed = true;
                    sorted = true;
                    ClassTaskItem item = allItems.remove(newPosition);
                    allItems.add(newPosition, item);
                    adapter.notifyDataSetChanged();

                    // The first released drag seeds the range; the min and max steps below then
                    // only widen it.
                    if (rangeStart == -1 || rangeEnd == -1) {
                        rangeStart = start;
                        rangeEnd = newPosition;
                    }
                    rangeStart = Math.min(rangeStart, start);
                    rangeStart = Math.min(rangeStart, newPosition);

                    rangeEnd = Math.max(rangeEnd, start);
                    rangeEnd = Math.max(rangeEnd, newPosition);
                    break;
                case 1:
                    break;
                case 2:
                    start = viewHolder.getAdapterPosition();
                    break;
            }
            // Runs for every state change, so the host activity refreshes its buttons after each
            // drag start, swipe or release.
            if (getActivity() instanceof EditTaskActivity) {
                ((EditTaskActivity)getActivity()).refreshButtons();
            } else if (getActivity() instanceof EditMissionActivity) {
                ((EditMissionActivity)getActivity()).refreshButtons();
            }
        }
    };

    /**
     * Live reordering while dragging: each step swaps the source and target entries of allItems
     * and animates the move; a step onto position 0 returns true but changes nothing.
     */
    public OnItemMoveListener itemMoveListener = new OnItemMoveListener() {
        @Override
        public void onItemDismiss(RecyclerView.ViewHolder viewHolder) {
        }

        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder toHolder) {
            int fromPosition = srcHolder.getAdapterPosition();
            int toPosition = toHolder.getAdapterPosition();

            if (toPosition == 0) return true;

            Collections.swap(allItems, fromPosition, toPosition);
            adapter.notifyItemMoved(fromPosition, toPosition);
            // The shared cache is flagged as changed as soon as the order shifts, before the drag
            // is released.
            ClassTaskCache.getInstance(getContext()).setChanged(true);
            return true;
        }
    };

    /**
     * Tapping a ClassTaskItem row flips its cb_selector checkbox; other row types and rows without
     * that checkbox are ignored.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            Object taskItem = adapter.getItem(position);

            if (!(taskItem instanceof ClassTaskItem)) return;

            CheckBox checkBox = itemView.findViewById(R.id.cb_selector);
            if (checkBox != null) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        }
    };

    /**
     * Bridges the adapter to this fragment's selection: ticks arrive through onSelectionChanged,
     * isSelected is a membership test on selectedItems, and onItemHolder starts a drag on the
     * given row.
     */
    public TaskEditAdapter.SelectionCallback selectionListener = new TaskEditAdapter.SelectionCallback() {

        @Override
        public void onSelectionChanged(boolean isSelected, ClassTaskItem taskItem) {
            if (isSelected) {
                selectedItems.add(taskItem);
            } else {
                // remove drops only one equal entry, so an item added twice stays listed after one
                // uncheck.
                selectedItems.remove(taskItem);
            }
            refreshButtons();
        }

        @Override
        public void onItemHolder(TaskEditAdapter.ItemHolder holder) {
            recyclerView.startDrag(holder);
        }

        @Override
        public boolean isSelected(ClassTaskItem resultAttachment) {
            return selectedItems.contains(resultAttachment);
        }

    };

    /**
     * Long-pressing a MissionGroup entry asks an EditMissionActivity host to show its fragment 0;
     * returning false leaves the long press unconsumed.
     */
    public AdapterView.OnItemLongClickListener groupLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent.getItemAtPosition(position) instanceof MissionGroup) {
                openMissionEditor();
            }
            return false;
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root view's layout params from the XML are not applied.
        View view = inflater.inflate(R.layout.fragment_task_edit, null);

        Bundle args = getArguments();
        if(args != null) {
            // Bundle.getInt yields 0 when the key is absent.
            editMode = args.getInt("editMode");
        }
        // Views and the adapter are built first, so loadTasks can notify the adapter and update
        // the host's toolbar.
        initView(view);
        loadTasks();
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void initView(View view) {
        loadingView = view.findViewById(R.id.viewLoading);
        recyclerView = view.findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TaskEditAdapter(getActivity(), allItems);
        adapter.setSelectionCallback(selectionListener);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setOnItemMoveListener(itemMoveListener);
        recyclerView.setOnItemStateChangedListener(itemStateListener);
        recyclerView.setAdapter(adapter);

        editToolbar = view.findViewById(R.id.edit_toolbar);
        deleteButton = view.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        moveButton = view.findViewById(R.id.btn_move);
        moveButton.setOnClickListener(this);

        // Nothing is selected yet, so this starts with both buttons greyed out and unclickable.
        refreshButtons();
    }

    /**
     * Requires an EditTaskActivity host, since the cast throws otherwise; that activity is asked
     * to refresh its group fragment.
     */
    public void saveEdit() {
        EditTaskActivity editMissionActivity = (EditTaskActivity)getActivity();
        editMissionActivity.refreshGroupFragment();
    }

    /**
     * Refills the lists from ClassTaskCache: course and class are read, allItems receives every
     * cached item, and taskItems is rebuilt with only task-type entries, e.g. one group header
     * followed by three tasks gives four items and three tasks.
     */
    public void loadTasks() {
        ClassTaskCache mCache = ClassTaskCache.getInstance(getContext());
        course = mCache.getCourse();
        clazz = mCache.getClazz();
        allItems.clear();
        List<ClassTaskItem> tasks = mCache.getTaskItems();
        allItems.addAll(tasks);

        taskItems.clear();
        for (ClassTaskItem item : allItems) {
            if (item.getItemType() == ClassTaskItem.ITEM_TYPE_TASK) {
                taskItems.add(item);
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Enables the host's left button only when there is a selection or a task to act on.
        updateToolbarState();
    }

    /**
     * True only when something is selected and the selection count equals the task count; since
     * taskItems must then be non-empty, an empty task list is never all selected.
     */
    public boolean isAllSelected() {
        return !selectedItems.isEmpty() && !allItems.isEmpty() && selectedItems.size() == taskItems.size();
    }

    /**
     * Clears the selection when everything is selected, otherwise replaces it with all task items,
     * so group headers are never selected this way.
     */
    public void toggleSelectAll() {
        if (isAllSelected()) {
            selectedItems.clear();
            adapter.notifyDataSetChanged();
        } else {
            selectedItems.clear();
            selectedItems.addAll(taskItems);
            adapter.notifyDataSetChanged();
        }
        refreshButtons();
    }

    /**
     * Serializes allItems through the cache and posts it; the observer shows loadingView while
     * loading, finishes with the result on success, and on error shows the message and closes the
     * activity. An exception while serializing or posting is printed and the screen stays open.
     */
    public void saveSortOrder() {
        try {
            String jsonStr = ClassTaskCache.getInstance(getContext()).serializeTasks(allItems);
            CourseRepository4.getInstance().loadCourseAuthority(jsonStr).observe(this, new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> resource2) {
                    if (resource2.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        if (resource2.isSuccess()) {
                            finishWithResult(resource2.data);
                        } else if (resource2.isError()) {
                            ToastUtils2.showToast(getContext(), ExceptionMessages.getErrorMessage(resource2.error));
                            // On error the activity closes without setting a result, so the caller
                            // sees no RESULT_OK.
                            getActivity().finish();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the current list, selection, course and class to the cache in mode 1 and edit mode
     * 39169 before opening the move screen; TaskGroupAdapter2 hides its delete and sort icons in
     * that edit mode.
     */
    private void startMoveTask() {
        ClassTaskCache mCache = ClassTaskCache.getInstance(getContext());
        mCache.setTaskItems(allItems);
        mCache.setChanged(true);
        mCache.setSelectedItems(selectedItems);
        mCache.setMode(1);
        mCache.setEditMode(39169);
        mCache.setCourse(course);
        mCache.setClazz(clazz);

        Intent intent = new Intent(getContext(), EditTaskActivity.class);
        intent.putExtra("editMode", 39169);
        startActivityForResult(intent, REQUEST_CODE_EDIT_TASK);
    }

    @Override
    public boolean canGoBack() {
        // Same condition under which onBackPressed saves the order and consumes the back press.
        return changed && !taskItems.isEmpty();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the move screen clears the selection.
        if (requestCode == REQUEST_CODE_EDIT_TASK && resultCode == Activity.RESULT_OK) {
            selectedItems.clear();
            reloadTasks();
        }
    }

    private void reloadTasks() {
    }

    @Override
    public boolean onBackPressed() {
        // With unsaved drag changes and at least one task, back is consumed and the order is
        // saved; the save callback, not this method, closes the activity.
        if (changed && !taskItems.isEmpty()) {
            saveSortOrder();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Enables and colours the delete and move buttons only while something is selected and greys
     * them out otherwise, then lets an EditTaskActivity host update its own buttons.
     */
    private void refreshButtons() {
        if (selectedItems != null && !selectedItems.isEmpty()) {
            moveButton.setClickable(true);
            deleteButton.setClickable(true);
            moveButton.setTextColor(Color.WHITE);
            deleteButton.setTextColor(Color.WHITE);
            moveButton.setBackgroundColor(getResources().getColor(com.fanzhou.R.color.color_commen_move));
            deleteButton.setBackgroundColor(getResources().getColor(com.fanzhou.R.color.color_commen_del));
        } else {
            moveButton.setClickable(false);
            deleteButton.setClickable(false);
            moveButton.setTextColor(Color.parseColor("#999999"));
            deleteButton.setTextColor(Color.parseColor("#999999"));
            moveButton.setBackgroundColor(Color.TRANSPARENT);
            deleteButton.setBackgroundColor(Color.TRANSPARENT);
        }

        if (getActivity() instanceof EditTaskActivity) {
            ((EditTaskActivity)getActivity()).refreshButtons();
        }
    }

    /**
     * The host's left button is disabled only when both the selection and the task list are empty.
     */
    private void updateToolbarState() {
        if (selectedItems.isEmpty() && taskItems.isEmpty()) {
            if (getActivity() instanceof EditTaskActivity) {
                ((EditTaskActivity)getActivity()).setLeftButtonState(false);
            }
        } else {
            if (getActivity() instanceof EditTaskActivity) {
                ((EditTaskActivity)getActivity()).setLeftButtonState(true);
            }
        }
    }

    /**
     * Read from the cache in loadTasks and written back to it by startMoveTask.
     */
    public Course course;
    public Clazz clazz;
    /**
     * Besides the delete and move buttons registered in initView, it maps toolbar ids: left goes
     * back, right saves, left2 toggles select-all, and delete first asks for confirmation.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight:
                saveEdit();
                break;
            case R.id.btn_delete:
                CustomerDialog dialog = new CustomerDialog(getActivity());
                dialog.setMessageRes(R.string.activity_delete_message)
                        .setConfirmButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submitSelectedTasks();
                            }
                        })
                        .setCancelButton(com.fanzhou.R.string.dialog_cancel_button, null);
                dialog.show();
                break;
            case R.id.btn_move:
                startMoveTask();
                break;
            case R.id.btnLeft2:
                toggleSelectAll();
                break;
                default:
        }
    }


    /**
     * Deletes the selected tasks remotely: with an empty selection nothing is sent; otherwise the
     * aids are joined and posted, and a success result is applied locally by applyTaskList.
     */
    private void submitSelectedTasks() {
        if (selectedItems.isEmpty()) {
            return;
        }
        try {
            String aids = buildSelectedAids();

            CourseRepository4.getInstance().loadMissionStatus(aids).observe(this, new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> resource2) {
                    if (resource2.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        if (resource2.isSuccess()) {
                            applyTaskList(resource2.data);
                        } else if (resource2.isError()) {
                            ToastUtils2.showToast(getContext(), ExceptionMessages.getErrorMessage(resource2.error));
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the selected items' aids with commas and no trailing comma, e.g. aids 11, 12 and 13
     * give "11,12,13"; an empty selection gives an empty string.
     */
    private String buildSelectedAids() {
        String taskAids = "";
        for (int i = 0; i < selectedItems.size(); i++) {
            ClassTaskItem taskItem = selectedItems.get(i);

            if (i == selectedItems.size() - 1) {
                taskAids =  taskAids + taskItem.getClassTask().getAid();
            } else {
                taskAids = taskAids + taskItem.getClassTask().getAid() + ",";
            }
        }
        return taskAids;
    }

    private void onLoaderResult(Loader<Result> loader, Result result) {
    }

    /**
     * Parses a raw JSON response with a status, a "message" array of attachments and a "taskList"
     * array of mission groups, then stores the status and grouped list back into the same Result.
     * Empty raw data leaves the Result untouched, and a JSON error stops before the Result is
     * updated.
     */
    private void parseMissionData(Result result) {
        String rawData = result.getRawData();
        if (StringUtils3.isEmpty(rawData)) return;

        try {
            JSONObject wholeObject = new JSONObject(rawData);
            int statusCode = wholeObject.optInt("status");
            JSONArray attList = wholeObject.optJSONArray("message");
            JSONArray grps = wholeObject.optJSONArray("taskList");

            List<Attachment> aids = new ArrayList<>();
            List<MissionGroup> missionGroups = new ArrayList<>();

            if (attList != null) {
                aids = AttachmentParser.parseAttachmentList(attList.toString());
            }
            if (grps != null) {
                for (int i = 0; i < grps.length(); i++) {
                    JSONObject group = grps.getJSONObject(i);
                    missionGroups.add(JsonParser.getInstance().fromJson(group.toString(), MissionGroup.class));
                }
            }
            List<MissionListData> dataList = buildMissionListData(aids, missionGroups);

            result.setStatus(statusCode);
            result.setData(dataList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On status 1, drops every task whose aid matches a selected item from allItems, points the
     * cache's task group at allItems, drops the same tasks from taskItems and then clears the
     * selection; any other status only shows the server message.
     */
    private void applyTaskList(Result result) {
        if (result.getStatus() == 1) {
            Iterator<ClassTaskItem> iterator = allItems.iterator();
            while (iterator.hasNext()) {
                ClassTaskItem item = iterator.next();
                if (item.getItemType() == ClassTaskItem.ITEM_TYPE_TASK) {
                    for (ClassTaskItem item1 : selectedItems) {
                        if (StringUtils3.isEqual(item1.getClassTask().getAid(), item.getClassTask().getAid())) {
                            iterator.remove();
                        }
                    }
                }
            }

            ClassTaskCache cache = ClassTaskCache.getInstance(getContext());
            cache.setChanged(true);
            Map<Integer, List<ClassTaskItem>> map = cache.getGroupMap();
            // Removing and re-putting the key leaves it mapped to allItems itself.
            map.remove(ClassTaskCache.KEY_GROUP_TASKS);
            map.put(ClassTaskCache.KEY_GROUP_TASKS, allItems);

            adapter.notifyDataSetChanged();
            // Must run before the selection is cleared, because it matches against selectedItems.
            removeSelectedFromTasks();
            selectedItems.clear();

            refreshButtons();

            updateToolbarState();
            ToastUtils2.showMessage(getActivity(), result.getMessage());
        } else {
            ToastUtils2.showMessage(getActivity(), result.getMessage());
        }
    }

    /**
     * Removes from taskItems each task whose aid equals a selected item's aid, keeping it in step
     * with allItems after a delete.
     */
    private void removeSelectedFromTasks() {
        Iterator<ClassTaskItem> iterator = taskItems.iterator();
        while (iterator.hasNext()) {
            ClassTaskItem classTaskItem = iterator.next();
            if (classTaskItem.getItemType() == ClassTaskItem.ITEM_TYPE_TASK) {
                for (ClassTaskItem selectedItem : selectedItems) {
                    if (StringUtils3.isEqual(selectedItem.getClassTask().getAid(), classTaskItem.getClassTask().getAid())) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Status 1 reports RESULT_OK to the caller before finishing; any other status shows the
     * message and finishes without setting a result.
     */
    private void finishWithResult(Result result) {
        if (result.getStatus() == 1) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            ToastUtils2.showMessage(getActivity(), result.getMessage());
            getActivity().finish();
        }
    }

    /**
     * Only an EditMissionActivity host reacts, by switching to its fragment 0.
     */
    private void openMissionEditor() {
        if (getActivity() instanceof EditMissionActivity) {
            ((EditMissionActivity)getActivity()).showFragment(0);
        }
    }

    /**
     * Builds one MissionListData per group, in group order, each holding the attachments whose
     * att_chat_course plan id equals the group's id, kept in their original order; attachments
     * without att_chat_course join no group.
     */
    private List<MissionListData> buildMissionListData(List<Attachment> attachmentList, List<MissionGroup> missionGroups) {
        List<MissionListData> dataList = new ArrayList<>();
        for (MissionGroup group : missionGroups) {
            MissionListData data = new MissionListData();
            data.setMissionGroup(group);

            List<Attachment> attachments = new ArrayList<>();
            for (Attachment attachment : attachmentList) {
                AttChatCourse attChatCourse = attachment.getAtt_chat_course();
                if (attChatCourse != null && StringUtils3.isEqual(group.getId(), attChatCourse.getPlanId())) {
                    attachments.add(attachment);
                }
            }
            data.setMissionList(attachments);
            dataList.add(data);
        }
        return dataList;
    }

    /**
     * Builds {"data": [...]} from allItems: each task group contributes its id as plaid and
     * plantid and its unstarted tasks' aids, joined with commas, as aid. Other item types carry
     * the last group id seen (0 before any group) and an empty aid, and a JSON error returns null.
     */
    private JSONObject buildMissionJson() {
        try {
            JSONObject result = new JSONObject();
            JSONArray array = new JSONArray();
            JSONObject node = new JSONObject();
            long plantid = 0L;
            for (ClassTaskItem classTaskItem : allItems) {
                String plantaid = "";
                if (classTaskItem.getItemType() == ClassTaskItem.ITEM_TYPE_TASK_GROUP) {
                    plantid = classTaskItem.getTaskGroup().getId();
                    node.put("plaid", plantid);
                    List<ClassTaskItem> taskList = classTaskItem.getTaskGroup().getUnStartList();
                    if (taskList != null && !taskList.isEmpty()) {
                        for (int i = 0; i < taskList.size(); i++) {
                            ClassTaskItem taskItem = taskList.get(i);
                            if (i == taskList.size() - 1) {
                                plantaid = plantaid +  taskItem.getClassTask().getAid();
                            } else {
                                plantaid = plantaid + taskItem.getClassTask().getAid() + ",";
                            }
                        }
                    }
                }
                node.put("plantid", plantid);
                node.put("aid", plantaid);
                array.put(node);
            }
            result.put("data", array);
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
