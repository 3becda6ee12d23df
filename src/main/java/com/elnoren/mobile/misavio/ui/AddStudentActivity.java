package com.elnoren.mobile.misavio.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;

import app.chat.course.viewer.InviteMemberFragment;
import app.lifecycle.BaseActivity;

/**
 * Adds teachers (memberType 1) or assistants (memberType 2) to a course, or students to a class.
 * Extra "args": a bundle with "courseId", "classId", "memberType" and "needVerification", handed to
 * {@link InviteMemberFragment}.
 */
public class AddStudentActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_list);
        if (savedInstanceState == null) {
            Bundle args = getIntent().getBundleExtra("args");
            if (args == null) {
                args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fra_main, InviteMemberFragment.newInstance(args)).commit();
        }
    }
}
