package com.elnoren.mobile.dalnetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static com.elnoren.mobile.resource.ResourceScreens.awaitShown;
import static com.elnoren.mobile.resource.ResourceScreens.row;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import app.study.mobile.webapp.ProtocolRegistry;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.ui.WebClient;
import com.yanzhenjie.recyclerview.touch.DefaultItemTouchHelper;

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
import org.robolectric.shadows.ShadowDialog;

import app.file.picker.FolderPickerFragment;
import app.router.ServiceRouter;
import standin.server.Json;
import standin.server.StandinServer;

/** The cloud disk screens' actions, each screen opened as the program opens it. */
@RunWith(RobolectricTestRunner.class)
public class CloudDiskActionsJobTest {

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
        account.setUid("14");
        account.setPuid("14");
        AccountManager.getInstance().completeLogin(account);
        CloudDiskJobTest.routeIndexAsOnADevice();
    }

    /** The disk as the Me tab's entry (cloud type 0) or a page's CLIENT_OPEN_CLOUD_DISK (the unit cloud fid) opens it. */
    static CloudCategoryListActivity openDisk(String fid, String shown) throws Exception {
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        if (fid == null) {
            CloudParams params = new CloudParams();
            params.setFolderEnable(1);
            params.setTitleClickAble(1);
            params.setCloudType(0);
            ServiceRouter.getInstance().getService(IDalneTiaService.class).openDalneTia(page, params);
        } else {
            new ProtocolRegistry().getProtocol("CLIENT_OPEN_CLOUD_DISK", page, new WebClient(new WebView(page)))
                    .execute(Json.write(Json.obj("cloudType", 0, "fid", fid, "title", "Unit")));
        }
        Intent next = shadowOf(page).getNextStartedActivity();
        CloudCategoryListActivity disk = Robolectric.buildActivity(CloudCategoryListActivity.class, next).setup().visible().get();
        awaitShown(() -> row(disk.recyclerView, shown) != null);
        return disk;
    }

    /** Clicks the swipe menu's button of that text in the list's row that shows the name. */
    static void swipeAction(CloudCategoryListActivity disk, String name, int action) {
        View button = labelled(row(disk.recyclerView, name), disk.getString(action));
        while (!button.hasOnClickListeners()) {
            button = (View) button.getParent();
        }
        button.performClick();
    }

    /** Taps the row of a cloud folder picker's list that shows the name, once it is laid out. */
    public static void clickRow(FolderPickerFragment list, String name) throws Exception {
        awaitShown(() -> list.recyclerView != null && row(list.recyclerView, name) != null);
        View view = labelled(row(list.recyclerView, name), name);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The view under the given one showing that text, or null. */
    public static View labelled(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = labelled(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A list holding a video gets its length from the transcoder; the unit cloud's swipe Delete removes a file. */
    @Test
    public void theListsGetMediaLengthsAndTheUnitCloudDeletesASwipedFile() throws Exception {
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "14", "name", "clip.mp4", "isfile", true,
                "suffix", "mp4", "objectId", "obj-7", "resid", "701"));
        StandinServer.store().table("mediaDurations").insert(Json.obj("objectId", "obj-7", "duration", 95));
        CloudCategoryListActivity disk = openDisk(null, "clip.mp4");
        awaitShown(() -> disk.fileList.get(0).getDuration() == 95);

        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "14", "fid", "u-3", "name", "plan.doc",
                "isfile", true, "suffix", "doc", "resid", "702"));
        CloudCategoryListActivity unit = openDisk("u-3", "plan.doc");
        swipeAction(unit, "plan.doc", R.string.common_delete);
        ((CustomerDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        awaitShown(unit.fileList::isEmpty);
        assertNull(StandinServer.store().table("cloudFiles").findOne("resid", "702"));
        assertEquals(1, StandinServer.store().table("cloudFiles").size());
    }

    /** The batch edit's drag puts two pinned and two other files in a new order, which a reload of the disk shows. */
    @Test
    public void theBatchEditKeepsTheDraggedOrder() throws Exception {
        String[][] files = {{"p1.pdf", "801", "2", "4"}, {"p2.pdf", "802", "2", "3"}, {"a.pdf", "803", "0", "2"},
                {"b.pdf", "804", "0", "1"}};
        for (String[] file : files) {
            StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "14", "name", file[0], "isfile", true,
                    "suffix", "pdf", "resid", file[1], "topsort", Integer.parseInt(file[2]), "sort", Integer.parseInt(file[3])));
        }
        CloudCategoryListActivity disk = openDisk(null, "p1.pdf");
        disk.itemLongClickListener.onItemLongClick(null, 0);
        CloudBatchEditActivity batch = Robolectric.buildActivity(CloudBatchEditActivity.class,
                shadowOf(disk).getNextStartedActivity()).setup().visible().get();
        RecyclerView list = batch.findViewById(R.id.list_view);
        awaitShown(() -> list.findViewHolderForAdapterPosition(3) != null);
        drag(list, 1, 0);  // p2 above p1
        drag(list, 3, 2);  // b above a
        ((CToolbar) batch.findViewById(R.id.titleBar)).getRightAction().performClick();
        awaitShown(batch::isFinishing);

        CloudCategoryListActivity reloaded = openDisk(null, "p1.pdf");
        List<String> names = new ArrayList<>();
        for (DalneTiaFile1 file : reloaded.fileList) {
            names.add(file.getName());
        }
        assertEquals("[p2.pdf, p1.pdf, b.pdf, a.pdf]", names.toString());
    }

    /** The only unpinned file dragged up among the pinned ones goes back below them and stays listed. */
    @Test
    public void theOnlyUnpinnedFileDraggedAmongThePinnedStaysListed() throws Exception {
        String[][] files = {{"p1.pdf", "801", "2", "3"}, {"p2.pdf", "802", "2", "2"}, {"a.pdf", "803", "0", "1"}};
        for (String[] file : files) {
            StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "14", "name", file[0], "isfile", true,
                    "suffix", "pdf", "resid", file[1], "topsort", Integer.parseInt(file[2]), "sort", Integer.parseInt(file[3])));
        }
        CloudCategoryListActivity disk = openDisk(null, "a.pdf");
        disk.itemLongClickListener.onItemLongClick(null, 0);
        CloudBatchEditActivity batch = Robolectric.buildActivity(CloudBatchEditActivity.class,
                shadowOf(disk).getNextStartedActivity()).setup().visible().get();
        RecyclerView list = batch.findViewById(R.id.list_view);
        awaitShown(() -> list.findViewHolderForAdapterPosition(2) != null);
        drag(list, 2, 1);  // a between p1 and p2
        awaitShown(() -> row(list, "a.pdf") != null);
    }

    /** The swipe Rename renames a file of my disk and one of the unit cloud, as their reloads show. */
    @Test
    public void theSwipeRenameRenamesAFile() throws Exception {
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "14", "name", "draft.pdf", "isfile", true,
                "suffix", "pdf", "resid", "811"));
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "15", "fid", "u-3", "name", "old.doc",
                "isfile", true, "suffix", "doc", "resid", "812"));
        rename(openDisk(null, "draft.pdf"), "draft.pdf", "essay");
        openDisk(null, "essay.pdf");
        Thread.sleep(CommonUtils.FAST_CLICK_INTERVAL);  // the swipe menu ignores a second click within this wall-clock time
        rename(openDisk("u-3", "old.doc"), "old.doc", "minutes");
        openDisk("u-3", "minutes.doc");
    }

    private static void rename(CloudCategoryListActivity disk, String name, String newName) throws Exception {
        swipeAction(disk, name, R.string.common_rename);
        save(Robolectric.buildActivity(CloudEditActivity.class, shadowOf(disk).getNextStartedActivity()).setup()
                .visible().get(), newName);
    }

    /** Move's picker makes a new shared folder on my disk and a new folder in the unit cloud, which it lists then. */
    @Test
    public void theMovePickersNewFolderMakesASharedAndAUnitFolder() throws Exception {
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "14", "name", "a.pdf", "isfile", true,
                "suffix", "pdf", "resid", "821"));
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "14", "fid", "u-3", "name", "u.doc",
                "isfile", true, "suffix", "doc", "resid", "822"));
        CloudEditActivity editor = newFolder(movePicker(openDisk(null, "a.pdf"), "a.pdf"));
        editor.findViewById(R.id.rb_share).performClick();
        save(editor, "Team");
        Map<String, Object> team = StandinServer.store().table("cloudFiles").findOne("name", "Team");
        assertEquals(team.get("resid"), StandinServer.store().table("cloudShares").findOne("puid", "14").get("resid"));

        Thread.sleep(CommonUtils.FAST_CLICK_INTERVAL);  // the swipe menu ignores a second click within this wall-clock time
        CloudChooseFolderActivity unitPicker = movePicker(openDisk("u-3", "u.doc"), "u.doc");
        save(newFolder(unitPicker), "Plans");
        assertEquals("u-3", StandinServer.store().table("cloudFiles").findOne("name", "Plans").get("fid"));
        CloudChooseFolderActivity reopened = Robolectric.buildActivity(CloudChooseFolderActivity.class,
                unitPicker.getIntent()).setup().visible().get();
        awaitShown(() -> row(reopened.fragment.cloudFragment.recyclerView, "Plans") != null);
    }

    /** Move's picker makes a folder of my own with its New folder; a tap on the folder moves the file into it. */
    @Test
    public void theMovePickerMovesAFileIntoAFolderOfMine() throws Exception {
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "14", "name", "a.pdf", "isfile", true,
                "suffix", "pdf", "resid", "831"));
        save(newFolder(movePicker(openDisk(null, "a.pdf"), "a.pdf")), "Essays");
        Map<String, Object> essays = StandinServer.store().table("cloudFiles").findOne("name", "Essays");
        Thread.sleep(CommonUtils.FAST_CLICK_INTERVAL);  // the swipe menu ignores a second click within this wall-clock time
        CloudChooseFolderActivity picker = movePicker(openDisk(null, "a.pdf"), "a.pdf");
        RecyclerView list = picker.fragment.cloudFragment.recyclerView;
        awaitShown(() -> row(list, "Essays") != null);
        View tapped = row(list, "Essays");
        while (!tapped.hasOnClickListeners()) {
            tapped = (View) tapped.getParent();
        }
        tapped.performClick();
        awaitShown(picker::isFinishing);
        assertEquals(essays.get("resid"), StandinServer.store().table("cloudFiles").findOne("resid", "831").get("parentId"));
    }

    /** Move of a folder: its picker lists the folder but offers no Enter into it, as it does into the others. */
    @Test
    public void theMovePickerOffersNoWayIntoTheMovedFolder() throws Exception {
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "14", "name", "Essays", "isfile", false, "resid", "841"));
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "14", "name", "Notes", "isfile", false, "resid", "842"));
        CloudChooseFolderActivity picker = movePicker(openDisk(null, "Essays"), "Essays");
        RecyclerView list = picker.fragment.cloudFragment.recyclerView;
        awaitShown(() -> row(list, "Essays") != null && row(list, "Notes") != null);
        assertEquals(View.VISIBLE, row(list, "Notes").findViewById(R.id.btn_next).getVisibility());
        assertEquals(View.GONE, row(list, "Essays").findViewById(R.id.btn_next).getVisibility());
    }

    static CloudChooseFolderActivity movePicker(CloudCategoryListActivity disk, String name) {
        swipeAction(disk, name, R.string.common_move);
        return Robolectric.buildActivity(CloudChooseFolderActivity.class, shadowOf(disk).getNextStartedActivity())
                .setup().visible().get();
    }

    static CloudEditActivity newFolder(CloudChooseFolderActivity picker) {
        picker.fragment.cloudFragment.toolbar.getRightAction().performClick();
        return Robolectric.buildActivity(CloudEditActivity.class, shadowOf(picker).getNextStartedActivity())
                .setup().visible().get();
    }

    static void save(CloudEditActivity editor, String name) throws Exception {
        ((EditText) editor.findViewById(R.id.et_folder_name)).setText(name);
        editor.toolbar.getRightAction().performClick();
        awaitShown(editor::isFinishing);
    }

    /** A drag of the row at from onto the row at to, as the list's touch helper reports it. */
    private static void drag(RecyclerView list, int from, int to) {
        DefaultItemTouchHelper touch = null;
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof DefaultItemTouchHelper) {
                touch = (DefaultItemTouchHelper) list.getItemDecorationAt(i);
            }
        }
        RecyclerView.ViewHolder dragged = list.findViewHolderForAdapterPosition(from);
        touch.getOnItemStateChangedListener().onSelectedChanged(dragged, ItemTouchHelper.ACTION_STATE_DRAG);
        touch.getOnItemMoveListener().onItemMove(dragged, list.findViewHolderForAdapterPosition(to));
        touch.getOnItemStateChangedListener().onSelectedChanged(dragged, ItemTouchHelper.ACTION_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
