package com.elnoren.mobile.group.branch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static app.group.GroupJobs.laidOutRow;
import static standin.TestSession.await;

import android.content.Intent;
import android.view.View;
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
import app.group.select.GroupHomeFragment;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A Group-tab folder opened: its sub-folder is pinned (its row then shows the pin mark and offers "Unpin"), and
 * a group's dynamic is hidden with "don't show"; the server keeps both, and the folder's dynamics no longer list that
 * group.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupFolderActionJobTest {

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
        return null;
    }

    @Test
    public void subFolderIsPinnedAndADynamicHidden() throws Exception {
        Map<String, Object> teams = insert("groups", "name", "Teams", "isFolder", 1, "createrId", "7", "list", Json.list());
        Map<String, Object> go = insert("groups", "name", "Go club", "bbsid", "b-go", "isFolder", 0);
        Map<String, Object> clubs = insert("groups", "name", "Clubs", "isFolder", 1, "createrId", "7", "list", Json.list(
                Json.obj("id", String.valueOf(teams.get("id")), "name", "Teams", "isFolder", 1, "list", Json.list()),
                Json.obj("id", String.valueOf(go.get("id")), "name", "Go club", "bbsid", "b-go", "isFolder", 0)));
        for (Map<String, Object> g : new Map[]{teams, go, clubs}) {
            insert("groupMembers", "groupId", g.get("id"), "puid", "7");
        }
        insert("topics", "title", "Opening traps", "text_content", "Beware", "bbsid", "b-go", "uuid", "t-traps", "createrId", "8");
        HomeGroupContainerActivity home = Robolectric.buildActivity(HomeGroupContainerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeGroupContainerActivity.class)).setup().get();
        ListView homeList = ((GroupHomeFragment) home.getSupportFragmentManager().getFragments().get(0)).listView;
        await(() -> laidOutRow(homeList, "Clubs") != null);
        View row = laidOutRow(homeList, "Clubs");
        homeList.performItemClick(row, homeList.getPositionForView(row), 0);
        GroupListFragment folder = Robolectric.buildActivity(GroupListActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get().listFragment;
        ListView list = folder.listView;
        await(() -> laidOutRow(list, "Teams") != null && laidOutRow(list, "Opening traps") != null);

        laidOutRow(list, "Teams").findViewById(R.id.tv_option1).performClick(); // the sub-folder's "Pin"
        await(() -> {
            View pinned = laidOutRow(list, "Teams"); // the sub-folder shows its pin mark and offers "Unpin"
            return "1".equals(String.valueOf(memberField(teams.get("id"), "top")))
                    && folder.loadingView.getVisibility() == View.GONE && laidOutRow(list, "Opening traps") != null // the pin reloads the folder: spinner gone, dynamics back
                    && pinned != null && pinned.findViewById(R.id.iv_top).isShown()
                    && home.getString(R.string.grouplist_Unpin).contentEquals(((TextView) pinned.findViewById(R.id.tv_option1)).getText());
        });

        laidOutRow(list, "Opening traps").findViewById(R.id.iv_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.llShield).performClick();
        ((CustomerDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick(); // "don't show this group's dynamics"
        await(() -> laidOutRow(list, "Opening traps") == null);
        assertEquals("0", String.valueOf(memberField(go.get("id"), "showActivity")));

    }
}
