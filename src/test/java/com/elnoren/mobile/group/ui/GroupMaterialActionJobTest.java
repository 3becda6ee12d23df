package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static app.group.GroupJobs.laidOutRow;
import static app.group.GroupJobs.tapMenuItem;
import static app.group.GroupJobs.tapInRow;
import static standin.TestSession.await;

import android.app.Activity;
import android.widget.ListView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.course.list.ResourceManager;
import app.group.GroupJobs;
import app.group.select.GroupNavigator;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A group's materials: a resource picked from the folder menu's "Add resource" is added, another deleted and a
 * folder renamed from their rows' swipe buttons; the server keeps each and the list shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMaterialActionJobTest {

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

    @Test
    public void materialsAreAddedDeletedAndAFolderRenamed() throws Exception {
        Map<String, Object> chess = insert("groups", "name", "Chess club", "bbsid", "b-chess", "isFolder", 0, "createrId", "7");
        insert("groupMembers", "groupId", chess.get("id"), "puid", "7", "role", 1);
        Map<String, Object> handouts = insert("groupResources", "groupId", chess.get("id"), "cfid", -1, "cataid", "100000017",
                "content", "{\"folderName\":\"Handouts\",\"cfid\":9}");
        Map<String, Object> rules = insert("groupResources", "groupId", chess.get("id"), "cfid", -1, "cataid", "100000015", "key", "k-rules",
                "content", "{\"resTitle\":\"Rules of chess\",\"resUrl\":\"https://forum.example/rules\"}");
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        GroupNavigator.openResourceListFromActivity(opener, String.valueOf(chess.get("id")), "b-chess", 0, 0);
        GroupResourceActivity screen = Robolectric.buildActivity(GroupResourceActivity.class, shadowOf(opener).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        await(() -> laidOutRow(list, "Rules of chess") != null);

        CToolbar toolbar = screen.findViewById(R.id.toolbar);
        toolbar.getRightAction().performClick(); // the folder menu
        tapMenuItem(screen.getString(R.string.menu_group_add_resource));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvSelectRes).performClick();
        assertEquals(ResourceSelectorActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        Resource book = new Resource(); // as the resource picker hands it back
        book.setCataid("100000015");
        book.setKey("k-book");
        book.setContent("{\"resTitle\":\"Opening book\",\"resUrl\":\"https://forum.example/book\"}");
        List<Resource> picked = new ArrayList<>();
        picked.add(book);
        ResourceManager.getInstance().setSelected(picked);
        await(() -> laidOutRow(list, "Opening book") != null);
        assertEquals(String.valueOf(chess.get("id")), String.valueOf(StandinServer.store().table("groupResources").findOne("key", "k-book").get("groupId")));

        tapInRow(laidOutRow(list, "Rules of chess"), screen.getString(R.string.grouplist_Delete)); // the row's swipe "Delete"
        ((CustomerDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        await(() -> laidOutRow(list, "Rules of chess") == null);
        assertNull(StandinServer.store().table("groupResources").get(rules.get("id")));

        tapInRow(laidOutRow(list, "Handouts"), screen.getString(R.string.common_rename)); // the folder's swipe "Rename"
        ResourceFolderCreatorActivity editor = Robolectric.buildActivity(ResourceFolderCreatorActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        editor.nameEdit.setText("Lessons");
        editor.rightButton.performClick();
        await(editor::isFinishing);
        assertEquals("Lessons", ((Map<?, ?>) Json.parse(String.valueOf(StandinServer.store().table("groupResources").get(handouts.get("id")).get("content")))).get("folderName"));
    }
}
