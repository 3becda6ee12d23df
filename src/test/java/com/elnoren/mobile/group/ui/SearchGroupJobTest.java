package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static app.group.GroupJobs.laidOutRow;
import static standin.TestSession.await;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.R;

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
import topic.body.GroupListFragment2;

/**
 * The group search lists the groups whose names hold the typed keyword (and no others); a row's join button
 * joins the group on the server and the row then shows it joined.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchGroupJobTest {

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
    public void keywordFindsGroupsAndJoinJoins() throws Exception {
        Map<String, Object> chess = StandinServer.store().table("groups").insert(Json.obj("name", "Chess club", "bbsid", "b-chess", "isFolder", 0, "mem_count", 2));
        StandinServer.store().table("groups").insert(Json.obj("name", "Go club", "bbsid", "b-go", "isFolder", 0));
        SearchGroupActivity screen = Robolectric.buildActivity(SearchGroupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchGroupActivity.class)).setup().get();

        ((EditText) screen.findViewById(R.id.et_keyword)).setText("Chess");
        await(() -> screen.getSupportFragmentManager().findFragmentById(R.id.fragment_search) != null);
        GroupListFragment2 results = (GroupListFragment2) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_search);
        ListView list = results.listView;
        await(() -> laidOutRow(list, "Chess club") != null);
        assertNull(laidOutRow(list, "Go club"));

        View join = laidOutRow(list, "Chess club").findViewById(R.id.tvGroupJoin);
        join.performClick();
        await(() -> !StandinServer.store().table("groupMembers").find("groupId", chess.get("id")).isEmpty());
        assertEquals("7", String.valueOf(StandinServer.store().table("groupMembers").find("groupId", chess.get("id")).get(0).get("puid")));
        await(() -> laidOutRow(list, screen.getString(R.string.grouplist_joined)) != null);
        assertNotNull(laidOutRow(list, "Chess club"));
    }
}
