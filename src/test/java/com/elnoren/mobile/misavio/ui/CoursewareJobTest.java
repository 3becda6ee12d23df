package com.elnoren.mobile.misavio.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.ui.CloudCategoryListActivity;
import com.elnoren.mobile.dalnetia.ui.CloudDiskJobTest;
import com.elnoren.mobile.resource.ResourceScreens;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Map;

import app.course.list.CourseJobs;
import standin.server.Json;
import standin.server.StandinServer;
import standin.server.Store;

/**
 * A course's slides (ClassPPTActivity, as the teacher's course page opens it): Upload PPT -> Choose from the cloud
 * disk adds the picked file to the list; a slide's swipe Update puts a picked file into it; a slide moved into a
 * folder leaves the list; a teach plan's copy shows next to it.
 */
@RunWith(RobolectricTestRunner.class)
public class CoursewareJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @Before
    public void routed() throws Exception {
        CloudDiskJobTest.routeIndexAsOnADevice(); // the list picks cloud files through an ARouter service
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    private static AppCompatActivity openSlides(Map<String, Object> biology) throws Exception {
        Course course = new Course();
        course.id = String.valueOf(biology.get("id"));
        course.name = "Biology";
        course.role = 1;
        return Robolectric.buildActivity(ClassPPTActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ClassPPTActivity.class).putExtra("course", (Parcelable) course)).setup().get();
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

    /** In the upload popup taps "Choose from the cloud disk", ticks the file there and confirms. */
    private static void pickFromCloud(AppCompatActivity slides, String name) throws Exception {
        RecyclerView options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rv_options);
        ResourceScreens.awaitShown(() -> ResourceScreens.row(options, slides.getString(R.string.choose_from_cloud)) != null);
        ResourceScreens.row(options, slides.getString(R.string.choose_from_cloud)).performClick();
        CloudCategoryListActivity disk = Robolectric.buildActivity(CloudCategoryListActivity.class,
                shadowOf(slides).getNextStartedActivity()).setup().visible().get();
        ResourceScreens.awaitShown(() -> ResourceScreens.row(disk.recyclerView, name) != null);
        ((CheckBox) ResourceScreens.row(disk.recyclerView, name).findViewById(R.id.cb_selector)).setChecked(true);
        disk.titleBar.getRightAction().performClick();
    }

    @Test
    public void cloudFilesAreAddedAndASlideIsUpdatedFromTheCloudDisk() throws Exception {
        String puid = CourseJobs.signIn("13800000621");
        Map<String, Object> biology = CourseJobs.course("Biology", "Wang", puid);
        StandinServer.store().table("coursePpts").insert(Json.obj("courseId", biology.get("id"), "aid", 602, "paid", 0,
                "title", "Cells.ppt", "type", 1, "topsign", 0));
        for (String[] file : new String[][]{{"Genes.pptx", "961"}, {"Mitosis.pptx", "962"}}) {
            StandinServer.store().table("cloudFiles").insert(Json.obj("puid", puid, "name", file[0], "isfile", true,
                    "suffix", "pptx", "objectId", "obj-" + file[1], "resid", file[1]));
        }
        AppCompatActivity slides = openSlides(biology);
        CourseJobs.awaitShown(slides, "Cells.ppt");

        CourseJobs.tapToolbarMenu(slides, slides.getString(R.string.class_upload_ppt)); // the toolbar's + menu
        pickFromCloud(slides, "Genes.pptx");
        CourseJobs.awaitShown(slides, "Genes.pptx");
        assertEquals(1, StandinServer.store().table("coursePpts").find("title", "Genes.pptx").size());

        tapMenu(slides, "Cells.ppt", slides.getString(R.string.course_ppt_update));
        pickFromCloud(slides, "Mitosis.pptx");
        await(() -> ShadowDialog.getLatestDialog() instanceof CustomerDialog && ShadowDialog.getLatestDialog().isShowing());
        ((CustomerDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        CourseJobs.awaitShown(slides, "Mitosis.pptx");
        assertEquals("Mitosis.pptx", StandinServer.store().table("coursePpts").findOne("aid", 602).get("title"));
    }

    @Test
    public void aSlideIsMovedIntoAFolderAndATeachPlanCopied() throws Exception {
        String puid = CourseJobs.signIn("13800000622");
        Map<String, Object> biology = CourseJobs.course("Biology", "Wang", puid);
        Object[][] items = {{701, "Unit 1", 4}, {702, "Plan A", 5}, {703, "Genes.pptx", 1}};
        for (Object[] item : items) {
            StandinServer.store().table("coursePpts").insert(Json.obj("courseId", biology.get("id"), "aid", item[0],
                    "paid", 0, "title", item[1], "type", item[2], "topsign", 0));
        }
        AppCompatActivity slides = openSlides(biology);
        CourseJobs.awaitShown(slides, "Genes.pptx");

        tapMenu(slides, "Genes.pptx", slides.getString(com.fanzhou.R.string.common_move));
        ShadowActivity.IntentForResult toFolders = shadowOf(slides).getNextStartedActivityForResult();
        PptFolderListActivity folders = Robolectric.buildActivity(PptFolderListActivity.class, toFolders.intent).setup().visible().get();
        CourseJobs.awaitShown(folders, "Unit 1");
        CourseJobs.clickable(CourseJobs.awaitShown(folders, "Unit 1")).performClick();
        shadowOf(slides).receiveResult(toFolders.intent, shadowOf(folders).getResultCode(), shadowOf(folders).getResultIntent());
        await(() -> Store.same(701, StandinServer.store().table("coursePpts").findOne("aid", 703).get("paid")));
        await(() -> !CourseJobs.shownTexts(slides).contains("Genes.pptx"));

        tapMenu(slides, "Plan A", slides.getString(R.string.course_copy_teach_plan));
        await(() -> StandinServer.store().table("coursePpts").find("title", "Plan A").size() == 2);
        await(() -> CourseJobs.shownTexts(slides).stream().filter("Plan A"::equals).count() == 2);
    }
}
