package com.elnoren.mobile.misavio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.course.list.CourseJobs;
import app.search.ui.HubFragment;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A course's slides (ClassPPTActivity, as the teacher's course page opens it): Create folder adds a folder the list
 * then shows; a folder's swipe Pin to top and Edit (a new name) are kept by the course server, so the reopened list
 * shows the new name, pinned first; a file's swipe Move puts it into that folder, whose row then counts it and which
 * opens on a tap with the file in it, its page covering the root's.
 */
@RunWith(RobolectricTestRunner.class)
public class CoursePptJobTest {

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

    /** Taps the item of the swipe menu of the row showing rowText that shows menuText. */
    private static void tapMenu(Activity screen, String rowText, String menuText) throws Exception {
        View row = CourseJobs.awaitShown(screen, rowText);
        while (!row.getClass().getSimpleName().equals("SwipeMenuLayout")) {
            row = (View) row.getParent();
        }
        ArrayList<View> menu = new ArrayList<>();
        row.findViewsWithText(menu, menuText, View.FIND_VIEWS_WITH_TEXT);
        View item = menu.get(0);
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        Thread.sleep(600); // the menu drops a tap within 500 ms of the last one (wall clock)
        item.performClick();
    }

    /** Types the name into the folder screen and taps its save action. */
    private static void save(Activity folderScreen, String name) {
        ((EditText) folderScreen.findViewById(R.id.et_name)).setText(name);
        ((CToolbar) folderScreen.findViewById(R.id.toolBar)).getRightAction().performClick();
    }

    @Test
    public void aFolderIsCreatedPinnedAndRenamed() throws Exception {
        String puid = CourseJobs.signIn("13800000362");
        Map<String, Object> biology = CourseJobs.course("Biology", "Wang", puid);
        StandinServer.store().table("coursePpts").insert(Json.obj("courseId", biology.get("id"), "aid", 502, "paid", 0,
                "title", "Cells.ppt", "type", 1, "topsign", 0));
        Course course = new Course();
        course.id = String.valueOf(biology.get("id"));
        course.name = "Biology";
        course.role = 1;
        AppCompatActivity slides = (AppCompatActivity) open(new Intent(RuntimeEnvironment.getApplication(), ClassPPTActivity.class)
                .putExtra("course", (Parcelable) course));
        CourseJobs.awaitShown(slides, "Cells.ppt");

        CourseJobs.tapToolbarMenu(slides, slides.getString(R.string.create_folder)); // the toolbar's + menu
        Activity create = open(shadowOf(slides).getNextStartedActivity());
        save(create, "Unit 1");
        await(create::isFinishing);
        CourseJobs.awaitShown(slides, "Unit 1");
        Map<String, Object> folder = StandinServer.store().table("coursePpts").findOne("title", "Unit 1");
        assertEquals(4, folder.get("type"));

        tapMenu(slides, "Unit 1", slides.getString(R.string.common_stick));
        CourseJobs.awaitShown(slides, slides.getString(R.string.class_ppt_top)); // the folder's row shows it pinned
        assertEquals(1, StandinServer.store().table("coursePpts").get(folder.get("id")).get("topsign"));

        tapMenu(slides, "Unit 1", slides.getString(R.string.common_modify));
        Activity edit = open(shadowOf(slides).getNextStartedActivity());
        save(edit, "Unit 1: cells");
        await(edit::isFinishing);
        assertEquals("Unit 1: cells", StandinServer.store().table("coursePpts").get(folder.get("id")).get("title"));
        Activity reopened = open(new Intent(RuntimeEnvironment.getApplication(), ClassPPTActivity.class)
                .putExtra("course", (Parcelable) course));
        CourseJobs.awaitShown(reopened, "Cells.ppt");
        List<String> shown = CourseJobs.shownTexts(reopened);
        assertTrue(shown.toString(), shown.indexOf("Unit 1: cells") < shown.indexOf("Cells.ppt")); // the pinned folder first

        tapMenu(reopened, "Cells.ppt", reopened.getString(R.string.common_move));
        Intent toMove = shadowOf(reopened).getNextStartedActivity();
        Activity move = open(toMove);
        CourseJobs.clickable(CourseJobs.awaitShown(move, "Unit 1: cells")).performClick();
        await(move::isFinishing);
        shadowOf(reopened).receiveResult(toMove, shadowOf(move).getResultCode(), shadowOf(move).getResultIntent());
        CourseJobs.awaitShown(reopened, reopened.getString(R.string.class_ppt_folder_count, 0, 1)); // the folder holds the file
        assertFalse(CourseJobs.shownTexts(reopened).contains("Cells.ppt"));
        CourseJobs.clickable(CourseJobs.awaitShown(reopened, "Unit 1: cells")).performClick(); // the folder opens
        CourseJobs.awaitShown(reopened, "Cells.ppt");
        HubFragment hub = (HubFragment) ((AppCompatActivity) reopened).getSupportFragmentManager().findFragmentById(R.id.fra_main);
        List<Fragment> pages = hub.getChildFragmentManager().getFragments();
        View folderPage = (View) pages.get(pages.size() - 1).getView().findViewById(R.id.toolBar).getParent();
        assertNotNull(folderPage.getBackground()); // the folder's page covers the root's rows
    }
}
