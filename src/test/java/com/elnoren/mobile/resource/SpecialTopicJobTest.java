package com.elnoren.mobile.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.CreateSubjectActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.Json;
import standin.server.StandinServer;

/**
 * A special topic's page, opened as the web's "special edit" call opens it, shows the topic's chapters from the
 * server in their order, each sub-chapter under its chapter; a topic created from the web's "create special" call
 * reaches the server and its page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialTopicJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void signedIn() {
        StandinServer.store().clear();
        Account account = new Account();
        account.setUid("11");
        account.setPuid("11");
        AccountManager.getInstance().completeLogin(account);
    }

    private static Map<String, Object> chapter(String id, String name, int layer, int order, String parent) {
        return Json.obj("id", id, "name", name, "layer", layer, "indexorder", order, "parentnodeid", parent);
    }

    @Test
    public void aTopicOpensWithItsChaptersNested() throws Exception {
        Map<String, Object> topic = StandinServer.store().table("subjects").insert(Json.obj("name", "Rivers", "imageurl", "",
                "knowledge", Json.obj("data", Json.list(chapter("c2", "Deltas", 1, 2, "0"),
                        chapter("c1", "Sources", 1, 1, "0"), chapter("c11", "Springs", 2, 1, "c1")))));
        // as SpecialEditProtocol (and CreateSubjectActivity after creating one) opens a topic
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SubjectActivity.class)
                .putExtra("title", "Rivers").putExtra("id", String.valueOf(topic.get("id")));
        SubjectActivity page = Robolectric.buildActivity(SubjectActivity.class, open).setup().get();
        ListView chapters = page.findViewById(R.id.lv_chapter);
        await(() -> wrapped(chapters).getCount() == 3);
        assertEquals("Sources", ((Chapter) wrapped(chapters).getItem(0)).getName());
        assertEquals("Springs", ((Chapter) wrapped(chapters).getItem(1)).getName());
        assertEquals("Deltas", ((Chapter) wrapped(chapters).getItem(2)).getName());
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    @Test
    public void aTopicCreatedFromThePageReachesTheServerAndOpens() throws Exception {
        // as CreateSpecialProtocol opens it
        Intent create = new Intent(RuntimeEnvironment.getApplication(), CreateSubjectActivity.class).putExtra("type", 30720);
        CreateSubjectActivity screen = Robolectric.buildActivity(CreateSubjectActivity.class, create).setup().get();
        shadowOf(screen).setCurrentFocus(screen.courseNameEdit);  // the user types into the name field
        screen.courseNameEdit.setText("Lakes");
        screen.toolbarListener.onActionClick(screen.toolbar, screen.toolbar.getRightAction());
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Map<String, Object> topic = StandinServer.store().table("subjects").all().get(0);
        assertEquals("Lakes", topic.get("name"));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SubjectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(String.valueOf(topic.get("id")), next.getStringExtra("id"));
    }

    @Test
    public void theNewTopicPageClosesByItsBackButtonWithNothingTyped() {
        // as CreateSpecialProtocol opens it; the user leaves at once, before touching any field
        Intent create = new Intent(RuntimeEnvironment.getApplication(), CreateSubjectActivity.class).putExtra("type", 30720);
        CreateSubjectActivity screen = Robolectric.buildActivity(CreateSubjectActivity.class, create).setup().get();
        screen.toolbar.getLeftAction().performClick();
        assertTrue(screen.isFinishing());
    }

    private static ListAdapter wrapped(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }
}
