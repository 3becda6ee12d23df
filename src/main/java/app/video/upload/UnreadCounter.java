package app.video.upload;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class UnreadCounter {
    private static UnreadCounter instance = new UnreadCounter();
    private Map<String, Integer> unreadCounts = new HashMap<>();
    private String currentChatId;

    public static UnreadCounter getInstance() {
        return instance;
    }

    public void setUnreadCount(String chatId, int unreadCount) {
        this.currentChatId = chatId;
        if (TextUtils.isEmpty(chatId)) {
            return;
        }
        unreadCounts.put(chatId, unreadCount);
    }

    public void clearUnreadCount(String chatId) {
        if (TextUtils.equals(chatId, currentChatId)) {
            currentChatId = "";
        }
        if (TextUtils.isEmpty(chatId)) {
            return;
        }
        if (unreadCounts.containsKey(chatId)) {
            unreadCounts.remove(chatId);
        }
    }

    public void clearAllUnread() {
        unreadCounts.clear();
    }

    public void setCurrentChatId(String currentChatId) {
        this.currentChatId = currentChatId;
    }

    public int getUnreadCount(String chatId) {
        if (unreadCounts.containsKey(chatId)) {
            return unreadCounts.get(chatId);
        }
        return -1;
    }

    public String getCurrentChatId() {
        return currentChatId;
    }
}
