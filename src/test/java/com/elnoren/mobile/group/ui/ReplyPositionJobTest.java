package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static app.group.GroupJobs.laidOutRow;
import static standin.TestSession.await;

import android.content.Intent;
import android.view.View;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import app.group.GroupJobs;
import app.group.ReplyMeFragment;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A reply to the account's topic, tapped in "replies to me", opens the topic at that reply (its place among the
 * topic's replies, as the server counts them); a reply deleted meanwhile closes the page again.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyPositionJobTest {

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
    public void replyOpensAtItsPlace() throws Exception {
        insert("groups", "name", "Chess club", "bbsid", "b-chess", "isFolder", 0);
        Map<String, Object> mine = insert("topics", "title", "Openings", "bbsid", "b-chess", "uuid", "t-open", "createrId", "7", "createrName", "Li");
        insert("topicReplies", "topicId", mine.get("id"), "content", "Try the Sicilian", "creater_id", "8", "creater_name", "Wang", "create_time", 1000L);
        Map<String, Object> second = insert("topicReplies", "topicId", mine.get("id"), "content", "Play e4 first", "creater_id", "9",
                "creater_name", "Zhou", "create_time", 2000L);
        insert("accounts", "puid", "7", "uid", "7", "name", "Li", "phone", "13800000007", "fid", 1);
        TestSession.signIn("13800000007"); // account 7, of a unit, as its sign-in's answer gives it
        ReplyMeAndMyReplyActivity screen = Robolectric.buildActivity(ReplyMeAndMyReplyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReplyMeAndMyReplyActivity.class).putExtra("isShowTopBar", true))
                .setup().get();
        ReplyMeFragment list = (ReplyMeFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fl_chat_container);
        await(() -> laidOutRow(list.listView, "Play e4 first") != null);

        ReflectionHelpers.setStaticField(CommonUtils.class, "lastClickTime", 0L); // no earlier tap, as in a new process
        View row = laidOutRow(list.listView, "Play e4 first");
        list.listView.performItemClick(row, list.listView.getPositionForView(row), 0);
        Intent opened = shadowOf(screen).getNextStartedActivityForResult().intent;
        TopicBodyActivity body = Robolectric.buildActivity(TopicBodyActivity.class, opened).setup().get();
        await(() -> (int) ReflectionHelpers.getField(body, "allCount") == 2);
        assertEquals(2, (int) ReflectionHelpers.getField(body, "record"));

        StandinServer.store().table("topicReplies").delete(second.get("id")); // deleted by its writer meanwhile
        TopicBodyActivity again = Robolectric.buildActivity(TopicBodyActivity.class, opened).setup().get();
        await(again::isFinishing);
        assertTrue(shadowOf(again).getResultIntent().getBooleanExtra("isDelete", false));
    }
}
