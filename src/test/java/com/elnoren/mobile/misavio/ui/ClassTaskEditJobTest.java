package com.elnoren.mobile.misavio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.course.list.CourseJobs;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * The activity editor (EditTaskActivity, as a class's activity list opens it): "Sort" on a not started activity,
 * one dragged above another and back keeps the new order; a long press on a group, one group dragged below another
 * and Done keeps the groups' order. Both are kept by the course server.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassTaskEditJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Test
    public void activitiesAndGroupsAreDraggedIntoANewOrder() throws Exception {
        String puid = CourseJobs.signIn("13800000620");
        Map<String, Object> biology = CourseJobs.course("Biology", "Wang", puid);
        Map<String, Object> classA = CourseJobs.clazz(biology, "Class A");
        Map<String, Object> lab = StandinServer.store().table("missionGroups").insert(Json.obj("courseId", biology.get("id"), "name", "Lab work"));
        Map<String, Object> reading = StandinServer.store().table("missionGroups").insert(Json.obj("courseId", biology.get("id"), "name", "Reading"));
        Map<String, Object> quiz = CourseJobs.active(classA, "Quiz on cells", 0);
        Map<String, Object> essay = CourseJobs.active(classA, "Essay on cells", 0);
        StandinServer.store().table("courseActives").update(CourseJobs.active(classA, "Microscope", 0).get("id"), Json.obj("groupId", lab.get("id")));
        StandinServer.store().table("courseActives").update(CourseJobs.active(classA, "Chapter two", 0).get("id"), Json.obj("groupId", reading.get("id")));
        Clazz clazz = new Clazz();
        clazz.id = String.valueOf(classA.get("id"));
        clazz.name = "Class A";
        FragmentActivity coursePage = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ClassTaskActivity.startClassTaskWithName(coursePage, clazz, String.valueOf(biology.get("id")), "Biology", 0);
        Activity tasks = open(shadowOf(coursePage).getNextStartedActivity());
        CourseJobs.awaitShown(tasks, "Essay on cells");

        Thread.sleep(600); // the swipe menu drops a tap within 500 ms of the last one (wall clock)
        tapMenu(tasks, R.string.sort);
        Intent toEditor = shadowOf(tasks).getNextStartedActivity();
        EditTaskActivity editor = (EditTaskActivity) open(toEditor);
        RecyclerView rows = listOf(CourseJobs.awaitShown(editor, "Essay on cells"));
        drag(rows, row(rows, "Essay on cells"), R.id.iv_task_edit_drag, row(rows, "Quiz on cells"));
        editor.leftButton.performClick(); // back saves the order
        await(editor::isFinishing);
        assertTrue(sortOf("courseActives", essay) < sortOf("courseActives", quiz));
        shadowOf(tasks).receiveResult(toEditor, shadowOf(editor).getResultCode(), null);
        await(() -> CourseJobs.shownTexts(tasks).indexOf("Essay on cells") < CourseJobs.shownTexts(tasks).indexOf("Quiz on cells"));

        View group = CourseJobs.awaitShown(tasks, "Lab work");
        while (!group.isLongClickable()) {
            group = (View) group.getParent();
        }
        group.performLongClick();
        Intent toGroups = shadowOf(tasks).getNextStartedActivity();
        EditTaskActivity groups = (EditTaskActivity) open(toGroups);
        rows = listOf(CourseJobs.awaitShown(groups, "Reading"));
        drag(rows, row(rows, "Lab work"), R.id.iv_sort, row(rows, "Reading"));
        groups.rightButton.performClick(); // Done
        await(groups::isFinishing);
        assertTrue(sortOf("missionGroups", reading) < sortOf("missionGroups", lab));
        shadowOf(tasks).receiveResult(toGroups, shadowOf(groups).getResultCode(), null);
        await(() -> { // the list shows Reading where Lab work was, Lab work below it
            List<String> shown = CourseJobs.shownTexts(tasks);
            return shown.contains("Reading") && (!shown.contains("Lab work") || shown.indexOf("Reading") < shown.indexOf("Lab work"));
        });
    }

    /** The place the server keeps for that row. */
    private static int sortOf(String table, Map<String, Object> row) {
        return ((Number) StandinServer.store().table(table).get(row.get("id")).get("sort")).intValue();
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** Taps the button of the first row's swipe menu that shows that text. */
    private static void tapMenu(Activity tasks, int text) {
        ArrayList<View> menu = new ArrayList<>();
        tasks.getWindow().getDecorView().findViewsWithText(menu, tasks.getString(text), View.FIND_VIEWS_WITH_TEXT);
        View button = menu.get(0);
        while (!button.hasOnClickListeners()) {
            button = (View) button.getParent();
        }
        button.performClick();
    }

    /** The list that shows that text. */
    private static RecyclerView listOf(View text) {
        View v = text;
        while (!(v instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return (RecyclerView) v;
    }

    /** The list's row that shows that text. */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** A finger on the row's handle, moved onto the target row and lifted, as the list's drag sees it. */
    private static void drag(RecyclerView list, View row, int handle, View target) {
        View grip = row.findViewById(handle);
        int[] at = new int[2];
        int[] origin = new int[2];
        grip.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + grip.getWidth() / 2f;
        float y = at[1] - origin[1] + grip.getHeight() / 2f;
        float dy = target.getTop() - row.getTop() + (target.getTop() > row.getTop() ? 2 : -2);
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 4; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * step, MotionEvent.ACTION_MOVE, x, y + dy * step / 4, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the row settles into its place
    }
}
