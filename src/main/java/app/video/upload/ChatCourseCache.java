/*
 * Holds ChatCourseInfo values under String keys in one shared BoundedCache, created on the first
 * getInstance call with max 200 and timeout 160.
 */
package app.video.upload;

import com.elnoren.mobile.chat.ChatCourseInfo;

import app.search.ui.BoundedCache;

public class ChatCourseCache extends BoundedCache<String, ChatCourseInfo> {

    public static ChatCourseCache INSTANCE;

    public static ChatCourseCache getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ChatCourseCache(200, 160);
        }
        return INSTANCE;
    }

    public ChatCourseCache(int max, int timeout) {
        super(max, timeout);
    }

}
