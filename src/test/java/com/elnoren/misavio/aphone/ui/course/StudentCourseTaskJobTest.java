package com.elnoren.misavio.aphone.ui.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.chat.ui.CourseChatActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import app.course.list.CourseJobs;
import app.course.list.HomeCourseFragment;
import app.search.ui.FragmentIntents;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A student's course page (from the Home course list), tasks tab: the class group's discussion row shows its newest
 * topic and how many are new, and a live-chat task under way opens the class chat for a student who is in it.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentCourseTaskJobTest {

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
    public void theTasksTabShowsTheNewestTopicAndALiveChatTaskOpensTheClassChat() throws Exception {
        String puid = CourseJobs.signIn("13800000622");
        Map<String, Object> biology = CourseJobs.course("Biology", "Zhang", "8001");
        Map<String, Object> classA = CourseJobs.clazz(biology, "Class A");
        Map<String, Object> chat = StandinServer.store().table("chatGroups").insert(Json.obj("owner", "8001", "groupname", "Class A",
                "members", Json.list("8001", puid), "desc", ""));
        String chatId = String.valueOf(chat.get("id"));
        StandinServer.store().table("clazzes").update(classA.get("id"), Json.obj("chatid", chatId, "bbsid", "bbs-class-a"));
        CourseJobs.member(classA, puid, "Li");
        StandinServer.store().table("topics").insert(Json.obj("bbsid", "bbs-class-a", "title", "Homework for Friday",
                "createrId", "8001", "createrName", "Zhang"));
        StandinServer.store().table("courseActives").insert(Json.obj("courseId", biology.get("id"), "clazzId", classA.get("id"),
                "nameOne", "Live lesson on cells", "nameTwo", "", "activeType", 27, "status", 1,
                "extraInfo", Json.write(Json.obj("chatId", chatId))));

        FragmentActivity hub = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentIntents.startFragment(hub, new Intent(hub, HomeCourseFragment.class).putExtra("toolBar", 2));
        Activity home = open(shadowOf(hub).getNextStartedActivity());
        CourseJobs.clickable(CourseJobs.awaitShown(home, "Biology")).performClick();
        Activity coursePage = open(shadowOf(home).getNextStartedActivity());
        CourseJobs.awaitShown(coursePage, "Zhang:Homework for Friday");
        CourseJobs.awaitShown(coursePage, "[1条新话题]");

        CourseJobs.clickable(CourseJobs.awaitShown(coursePage, "Live lesson on cells")).performClick();
        await(() -> shadowOf(coursePage).peekNextStartedActivity() != null);
        Intent opened = shadowOf(coursePage).getNextStartedActivity();
        assertEquals(CourseChatActivity.class.getName(), opened.getComponent().getClassName());
    }
}
