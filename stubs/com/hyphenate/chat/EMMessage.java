// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: only the members the app calls.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/** One message: who sent it to whom, its body, its state and the app's own attributes. */
public class EMMessage {
    public enum Type {TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD}

    public enum ChatType {Chat, GroupChat, ChatRoom}

    public enum Direct {SEND, RECEIVE}

    public enum Status {SUCCESS, FAIL, INPROGRESS, CREATE}

    private String msgId = UUID.randomUUID().toString().replace("-", "");
    private String from;
    private String to;
    private Type type;
    private ChatType chatType = ChatType.Chat;
    private Direct direct;
    private Status status = Status.CREATE;
    private EMMessageBody body;
    private long msgTime = System.currentTimeMillis();
    private long localTime = msgTime;
    private boolean unread;
    private boolean acked;
    private boolean delivered;
    private boolean listened;
    private int progress;
    private final Map<String, Object> attributes = new HashMap<>();
    private EMCallBack messageStatusCallBack;

    EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
    }

    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.SEND);
        message.from = EMClient.getInstance().getCurrentUser();
        return message;
    }

    public static EMMessage createReceiveMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.RECEIVE);
        message.to = EMClient.getInstance().getCurrentUser();
        message.unread = true;
        return message;
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        EMMessage message = createSendMessage(Type.TXT);
        message.addBody(new EMTextMessageBody(content));
        message.setTo(username);
        return message;
    }

    public static EMMessage createImageSendMessage(String imagePath, boolean sendOriginalImage, String username) {
        EMMessage message = createSendMessage(Type.IMAGE);
        EMImageMessageBody body = new EMImageMessageBody(new File(imagePath));
        body.setSendOriginalImage(sendOriginalImage);
        message.addBody(body);
        message.setTo(username);
        return message;
    }

    public static EMMessage createVoiceSendMessage(String filePath, int timeLength, String username) {
        EMMessage message = createSendMessage(Type.VOICE);
        message.addBody(new EMVoiceMessageBody(new File(filePath), timeLength));
        message.setTo(username);
        return message;
    }

    public static EMMessage createFileSendMessage(String filePath, String username) {
        EMMessage message = createSendMessage(Type.FILE);
        message.addBody(new EMNormalFileMessageBody(new File(filePath)));
        message.setTo(username);
        return message;
    }

    public static EMMessage createLocationSendMessage(double latitude, double longitude, String address, String username) {
        EMMessage message = createSendMessage(Type.LOCATION);
        message.addBody(new EMLocationMessageBody(address, latitude, longitude));
        message.setTo(username);
        return message;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public Type getType() {
        return type;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public Direct direct() {
        return direct;
    }

    public void setDirection(Direct direct) {
        this.direct = direct;
    }

    public Status status() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public long localTime() {
        return localTime;
    }

    public void setLocalTime(long localTime) {
        this.localTime = localTime;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public boolean isAcked() {
        return acked;
    }

    public void setAcked(boolean acked) {
        this.acked = acked;
    }

    public boolean isDelivered() {
        return delivered;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    public boolean isListened() {
        return listened;
    }

    public void setListened(boolean listened) {
        this.listened = listened;
    }

    public int progress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /** The conversation the message belongs to: the group for group chats, else the other user. */
    public String conversationId() {
        if (chatType != ChatType.Chat) {
            return to;
        }
        return direct == Direct.RECEIVE ? from : to;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        messageStatusCallBack = callback;
    }

    EMCallBack statusCallback() {
        return messageStatusCallBack;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, int value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, long value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, JSONObject value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, JSONArray value) {
        attributes.put(key, value);
    }

    public Map<String, Object> ext() {
        return attributes;
    }

    private Object attribute(String key) throws HyphenateException {
        Object value = attributes.get(key);
        if (value == null) {
            throw new HyphenateException(500, "attribute " + key + " not found");
        }
        return value;
    }

    public String getStringAttribute(String key) throws HyphenateException {
        return String.valueOf(attribute(key));
    }

    public String getStringAttribute(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }

    public int getIntAttribute(String key) throws HyphenateException {
        Object value = attribute(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            throw new HyphenateException(500, "attribute " + key + " is no int");
        }
    }

    public int getIntAttribute(String key, int defaultValue) {
        try {
            return getIntAttribute(key);
        } catch (HyphenateException e) {
            return defaultValue;
        }
    }

    public long getLongAttribute(String key) throws HyphenateException {
        Object value = attribute(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException e) {
            throw new HyphenateException(500, "attribute " + key + " is no long");
        }
    }

    public long getLongAttribute(String key, long defaultValue) {
        try {
            return getLongAttribute(key);
        } catch (HyphenateException e) {
            return defaultValue;
        }
    }

    public boolean getBooleanAttribute(String key) throws HyphenateException {
        Object value = attribute(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return Boolean.parseBoolean(String.valueOf(value));
    }

    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        try {
            return getBooleanAttribute(key);
        } catch (HyphenateException e) {
            return defaultValue;
        }
    }

    public JSONObject getJSONObjectAttribute(String key) throws HyphenateException {
        Object value = attribute(key);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        try {
            return new JSONObject(String.valueOf(value));
        } catch (JSONException e) {
            throw new HyphenateException(500, "attribute " + key + " is no JSON object");
        }
    }

    public JSONArray getJSONArrayAttribute(String key) throws HyphenateException {
        Object value = attribute(key);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        try {
            return new JSONArray(String.valueOf(value));
        } catch (JSONException e) {
            throw new HyphenateException(500, "attribute " + key + " is no JSON array");
        }
    }

    /** The message as JSON, as the local store keeps it. */
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("msgId", msgId);
        json.put("from", from);
        json.put("to", to);
        json.put("type", type.name());
        json.put("chatType", chatType.name());
        json.put("direct", direct.name());
        json.put("status", status.name());
        json.put("msgTime", msgTime);
        json.put("localTime", localTime);
        json.put("unread", unread);
        json.put("acked", acked);
        json.put("delivered", delivered);
        json.put("listened", listened);
        JSONObject b = new JSONObject();
        if (body != null) {
            body.write(b);
        }
        json.put("body", b);
        JSONObject ext = new JSONObject();
        for (Map.Entry<String, Object> e : attributes.entrySet()) {
            Object v = e.getValue();
            if (v instanceof JSONObject) {
                ext.put(e.getKey(), new JSONObject().put("o", v));
            } else if (v instanceof JSONArray) {
                ext.put(e.getKey(), new JSONObject().put("a", v));
            } else {
                ext.put(e.getKey(), v);
            }
        }
        json.put("ext", ext);
        return json;
    }

    static EMMessage fromJson(JSONObject json) throws JSONException {
        EMMessage m = new EMMessage(Type.valueOf(json.getString("type")), Direct.valueOf(json.getString("direct")));
        m.msgId = json.getString("msgId");
        m.from = json.optString("from", null);
        m.to = json.optString("to", null);
        m.chatType = ChatType.valueOf(json.getString("chatType"));
        m.status = Status.valueOf(json.getString("status"));
        m.msgTime = json.optLong("msgTime");
        m.localTime = json.optLong("localTime");
        m.unread = json.optBoolean("unread");
        m.acked = json.optBoolean("acked");
        m.delivered = json.optBoolean("delivered");
        m.listened = json.optBoolean("listened");
        m.body = EMMessageBody.read(m.type, json.getJSONObject("body"));
        JSONObject ext = json.getJSONObject("ext");
        for (Iterator<String> it = ext.keys(); it.hasNext(); ) {
            String k = it.next();
            Object v = ext.get(k);
            if (v instanceof JSONObject && ((JSONObject) v).has("o")) {
                v = ((JSONObject) v).getJSONObject("o");
            } else if (v instanceof JSONObject && ((JSONObject) v).has("a")) {
                v = ((JSONObject) v).getJSONArray("a");
            }
            m.attributes.put(k, v);
        }
        return m;
    }

    @Override
    public String toString() {
        return "msg{from:" + from + ", to:" + to + " body:" + body + "}";
    }
}
