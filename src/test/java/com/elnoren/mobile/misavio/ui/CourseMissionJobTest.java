package com.elnoren.mobile.misavio.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.android.common.utils.CommonUtils;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.viewmodel.TeacherUnitCourseViewModel;
import com.fanzhou.widget.ViewSwipeListItem;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.chat.adapter.MissionListFragment;
import app.chat.course.viewer.HomeworkListFragment;
import app.course.list.CourseJobs;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A teacher's course task screen lists the activities of the teacher's classes; a student's homework list shows
 * the homework of the student's classes.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseMissionJobTest {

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
        puid = CourseJobs.signIn("13800000033");
    }

    /** The course task screen of the course "Biology", as its course page opens it. */
    private static CourseMissionActivity openTasks(Map<String, Object> biology) {
        Course course = new Course();
        course.id = String.valueOf(biology.get("id"));
        course.name = "Biology";
        Bundle extras = new Bundle();
        extras.putParcelable("course", course);
        CourseMissionActivity screen = Robolectric.buildActivity(CourseMissionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CourseMissionActivity.class).putExtras(extras)).setup().get();
        return screen;
    }

    @Test
    public void theCourseTaskScreenListsTheActivities() throws Exception {
        Map<String, Object> biology = CourseJobs.course("Biology", "Wang", puid);
        Map<String, Object> classA = CourseJobs.clazz(biology, "Class A");
        CourseJobs.active(classA, "Sign in for week 3", 1);
        CourseJobs.active(CourseJobs.clazz(CourseJobs.course("History", "Zhao", "8002"), "Class B"), "Not mine", 1);

        CourseMissionActivity screen = openTasks(biology);
        CourseJobs.awaitShown(screen, "Sign in for week 3");
        assertFalse(CourseJobs.shownTexts(screen).contains("Not mine"));
    }

    /** A live activity whose live has ended and may not be watched again says so when tapped. */
    @Test
    public void anEndedLiveWithoutReplaySaysSoWhenTapped() throws Exception {
        Map<String, Object> biology = CourseJobs.course("Biology", "Wang", puid);
        Map<String, Object> live = CourseJobs.active(CourseJobs.clazz(biology, "Class A"), "Cells live", 1);
        StandinServer.store().table("courseActives").update(live.get("id"), Json.obj("activeType", 17,
                "description", Json.obj("streamName", "m18", "vdoid", "v18")));
        StandinServer.store().table("lives").insert(Json.obj("streamName", "m18", "vdoid", "v18", "liveId", "18",
                "livestatus", 4, "ifreview", 1));

        CourseMissionActivity screen = openTasks(biology);
        View row = CourseJobs.awaitShown(screen, "Cells live");
        ListView list = ((MissionListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.flMission)).listView;
        int position = list.getPositionForView(row);
        Thread.sleep(CommonUtils.FAST_CLICK_INTERVAL);  // the list drops a tap within 500 ms of the last one
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ArrayList<View> said = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(said, "此直播不支持回看", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(said.isEmpty());
    }

    /** A class's activities (ClassTaskActivity, as the course page opens it); Move on one lists the course's groups. */
    @Test
    public void aClassListsItsActivitiesAndMoveOffersTheGroups() throws Exception {
        Map<String, Object> biology = CourseJobs.course("Biology", "Wang", puid);
        Map<String, Object> classA = CourseJobs.clazz(biology, "Class A");
        StandinServer.store().table("missionGroups").insert(Json.obj("courseId", biology.get("id"), "name", "Lab work"));
        CourseJobs.active(classA, "Quiz on cells", 1);
        CourseJobs.active(CourseJobs.clazz(biology, "Class B"), "Not this class", 1);
        Clazz clazz = new Clazz();
        clazz.id = String.valueOf(classA.get("id"));
        clazz.name = "Class A";
        FragmentActivity coursePage = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ClassTaskActivity.startClassTaskWithName(coursePage, clazz, String.valueOf(biology.get("id")), "Biology", 0);
        Activity tasks = open(shadowOf(coursePage).getNextStartedActivity());
        CourseJobs.awaitShown(tasks, "Quiz on cells");
        assertFalse(CourseJobs.shownTexts(tasks).contains("Not this class"));
        ArrayList<View> menu = new ArrayList<>();
        tasks.getWindow().getDecorView().findViewsWithText(menu, tasks.getString(R.string.common_move), View.FIND_VIEWS_WITH_TEXT);
        View move = menu.get(0);
        while (!move.hasOnClickListeners()) {
            move = (View) move.getParent();
        }
        move.performClick(); // the row's swipe menu
        CourseJobs.awaitShown(open(shadowOf(tasks).getNextStartedActivity()), "Lab work");
    }

    /** A class row of the teacher's unit page (TeacherUnitCourseViewModel.openClazz) shows the class's activities. */
    @Test
    public void theClassPageShowsTheClassActivities() throws Exception {
        Map<String, Object> biology = CourseJobs.course("Biology", "Wang", puid);
        Map<String, Object> classA = CourseJobs.clazz(biology, "Class A");
        CourseJobs.active(classA, "Sign in for week 4", 1);
        Course course = new Course();
        course.id = String.valueOf(biology.get("id"));
        course.name = "Biology";
        course.role = 1;
        Clazz clazz = new Clazz();
        clazz.id = String.valueOf(classA.get("id"));
        clazz.name = "Class A";
        FragmentActivity unitPage = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TeacherUnitCourseViewModel viewModel = ViewModelProviders.of(unitPage).get(TeacherUnitCourseViewModel.class);
        viewModel.setCourse(course);
        viewModel.openClazz(unitPage, clazz);
        CourseJobs.awaitShown(open(shadowOf(unitPage).getNextStartedActivity()), "Sign in for week 4");
    }

    @Test
    public void theHomeworkListShowsTheHomeworkOfTheStudentsClasses() throws Exception {
        Map<String, Object> classA = CourseJobs.clazz(CourseJobs.course("Biology", "Wang", "8001"), "Class A");
        CourseJobs.member(classA, puid, "Li");
        StandinServer.store().table("homeworks").insert(Json.obj("classid", classA.get("id"), "courseId", classA.get("courseId"),
                "title", "Essay on cells", "coursename", "Biology", "workType", HomeworkListFragment.workType, "status", 2));

        HomeworkListActivity screen = Robolectric.buildActivity(HomeworkListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeworkListActivity.class)
                        .putExtra("type", HomeworkListFragment.workType)).setup().get();
        CourseJobs.awaitShown(screen, "Essay on cells");
    }

    @Test
    public void theHomeworkRowsShowTheTitleAndHideTheirMenu() throws Exception {
        Map<String, Object> classA = CourseJobs.clazz(CourseJobs.course("Biology", "Wang", "8001"), "Class A");
        CourseJobs.member(classA, puid, "Li");
        StandinServer.store().table("homeworks").insert(Json.obj("classid", classA.get("id"), "courseId", classA.get("courseId"),
                "title", "Lab report", "coursename", "Biology", "workType", HomeworkListFragment.workType, "status", 0));

        HomeworkListActivity screen = Robolectric.buildActivity(HomeworkListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeworkListActivity.class)
                        .putExtra("type", HomeworkListFragment.workType)).setup().get();
        View row = CourseJobs.awaitShown(screen, "Lab report"); // laid out with a width
        List<String> shown = CourseJobs.shownTexts(screen);
        assertFalse(shown.toString(), shown.contains("Remove") || shown.contains("Delete"));
        while (!(row instanceof ViewSwipeListItem)) {
            row = (View) row.getParent();
        }
        ((ViewSwipeListItem) row).open(); // as a slide left leaves it
        shown = CourseJobs.shownTexts(screen);
        assertTrue(shown.toString(), shown.contains("Delete"));
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }
}
