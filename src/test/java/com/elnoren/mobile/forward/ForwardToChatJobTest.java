package com.elnoren.mobile.forward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.elnoren.mobile.note.ui.CreateNoteJobTest.awaitPageCall;
import static com.elnoren.mobile.note.ui.CreateNoteJobTest.pageAnswers;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.ChattingJobTest;
import com.elnoren.mobile.group.branch.GroupSelectorActivity;
import com.elnoren.mobile.group.ui.CreateTopicActivityNew;
import com.elnoren.misavio.aphone.ui.course.FolderChildListActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.SelPersonActivity;
import com.fanzhou.common.AlbumItem;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.chat.adapter.ForwardSelectFragment;
import app.course.data.ResourceSelection;
import app.course.list.CourseJobs;
import app.note.editor.NoteEditorFragment;
import app.course.list.CollectionManager;
import app.forward.AttachmentFactory;
import app.video.upload.ChatManager;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A web page forwarded from the attachment popup goes "send to chat": the user picks a group chat of the list,
 * adds a message on the share page, and the page and the message arrive in that chat. "Send to group" picks one of
 * the user's groups and the page becomes a topic of it; "send to course" lists the user's courses and a course asks
 * where in it the page goes: a folder picked in its materials, a topic of its group, or its class chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ForwardToChatJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void fresh() throws Exception {
        StandinServer.store().clear();
        ChattingJobTest.signInAndConnect(RuntimeEnvironment.getApplication(), "13800000012");
        CollectionManager.getInstance(RuntimeEnvironment.getApplication()).clearCache(RuntimeEnvironment.getApplication());
    }

    /** The forward sheet of a web page, as the attachment popup opens it. */
    private static ForwardActivity openSheet(String title) {
        Attachment page = new Attachment();
        page.setAttachmentType(Attachment.TYPE_WEB);
        AttWebPage web = new AttWebPage();
        web.setTitle(title);
        web.setUrl("https://www.example/timetable");
        page.setAtt_web(web);
        SourceData source = new SourceData();
        source.setSourceType(9);
        source.setChatAttachment(page);
        Activity popup = Robolectric.buildActivity(Activity.class).setup().get();
        AttachmentFactory.forward(popup, source);
        return Robolectric.buildActivity(ForwardActivity.class, shadowOf(popup).getNextStartedActivity()).setup().get();
    }

    /** The laid-out row (height &gt; 0) of the list that shows the text, or null. */
    private static View shownRow(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getHeight() > 0 && holdsText(row, text)) {
                return row;
            }
        }
        return null;
    }

    private static boolean holdsText(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holdsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The user's group "Chess club" (bbsid b-chess) picked from the sheet's "send to group": its editor, once the group
     * is reloaded.
     */
    private static ForwardToGroupEditorActivity chessClubEditor(ForwardActivity sheet) throws Exception {
        Map<String, Object> club = StandinServer.store().table("groups").insert(Json.obj("name", "Chess club",
                "bbsid", "b-chess", "isFolder", 0));
        StandinServer.store().table("groupMembers").insert(Json.obj("groupId", club.get("id"),
                "puid", AccountManager.getInstance().getAccount().getPuid()));
        sheet.onSendToGroup();

        GroupSelectorActivity picker = Robolectric.buildActivity(GroupSelectorActivity.class,
                shadowOf(sheet).getNextStartedActivity()).setup().get();
        ListView groups = picker.fragment.listView;
        await(() -> shownRow(groups, "Chess club") != null);
        View row = shownRow(groups, "Chess club");
        int position = groups.getPositionForView(row);
        groups.performItemClick(row, position, position);
        assertTrue(picker.isFinishing());

        ForwardToGroupEditorActivity editor = Robolectric.buildActivity(ForwardToGroupEditorActivity.class,
                shadowOf(sheet).getNextStartedActivity()).setup().get();
        await(() -> editor.loading2View.getVisibility() == View.GONE && editor.rightButton.isEnabled());  // the group reloaded
        return editor;
    }

    /** Publishes the editor's topic with the title. */
    private static void publish(ForwardToGroupEditorActivity editor, String title) throws Exception {
        editor.titleEdit.setText(title);
        // a user's next tap comes after the editor's double-tap window (300 ms) since the last tap
        Thread.sleep(CommonUtils.FAST_CLICK_INTERVAL);
        editor.rightButton.performClick();
        await(editor::isFinishing);
    }

    @Test
    public void pageSentToAPickedGroupBecomesItsTopic() throws Exception {
        publish(chessClubEditor(openSheet("Timetable")), "This week");

        Map<String, Object> topic = StandinServer.store().table("topics").findOne("bbsid", "b-chess");
        assertEquals("This week", topic.get("title"));
        assertEquals("Timetable", ((Map<?, ?>) ((Map<?, ?>) ((List<?>) topic.get("attachment")).get(0)).get("att_web"))
                .get("title"));
    }

    /** A picture forwarded from the image viewer to a group, with a second added from the album: both are uploaded. */
    @SuppressWarnings("unchecked")
    @Test
    public void aPictureForwardedToAGroupWithOneMoreFromTheAlbumSendsBoth() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM");
        String[] pictures = new String[2];
        for (int i = 0; i < 2; i++) {
            pictures[i] = new File(dir, "view" + i + ".jpg").getPath();
            try (FileOutputStream out = new FileOutputStream(pictures[i])) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        Activity viewer = Robolectric.buildActivity(Activity.class).setup().get();
        AttachmentFactory.forwardPicture(viewer, pictures[0], null, 0);
        ForwardToGroupEditorActivity editor = chessClubEditor(Robolectric.buildActivity(ForwardActivity.class,
                shadowOf(viewer).getNextStartedActivity()).setup().get());

        Thread.sleep(CommonUtils.FAST_CLICK_INTERVAL);  // past the double-tap window since the tap on the group
        editor.addButton.performClick();
        editor.attachPanel.optionListener.onSelect(editor.getString(com.elnoren.mobile.R.string.attach_picture));
        Intent album = shadowOf(editor).getNextStartedActivityForResult().intent;
        ArrayList<AlbumItem> chosen = new ArrayList<>((List<AlbumItem>) album.getSerializableExtra("selectedBmp"));
        assertEquals(1, chosen.size());  // the forwarded picture
        AlbumItem added = new AlbumItem();
        added.setMediaPath(pictures[1]);
        added.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
        chosen.add(added);
        shadowOf(editor).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("selectedBmp", chosen));
        publish(editor, "Two views");

        assertEquals(2L, StandinServer.store().table("topics").findOne("bbsid", "b-chess").get("files"));
    }

    @Test
    public void coursesAreListedAndACourseAsksWhereThePageGoes() throws Exception {
        // A course the user teaches: its key is "tea_" and the course id (other keys are classes).
        StandinServer.store().table("subscriptions").insert(Json.obj("uid", AccountManager.getInstance().getAccount()
                .getUid(), "cataid", "100000002", "key", "tea_c1", "cfid", -1, "content", Json.obj("id", "c1",
                "name", "Algebra", "teacherfactor", "Ms Li")));
        ForwardActivity sheet = openSheet("Timetable");
        sheet.onSendToCourse();
        ForwardCourseActivity courses = Robolectric.buildActivity(ForwardCourseActivity.class,
                shadowOf(sheet).getNextStartedActivity()).setup().get();
        ViewGroup list = ((app.course.list.ResourceListFragment) courses.contentFragment).recyclerView;
        await(() -> shownRow(list, "Algebra") != null);
        Thread.sleep(CommonUtils.FAST_CLICK_INTERVAL);
        ((ViewGroup) shownRow(list, "Algebra").findViewById(com.elnoren.mobile.R.id.swipe_content)).getChildAt(0)
                .performClick();  // the row under its swipe menu
        shadowOf(Looper.getMainLooper()).idle();

        android.app.AlertDialog targets = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(targets.isShowing());
        assertEquals(4, targets.getListView().getCount());
    }

    /**
     * The user teaches "Algebra" (bbsid b-alg, one class "Class 1" of 3): the course sheet of the page's forward
     * lists it, the user taps it and picks the target of its "where to" dialog.
     */
    private static ForwardCourseActivity sendToAlgebra(String target) throws Exception {
        StandinServer.store().table("subscriptions").insert(Json.obj("uid", AccountManager.getInstance().getAccount()
                .getUid(), "cataid", "100000002", "key", "tea_c1", "cfid", -1, "content", Json.obj("id", "c1",
                "name", "Algebra", "teacherfactor", "Ms Li", "bbsid", "b-alg", "clazz", Json.list(Json.obj("clazzId", "k1",
                "clazzName", "Class 1", "chatid", "ch1", "clazzStudentCount", 3)))));
        ForwardActivity sheet = openSheet("Timetable");
        sheet.onSendToCourse();
        ForwardCourseActivity courses = Robolectric.buildActivity(ForwardCourseActivity.class,
                shadowOf(sheet).getNextStartedActivity()).setup().get();
        ViewGroup list = ((app.course.list.ResourceListFragment) courses.contentFragment).recyclerView;
        await(() -> shownRow(list, "Algebra") != null);
        Thread.sleep(CommonUtils.FAST_CLICK_INTERVAL);
        ((ViewGroup) shownRow(list, "Algebra").findViewById(com.elnoren.mobile.R.id.swipe_content)).getChildAt(0)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView targets = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < targets.getCount(); i++) {
            if (target.equals(targets.getItemAtPosition(i))) {
                targets.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return courses;
    }

    @Test
    public void pageForwardedToTheCourseMaterialsLandsInThePickedFolder() throws Exception {
        Map<String, Object> week = StandinServer.store().table("courseData").insert(Json.obj("courseId", "c1",
                "rootId", "0", "dataName", "Week 1", "cataid", "100000017"));
        StandinServer.store().table("courseData").update(week.get("id"), Json.obj("content", Json.write(Json.obj(
                "cfid", week.get("id"), "folderName", "Week 1", "isOpen", "0", "pid", 0))));
        ForwardCourseActivity courses = sendToAlgebra("课程资料");

        FolderChildListActivity library = Robolectric.buildActivity(FolderChildListActivity.class,
                shadowOf(courses).getNextStartedActivity()).setup().get();
        View folder = (View) CourseJobs.awaitShown(library, "Week 1").getParent().getParent();
        View tick = folder.findViewById(com.elnoren.mobile.R.id.cb_selector);
        assertTrue(tick.isShown() && tick.isClickable());
        tick.performClick();
        library.findViewById(com.elnoren.mobile.R.id.btn_folder_quote).performClick();
        await(courses::isFinishing);

        Map<String, Object> page = StandinServer.store().table("courseData").findOne("dataName", "Timetable");
        assertEquals(String.valueOf(week.get("id")), page.get("rootId"));
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ResourceSelection.startFolderList(caller, String.valueOf(week.get("id")), "c1", "", true, "Week 1", 0, 0, false, 0, null);
        CourseJobs.awaitShown(Robolectric.buildActivity(FolderChildListActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get(), "Timetable");
    }

    @Test
    public void pageForwardedToTheCourseDiscussionBecomesATopicOfTheCourseGroup() throws Exception {
        Map<String, Object> group = StandinServer.store().table("groups").insert(Json.obj("name", "Algebra",
                "bbsid", "b-alg", "isFolder", 0));
        StandinServer.store().table("groupMembers").insert(Json.obj("groupId", group.get("id"),
                "puid", AccountManager.getInstance().getAccount().getPuid()));
        ForwardCourseActivity courses = sendToAlgebra("讨论");
        await(() -> shadowOf(courses).peekNextStartedActivity() != null);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CreateTopicActivityNew editor = Robolectric.buildActivity(CreateTopicActivityNew.class,
                shadowOf(courses).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NoteEditorFragment page = editor.editorFragment;
        android.webkit.WebView web = page.editorWebView;
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());  // the editor page is loaded
        pageAnswers(page, "getAllAnnex", "");  // the page holds no attachment yet
        String inserted = awaitPageCall(page, "insertAnnexList");  // insertAnnexList(cids, attachments)
        String annexes = inserted.substring(inserted.indexOf("],") + 3, inserted.lastIndexOf(')') - 1);
        Thread.sleep(CommonUtils.FAST_CLICK_INTERVAL);  // publishing drops a tap within 500 ms of the last one (wall clock)
        editor.rightAction.performClick();
        pageAnswers(page, "contrastAllData", "false");
        pageAnswers(page, "getAllData", "This week", "", "", annexes, "", "");
        await(() -> StandinServer.store().table("topics").findOne("bbsid", "b-alg") != null);

        Object attachment = StandinServer.store().table("topics").findOne("bbsid", "b-alg").get("attachment");
        assertTrue(String.valueOf(attachment), String.valueOf(attachment).contains("Timetable"));
    }

    /** Publishing an emptied topic is refused and leaves the editor usable, not loading. */
    @Test
    public void anEmptiedTopicIsNotPublishedAndTheEditorStaysUsable() throws Exception {
        Map<String, Object> group = StandinServer.store().table("groups").insert(Json.obj("name", "Algebra",
                "bbsid", "b-alg", "isFolder", 0));
        StandinServer.store().table("groupMembers").insert(Json.obj("groupId", group.get("id"),
                "puid", AccountManager.getInstance().getAccount().getPuid()));
        ForwardCourseActivity courses = sendToAlgebra("讨论");
        await(() -> shadowOf(courses).peekNextStartedActivity() != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CreateTopicActivityNew editor = Robolectric.buildActivity(CreateTopicActivityNew.class,
                shadowOf(courses).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NoteEditorFragment page = editor.editorFragment;
        android.webkit.WebView web = page.editorWebView;
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        pageAnswers(page, "getAllAnnex", "");
        Thread.sleep(CommonUtils.FAST_CLICK_INTERVAL);
        editor.rightAction.performClick();
        pageAnswers(page, "contrastAllData", "false");
        pageAnswers(page, "getAllData", "", "", "", "", "", "");  // all taken out again

        assertEquals(View.GONE, editor.loadingView.getVisibility());
        assertTrue(editor.rightAction.isEnabled());
    }

    @Test
    public void classChatSendScreenNamesTheClass() throws Exception {
        ForwardCourseActivity courses = sendToAlgebra("班级群聊");
        ShareToChatActivity share = Robolectric.buildActivity(ShareToChatActivity.class,
                shadowOf(courses).getNextStartedActivity()).setup().get();
        assertTrue(CourseJobs.shownTexts(share).toString(), CourseJobs.shownTexts(share).contains("Send to Class 1(3人)"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void webPageAndMessageReachThePickedChat() throws Exception {
        String me = EMClient.getInstance().getCurrentUser();
        EMGroupManager.registerGroup("g1", "Class A", me, Collections.singletonList("2002"));
        ChatManager.saveGroupInfo(ChatManager.fetchGroup("g1"));
        EMMessage earlier = EMMessage.createSendMessage(EMMessage.Type.TXT);
        earlier.addBody(new EMTextMessageBody("hi"));
        earlier.setTo("g1");
        earlier.setChatType(EMMessage.ChatType.GroupChat);
        EMClient.getInstance().chatManager().sendMessage(earlier);

        ForwardActivity sheet = openSheetForAWebPage();
        sheet.onSendToChat();
        Intent pickIntent = shadowOf(sheet).getNextStartedActivity();
        FragmentActivity picker = (FragmentActivity) Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(pickIntent.getComponent().getClassName()), pickIntent).setup().get();
        ForwardSelectFragment select = (ForwardSelectFragment) picker.getSupportFragmentManager().getFragments().get(0);
        await(() -> !select.conversations.isEmpty());

        ListView list = select.listView.getListView();
        int row = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof ConversationInfo
                    && "g1".equals(((ConversationInfo) list.getItemAtPosition(i)).getId())) {
                row = i;
            }
        }
        list.performItemClick(null, row, row);

        Intent shareIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        ShareToChatActivity share = Robolectric.buildActivity(ShareToChatActivity.class, shareIntent).setup().get();
        EditText message = findEdit(share.getWindow().getDecorView());
        message.setText("see this");
        clickSend(share);
        shadowOf(picker).receiveResult(shareIntent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        await(picker::isFinishing);

        EMConversation chat = EMClient.getInstance().chatManager().getConversation("g1");
        List<EMMessage> all = chat.getAllMessages();
        assertEquals(3, all.size());
        JSONObject sent = all.get(1).getJSONObjectAttribute("attachment");
        assertEquals("Timetable", sent.getJSONObject("att_web").getString("title"));
        assertEquals("see this", ((EMTextMessageBody) all.get(2).getBody()).getMessage());
        assertTrue(picker.isFinishing());
    }

    /** The chat picker's first row starts a new chat: a tap opens the contact picker. */
    @SuppressWarnings("unchecked")
    @Test
    public void thePickersNewChatRowOpensTheContactPicker() throws Exception {
        ForwardActivity sheet = openSheetForAWebPage();
        sheet.onSendToChat();
        Intent pickIntent = shadowOf(sheet).getNextStartedActivity();
        FragmentActivity picker = (FragmentActivity) Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(pickIntent.getComponent().getClassName()), pickIntent).setup().get();
        ForwardSelectFragment select = (ForwardSelectFragment) picker.getSupportFragmentManager().getFragments().get(0);
        shadowOf(Looper.getMainLooper()).idle();

        View row = shownRow(select.listView.getListView(), picker.getString(com.elnoren.mobile.R.string.forward_create_chat));
        assertNotNull("the new-chat row is shown", row);
        row.findViewById(com.elnoren.mobile.R.id.v_create_new_chat).performClick();
        assertEquals(SelPersonActivity.class.getName(),
                shadowOf(picker).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * The sheet's "more" lists the options for the page that its grid leaves out (the browser, send to a friend),
     * none of the grid's and none unavailable (send to a class); the one tapped is carried out.
     */
    @Test
    public void moreListsTheAvailableOptionsTheGridLeavesOut() throws Exception {
        ForwardActivity sheet = openSheetForAWebPage();
        sheetItem(sheet.getWindow().getDecorView(), sheet.getString(com.elnoren.mobile.R.string.forward_more)).performClick();
        ShadowActivity.IntentForResult more = shadowOf(sheet).getNextStartedActivityForResult();
        ForwardOptionSortActivity list = Robolectric.buildActivity(ForwardOptionSortActivity.class, more.intent)
                .setup().get();
        List<String> listed = new java.util.ArrayList<>();
        for (int i = 0; i < list.listView.getCount(); i++) {
            listed.add(((ForwardOption) list.listView.getItemAtPosition(i)).getOption());
        }
        assertTrue(listed.toString(), listed.contains(ForwardActivity.O_SEND_TO_BROWSER)
                && listed.contains(ForwardActivity.O_SEND_TO_FRIEND));
        assertFalse(listed.toString(), listed.contains(ForwardActivity.O_SEND_TO_CHAT)
                || listed.contains(ForwardActivity.O_SEND_TO_CLASS));

        int friend = listed.indexOf(ForwardActivity.O_SEND_TO_FRIEND);
        list.listView.performItemClick(null, friend, friend);
        assertTrue(list.isFinishing());
        shadowOf(sheet).receiveResult(more.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(ForwardSelectFragment.class.getName(), shadowOf(sheet).getNextStartedActivity().getStringExtra("fragment"));
    }

    /** The sheet's item of the label. */
    private static ForwardItem sheetItem(View view, String label) {
        if (view instanceof ForwardItem && label.equals(((ForwardItem) view).option.getOption())) {
            return (ForwardItem) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ForwardItem found = sheetItem(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static EditText findEdit(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The share page's send button: the button beside "cancel". */
    private static void clickSend(ShareToChatActivity share) {
        android.view.ViewGroup buttons = (android.view.ViewGroup) share.findViewById(com.elnoren.mobile.R.id.btnLeft).getParent();
        buttons.getChildAt(1).performClick();
    }

    /** A chat's web-page card forwarded as the attachment popup does: the forward sheet it opens. */
    public static ForwardActivity openSheetForAWebPage() {
        Attachment page = new Attachment();
        page.setAttachmentType(Attachment.TYPE_WEB);
        AttWebPage web = new AttWebPage();
        web.setTitle("Timetable");
        web.setUrl("https://www.example/timetable");
        page.setAtt_web(web);
        SourceData source = new SourceData();
        source.setSourceType(9);
        source.setChatAttachment(page);
        Activity popup = Robolectric.buildActivity(Activity.class).setup().get();
        AttachmentFactory.forward(popup, source);
        return Robolectric.buildActivity(ForwardActivity.class, shadowOf(popup).getNextStartedActivity()).setup().get();
    }
}
