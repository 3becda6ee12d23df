package topic.body;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static app.group.GroupJobs.laidOutRow;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.group.ui.TopicSubListFragment;

import com.elnoren.study.contacts.ContactPersonInfo;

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
import app.group.select.GroupNavigator;
import app.search.ui.FragmentIntents;
import standin.server.Json;
import standin.server.StandinServer;

/** J16: a group's topic list shows a topic's read count; the count opens the list of who read it, as the server keeps them. */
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
                "isFolder", 0));
        Group group = new Group();
        group.setId(String.valueOf(chess.get("id")));
        group.setBbsid("b-chess");
        Activity profile = Robolectric.buildActivity(Activity.class).setup().get();
        GroupNavigator.openUiTopicList(profile, group); // as the group's profile opens its topics
        TopicListActivity topics = Robolectric.buildActivity(TopicListActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        TopicSubListFragment list = (TopicSubListFragment) topics.getSupportFragmentManager().findFragmentById(R.id.flContainer);
        await(() -> laidOutRow(TopicSubListFragment.getListView(list), "Openings") != null);
        assertEquals("2", ((TextView) laidOutRow(TopicSubListFragment.getListView(list), "Openings").findViewById(R.id.tvReadCount))
                .getText().toString()); // the topic's read count

        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent intent = new Intent(caller, TopicFlowerFragment.class); // as the topic's read count opens it
        intent.putExtra("topicId", String.valueOf(topic.get("id")));
        intent.putExtra("uuid", "t-open");
        intent.putExtra("readCount", 2);
        FragmentIntents.startFragment(caller, intent);
        Intent started = shadowOf(caller).getNextStartedActivity();
        FragmentActivity host = (FragmentActivity) Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(started.getComponent().getClassName()), started).setup().get();
        TopicFlowerFragment readers = (TopicFlowerFragment) host.getSupportFragmentManager().getFragments().get(0);
        await(() -> readers.items.size() == 2);
        assertEquals("Wang,Zhou", readers.items.stream().map(ContactPersonInfo::getName).collect(Collectors.joining(",")));
    }
}
