package com.elnoren.mobile.group.ui;

import static org.robolectric.Shadows.shadowOf;
import static app.group.GroupJobs.laidOutRow;
import static com.elnoren.mobile.resource.ResourceScreens.row;
import static standin.TestSession.await;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.dalnetia.ui.CloudChooseFolderActivity;
import com.elnoren.mobile.dalnetia.ui.CloudDiskJobTest;
import com.elnoren.mobile.group.Group;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.file.picker.FolderPickerFragment;
import app.group.GroupJobs;
import app.group.select.GroupNavigator;
import standin.server.Json;
import standin.server.StandinServer;

/** A cloud file attached to a group's topic, long-pressed in the topic list -> Save to cloud into my folder. */
@RunWith(RobolectricTestRunner.class)
public class TopicAttachmentSaveJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void fresh() throws Exception {
        GroupJobs.freshProgramWithAccount7();
        CloudDiskJobTest.routeIndexAsOnADevice();
    }

    @Test
    public void attachedCloudFileIsSavedIntoMyFolder() throws Exception {
        Map<String, Object> chess = StandinServer.store().table("groups").insert(Json.obj("name", "Chess club", "bbsid", "b-chess", "isFolder", 0));
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "8", "name", "openings.txt", "isfile", true,
                "suffix", "txt", "objectId", "obj-953", "resid", "953"));
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "7", "name", "Box", "isfile", false, "resid", "960"));
        StandinServer.store().table("topics").insert(Json.obj("title", "Openings", "bbsid", "b-chess", "uuid", "t-open",
                "createrId", "8", "content_imgs", Json.list(), "attachment", Json.list(Json.obj("attachmentType", 18, "att_dalnetia", Json.obj("puid", "8",
                        "name", "openings.txt", "suffix", "txt", "isfile", true, "objectId", "obj-953", "resid", "953")))));
        Group group = new Group();
        group.setId(String.valueOf(chess.get("id")));
        group.setBbsid("b-chess");
        group.setName("Chess club");
        FragmentActivity profile = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GroupNavigator.openUiTopicList(profile, group); // as the group's profile page opens its topics
        TopicListActivity screen = Robolectric.buildActivity(TopicListActivity.class, shadowOf(profile).getNextStartedActivity()).setup().visible().get();
        TopicSubListFragment list = (TopicSubListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.flContainer);
        await(() -> laidOutRow(TopicSubListFragment.getListView(list), "openings.txt") != null);

        AttachmentViewLayout attachments = attachmentsOf(laidOutRow(TopicSubListFragment.getListView(list), "openings.txt"));
        attachments.getChildAt(0).performLongClick();
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        clickable(labelled(menu, screen.getString(R.string.save_to_cloud))).performClick();
        CloudChooseFolderActivity picker = Robolectric.buildActivity(CloudChooseFolderActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().visible().get();
        FolderPickerFragment folders = picker.fragment.cloudFragment;
        await(() -> folders.recyclerView != null && row(folders.recyclerView, "Box") != null);
        clickable(labelled(row(folders.recyclerView, "Box"), "Box")).performClick();

        await(() -> !StandinServer.store().table("cloudFiles").where(row -> "7".equals(row.get("puid"))
                && "openings.txt".equals(row.get("name")) && "960".equals(row.get("parentId"))
                && "obj-953".equals(row.get("objectId"))).isEmpty());
    }

    private static AttachmentViewLayout attachmentsOf(View view) {
        if (view instanceof AttachmentViewLayout) {
            return (AttachmentViewLayout) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AttachmentViewLayout found = attachmentsOf(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View labelled(View view, String text) {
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

    private static View clickable(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }
}
