package topic.body;

import static com.elnoren.mobile.dalnetia.ui.CloudDiskActionsJobTest.clickRow;
import static com.elnoren.mobile.dalnetia.ui.CloudDiskActionsJobTest.labelled;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.elnoren.mobile.resource.ResourceScreens.awaitShown;
import static com.elnoren.mobile.resource.ResourceScreens.row;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.ui.CloudChooseFolderActivity;
import com.elnoren.mobile.dalnetia.ui.CloudDiskJobTest;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.resource.ResourceScreens;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.util.Base64;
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

import app.chat.adapter.ChatHistoryFileFragment;
import app.common.storage.PathUtils;
import app.file.picker.FolderPickerFragment;
import com.elnoren.mobile.app.FragmentContainerActivity;
import app.lifecycle.FragmentLauncher;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A cloud image attachment (a chat's files) opens in the picture viewer, which asks the disk for the image
 * (api/share/object); the viewer's Save to cloud uploads the picture into a folder shared with me (upload/share), and
 * saves it again into my folder by its crc (api/newfle).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudImageSaveJobTest {
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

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
        account.setUid("34");
        account.setPuid("34");
        AccountManager.getInstance().completeLogin(account);
        CloudDiskJobTest.routeIndexAsOnADevice();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "35", "name", "Crew", "isfile", false, "resid",
                "961", "shareInfo", Json.obj("shareid", "s961", "owner", "35", "type", "SHARE_FOLDER_RW", "rw",
                        Json.obj("shareid", "s961", "resid", "961"))));
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "35", "name", "Boards", "isfile", false,
                "resid", "962", "parentId", "961"));
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "34", "name", "Box", "isfile", false, "resid", "960"));
        StandinServer.store().table("cloudShares").insert(Json.obj("shareid", "s961", "puid", "35", "resid", "961"));
        StandinServer.store().table("cloudShareUsers").insert(Json.obj("shareid", "s961", "puid", "35", "role", 1));
        StandinServer.store().table("cloudShareUsers").insert(Json.obj("shareid", "s961", "puid", "34", "role", 0));
    }

    @Test
    public void aChatsCloudImageOpensAndIsSavedIntoAFolderSharedWithMe() throws Exception {
        String image = StandinServer.store().putBlob(PNG, "board.png", "image/png");
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "35", "name", "board.png", "isfile", true,
                "suffix", "png", "objectId", image, "size", String.valueOf(PNG.length), "resid", "970"));
        StandinServer.store().table("chatAttachments").insert(Json.obj("chatId", "g34", "msgId", "m-1", "title",
                "board.png", "send_time", 1700000000000L, "name", "Lin", "tuid", "35", "attachment", Json.obj(
                        "attachmentType", 18, "att_dalnetia", Json.obj("name", "board.png", "suffix", "png", "isfile", true,
                                "objectId", image, "resid", "970", "puid", "35", "fileSize", "1KB"))));

        FragmentActivity panel = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("chatId", "g34");
        FragmentLauncher.startFragment(panel, ChatHistoryFileFragment.class, args);
        FragmentContainerActivity files = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(panel).getNextStartedActivity()).setup().visible().get();
        ListView list = ((ChatHistoryFileFragment) files.getSupportFragmentManager().getFragments().get(0)).listView;
        awaitShown(() -> row(list, "board.png") != null);
        View tapped = row(list, "board.png");
        list.performItemClick(tapped, list.getPositionForView(tapped), 0);

        awaitShown(() -> shadowOf(files).peekNextStartedActivity() != null);
        Intent opened = shadowOf(files).getNextStartedActivity();
        // Glide does not finish under Robolectric: the picture at the address the disk named is in the viewer's cache,
        // as after an earlier view
        String address = "https://dalnetia.example/standin/blob/" + image + "/board.png";
        java.io.File cached = new java.io.File(PathUtils.getCachePath(address));
        cached.getParentFile().mkdirs();
        java.nio.file.Files.write(cached.toPath(), PNG);
        assertEquals(TopicImageViewerActivity.class.getName(), opened.getComponent().getClassName());
        TopicImageViewerActivity viewer = Robolectric.buildActivity(TopicImageViewerActivity.class, opened).setup()
                .visible().get();
        TopicImageViewerFragment page = viewer.pageFragments.get(0);
        awaitShown(() -> cached.getAbsolutePath().equals(page.savedFilePath));  // the picture the disk named is shown

        page.longClickListener.onLongClick(page.imageView);  // the image view keeps it for its own gesture detector
        awaitShown(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        sheetOption(viewer.getString(R.string.save_cloud));
        CloudChooseFolderActivity picker = Robolectric.buildActivity(CloudChooseFolderActivity.class,
                shadowOf(viewer).getNextStartedActivity()).setup().visible().get();
        clickRow(picker.fragment.cloudFragment, picker.getString(R.string.cloud_share_to_me));
        FolderPickerFragment shared = top(picker, 2);
        awaitShown(() -> shared.recyclerView != null && row(shared.recyclerView, "Crew") != null);
        labelled(row(shared.recyclerView, "Crew"), picker.getString(R.string.common_enter)).performClick();
        clickRow(top(picker, 3), "Boards");

        awaitShown(() -> mine("962") != null);
        assertArrayEquals(PNG, StandinServer.store().blob(String.valueOf(mine("962").get("objectId"))).data);
        awaitShown(() -> toasted("保存成功"));

        Thread.sleep(CommonUtils.FAST_CLICK_INTERVAL);  // the same picture again, into my folder: the disk knows it by its crc
        page.longClickListener.onLongClick(page.imageView);
        sheetOption(viewer.getString(R.string.save_cloud));
        CloudChooseFolderActivity again = Robolectric.buildActivity(CloudChooseFolderActivity.class,
                shadowOf(viewer).getNextStartedActivity()).setup().visible().get();
        clickRow(again.fragment.cloudFragment, "Box");
        awaitShown(() -> mine("960") != null);
        assertEquals(mine("962").get("objectId"), mine("960").get("objectId"));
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

    /** The picker's list once it shows that many. */
    private static FolderPickerFragment top(CloudChooseFolderActivity picker, int count) throws Exception {
        awaitShown(() -> picker.fragment.getChildFragmentManager().getFragments().size() >= count);
        List<Fragment> lists = picker.fragment.getChildFragmentManager().getFragments();
        return (FolderPickerFragment) lists.get(lists.size() - 1);
    }

    /** Whether the latest toast (the app's own view, or a plain one) shows that text. */
    private static boolean toasted(String text) {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast != null && (text.equals(ShadowToast.getTextOfLatestToast())
                || toast.getView() != null && labelled(toast.getView(), text) != null);
    }

    /** My file in that folder, or null. */
    private static Map<String, Object> mine(String folder) {
        return StandinServer.store().table("cloudFiles").where(row -> "34".equals(row.get("puid"))
                && folder.equals(String.valueOf(row.get("parentId")))).stream().findFirst().orElse(null);
    }
}
