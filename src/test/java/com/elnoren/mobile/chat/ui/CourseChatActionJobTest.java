package com.elnoren.mobile.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.course.list.CourseJobs;
import app.video.upload.ChatManager;
import json.JsonParser;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A class's course-group chat (CourseChatActivity, type 101): opened again it asks for the class's check-in tasks and
 * offers a student the check-in; a teacher ends a running student feedback with "End"; a student told by the teacher's
 * CMD_OPEN_CHAT that the class opened is asked to join it while the class has an activity under way.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseChatActionJobTest {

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
        ChattingJobTest.signInAndConnect(RuntimeEnvironment.getApplication(), "13800000643");
    }

    @After
    public void noCourseGroupLeftOpen() {
        CourseChatActivity.isCourseGroup = false; // the type of the last group opened, as a fresh start has it
    }

    /** A course group chat of a class of a course, its IM group described as the app server does. */
    private static ChatCourseInfo courseGroup(String chatId, String creator, boolean teacher, Map<String, Object> desc) throws Exception {
        Map<String, Object> course = CourseJobs.course("Geology", "Wang", creator);
        Map<String, Object> clazz = CourseJobs.clazz(course, "Class 5A");
        StandinServer.store().table("clazzes").update(clazz.get("id"), Json.obj("chatid", chatId));
        StandinServer.store().table("chatGroups").insert(Json.obj("id", chatId, "groupname", "Class 5A", "desc", Json.write(desc)));
        EMGroupManager.registerGroup(chatId, "Class 5A", teacher ? EMClient.getInstance().getCurrentUser() : "8001",
                Collections.singletonList(EMClient.getInstance().getCurrentUser()));
        EMGroupManager.changeGroupInfo(chatId, null, Json.write(desc));
        ChatManager.saveGroupInfo(ChatManager.fetchGroup(chatId));
        ChatCourseInfo info = new ChatCourseInfo();
        info.setChatid(chatId);
        info.setIsTeacher(teacher);
        info.setCourseid(String.valueOf(course.get("id")));
        info.setClassid(String.valueOf(clazz.get("id")));
        info.setCoursename("Geology");
        return info;
    }

    private static CourseChatActivity open(ChatCourseInfo info) {
        return Robolectric.buildActivity(CourseChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), CourseChatActivity.class)
                .putExtra("imGroupName", info.getChatid()).putExtra("chatCourseInfo", info)).setup().get();
    }

    @Test
    public void openedAgainTheChatOffersAStudentTheClassCheckIn() throws Exception {
        ChatCourseInfo info = courseGroup("g643", "8001", false, Json.obj("groupType", "101"));
        StandinServer.store().table("classPunches").insert(Json.obj("classId", info.getClassid(), "title", "Morning run"));
        CourseChatActivity first = open(info);
        TestSession.await(() -> CourseChatActivity.isCourseGroup);
        first.finish();

        CourseChatActivity again = open(info);
        CourseJobs.awaitShown(again, again.getString(R.string.btn_text_check_in));
    }

    /** A chat whose group is not on the phone yet takes the group's type when the group loads. */
    @Test
    public void aStudentNotYetInTheGroupIsOfferedTheClassCheckIn() throws Exception {
        ChatCourseInfo info = courseGroup("g645", "8001", false, Json.obj("groupType", "101"));
        EMClient.getInstance().groupManager().leaveGroup("g645");
        StandinServer.store().table("classPunches").insert(Json.obj("classId", info.getClassid(), "title", "Morning run"));
        CourseChatActivity chat = open(info);
        CourseJobs.awaitShown(chat, chat.getString(R.string.btn_text_check_in));
    }

    @Test
    public void aTeacherEndsTheRunningStudentFeedback() throws Exception {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Map<String, Object> feedback = StandinServer.store().table("courseActives").insert(Json.obj("nameOne", "Feedback", "activeType", 2, "status", 1));
        ChatCourseInfo info = courseGroup("g644", puid, true, Json.obj("groupType", "101", "activeId", String.valueOf(feedback.get("id")),
                "stuFeedback", 1));
        StandinServer.store().table("courseActives").update(feedback.get("id"), Json.obj("courseId", info.getCourseid(), "clazzId", info.getClassid()));
        CourseChatActivity chat = open(info);
        CourseJobs.clickable(CourseJobs.awaitShown(chat, "结束")).performClick();
        ((CustomerDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        TestSession.await(chat::isFinishing);
        assertEquals("2", String.valueOf(StandinServer.store().table("courseActives").get(feedback.get("id")).get("status")));
        assertTrue(String.valueOf(StandinServer.store().table("chatGroups").get("g644").get("desc")).contains("\"stuFeedback\":0"));
    }

    /** The teacher sends CMD_OPEN_CHAT with the course (GroupMissionEditFragment.sendOpenChatCmd) while an activity is under way. */
    @Test
    public void aStudentToldTheClassOpenedIsAskedToJoinIt() throws Exception {
        ChatCourseInfo info = courseGroup("g646", "8001", false, Json.obj("groupType", "101"));
        CourseJobs.active(StandinServer.store().table("clazzes").get(info.getClassid()), "Quiz on rocks", 1);
        open(info);
        EMMessage open = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
        open.addBody(new EMCmdMessageBody("CMD_OPEN_CHAT"));
        open.setChatType(EMMessage.ChatType.GroupChat);
        open.setFrom("8001");
        open.setTo("g646");
        open.setAttribute("chatCourseInfo", new JSONObject(JsonParser.getInstance().toJson(info)));
        EMClient.getInstance().chatManager().receiveMessages(Collections.singletonList(open));
        TestSession.await(() -> ShadowDialog.getLatestDialog() instanceof CustomerDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("《Geology》开始上课了，是否进入学习？"));
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
