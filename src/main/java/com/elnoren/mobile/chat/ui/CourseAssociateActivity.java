package com.elnoren.mobile.chat.ui;

import android.os.Bundle;

import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.course.ui.MyCourseActivity;

/**
 * Associates a course chat with one of the teacher's courses (extras "fromType" and the chat's
 * ChatCourseInfo "courseInfo"): the course list in its chat-course mode, as
 * CourseLauncher.openChatCourse opens it; picking a course offers to link the chat to it.
 */
public class CourseAssociateActivity extends MyCourseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ChatCourseInfo courseInfo = getIntent().getParcelableExtra("courseInfo");
        getIntent().putExtra("toolBar", 1);
        getIntent().putExtra("mode", 26928);
        getIntent().putExtra("comeFrom", getIntent().getIntExtra("fromType", 0));
        getIntent().putExtra("chatCourse", courseInfo);
        getIntent().putExtra("showMode", courseInfo != null && courseInfo.isTeacher() ? 1 : 2);
        super.onCreate(savedInstanceState);
    }
}
