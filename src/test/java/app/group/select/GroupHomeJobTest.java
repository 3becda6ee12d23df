package app.group.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static app.group.GroupJobs.laidOutRow;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupFolderEditorActivity;
import com.elnoren.mobile.group.branch.GroupListActivity;
import com.elnoren.mobile.group.HomeGroupContainerActivity;
import com.elnoren.mobile.group.branch.TopicListActivity;
import com.fanzhou.widget.ListFooter;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.group.GroupJobs;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * The groups home (opened from the Me tab) lists the groups the account has joined, as the server has them (laid
 * out, as rows), and a tap on a group opens its topic list with that group. Its folders are created and renamed on the
 * server and in the list; a folder opened lists its groups' topics to the end.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupHomeJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void fresh() {
        GroupJobs.freshProgramWithAccount7();
    }

    @Test
    public void joinedGroupsShowAndOpenTheirTopics() throws Exception {
        Map<String, Object> chess = StandinServer.store().table("groups").insert(Json.obj("name", "Chess club", "bbsid", "b-chess", "isFolder", 0));
        Map<String, Object> other = StandinServer.store().table("groups").insert(Json.obj("name", "Not mine", "bbsid", "b-other", "isFolder", 0));
        StandinServer.store().table("groupMembers").insert(Json.obj("groupId", chess.get("id"), "puid", "7"));
        StandinServer.store().table("groupMembers").insert(Json.obj("groupId", other.get("id"), "puid", "8"));

        HomeGroupContainerActivity screen = Robolectric.buildActivity(HomeGroupContainerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeGroupContainerActivity.class)).setup().get();
        GroupHomeFragment home = (GroupHomeFragment) screen.getSupportFragmentManager().getFragments().get(0);
        ListView list = home.listView;
        await(() -> laidOutRow(list, "Chess club") != null);

        assertEquals(1, home.adapter.getCount());
        assertNull(laidOutRow(list, "Not mine"));
        View row = laidOutRow(list, "Chess club");
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TopicListActivity.class.getName(), next.getComponent().getClassName());
        Group opened = next.getParcelableExtra("group");
        assertEquals("b-chess", opened.getBbsid());
    }

    @Test
    public void recommendedGroupsShowUnderTheJoinedOnes() throws Exception {
        Map<String, Object> chess = StandinServer.store().table("groups").insert(Json.obj("name", "Chess club", "bbsid", "b-chess",
                "isFolder", 0, "categoryId", 1));
        StandinServer.store().table("groups").insert(Json.obj("name", "Robotics", "bbsid", "b-robot", "isFolder", 0, "categoryId", 1));
        StandinServer.store().table("groupMembers").insert(Json.obj("groupId", chess.get("id"), "puid", "7"));

        HomeGroupContainerActivity screen = Robolectric.buildActivity(HomeGroupContainerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeGroupContainerActivity.class)).setup().get();
        GroupHomeFragment home = (GroupHomeFragment) screen.getSupportFragmentManager().getFragments().get(0);
        ListView list = home.listView;
        await(() -> laidOutRow(list, "Robotics") != null && laidOutRow(list, "Chess club") != null);

        assertEquals(3, home.adapter.getCount()); // the joined group, the recommendations' title, the one not joined
        View row = laidOutRow(list, "Robotics");
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Group opened = shadowOf(screen).getNextStartedActivity().getParcelableExtra("group");
        assertEquals("b-robot", opened.getBbsid());
    }

    @Test
    public void foldersAreCreatedRenamedAndOpened() throws Exception {
        Map<String, Object> clubs = StandinServer.store().table("groups").insert(Json.obj("name", "Clubs", "isFolder", 1,
                "list", Json.list(Json.obj("id", "501", "name", "Go club", "bbsid", "b-go", "isFolder", 0))));
        StandinServer.store().table("groupMembers").insert(Json.obj("groupId", clubs.get("id"), "puid", "7"));
        HomeGroupContainerActivity screen = Robolectric.buildActivity(HomeGroupContainerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeGroupContainerActivity.class)).setup().get();
        GroupHomeFragment home = (GroupHomeFragment) screen.getSupportFragmentManager().getFragments().get(0);
        ListView list = home.listView;
        await(() -> laidOutRow(list, "Clubs") != null);

        home.openGroupFolderCreator();
        nameFolder(screen, "Trips");
        await(() -> laidOutRow(list, "Trips") != null);
        assertEquals(1, StandinServer.store().table("groups").find("name", "Trips").size());

        laidOutRow(list, "Clubs").findViewById(R.id.tv_option2).performClick(); // the row's "Edit"
        nameFolder(screen, "Teams");
        await(() -> laidOutRow(list, "Teams") != null);
        assertEquals("Teams", StandinServer.store().table("groups").get(clubs.get("id")).get("name"));

        View row = laidOutRow(list, "Teams");
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(GroupListActivity.class.getName(), next.getComponent().getClassName());
        ListFooter footer = Robolectric.buildActivity(GroupListActivity.class, next).setup().get().listFragment.listFooter;
        await(() -> footer.getStatus() != ListFooter.STATUS_LOADING);
    }

    /** Types the name into the folder editor the home opened, confirms, and hands its result back to the home. */
    private static void nameFolder(HomeGroupContainerActivity screen, String name) throws Exception {
        Intent opened = shadowOf(screen).getNextStartedActivityForResult().intent;
        GroupFolderEditorActivity editor = Robolectric.buildActivity(GroupFolderEditorActivity.class, opened).setup().get();
        editor.nameInput.setText(name);
        editor.rightAction.performClick();
        await(editor::isFinishing);
        shadowOf(screen).receiveResult(opened, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
    }
}
