package com.elnoren.mobile.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroupManager;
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

import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.base2.Codes;
import app.course.list.CourseJobs;
import app.video.upload.ChatManager;
import standin.server.Json;
import standin.server.StandinServer;

/** The chat room of a class shows its messages, each once, and no muted banner for a class that is not muted. */
@RunWith(RobolectricTestRunner.class)
public class CourseChatJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void signedIn() throws Exception {
        StandinServer.store().clear();
        ChattingJobTest.signInAndConnect(RuntimeEnvironment.getApplication(), "13800000034");
    }

    @Test
    public void theClassChatShowsEachMessageOnceAndNoMutedBanner() throws Exception {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Map<String, Object> biology = CourseJobs.course("Biology", "Wang", puid);
        Map<String, Object> classA = CourseJobs.clazz(biology, "Class A");
        StandinServer.store().table("clazzes").update(classA.get("id"), Json.obj("chatid", "g34"));
        EMGroupManager.registerGroup("g34", "Class A", EMClient.getInstance().getCurrentUser(), Collections.singletonList("2032"));
        ChatManager.saveGroupInfo(ChatManager.fetchGroup("g34"));
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody("Homework is due Friday"));
        message.setTo("g34");
        message.setChatType(EMMessage.ChatType.GroupChat);
        EMClient.getInstance().chatManager().sendMessage(message);

        ChatCourseInfo info = new ChatCourseInfo();
        info.setChatid("g34");
        info.setIsTeacher(true);
        info.setCourseid(String.valueOf(biology.get("id")));
        info.setClassid(String.valueOf(classA.get("id")));
        info.setCoursename("Biology");
        CourseChatActivity chat = Robolectric.buildActivity(CourseChatActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CourseChatActivity.class).putExtra("imGroupName", "g34").putExtra("chatCourseInfo", info)).setup().get();
        CourseJobs.awaitShown(chat, "Homework is due Friday");

        List<String> shown = CourseJobs.shownTexts(chat);
        assertEquals(shown.toString(), 1, Collections.frequency(shown, "Homework is due Friday"));
        assertFalse(shown.toString(), shown.contains("班级禁言中"));
    }

    /** The class chat, opened from the message list (openCourseChat), names its course in the header. */
    @Test
    public void theClassChatsHeaderNamesTheCourse() throws Exception {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Map<String, Object> biology = CourseJobs.course("Biology", "Wang", puid);
        Map<String, Object> classA = CourseJobs.clazz(biology, "Class A");
        StandinServer.store().table("clazzes").update(classA.get("id"), Json.obj("chatid", "g35"));
        EMGroupManager.registerGroup("g35", "Class A", EMClient.getInstance().getCurrentUser(), Collections.singletonList("2032"));
        ChatManager.saveGroupInfo(ChatManager.fetchGroup("g35"));
        ChatCourseInfo info = new ChatCourseInfo();
        info.setChatid("g35");
        info.setCourseid(String.valueOf(biology.get("id")));
        info.setClassid(String.valueOf(classA.get("id")));
        info.setCoursename("Biology");
        CourseChatActivity chat = Robolectric.buildActivity(CourseChatActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CourseChatActivity.class).putExtra(Codes.EXTRA_FROM, Codes.FROM_MESSAGE).putExtra("chatCourseInfo", info)
                .putExtra("imGroupName", "g35")).setup().get();

        CourseJobs.awaitShown(chat, "Biology");
        assertTrue(chat.subtitleView.isShown() && "Biology".contentEquals(chat.subtitleView.getText()));
    }
}
