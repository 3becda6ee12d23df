package app.course.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.elnoren.misavio.aphone.ui.course.StudentCourseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.misavio.ViewAttachmentCourse;
import com.elnoren.mobile.resource.CourseFolderCreatorActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.search.ui.FragmentIntents;
import json.JsonParser;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A student's Home course list shows the classes the account is in (as the course server has them), and a class
 * opens its course page with the class's activities; a folder made there is listed.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCourseJobTest {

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
        puid = CourseJobs.signIn("13800000029");
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    @Test
    public void theClassOfTheStudentOpensWithItsActivities() throws Exception {
        Map<String, Object> biology = CourseJobs.course("Biology", "Zhang", "8001");
        Map<String, Object> classA = CourseJobs.clazz(biology, "Class A");
        CourseJobs.member(classA, puid, "Li");
        CourseJobs.active(classA, "Quiz on cells", 1);
        Map<String, Object> classB = CourseJobs.clazz(CourseJobs.course("History", "Zhao", "8002"), "Class B");
        CourseJobs.member(classB, "9999", "Someone else");

        FragmentActivity hub = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentIntents.startFragment(hub, new Intent(hub, HomeCourseFragment.class).putExtra("toolBar", 2));
        Activity home = open(shadowOf(hub).getNextStartedActivity());
        CourseJobs.clickable(CourseJobs.awaitShown(home, "Biology")).performClick();
        assertFalse(CourseJobs.shownTexts(home).contains("History"));

        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(StudentCourseActivity.class.getName(), opened.getComponent().getClassName());
        Activity course = open(opened);
        CourseJobs.awaitShown(course, "Quiz on cells");
    }

    /**
     * A course forwarded in a chat, opened by a student who is not in its class, shows the course's chapters under a
     * banner that says so.
     */
    @Test
    public void aForwardedCourseShowsItsChaptersToAStudentNotInTheClass() throws Exception {
        Map<String, Object> physics = CourseJobs.course("Physics", "Wang", "8003");
        Map<String, Object> classC = CourseJobs.clazz(physics, "Class C");
        StandinServer.store().table("courseChapters").insert(Json.obj("courseId", physics.get("id"), "name", "Motion and force",
                "label", "1", "layer", 1, "parentnodeid", "0"));
        Attachment forwarded = JsonParser.getInstance().fromJson(Json.write(Json.obj("attachmentType", 17, "att_course",
                Json.obj("courseName", "Physics", "knowledgeLabel", "Physics", "forwardCourse", Json.obj("id", classC.get("id"),
                        "course", Json.obj("data", Json.list(Json.obj("id", physics.get("id"), "name", "Physics", "teacherfactor", "Wang"))))))),
                Attachment.class);

        FragmentActivity chat = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewAttachmentCourse shown = new ViewAttachmentCourse(chat);
        chat.setContentView(shown);
        shown.setAttachment(forwarded, true);
        CourseJobs.clickable(CourseJobs.awaitShown(chat, "Physics")).performClick();

        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(StudentCourseActivity.class.getName(), opened.getComponent().getClassName());
        Activity page = open(opened);
        CourseJobs.awaitShown(page, "Motion and force");
        CourseJobs.awaitShown(page, "You are not in a class of this course; you can browse its chapters");
    }

    /** A folder made from the Home course list's new-folder page is listed there. */
    @Test
    public void aNewFolderIsListedOnTheHomeCourseList() throws Exception {
        Activity creator = open(new Intent(RuntimeEnvironment.getApplication(), CourseFolderCreatorActivity.class)
                .putExtra("operation", CourseFolderCreatorActivity.CREATE));
        ((EditText) creator.findViewById(R.id.et_name)).setText("Year one");
        creator.findViewById(R.id.btnRight).performClick();
        await(creator::isFinishing);
        assertEquals(puid, String.valueOf(StandinServer.store().table("courseFolders").findOne("name", "Year one").get("puid")));

        FragmentActivity hub = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentIntents.startFragment(hub, new Intent(hub, HomeCourseFragment.class).putExtra("toolBar", 2));
        CourseJobs.awaitShown(open(shadowOf(hub).getNextStartedActivity()), "Year one");
    }
}
