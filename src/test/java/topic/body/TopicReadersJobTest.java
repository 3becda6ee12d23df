package topic.body;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static app.group.GroupJobs.laidOutRow;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.TopicSubListFragment;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.ui.WebClient;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.stream.Collectors;

import app.group.GroupJobs;
import app.study.mobile.webapp.ProtocolRegistry;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A group's topic list shows a topic's read count; one's topics page lists the topic with its group and its read
 * count, which opens the list of who read it, as the server keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicReadersJobTest {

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
    @SuppressWarnings("unchecked")
    public void readersAreListed() throws Exception {
        Map<String, Object> topic = StandinServer.store().table("topics").insert(Json.obj("title", "Openings", "bbsid", "b-chess",
                "uuid", "t-open", "createrId", "7"));
        StandinServer.store().table("accounts").insert(Json.obj("puid", "8", "uid", "8", "name", "Wang"));
        StandinServer.store().table("accounts").insert(Json.obj("puid", "9", "uid", "9", "name", "Zhou"));
        StandinServer.store().table("topicReads").insert(Json.obj("topicId", topic.get("id"), "puid", "8"));
        StandinServer.store().table("topicReads").insert(Json.obj("topicId", topic.get("id"), "puid", "9"));
        Map<String, Object> chess = StandinServer.store().table("groups").insert(Json.obj("name", "Chess club", "bbsid", "b-chess",
                "isFolder", 0, "isShow", 1));
        TopicSubListFragment list = GroupJobs.openGroupPage(chess.get("id"), "b-chess"); // as the group's profile opens its topics
        await(() -> laidOutRow(TopicSubListFragment.getListView(list), "Openings") != null);
        assertEquals("2", ((TextView) laidOutRow(TopicSubListFragment.getListView(list), "Openings").findViewById(R.id.tvReadCount))
                .getText().toString()); // the topic's read count

        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get(); // one's page asks for one's topics
        new ProtocolRegistry().getProtocol("CLIENT_OPEN_ABOUTUSER_TOPICS", page, new WebClient(new WebView(page)))
                .execute(Json.write(Json.obj("puid", 7, "realname", "Li")));
        Intent mine = shadowOf(page).getNextStartedActivity();
        Activity myTopics = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(mine.getComponent().getClassName()), mine)
                .setup().visible().get();
        ViewGroup rows = myTopics.findViewById(R.id.listView);
        await(() -> laidOutRow(rows, "Openings") != null && laidOutRow(rows, "Chess club") != null); // the topic and its group
        laidOutRow(rows, "Openings").findViewById(R.id.tvReadCount).performClick(); // its read count, shown to its writer
        Intent started = shadowOf(myTopics).getNextStartedActivity();
        FragmentActivity host = (FragmentActivity) Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(started.getComponent().getClassName()), started).setup().get();
        TopicFlowerFragment readers = (TopicFlowerFragment) host.getSupportFragmentManager().getFragments().get(0);
        await(() -> readers.items.size() == 2);
        assertEquals("Wang,Zhou", readers.items.stream().map(ContactPersonInfo::getName).collect(Collectors.joining(",")));
    }
}
