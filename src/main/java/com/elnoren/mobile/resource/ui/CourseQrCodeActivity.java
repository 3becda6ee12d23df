/*
 * Takes the course from the intent's resource, fetches the QR code of its first class through
 * CourseRepository2 and shows it in a read-only InviteCodeDialog. The activity sets no layout of
 * its own and finishes when the dialog is dismissed or the fetch fails. When verification is
 * required, onVerified re-runs loadQrCode for the same class.
 */
package com.elnoren.mobile.resource.ui;

import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.resource.Resource;

import app.course.data.dialog.InviteCodeDialog;
import app.course.repository.CourseRepository2;
import app.lifecycle.BaseActivity;
import app.network.Resource2;
import app.verify.VerifyCallback;

/**
 * Shown after a course was created: the invite code and QR code of the new course's class, so the
 * teacher can let students join at once. Extra "resource": the course's resource.
 */
public class CourseQrCodeActivity extends BaseActivity {

    /**
     * Set in onCreate before any fetch starts; showInviteCode reads its name.
     */
    private Course course;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resource resource = getIntent().getParcelableExtra("resource");
        Object contents = resource == null ? null : resource.getContents();
        // Leaves at once when the extra is missing, holds no Course, or the course has no classes,
        // because the next step reads clazzList.get(0).
        if (!(contents instanceof Course) || ((Course) contents).clazzList.isEmpty()) {
            finish();
            return;
        }
        course = (Course) contents;
        loadQrCode(course.clazzList.get(0));
    }

    private void loadQrCode(final Clazz clazz) {
        CourseRepository2.getInstance().fetchClassQrCode(clazz, this, new VerifyCallback() {
            @Override
            public void onVerified() {
                // A retry after verification starts a new fetch with its own observer.
                loadQrCode(clazz);
            }
        }).observe(this, new Observer<Resource2<CourseQrCode>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseQrCode> result) {
                // Loading updates are skipped. An error or a missing payload closes the screen
                // instead of leaving it blank.
                if (result == null || result.isLoading()) {
                    return;
                }
                if (!result.isSuccess() || result.data == null) {
                    finish();
                    return;
                }
                showInviteCode(clazz, result.data);
            }
        });
    }

    private void showInviteCode(Clazz clazz, CourseQrCode qrCode) {
        InviteCodeDialog dialog = new InviteCodeDialog(this);
        dialog.setQrCode(qrCode);
        dialog.setClazzId(clazz.id);
        dialog.setClazzName(clazz.name);
        dialog.setCourseName(course.name);
        dialog.setCourse(course);
        // The dialog only displays the code, and dismissing it ends the activity.
        dialog.setEditable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
    }
}
