package com.elnoren.mobile.misavio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

import app.course.list.CourseJobs;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A teacher's class activities (ClassTaskActivity, as the course page opens it): Move files an activity under a group
 * of the course, Delete removes it; both are kept by the course server and the list reloads without it.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassTaskJobTest {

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
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** Taps the button of the activity row's swipe menu that shows that text. */
    private static void tapMenu(Activity tasks, int text) {
        ArrayList<View> menu = new ArrayList<>();
        tasks.getWindow().getDecorView().findViewsWithText(menu, tasks.getString(text), View.FIND_VIEWS_WITH_TEXT);
        View button = menu.get(0);
        while (!button.hasOnClickListeners()) {
            button = (View) button.getParent();
        }
        button.performClick();
    }

    @Test
    public void anActivityIsMovedToAGroupAndThenDeleted() throws Exception {
        String puid = CourseJobs.signIn("13800000162");
        Map<String, Object> biology = CourseJobs.course("Biology", "Wang", puid);
        Map<String, Object> classA = CourseJobs.clazz(biology, "Class A");
        Map<String, Object> lab = StandinServer.store().table("missionGroups").insert(Json.obj("courseId", biology.get("id"), "name", "Lab work"));
        Map<String, Object> quiz = CourseJobs.active(classA, "Quiz on cells", 1);
        Clazz clazz = new Clazz();
        clazz.id = String.valueOf(classA.get("id"));
        clazz.name = "Class A";
        FragmentActivity coursePage = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ClassTaskActivity.startClassTaskWithName(coursePage, clazz, String.valueOf(biology.get("id")), "Biology", 0);
        Activity tasks = open(shadowOf(coursePage).getNextStartedActivity());
        CourseJobs.awaitShown(tasks, "Quiz on cells");

        Thread.sleep(600); // the swipe menu drops a tap within 500 ms of the last one (wall clock)
        tapMenu(tasks, R.string.common_move);
        Activity groups = open(shadowOf(tasks).getNextStartedActivity());
        CourseJobs.clickable(CourseJobs.awaitShown(groups, "Lab work")).performClick();
        await(groups::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(groups).getResultCode());
        assertEquals(String.valueOf(lab.get("id")), String.valueOf(StandinServer.store().table("courseActives").get(quiz.get("id")).get("groupId")));

        Thread.sleep(600);
        tapMenu(tasks, R.string.common_delete);
        await(() -> ShadowDialog.getLatestDialog() instanceof CustomerDialog && ShadowDialog.getLatestDialog().isShowing());
        ((CustomerDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        await(() -> StandinServer.store().table("courseActives").get(quiz.get("id")) == null);
        await(() -> !CourseJobs.shownTexts(tasks).contains("Quiz on cells"));
        assertFalse(CourseJobs.shownTexts(tasks).contains("Quiz on cells"));
    }

    /** A started discussion whose extra info names its group but no topic says the id is missing when tapped. */
    @Test
    public void aDiscussionWithoutItsTopicIdSaysSoWhenTapped() throws Exception {
        String puid = CourseJobs.signIn("13800000163");
        Map<String, Object> biology = CourseJobs.course("Biology", "Wang", puid);
        Map<String, Object> classA = CourseJobs.clazz(biology, "Class A");
        StandinServer.store().table("courseActives").insert(Json.obj("courseId", classA.get("courseId"),
                "clazzId", classA.get("id"), "nameOne", "Talk on cells", "nameTwo", "", "activeType", 5, "status", 1,
                "extraInfo", "{\"groupId\":\"71\"}"));
        Clazz clazz = new Clazz();
        clazz.id = String.valueOf(classA.get("id"));
        clazz.name = "Class A";
        FragmentActivity coursePage = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ClassTaskActivity.startClassTaskWithName(coursePage, clazz, String.valueOf(biology.get("id")), "Biology", 0);
        Activity tasks = open(shadowOf(coursePage).getNextStartedActivity());

        CourseJobs.clickable(CourseJobs.awaitShown(tasks, "Talk on cells")).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("小组id不能为空",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
        assertFalse(tasks.isFinishing());
    }
}
