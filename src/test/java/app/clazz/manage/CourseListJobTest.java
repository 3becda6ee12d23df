package app.clazz.manage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.ui.MyCourseActivity;
import com.elnoren.mobile.resource.CourseListEditorActivity;
import com.elnoren.mobile.resource.ResourceScreens;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import app.course.list.CourseJobs;
import app.course.list.CourseLauncher;
import app.course.list.MyCourseManager;
import standin.server.Json;
import standin.server.StandinServer;
import standin.server.Store;

/** Me -> My courses: an optional course's swipe Delete, and a course's swipe Move into a folder kept for the next visit. */
@RunWith(RobolectricTestRunner.class)
public class CourseListJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void noListsOfEarlierTests() {
        CourseListFragment.clearOptionalResources(); // the list keeps them between screens (a static set)
        MyCourseManager.getInstance().changeListeners.clear(); // earlier tests' lists, never destroyed, listen there
    }

    /** Opens My courses from the Me tab's course entry once it shows the text. */
    private static MyCourseActivity openMyCourses(String shown) throws Exception {
        Activity me = Robolectric.buildActivity(Activity.class).setup().get();
        CourseLauncher.openCourse(me, 0);
        MyCourseActivity courses = Robolectric.buildActivity(MyCourseActivity.class,
                shadowOf(me).getNextStartedActivity()).setup().visible().get();
        ViewGroup list = courses.findViewById(R.id.lv_course);
        ResourceScreens.awaitShown(() -> ResourceScreens.row(list, shown) != null);
        return courses;
    }

    private static void swipeAction(ViewGroup list, String name, int button) {
        ((ViewGroup) ResourceScreens.row(list, name).findViewById(R.id.swipe_right)).getChildAt(button).performClick();
    }

    @Test
    public void anOptionalCourseIsDeleted() throws Exception {
        String puid = CourseJobs.signIn("13800000624");
        StandinServer.store().table("optionalCourses").insert(Json.obj("puid", puid, "courseId", "9624",
                "name", "Astronomy for all", "teacherfactor", "Dr. Sun"));
        MyCourseActivity courses = openMyCourses("Astronomy for all");
        ViewGroup list = courses.findViewById(R.id.lv_course);

        swipeAction(list, "Astronomy for all", 0);  // Delete, its only button
        ((CustomerDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        ResourceScreens.awaitShown(() -> StandinServer.store().table("optionalCourses").size() == 0);
        ResourceScreens.awaitShown(() -> ResourceScreens.row(list, "Astronomy for all") == null);
    }

    @Test
    public void aCourseIsMovedIntoAFolder() throws Exception {
        String puid = CourseJobs.signIn("13800000625");
        Map<String, Object> optics = CourseJobs.course("Optics", "Dr. Lee", puid);
        Map<String, Object> spring = StandinServer.store().table("courseFolders").insert(Json.obj("puid", puid, "name", "Spring"));
        MyCourseActivity courses = openMyCourses("Optics");
        ViewGroup list = courses.findViewById(R.id.lv_course);

        swipeAction(list, "Optics", 1);  // Move
        CourseListEditorActivity editor = Robolectric.buildActivity(CourseListEditorActivity.class,
                shadowOf(courses).getNextStartedActivity()).setup().visible().get();
        ListView folders = editor.findViewById(R.id.lv_knowledge_result);
        assertEquals("Spring", folders.getAdapter().getItem(1));
        folders.performItemClick(null, 1, 1);
        ResourceScreens.awaitShown(editor::isFinishing);
        assertEquals(1, StandinServer.store().table("courseListPlaces").where(p -> Store.same(p.get("key"), "tea_" + optics.get("id"))
                && Store.same(p.get("cfid"), spring.get("id"))).size());

        MyCourseActivity again = openMyCourses("Spring");  // the course is in the folder now
        ViewGroup top = again.findViewById(R.id.lv_course);
        assertEquals(null, ResourceScreens.row(top, "Optics"));
    }
}
