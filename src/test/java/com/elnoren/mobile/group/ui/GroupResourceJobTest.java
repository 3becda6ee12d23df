/*
 * Seeds a group with two resources: a folder "Books" at the root (cfid -1) and a link "Rules of
 * chess" inside folder 9. The test opens the resource screen through the navigator, as the topic
 * list's resources entry does. The started intent is captured and used to build the real screen,
 * so the navigator's extras are exercised too. The root list must show Books but not the link.
 * Clicking Books must then fill the same ListView with the link.
 */
package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static app.group.GroupJobs.laidOutRow;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elnoren.mobile.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import app.group.GroupJobs;
import app.group.select.GroupNavigator;
import standin.server.Json;
import standin.server.StandinServer;

/** J16: a group's resources open at the root folder with what the server holds there; a folder opens its own list. */
@RunWith(RobolectricTestRunner.class)
public class GroupResourceJobTest {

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
    public void rootAndFolderListTheirResources() throws Exception {
        Map<String, Object> chess = StandinServer.store().table("groups").insert(Json.obj("name", "Chess club", "bbsid", "b-chess"));
        // The folder's content JSON carries cfid 9, which ties it to the second resource's cfid.
        StandinServer.store().table("groupResources").insert(Json.obj("groupId", chess.get("id"), "cfid", -1, "cataid", "100000017",
                "content", "{\"folderName\":\"Books\",\"cfid\":9}"));
        StandinServer.store().table("groupResources").insert(Json.obj("groupId", chess.get("id"), "cfid", 9, "cataid", "100000015",
                "content", "{\"resTitle\":\"Rules of chess\",\"resUrl\":\"https://forum.example/rules\"}"));
        // A plain Activity is enough to launch from; under Robolectric the navigator's
        // startActivity is recorded instead of run.
        Activity topics = Robolectric.buildActivity(Activity.class).setup().get();
        GroupNavigator.openResourceListFromActivity(topics, String.valueOf(chess.get("id")), "b-chess", 0, 0); // the topic list's resources entry
        Intent opened = shadowOf(topics).getNextStartedActivity();
        // Building the screen from the captured intent keeps whatever extras
        // openResourceListFromActivity put.
        GroupResourceActivity screen = Robolectric.buildActivity(GroupResourceActivity.class, opened).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        await(() -> laidOutRow(list, "Books") != null);
        // The link lives in folder 9, so it must not show at the root.
        assertNull(laidOutRow(list, "Rules of chess"));

        View books = laidOutRow(list, "Books");
        // performItemClick needs the row's adapter position and item id, both derived from the row
        // view found by its text.
        int position = list.getPositionForView(books);
        list.performItemClick(books, position, list.getItemIdAtPosition(position));
        // The same ListView now shows the folder's contents, so the folder opens in place rather
        // than in a new screen.
        await(() -> laidOutRow(list, "Rules of chess") != null);
    }
}
