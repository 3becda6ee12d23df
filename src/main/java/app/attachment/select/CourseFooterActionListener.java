package app.attachment.select;

import android.widget.CompoundButton;

/**
 * Actions of the course management footer (CourseManageFooter), handled by the management screen.
 */
public interface CourseFooterActionListener {

    void onImportCourseClick();

    void onExportCourseClick();

    void onClazzManageClick();

    void onTeamManageClick();

    void onCourseWeightClick();

    void onTaskPublishClick();

    void onCloneClick();

    void onDeleteClick();

    /** Restart the course: a new course is created from this one. */
    void onRestartClick();

    /** The classroom sync switch changed. */
    void onSyncCheckedChanged(CompoundButton buttonView, boolean isChecked);

    /** The "show course cover" switch changed. */
    void onLogoSwitchCheckedChanged(CompoundButton buttonView, boolean isChecked);

    /** The "sync activities to classes" switch changed. */
    void onTaskSyncCheckedChanged(CompoundButton buttonView, boolean isChecked);
}
