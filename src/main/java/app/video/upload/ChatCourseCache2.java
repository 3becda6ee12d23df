package app.video.upload;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.chat.ChatCourseInfo;

import json.JsonParser;

/**
 * The course that a one-to-one chat was started from (a class's teacher or student), kept per
 * peer in the app's preferences: the peer's uid, and the puid of the one who created it.
 */
public class ChatCourseCache2 {
    private static ChatCourseCache2 instance;
    private final SharedPreferences prefs;

    public static synchronized ChatCourseCache2 getInstance(Context context) {
        if (instance == null) {
            instance = new ChatCourseCache2(context.getApplicationContext());
        }
        return instance;
    }

    private ChatCourseCache2(Context context) {
        prefs = context.getSharedPreferences("chat_course_info", Context.MODE_PRIVATE);
    }

    public void saveCourseInfo(String uid, String createrPuid, ChatCourseInfo courseInfo) {
        if (uid == null || courseInfo == null) {
            return;
        }
        prefs.edit().putString(uid, JsonParser.getInstance().toJson(courseInfo))
                .putString(uid + "_creater", createrPuid).apply();
    }
}
