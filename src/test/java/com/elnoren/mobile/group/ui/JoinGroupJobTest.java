package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static standin.TestSession.await;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

/** "join a group" finds a group by its number, shows its name and intro, and joins it on the server. */
@RunWith(RobolectricTestRunner.class)
public class JoinGroupJobTest {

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
    public void groupFoundByNumberIsJoined() throws Exception {
        Map<String, Object> chess = StandinServer.store().table("groups").insert(Json.obj("name", "Chess club", "bbsid", "b-chess",
                "isFolder", 0, "introduce", "We play on Fridays", "mem_count", 1));
        JoinGroupActivity screen = Robolectric.buildActivity(JoinGroupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JoinGroupActivity.class)).setup().get();

        ((EditText) screen.findViewById(R.id.et_group_number)).setText(String.valueOf(chess.get("id")));
        screen.findViewById(R.id.btn_find_group).performClick();
        View join = screen.findViewById(R.id.btn_join);
        await(join::isShown);
        assertEquals("Chess club", ((TextView) screen.findViewById(R.id.tv_group_name)).getText().toString());
        assertEquals("We play on Fridays", ((TextView) screen.findViewById(R.id.tv_group_intro)).getText().toString());

        join.performClick();
        await(() -> !StandinServer.store().table("groupMembers").find("groupId", chess.get("id")).isEmpty());
        assertEquals("7", String.valueOf(StandinServer.store().table("groupMembers").find("groupId", chess.get("id")).get(0).get("puid")));
        await(() -> !join.isShown());
        assertEquals(screen.getString(R.string.join_group_joined), ((TextView) screen.findViewById(R.id.tv_group_intro)).getText().toString());
    }
}
