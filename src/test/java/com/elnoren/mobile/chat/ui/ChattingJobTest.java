package com.elnoren.mobile.chat.ui;

import static app.course.list.CourseJobs.awaitShown;
import static app.course.list.CourseJobs.clickable;
import static app.course.list.CourseJobs.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import app.chat.adapter.ChatHistoryFileFragment;
import app.lifecycle.AppInfo2;
import app.lifecycle.AppManager;
import app.lifecycle.FragmentLauncher;
import app.video.upload.ChatManager;
import standin.server.Json;
import standin.TestSession;
import standin.server.StandinServer;

/**
 * Signed in, the IM login of the account is used (as the Msg tab does); the chat opened from a conversation
 * sends what is written in its footer, and the message shows in the chat and stays in the conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class ChattingJobTest {

    private Application app;

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    /**
     * Forgets the contacts' repository and loader, the contacts kept in memory and the open database, which live as long
     * as the process: a class run before, against a stand-in that gave out the same ids, may have left its posts, its
     * user's contact table or another person under this user's uid.
     */
    public static void forgetContacts() throws Exception {
        contact.repository.ContactRepository.instance = null;
        contact.repository.ContactLoader.instance = null;
        for (Class<?> held : new Class<?>[]{app.contacts.ContactStore.class, app.cache2.BaseDao.DbHelper.class}) {
            java.lang.reflect.Field instance = held.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Signs in through the passport stand-in and logs in to the IM service as the Msg tab does. */
    public static void signInAndConnect(Application app, String name) throws Exception {
        EMClient.getInstance().logout(true);
        TestSession.initAccounts();
        TestSession.signIn(name);
        ChatManager.getInstance(app).login();
        await(() -> EMClient.getInstance().isLoggedInBefore());
        assertEquals(AccountManager.getInstance().getAccount().getUid(), EMClient.getInstance().getCurrentUser());
    }

    @Before
    public void fresh() throws Exception {
        StandinServer.store().clear();
        app = RuntimeEnvironment.getApplication();
        signInAndConnect(app, "13800000009");
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void writtenTextIsSentAndShownInTheChat() {
        Intent intent = new Intent(app, ChattingActivity.class);
        intent.putExtra("imUsername", "2002");
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        EditText input = chat.findViewById(R.id.et_message);
        input.setText("hello there");
        chat.findViewById(R.id.chatting_send_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("", input.getText().toString());
        assertEquals(1, chat.chatAdapter.getCount());
        View row = chat.chatAdapter.getView(0, null, chat.messageList);
        assertTrue(findText(row, "hello there") != null);

        EMConversation conversation = EMClient.getInstance().chatManager().getConversation("2002");
        EMMessage sent = conversation.getLastMessage();
        assertEquals("hello there", ((EMTextMessageBody) sent.getBody()).getMessage());
        assertEquals(EMMessage.Status.SUCCESS, sent.status());
        assertEquals(EMClient.getInstance().getCurrentUser(), sent.getFrom());

        TextView shown = findText(chat.messageList, "hello there"); // the message's text as the chat lays it out
        assertTrue(shown.isShown() && shown.getHeight() > 0);
        shown.performClick();
        shown.performClick(); // a double tap
        assertEquals("hello there", shadowOf(chat).getNextStartedActivity().getStringExtra("MessageText"));
    }

    /** Blank text sends nothing; a message the IM service refuses (logged out) keeps its text for a retry. */
    @Test
    public void blankOrRefusedTextStaysUnsent() {
        Intent intent = new Intent(app, ChattingActivity.class);
        intent.putExtra("imUsername", "2003");
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
        EditText input = chat.findViewById(R.id.et_message);
        View send = chat.findViewById(R.id.chatting_send_btn);

        input.setText("   ");
        send.performClick();
        assertEquals(0, chat.chatAdapter.getCount());

        EMClient.getInstance().logout(true);
        input.setText("are you there");
        send.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("are you there", input.getText().toString());
        assertEquals(0, chat.chatAdapter.getCount());
    }

    /** A chat's files (opened as its search panel's "File" opens them) list what the server keeps; the search finds by name. */
    @Test
    public void chatFilesAreListedAndFoundByName() throws Exception {
        for (String title : new String[]{"Syllabus.pdf", "Notes.docx"}) {
            StandinServer.store().table("chatAttachments").insert(Json.obj("chatId", "g9", "msgId", "m-" + title,
                    "title", title, "send_time", 1700000000000L + title.length(), "name", "Li", "tuid", "9",
                    "attachment", Json.obj("attachmentType", 18, "att_dalnetia", Json.obj("name", title, "fileSize", "2KB"))));
        }
        FragmentActivity panel = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("chatId", "g9");
        FragmentLauncher.startFragment(panel, ChatHistoryFileFragment.class, args);
        FragmentContainerActivity files = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(panel).getNextStartedActivity()).setup().get();
        awaitShown(files, "Syllabus.pdf");
        awaitShown(files, "Notes.docx");

        ((ChatHistoryFileFragment) files.getSupportFragmentManager().getFragments().get(0)).searchBar.performClick();
        ChatHistoryFileSearchActivity search = Robolectric.buildActivity(ChatHistoryFileSearchActivity.class,
                shadowOf(files).getNextStartedActivity()).setup().get();
        search.keywordInput.setText("syll");
        // the keyword's answer replaces what the screen showed before it
        await(() -> shownTexts(search).contains("Syllabus.pdf") && !shownTexts(search).contains("Notes.docx"));
    }

    /** A group chat's pictures of one month, the 1st at 09:00 and the 15th at 15:00, list (search panel, "Picture") under one label. */
    @Test
    public void aChatsPicturesOfOneMonthListUnderOneMonthLabel() throws Exception {
        EMGroupManager.registerGroup("g71", "Photo club", EMClient.getInstance().getCurrentUser(), Collections.singletonList("2002"));
        ChatManager.saveGroupInfo(ChatManager.fetchGroup("g71"));
        for (int[] sent : new int[][]{{1, 9}, {15, 15}}) {
            EMMessage picture = EMMessage.createReceiveMessage(EMMessage.Type.IMAGE);
            picture.addBody(new EMImageMessageBody(File.createTempFile("photo", ".jpg")));
            picture.setFrom("2002");
            picture.setTo("g71");
            picture.setChatType(EMMessage.ChatType.GroupChat);
            picture.setMsgTime(new GregorianCalendar(2024, Calendar.JUNE, sent[0], sent[1], 0).getTimeInMillis());
            EMClient.getInstance().chatManager().receiveMessages(Collections.singletonList(picture));
        }
        Intent intent = new Intent(app, ChattingActivity.class);
        intent.putExtra("imGroupName", "g71");
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
        chat.detailButton.performClick();
        ConversationGroupDetailActivity details = Robolectric.buildActivity(ConversationGroupDetailActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        clickable(awaitShown(details, "Search chat history")).performClick();
        ChatRecordSearchActivity search = Robolectric.buildActivity(ChatRecordSearchActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        clickable(awaitShown(search, "Picture")).performClick();
        FragmentContainerActivity pictures = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        awaitShown(pictures, "2024-06");
        RecyclerView list = pictures.findViewById(R.id.listView);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof TextView) {
                labels.add(((TextView) list.getChildAt(i)).getText().toString());
            }
        }
        assertEquals(Collections.singletonList("2024-06"), labels);
        assertEquals(3, list.getChildCount()); // the label and the two pictures
    }

    /** A received expression that no panel group holds (another client's "elnoren_10") shows as its picture. */
    @Test
    public void aReceivedLoneExpressionShowsAsItsPicture() {
        EMMessage got = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        got.addBody(new EMTextMessageBody("[史大大]"));
        got.setFrom("2002");
        got.setTo(EMClient.getInstance().getCurrentUser());
        got.setAttribute("expression_id", "elnoren_10");
        EMClient.getInstance().chatManager().receiveMessages(Collections.singletonList(got));
        Intent intent = new Intent(app, ChattingActivity.class);
        intent.putExtra("imUsername", "2002");
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View picture = chat.messageList.findViewWithTag("elnoren_10");
        assertTrue(picture != null && picture.isShown());
    }

    /** An alert the server pushes while no screen of the app is open is left unshown, the app running on. */
    @Test
    public void anAlertPushedWithNoScreenOpenIsLeft() {
        AppManager started = AppManager.getInstance();
        ReflectionHelpers.setStaticField(AppManager.class, "instance", null); // a manager that has seen no screen yet
        AppManager.initialize(app, new AppInfo2.Builder().build());
        EMMessage alert = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
        alert.addBody(new EMCmdMessageBody("CMD_APP_ALERT"));
        alert.setFrom("2002");
        alert.setTo(EMClient.getInstance().getCurrentUser());
        alert.setAttribute("alertData", Json.write(Json.obj("alert", Json.obj("title", "Notice", "msg", "Term starts"),
                "data", Json.obj("url", "https://learn.example/term"))));
        EMClient.getInstance().chatManager().receiveMessages(Collections.singletonList(alert));
        shadowOf(Looper.getMainLooper()).idle();
        ReflectionHelpers.setStaticField(AppManager.class, "instance", started); // the start's manager for the classes after
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** A page that a chat sends to be opened (CMD_WEB_BROWSER) opens when it is on one of the app's own sites only. */
    @Test
    public void aPageSentToOpenOpensWhenItIsTheAppsOwn() {
        shadowOf(app).clearNextStartedActivities();
        for (String url : new String[]{"https://news.test/today", "https://learn.example/term"}) {
            EMMessage open = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
            open.addBody(new EMCmdMessageBody("CMD_WEB_BROWSER"));
            open.setFrom("2002");
            open.setTo(EMClient.getInstance().getCurrentUser());
            open.setAttribute("type", 0);
            open.setAttribute("content", Json.write(Json.obj("url", url)));
            EMClient.getInstance().chatManager().receiveMessages(Collections.singletonList(open));
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://learn.example/term", ((WebViewerParams) opened.getParcelableExtra("webViewerParams")).getUrl());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
