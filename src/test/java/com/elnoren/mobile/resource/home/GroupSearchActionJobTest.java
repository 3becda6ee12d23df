package com.elnoren.mobile.resource.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static standin.TestSession.await;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.study.contacts.ContactPersonInfo;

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

import app.contacts.dao.ContactPersonInfoDao;
import app.group.GroupJobs;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * The home search finds the account's groups; a found group is pinned, and the account's own group is deleted
 * from there (kept by the server, gone from the results). The same search finds the account's contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSearchActionJobTest {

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
    public void foundGroupsArePinnedAndDeleted() throws Exception {
        Map<String, Object> chess = insert("groups", "name", "Chess club", "bbsid", "b-chess", "isFolder", 0, "mem_count", 2);
        Map<String, Object> go = insert("groups", "name", "Go club", "bbsid", "b-go", "isFolder", 0, "createrId", "7");
        Map<String, Object> mine = insert("groupMembers", "groupId", chess.get("id"), "puid", "7");
        insert("groupMembers", "groupId", chess.get("id"), "puid", "8");
        insert("groupMembers", "groupId", go.get("id"), "puid", "7", "role", 1);
        NewHomeSearchActivity screen = Robolectric.buildActivity(NewHomeSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewHomeSearchActivity.class)).setup().get();
        ListView list = screen.fragment.listView;
        screen.keywordInput.setText("club");
        await(() -> myRow(list, "Chess club") != null && myRow(list, "Go club") != null);

        myRow(list, "Chess club").findViewById(R.id.btnTop).performClick();
        // the pin's answer reloads the groups: the row shows Untop once that reload is drawn (none on its way to redraw Go club)
        await(() -> myRow(list, "Chess club") != null && screen.getString(R.string.folder_action_untop)
                .contentEquals(((TextView) myRow(list, "Chess club").findViewById(R.id.btnTop)).getText()));
        assertEquals("1", String.valueOf(StandinServer.store().table("groupMembers").get(mine.get("id")).get("top")));

        myRow(list, "Go club").findViewById(R.id.btnDelete).performClick();
        ((CustomerDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        await(() -> myRow(list, "Go club") == null);
        assertNull(StandinServer.store().table("groups").get(go.get("id")));
        assertEquals(0, StandinServer.store().table("groupMembers").find("groupId", go.get("id")).size());
    }

    @Test
    public void aContactIsFoundByTheHomeSearchToo() throws Exception {
        for (String[] person : new String[][]{{"2040", "Lin Tao"}, {"2041", "Wang Fei"}}) {
            ContactPersonInfo contact = new ContactPersonInfo();
            contact.setUid(person[0]);
            contact.setPuid(person[0]);
            contact.setName(person[1]);
            contact.setCata(2);
            ContactPersonInfoDao.getInstance(RuntimeEnvironment.getApplication()).saveContact(contact);
        }
        NewHomeSearchActivity screen = Robolectric.buildActivity(NewHomeSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewHomeSearchActivity.class)).setup().get();
        ListView list = screen.fragment.listView;
        screen.keywordInput.setText("Lin");
        await(() -> shownRow(list, "Lin Tao") != null);
        assertNull(shownRow(list, "Wang Fei"));
    }

    private static View shownRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getHeight() > 0 && GroupJobs.textOf(row).contains(text)) {
                return row;
            }
        }
        return null;
    }

    /** The laid-out row of the account's own group of that name (its actions shown), not the group market's row. */
    private static View myRow(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View actions = row.findViewById(R.id.llActions);
            if (row.getHeight() > 0 && actions != null && actions.getVisibility() == View.VISIBLE
                    && GroupJobs.textOf(row).contains(name)) {
                return row;
            }
        }
        return null;
    }
}
