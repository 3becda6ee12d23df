package app.video.upload.chat.util;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import java.util.ArrayList;
import java.util.List;

import e.g.u.chat.model.ConversationWrapper;

/**
 * The IM conversations of the user, each wrapped for the conversation list.
 */
public class ConversationStore {

    public static List<ConversationWrapper> loadAll() {
        List<ConversationWrapper> list = new ArrayList<>();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            list.add(new ConversationWrapper(conversation));
        }
        return list;
    }
}
