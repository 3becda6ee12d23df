/* Stand-in for the CXIM chat-room SDK (com.ndk.cxim, proprietary JNI, not served): an in-process IM that keeps
   chat-room messages in memory for the signed-in user; only the members the app calls. */
package com.ndk.cxim;

public class CXIMDefines {
    public enum CXDevice {
        CXDevice_android, CXDevice_ios, CXDevice_web
    }

    public enum CXMessagetype {
        MT_Chat, MT_Notify, MT_Cmd
    }

    public enum CXIMConversationType {
        CT_SINGLE, CT_GROUP, CT_CHATROOM
    }

    /** Connection states told to the client delegate. */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_FAILED = 3;
    public static final int STATE_SUBSCRIBED = 4;
}
