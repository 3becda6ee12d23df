package topic.body;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.ui.TopicEditorActivity;
import com.elnoren.study.account.AccountManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import app.iclass.sync.TempDataCache;
import roboguice.RoboGuice;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A topic opened from a list shows its body from the server; a reply posted from it reaches the server, shows
 * under the body, and back hands "updated" to the list. A topic seen once opens offline from the cache; a topic the
 * server no longer has closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicBodyJobTest {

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
        RoboGuice.setUseAnnotationDatabases(false); // as at the app's start
        StandinServer.store().clear();
        TempDataCache.getInstance().clear();
        TestSession.initAccounts();
        AccountManager.getInstance().getCurrentAccount().setUid("7");
        AccountManager.getInstance().getCurrentAccount().setPuid("7");
    }

    private static TopicBodyActivity open(Object topicId) {
        return open(topicId, null);
    }

    private static TopicBodyActivity open(Object topicId, Group group) {
        Bundle args = new Bundle();
        args.putLong("topicId", Long.parseLong(String.valueOf(topicId)));
        args.putParcelable("groupInfo", group);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicBodyActivity.class)
                .putExtra(TopicBodyActivity.ARGS_KEY, args);
        return Robolectric.buildActivity(TopicBodyActivity.class, intent).setup().get();
    }

    @Test
    public void topicShowsAndTakesAReply() throws Exception {
        Map<String, Object> topic = StandinServer.store().table("topics").insert(Json.obj(
                "title", "Exam week", "text_content", "<p>Bring pencils</p>", "uuid", "t-exam", "createrName", "Li"));
        TopicBodyActivity screen = open(topic.get("id"));
        await(() -> screen.findViewById(R.id.tvTopicBodyTitle) != null);
        TextView title = screen.findViewById(R.id.tvTopicBodyTitle);
        assertEquals("Exam week", title.getText().toString());

        EditText reply = screen.findViewById(R.id.etTopicBodyReply);
        reply.setText("Thanks!");
        screen.findViewById(R.id.btnTopicBodySend).performClick();
        LinearLayout replies = screen.findViewById(R.id.llTopicBodyReplies);
        await(() -> replies.getChildCount() == 1);

        List<Map<String, Object>> kept = StandinServer.store().table("topicReplies").find("topicId", topic.get("id"));
        assertEquals(1, kept.size());
        assertEquals("Thanks!", kept.get(0).get("content"));
        assertTrue(((TextView) replies.getChildAt(0)).getText().toString().contains("Thanks!"));

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Bundle result = shadowOf(screen).getResultIntent().getBundleExtra(TopicBodyActivity.ARGS_KEY);
        assertTrue(result.getBoolean("isUpdate"));
    }

    @Test
    public void topicSeenOnceOpensOfflineFromTheCache() throws Exception {
        Map<String, Object> topic = StandinServer.store().table("topics").insert(Json.obj(
                "title", "Field trip", "text_content", "<p>Bus at 8</p>", "uuid", "t-trip"));
        Group group = new Group();
        group.setId("g1");
        TopicBodyActivity online = open(topic.get("id"), group);
        await(() -> online.findViewById(R.id.tvTopicBodyTitle) != null);

        StandinServer.store().table("topics").delete(topic.get("id"));
        TempDataCache.getInstance().clear();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TopicBodyActivity offline = open(topic.get("id"), group);
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = offline.findViewById(R.id.tvTopicBodyTitle);
        assertEquals("Field trip", title.getText().toString());
    }

    /** A topic changed since it was first opened opens offline as it was last seen. */
    @Test
    public void changedTopicOpensOfflineAsLastSeen() throws Exception {
        Map<String, Object> topic = StandinServer.store().table("topics").insert(Json.obj(
                "title", "Field trip", "text_content", "<p>Bus at 8</p>", "uuid", "t-trip"));
        Group group = new Group();
        group.setId("g1");
        TopicBodyActivity first = open(topic.get("id"), group);
        await(() -> first.findViewById(R.id.tvTopicBodyTitle) != null);
        StandinServer.store().table("topics").update(topic.get("id"), Json.obj("title", "Field trip moved"));
        TempDataCache.getInstance().clear();
        TopicBodyActivity again = open(topic.get("id"), group);
        await(() -> again.findViewById(R.id.tvTopicBodyTitle) != null);

        TempDataCache.getInstance().clear();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TopicBodyActivity offline = open(topic.get("id"), group);
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = offline.findViewById(R.id.tvTopicBodyTitle);
        assertEquals("Field trip moved", title.getText().toString());
    }

    @Test
    public void goneTopicClosesTheScreen() throws Exception {
        TopicBodyActivity screen = open(424242);
        await(screen::isFinishing);
        assertTrue(screen.isFinishing());
    }

    /** A topic written from a group's web page (the editor as CLIENT_WRITE_TOPIC opens it) reaches the group's topics. */
    @Test
    public void topicWrittenFromTheGroupPageIsKept() throws Exception {
        Group group = new Group();
        group.setId("5");
        group.setBbsid("b-chess");
        Bundle args = new Bundle(); // as WriteTopicProtocol.handleCall builds it
        args.putInt("from", 1);
        args.putInt("inputType", 1);
        args.putParcelable("group", group);
        TopicEditorActivity editor = Robolectric.buildActivity(TopicEditorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicEditorActivity.class).putExtra("args", args)).setup().get();
        ((EditText) editor.findViewById(R.id.etContent)).setText("Who plays on Sunday?");
        editor.findViewById(R.id.btnSubmit).performClick();
        await(editor::isFinishing);

        List<Map<String, Object>> kept = StandinServer.store().table("topics").find("bbsid", "b-chess");
        assertEquals(1, kept.size());
        assertEquals("Who plays on Sunday?", kept.get(0).get("text_content"));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    /** The phone turned while a topic is written leaves one editor, with what was written, and that topic is sent. */
    @Test
    public void turnedEditorKeepsOneEditor() throws Exception {
        Group group = new Group();
        group.setId("5");
        group.setBbsid("b-chess");
        Bundle args = new Bundle(); // as WriteTopicProtocol.handleCall builds it
        args.putInt("from", 1);
        args.putInt("inputType", 1);
        args.putParcelable("group", group);
        ActivityController<TopicEditorActivity> screen = Robolectric.buildActivity(TopicEditorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicEditorActivity.class).putExtra("args", args)).setup();
        ((EditText) screen.get().findViewById(R.id.etContent)).setText("Who plays on Sunday?");
        screen.recreate(); // the phone is turned
        TopicEditorActivity editor = screen.get();
        assertEquals(1, ((ViewGroup) editor.findViewById(R.id.flContainer)).getChildCount());
        editor.findViewById(R.id.btnSubmit).performClick();
        await(editor::isFinishing);
        assertEquals("Who plays on Sunday?", StandinServer.store().table("topics").find("bbsid", "b-chess").get(0).get("text_content"));
    }
}
