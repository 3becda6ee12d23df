package com.elnoren.mobile.misavio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.CourseQrCodeActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.fanzhou.ui.WebClient;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.course.list.CourseJobs;
import app.course.list.CourseListFragment2;
import app.study.mobile.webapp.ProtocolRegistry;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

/** Course screens opened from pages and the course list. */
@RunWith(RobolectricTestRunner.class)
public class CourseExtraJobTest {
    private String puid;
    private FragmentActivity page;
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void signIn() throws Exception {
        puid = CourseJobs.signIn("13800000054");
        page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // a page's bridge drops a call within its fast-click interval
    }

    /** Ends the screens a test started (their loaders, listeners and subscriptions go with them). */
    @After
    public void end() {
        for (ActivityController<? extends Activity> screen : started) {
            screen.pause().stop().destroy();
        }
    }

    private Intent fromPage(String protocol, Map<String, Object> msg) {
        new ProtocolRegistry().getProtocol(protocol, page, new WebClient(new WebView(page))).execute(Json.write(msg));
        return shadowOf(page).getNextStartedActivity();
    }

    private static Map<String, Object> chapter(Map<String, Object> course, String name, int layer, Object parent) {
        return StandinServer.store().table("courseChapters").insert(Json.obj("courseId", course.get("id"), "name", name,
                "label", "1", "layer", layer, "parentnodeid", parent));
    }

    /** Item 9: a page's chapter picker (CLIENT_LESSON_CHOOSECHPATER) lists the course's chapters. */
    @Test
    public void theChapterPickerListsTheCourseChapters() throws Exception {
        Map<String, Object> biology = CourseJobs.course("Biology", "Wang", puid);
        Map<String, Object> cells = chapter(biology, "Cells", 1, "0");
        chapter(biology, "Membranes", 2, cells.get("id"));
        chapter(CourseJobs.course("Physics", "Li", puid), "Not this course", 1, "0");
        Intent opened = fromPage("CLIENT_LESSON_CHOOSECHPATER", Json.obj("courseId", String.valueOf(biology.get("id")),
                "courseTitle", "Biology"));
        assertEquals(CourseChapterSelectorActivity.class.getName(), opened.getComponent().getClassName());
        Activity picker = open(opened);
        CourseJobs.awaitShown(picker, "Membranes");
        CourseJobs.awaitShown(picker, "Cells");
        assertFalse(CourseJobs.shownTexts(picker).contains("Not this course"));
    }

    /** The account's course list, as Me's "my courses" opens it (ContainerFragmentActivity with CourseListFragment2). */
    private Activity myCourses() throws Exception {
        Bundle args = new Bundle();
        args.putInt("toolBar", 1);
        args.putInt("mode", 0x00006930);
        return open(new Intent(RuntimeEnvironment.getApplication(), ContainerFragmentActivity.class)
                .putExtra("class", CourseListFragment2.class.getName()).putExtra("data", args));
    }

    /** Starts the screen the intent names, as Android does; @After ends it. */
    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws Exception {
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        started.add(0, screen);
        return screen.get();
    }

    /** Item 11: the course list's footer (CourseListFragment2, all courses) opens the ended courses: the filed classes. */
    @Test
    public void theEndedCoursesListTheFiledClasses() throws Exception {
        Map<String, Object> filed = CourseJobs.clazz(CourseJobs.course("Old Botany", "Wang", "8001"), "Class 2019");
        StandinServer.store().table("clazzes").update(filed.get("id"), Json.obj("isfiled", 1));
        CourseJobs.member(filed, puid, "Me");
        CourseJobs.course("Running Algebra", "Me", puid);
        Activity list = myCourses();
        CourseJobs.awaitShown(list, "Running Algebra");
        CourseJobs.clickable(CourseJobs.awaitShown(list, list.getString(R.string.course_all_list))).performClick();
        ListView filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvMenu);
        filter.performItemClick(null, 0, 0); // all courses
        CourseJobs.clickable(CourseJobs.awaitShown(list, list.getString(R.string.already_delete_courses))).performClick();
        Activity ended = open(shadowOf(list).getNextStartedActivity());
        CourseJobs.awaitShown(ended, "Old Botany");
        assertFalse(CourseJobs.shownTexts(ended).contains("Running Algebra"));
    }

    /** Item 16: the course list's editor (CourseListFragment2, long press; the courses one teaches) removes the chosen course. */
    @Test
    public void aRemovedCourseLeavesTheList() throws Exception {
        Map<String, Object> botany = CourseJobs.course("Botany", "Me", puid);
        CourseJobs.course("Algebra", "Me", puid);
        Activity list = myCourses();
        CourseJobs.awaitShown(list, "Algebra");
        View row = CourseJobs.awaitShown(list, "Algebra");
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick(); // the list's editor: the folder's courses to choose from
        Activity editor = open(shadowOf(list).getNextStartedActivity());
        ListView courses = editor.findViewById(R.id.lv_knowledge_result);
        for (int i = 0; i < courses.getAdapter().getCount(); i++) {
            courses.setItemChecked(i, "Botany".equals(courses.getAdapter().getItem(i)));
        }
        editor.findViewById(R.id.tv_knowledge_cancel).performClick();
        TestSession.await(editor::isFinishing);
        assertEquals(null, StandinServer.store().table("courses").get(botany.get("id")));
        assertEquals(1, StandinServer.store().table("courses").find("createrid", puid).size());
    }

    /** Item 12: a page's lesson plans (CLIENT_OPEN_TEACH_PLAN) list the teacher's plans of the course. */
    @Test
    public void theLessonPlansListTheTeachersPlans() throws Exception {
        Map<String, Object> biology = CourseJobs.course("Biology", "Wang", puid);
        StandinServer.store().table("teachPlans").insert(Json.obj("courseId", biology.get("id"), "uid", puid,
                "name", "Week 3 plan", "url", "https://mobilelearn.example/plan/3?a=1"));
        StandinServer.store().table("teachPlans").insert(Json.obj("courseId", biology.get("id"), "uid", "8001",
                "name", "Someone else's plan", "url", "https://mobilelearn.example/plan/4?a=1"));
        Intent opened = fromPage("CLIENT_OPEN_TEACH_PLAN", Json.obj("courseId", String.valueOf(biology.get("id")),
                "courseName", "Biology"));
        Activity plans = open(opened);
        CourseJobs.awaitShown(plans, "Week 3 plan");
        assertFalse(CourseJobs.shownTexts(plans).contains("Someone else's plan"));
    }

    /** Item 12: the lesson plans' add entry opens the plan editor for a new plan of this account's course. */
    @Test
    public void theLessonPlansAddEntryOpensTheEditorForANewPlan() throws Exception {
        Map<String, Object> biology = CourseJobs.course("Biology", "Wang", puid);
        StandinServer.store().table("teachPlans").insert(Json.obj("courseId", biology.get("id"), "uid", puid,
                "name", "Week 3 plan", "url", "https://mobilelearn.example/plan/3?a=1"));
        Activity plans = open(fromPage("CLIENT_OPEN_TEACH_PLAN", Json.obj("courseId", String.valueOf(biology.get("id")),
                "courseName", "Biology")));
        CourseJobs.awaitShown(plans, "Week 3 plan");
        plans.findViewById(R.id.add_lesson).performClick();
        WebViewerParams editor = shadowOf(plans).getNextStartedActivity().getParcelableExtra("webViewerParams");
        assertTrue(editor.getUrl(), editor.getUrl().contains("uid=" + puid + "&courseId=" + biology.get("id") + "&tpid=&"));
    }

    /** Item 15: a new course's invite page (CourseQrCodeActivity, as CreateCourseActivity.handleQrResult opens it) shows the class's code. */
    @Test
    public void aNewCoursesInvitePageShowsTheClassCode() throws Exception {
        Map<String, Object> made = CourseJobs.course("Chemistry", "Wang", puid);
        Map<String, Object> classOne = CourseJobs.clazz(made, "Class 1");
        StandinServer.store().table("clazzes").update(classOne.get("id"), Json.obj("inviteCode", "54151515"));
        CourseJobs.clazz(made, "Class 2");
        Course course = new Course();
        course.id = String.valueOf(made.get("id"));
        course.name = "Chemistry";
        Clazz clazz = new Clazz();
        clazz.id = String.valueOf(classOne.get("id"));
        clazz.name = "Class 1";
        course.clazzList.add(clazz);
        Resource resource = new Resource();
        resource.setCataid("100000002");
        resource.setKey("tea_" + course.id);
        resource.setContents(course);
        Activity page = open(new Intent(RuntimeEnvironment.getApplication(), CourseQrCodeActivity.class).putExtra("resource", resource));
        TestSession.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.invite_code_label, "54151515"),
                ((TextView) dialog.findViewById(R.id.tv_invite_code)).getText().toString());
        assertFalse(page.isFinishing());
    }

    /** Item 13: a page's timetable lesson (CLIENT_TEA_CURRICULUM_DETAIL) lists its class's activities. */
    @Test
    public void aTimetableLessonListsItsClassActivities() throws Exception {
        Map<String, Object> biology = CourseJobs.course("Biology", "Wang", puid);
        Map<String, Object> classA = CourseJobs.clazz(biology, "Class A");
        CourseJobs.active(classA, "Quiz on cells", 1);
        CourseJobs.active(CourseJobs.clazz(biology, "Class B"), "Not this class", 1);
        Intent opened = fromPage("CLIENT_TEA_CURRICULUM_DETAIL", Json.obj("courseId", String.valueOf(biology.get("id")),
                "courseName", "Biology", "classId", String.valueOf(classA.get("id")), "className", "Class A", "location", "Room 4"));
        Activity lesson = open(opened);
        CourseJobs.awaitShown(lesson, "Quiz on cells");
        assertFalse(lesson.isFinishing());
        assertFalse(CourseJobs.shownTexts(lesson).contains("Not this class"));
    }
}
