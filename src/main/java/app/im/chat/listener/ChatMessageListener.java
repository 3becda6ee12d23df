package app.im.chat.listener;

import com.ndk.cxim.CXIMChatManager;

/**
 * Messages of the chat-room IM: the app's name for the chat manager's delegate.
 */
public interface ChatMessageListener extends CXIMChatManager.CXIMChatDelegate {
}
