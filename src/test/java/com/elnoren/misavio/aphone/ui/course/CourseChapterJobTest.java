/*
 * Drives the chapter search screen and the chapter editor against StandinServer, which runs once
 * for the whole class. Each test posts a sticky CourseClazzHolder with course(), and the activity
 * reads it when it is set up. clean removes sticky events after each test so the next test does
 * not see the previous course. The editor test clears the server store, moves a unit up, saves and
 * checks the single recorded chapterSort row.
 */
package com.elnoren.misavio.aphone.ui.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.mobile.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

import e.g.u.course.holder.CourseClazzHolder;
import standin.server.StandinServer;

/**
 * J29/J30: a course's chapters. A student searches the chapters and opens the one found; a teacher reorders the
 * units, and the new order reaches the course server.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseChapterJobTest {

    /**
     * One server serves every test in the class; each test clears the store it relies on.
     */
    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @After
    public void clean() {
        // Sticky events stay in the default bus across tests in the same JVM until they are
        // removed.
        EventBus.getDefault().removeAllStickyEvents();
    }

    private static Knowledge chapter(String id, String label, String name, int layer, String parent) {
        Knowledge k = new Knowledge();
        k.id = id;
        k.label = label;
        k.name = name;
        k.layer = layer;
        k.parentnodeid = parent;
        return k;
    }

    /**
     * Two units, u1 and u2, at layer 1 under parent "0"; chapters k11 and k12 at layer 2 under u1.
     */
    private static Course course() {
        Course course = new Course();
        course.id = "c1";
        course.chapterList.add(chapter("u1", "1", "Cells", 1, "0"));
        course.chapterList.add(chapter("k11", "1.1", "Membranes", 2, "u1"));
        course.chapterList.add(chapter("k12", "1.2", "Nucleus", 2, "u1"));
        course.chapterList.add(chapter("u2", "2", "Tissues", 1, "0"));
        return course;
    }

    @Test
    public void searchFindsChaptersByNumberOrNameAndReturnsTheChosenOne() {
        EventBus.getDefault().postSticky(new CourseClazzHolder(course()));
        ActivityController<KnowLedgeSearchActivity> controller = Robolectric.buildActivity(KnowLedgeSearchActivity.class).setup();
        KnowLedgeSearchActivity activity = controller.get();

        ((EditText) activity.findViewById(R.id.et_knowledge_keyword)).setText("nucl");
        // The count is checked right after setText, so the search list must update while the text
        // is typed, with no looper idling.
        ListView list = activity.findViewById(R.id.lv_knowledge_result);
        assertEquals(1, list.getAdapter().getCount());
        ((EditText) activity.findViewById(R.id.et_knowledge_keyword)).setText("1.");
        // "1." matches the labels 1.1 and 1.2 but not the unit label "1", so 2 rows.
        assertEquals(2, list.getAdapter().getCount());

        // Row 1 of the "1." results is k12. The click sets RESULT_OK with the Knowledge in the
        // "knowledge" extra and closes the screen.
        shadowOf(list).performItemClick(1);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Knowledge chosen = (Knowledge) shadow.getResultIntent().getSerializableExtra("knowledge");
        assertEquals("k12", chosen.id);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unitsMoveOnlyAmongUnitsAndTheSavedOrderReachesTheServer() throws Exception {
        StandinServer.store().clear();
        Course course = course();
        EventBus.getDefault().postSticky(new CourseClazzHolder(course));
        Intent intent = new Intent().putExtra("sortMode", TeacherCourseKnowledgeEditorActivity.SORT_UNITS);
        TeacherCourseKnowledgeEditorActivity activity =
                Robolectric.buildActivity(TeacherCourseKnowledgeEditorActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_editor_chapters);
        // In SORT_UNITS mode only the two layer-1 units are listed; the chapters are hidden.
        assertEquals(2, list.getAdapter().getCount());

        // move unit 2 above unit 1, then save
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_sort_up).performClick();
        // Pressing up on row 1 swaps the units, so u2 now comes first.
        assertEquals("u2", ((Knowledge) list.getAdapter().getItem(0)).id);
        activity.findViewById(R.id.tv_editor_save).performClick();
        // The save goes to the server asynchronously, and the screen finishes only after that, so
        // the test waits for the finish.
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Exactly one sort request is recorded. Its data lists u2 before u1 and holds no chapter
        // ids, because only the units were sent.
        List<Map<String, Object>> saved = StandinServer.store().table("chapterSort").all();
        assertEquals(1, saved.size());
        String order = String.valueOf(saved.get(0).get("data"));
        assertTrue(order, order.indexOf("u2") < order.indexOf("u1"));
        assertFalse(order.contains("k11"));
    }
}
