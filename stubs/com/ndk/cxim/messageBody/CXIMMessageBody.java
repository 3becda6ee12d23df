/* Stand-in for the CXIM chat-room SDK (com.ndk.cxim, proprietary JNI, not served): an in-process IM that keeps
   chat-room messages in memory for the signed-in user; only the members the app calls. */
package com.ndk.cxim.messageBody;

public abstract class CXIMMessageBody {
    public static final int BODY_TEXT = 0;

    public abstract int GetMessageBodyType();
}
