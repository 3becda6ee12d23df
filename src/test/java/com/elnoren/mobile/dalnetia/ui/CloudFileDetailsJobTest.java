package com.elnoren.mobile.dalnetia.ui;

import static org.robolectric.Shadows.shadowOf;
import static com.elnoren.mobile.dalnetia.ui.CloudDiskActionsJobTest.clickRow;
import static com.elnoren.mobile.dalnetia.ui.CloudDiskActionsJobTest.labelled;
import static com.elnoren.mobile.dalnetia.ui.CloudDiskActionsJobTest.openDisk;
import static com.elnoren.mobile.resource.ResourceScreens.awaitShown;
import static com.elnoren.mobile.resource.ResourceScreens.row;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.attachment.AttachmentOpener;
import app.file.picker.FolderPickerFragment;
import standin.server.Json;
import standin.server.StandinServer;

/** A cloud disk file's details page: who holds the file, once its address is known its actions, its Save. */
@RunWith(RobolectricTestRunner.class)
public class CloudFileDetailsJobTest {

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
        StandinServer.store().table("accounts").insert(Json.obj("uid", "14", "puid", "14", "name", "Wang Li"));
        StandinServer.store().table("accounts").insert(Json.obj("uid", "15", "puid", "15", "name", "Lin Yu"));
    }

    /** A file of that puid on the disk, its content kept; returns the content's object id. */
    private static String file(String puid, String name, String resid) {
        String objectId = StandinServer.store().putBlob(name.getBytes(StandardCharsets.UTF_8), name, "text/plain");
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", puid, "name", name, "isfile", true, "suffix",
                "txt", "size", String.valueOf(name.length()), "objectId", objectId, "resid", resid));
        return objectId;
    }

    /** My file opened from my disk's list shows me as its holder and its actions. */
    @Test
    public void myFileFromTheListShowsItsHolderAndActions() throws Exception {
        file("14", "tides.txt", "951");
        CloudCategoryListActivity disk = openDisk(null, "tides.txt");
        View name = labelled(row(disk.recyclerView, "tides.txt"), "tides.txt");
        while (!name.hasOnClickListeners()) {
            name = (View) name.getParent();
        }
        name.performClick();
        awaitDetails(shadowOf(disk).getNextStartedActivity(), "Wang Li");
    }

    /** A cloud attachment opens the details page: my file known only by its content, and another's file. */
    @Test
    public void anAttachedFileShowsItsHolderAndActions() throws Exception {
        String mine = file("14", "reefs.txt", "952");
        String theirs = file("15", "charts.txt", "953");
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AttachmentOpener.openDalneTiaFile(page, attachment("14", "reefs.txt", mine, null));
        awaitDetails(shadowOf(page).getNextStartedActivity(), "Wang Li");

        AttachmentOpener.openDalneTiaFile(page, attachment("15", "charts.txt", theirs, "953"));
        CloudDetailsActivity other = awaitDetails(shadowOf(page).getNextStartedActivity(), "Lin Yu");
        awaitShown(() -> other.findViewById(R.id.tv_save).getVisibility() == View.VISIBLE);
    }

    /** Another's file is saved from its details page into my folder and into a folder shared with me. */
    @Test
    public void anotherOnesFileIsSavedIntoMyFolderAndASharedOne() throws Exception {
        String theirs = file("15", "charts.txt", "953");
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "14", "name", "Box", "isfile", false, "resid", "960"));
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "15", "name", "Crew", "isfile", false, "resid", "961",
                "shareInfo", Json.obj("shareid", "s961", "owner", "15", "type", "SHARE_FOLDER_RW", "rw", Json.obj("shareid",
                        "s961", "resid", "961"))));
        StandinServer.store().table("cloudShares").insert(Json.obj("shareid", "s961", "puid", "15", "resid", "961"));
        StandinServer.store().table("cloudShareUsers").insert(Json.obj("shareid", "s961", "puid", "15", "role", 1));
        StandinServer.store().table("cloudShareUsers").insert(Json.obj("shareid", "s961", "puid", "14", "role", 0));
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AttachmentOpener.openDalneTiaFile(page, attachment("15", "charts.txt", theirs, "953"));
        CloudDetailsActivity details = awaitDetails(shadowOf(page).getNextStartedActivity(), "Lin Yu");

        CloudChooseFolderActivity picker = savePicker(details);
        clickRow(picker.fragment.cloudFragment, "Box");
        awaitShown(() -> saved("960"));

        CloudChooseFolderActivity again = savePicker(details);
        clickRow(again.fragment.cloudFragment, again.getString(R.string.cloud_share_to_me));
        awaitShown(() -> again.fragment.getChildFragmentManager().getFragments().size() > 1);
        List<Fragment> lists = again.fragment.getChildFragmentManager().getFragments();
        clickRow((FolderPickerFragment) lists.get(lists.size() - 1), "Crew");
        awaitShown(() -> saved("961"));
    }

    private static CloudChooseFolderActivity savePicker(CloudDetailsActivity details) throws Exception {
        awaitShown(() -> details.findViewById(R.id.tv_save).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.tv_save).performClick();
        return Robolectric.buildActivity(CloudChooseFolderActivity.class, shadowOf(details).getNextStartedActivity())
                .setup().visible().get();
    }

    /** Whether my disk lists the file in that folder. */
    private static boolean saved(String folder) {
        return !StandinServer.store().table("cloudFiles").where(row -> "14".equals(row.get("puid"))
                && "charts.txt".equals(row.get("name")) && folder.equals(row.get("parentId"))).isEmpty();
    }

    private static Attachment attachment(String puid, String name, String objectId, String resid) {
        AttDalneTiaFile file = new AttDalneTiaFile();
        file.setPuid(puid);
        file.setName(name);
        file.setSuffix("txt");
        file.setIsfile(true);
        file.setObjectId(objectId);
        file.setResid(resid);
        Attachment attachment = new Attachment();
        attachment.setAtt_dalnetia(file);
        return attachment;
    }

    /** Opens the details page; waits until it names the holder and shows the actions (once the address is known). */
    private static CloudDetailsActivity awaitDetails(Intent intent, String holder) throws Exception {
        CloudDetailsActivity details = Robolectric.buildActivity(CloudDetailsActivity.class, intent).setup().visible().get();
        TextView author = details.findViewById(R.id.tv_author);
        awaitShown(() -> holder.contentEquals(author.getText()) && author.isShown());
        awaitShown(() -> details.findViewById(R.id.bottom_option).getVisibility() == View.VISIBLE);
        return details;
    }
}
