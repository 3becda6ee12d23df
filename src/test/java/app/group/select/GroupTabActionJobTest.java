package app.group.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static app.group.GroupJobs.laidOutRow;
import static standin.TestSession.await;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.HomeGroupContainerActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import app.group.GroupJobs;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * The swipe actions of the Group tab's rows: a group is pinned and unpinned, a folder pinned, an empty folder
 * deleted, a group left and the account's own group disbanded; the server keeps each and the reloaded list shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTabActionJobTest {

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

    private static Map<String, Object> insert(String table, Object... pairs) {
        return StandinServer.store().table(table).insert(Json.obj(pairs));
    }

    private static Object memberField(Object groupId, String field) {
        for (Map<String, Object> m : StandinServer.store().table("groupMembers").find("groupId", groupId)) {
            if ("7".equals(String.valueOf(m.get("puid")))) return m.get(field);
        }
        return "no member";
    }

    @Test
    public void rowsArePinnedLeftDeletedAndDisbanded() throws Exception {
        Map<String, Object> chess = insert("groups", "name", "Chess club", "bbsid", "b-chess", "isFolder", 0);
        Map<String, Object> tennis = insert("groups", "name", "Tennis club", "bbsid", "b-tennis", "isFolder", 0);
        Map<String, Object> go = insert("groups", "name", "Go club", "bbsid", "b-go", "isFolder", 0, "createrId", "7");
        Map<String, Object> trips = insert("groups", "name", "Trips", "isFolder", 1, "list", Json.list());
        for (Map<String, Object> g : new Map[]{chess, tennis, go, trips}) {
            insert("groupMembers", "groupId", g.get("id"), "puid", "7");
        }
        insert("groupMembers", "groupId", tennis.get("id"), "puid", "8");
        HomeGroupContainerActivity screen = Robolectric.buildActivity(HomeGroupContainerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeGroupContainerActivity.class)).setup().get();
        ListView list = ((GroupHomeFragment) screen.getSupportFragmentManager().getFragments().get(0)).listView;
        await(() -> laidOutRow(list, "Chess club") != null && laidOutRow(list, "Trips") != null);

        laidOutRow(list, "Chess club").findViewById(R.id.tv_option1).performClick(); // "Pin"
        await(() -> "Unpin".equals(((TextView) laidOutRow(list, "Chess club").findViewById(R.id.tv_option1)).getText().toString()));
        assertEquals("1", String.valueOf(memberField(chess.get("id"), "top")));
        laidOutRow(list, "Chess club").findViewById(R.id.tv_option1).performClick(); // "Unpin"
        await(() -> "Pin".equals(((TextView) laidOutRow(list, "Chess club").findViewById(R.id.tv_option1)).getText().toString()));
        assertEquals("0", String.valueOf(memberField(chess.get("id"), "top")));

        laidOutRow(list, "Trips").findViewById(R.id.tv_option1).performClick(); // the folder's "Pin"
        await(() -> "Unpin".equals(((TextView) laidOutRow(list, "Trips").findViewById(R.id.tv_option1)).getText().toString()));
        assertEquals("1", String.valueOf(memberField(trips.get("id"), "top")));
        laidOutRow(list, "Trips").findViewById(R.id.tv_option3).performClick(); // "Delete"
        confirm();
        await(() -> laidOutRow(list, "Trips") == null);
        assertNull(StandinServer.store().table("groups").get(trips.get("id")));

        laidOutRow(list, "Tennis club").findViewById(R.id.tv_option3).performClick(); // "Leave"
        confirm();
        await(() -> laidOutRow(list, "Tennis club") == null);
        assertEquals("no member", memberField(tennis.get("id"), "puid"));
        assertEquals(1, StandinServer.store().table("groupMembers").find("groupId", tennis.get("id")).size());

        assertEquals("Disband", ((TextView) laidOutRow(list, "Go club").findViewById(R.id.tv_option3)).getText().toString());
        laidOutRow(list, "Go club").findViewById(R.id.tv_option3).performClick();
        confirm();
        await(() -> laidOutRow(list, "Go club") == null);
        assertNull(StandinServer.store().table("groups").get(go.get("id")));
    }

    private static void confirm() {
        ((CustomerDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
    }
}
