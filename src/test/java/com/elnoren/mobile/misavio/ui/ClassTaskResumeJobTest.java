package com.elnoren.mobile.misavio.ui;

import android.content.Intent;
import android.os.Parcelable;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.misavio.CourseAuthority;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import app.course.list.CourseJobs;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A teacher's class activities (ClassTaskActivity, as the course page's class row opens it) each time they show: the
 * class group's discussion row shows its newest topic and how many are new, and an activity opened under way is read
 * again from the course server when the teacher comes back, so what was changed meanwhile shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassTaskResumeJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Test
    public void theDiscussionRowShowsTheNewestTopicAndAnActivityIsReadAgainOnReturn() throws Exception {
        String puid = CourseJobs.signIn("13800000621");
        Map<String, Object> biology = CourseJobs.course("Biology", "Wang", puid);
        Map<String, Object> classA = CourseJobs.clazz(biology, "Class A");
        StandinServer.store().table("topics").insert(Json.obj("bbsid", "bbs-class-a", "title", "Why are leaves green",
                "createrId", "2051", "createrName", "Li Lei"));
        Map<String, Object> quiz = CourseJobs.active(classA, "Quiz on cells", 1);
        Course course = new Course();
        course.id = String.valueOf(biology.get("id"));
        course.name = "Biology";
        course.role = 1;
        Clazz clazz = new Clazz();
        clazz.id = String.valueOf(classA.get("id"));
        clazz.name = "Class A";
        clazz.bbsid = "bbs-class-a";
        CourseAuthority authority = new CourseAuthority();
        authority.setDiscuss(1);
        // TeacherCourseFragment.openClassTask
        ActivityController<ClassTaskActivity> page = Robolectric.buildActivity(ClassTaskActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClassTaskActivity.class).putExtra("clazz", (Parcelable) clazz)
                        .putExtra("course", (Parcelable) course).putExtra("courseAuthority", authority)).setup();
        ClassTaskActivity tasks = page.get();
        CourseJobs.awaitShown(tasks, "Li Lei:Why are leaves green");
        CourseJobs.awaitShown(tasks, "[1条新话题]");

        CourseJobs.clickable(CourseJobs.awaitShown(tasks, "Quiz on cells")).performClick();
        StandinServer.store().table("courseActives").update(quiz.get("id"), Json.obj("nameOne", "Quiz on cells and tissues"));
        page.pause().resume(); // back from the activity
        CourseJobs.awaitShown(tasks, "Quiz on cells and tissues");
    }
}
