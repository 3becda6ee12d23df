/* Stand-in for the CXIM chat-room SDK (com.ndk.cxim, proprietary JNI, not served): an in-process IM that keeps
   chat-room messages in memory for the signed-in user; only the members the app calls. */
package com.ndk.cxim;

import com.ndk.cxim.messageBody.CXIMMessageBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CXIMMessage {
    private String messageId;
    private String sendUid;
    private String recvUid;
    private long messageTimestamp;
    private CXIMDefines.CXMessagetype messageType = CXIMDefines.CXMessagetype.MT_Chat;
    private CXIMDefines.CXIMConversationType conversationType = CXIMDefines.CXIMConversationType.CT_SINGLE;
    private final List<CXIMMessageBody> bodies = new ArrayList<>();
    private final Map<String, String> attributes = new HashMap<>();

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getSendUid() {
        return sendUid;
    }

    public void setSendUid(String sendUid) {
        this.sendUid = sendUid;
    }

    public String getRecvUid() {
        return recvUid;
    }

    public void setRecvUid(String recvUid) {
        this.recvUid = recvUid;
    }

    /** The other side of the conversation: the room (or receiver) for a sent message, the sender for a received one-to-one message. */
    public String getConversationChatter() {
        return conversationType == CXIMDefines.CXIMConversationType.CT_SINGLE && !CXIMClient.isMe(sendUid) ? sendUid : recvUid;
    }

    public long getMessageTimestamp() {
        return messageTimestamp;
    }

    public void setMessageTimestamp(long messageTimestamp) {
        this.messageTimestamp = messageTimestamp;
    }

    public CXIMDefines.CXMessagetype getMessageType() {
        return messageType;
    }

    public void setMessageType(CXIMDefines.CXMessagetype messageType) {
        this.messageType = messageType;
    }

    public CXIMDefines.CXIMConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(CXIMDefines.CXIMConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public void addBody(CXIMMessageBody body) {
        bodies.add(body);
    }

    public CXIMMessageBody[] getMessageBodys() {
        return bodies.toArray(new CXIMMessageBody[0]);
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key) throws CXIMException {
        String value = attributes.get(key);
        if (value == null) {
            throw new CXIMException("no attribute " + key);
        }
        return value;
    }
}
