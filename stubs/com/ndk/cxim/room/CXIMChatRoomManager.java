/* Stand-in for the CXIM chat-room SDK (com.ndk.cxim, proprietary JNI, not served): an in-process IM that keeps
   chat-room messages in memory for the signed-in user; only the members the app calls. */
package com.ndk.cxim.room;

import com.ndk.cxim.CXIMClient;
import com.ndk.cxim.CXIMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class CXIMChatRoomManager {
    private static final AtomicLong NEXT_ID = new AtomicLong(1);
    /** Messages of every room, in sending order (kept for the process). */
    private static final Map<String, List<CXIMMessage>> ROOMS = new HashMap<>();

    private final CXIMClient client;
    private final Set<String> joined = new HashSet<>();

    public CXIMChatRoomManager(CXIMClient client) {
        this.client = client;
    }

    public static void stamp(CXIMMessage message) {
        if (message.getMessageId() == null) {
            message.setMessageId(String.valueOf(NEXT_ID.getAndIncrement()));
        }
        if (message.getMessageTimestamp() == 0) {
            message.setMessageTimestamp(System.currentTimeMillis());
        }
    }

    /** Joins a room (the room's desc is its id); null when not signed in or the id is empty. */
    public CXIMChatRoom JoinChatRoom(String roomId) {
        if (!client.isConnect() || roomId == null || roomId.isEmpty()) {
            return null;
        }
        synchronized (ROOMS) {
            if (!ROOMS.containsKey(roomId)) {
                ROOMS.put(roomId, new ArrayList<CXIMMessage>());
            }
        }
        joined.add(roomId);
        return new CXIMChatRoom(roomId, roomId);
    }

    public boolean LeaveChatRoom(String roomId) {
        return joined.remove(roomId);
    }

    public boolean isJoined(String roomId) {
        return joined.contains(roomId);
    }

    /** Keeps a message of a joined room; false when its room isn't joined. */
    public boolean store(CXIMMessage message) {
        String roomId = message.getRecvUid();
        if (roomId == null || !joined.contains(roomId)) {
            return false;
        }
        stamp(message);
        synchronized (ROOMS) {
            ROOMS.get(roomId).add(message);
        }
        return true;
    }

    /** Up to count messages of the room after the one with that id ("0": from the first). */
    public ArrayList<CXIMMessage> LoadNumbersChatroomOfMessagesAfterMessageId(String roomId, int count, String messageId) {
        ArrayList<CXIMMessage> page = new ArrayList<>();
        synchronized (ROOMS) {
            List<CXIMMessage> all = ROOMS.get(roomId);
            if (all == null) {
                return page;
            }
            long after = parse(messageId);
            for (CXIMMessage m : all) {
                if (parse(m.getMessageId()) > after && page.size() < count) {
                    page.add(m);
                }
            }
        }
        return page;
    }

    private static long parse(String id) {
        try {
            return id == null ? 0 : Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
