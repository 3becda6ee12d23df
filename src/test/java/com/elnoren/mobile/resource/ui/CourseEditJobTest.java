package com.elnoren.mobile.resource.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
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

import java.util.Map;

import app.course.list.CourseJobs;
import app.course.list.HomeCourseFragment;
import app.search.ui.FragmentIntents;
import standin.server.StandinServer;

/** A course's manage page opens the course editor from the course row; a new name saved there is listed on Home. */
@RunWith(RobolectricTestRunner.class)
public class CourseEditJobTest {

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
    public void theCourseIsRenamedInTheEditor() throws Exception {
        String puid = CourseJobs.signIn("13800000562");
        Map<String, Object> physics = CourseJobs.course("Physics", "Wang", puid);
        Course course = new Course();
        course.id = String.valueOf(physics.get("id"));
        course.name = "Physics";
        course.teacherfactor = "Wang";
        course.createrid = puid;
        course.role = 1;
        Activity managePage = open(new Intent(RuntimeEnvironment.getApplication(), CourseMangeActivity.class)
                .putExtra("course", (Parcelable) course));
        CourseJobs.awaitShown(managePage, "Physics");
        Thread.sleep(600); // the list drops a tap within 500 ms of the last one (wall clock)
        CourseJobs.clickable(CourseJobs.awaitShown(managePage, "Physics")).performClick();
        Activity editor = open(shadowOf(managePage).getNextStartedActivity());
        EditText name = editor.findViewById(R.id.et_course_name);
        name.requestFocus();
        shadowOf(editor).setCurrentFocus(name); // the field typed into has the focus
        name.setText("Physics II");
        ((CToolbar) editor.findViewById(R.id.viewTitleBar)).getRightAction().performClick();
        await(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("Physics II", StandinServer.store().table("courses").get(physics.get("id")).get("name"));

        FragmentActivity hub = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentIntents.startFragment(hub, new Intent(hub, HomeCourseFragment.class).putExtra("toolBar", 2));
        CourseJobs.awaitShown(open(shadowOf(hub).getNextStartedActivity()), "Physics II");
    }
}
