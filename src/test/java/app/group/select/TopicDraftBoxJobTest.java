package app.group.select;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicHistory;
import com.elnoren.mobile.group.branch.TopicRootListFragment;
import com.elnoren.mobile.group.viewmodel.GroupModel;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.course.list.CourseJobs;
import app.group.GroupJobs;
import app.note.detail2.SharedNoteFeedJobTest;
import e.g.u.v0.groupdb.TopicHistoryCache;
import json.JsonParser;
import roboguice.activity.RoboFragmentActivity;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A group's draft box, opened from the draft folder of the group's topic list, lists the topic drafts kept on
 * the device without the praise, reply and read bar a published topic has.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicDraftBoxJobTest {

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
    public void draftRowHasNoPraiseAndReplyBar() throws Exception {
        Map<String, Object> chess = StandinServer.store().table("groups").insert(Json.obj("name", "Chess club",
                "bbsid", "b-draft", "isFolder", 0, "createrId", "7"));
        StandinServer.store().table("groupMembers").insert(Json.obj("groupId", chess.get("id"), "puid", "7", "role", 1));
        // the topic editor keeps a draft so while the user writes in the group
        TopicHistory draft = new TopicHistory();
        draft.setUid("7");
        draft.setGroupId(String.valueOf(chess.get("id")));
        draft.setGroupBBSId("b-draft");
        draft.setUuid("t-753");
        draft.setTitle("Chess on Friday");
        draft.setContent("Bring a board.");
        TopicHistoryCache.getInstance(RuntimeEnvironment.getApplication()).save(draft);

        DraftBoxFragment box = openDraftBox(chess);
        await(() -> SharedNoteFeedJobTest.row(box.listView, "Chess on Friday") != null);
        View row = SharedNoteFeedJobTest.row(box.listView, "Chess on Friday");
        assertEquals(View.GONE, row.findViewById(R.id.ll_bottom).getVisibility());
    }

    @Test
    public void pendingAttachmentIsListedOnce() throws Exception {
        Map<String, Object> chess = StandinServer.store().table("groups").insert(Json.obj("name", "Chess club",
                "bbsid", "b-draft", "isFolder", 0, "createrId", "7"));
        StandinServer.store().table("groupMembers").insert(Json.obj("groupId", chess.get("id"), "puid", "7", "role", 1));
        // a draft with one kept page and one page the editor had not merged yet
        TopicHistory draft = new TopicHistory();
        draft.setUid("7");
        draft.setGroupId(String.valueOf(chess.get("id")));
        draft.setGroupBBSId("b-draft");
        draft.setUuid("t-754");
        draft.setTitle("Openings");
        List<Attachment> kept = new ArrayList<>();
        kept.add(web("https://x.example/ruy-lopez"));
        draft.setAttachments(JsonParser.getInstance().toJson(kept));
        draft.setTempAttachment_str(JsonParser.getInstance().toJson(web("https://x.example/sicilian")));
        TopicHistoryCache.getInstance(RuntimeEnvironment.getApplication()).save(draft);

        DraftBoxFragment box = openDraftBox(chess);
        await(() -> SharedNoteFeedJobTest.row(box.listView, "Openings") != null);
        assertEquals(2, box.topics.get(0).getAttachment().size());
    }

    private static Attachment web(String url) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(Attachment.TYPE_WEB);
        AttWebPage page = new AttWebPage();
        page.setUrl(url);
        page.setTitle("page");
        attachment.setAtt_web(page);
        return attachment;
    }

    private static DraftBoxFragment openDraftBox(Map<String, Object> group) throws Exception {
        FragmentActivity host = Robolectric.buildActivity(RoboFragmentActivity.class).setup().get(); // the group's page
        List<Group> loaded = new ArrayList<>(); // the group as the page loads it (ResourceTopicListFragment.loadGroupInfo)
        ViewModelProviders.of(host).get(GroupModel.class).getGroupList("b-draft", String.valueOf(group.get("id")), 256,
                new HashMap<>()).observe(host, r -> {
                    if (r.isSuccess() && r.data != null) loaded.add(r.data.getData());
                });
        await(() -> !loaded.isEmpty());
        Bundle args = new Bundle();
        args.putParcelable("group", loaded.get(0));
        TopicRootListFragment list = TopicRootListFragment.newInstance(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        View folder = CourseJobs.clickable(CourseJobs.awaitShown(host, host.getString(R.string.comment_draftbox)));
        Thread.sleep(600); // the list drops a tap within 500 ms of the last one (CommonUtils2.isDefaultClickThrottled)
        folder.performClick();

        FragmentContainerActivity screen = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        return (DraftBoxFragment) screen.getSupportFragmentManager().getFragments().get(0);
    }
}
