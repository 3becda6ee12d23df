package com.elnoren.mobile.opencourse.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.course.list.CourseJobs;
import app.course.list.ResourceLauncher;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * The open-course app (by its site id) opens the open-course screen: one tab per page, the recommended courses
 * on the first page and the server's categories to filter by.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenCourseJobTest {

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
        CourseJobs.signIn("13800000041");
    }

    @Test
    public void theOpenCourseAppShowsItsPagesCoursesAndCategories() throws Exception {
        StandinServer.store().table("openCourses").insert(Json.obj("videoid", 1, "videoname", "Intro to physics", "college", "C"));
        StandinServer.store().table("openCourseCategories").insert(Json.obj("id", 12, "name", "Physics"));

        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppInfo app = new AppInfo();
        app.setAppId("open_course"); // the open-course app's site id as the server lists it
        app.setName("Open courses");
        new ResourceLauncher().openApp(home, app);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(OpenCourseActivity.class.getName(), opened.getComponent().getClassName());

        OpenCourseActivity screen = Robolectric.buildActivity(OpenCourseActivity.class, opened).setup().get();
        OpenCourseActivity.OpenCourseFragment pages = screen.courseFragment;
        assertEquals(4, ((RadioGroup) pages.getView().findViewById(R.id.rgContainer)).getChildCount());
        assertEquals(4, pages.getPagerAdapter().getCount());
        CourseJobs.awaitShown(screen, "Intro to physics");
        assertFalse(CourseJobs.shownTexts(screen).contains(screen.getString(R.string.retry_load)));

        await(() -> screen.dataLoaded);
        screen.findViewById(R.id.rb_opencourse_category).performClick();
        screen.findViewById(R.id.llAll).performClick();
        CourseJobs.awaitShown(screen, "Physics");
    }
}
