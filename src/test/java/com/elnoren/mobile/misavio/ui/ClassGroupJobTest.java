package com.elnoren.mobile.misavio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ResourceScreens;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import app.course.list.CourseJobs;
import standin.server.Json;
import standin.server.StandinServer;

/** The class's groups (ClassGroupListActivity, as a page's class-manager protocol opens it): a group dismissed. */
@RunWith(RobolectricTestRunner.class)
public class ClassGroupJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Test
    public void aDismissedGroupLeavesTheListAndItsStudentsInNoGroup() throws Exception {
        String puid = CourseJobs.signIn("13800000641");
        Map<String, Object> course = CourseJobs.course("Geology", "Wang", puid);
        Map<String, Object> clazz = CourseJobs.clazz(course, "Class 3C");
        Map<String, Object> lab = StandinServer.store().table("classGroups").insert(Json.obj("clazzId", clazz.get("id"), "groupName", "Rock group"));
        StandinServer.store().table("classGroups").insert(Json.obj("clazzId", clazz.get("id"), "groupName", "Sand group"));
        Map<String, Object> li = CourseJobs.member(clazz, "2641", "Li Lei");
        StandinServer.store().table("clazzMembers").update(li.get("id"), Json.obj("groupId", lab.get("id")));

        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ClassGroupListActivity.start(page, String.valueOf(clazz.get("id")), String.valueOf(course.get("id")), "Geology"); // OpenClassManagerHandler
        Activity groups = Robolectric.buildActivity(ClassGroupListActivity.class, shadowOf(page).getNextStartedActivity()).setup().visible().get();
        ViewGroup list = groups.findViewById(R.id.rv_group);
        ResourceScreens.awaitShown(() -> ResourceScreens.row(list, "Rock group") != null);

        ((ViewGroup) ResourceScreens.row(list, "Rock group").findViewById(R.id.swipe_right)).getChildAt(1).performClick(); // Dismiss
        ((CustomerDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        ResourceScreens.awaitShown(() -> ResourceScreens.row(list, "Rock group") == null && ResourceScreens.row(list, "Sand group") != null);
        assertNull(StandinServer.store().table("classGroups").get(lab.get("id")));
        assertEquals("0", String.valueOf(StandinServer.store().table("clazzMembers").get(li.get("id")).get("groupId")));
    }
}
