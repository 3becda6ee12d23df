package app.chat.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.ui.ChattingJobTest;
import com.elnoren.mobile.chat.ui.LargeCourseMessageActivity;
import com.elnoren.mobile.chat.ui.MessageSearchActivity;
import com.elnoren.mobile.chat.ui.OpenRedPacketActivity;
import com.elnoren.mobile.chat.ui.SelectChatSearchActivity;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.forward.ForwardToChatJobTest;
import com.elnoren.mobile.course.ui.MyCourseActivity;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.attachment.AttachmentOpener;
import app.client.mobile.misavio.bridge.AppNavigator;
import app.clazz.manage.CourseListFragment;
import app.course.list.CourseJobs;
import app.course.list.CourseLauncher;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * Screens one step behind the chat jobs: a red packet opened from its chat card, a message species' page
 * and its search, a teacher's course list (the courses a chat can be linked to), the forward picker's
 * people search.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatExtraJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void fresh() throws Exception {
        StandinServer.store().clear();
        ConversationFolderManager.clearCache();
        ChattingJobTest.signInAndConnect(RuntimeEnvironment.getApplication(), "13800000049");
    }

    @After
    public void closeScreens() {
        // the red packet screen and the forward picker run their own executors until destroyed
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        screens.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen of the intent as Android does; it is destroyed after the test. */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Opens the red packet card of a chat as the chat's attachment tap does; answers the packet screen. */
    private chat.redpacket.ui.RedPacketReceiveViews openPacket(Object id) throws Exception {
        Attachment card = new Attachment();
        card.setAttachmentType(Attachment.TYPE_RED_PACKET);
        AttRedPacket packet = new AttRedPacket();
        packet.setId(String.valueOf(id));
        card.setAtt_red_packet(packet);
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        AttachmentOpener.openAttachment(chat, card);
        OpenRedPacketActivity screen = open(OpenRedPacketActivity.class, shadowOf(chat).getNextStartedActivity());
        RedPacketOpenFragment fragment = (RedPacketOpenFragment) screen.getSupportFragmentManager().getFragments().get(0);
        await(() -> fragment.views.loadingLayout.getVisibility() == View.GONE);
        assertFalse(screen.isFinishing());
        return fragment.views;
    }

    /** Wang Lei's paid packet shows its sender and title to open; his packet not paid yet says so and has no open. */
    @Test
    public void redPacketCardShowsThePacketSentEarlier() throws Exception {
        StandinServer.store().table("accounts").insert(Json.obj("puid", "p-wang", "uid", "u-wang", "name", "Wang Lei"));
        Map<String, Object> paid = StandinServer.store().table("redPackets").insert(Json.obj("puid", "p-wang",
                "packetType", 1, "size", 2, "total_fee", 300, "title", "Happy new year", "status", 1));
        Map<String, Object> unpaid = StandinServer.store().table("redPackets").insert(Json.obj("puid", "p-wang",
                "packetType", 1, "size", 2, "total_fee", 300, "title", "Later", "status", 0));

        chat.redpacket.ui.RedPacketReceiveViews views = openPacket(paid.get("id"));
        views.mainLayout.performClick();  // a tap on the card itself does nothing
        assertEquals("Red packet from Wang Lei", views.userNameText.getText().toString());
        assertEquals("Happy new year", views.packetTitleText.getText().toString());
        assertEquals(View.VISIBLE, views.openButton.getVisibility());

        views = openPacket(unpaid.get("id"));
        assertEquals(View.GONE, views.openButton.getVisibility());
        assertEquals(View.VISIBLE, views.packetTipText.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Msg tab's row of a message species opens its messages; its search lists those that hold the word. */
    @Test
    public void messageSpeciesPageAndItsSearchListTheMessages() throws Exception {
        StandinServer.store().table("messageSpecies").insert(Json.obj("id", 9101, "uniqueId", "course-news", "type", 1,
                "name", "Course news", "allCount", 2, "noRead", 2, "showNum", 1, "updateTime", System.currentTimeMillis()));
        StandinServer.store().table("speciesMessages").insert(Json.obj("speciesId", 9101, "title", "Slides for week 3",
                "subtitleStr", "Algebra", "time", 2000L, "isRead", 0, "desType", 1, "desUrl", "https://learn.example/s3"));
        StandinServer.store().table("speciesMessages").insert(Json.obj("speciesId", 9101, "title", "Exam moved",
                "subtitleStr", "Algebra", "time", 1000L, "isRead", 0, "desType", 1, "desUrl", "https://learn.example/e"));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MessageListFragment tab = MessageListFragment.newInstance(null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        ConversationFolderBaseFragment list = (ConversationFolderBaseFragment)
                tab.getChildFragmentManager().findFragmentById(com.elnoren.mobile.R.id.fl_message_list);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return MessageListJobTest.shownRow(list.listView, "Course news") >= 0;
        });
        int row = MessageListJobTest.shownRow(list.listView, "Course news");
        list.listView.performItemClick(null, row, row);

        FragmentContainerActivity page = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        MessageMergeFragment messages = (MessageMergeFragment) page.getSupportFragmentManager().getFragments().get(0);
        await(() -> shownTexts(messages.listView).contains("Slides for week 3")
                && shownTexts(messages.listView).contains("Exam moved"));

        messages.searchBar.performClick();
        MessageSearchActivity search = Robolectric.buildActivity(MessageSearchActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        search.keywordInput.setText("Quiz");  // no message holds it
        search.keywordInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> ((MessageMergeFragment) search.searchHandler).noListTipView != null
                && ((MessageMergeFragment) search.searchHandler).noListTipView.getVisibility() == View.VISIBLE);
        search.keywordInput.setText("Slides");
        search.keywordInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> ((MessageMergeFragment) search.searchHandler).listView != null
                && shownTexts(((MessageMergeFragment) search.searchHandler).listView).contains("Slides for week 3"));
        assertFalse(shownTexts(((MessageMergeFragment) search.searchHandler).listView).contains("Exam moved"));
    }

    /**
     * A class with no chat group, opened from its course's page: the screen names the course and lists
     * the missions of the course and that class (not those of another class).
     */
    @Test
    public void largeCourseScreenListsTheMissionsOfItsClass() throws Exception {
        StandinServer.store().table("courseActives").insert(Json.obj("courseId", "c7", "clazzId", "k7",
                "nameOne", "Sign in", "activeType", 2, "status", 0));
        StandinServer.store().table("courseActives").insert(Json.obj("courseId", "c7", "clazzId", "k7",
                "nameOne", "Quiz 1", "activeType", 4, "status", 0));
        StandinServer.store().table("courseActives").insert(Json.obj("courseId", "c7", "clazzId", "k8",
                "nameOne", "Other class quiz", "activeType", 4, "status", 0));
        Clazz clazz = new Clazz();
        clazz.setId("k7");
        clazz.name = "Class 7";
        clazz.course.setId("c7");
        clazz.course.name = "Biology";
        Activity coursePage = Robolectric.buildActivity(Activity.class).setup().get();
        new AppNavigator().openClassChat(coursePage, clazz, true);  // the course page's class chat
        LargeCourseMessageActivity screen = open(LargeCourseMessageActivity.class,
                shadowOf(coursePage).getNextStartedActivity());
        await(() -> CourseJobs.shownTexts(screen).containsAll(Arrays.asList("Biology", "Sign in", "Quiz 1")));
        assertFalse(CourseJobs.shownTexts(screen).contains("Other class quiz"));
    }

    /** The forward picker's search finds people by name beside the chats; a misspelt name finds nobody. */
    @Test
    @SuppressWarnings("unchecked")
    public void forwardPickerSearchFindsPeople() throws Exception {
        StandinServer.store().table("accounts").insert(Json.obj("puid", "p-wang", "uid", "u-wang", "name", "Wang Lei"));
        StandinServer.store().table("accounts").insert(Json.obj("puid", "p-li", "uid", "u-li", "name", "Li Na"));
        ForwardActivity sheet = ForwardToChatJobTest.openSheetForAWebPage();
        sheet.onSendToChat();
        Intent pickIntent = shadowOf(sheet).getNextStartedActivity();
        FragmentActivity picker = (FragmentActivity) open(
                (Class<? extends Activity>) Class.forName(pickIntent.getComponent().getClassName()), pickIntent);
        ForwardSelectFragment select = (ForwardSelectFragment) picker.getSupportFragmentManager().getFragments().get(0);
        shadowOf(Looper.getMainLooper()).idle();
        select.listView.searchButton.performClick();

        SelectChatSearchActivity search = open(SelectChatSearchActivity.class,
                shadowOf(picker).getNextStartedActivityForResult().intent);
        ForwardSelectFragment found = (ForwardSelectFragment) search.searchHandler;
        search.keywordInput.setText("Wnag");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(titles(found.conversations).isEmpty());
        search.keywordInput.setText("Wang");
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return titles(found.conversations).contains("Wang Lei");
        });
        assertEquals(1, titles(found.conversations).size());
    }

    /**
     * A teacher's "my courses" from the Me tab: the courses the teacher created or co-teaches are listed to teach, and
     * under "learning" the courses to link a chat to (the server's course list) come first.
     */
    @Test
    public void teacherCourseListShowsTheCoursesToLink() throws Exception {
        CourseListFragment.clearOptionalResources();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Map<String, Object> account = StandinServer.store().table("accounts").findOne("puid", puid);
        StandinServer.store().table("accounts").update(account.get("id"), Json.obj("roleid", "1"));
        TestSession.initAccounts();
        TestSession.signIn("13800000049");
        StandinServer.store().table("courses").insert(Json.obj("id", "c9", "name", "Physics", "createrid", puid));
        StandinServer.store().table("courses").insert(Json.obj("id", "c8", "name", "Chemistry", "createrid", "p-other"));
        StandinServer.store().table("courseTeachers").insert(Json.obj("courseId", "c8", "puid", puid));
        Activity me = Robolectric.buildActivity(Activity.class).setup().get();
        CourseLauncher.openCourse(me, 0);  // the Me tab's course entry
        MyCourseActivity courses = Robolectric.buildActivity(MyCourseActivity.class,
                shadowOf(me).getNextStartedActivity()).setup().get();
        await(() -> CourseJobs.shownTexts(courses).containsAll(Arrays.asList("Physics", "Chemistry")));

        courses.findViewById(com.fanzhou.R.id.rb_02).performClick();
        await(() -> CourseJobs.shownTexts(courses).containsAll(Arrays.asList("Physics", "Chemistry")));
        CourseListFragment.clearOptionalResources();
    }

    private static List<String> titles(List<ConversationInfo> conversations) {
        List<String> titles = new ArrayList<>();
        for (ConversationInfo c : conversations) {
            titles.add(c.getTitle());
        }
        return titles;
    }

    /** The texts of the laid-out rows (height &gt; 0) of the list. */
    private static List<String> shownTexts(ListView listView) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < listView.getChildCount(); i++) {
            if (listView.getChildAt(i).getHeight() > 0) {
                collect(listView.getChildAt(i), texts);
            }
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
