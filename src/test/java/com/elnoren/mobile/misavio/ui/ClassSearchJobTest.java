package com.elnoren.mobile.misavio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.aphone.ui.course.ClazzSearchActivity;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.ui.MyCourseActivity;
import com.elnoren.mobile.resource.ResourceScreens;
import com.elnoren.mobile.resource.ui.AlreadyEndClassActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import app.course.data.CourseRepository;
import app.course.list.CourseJobs;
import app.course.list.CourseLauncher;
import standin.server.Store;
import standin.server.StandinServer;

/**
 * The class search (ClazzSearchActivity, as TeacherCourseFragment.openClazzSearch opens it): loading it reports the
 * course's classes (addIosUnint), and a class deleted from its swipe menu is filed and leaves the list; My courses then
 * lists the course without it, and its ended courses with it, by the class's name, opening for its teacher.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassSearchJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Test
    public void theClassesAreReportedAndADeletedClassIsFiledAndLeavesTheList() throws Exception {
        String puid = CourseJobs.signIn("13800000642");
        Map<String, Object> made = CourseJobs.course("Geology", "Wang", puid);
        Map<String, Object> classA = CourseJobs.clazz(made, "Class 4A");
        Map<String, Object> classB = CourseJobs.clazz(made, "Class 4B");
        Course course = new Course();
        course.id = String.valueOf(made.get("id"));
        course.name = "Geology";
        course.createrid = puid;
        course.personid = puid;
        course.role = 1;
        ClazzSearchActivity search = Robolectric.buildActivity(ClazzSearchActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ClazzSearchActivity.class).putExtra("searchType", 31).putExtra("params", CourseRepository.buildSearchParams(course)))
                .setup().visible().get();
        // the course's classes, behind the search history, are loaded (and reported) before the user searches them
        ResourceScreens.awaitShown(() -> StandinServer.store().table("mirrorCourses").findOne("courseId", made.get("id")) != null);
        search.keywordInput.setText("4A");
        search.onEditorAction(search.keywordInput, EditorInfo.IME_ACTION_SEARCH, null);
        ViewGroup list = search.findViewById(R.id.rv_clazz);
        ResourceScreens.awaitShown(() -> ResourceScreens.row(list, "Class 4A") != null && ResourceScreens.row(list, "Class 4B") == null);
        assertEquals(classA.get("id") + "," + classB.get("id"),
                StandinServer.store().table("mirrorCourses").findOne("courseId", made.get("id")).get("clazzIds"));

        View delete = button((ViewGroup) ResourceScreens.row(list, "Class 4A").findViewById(R.id.swipe_right),
                search.getString(R.string.common_delete));
        delete.performClick();
        ((CustomerDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        ResourceScreens.awaitShown(() -> Store.same(StandinServer.store().table("clazzes").get(classA.get("id")).get("isfiled"), 1));
        ResourceScreens.awaitShown(() -> ResourceScreens.row(list, "Class 4A") == null && ResourceScreens.row(list, "Class 4B") != null);
        assertNull(StandinServer.store().table("clazzes").get(classB.get("id")).get("isfiled"));

        // My courses (the Me tab's entry), Teaching: the course lists only the class not filed; its footer opens the
        // ended courses, which hold the filed class
        Activity me = Robolectric.buildActivity(Activity.class).setup().get();
        CourseLauncher.openCourse(me, 0);
        MyCourseActivity courses = Robolectric.buildActivity(MyCourseActivity.class,
                shadowOf(me).getNextStartedActivity()).setup().visible().get();
        CourseJobs.awaitShown(courses, "Class 4B");
        assertFalse(CourseJobs.shownTexts(courses).contains("Class 4A"));
        CourseJobs.clickable(CourseJobs.awaitShown(courses, courses.getString(R.string.course_tea_end_footer))).performClick();
        Activity ended = Robolectric.buildActivity(AlreadyEndClassActivity.class, shadowOf(courses).getNextStartedActivity())
                .setup().visible().get();
        // The filed class is listed by its name and opens for its teacher
        CourseJobs.awaitShown(ended, "Class 4A");
        ListView archive = ended.findViewById(R.id.lv_knowledge_result);
        View row = ResourceScreens.row(archive, "Class 4A");
        archive.performItemClick(row, archive.getPositionForView(row), 0);
        Intent opened = shadowOf(ended).getNextStartedActivity();
        assertEquals(TeacherCourseActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(made.get("id").toString(), ((Course) opened.getParcelableExtra("course")).id);
    }

    /** The swipe menu's button that shows the text. */
    private static View button(ViewGroup menu, String text) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (shows(menu.getChildAt(i), text)) {
                return menu.getChildAt(i);
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
