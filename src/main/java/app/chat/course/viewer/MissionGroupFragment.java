package app.chat.course.viewer;

/**
 * The group page of the batch activity editor (EditMissionActivity): the class's activity groups
 * to sort, rename or delete ({@link TaskGroupFragment}).
 */
public class MissionGroupFragment extends TaskGroupFragment {

    /** Saves the new order of the groups. */
    public void saveOrder() {
        saveGroupOrder();
    }
}
