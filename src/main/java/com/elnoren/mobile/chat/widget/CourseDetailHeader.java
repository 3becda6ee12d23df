/*
 * Inflates the header layout and wires six entry views to one click handler, which forwards each
 * tap to the HeaderListener method for that view. setCourseData fills in the course name and the
 * group's name. It also shows either the teacher-only entries or the quit entry, according to the
 * course info. Taps do nothing until a listener is set.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.hyphenate.chat.EMGroup;

import java.util.concurrent.ExecutorService;

/**
 * 课程详情页面，顶部视图：课程名、班级、成员数，以及搜索成员、班级管理、活动记录、考试、举报、退课入口。
 * Teachers get class management and exams; students get quitting the course.
 */
public class CourseDetailHeader extends RelativeLayout implements View.OnClickListener {

    /**
     * Callbacks for the header's entries, one for each tap target.
     */
    public interface HeaderListener {
        void onQuitCourseClick();

        void onReportClick();

        void onManageClassClick();

        void onActivityHistoryClick();

        void onExamClick();

        void onSearchMemberClick();
    }

    public TextView courseNameText;
    public TextView clazzNameText;
    public TextView memberCountText;
    public View searchMemberView;
    public View manageClassView;
    public View activityHistoryView;
    public View examView;
    public View reportView;
    public View quitCourseView;
    /** The member list page's worker thread, for work the header starts off the main thread. */
    public final ExecutorService executor;
    private HeaderListener listener;

    public CourseDetailHeader(Context context, ExecutorService executor) {
        super(context);
        this.executor = executor;
        // Inflated without a parent, so the layout's root params are dropped; it is then added at
        // full width with wrapped height.
        View view = LayoutInflater.from(context).inflate(R.layout.view_course_detail_header, null);
        addView(view, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        courseNameText = view.findViewById(R.id.tv_course_name);
        clazzNameText = view.findViewById(R.id.tv_clazz_name);
        memberCountText = view.findViewById(R.id.tv_member_count);
        searchMemberView = view.findViewById(R.id.tv_search_member);
        manageClassView = view.findViewById(R.id.tv_manage_class);
        activityHistoryView = view.findViewById(R.id.tv_activity_history);
        examView = view.findViewById(R.id.tv_course_exam);
        reportView = view.findViewById(R.id.tv_report);
        quitCourseView = view.findViewById(R.id.tv_quit_course);
        // All six entries share this view as their click listener, and onClick tells them apart by
        // identity.
        for (View item : new View[]{searchMemberView, manageClassView, activityHistoryView, examView, reportView, quitCourseView}) {
            item.setOnClickListener(this);
        }
    }

    public void setCourseDetailHeaderListener(HeaderListener listener) {
        this.listener = listener;
    }

    public void setCourseData(EMGroup group, ChatCourseInfo courseInfo) {
        if (courseInfo == null) {
            // Without course info nothing changes, and the layout keeps its initial texts and
            // visibilities.
            return;
        }
        courseNameText.setText(courseInfo.coursename);
        // A null group leaves the class name empty.
        clazzNameText.setText(group != null ? group.getGroupName() : "");
        boolean teacher = courseInfo.isTeacher();
        manageClassView.setVisibility(teacher ? VISIBLE : GONE);
        examView.setVisibility(teacher ? VISIBLE : GONE);
        quitCourseView.setVisibility(teacher ? GONE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            // Taps made before a listener is set are ignored.
            return;
        }
        // Views are compared by identity, so only the exact views found in the constructor match;
        // any other view falls through silently.
        if (v == searchMemberView) {
            listener.onSearchMemberClick();
        } else if (v == manageClassView) {
            listener.onManageClassClick();
        } else if (v == activityHistoryView) {
            listener.onActivityHistoryClick();
        } else if (v == examView) {
            listener.onExamClick();
        } else if (v == reportView) {
            listener.onReportClick();
        } else if (v == quitCourseView) {
            listener.onQuitCourseClick();
        }
    }
}
