package com.elnoren.mobile.misavio.ui;

import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Parcelable;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.misavio.ClassPPT;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;

import app.course.list.CourseJobs;
import standin.server.Json;
import standin.server.StandinServer;

/** Moving a lesson PPT lists the course's courseware folders to move it to. */
@RunWith(RobolectricTestRunner.class)
public class PptFolderJobTest {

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
        CourseJobs.signIn("13800000034");
    }

    @Test
    public void theMoveListsTheCoursewareFoldersOfTheCourse() throws Exception {
        Map<String, Object> biology = CourseJobs.course("Biology", "Wang", "8001");
        StandinServer.store().table("coursePpts").insert(Json.obj("courseId", biology.get("id"), "aid", 501, "paid", 0,
                "title", "Unit 1 slides", "type", 4));
        StandinServer.store().table("coursePpts").insert(Json.obj("courseId", biology.get("id"), "aid", 502, "paid", 0,
                "title", "Cells.ppt", "type", 1));

        Course course = new Course();
        course.id = String.valueOf(biology.get("id"));
        ClassPPT slides = new ClassPPT();
        slides.setAid(502);
        slides.setTitle("Cells.ppt");
        ArrayList<ClassPPT> moving = new ArrayList<>();
        moving.add(slides);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PptFolderListActivity.class)
                .putExtra("course", (Parcelable) course).putParcelableArrayListExtra("moveList", moving);
        PptFolderListActivity screen = Robolectric.buildActivity(PptFolderListActivity.class, intent).setup().get();
        CourseJobs.awaitShown(screen, "Unit 1 slides");
        assertFalse(CourseJobs.shownTexts(screen).contains("Cells.ppt"));
    }
}
