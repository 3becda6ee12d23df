/*
 * Collects target conversations through the setters. sendAttachmentsAndMessages first checks every
 * target, then sends each attachment and each message to each target in turn, and posts one result
 * code to the callback on the main thread. A failed send turns the final code into RESULT_FAILED
 * without stopping the remaining sends. Types 2 and 11 go out as group chats; any other type goes
 * as a one-to-one chat.
 */
package app.video.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.async.TaskCallback;
import json.JsonParser;

/**
 * Sends attachments and messages into one or more conversations (forwarding, sharing into chats).
 * The callback gets 1 when everything was sent, 2 on a failure, 6 when a group chat is muted for the
 * user and 7 when a target is the user themself; nothing is sent then.
 */
public class ConversationSender {
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 2;
    public static final int RESULT_MUTED = 6;
    public static final int RESULT_SELF = 7;

    private final Context context;
    /**
     * setConversation and setConversations replace the targets and addConversations appends to
     * them. Duplicates are kept, and each copy receives the messages.
     */
    private final List<ConversationInfo> conversations = new ArrayList<>();
    /**
     * Result callbacks are posted here, so they run on the main thread whichever thread sent the
     * messages.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ConversationSender(Context context) {
        this.context = context;
    }

    public void addConversations(List<ConversationInfo> infos) {
        if (infos != null) {
            conversations.addAll(infos);
        }
    }

    public void setConversations(List<ConversationInfo> infos) {
        conversations.clear();
        addConversations(infos);
    }

    public void setConversation(ConversationInfo info) {
        conversations.clear();
        if (info != null) {
            conversations.add(info);
        }
    }

    /** The (first) conversation sent to. */
    public ConversationInfo getConversation() {
        return conversations.isEmpty() ? null : conversations.get(0);
    }

    public void setGroupConversation(EMGroup group) {
        ConversationInfo info = new ConversationInfo();
        info.setId(group.getGroupId());
        info.setTitle(group.getGroupName());
        info.setType(2);
        setConversation(info);
    }

    public void setPersonConversation(ContactPersonInfo person) {
        ConversationInfo info = new ConversationInfo();
        info.setId(person.getUid());
        info.setTitle(person.getName());
        info.setPic(person.getPic());
        info.setType(1);
        setConversation(info);
    }

    public void sendAttachments(List<Attachment> attachments, TaskCallback callback) {
        sendAttachmentsAndMessages(attachments, null, callback);
    }

    public void sendMessages(List<ChatMessageBody> bodies, TaskCallback callback) {
        sendAttachmentsAndMessages(null, bodies, callback);
    }

    public void sendAttachmentsWithMessages(List<Attachment> attachments, List<ChatMessageBody> bodies, TaskCallback callback) {
        sendAttachmentsAndMessages(attachments, bodies, callback);
    }

    /** Sends the attachments first, then the messages, to every conversation. */
    public void sendAttachmentsAndMessages(List<Attachment> attachments, List<ChatMessageBody> bodies, TaskCallback callback) {
        // Every target is checked before anything is sent, so one muted group or one self target
        // blocks all of them.
        int code = check();
        if (code == RESULT_SUCCESS) {
            for (ConversationInfo info : conversations) {
                if (attachments != null) {
                    for (Attachment attachment : attachments) {
                        // A failure is remembered but the loops carry on with the rest.
                        if (!send(buildAttachmentMessage(info, attachment))) {
                            code = RESULT_FAILED;
                        }
                    }
                }
                if (bodies != null) {
                    for (ChatMessageBody body : bodies) {
                        // Each body builds a new message for each target, since one message is
                        // addressed to one recipient.
                        EMMessage message = EMMessage.createSendMessage(body.getType());
                        message.addBody(body.getMessageBody());
                        address(message, info);
                        if (!send(message)) {
                            code = RESULT_FAILED;
                        }
                    }
                }
            }
        }
        final int result = code;
        if (callback != null) {
            // Posted even when nothing was sent, in which case it carries 2, 6 or 7.
            mainHandler.post(() -> callback.onPostExecute(result));
        }
    }

    /** 7 when a target is the user, 6 when a target group mutes the user, else 1 (2 with no target). */
    private int check() {
        // No targets counts as a failure.
        if (conversations.isEmpty()) {
            return RESULT_FAILED;
        }
        String me = EMClient.getInstance().getCurrentUser();
        for (ConversationInfo info : conversations) {
            if (isGroup(info)) {
                // A group that ChatManager.getGroup cannot find is not checked for mute and
                // passes.
                EMGroup group = ChatManager.getGroup(info.getId());
                if (group != null && ChatManager.isMuted(group, me)) {
                    return RESULT_MUTED;
                }
            } else if (me != null && me.equals(info.getId())) {
                return RESULT_SELF;
            }
        }
        return RESULT_SUCCESS;
    }

    private static boolean isGroup(ConversationInfo info) {
        // Type 11 is treated as a group here, in check and in address.
        return info.getType() == 2 || info.getType() == 11;
    }

    private static void address(EMMessage message, ConversationInfo info) {
        message.setTo(info.getId());
        message.setChatType(isGroup(info) ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
    }

    /** An attachment travels as a text message whose "attachment" attribute holds it as JSON. */
    private EMMessage buildAttachmentMessage(ConversationInfo info, Attachment attachment) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        // The body is a single space; the content travels in the attribute.
        message.addBody(new EMTextMessageBody(" "));
        try {
            // The attachment is serialised with JsonParser and parsed back into a JSONObject so
            // the attribute holds a JSON object. On a parse error the message goes out without the
            // attribute.
            message.setAttribute("attachment", new JSONObject(JsonParser.getInstance().toJson(attachment)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        address(message, info);
        return message;
    }

    private boolean send(EMMessage message) {
        // A message with no recipient counts as failed and is not sent.
        if (TextUtils.isEmpty(message.getTo())) {
            return false;
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        // Success is read from the message status right after sendMessage returns.
        return message.status() == EMMessage.Status.SUCCESS;
    }
}
