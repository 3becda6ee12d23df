package com.elnoren.mobile.misavio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.MissionGroup;
import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.ClassPPT;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import standin.server.StandinServer;

/**
 * A teacher files course activities under a new group, and renames a courseware item of the course; both
 * go to the course server and come back to the opener.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseActivityJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void fresh() {
        StandinServer.store().clear();
    }

    @Test
    public void aNewActivityGroupIsCreatedForTheCourse() throws Exception {
        Course course = new Course();
        course.id = "c33";
        Intent intent = new Intent().putExtra("type", CreateMissonGroupActivity.TYPE_COURSE).putExtra("course", (android.os.Parcelable) course);
        CreateMissonGroupActivity activity = Robolectric.buildActivity(CreateMissonGroupActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_mission_name)).setText("  Week 1 ");
        activity.findViewById(R.id.tv_name_save).performClick();
        await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        MissionGroup group = shadowOf(activity).getResultIntent().getParcelableExtra("data");
        assertEquals("Week 1", group.getName());
        List<Map<String, Object>> stored = StandinServer.store().table("missionGroups").find("courseId", "c33");
        assertEquals(1, stored.size());
        assertEquals(String.valueOf(stored.get(0).get("id")), group.getId());
    }

    @Test
    public void aCoursewareItemIsRenamedAndAnEmptyNameIsRefused() throws Exception {
        ClassPPT ppt = new ClassPPT();
        ppt.setAid(7001);
        ppt.setTitle("Old slides");
        MissionNameEditActivity activity = Robolectric.buildActivity(MissionNameEditActivity.class,
                new Intent().putExtra("task", ppt)).setup().get();
        EditText input = activity.findViewById(R.id.et_mission_name);
        input.setText("   ");
        activity.findViewById(R.id.tv_name_save).performClick();
        assertTrue(!activity.isFinishing());

        input.setText("Lesson 1 slides");
        activity.findViewById(R.id.tv_name_save).performClick();
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ClassPPT renamed = shadowOf(activity).getResultIntent().getParcelableExtra("task");
        assertEquals("Lesson 1 slides", renamed.getTitle());
        Map<String, Object> rename = StandinServer.store().table("renames").findOne("targetId", "7001");
        assertEquals("Lesson 1 slides", rename.get("name"));
    }
}
