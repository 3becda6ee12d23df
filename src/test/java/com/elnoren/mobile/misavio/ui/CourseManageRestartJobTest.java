package com.elnoren.mobile.misavio.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.elnoren.library.widget.CToolbar;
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

import java.time.Duration;
import java.util.Map;

import app.course.list.CourseJobs;
import notice.folder.edit.NoticeListFragment;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A course's manage page (CourseMangeActivity, as the course page opens it): Notices opens the notice editor while the
 * course has sent none and the course's notice list once it has; Restart course starts the course again under a new
 * name, which the course server keeps as a new course of the teacher with the course's chapters.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseManageRestartJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    @Test
    public void noticesOpenByTheCoursesNoticesAndRestartKeepsANewCourse() throws Exception {
        String puid = CourseJobs.signIn("13800000263");
        Map<String, Object> physics = CourseJobs.course("Physics", "Wang", puid);
        CourseJobs.clazz(physics, "Class 1A");
        StandinServer.store().table("courseChapters").insert(Json.obj("courseId", physics.get("id"), "name", "Optics",
                "label", "1", "layer", 1, "parentnodeid", "0"));
        Course course = new Course();
        course.id = String.valueOf(physics.get("id"));
        course.name = "Physics";
        course.createrid = puid;
        course.role = 1;
        Activity managePage = open(new Intent(RuntimeEnvironment.getApplication(), CourseMangeActivity.class)
                .putExtra("course", (Parcelable) course));
        CourseJobs.awaitShown(managePage, "Creator");
        await(() -> !((TeacherCourseMangeActivity) managePage).course.clazzList.isEmpty());

        // no notice of the course yet: the notice editor opens for the course
        managePage.findViewById(R.id.ll_notice).performClick();
        await(() -> shadowOf(managePage).peekNextStartedActivity() != null);
        Intent editor = shadowOf(managePage).getNextStartedActivity();
        assertEquals(course.id, editor.getBundleExtra("args").getString("courseid"));
        // a notice sent to the course: the course's notice list opens
        StandinServer.store().table("notices").insert(Json.obj("title", "Lab on Monday", "tag", "courseId" + course.id,
                "senderPuid", puid, "topuids", ""));
        Thread.sleep(600); // the header drops a tap within 500 ms of the last one (wall clock)
        managePage.findViewById(R.id.ll_notice).performClick();
        await(() -> shadowOf(managePage).peekNextStartedActivity() != null);
        Intent list = shadowOf(managePage).getNextStartedActivity();
        assertEquals(NoticeListFragment.class.getName(), list.getStringExtra("fragment"));
        assertEquals(course.id, list.getStringExtra("courseId"));

        RecyclerView page = ((TeacherCourseMangeActivity) managePage).recyclerView;
        page.scrollToPosition(page.getAdapter().getItemCount() - 1); // the footer, below the teachers
        CourseJobs.clickable(CourseJobs.awaitShown(managePage, managePage.getString(R.string.course_restart))).performClick();
        Activity restart = open(shadowOf(managePage).getNextStartedActivity());
        EditText name = restart.findViewById(R.id.et_course_name);
        shadowOf(restart).setCurrentFocus(name); // the field typed into has the focus
        name.setText("Physics 2027");
        ((CToolbar) restart.findViewById(R.id.viewTitleBar)).getRightAction().performClick();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the page closes 500 ms after the answer reaches it
            return restart.isFinishing();
        });
        Map<String, Object> again = StandinServer.store().table("courses").findOne("name", "Physics 2027");
        assertEquals(puid, String.valueOf(again.get("createrid")));
        assertEquals("Optics", StandinServer.store().table("courseChapters").findOne("courseId", again.get("id")).get("name"));
    }
}
