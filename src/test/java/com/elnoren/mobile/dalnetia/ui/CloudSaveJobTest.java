package com.elnoren.mobile.dalnetia.ui;

import static org.robolectric.Shadows.shadowOf;
import static com.elnoren.mobile.dalnetia.ui.CloudDiskActionsJobTest.clickRow;
import static com.elnoren.mobile.dalnetia.ui.CloudDiskActionsJobTest.labelled;
import static com.elnoren.mobile.resource.ResourceScreens.awaitShown;
import static com.elnoren.mobile.resource.ResourceScreens.row;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import app.study.mobile.webapp.ProtocolRegistry;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.ui.WebClient;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.file.picker.FolderPickerFragment;
import standin.server.Json;
import standin.server.StandinServer;

/** Saving into the cloud disk: from a page's CLIENT_SAVE_CLOUD and an attachment's Save to cloud, into my folder and a shared one. */
@RunWith(RobolectricTestRunner.class)
public class CloudSaveJobTest {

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
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "14", "name", "Box", "isfile", false, "resid", "960"));
        share("Crew", "961");
        share("Maps", "970");
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "15", "name", "atlas.txt", "isfile", true,
                "resid", "971", "parentId", "970", "objectId", "obj-971"));
    }

    private static void share(String name, String resid) {
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "15", "name", name, "isfile", false, "resid",
                resid, "shareInfo", shareInfo(resid)));
        StandinServer.store().table("cloudShares").insert(Json.obj("shareid", "s" + resid, "puid", "15", "resid", resid));
        StandinServer.store().table("cloudShareUsers").insert(Json.obj("shareid", "s" + resid, "puid", "15", "role", 1));
        StandinServer.store().table("cloudShareUsers").insert(Json.obj("shareid", "s" + resid, "puid", "14", "role", 0));
    }

    private static Map<String, Object> shareInfo(String resid) {
        return Json.obj("shareid", "s" + resid, "owner", "15", "type", "SHARE_FOLDER_RW", "rw",
                Json.obj("shareid", "s" + resid, "resid", resid));
    }

    /** Another's file goes into my folder; a folder shared with me, with what it holds, into mine and into a shared one. */
    @Test
    public void aFileAndASharedFolderAreSavedIntoMyFolderAndASharedOne() throws Exception {
        String theirs = StandinServer.store().putBlob("charts".getBytes(StandardCharsets.UTF_8), "charts.txt", "text/plain");
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "15", "name", "charts.txt", "isfile", true,
                "suffix", "txt", "objectId", theirs, "resid", "953"));
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        saveFromPage(page, Json.obj("puid", "15", "name", "charts.txt", "suffix", "txt", "objectId", theirs, "resid", "953"));
        clickRow(picker(page).fragment.cloudFragment, "Box");
        awaitShown(() -> saved("charts.txt", "960") != null);

        Map<String, Object> maps = Json.obj("puid", "15", "name", "Maps", "isfile", false, "resid", "970", "shareInfo",
                shareInfo("970"));
        saveFromPage(page, maps);
        clickRow(picker(page).fragment.cloudFragment, "Box");
        awaitShown(() -> saved("Maps", "960") != null);
        awaitShown(() -> saved("atlas.txt", String.valueOf(saved("Maps", "960").get("resid"))) != null);

        saveFromPage(page, maps);
        CloudChooseFolderActivity again = picker(page);
        clickRow(again.fragment.cloudFragment, again.getString(com.elnoren.mobile.R.string.cloud_share_to_me));
        awaitShown(() -> again.fragment.getChildFragmentManager().getFragments().size() > 1);
        java.util.List<android.support.v4.app.Fragment> lists = again.fragment.getChildFragmentManager().getFragments();
        clickRow((FolderPickerFragment) lists.get(lists.size() - 1), "Crew");
        awaitShown(() -> saved("Maps", "961") != null);
    }

    /** A notice's cloud file attachment, long-pressed in its body -> Save to cloud, into my folder and a shared one. */
    @Test
    public void aNoticesCloudFileIsSavedIntoMyFolderAndASharedOne() throws Exception {
        Object id = StandinServer.store().table("notices").insert(Json.obj("title", "Maps", "content", "The atlas.",
                "senderPuid", "15", "topuids", "14", "idCode", "c-71", "attachment", Json.write(Json.list(Json.obj(
                        "attachmentType", 18, "att_dalnetia", Json.obj("puid", "15", "name", "atlas.txt", "suffix", "txt",
                                "isfile", true, "resid", "971", "fileId", "obj-971")))))).get("id");
        NoticeBodyActivity body = Robolectric.buildActivity(NoticeBodyActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                NoticeBodyActivity.class).putExtra("noticeId", Integer.parseInt(String.valueOf(id)))).setup().visible().get();
        awaitShown(() -> body.detailFragment.notice != null && body.detailFragment.bodyView.attachmentLayout2.getChildCount() > 0);

        clickRow(saveToCloud(body).fragment.cloudFragment, "Box");
        awaitShown(() -> saved("atlas.txt", "960") != null);

        CloudChooseFolderActivity again = saveToCloud(body);
        clickRow(again.fragment.cloudFragment, again.getString(com.elnoren.mobile.R.string.cloud_share_to_me));
        awaitShown(() -> again.fragment.getChildFragmentManager().getFragments().size() > 1);
        java.util.List<android.support.v4.app.Fragment> lists = again.fragment.getChildFragmentManager().getFragments();
        clickRow((FolderPickerFragment) lists.get(lists.size() - 1), "Crew");
        awaitShown(() -> saved("atlas.txt", "961") != null);
    }

    /** The notice's attachment long-pressed, Save to cloud tapped in its menu: the folder picker it opens. */
    private static CloudChooseFolderActivity saveToCloud(NoticeBodyActivity body) {
        body.detailFragment.bodyView.attachmentLayout2.getChildAt(0).performLongClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View item = labelled(menu, body.getString(com.elnoren.mobile.R.string.save_to_cloud));
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        return Robolectric.buildActivity(CloudChooseFolderActivity.class, shadowOf(body).getNextStartedActivity())
                .setup().visible().get();
    }

    private static void saveFromPage(FragmentActivity page, Map<String, Object> file) {
        new ProtocolRegistry().getProtocol("CLIENT_SAVE_CLOUD", page, new WebClient(new WebView(page)))
                .execute(Json.write(file));
    }

    private static CloudChooseFolderActivity picker(FragmentActivity page) {
        return Robolectric.buildActivity(CloudChooseFolderActivity.class, shadowOf(page).getNextStartedActivity())
                .setup().visible().get();
    }

    /** My row of that name in that folder, or null. */
    private static Map<String, Object> saved(String name, String folder) {
        return StandinServer.store().table("cloudFiles").where(row -> "14".equals(row.get("puid"))
                && name.equals(row.get("name")) && folder.equals(row.get("parentId"))).stream().findFirst().orElse(null);
    }
}
