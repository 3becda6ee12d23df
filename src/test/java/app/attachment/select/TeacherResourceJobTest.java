package app.attachment.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.aphone.ui.course.CourseArgs;
import com.elnoren.misavio.aphone.ui.course.FolderChildListActivity;
import com.elnoren.misavio.aphone.ui.course.MoveCourseDataActivity;
import com.elnoren.misavio.aphone.ui.course.TeacherCourseDataActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.ui.TeacherResourceBatchEditActivity;
import com.elnoren.mobile.course.ui.TeacherDataFolderActivity2;
import com.elnoren.study.account.model.UnitConfigInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.mobile.misavio.CourseAuthority;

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

import app.base.AppContext;
import app.course.list.CourseJobs;
import app.course.data.ResourceSelection;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A teacher opens a course's resource library (as the course screens do, through ResourceSelection), sees the
 * folder's rows from the course server, and makes a new folder there.
 */
@RunWith(RobolectricTestRunner.class)
public class TeacherResourceJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void signIn() {
        StandinServer.store().clear();
        AppContext.init(RuntimeEnvironment.getApplication());
        TestSession.initAccounts();
        AccountManager.getInstance().getCurrentAccount().setUid("31");
        AccountManager.getInstance().getCurrentAccount().setPuid("31");
        AccountManager.getInstance().getCurrentAccount().setUnitConfigInfo(new UnitConfigInfo());
    }

    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static RecyclerView list(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Map<String, Object> folder(String courseId, String name, String isOpen) {
        return StandinServer.store().table("courseData").insert(Json.obj("courseId", courseId, "rootId", "0", "dataName", name,
                "cataid", "100000017", "dataId", name.hashCode() + "", "content", Json.write(Json.obj("folderName", name, "isOpen", isOpen))));
    }

    @Test
    public void libraryShowsTheFolderAndANewFolderReachesTheServer() throws Exception {
        folder("c31", "Week 1", "0");
        folder("c31", "Lab notes", "-2");
        folder("other", "Not mine", "0");

        FragmentActivity course = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ResourceSelection.startFolderList(course, "0", "c31", "Biology", true, "Resources", 0, 0, false, 0, null);
        Intent opened = shadowOf(course).getNextStartedActivity();
        assertEquals(FolderChildListActivity.class.getName(), opened.getComponent().getClassName());

        FolderChildListActivity library = Robolectric.buildActivity(FolderChildListActivity.class, opened).setup().get();
        View root = library.findViewById(R.id.fl_folder_child);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 500 && !(shown.contains("Week 1") && shown.contains("Lab notes")); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView rows = list(root);
            if (rows != null) {
                rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                rows.layout(0, 0, 1080, 1920);
            }
            shown = texts(root, new ArrayList<String>());
        }
        assertEquals(shown.toString(), true, shown.contains("Week 1") && shown.contains("Lab notes"));
        assertEquals(false, shown.contains("Not mine"));

        // "New folder" in the library's add menu opens the folder page with these extras
        Intent create = new Intent(library, TeacherDataFolderActivity2.class).putExtra("courseId", "c31")
                .putExtra("rootId", "0").putExtra("isFolder", true).putExtra("courseName", "Biology");
        TeacherDataFolderActivity2 folderPage = Robolectric.buildActivity(TeacherDataFolderActivity2.class, create).setup().get();
        ((EditText) folderPage.findViewById(R.id.editName)).setText(" Week 2 ");
        folderPage.findViewById(R.id.btnRight).performClick();
        await(folderPage::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(folderPage).getResultCode());
        assertEquals("Week 2", shadowOf(folderPage).getResultIntent().getStringExtra("name"));
        Map<String, Object> made = StandinServer.store().table("courseData").findOne("dataName", "Week 2");
        assertNotNull(made);
        assertEquals("c31", made.get("courseId"));
        assertEquals("0", made.get("isOpen"));
    }

    /** The library as a course screen opens it (course id and name only) lists the course's top folders. */
    @Test
    public void libraryOpenedFromTheCourseListsItsTopFolders() throws Exception {
        folder("c31", "Week 1", "0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherCourseDataActivity.class)
                .putExtra("courseId", "c31").putExtra("mappingCourse", 0).putExtra("courseName", "Biology");
        TeacherCourseDataActivity library = Robolectric.buildActivity(TeacherCourseDataActivity.class, intent).setup().get();
        CourseJobs.awaitShown(library, "Week 1");
    }

    /** Renaming a folder: a blank name sends nothing; the new name and private state reach the server, and the library hears of it. */
    @Test
    public void folderRenameNeedsANameAndTellsTheLibrary() throws Exception {
        Map<String, Object> week = folder("c31", "Week 1", "0");
        Intent rename = new Intent(RuntimeEnvironment.getApplication(), TeacherDataFolderActivity2.class)
                .putExtra("isRename", true).putExtra("isFolder", true).putExtra("isOpen", "0")
                .putExtra("dataId", (String) week.get("dataId")).putExtra("name", "Week 1");
        TeacherDataFolderActivity2 page = Robolectric.buildActivity(TeacherDataFolderActivity2.class, rename).setup().get();
        EditText name = page.findViewById(R.id.editName);

        name.setText("   ");
        page.findViewById(R.id.btnRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, page.isFinishing());

        name.setText("Week one");
        page.findViewById(R.id.rl_private).performClick();
        page.findViewById(R.id.btnRight).performClick();
        await(page::isFinishing);

        assertEquals("Week one", shadowOf(page).getResultIntent().getStringExtra("name"));
        Map<String, Object> renamed = StandinServer.store().table("courseData").get(week.get("id"));
        assertEquals("Week one", renamed.get("dataName"));
        assertEquals("-1", renamed.get("isOpen"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.elnoren.teachercourse.resource.change", sent.get(sent.size() - 1).getAction());
    }

    /** The batch editor (TeacherResourceFragment.openBatchEdit): a tap on a row picks it, and Move offers the course's folders. */
    @Test
    public void aRowPickedInTheBatchEditorMovesToAFolderOfTheCourse() throws Exception {
        folder("c31", "Week 1", "0");
        folder("c31", "Week 2", "0");
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), TeacherResourceBatchEditActivity.class)
                .putExtra("courseId", "c31").putExtra("rootId", "0").putExtra("courseName", "Biology");
        TeacherResourceBatchEditActivity editor = Robolectric.buildActivity(TeacherResourceBatchEditActivity.class, edit).setup().get();
        View row = CourseJobs.awaitShown(editor, "Week 1");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        editor.findViewById(R.id.tvMove).performClick();
        Intent move = shadowOf(editor).getNextStartedActivity();
        assertEquals(1, move.getParcelableArrayListExtra("selectResourceList").size());
        CourseJobs.awaitShown(Robolectric.buildActivity(MoveCourseDataActivity.class, move).setup().get(), "Week 2");
    }

    /** A teacher who may edit but not download the course's files swipes a file: Delete asks to delete it. */
    @Test
    public void deleteInTheSwipeMenuOfAFileWithoutDownloadRightAsksToDelete() throws Exception {
        StandinServer.store().table("courseData").insert(Json.obj("courseId", "c31", "rootId", "0", "dataName", "Rules",
                "cataid", "100000015", "dataId", "d-rules", "key", "k-rules",
                "content", Json.write(Json.obj("resTitle", "Rules", "resUrl", "https://forum.example/rules"))));
        CourseAuthority rights = new CourseAuthority();
        rights.setEditCoursedata(1);
        rights.setDownloadCoursedata(0);
        CourseArgs args = new CourseArgs();
        args.setCourseId("c31");
        args.setCourseName("Biology");
        args.setCourseAuthority(rights);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherCourseDataActivity.class).putExtra("courseArgs", args);
        TeacherCourseDataActivity library = Robolectric.buildActivity(TeacherCourseDataActivity.class, intent).setup().get();
        View row = CourseJobs.awaitShown(library, "Rules");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        View delete = null;
        for (View v : views(row, new ArrayList<View>())) {
            if (v instanceof TextView && library.getString(R.string.common_delete).equals(((TextView) v).getText().toString())) {
                delete = (View) v.getParent();
            }
        }
        assertNotNull(texts(row, new ArrayList<String>()).toString(), delete);
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(library).getNextStartedActivity());
        assertEquals(library.getString(R.string.delete_course_resource),
                ((CustomerDialog) ShadowDialog.getLatestDialog()).titleView.getText().toString());
    }

    private static List<View> views(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
