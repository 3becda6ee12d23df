package com.elnoren.mobile.misavio.ui;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.Curriculum;
import com.elnoren.mobile.resource.CourseQrCode;

import app.chat.course.viewer.ClassTaskCurriculumFragment;
import app.course.data.dialog.InviteCodeDialog;
import app.course.repository.CourseRepository;
import app.lifecycle.BaseActivity;
import app.network.Resource2;
import app.verify.VerifyCallback;

/**
 * A class's activities as its timetable lesson (curriculum) shows them. Extras "course", "clazz"
 * and "curriculum", handed to {@link ClassTaskCurriculumFragment}. The header's class name shows the
 * class invite code; the course name opens the teacher's course page.
 */
public class ClassCurriculumTaskActivity extends BaseActivity {

    private Course course;
    private Clazz clazz;
    private InviteCodeDialog inviteDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_list);
        course = getIntent().getParcelableExtra("course");
        clazz = getIntent().getParcelableExtra("clazz");
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            ClassTaskCurriculumFragment fragment = ClassTaskCurriculumFragment.newInstance(args);
            fragment.setCourse(course);
            fragment.setClazz(clazz);
            fragment.setCurriculum((Curriculum) getIntent().getParcelableExtra("curriculum"));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fra_main, fragment).commit();
        }
    }

    /** Loads the class's invite code and shows it. */
    public void loadQrCode() {
        if (clazz == null) {
            return;
        }
        CourseRepository.getInstance(this).fetchCourseQrCode(clazz, this, new VerifyCallback() {
            @Override
            public void onVerified() {
                loadQrCode();
            }
        }).observe(this, new Observer<Resource2<CourseQrCode>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseQrCode> r) {
                if (r != null && r.isSuccess() && r.data != null) {
                    showQrCode(r.data);
                }
            }
        });
    }

    void showQrCode(CourseQrCode qrCode) {
        if (inviteDialog == null) {
            inviteDialog = new InviteCodeDialog(this);
        }
        inviteDialog.setQrCode(qrCode);
        inviteDialog.setClazzId(clazz.id);
        inviteDialog.setClazzName(clazz.name);
        inviteDialog.setCourse(course);
        inviteDialog.setCourseName(course == null ? null : course.name);
        inviteDialog.setEditable(false);
        inviteDialog.show();
    }

    /** Opens the teacher's page of the course. */
    public void openTeacherCourse() {
        if (course == null) {
            return;
        }
        Intent intent = new Intent(this, TeacherCourseActivity.class);
        intent.putExtra("course", (Parcelable) course);
        startActivity(intent);
    }
}
