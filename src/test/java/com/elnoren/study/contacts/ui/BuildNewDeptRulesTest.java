package com.elnoren.study.contacts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import com.elnoren.study.contacts.ContactsDepartmentInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.lifecycle.AppInfo2;
import app.lifecycle.AppManager;

/** The department editor sends nothing for an empty name or an unchanged rename. */
@RunWith(RobolectricTestRunner.class)
public class BuildNewDeptRulesTest {

    @Before
    public void app() {
        AppManager.initialize(RuntimeEnvironment.getApplication(), new AppInfo2.Builder().build());
    }

    private BuildNewDeptActivity open(ContactsDepartmentInfo dept) {
        Intent intent = new Intent();
        if (dept != null) {
            intent.putExtra("dept", dept);
        }
        return Robolectric.buildActivity(BuildNewDeptActivity.class, intent).setup().get();
    }

    @Test
    public void emptyNameIsRefused() {
        BuildNewDeptActivity activity = open(null);
        activity.nameEdit.setText("   ");
        activity.onClick(activity.sureButton);
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.progressView.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unchangedRenameSendsNothing() {
        ContactsDepartmentInfo dept = new ContactsDepartmentInfo();
        dept.setName("教研组");
        BuildNewDeptActivity activity = open(dept);
        assertEquals("教研组", activity.nameEdit.getText().toString());
        activity.onClick(activity.sureButton);
        assertEquals("名称没有变化", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.progressView.getVisibility());
        assertFalse(activity.isFinishing());
    }
}
