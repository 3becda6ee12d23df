package com.elnoren.misavio.aphone.ui.course;

import static org.junit.Assert.assertEquals;
import static standin.TestSession.await;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import app.course.list.CourseJobs;
import standin.server.Json;
import standin.server.StandinServer;

/** A student's search of the course materials (ResourceDataSearchActivity): a material opened from it counts as read. */
@RunWith(RobolectricTestRunner.class)
public class ResourceSearchJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Test
    public void aMaterialOpenedFromTheSearchIsCountedAsRead() throws Exception {
        String puid = CourseJobs.signIn("13800000623");
        Map<String, Object> biology = CourseJobs.course("Biology", "Zhang", "8001");
        Map<String, Object> classA = CourseJobs.clazz(biology, "Class A");
        CourseJobs.member(classA, puid, "Li");
        StandinServer.store().table("courseData").insert(Json.obj("courseId", biology.get("id"), "rootId", "0",
                "dataName", "Leaf pictures", "cataid", "100000015", "dataId", "7001",
                "content", Json.write(Json.obj("resTitle", "Leaf pictures", "resUrl", "https://learn.example/leaf"))));
        CourseArgs args = new CourseArgs();
        args.setCourseId(String.valueOf(biology.get("id")));
        args.setClazzId(String.valueOf(classA.get("id")));
        args.setPersonId("p" + puid);
        args.setTeacher(false);
        // StudentCourseActivity.openSearch
        ResourceDataSearchActivity search = Robolectric.buildActivity(ResourceDataSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ResourceDataSearchActivity.class).putExtra("courseArgs", args)).setup().get();
        search.keywordInput.setText("Leaf");
        search.onEditorAction(search.keywordInput, EditorInfo.IME_ACTION_SEARCH, null);
        CourseJobs.clickable(CourseJobs.awaitShown(search, "Leaf pictures")).performClick();
        await(() -> !StandinServer.store().table("courseDataReads").all().isEmpty());
        List<Map<String, Object>> reads = StandinServer.store().table("courseDataReads").all();
        assertEquals(1, reads.size());
        assertEquals("7001", reads.get(0).get("dataId"));
        assertEquals(puid, reads.get(0).get("puid"));
    }
}
