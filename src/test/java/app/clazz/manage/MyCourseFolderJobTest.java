package app.clazz.manage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.CourseFolderCreatorActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.course.list.CourseJobs;
import app.course.list.HomeCourseFragment;
import app.search.ui.FragmentIntents;
import standin.server.Json;
import standin.server.StandinServer;

/** My courses: a course-list folder renamed on the folder page (as the list's Rename opens it) shows its new name. */
@RunWith(RobolectricTestRunner.class)
public class MyCourseFolderJobTest {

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

    @Test
    public void aFolderIsRenamed() throws Exception {
        String puid = CourseJobs.signIn("13800000462");
        Map<String, Object> folder = StandinServer.store().table("courseFolders").insert(Json.obj("puid", puid, "name", "Year one"));
        Activity editor = open(new Intent(RuntimeEnvironment.getApplication(), CourseFolderCreatorActivity.class)
                .putExtra("folderKey", String.valueOf(folder.get("id"))).putExtra("folderId", (Long) folder.get("id"))
                .putExtra("folderName", "Year one").putExtra("operation", 1));
        ((EditText) editor.findViewById(R.id.et_name)).setText("Year two");
        editor.findViewById(R.id.btnRight).performClick();
        await(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("Year two", shadowOf(editor).getResultIntent().getStringExtra("folderName"));
        assertEquals("Year two", StandinServer.store().table("courseFolders").get(folder.get("id")).get("name"));

        FragmentActivity hub = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentIntents.startFragment(hub, new Intent(hub, HomeCourseFragment.class).putExtra("toolBar", 2));
        CourseJobs.awaitShown(open(shadowOf(hub).getNextStartedActivity()), "Year two");
    }
}
