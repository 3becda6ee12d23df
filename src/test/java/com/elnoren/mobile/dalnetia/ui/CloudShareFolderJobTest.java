package com.elnoren.mobile.dalnetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static com.elnoren.mobile.dalnetia.ui.CloudDiskActionsJobTest.labelled;
import static com.elnoren.mobile.dalnetia.ui.CloudDiskActionsJobTest.movePicker;
import static com.elnoren.mobile.dalnetia.ui.CloudDiskActionsJobTest.openDisk;
import static com.elnoren.mobile.dalnetia.ui.CloudDiskActionsJobTest.save;
import static com.elnoren.mobile.dalnetia.ui.CloudDiskActionsJobTest.swipeAction;
import static com.elnoren.mobile.resource.ResourceScreens.awaitShown;
import static com.elnoren.mobile.resource.ResourceScreens.row;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;
import java.util.Collections;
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

import app.cache.attention.SelectedAttentionCache;
import app.file.picker.FolderPickerFragment;
import standin.server.Json;
import standin.server.StandinServer;
import standin.server.Store;

/** The cloud disk's shared folders and its move picker, each screen opened as the program opens it. */
@RunWith(RobolectricTestRunner.class)
public class CloudShareFolderJobTest {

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
        StandinServer.store().table("accounts").insert(Json.obj("uid", "15", "puid", "15", "name", "Lin Yu"));
    }

    private static Store.Table table(String name) {
        return StandinServer.store().table(name);
    }

    /** The personal list's swipe Delete removes the file from the disk. */
    @Test
    public void theSwipeDeleteRemovesAFileOfMyDisk() throws Exception {
        table("cloudFiles").insert(Json.obj("puid", "14", "name", "old.pdf", "isfile", true, "suffix", "pdf", "resid", "900"));
        CloudCategoryListActivity disk = openDisk(null, "old.pdf");
        swipeAction(disk, "old.pdf", R.string.common_delete);
        ((CustomerDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        awaitShown(disk.fileList::isEmpty);
        assertEquals(0, table("cloudFiles").size());
    }

    /** A root folder's switch shares it, its members' roles are kept, and the switch back ends the share. */
    @Test
    public void aRootFoldersSwitchSharesItAndKeepsItsMembers() throws Exception {
        table("cloudFiles").insert(Json.obj("puid", "14", "name", "Docs", "isfile", false, "resid", "901"));
        CloudEditActivity editor = editor(openDisk(null, "Docs"), "Docs");
        editor.findViewById(R.id.rb_share).performClick();
        save(editor, "Docs");
        Map<String, Object> share = table("cloudShares").findOne("resid", "901");
        assertNotNull(share);

        table("cloudShareUsers").insert(Json.obj("shareid", share.get("shareid"), "puid", "15", "role", 0));
        Thread.sleep(CommonUtils.FAST_CLICK_INTERVAL);  // the swipe menus ignore a second click within this wall-clock time
        CloudEditActivity members = editor(openDisk(null, "Docs"), "Docs");
        awaitShown(() -> row(members.recyclerView, "Lin Yu") != null);
        Thread.sleep(CommonUtils.FAST_CLICK_INTERVAL);
        click(labelled(row(members.recyclerView, "Lin Yu"), members.getString(R.string.set_manager)));
        save(members, "Docs");
        Map<String, Object> lin = table("cloudShareUsers").findOne("puid", "15");
        assertEquals(1, ((Number) lin.get("role")).intValue());

        Thread.sleep(CommonUtils.FAST_CLICK_INTERVAL);
        CloudEditActivity unshare = editor(openDisk(null, "Docs"), "Docs");
        unshare.findViewById(R.id.rb_private).performClick();
        save(unshare, "Docs");
        assertEquals(0, table("cloudShares").size());
        assertNull(table("cloudFiles").findOne("resid", "901").get("shareInfo"));
    }

    /** A member made a manager and then picked again in the person picker stays one manager. */
    @Test
    public void aMemberPickedAgainKeepsTheNewRole() throws Exception {
        share("14", "Docs", "901");
        table("cloudShareUsers").insert(Json.obj("shareid", "s901", "puid", "15", "role", 0));
        CloudEditActivity members = editor(openDisk(null, "Docs"), "Docs");
        awaitShown(() -> row(members.recyclerView, "Lin Yu") != null);
        Thread.sleep(CommonUtils.FAST_CLICK_INTERVAL);
        click(labelled(row(members.recyclerView, "Lin Yu"), members.getString(R.string.set_manager)));

        members.findViewById(R.id.tv_add_person).performClick();
        ContactPersonInfo lin = new ContactPersonInfo();
        lin.setPuid("15");
        lin.setName("Lin Yu");
        SelectedAttentionCache.saveWithTimeout(new ArrayList<>(Collections.singletonList(lin)), 10000);
        shadowOf(members).receiveResult(shadowOf(members).getNextStartedActivity(), Activity.RESULT_OK, null);
        save(members, "Docs");
        List<Map<String, Object>> kept = table("cloudShareUsers").find("puid", "15");
        assertEquals(1, kept.size());
        assertEquals(1, ((Number) kept.get(0).get("role")).intValue());
    }

    /**
     * The move picker: a new folder in my shared folder, which the folder then lists, a move into it, a move into a
     * folder shared with me, and a move in the unit cloud.
     */
    @Test
    public void thePickerMovesIntoSharedFolders() throws Exception {
        table("cloudFiles").insert(Json.obj("puid", "14", "name", "a.pdf", "isfile", true, "suffix", "pdf", "resid", "931"));
        table("cloudFiles").insert(Json.obj("puid", "14", "name", "b.pdf", "isfile", true, "suffix", "pdf", "resid", "932"));
        share("14", "Team", "933");
        share("15", "Theirs", "934");
        table("cloudShareUsers").insert(Json.obj("shareid", "s934", "puid", "14", "role", 0));

        CloudChooseFolderActivity picker = movePicker(openDisk(null, "a.pdf"), "a.pdf");
        FolderPickerFragment team = enter(picker, "Team");
        awaitShown(() -> team.noDataTip.getVisibility() == View.VISIBLE);
        team.toolbar.getRightAction().performClick();
        save(Robolectric.buildActivity(CloudEditActivity.class, shadowOf(picker).getNextStartedActivity()).setup()
                .visible().get(), "Drafts");
        Map<String, Object> drafts = table("cloudFiles").findOne("name", "Drafts");
        assertEquals("933", drafts.get("parentId"));

        Thread.sleep(CommonUtils.FAST_CLICK_INTERVAL);
        CloudChooseFolderActivity again = movePicker(openDisk(null, "a.pdf"), "a.pdf");
        FolderPickerFragment kept = enter(again, "Team");
        awaitShown(() -> row(kept.recyclerView, "Drafts") != null);
        click(row(kept.recyclerView, "Drafts"));
        awaitShown(again::isFinishing);
        assertEquals(drafts.get("resid"), table("cloudFiles").findOne("resid", "931").get("parentId"));

        Thread.sleep(CommonUtils.FAST_CLICK_INTERVAL);
        CloudChooseFolderActivity other = movePicker(openDisk(null, "b.pdf"), "b.pdf");
        String sharedToMe = other.getString(R.string.cloud_share_to_me);
        awaitShown(() -> row(other.fragment.cloudFragment.recyclerView, sharedToMe) != null);
        click(row(other.fragment.cloudFragment.recyclerView, sharedToMe));
        FolderPickerFragment shared = top(other);
        awaitShown(() -> row(shared.recyclerView, "Theirs") != null);
        click(row(shared.recyclerView, "Theirs"));
        awaitShown(other::isFinishing);
        assertEquals("934", table("cloudFiles").findOne("resid", "932").get("parentId"));

        table("cloudFiles").insert(Json.obj("puid", "14", "fid", "u-3", "name", "u.doc", "isfile", true, "suffix", "doc",
                "resid", "941"));
        table("cloudFiles").insert(Json.obj("puid", "14", "fid", "u-3", "name", "Plans", "isfile", false, "resid", "942"));
        Thread.sleep(CommonUtils.FAST_CLICK_INTERVAL);
        CloudChooseFolderActivity unit = movePicker(openDisk("u-3", "u.doc"), "u.doc");
        awaitShown(() -> row(unit.fragment.cloudFragment.recyclerView, "Plans") != null);
        click(row(unit.fragment.cloudFragment.recyclerView, "Plans"));
        awaitShown(unit::isFinishing);
        assertEquals("942", table("cloudFiles").findOne("resid", "941").get("parentId"));
    }

    /** A folder of the puid shared read-write with its share (s + resid), as the disk's New shared folder keeps it. */
    private static void share(String puid, String name, String resid) {
        String shareid = "s" + resid;
        table("cloudFiles").insert(Json.obj("puid", puid, "name", name, "isfile", false, "resid", resid, "shareInfo",
                Json.obj("shareid", shareid, "owner", puid, "type", "SHARE_FOLDER_RW", "rw", Json.obj("shareid", shareid,
                        "resid", resid))));
        table("cloudShares").insert(Json.obj("shareid", shareid, "puid", puid, "resid", resid, "type", "SHARE_FOLDER_RW"));
        table("cloudShareUsers").insert(Json.obj("shareid", shareid, "puid", puid, "role", 1));
    }

    /** The swipe Rename's editor of the list's row of that name. */
    private static CloudEditActivity editor(CloudCategoryListActivity disk, String name) {
        swipeAction(disk, name, R.string.common_rename);
        return Robolectric.buildActivity(CloudEditActivity.class, shadowOf(disk).getNextStartedActivity()).setup()
                .visible().get();
    }

    /** Opens the folder of the picker's top list with its Enter button; returns the folder's list. */
    private static FolderPickerFragment enter(CloudChooseFolderActivity picker, String name) throws Exception {
        FolderPickerFragment list = picker.fragment.cloudFragment;
        awaitShown(() -> row(list.recyclerView, name) != null);
        labelled(row(list.recyclerView, name), picker.getString(R.string.common_enter)).performClick();
        FolderPickerFragment opened = top(picker);
        awaitShown(() -> opened.recyclerView != null && opened.loadingView.getVisibility() != View.VISIBLE);
        return opened;
    }

    /** The list the picker shows now (the last one it opened). */
    private static FolderPickerFragment top(CloudChooseFolderActivity picker) throws Exception {
        awaitShown(() -> picker.fragment.getChildFragmentManager().getFragments().size() > 1);
        List<Fragment> lists = picker.fragment.getChildFragmentManager().getFragments();
        return (FolderPickerFragment) lists.get(lists.size() - 1);
    }

    /** Clicks the view or the nearest of its parents that takes clicks. */
    private static void click(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
