package com.elnoren.mobile.dalnetia.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.elnoren.mobile.dalnetia.ui.CloudDiskActionsJobTest.clickRow;
import static com.elnoren.mobile.dalnetia.ui.CloudDiskActionsJobTest.labelled;
import static com.elnoren.mobile.resource.ResourceScreens.awaitShown;
import static com.elnoren.mobile.resource.ResourceScreens.row;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.activity.JumpActivity;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowToast;

import app.file.picker.FolderPickerFragment;
import standin.server.Json;
import standin.server.StandinServer;

/** A file another app opens with this one (JumpActivity -> OtherCloudSaveActivity) saved into the cloud disk. */
@RunWith(RobolectricTestRunner.class)
public class OtherCloudSaveJobTest {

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
        account.setUid("24");
        account.setPuid("24");
        AccountManager.getInstance().completeLogin(account);
        CloudDiskJobTest.routeIndexAsOnADevice();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StandinServer.store().table("accounts").insert(Json.obj("uid", "25", "puid", "25", "name", "Lin Yu"));
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "24", "name", "Box", "isfile", false, "resid", "860"));
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "25", "name", "Crew", "isfile", false, "resid",
                "861", "shareInfo", Json.obj("shareid", "s861", "owner", "25", "type", "SHARE_FOLDER_RW", "rw",
                        Json.obj("shareid", "s861", "resid", "861"))));
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "25", "name", "Minutes", "isfile", false,
                "resid", "862", "parentId", "861"));
        StandinServer.store().table("cloudShares").insert(Json.obj("shareid", "s861", "puid", "25", "resid", "861"));
        StandinServer.store().table("cloudShareUsers").insert(Json.obj("shareid", "s861", "puid", "25", "role", 1));
        StandinServer.store().table("cloudShareUsers").insert(Json.obj("shareid", "s861", "puid", "24", "role", 0));
    }

    /** Content the disk already holds goes in by its MD5, new content is uploaded; both into a folder shared with me. */
    @Test
    public void filesAreSavedIntoAFolderSharedWithMe() throws Exception {
        String known = StandinServer.store().putBlob("minutes".getBytes(StandardCharsets.UTF_8), "minutes.txt", "text/plain");
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "25", "name", "minutes.txt", "isfile", true,
                "objectId", known, "size", "7", "crc", md5("minutes"), "resid", "870"));

        OtherCloudSaveActivity save = opened(local("notes.txt", "minutes"));
        intoCrew(save);
        awaitShown(() -> mine("notes.txt", "861") != null);
        assertEquals(known, mine("notes.txt", "861").get("objectId"));
        awaitShown(() -> toasted("保存成功"));

        OtherCloudSaveActivity fresh = opened(local("plan.txt", "a new plan"));
        intoCrew(fresh);
        awaitShown(() -> mine("plan.txt", "861") != null);
        String kept = String.valueOf(mine("plan.txt", "861").get("objectId"));
        assertEquals("a new plan", new String(StandinServer.store().blob(kept).data, StandardCharsets.UTF_8));
    }

    /** Into my own folder the upload task sends new content, and content the disk holds by its MD5. */
    @Test
    public void filesAreSavedIntoMyFolder() throws Exception {
        OtherCloudSaveActivity save = opened(local("draft.txt", "a draft"));
        intoBox(save);
        awaitShown(() -> mine("draft.txt", "860") != null);
        awaitShown(() -> "已保存到云盘".contentEquals(save.saveButton.getText()));
        Object kept = mine("draft.txt", "860").get("objectId");

        Thread.sleep(com.android.common.utils.CommonUtils.FAST_CLICK_INTERVAL);
        OtherCloudSaveActivity again = opened(local("copy.txt", "a draft"));
        intoBox(again);
        awaitShown(() -> mine("copy.txt", "860") != null);
        assertEquals(kept, mine("copy.txt", "860").get("objectId"));
    }

    /** The toolbar's share button finds the content on the disk and forwards it as a cloud file. */
    @Test
    public void theShareButtonForwardsContentTheDiskHolds() throws Exception {
        String known = StandinServer.store().putBlob("agenda".getBytes(StandardCharsets.UTF_8), "agenda.txt", "text/plain");
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "25", "name", "agenda.txt", "isfile", true,
                "objectId", known, "size", "6", "crc", md5("agenda"), "resid", "880"));
        OtherCloudSaveActivity save = opened(local("agenda.txt", "agenda"));
        save.toolbar.getRightAction().performClick();
        awaitShown(() -> shadowOf(save).peekNextStartedActivity() != null);
        Intent forward = shadowOf(save).getNextStartedActivity();
        assertEquals(ForwardActivity.class.getName(), forward.getComponent().getClassName());
        SourceData sent = forward.getParcelableExtra("sourceData");
        assertEquals(known, sent.getDalneTiaFile().getObjectId());
    }

    /** The crc the app's uploads send for a small file: the MD5 of its content and its length in hex. */
    private static String md5(String text) throws Exception {
        java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
        digest.update(text.getBytes(StandardCharsets.UTF_8));
        digest.update(Long.toHexString(text.getBytes(StandardCharsets.UTF_8).length).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static File local(String name, String text) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "inbox" + System.nanoTime());
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Another app's "open with": JumpActivity gets the file's uri and starts the save screen, which shows the file. */
    private static OtherCloudSaveActivity opened(File file) throws Exception {
        JumpActivity jump = Robolectric.buildActivity(JumpActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)))
                .setup().get();
        Intent started = shadowOf(jump).getNextStartedActivity();
        while (started != null && !OtherCloudSaveActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(jump).getNextStartedActivity();
        }
        while (shadowOf(jump).getNextStartedActivity() != null) {
            continue;  // the main tab JumpActivity starts too
        }
        OtherCloudSaveActivity save = Robolectric.buildActivity(OtherCloudSaveActivity.class, started).setup().visible().get();
        awaitShown(() -> file.getName().contentEquals(save.nameText.getText()));
        return save;
    }

    /** Save -> the picker -> Shared with me -> Crew's Enter -> its folder Minutes (the upload goes to the share's folder). */
    private static void intoCrew(OtherCloudSaveActivity save) throws Exception {
        save.saveButton.performClick();
        CloudChooseFolderActivity picker = Robolectric.buildActivity(CloudChooseFolderActivity.class,
                shadowOf(save).getNextStartedActivity()).setup().visible().get();
        clickRow(picker.fragment.cloudFragment, picker.getString(com.elnoren.mobile.R.string.cloud_share_to_me));
        FolderPickerFragment shared = top(picker, 2);
        awaitShown(() -> shared.recyclerView != null && row(shared.recyclerView, "Crew") != null);
        labelled(row(shared.recyclerView, "Crew"), picker.getString(com.elnoren.mobile.R.string.common_enter)).performClick();
        clickRow(top(picker, 3), "Minutes");
    }

    /** The picker's list once it shows that many. */
    private static FolderPickerFragment top(CloudChooseFolderActivity picker, int count) throws Exception {
        awaitShown(() -> picker.fragment.getChildFragmentManager().getFragments().size() >= count);
        List<Fragment> lists = picker.fragment.getChildFragmentManager().getFragments();
        return (FolderPickerFragment) lists.get(lists.size() - 1);
    }

    /** Save -> the picker -> my folder Box. */
    private static void intoBox(OtherCloudSaveActivity save) throws Exception {
        save.saveButton.performClick();
        CloudChooseFolderActivity picker = Robolectric.buildActivity(CloudChooseFolderActivity.class,
                shadowOf(save).getNextStartedActivity()).setup().visible().get();
        clickRow(picker.fragment.cloudFragment, "Box");
    }

    /** Whether the latest toast (the app's own view, or a plain one) shows that text. */
    private static boolean toasted(String text) {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast != null && (text.equals(ShadowToast.getTextOfLatestToast())
                || toast.getView() != null && labelled(toast.getView(), text) != null);
    }

    /** My row of that name in that folder, or null. */
    private static Map<String, Object> mine(String name, String folder) {
        return StandinServer.store().table("cloudFiles").where(row -> "24".equals(row.get("puid"))
                && name.equals(row.get("name")) && folder.equals(String.valueOf(row.get("parentId")))).stream().findFirst()
                .orElse(null);
    }
}
