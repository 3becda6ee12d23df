package app.video.upload;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CourseChatActivity;

import app.util2.SharedPrefs;
import json.JsonParser;

public class LiveChatLauncher {
    private static final String sp_live_course_info = "sp_live_course_info";
    private static final String sp_live_info = "sp_live_info";
    private static final String sp_live_chat_id = "sp_live_chat_id";
    private static final String sp_live_imgroup_id = "sp_live_imgroup_id";

    public static String getLiveInfo(Context context) {
        return SharedPrefs.get(context, sp_live_info, "");
    }

    public static void clearLiveCache(Context context) {
        SharedPrefs.remove(context, sp_live_imgroup_id);
        SharedPrefs.remove(context, sp_live_chat_id);
        SharedPrefs.remove(context, sp_live_info);
        SharedPrefs.remove(context, "sp_live_anchor_id");
        SharedPrefs.remove(context, sp_live_course_info);
    }

    public static boolean openChat(Context context, String imChatId, boolean isChatNew, ChatCourseInfo chatCourseInfo) {
        Intent intent;
        if (chatCourseInfo != null) {
            intent = new Intent(context, CourseChatActivity.class);
            intent.putExtra("chatCourseInfo", chatCourseInfo);
        } else {
            intent = new Intent(context, ChattingActivity.class);
        }
        if (isChatNew) {
            intent.putExtra("imGroupName", imChatId);
        } else {
            intent.putExtra("imUsername", imChatId);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    public static boolean openLiveChat(Context context, String liveInfo) {
        if (TextUtils.isEmpty(liveInfo)) {
            return false;
        }
        Intent intent;
        String chatCourseJson = SharedPrefs.get(context, sp_live_course_info, "");
        if (!TextUtils.isEmpty(chatCourseJson)) {
            ChatCourseInfo chatCourseInfo = JsonParser.getInstance().fromJson(chatCourseJson, ChatCourseInfo.class);
            if (chatCourseInfo == null) {
                return false;
            }
            intent = new Intent(context, CourseChatActivity.class);
            intent.putExtra("chatCourseInfo", chatCourseInfo);
        } else {
            intent = new Intent(context, ChattingActivity.class);
        }
        intent.putExtra("liveData", liveInfo);
        String chatId = SharedPrefs.get(context, sp_live_chat_id, "");
        if (!TextUtils.isEmpty(chatId)) {
            intent.putExtra("imUsername", chatId);
        } else {
            String groupId = SharedPrefs.get(context, sp_live_imgroup_id, "");
            if (TextUtils.isEmpty(groupId)) {
                return false;
            }
            intent.putExtra("imGroupName", groupId);
        }
        context.startActivity(intent);
        return true;
    }
}
