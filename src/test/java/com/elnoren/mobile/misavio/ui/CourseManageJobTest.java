package com.elnoren.mobile.misavio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.ui.CourseMangeActivity;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

import app.course.list.CourseJobs;
import app.course.list.HomeCourseFragment;
import app.search.ui.FragmentIntents;
import standin.server.StandinServer;

/**
 * J30: a teacher creates a course (it is kept by the course server and opens as the teacher's course); from the
 * teacher's course list the course page lists the course's classes, and its Manage button opens the manage page, which
 * lists the course's teachers.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseManageJobTest {

    private String puid;

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void signedIn() throws Exception {
        puid = CourseJobs.signIn("13800000030");
    }

    @Test
    public void aNewCourseOpensAndItsManagePageListsItsTeacher() throws Exception {
        CreateCourseActivity create = Robolectric.buildActivity(CreateCourseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateCourseActivity.class)).setup().get();
        EditText name = create.findViewById(R.id.et_course_name);
        name.requestFocus();
        shadowOf(create).setCurrentFocus(name); // the field typed into has the focus
        name.setText("Chemistry");
        ((CToolbar) create.findViewById(R.id.viewTitleBar)).getRightAction().performClick();
        await(() -> shadowOf(create).peekNextStartedActivity() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the page closes half a second after
        assertTrue(create.isFinishing());

        Map<String, Object> made = StandinServer.store().table("courses").findOne("name", "Chemistry");
        assertNotNull(made);
        assertEquals(puid, String.valueOf(made.get("createrid")));
        Intent opened = shadowOf(create).getNextStartedActivity();
        assertEquals(TeacherCourseActivity.class.getName(), opened.getComponent().getClassName());

        assertEquals(String.valueOf(made.get("id")), ((Course) opened.getParcelableExtra("course")).id);

        // the teacher's course list opens the course page, which lists the course's classes and opens its manage page
        CourseJobs.clazz(made, "Class 1A");
        FragmentActivity hub = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentIntents.startFragment(hub, new Intent(hub, HomeCourseFragment.class).putExtra("toolBar", 2));
        Activity home = open(shadowOf(hub).getNextStartedActivity());
        CourseJobs.clickable(CourseJobs.awaitShown(home, "Chemistry")).performClick();
        Intent coursePageIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(TeacherCourseActivity.class.getName(), coursePageIntent.getComponent().getClassName());
        Activity coursePage = open(coursePageIntent);
        CourseJobs.awaitShown(coursePage, "Class 1A");
        CourseJobs.clickable(CourseJobs.awaitShown(coursePage, coursePage.getString(R.string.course_teacher_manage))).performClick();
        Intent manageIntent = shadowOf(coursePage).getNextStartedActivity();
        assertEquals(CourseMangeActivity.class.getName(), manageIntent.getComponent().getClassName());
        Activity managePage = open(manageIntent);
        CourseJobs.awaitShown(managePage, "13800000030");
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }
}
