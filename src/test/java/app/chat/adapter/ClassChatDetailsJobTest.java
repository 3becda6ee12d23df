package app.chat.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.ChattingJobTest;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroupManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import app.course.list.CourseJobs;
import app.video.upload.ChatManager;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

/** A student's class chat details (CourseMemberFragment): "quit course" asks whether the class has its chat and says so. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen, as CourseMemberJobTest
public class ClassChatDetailsJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Test
    public void quitCourseSaysTheClassHasItsChat() throws Exception {
        StandinServer.store().clear();
        ChattingJobTest.forgetContacts();
        ChattingJobTest.signInAndConnect(RuntimeEnvironment.getApplication(), "13800000645");
        Map<String, Object> course = CourseJobs.course("Geology", "Wang", "8001");
        Map<String, Object> clazz = CourseJobs.clazz(course, "Class 6A");
        StandinServer.store().table("clazzes").update(clazz.get("id"), Json.obj("chatid", "g645"));
        String me = EMClient.getInstance().getCurrentUser();
        CourseJobs.member(clazz, me, "Me");
        EMGroupManager.registerGroup("g645", "Class 6A", "8001", Arrays.asList(me));
        ChatManager.saveGroupInfo(ChatManager.fetchGroup("g645"));

        ChatCourseInfo info = new ChatCourseInfo();
        info.setChatid("g645");
        info.setCourseid(String.valueOf(course.get("id")));
        info.setClassid(String.valueOf(clazz.get("id")));
        info.setCoursename("Geology");
        info.setClazzName("Class 6A");
        CourseChatActivity chat = Robolectric.buildActivity(CourseChatActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CourseChatActivity.class).putExtra("imGroupName", "g645").putExtra("chatCourseInfo", info)).setup().get();
        chat.findViewById(R.id.btnRight).performClick();
        Intent detailsIntent = shadowOf(chat).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Activity details = Robolectric.buildActivity((Class<Activity>) Class.forName(detailsIntent.getComponent().getClassName()),
                detailsIntent).setup().get();
        details.findViewById(R.id.tv_quit_course).performClick();
        TestSession.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The class Class 6A has its chat g645", ShadowToast.getTextOfLatestToast());
    }
}
