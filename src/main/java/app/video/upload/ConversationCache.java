package app.video.upload;

import android.text.TextUtils;

import com.elnoren.mobile.chat.ConversationInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConversationCache {
	private static ConversationCache instance;
	private Map<String, ConversationInfo> conversations = new ConcurrentHashMap<>();

	public static ConversationCache getInstance() {
		if (instance == null) {
			instance = new ConversationCache();
		}
		return instance;
	}

	public void putConversation(ConversationInfo conversation) {
		if (conversation == null || TextUtils.isEmpty(conversation.getId())) {
			return;
		}
		conversations.put(conversation.getId(), conversation);
	}

	public ConversationInfo getConversation(String conversationId) {
		if (TextUtils.isEmpty(conversationId)) {
			return null;
		}
		ConversationInfo info = conversations.get(conversationId);
		if (info != null) {
			info.setAtMe(false);
			info.setReplyMe(false);
			info.setNoDisturbing(false);
			info.setMyGroup(false);
			info.setTag(null);
			info.setTagObj(null);
			info.setTagObj2(null);
			info.setUnReadCount(0);
			info.setShowNum(1);
		}
		return info;
	}

}
