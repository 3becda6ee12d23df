package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static app.group.GroupJobs.laidOutRow;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttGroupInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.HomeGroupContainerActivity;
import com.elnoren.mobile.group.ReplyMe;
import com.elnoren.mobile.group.ResourceListEditorActivity;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.branch.TopicRootListFragment;
import com.elnoren.mobile.group.topic.TopicFolderListActivity;
import com.elnoren.mobile.group.branch.GroupListEditorActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import app.attachment.AttachmentOpener;
import app.group.GroupJobs;
import app.group.GroupResourceSelector;
import app.group.ReplyMeFragment;
import app.group.select.GroupHomeFragment;
import app.group.select.GroupNavigator;
import roboguice.activity.RoboFragmentActivity;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * What a group's member sends somewhere else: replies to the account's topics, joining a shared
 * group, groups moved into a Group-tab folder, resources saved and moved into a group's folder, a topic moved into a
 * topic folder, a comment written from a web page.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMoveJobTest {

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

    /** The Msg tab's "replies to me" lists what others replied to the account's topics, newest first; its search finds one. */
    @Test
    public void repliesToMyTopicsAreListedAndSearched() throws Exception {
        insert("groups", "name", "Chess club", "bbsid", "b-chess", "isFolder", 0);
        Map<String, Object> mine = insert("topics", "title", "Openings", "bbsid", "b-chess", "createrId", "7", "createrName", "Li");
        Map<String, Object> theirs = insert("topics", "title", "Endgames", "bbsid", "b-chess", "createrId", "8");
        insert("topicReplies", "topicId", mine.get("id"), "content", "Try the Sicilian", "creater_id", "8", "creater_name", "Wang", "create_time", 1000L);
        insert("topicReplies", "topicId", mine.get("id"), "content", "Play e4 first", "creater_id", "9", "creater_name", "Zhou", "create_time", 2000L);
        insert("topicReplies", "topicId", mine.get("id"), "content", "Thanks all", "creater_id", "7", "creater_name", "Li", "create_time", 3000L);
        insert("topicReplies", "topicId", theirs.get("id"), "content", "Rook endings", "creater_id", "8", "creater_name", "Wang", "create_time", 4000L);
        AccountManager.getInstance().getCurrentAccount().setFid("1"); // an account of a unit, as its sign-in keeps it
        ReplyMeAndMyReplyActivity screen = Robolectric.buildActivity(ReplyMeAndMyReplyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReplyMeAndMyReplyActivity.class).putExtra("isShowTopBar", true)) // as openReplyMe
                .setup().get();
        ReplyMeFragment list = (ReplyMeFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fl_chat_container);
        await(() -> laidOutRow(list.listView, "Try the Sicilian") != null);
        assertEquals(2, list.replyList.size());
        assertEquals("Play e4 first", list.replyList.get(0).getReplyCon());

        list.searchBarView.performClick();
        ReplyMeSearcherActivity searcher = Robolectric.buildActivity(ReplyMeSearcherActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        SearchBar bar = (SearchBar) ((ViewGroup) searcher.findViewById(R.id.fl_chat_container).getParent()).getChildAt(0);
        bar.getInput().setText("Sicilian");
        bar.getInput().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> {
            ReplyMeFragment found = (ReplyMeFragment) searcher.getSupportFragmentManager().findFragmentById(R.id.fl_chat_container);
            return found != null && found.listView != null && laidOutRow(found.listView, "Try the Sicilian") != null;
        });
        List<ReplyMe> found = ((ReplyMeFragment) searcher.getSupportFragmentManager().findFragmentById(R.id.fl_chat_container)).replyList;
        assertEquals(1, found.size());
    }

    /** A shared group's card opens the join page; joining keeps the account as a member and opens the group's topics. */
    @Test
    public void sharedGroupCardJoinsTheGroup() throws Exception {
        Map<String, Object> chess = insert("groups", "name", "Chess club", "bbsid", "b-chess", "isFolder", 0, "mem_count", 1);
        AttGroupInfo card = new AttGroupInfo();
        card.setGroupId(String.valueOf(chess.get("id")));
        card.setBbsId("b-chess");
        card.setGroupName("Chess club");
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(7);
        attachment.setAtt_group(card);
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        AttachmentOpener.openAttachment(chat, attachment);
        JoinGroupMiddleActivity join = Robolectric.buildActivity(JoinGroupMiddleActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();

        join.findViewById(R.id.btn_join).performClick();
        await(join::isFinishing);
        assertEquals(1, StandinServer.store().table("groupMembers").find("puid", "7").size());
        assertEquals(String.valueOf(chess.get("id")), String.valueOf(StandinServer.store().table("groupMembers").find("puid", "7").get(0).get("groupId")));
    }

    /** The Group tab's editor offers the account's folders; the group picked into one is kept there and leaves the top list. */
    @Test
    public void groupIsMovedIntoAFolder() throws Exception {
        Map<String, Object> clubs = insert("groups", "name", "Clubs", "isFolder", 1, "list", Json.list());
        Map<String, Object> chess = insert("groups", "name", "Chess club", "bbsid", "b-chess", "isFolder", 0);
        Map<String, Object> go = insert("groups", "name", "Go club", "bbsid", "b-go", "isFolder", 0);
        for (Map<String, Object> g : new Map[]{clubs, chess, go}) {
            insert("groupMembers", "groupId", g.get("id"), "puid", "7");
        }
        HomeGroupContainerActivity screen = Robolectric.buildActivity(HomeGroupContainerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeGroupContainerActivity.class)).setup().get();
        GroupHomeFragment home = (GroupHomeFragment) screen.getSupportFragmentManager().getFragments().get(0);
        await(() -> laidOutRow(home.listView, "Chess club") != null);
        View row = laidOutRow(home.listView, "Chess club");
        int position = home.listView.getPositionForView(row);
        home.listView.getOnItemLongClickListener().onItemLongClick(home.listView, row, position, position);

        Intent opened = shadowOf(screen).getNextStartedActivityForResult().intent;
        GroupListEditorActivity editor = Robolectric.buildActivity(GroupListEditorActivity.class, opened).setup().get();
        ListView rows = (ListView) ((ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        View moveTo = ((ViewGroup) rows.getParent()).getChildAt(1);
        moveTo.performClick(); // nothing ticked yet: the list stays
        assertEquals("Chess club", rows.getAdapter().getItem(0));
        rows.performItemClick(null, 0, 0);
        moveTo.performClick();
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Clubs", rows.getAdapter().getItem(0));
        rows.performItemClick(null, 0, 0);
        await(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        List<?> inClubs = (List<?>) StandinServer.store().table("groups").get(clubs.get("id")).get("list");
        assertEquals(1, inClubs.size());
        assertEquals(chess.get("id"), ((Map<?, ?>) inClubs.get(0)).get("id"));

        shadowOf(screen).receiveResult(opened, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        await(() -> laidOutRow(home.listView, "Chess club") == null && laidOutRow(home.listView, "Go club") != null);
    }

    /** A topic's "Move" picks a topic folder of its group; the topic goes into it and leaves the group's topic list. */
    @Test
    public void topicIsMovedIntoAFolder() throws Exception {
        Map<String, Object> chess = insert("groups", "name", "Chess club", "bbsid", "b-chess", "isFolder", 0);
        insert("groupMembers", "groupId", chess.get("id"), "puid", "7");
        Map<String, Object> openings = insert("topicFolders", "circleId", chess.get("id"), "name", "Openings", "pid", 0, "folder_uuid", "f-open");
        insert("topicFolders", "circleId", chess.get("id"), "name", "Endgames", "pid", 0, "folder_uuid", "f-end");
        insert("topics", "title", "Sicilian", "text_content", "Who plays it?", "bbsid", "b-chess", "uuid", "t-sic", "createrId", "7");
        Group group = new Group();
        group.setId(String.valueOf(chess.get("id")));
        group.setBbsid("b-chess");
        group.setName("Chess club");
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        FragmentActivity host = Robolectric.buildActivity(RoboFragmentActivity.class).setup().get(); // as the group's topic tab
        TopicRootListFragment list = TopicRootListFragment.newInstance(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        await(() -> list.topics.size() == 1);
        ReflectionHelpers.callInstanceMethod(list, "moveTopic", ReflectionHelpers.ClassParameter.from(Topic.class, list.topics.get(0))); // the topic menu's "Move"

        Intent move = shadowOf(host).getNextStartedActivityForResult().intent;
        TopicFolderListActivity mover = Robolectric.buildActivity(TopicFolderListActivity.class, move).setup().get();
        Intent pick = shadowOf(mover).getNextStartedActivityForResult().intent;
        TopicListInFolderActivity picker = Robolectric.buildActivity(TopicListInFolderActivity.class, pick).setup().get();
        await(() -> laidOutRow(picker.listFragment.listView, "Openings") != null && laidOutRow(picker.listFragment.listView, "Endgames") != null);
        laidOutRow(picker.listFragment.listView, "Openings").findViewById(R.id.content_view).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(mover).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        await(mover::isFinishing);
        assertEquals(String.valueOf(openings.get("id")), String.valueOf(StandinServer.store().table("topics").findOne("uuid", "t-sic").get("folderId")));

        shadowOf(host).receiveResult(move, shadowOf(mover).getResultCode(), shadowOf(mover).getResultIntent());
        assertTrue(list.topics.isEmpty());
    }

    /** A resource handed to a group is saved into the group's folder "Handouts"; moved from there, it lands at the root. */
    @Test
    public void resourceIsSavedIntoAGroupFolderAndMovedOut() throws Exception {
        Map<String, Object> chess = insert("groups", "name", "Chess club", "bbsid", "b-chess", "isFolder", 0);
        insert("groupResources", "groupId", chess.get("id"), "cfid", -1, "cataid", "100000017", "content", "{\"folderName\":\"Handouts\",\"cfid\":9}");
        Group group = new Group();
        group.setId(String.valueOf(chess.get("id")));
        group.setBbsid("b-chess");
        Resource rules = new Resource();
        rules.setCataid("100000015");
        rules.setKey("k-rules");
        rules.setContent("{\"resTitle\":\"Rules of chess\",\"resUrl\":\"https://forum.example/rules\"}");
        Activity selector = Robolectric.buildActivity(Activity.class).setup().get();
        GroupResourceSelector.startResourceSelect(selector, group, rules, 1); // as GroupSelectorFragment.startTransfer
        GroupResourceSelector picker = Robolectric.buildActivity(GroupResourceSelector.class,
                shadowOf(selector).getNextStartedActivityForResult().intent).setup().get();
        ListView folders = picker.findViewById(R.id.lvFolder);
        await(() -> laidOutRow(folders, "Handouts") != null);
        View handouts = laidOutRow(folders, "Handouts");
        folders.performItemClick(handouts, folders.getPositionForView(handouts), 0);
        picker.findViewById(R.id.btnRight).performClick();
        await(picker::isFinishing);
        Map<String, Object> kept = StandinServer.store().table("groupResources").findOne("key", "k-rules");
        assertEquals("9", String.valueOf(kept.get("cfid")));

        GroupNavigator.openResourceListFromActivity(selector, String.valueOf(chess.get("id")), "b-chess", 0, 0);
        GroupResourceActivity screen = Robolectric.buildActivity(GroupResourceActivity.class, shadowOf(selector).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        await(() -> laidOutRow(list, "Handouts") != null);
        View row = laidOutRow(list, "Handouts");
        list.performItemClick(row, list.getPositionForView(row), 0);
        await(() -> laidOutRow(list, "Rules of chess") != null);
        Resource shown = (Resource) list.getItemAtPosition(list.getPositionForView(laidOutRow(list, "Rules of chess")));
        ReflectionHelpers.callInstanceMethod(screen, "beginMoveResource", ReflectionHelpers.ClassParameter.from(Resource.class, shown)); // the row's "Move"
        ResourceListEditorActivity mover = Robolectric.buildActivity(ResourceListEditorActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        await(() -> laidOutRow(mover.findViewById(R.id.lvFolder), "Handouts") != null); // the root's folders are offered
        mover.findViewById(R.id.btnRight).performClick(); // move here: the root
        await(mover::isFinishing);
        assertEquals("-1", String.valueOf(StandinServer.store().table("groupResources").findOne("key", "k-rules").get("cfid")));
    }

    /** A comment a web page asks for (CLIENT_WRITE_COMMENT) is written in the editor and kept with the page's data. */
    @Test
    public void commentFromAWebPageIsKept() throws Exception {
        FragmentActivity opener = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebViewerParams params = new WebViewerParams();
        params.setUrl("https://forum.example/data/d-42.html");
        params.setUseClientTool(1);
        opener.startActivity(new Intent(opener, WebAppViewerActivity.class).putExtra("webViewerParams", params));
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, shadowOf(opener).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = viewer.fragment.getRootView().findViewById(R.id.webView);
        ((WebAppViewerFragment.JsInterfaceBridge) shadowOf(webView).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME))
                .postNotification("CLIENT_WRITE_COMMENT", Json.write(Json.obj("bbsid", "b-chess", "dataUuid", "d-42", "hintText", "Say something", "inputType", 1)));
        shadowOf(Looper.getMainLooper()).idle();
        TopicVideoEditorActivity editor = Robolectric.buildActivity(TopicVideoEditorActivity.class,
                shadowOf(viewer).getNextStartedActivityForResult().intent).setup().get();
        EditText text = editor.findViewById(R.id.etReplyText);
        text.setText("Nice game");
        ReflectionHelpers.setStaticField(CommonUtils.class, "lastClickTime", 0L); // no earlier tap, as in a new process
        editor.findViewById(R.id.btnSubmit).performClick();
        await(editor::isFinishing);
        List<Map<String, Object>> kept = StandinServer.store().table("dataComments").find("dataUuid", "d-42");
        assertEquals(1, kept.size());
        assertEquals("Nice game", kept.get(0).get("content"));
        assertEquals("b-chess", kept.get(0).get("bbsid"));
    }
}
