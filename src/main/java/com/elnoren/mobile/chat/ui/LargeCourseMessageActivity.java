package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.view.View;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;

import app.chat.course.viewer.ClassMissionFragment;

/**
 * The course chat of a class that has no chat group (a large course): the course's messages and
 * missions (extra "chatCourseInfo"), where mission cards show their unread badge. With no chat group
 * there is nothing to type: the title names the course and the footer lists the missions of the course and class.
 */
public class LargeCourseMessageActivity extends CourseChatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (chatCourseInfo == null) {
            return;
        }
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(chatCourseInfo.getCoursename());
        Clazz clazz = new Clazz();
        clazz.setId(chatCourseInfo.getClassid());
        Course course = new Course();
        course.setId(chatCourseInfo.getCourseid());
        course.name = chatCourseInfo.getCoursename();
        Bundle args = new Bundle();
        args.putParcelable("clazz", clazz);
        args.putParcelable("course", course);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_chat_footer, ClassMissionFragment.newInstance(args)).commitAllowingStateLoss();
    }
}
