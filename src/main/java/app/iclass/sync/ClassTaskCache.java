/*
 * Holds, in one process-wide instance, the state that a class's activity list shares with its edit
 * and group pages: the course and class, the activity rows, the selected and moving rows, the
 * group list, and a map of rows keyed by status or by KEY_TASK. Pages write through the setters
 * and read the same list and map objects back. The changed flag tells the list page to reload
 * after an edit, and clear() resets the shared state when the page is left.
 */
package app.iclass.sync;

import android.content.Context;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.misavio.ClassTaskItem;
import com.elnoren.mobile.misavio.TaskGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 班级活动列表和编辑、分组页面之间共享的数据：当前课程和班级、活动行、按状态分好组的活动，
 * 以及编辑后是否需要重新加载。
 */
public class ClassTaskCache {

    /** 按状态分组的活动：未开始、进行中、已结束、全部分组 */
    public static final int UNSTARED = 0;
    public static final int STARED = 1;
    public static final int ENDED = 2;
    public static final int ALL = 3;
    /**
     * The KEY_ status names reuse the values 0 to 3 above, so KEY_UN_START and KEY_UNSTARTED both
     * select the entry for status 0.
     */
    public static final int KEY_UN_START = UNSTARED;
    public static final int KEY_UNSTARTED = UNSTARED;
    public static final int KEY_STARTED = STARED;
    public static final int KEY_ENDED = ENDED;
    public static final int KEY_ALL = ALL;
    /** 活动分组的行(ITEM_TYPE_TASK_GROUP) */
    public static final int KEY_TASK = 4;
    /**
     * All five names equal KEY_TASK (4), so they address the single map entry that holds the group
     * rows written by updateGroups.
     */
    public static final int KEY_GROUPS = KEY_TASK;
    public static final int KEY_GROUP_NAMES = KEY_TASK;
    public static final int KEY_TASK_GROUPS = KEY_TASK;
    public static final int KEY_GROUP_TASKS = KEY_TASK;
    public static final int KEY_CLASS_TASKS = KEY_TASK;

    /**
     * Created on first use by getInstance; the Context passed there is neither kept nor read.
     */
    private static ClassTaskCache instance;

    private Course course;
    private Clazz clazz;
    private int mode;
    private int editMode;
    private int sendMode;
    private int source;
    private boolean changed;
    private boolean loaded;
    private List<ClassTaskItem> taskItems = new ArrayList<>();
    private List<ClassTaskItem> selectedItems = new ArrayList<>();
    private List<ClassTaskItem> movingItems = new ArrayList<>();
    private List<TaskGroup> groups = new ArrayList<>();
    private Map<Integer, List<ClassTaskItem>> dataMap = new HashMap<>();

    private ClassTaskCache() {
    }

    /**
     * Synchronized so that two threads asking at once get the same instance.
     */
    public static synchronized ClassTaskCache getInstance(Context context) {
        if (instance == null) {
            instance = new ClassTaskCache();
        }
        return instance;
    }

    public Course getCourse() {
        return course;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public Clazz getClazz() {
        return clazz;
    }

    public void setClazz(Clazz clazz) {
        this.clazz = clazz;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    public void setSendMode(int sendMode) {
        this.sendMode = sendMode;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /** 编辑页改动了活动或分组，列表页返回时要重新加载 */
    public boolean needReload() {
        return changed;
    }

    /**
     * Reads the same flag as needReload; setChanged(false) or clear() resets it.
     */
    public boolean hasPendingChanges() {
        return changed;
    }

    public List<ClassTaskItem> getTaskItems() {
        return taskItems;
    }

    public void setTaskItems(List<ClassTaskItem> taskItems) {
        // A null list is replaced by a new empty one, so getTaskItems never returns null. A
        // non-null list is stored by reference, so later changes the caller makes to it show here.
        this.taskItems = taskItems != null ? taskItems : new ArrayList<ClassTaskItem>();
    }

    /**
     * Another name for setTaskItems.
     */
    public void setItems(List<ClassTaskItem> items) {
        setTaskItems(items);
    }

    public List<ClassTaskItem> getSelectedItems() {
        return selectedItems;
    }

    public void setSelectedItems(List<ClassTaskItem> selectedItems) {
        this.selectedItems = selectedItems != null ? selectedItems : new ArrayList<ClassTaskItem>();
    }

    public void setMovingItems(List<ClassTaskItem> movingItems) {
        this.movingItems = movingItems != null ? movingItems : new ArrayList<ClassTaskItem>();
    }

    /** 等待移入分组的活动 */
    public List<ClassTaskItem> getUngroupedItems() {
        // Returns the list stored by setMovingItems.
        return movingItems;
    }

    /** 选中的活动移到了 group：更新它们所在的分组 */
    public void moveSelectedToGroup(TaskGroup group) {
        // Each selected row gets the new group. The selected list itself is kept, but the moving
        // list is emptied afterwards.
        for (ClassTaskItem item : selectedItems) {
            item.setTaskGroup(group);
        }
        movingItems.clear();
    }

    /**
     * All five map getters return this same object, so an entry put through one of them is seen
     * through all of them.
     */
    public Map<Integer, List<ClassTaskItem>> getDataMap() {
        return dataMap;
    }

    public Map<Integer, List<ClassTaskItem>> getGroupMap() {
        return dataMap;
    }

    public Map<Integer, List<ClassTaskItem>> getTaskMap() {
        return dataMap;
    }

    public Map<Integer, List<ClassTaskItem>> getItemMap() {
        return dataMap;
    }

    public Map<Integer, List<ClassTaskItem>> getGroupedItems() {
        return dataMap;
    }

    public void setGroupedItems(Map<Integer, List<ClassTaskItem>> map) {
        // A null map becomes a new empty one; saveTaskMap and setTaskMap forward here.
        this.dataMap = map != null ? map : new HashMap<Integer, List<ClassTaskItem>>();
    }

    public void saveTaskMap(Map<Integer, List<ClassTaskItem>> map) {
        setGroupedItems(map);
    }

    public void setTaskMap(Map<Integer, List<ClassTaskItem>> map) {
        setGroupedItems(map);
    }

    /** Drops everything the list shared with its editors (the page is left). */
    public void clear() {
        course = null;
        clazz = null;
        changed = false;
        loaded = false;
        // These three lists are emptied in place, so a list a caller passed to a setter is emptied
        // as well.
        taskItems.clear();
        selectedItems.clear();
        movingItems.clear();
        // Groups and the map get new objects instead of being cleared, so a map a caller still
        // holds keeps its entries.
        groups = new ArrayList<>();
        dataMap = new HashMap<>();
    }

    public List<TaskGroup> getGroups() {
        return groups;
    }

    public void addGroup(TaskGroup group) {
        groups.add(group);
    }

    /**
     * 分组排序或删除后保存新的分组：未分组(可为空)在前，其余按 taskGroups 的顺序，同时更新分组行
     */
    public void updateGroups(TaskGroup ungroupedGroup, List<TaskGroup> taskGroups) {
        // Example: ungroupedGroup U and taskGroups [A, B] give the groups [U, A, B] and three
        // group rows, each carrying the whole list. taskGroups must not be null, because addAll
        // throws on null.
        List<TaskGroup> newGroups = new ArrayList<>();
        if (ungroupedGroup != null) {
            newGroups.add(ungroupedGroup);
        }
        newGroups.addAll(taskGroups);
        groups = newGroups;
        List<ClassTaskItem> groupItems = new ArrayList<>();
        for (TaskGroup group : newGroups) {
            ClassTaskItem item = new ClassTaskItem();
            item.setItemType(ClassTaskItem.ITEM_TYPE_TASK_GROUP);
            item.setTaskGroup(group);
            item.setGroups(newGroups);
            groupItems.add(item);
        }
        // Only the KEY_TASK entry is replaced; the status entries keep their rows.
        dataMap.put(KEY_TASK_GROUPS, groupItems);
    }

    /**
     * The order of a class's activities as sent when saving a sort: a JSON array of
     * {"groupId": the group above, "id": the activity (or courseware) id, "type": 0 activity, 1 courseware,
     * "sort": position within its group}.
     */
    public String serializeTasks(List<ClassTaskItem> items) {
        org.json.JSONArray array = new org.json.JSONArray();
        // Rows that come before any group row are sent with groupId 0.
        long groupId = 0;
        int sort = 0;
        if (items != null) {
            // Walks the rows in order. A group row sets groupId for the rows after it and restarts
            // sort at 0. Example: [group 7, task a, courseware b, group 9, task c] gives
            // {7,a,0,0}, {7,b,1,1}, {9,c,0,0}. Null rows, rows of other types, and rows without
            // their task or courseware are skipped and take no sort number.
            for (ClassTaskItem item : items) {
                if (item == null) {
                    continue;
                }
                if (item.getItemType() == ClassTaskItem.ITEM_TYPE_TASK_GROUP && item.getTaskGroup() != null) {
                    groupId = item.getTaskGroup().getId();
                    sort = 0;
                    continue;
                }
                try {
                    if (item.getItemType() == ClassTaskItem.ITEM_TYPE_TASK && item.getClassTask() != null) {
                        org.json.JSONObject o = new org.json.JSONObject();
                        o.put("groupId", groupId);
                        o.put("id", item.getClassTask().getAid());
                        o.put("type", 0);
                        o.put("sort", sort++);
                        array.put(o);
                    } else if (item.getItemType() == ClassTaskItem.ITEM_TYPE_PPT && item.getClassPPT() != null) {
                        org.json.JSONObject o = new org.json.JSONObject();
                        o.put("groupId", groupId);
                        o.put("id", item.getClassPPT().getAid());
                        o.put("type", 1);
                        o.put("sort", sort++);
                        array.put(o);
                    }
                } catch (org.json.JSONException e) {
                    // Keys are fixed strings; nothing to handle.
                }
            }
        }
        // A null or empty list gives "[]".
        return array.toString();
    }
}
