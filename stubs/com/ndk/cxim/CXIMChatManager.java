/* Stand-in for the CXIM chat-room SDK (com.ndk.cxim, proprietary JNI, not served): an in-process IM that keeps
   chat-room messages in memory for the signed-in user; only the members the app calls. */
package com.ndk.cxim;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.ndk.cxim.room.CXIMChatRoomManager;

public class CXIMChatManager {

    /** Told of messages sent and received. */
    public interface CXIMChatDelegate {
        void onMessageReceived(CXIMMessage message);

        void onMessageSent(CXIMMessage message);

        void onMessageUpdated(CXIMMessage message, boolean canSendDirectly);

        void onMessageResult(CXIMMessage message, boolean isSuccess);

        void onRoomJoined();

        void onMessageFailed(CXIMMessage message);

        void onMessagesLoaded(ArrayList<CXIMMessage> messages);

        void onUploadProgress(CXIMMessage message, float progress);

        void onMessageStatus(CXIMMessage message, int status);
    }

    private final CXIMClient client;
    private final List<CXIMChatDelegate> delegates = new CopyOnWriteArrayList<>();

    CXIMChatManager(CXIMClient client) {
        this.client = client;
    }

    public void addDelegate(CXIMChatDelegate delegate) {
        if (delegate != null && !delegates.contains(delegate)) {
            delegates.add(delegate);
        }
    }

    public void removeDelegate(CXIMChatDelegate delegate) {
        delegates.remove(delegate);
    }

    /**
     * Stores the message (a chat-room message in its room, which must be joined) and reports it sent; false
     * when not signed in or the room is not joined.
     */
    public boolean sendMessage(CXIMMessage message) {
        boolean ok = client.isConnect();
        if (ok) {
            message.setSendUid(client.getUid());
            if (message.getConversationType() == CXIMDefines.CXIMConversationType.CT_CHATROOM) {
                ok = client.chatRoomManager.store(message);
            } else {
                CXIMChatRoomManager.stamp(message);
            }
        }
        for (CXIMChatDelegate d : delegates) {
            if (ok) {
                d.onMessageSent(message);
            } else {
                d.onMessageFailed(message);
            }
            d.onMessageResult(message, ok);
        }
        return ok;
    }

    /** A message from another member arriving at this client. */
    public void receive(CXIMMessage message) {
        if (message.getConversationType() == CXIMDefines.CXIMConversationType.CT_CHATROOM
                && !client.chatRoomManager.store(message)) {
            return;
        }
        for (CXIMChatDelegate d : delegates) {
            d.onMessageReceived(message);
        }
    }
}
