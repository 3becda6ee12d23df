package com.elnoren.mobile.misavio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.ui.CourseMangeActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Map;

import app.course.list.CourseJobs;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A course's manage page (CourseMangeActivity, as the course page opens it): a co-teacher's swipe Delete takes the
 * teacher off the course, and Delete course deletes the course; the course server keeps both.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseManageActionJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    /** Confirms the dialog that is shown. */
    private static void confirm() throws Exception {
        await(() -> ShadowDialog.getLatestDialog() instanceof CustomerDialog && ShadowDialog.getLatestDialog().isShowing());
        ((CustomerDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
    }

    @Test
    public void aCoTeacherIsTakenOffAndTheCourseIsDeleted() throws Exception {
        String puid = CourseJobs.signIn("13800000262");
        Map<String, Object> physics = CourseJobs.course("Physics", "Wang", puid);
        CourseJobs.clazz(physics, "Class 1A");
        Map<String, Object> li = StandinServer.store().table("courseTeachers").insert(Json.obj("courseId", physics.get("id"),
                "puid", "2031", "personName", "Li Lei", "memberType", 1));
        Course course = new Course();
        course.id = String.valueOf(physics.get("id"));
        course.name = "Physics";
        course.createrid = puid;
        course.role = 1;
        Activity managePage = Robolectric.buildActivity(CourseMangeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CourseMangeActivity.class).putExtra("course", (Parcelable) course)).setup().get();

        View row = CourseJobs.awaitShown(managePage, "Li Lei");
        while (!row.getClass().getSimpleName().equals("SwipeMenuLayout")) {
            row = (View) row.getParent();
        }
        ArrayList<View> menu = new ArrayList<>();
        row.findViewsWithText(menu, managePage.getString(R.string.delete_resource), View.FIND_VIEWS_WITH_TEXT);
        View delete = menu.get(0);
        while (!delete.hasOnClickListeners()) {
            delete = (View) delete.getParent();
        }
        Thread.sleep(600); // the menu drops a tap within 500 ms of the last one (wall clock)
        delete.performClick();
        confirm();
        await(() -> StandinServer.store().table("courseTeachers").get(li.get("id")) == null);
        await(() -> !CourseJobs.shownTexts(managePage).contains("Li Lei"));

        RecyclerView list = managePage.findViewById(R.id.rv_course_manage);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1); // the footer, below the screen
        TextView deleteCourse = CourseJobs.awaitShown(managePage, managePage.getString(R.string.course_manage_delete));
        Thread.sleep(600);
        CourseJobs.clickable(deleteCourse).performClick();
        confirm();
        await(managePage::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(managePage).getResultCode());
        assertTrue(shadowOf(managePage).getResultIntent().getBooleanExtra("deleteCourse", false));
        assertNull(StandinServer.store().table("courses").get(physics.get("id")));
    }
}
