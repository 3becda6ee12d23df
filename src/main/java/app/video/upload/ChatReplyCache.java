package app.video.upload;

import com.elnoren.mobile.chat.bean.ChatMsgReply;

import app.search.ui.BoundedCache;

public class ChatReplyCache extends BoundedCache<String, ChatMsgReply> {
	private static ChatReplyCache instance;

	public ChatReplyCache(int maxBytes, int capacity) {
		super(maxBytes, capacity);
	}

	public static ChatReplyCache getInstance() {
		if (instance == null) {
			instance = new ChatReplyCache(200, 160);
		}
		return instance;
	}
}
