package app.chat.course.viewer;

import com.elnoren.misavio.common.model.MissionGroup;
import com.elnoren.mobile.misavio.MissionListData;
import com.elnoren.mobile.misavio.TaskGroup;

import java.util.List;

import app.iclass.sync.TempDataCache;

/**
 * The group page of the batch activity editor (EditMissionActivity): the activity groups (plans)
 * its opener handed over in TempDataCache "data", to sort, rename or delete ({@link TaskGroupFragment}).
 */
public class MissionGroupFragment extends TaskGroupFragment {

    /** Shows the plans of TempDataCache "data" (MissionListData) as the groups. */
    @Override
    @SuppressWarnings("unchecked")
    public void loadData() {
        taskGroups.clear();
        for (MissionListData plan : (List<MissionListData>) TempDataCache.getInstance().get("data")) {
            taskGroups.add(toTaskGroup(plan.getMissionGroup()));
        }
    }

    public static TaskGroup toTaskGroup(MissionGroup plan) {
        TaskGroup group = new TaskGroup();
        group.setId(Long.parseLong(plan.getId()));
        group.setName(plan.getName());
        return group;
    }

    /** Saves the new order of the groups. */
    public void saveOrder() {
        saveGroupOrder();
    }
}
