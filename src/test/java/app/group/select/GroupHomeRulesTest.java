package app.group.select;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.content.Intent;
import android.widget.ListView;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.HomeGroupContainerActivity;
import com.elnoren.mobile.group.branch.GroupListActivity;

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
 * Rules: pinned groups (top 1) are listed first, the others keep the server's order with folders ahead of groups;
 * a folder row opens the folder's own group list instead of a topic list.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupHomeRulesTest {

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

    private static void join(Map<String, Object> group) {
        StandinServer.store().table("groupMembers").insert(Json.obj("groupId", group.get("id"), "puid", "7"));
    }

    @Test
    public void pinnedFirstAndFoldersOpenTheirGroups() throws Exception {
        join(StandinServer.store().table("groups").insert(Json.obj("name", "Art", "isFolder", 0, "top", 0)));
        join(StandinServer.store().table("groups").insert(Json.obj("name", "Clubs", "isFolder", 1,
                "list", Json.list(Json.obj("id", "501", "name", "Go club", "isFolder", 0)))));
        join(StandinServer.store().table("groups").insert(Json.obj("name", "Music", "isFolder", 0, "top", 1)));

        HomeGroupContainerActivity screen = Robolectric.buildActivity(HomeGroupContainerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeGroupContainerActivity.class)).setup().get();
        GroupHomeFragment home = (GroupHomeFragment) screen.getSupportFragmentManager().getFragments().get(0);
        await(() -> home.adapter.getCount() == 3);

        assertEquals("Music", ((Group) home.adapter.getItem(0)).getName());
        assertEquals("Clubs", ((Group) home.adapter.getItem(1)).getName());
        assertEquals("Art", ((Group) home.adapter.getItem(2)).getName());

        ListView list = home.listView;
        int folderRow = list.getHeaderViewsCount() + 1;
        list.performItemClick(null, folderRow, list.getItemIdAtPosition(folderRow));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(GroupListActivity.class.getName(), next.getComponent().getClassName());
        Group folder = next.getParcelableExtra("folder");
        assertEquals("Clubs", folder.getName());
        assertEquals("Go club", folder.getList().get(0).getName());
    }
}
