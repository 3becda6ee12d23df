package app.chat.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import app.video.upload.ChatManager;
import com.elnoren.mobile.chat.ui.ChattingJobTest;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.misavio.ui.TeacherClassManagerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.AddCourseStudentDialogActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroupManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import app.cache.attention.SelectedAttentionCache;
import app.contacts.select.AddMemberFragment;
import app.course.list.CourseJobs;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * The teacher of a class opens the class chat's details: the class's members are listed, and from there the
 * class's management shows its groups and a group its students, as the course server has them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the members list below the class's header
public class CourseMemberJobTest {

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
        ChattingJobTest.forgetContacts();
        ChattingJobTest.signInAndConnect(RuntimeEnvironment.getApplication(), "13800000032");
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    @Test
    public void theClassChatDetailsListTheMembersAndLeadToTheClassGroups() throws Exception {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Map<String, Object> biology = CourseJobs.course("Biology", "Wang", puid);
        Map<String, Object> classA = CourseJobs.clazz(biology, "Class A");
        StandinServer.store().table("clazzes").update(classA.get("id"), Json.obj("chatid", "g32"));
        Map<String, Object> lab = StandinServer.store().table("classGroups").insert(Json.obj("clazzId", classA.get("id"), "groupName", "Lab group"));
        StandinServer.store().table("accounts").insert(Json.obj("id", 2032, "puid", 2032, "uid", 2032, "name", "Li Lei"));
        StandinServer.store().table("accounts").insert(Json.obj("id", 2033, "puid", 2033, "uid", 2033, "name", "Han Mei"));
        Map<String, Object> li = CourseJobs.member(classA, "2032", "Li Lei");
        StandinServer.store().table("clazzMembers").update(li.get("id"), Json.obj("groupId", lab.get("id")));
        CourseJobs.member(classA, "2033", "Han Mei");

        String me = EMClient.getInstance().getCurrentUser();
        EMGroupManager.registerGroup("g32", "Class A", me, Arrays.asList("2032", "2033"));
        ChatManager.saveGroupInfo(ChatManager.fetchGroup("g32"));

        ChatCourseInfo info = new ChatCourseInfo();
        info.setChatid("g32");
        info.setIsTeacher(true);
        info.setCourseid(String.valueOf(biology.get("id")));
        info.setClassid(String.valueOf(classA.get("id")));
        info.setCoursename("Biology");
        info.setClazzName("Class A");
        Application app = RuntimeEnvironment.getApplication();
        Intent chatIntent = new Intent(app, CourseChatActivity.class).putExtra("imGroupName", "g32").putExtra("chatCourseInfo", info);
        CourseChatActivity chat = Robolectric.buildActivity(CourseChatActivity.class, chatIntent).setup().get();
        chat.findViewById(R.id.btnRight).performClick();

        Activity details = open(shadowOf(chat).getNextStartedActivity());
        CourseJobs.awaitShown(details, "Han Mei");
        for (int i = 0; i < 10; i++) {
            Thread.sleep(10);
            shadowOf(android.os.Looper.getMainLooper()).idle(); // the member list's check 50 ms later runs
        }
        assertEquals(false, details.isFinishing());

        View manage = CourseJobs.clickable(CourseJobs.awaitShown(details, details.getString(R.string.course_detail_manage_class)));
        manage.performClick();
        Intent manageIntent = shadowOf(details).getNextStartedActivity();
        assertEquals(TeacherClassManagerActivity.class.getName(), manageIntent.getComponent().getClassName());
        Activity groups = open(manageIntent);
        CourseJobs.clickable(CourseJobs.awaitShown(groups, "Lab group")).performClick();

        Activity students = open(shadowOf(groups).getNextStartedActivity());
        CourseJobs.awaitShown(students, "Li Lei");
        assertEquals(false, CourseJobs.shownTexts(students).contains("Han Mei"));
    }

    /** The people picked for a class (AddMemberFragment.loadDeptPersons hands them to the invite dialog) join it on Send. */
    @Test
    public void peopleSentFromTheInviteDialogJoinTheClass() throws Exception {
        Map<String, Object> classA = CourseJobs.clazz(CourseJobs.course("Biology", "Wang", AccountManager.getInstance().getAccount().getPuid()), "Class A");
        StandinServer.store().table("accounts").insert(Json.obj("id", 2034, "puid", 2034, "uid", 2034, "name", "Zhou Bo"));
        ContactPersonInfo bo = new ContactPersonInfo();
        bo.setUid("2034");
        bo.setPuid("2034");
        bo.setName("Zhou Bo");
        SelectedAttentionCache.saveWithTimeout(new ArrayList<>(Arrays.asList(bo)), 10000);
        FragmentActivity picker = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AddCourseStudentDialogActivity.start(picker, String.valueOf(classA.get("id")), String.valueOf(classA.get("courseId")), true, 0,
                AddMemberFragment.REQUEST_CLASS_ADD);
        Activity dialog = open(shadowOf(picker).getNextStartedActivity());
        dialog.findViewById(R.id.btnRight).performClick();
        TestSession.await(dialog::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals(1, StandinServer.store().table("clazzMembers").where(m -> "2034".equals(String.valueOf(m.get("puid")))
                && String.valueOf(classA.get("id")).equals(String.valueOf(m.get("clazzId")))).size());
    }
}
