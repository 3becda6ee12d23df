package com.elnoren.mobile.course.ui;

import com.elnoren.misavio.aphone.ui.course.TeacherDataFolderActivity;

/**
 * Creates or renames a folder (or renames a file) of a course's resource library, opened from the
 * library screens. Same extras and result as {@link TeacherDataFolderActivity} ("courseId",
 * "rootId", "isFolder", "courseName", "dataId", "name", "isRename"; "unitId" is ignored).
 */
public class TeacherDataFolderActivity2 extends TeacherDataFolderActivity {
}
