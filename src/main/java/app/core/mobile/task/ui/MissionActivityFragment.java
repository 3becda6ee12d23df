package app.core.mobile.task.ui;

import android.content.Intent;

import com.elnoren.mobile.misavio.ui.CreateMissonGroupActivity;

import app.chat.course.viewer.EditTaskFragment;

/**
 * The activity page of the batch activity editor (EditMissionActivity): the class's activities
 * with check boxes and drag sorting ({@link EditTaskFragment}), plus what the editor's buttons ask
 * for: dropping the selection and creating a group.
 */
public class MissionActivityFragment extends EditTaskFragment {

    public static final int REQUEST_CREATE_GROUP = 0x7311;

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
