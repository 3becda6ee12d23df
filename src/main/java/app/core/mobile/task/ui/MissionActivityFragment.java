package app.core.mobile.task.ui;

import android.content.Intent;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.misavio.ClassTask;
import com.elnoren.mobile.misavio.ClassTaskItem;
import com.elnoren.mobile.misavio.MissionListData;
import com.elnoren.mobile.misavio.ui.CreateMissonGroupActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.chat.course.viewer.EditTaskFragment;
import app.chat.course.viewer.MissionGroupFragment;
import app.iclass.sync.ClassTaskCache;
import app.iclass.sync.TempDataCache;
import json.JsonParser;

/**
 * The activity page of the batch activity editor (EditMissionActivity): the activities of the
 * plans its opener handed over in TempDataCache "data", with check boxes and drag sorting
 * ({@link EditTaskFragment}), plus what the editor's buttons ask for: dropping the selection and
 * creating a group.
 */
public class MissionActivityFragment extends EditTaskFragment {

    public static final int REQUEST_CREATE_GROUP = 0x7311;

    /** Lists each plan of TempDataCache "data" (MissionListData) with its activities under it. */
    @Override
    @SuppressWarnings("unchecked")
    public void loadTasks() {
        List<ClassTaskItem> items = new ArrayList<>();
        for (MissionListData plan : (List<MissionListData>) TempDataCache.getInstance().get("data")) {
            ClassTaskItem header = new ClassTaskItem();
            header.setItemType(ClassTaskItem.ITEM_TYPE_TASK_GROUP);
            header.setTaskGroup(MissionGroupFragment.toTaskGroup(plan.getMissionGroup()));
            items.add(header);
            for (Attachment mission : plan.getMissionList() == null ? new ArrayList<Attachment>() : plan.getMissionList()) {
                ClassTaskItem item = new ClassTaskItem();
                item.setItemType(ClassTaskItem.ITEM_TYPE_TASK);
                item.setClassTask(toClassTask(mission.getAtt_chat_course(), header.getTaskGroup().getId()));
                items.add(item);
            }
        }
        ClassTaskCache.getInstance(getContext()).setTaskItems(items);
        super.loadTasks();
    }

    private static ClassTask toClassTask(AttChatCourse mission, long planId) {
        try {
            JSONObject task = new JSONObject().put("aid", mission.aid != null ? mission.aid : mission.id).put("planId", planId)
                    .put("typeTitle", mission.title).put("status", mission.status).put("activeType", mission.activeType);
            return JsonParser.getGson().fromJson(task.toString(), ClassTask.class);
        } catch (JSONException e) {
            return new ClassTask();
        }
    }

    /** Drops the selection and the pending change; the list shows nothing picked. */
    public void cancelSelection() {
        selectedItems.clear();
        changed = false;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Opens the "new group" page for the course. */
    public void openCreateGroup() {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), CreateMissonGroupActivity.class);
        if (getArguments() != null) {
            intent.putExtras(getArguments());
        }
        intent.putExtra("type", CreateMissonGroupActivity.TYPE_COURSE);
        startActivityForResult(intent, REQUEST_CREATE_GROUP);
    }
}
