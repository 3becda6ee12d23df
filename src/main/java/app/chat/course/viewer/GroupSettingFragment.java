package app.chat.course.viewer;

/**
 * The activity group settings page opened from the group picker: the course's activity groups to
 * sort, rename, delete or add ({@link TaskGroupFragment}).
 */
public class GroupSettingFragment extends TaskGroupFragment {
}
