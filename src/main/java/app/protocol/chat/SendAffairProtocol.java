/*
 * Handles a web-page command that either reports chat status or delivers attachments to a chat.
 * The JSON input is parsed once. An "extraInfo" object can post status events on EventBus and end
 * the handling early. Otherwise the "message" array becomes an Attachment list, which goes one of
 * three ways: back to a calling chat screen as the activity result, sent directly without showing
 * a screen, or passed as extras to a newly opened course chat or ordinary chat screen. Any parse,
 * reflection or launch exception is caught and only printed.
 */
package app.protocol.chat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import json.JsonParser;
import app.net.http2.StringUtils3;
import e.g.u.chat.model2.IntHolder;
import app.video.upload.ChatCmdHandler;
import app.video.upload.ChatMessageSender;
import app.base2.Codes;
import app.group.event.ChatRefreshEvent;
import app.chat.mediapick.BaseProtocol;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

@Protocol(name = "CLIENT_SEND_AFFAIR")
public class SendAffairProtocol extends BaseProtocol {

    public SendAffairProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String messageStr) {
        // Empty input does nothing and sends no reply.
        if (StringUtils3.isEmpty(messageStr))
            return;
        try {
            JSONObject jsonObject = new JSONObject(messageStr);
            Gson gson = JsonParser.getGson();
            // The anonymous TypeToken subclass keeps the generic type, so Gson builds an ArrayList
            // of Attachment instead of untyped maps.
            Type type = new TypeToken<ArrayList<Attachment>>() {
            }.getType();
            //判断是否需要发输入事件
            JSONObject extraInfoJO = jsonObject.optJSONObject("extraInfo");
            if (extraInfoJO != null) {
                int status = extraInfoJO.optInt("status");
                int sendMessage = extraInfoJO.optInt("sendMessage"); //--是否需要发消息，0--是，1--否
                // Whenever extraInfo is present, an IntHolder is posted, with status 0 if the
                // field is missing.
                EventBus.getDefault().post(new IntHolder(status));
                if (status == 1 || status == 2) {
                    EventBus.getDefault().post(new ChatRefreshEvent());
                }
                // For example, status 1 with sendMessage 0 posts IntHolder(1) and a refresh, then
                // goes on to send. An extraInfo with neither field reads as status 0 and stops
                // after the IntHolder.
                if (status == 0 || status == 2 || sendMessage == 1) {
                    return;
                }
            }
            // A missing flag counts as true, so the chat screen is shown by default.
            boolean openChatView = jsonObject.optBoolean("openChatView", true);
            ArrayList<Attachment> attachmentList = null;
            // With no "message" array the list stays null, and every later attachment step is
            // skipped.
            if (jsonObject.optJSONArray("message") != null)
                attachmentList = gson.fromJson(jsonObject.optJSONArray("message").toString(), type);
            if (openChatView) {
                // This is non-null only when this activity was started for a result.
                ComponentName componentName = activity.getCallingActivity();
                // isAssignableFrom also matches subclasses of ChattingActivity. An unknown class
                // name throws inside Class.forName and ends up in the catch below.
                if (componentName != null && ChattingActivity.class.isAssignableFrom(Class.forName(componentName.getClassName()))) {//如果是从聊天界面拉起则返回到聊天界面
                    Intent data = new Intent();
                    if (attachmentList != null)
                        data.putParcelableArrayListExtra("attachmentList", attachmentList);
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                    return;
                }
            }
            // The caller's origin code is read here so that it can be forwarded to the chat screen
            // it opens.
            int from = activity.getIntent().getIntExtra(Codes.EXTRA_FROM, 0);
            String targetId = jsonObject.optString("chatid");

            JSONObject courseChatInfoJo = jsonObject.optJSONObject("courseChatInfo");
            ChatCourseInfo chatCourseInfo = null;
            if (courseChatInfoJo != null) {
                chatCourseInfo = gson.fromJson(courseChatInfoJo.toString(), ChatCourseInfo.class);
            }
            Intent intent;
            // A course chat is chosen only when courseChatInfo has a non-empty chatid, and that
            // chatid becomes the fallback target.
            if (chatCourseInfo != null && !StringUtils3.isEmpty(chatCourseInfo.getChatid())) {//聊天课程界面
                intent = new Intent(getActivity(), CourseChatActivity.class);
                intent.putExtra("chatCourseInfo", chatCourseInfo);
                if (StringUtils3.isEmpty(targetId))
                    targetId = chatCourseInfo.getChatid();
                intent.putExtra("imGroupName", targetId);
            } else {//普通聊天界面
                // An ordinary chat needs an explicit chatid, so without one nothing is opened or
                // sent.
                if (StringUtils3.isEmpty(targetId))
                    return;
                intent = new Intent(getActivity(), ChattingActivity.class);
                // A 12-character id is sent as a user name, while an id of 13 or more characters
                // is treated as a group name.
                if (targetId.length() < 13)
                    intent.putExtra("imUsername", targetId);
                else {
                    intent.putExtra("imGroupName", targetId);
                }
            }
            // Each type-5 course attachment sends its own open-chat command, so two such items
            // send it twice. chatCourseInfo may be null here on the ordinary-chat path.
            if (attachmentList != null) {//发送课程通知
                for (Attachment a : attachmentList) {
                    AttChatCourse attChatCourse = a.getAtt_chat_course();
                    if (attChatCourse != null && attChatCourse.getType() == 5) {
                        ChatCmdHandler.getInstance(getActivity()).sendOpenChatCmd(targetId, true, chatCourseInfo);
                    }
                }
            }
            // Attachments are sent without opening a screen only when openChatView is false. With
            // no attachments, the screen opens anyway.
            if (!openChatView && attachmentList != null) {
                ChatMessageSender messageSender = new ChatMessageSender(activity);
                messageSender.sendAttachments(targetId, true, attachmentList);
            } else {
                intent.putExtra(Codes.EXTRA_FROM, from);
                // EXTRA_FROM2 tags the opened screen as launched through this handler, and the
                // original origin is kept in EXTRA_FROM.
                intent.putExtra(Codes.EXTRA_FROM2, Codes.CODE_16);
                if (attachmentList != null) {
                    intent.putParcelableArrayListExtra("attachmentList", attachmentList);
                }
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
