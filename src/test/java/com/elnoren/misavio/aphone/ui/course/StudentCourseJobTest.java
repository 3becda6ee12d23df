package com.elnoren.misavio.aphone.ui.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.elnoren.mobile.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

import app.course.list.CourseJobs;
import app.course.list.HomeCourseFragment;
import app.search.ui.FragmentIntents;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A student opens a mirror course from the Home course list: the mirror's sign-in check lets the course page load its
 * activities, and the course is registered as the account's mirror course; the More tab's class members list the
 * course's teachers and assistants.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentCourseJobTest {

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
        assertNotNull(intent);
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    @Test
    public void aMirrorCourseOpensAndItsClassMembersListTheTeachers() throws Exception {
        String puid = CourseJobs.signIn("13800000062");
        Map<String, Object> biology = CourseJobs.course("Biology", "Zhang", "8001");
        StandinServer.store().table("courses").update(biology.get("id"), Json.obj("isMirror", 1));
        Map<String, Object> clazz = CourseJobs.clazz(biology, "Class A");
        CourseJobs.member(clazz, puid, "Li");
        CourseJobs.active(clazz, "Quiz on cells", 1);
        StandinServer.store().table("courseTeachers").insert(Json.obj("courseId", biology.get("id"), "puid", "8101",
                "personName", "Chen", "memberType", 1));
        StandinServer.store().table("courseTeachers").insert(Json.obj("courseId", biology.get("id"), "puid", "8102",
                "personName", "Sun", "memberType", 2));

        FragmentActivity hub = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentIntents.startFragment(hub, new Intent(hub, HomeCourseFragment.class).putExtra("toolBar", 2));
        Activity home = open(shadowOf(hub).getNextStartedActivity());
        CourseJobs.clickable(CourseJobs.awaitShown(home, "Biology")).performClick();
        Activity coursePage = open(shadowOf(home).getNextStartedActivity());
        CourseJobs.awaitShown(coursePage, "Quiz on cells");
        // the page sends the mirror course beside the loads of its tabs, so it may reach the server after they show
        await(() -> StandinServer.store().table("mirrorCourses").findOne("courseId", String.valueOf(biology.get("id"))) != null);
        Map<String, Object> mirror = StandinServer.store().table("mirrorCourses").findOne("courseId", String.valueOf(biology.get("id")));
        assertNotNull(mirror);
        assertEquals(puid, mirror.get("uid"));
        assertEquals(String.valueOf(clazz.get("id")), mirror.get("clazzIds"));

        CourseJobs.clickable(CourseJobs.awaitShown(coursePage, coursePage.getString(R.string.student_course_detail))).performClick();
        ViewPager pager = coursePage.findViewById(R.id.vp_course);
        for (int i = 0; i < 50 && pager.getScrollX() != pager.getCurrentItem() * pager.getWidth(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pager.computeScroll(); // the pager scrolls to the tab's page as frames are drawn; Robolectric draws none
        }
        CourseJobs.awaitShown(coursePage, coursePage.getString(R.string.more_entry_class_member)).performClick();
        Activity members = open(shadowOf(coursePage).getNextStartedActivity());
        CourseJobs.awaitShown(members, "Zhang");
        CourseJobs.awaitShown(members, "Chen");
        CourseJobs.awaitShown(members, "Sun");
    }
}
