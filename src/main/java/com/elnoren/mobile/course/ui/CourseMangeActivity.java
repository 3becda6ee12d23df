package com.elnoren.mobile.course.ui;

import com.elnoren.mobile.misavio.ui.TeacherCourseMangeActivity;

/**
 * Course management opened from a course page (extras "course" and "authority"): the same screen
 * as {@link TeacherCourseMangeActivity}.
 */
public class CourseMangeActivity extends TeacherCourseMangeActivity {
}
