/* Stand-in for the CXIM chat-room SDK (com.ndk.cxim, proprietary JNI, not served): an in-process IM that keeps
   chat-room messages in memory for the signed-in user; only the members the app calls. */
package com.ndk.cxim.room;

public class CXIMChatRoom {
    private final String chatRoomId;
    private final String chatRoomDesc;

    public CXIMChatRoom(String chatRoomId, String chatRoomDesc) {
        this.chatRoomId = chatRoomId;
        this.chatRoomDesc = chatRoomDesc;
    }

    public String GetChatRoomId() {
        return chatRoomId;
    }

    public String GetChatRoomDesc() {
        return chatRoomDesc;
    }
}
