package com.elnoren.mobile.resource;

import static com.elnoren.mobile.resource.ResourceScreens.awaitShown;
import static com.elnoren.mobile.resource.ResourceScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.ui.CloudCategoryListActivity;
import com.elnoren.mobile.dalnetia.ui.CloudDiskJobTest;
import com.elnoren.mobile.note.Note;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.iclass.sync.TempDataCache;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * Special topics: on a topic's page (as a page's CLIENT_SPECIAL_EDIT opens it) a chapter swiped and deleted
 * goes with its sub-chapters, a picture chosen for the cover becomes the topic's cover, and chapters imported from the
 * cloud disk and from notes are added to the topic and listed.
 */
@RunWith(RobolectricTestRunner.class)
public class SubjectEditJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void signedIn() throws Exception {
        StandinServer.store().clear();
        Account account = new Account();
        account.setUid("16");
        account.setPuid("16");
        AccountManager.getInstance().completeLogin(account);
        CloudDiskJobTest.routeIndexAsOnADevice();
    }

    private static Map<String, Object> chapter(String id, String name, int layer, int order, String parent) {
        return Json.obj("id", id, "name", name, "label", "", "layer", layer, "indexorder", order, "parentnodeid", parent);
    }

    private static Map<String, Object> topic(Map<?, ?>... chapters) {
        return StandinServer.store().table("subjects").insert(Json.obj("name", "Rivers", "imageurl", "",
                "knowledge", Json.obj("data", new ArrayList<>(java.util.Arrays.asList(chapters)))));
    }

    private static SubjectActivity open(Map<String, Object> topic) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SubjectActivity.class)
                .putExtra("title", "Rivers").putExtra("id", String.valueOf(topic.get("id")));
        return Robolectric.buildActivity(SubjectActivity.class, open).setup().visible().get();
    }

    private static List<?> chapters(Map<String, Object> topic) {
        return (List<?>) ((Map<?, ?>) StandinServer.store().table("subjects").get(topic.get("id")).get("knowledge")).get("data");
    }

    /** Taps the option of that text in the bottom sheet (PelteMexPopup) the screen shows. */
    private static void sheetOption(String text) {
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView options = sheet.getContentView().findViewById(R.id.rv_options);
        options.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        options.layout(0, 0, 1080, options.getMeasuredHeight());
        for (int i = 0; i < options.getChildCount(); i++) {
            if (ResourceScreens.shows(options.getChildAt(i), text)) {
                options.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no option " + text);
    }

    @Test
    public void aChapterIsDeletedAndTheCoverChanged() throws Exception {
        Map<String, Object> topic = topic(chapter("c1", "Sources", 1, 1, "0"), chapter("c11", "Springs", 2, 1, "c1"),
                chapter("c2", "Deltas", 1, 2, "0"));
        SubjectActivity page = open(topic);
        ListView list = page.findViewById(R.id.lv_chapter);
        awaitShown(() -> row(list, "Sources") != null && row(list, "Deltas") != null);

        row(list, "Sources").findViewById(R.id.tv_option4).performClick();  // swiped open: Delete
        ((CustomerDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        awaitShown(() -> row(list, "Sources") == null && row(list, "Springs") == null && row(list, "Deltas") != null);
        assertEquals(1, chapters(topic).size());
        assertEquals("Deltas", ((Map<?, ?>) chapters(topic).get(0)).get("name"));

        page.findViewById(R.id.iv_cover).performClick();
        sheetOption(page.getString(R.string.choose_local_image));
        Intent album = shadowOf(page).getNextStartedActivityForResult().intent;
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(page).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("cutImagePath", picture.getPath()));
        awaitShown(() -> !"".equals(StandinServer.store().table("subjects").get(topic.get("id")).get("imageurl")));
        assertTrue(String.valueOf(StandinServer.store().table("subjects").get(topic.get("id")).get("imageurl"))
                .contains("/standin/blob/"));
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    @Test
    public void chaptersAreImportedFromTheCloudDiskAndFromNotes() throws Exception {
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "16", "name", "Flood plains", "isfile", true,
                "filetype", "SPEED_CLASS", "filepath", "https://vclass.example/v/71", "resid", "71"));
        Map<String, Object> topic = topic(chapter("c2", "Deltas", 1, 1, "0"));
        SubjectActivity page = open(topic);
        ListView list = page.findViewById(R.id.lv_chapter);
        awaitShown(() -> row(list, "Deltas") != null);

        CToolbar toolbar = page.findViewById(R.id.toolbar);
        toolbar.getRightAction().performClick();
        menuItem(page.getString(R.string.course_chapter_inport));
        sheetOption(page.getString(R.string.import_subject_chapter));
        CloudCategoryListActivity disk = Robolectric.buildActivity(CloudCategoryListActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().visible().get();
        awaitShown(() -> row(disk.recyclerView, "Flood plains") != null);
        row(disk.recyclerView, "Flood plains").findViewById(R.id.cb_selector).performClick();
        disk.titleBar.getRightAction().performClick();
        awaitShown(() -> row(list, "Flood plains") != null);

        toolbar.getRightAction().performClick();
        menuItem(page.getString(R.string.course_chapter_inport));
        sheetOption(page.getString(R.string.import_notes));
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        Note note = new Note();
        note.setCid("note-5");
        note.setTitle("Oxbow lakes");
        ArrayList<Note> picked = new ArrayList<>();
        picked.add(note);
        TempDataCache.getInstance().put("listSelected", picked);  // as the note list in choice mode leaves them
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent());
        awaitShown(() -> row(list, "Oxbow lakes") != null && row(list, "Deltas") != null);
        assertEquals(3, chapters(topic).size());
        assertTrue(String.valueOf(((Map<?, ?>) chapters(topic).get(2)).get("link")).contains("note-5"));
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    /** Taps the item of that text in the toolbar's menu (PopupMenu), a moment after the last tap, as a hand does. */
    private static void menuItem(String text) throws InterruptedException {
        Thread.sleep(CommonUtils.FAST_CLICK_INTERVAL);
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView item = find(items, text);
        item.performClick();
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
