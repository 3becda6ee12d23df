package com.elnoren.misavio.aphone.ui.course;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.ui.TeacherCourseActivity;
import com.elnoren.mobile.note.Note;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;

import app.course.list.CourseJobs;
import app.iclass.sync.TempDataCache;
import app.note.detail2.NoteListFragment;
import standin.server.Json;
import standin.server.StandinServer;
import standin.server.Store;

/**
 * A course's chapter list (TeacherCourseKnowledgeActivity, as the teacher's course page opens it, with the rights it
 * loaded): Import, Import notes and the notes picked in the note list become units of the course, which the reloaded
 * list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseChapterNotesJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    /** Taps the item of the popup shown last; the menus drop a tap within 500 ms of the last one (wall clock). */
    private static void tapInPopup(String text) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 1920); // the options list lays out its rows
        Thread.sleep(600);
        ListView menu = content.findViewById(R.id.lv_menu);
        if (menu != null) { // the toolbar's menu
            for (int i = 0; i < menu.getAdapter().getCount(); i++) {
                if (text.equals(menu.getAdapter().getItem(i))) {
                    menu.performItemClick(menu.getChildAt(i), i, i);
                }
            }
            return;
        }
        ArrayList<View> found = new ArrayList<>();
        content.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        CourseJobs.clickable(found.get(0)).performClick();
    }

    @Test
    public void importedNotesBecomeUnitsOfTheCourse() throws Exception {
        String puid = CourseJobs.signIn("13800000264");
        Map<String, Object> physics = CourseJobs.course("Physics", "Wang", puid);
        StandinServer.store().table("courseChapters").insert(Json.obj("courseId", physics.get("id"), "name", "Optics",
                "label", "1", "layer", 1, "parentnodeid", "0"));
        Course course = new Course(); // as the Home course list hands the teacher's course to its page
        course.id = String.valueOf(physics.get("id"));
        course.name = "Physics";
        course.createrid = puid;
        course.personid = puid;
        course.role = 1;
        Activity page = Robolectric.buildActivity(TeacherCourseActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TeacherCourseActivity.class).putExtra("course", (Parcelable) course)).setup().get();
        CourseJobs.clickable(CourseJobs.awaitShown(page, page.getString(R.string.course_chapter))).performClick();
        Activity chapters = Robolectric.buildActivity(TeacherCourseKnowledgeActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        CourseJobs.awaitShown(chapters, "Optics");

        ((CToolbar) chapters.findViewById(com.fanzhou.R.id.top_bar)).getRightAction().performClick();
        tapInPopup(chapters.getString(R.string.course_chapter_inport));
        tapInPopup(chapters.getString(R.string.import_notes));
        Intent picker = shadowOf(chapters).getNextStartedActivity();
        assertEquals(NoteListFragment.class.getName(), picker.getStringExtra("fragment"));

        // the note list hands back the notes picked, as its confirm does
        Note note = new Note();
        note.setCid("n77");
        note.setTitle("Lenses and mirrors");
        TempDataCache.getInstance().put("listSelected", new ArrayList<Parcelable>(java.util.Collections.singletonList(note)));
        shadowOf(chapters).receiveResult(picker, Activity.RESULT_OK, new Intent());
        CourseJobs.awaitShown(chapters, "Lenses and mirrors");
        await(() -> StandinServer.store().table("courseChapters").where(c -> Store.same(c.get("courseId"), physics.get("id"))
                && Store.same(c.get("name"), "Lenses and mirrors") && Store.same(c.get("label"), "2")).size() == 1);
    }
}
