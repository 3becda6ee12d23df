package app.clazz.manage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.ui.MyCourseActivity;
import com.elnoren.mobile.resource.ResourceScreens;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import app.course.list.CourseJobs;
import app.course.list.CourseLauncher;
import standin.server.StandinServer;
import standin.server.Store;

/** Me -> My courses: the swipe menu of a course row (Pin / Unpin, Delete) is kept by the server and shown after the reload. */
@RunWith(RobolectricTestRunner.class)
public class MyCourseJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Test
    public void aCourseIsPinnedUnpinnedAndDeleted() throws Exception {
        String puid = CourseJobs.signIn("13800000463");
        Map<String, Object> course = CourseJobs.course("Optics", "Dr. Lee", puid);
        CourseJobs.clazz(course, "Class A");
        Activity me = Robolectric.buildActivity(Activity.class).setup().get();
        CourseLauncher.openCourse(me, 0);  // the Me tab's course entry
        MyCourseActivity courses = Robolectric.buildActivity(MyCourseActivity.class,
                shadowOf(me).getNextStartedActivity()).setup().visible().get();
        ViewGroup list = courses.findViewById(R.id.lv_course);
        ResourceScreens.awaitShown(() -> ResourceScreens.row(list, "Optics") != null);

        swipeAction(list, "Optics", 0);  // Pin
        ResourceScreens.awaitShown(() -> Store.same(StandinServer.store().table("courses").get(course.get("id")).get("topsign"), 1));
        // the reloaded row offers Unpin
        ResourceScreens.awaitShown(() -> firstIcon(list, "Optics") == R.drawable.ic_course_list_un_stick);
        swipeAction(list, "Optics", 0);  // Unpin
        ResourceScreens.awaitShown(() -> Store.same(StandinServer.store().table("courses").get(course.get("id")).get("topsign"), 0));
        ResourceScreens.awaitShown(() -> firstIcon(list, "Optics") == R.drawable.ic_course_list_stick);

        swipeAction(list, "Optics", 2);  // Delete: the course goes to the ended courses
        ((CustomerDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        ResourceScreens.awaitShown(() -> Store.same(StandinServer.store().table("courses").get(course.get("id")).get("isfiled"), 1));
        ResourceScreens.awaitShown(() -> ResourceScreens.row(list, "Optics") == null);
    }

    /** The icon of the first button of the swipe menu of the list's row that shows the name. */
    private static int firstIcon(ViewGroup list, String name) {
        View row = ResourceScreens.row(list, name);
        ImageView icon = row == null ? null : icon(((ViewGroup) row.findViewById(R.id.swipe_right)).getChildAt(0));
        return icon == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static ImageView icon(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView found = icon(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the button at that place of the swipe menu of the list's row that shows the name. */
    private static void swipeAction(ViewGroup list, String name, int button) {
        ((ViewGroup) ResourceScreens.row(list, name).findViewById(R.id.swipe_right)).getChildAt(button).performClick();
    }
}
