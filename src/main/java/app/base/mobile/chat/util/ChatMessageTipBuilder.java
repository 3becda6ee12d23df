package app.base.mobile.chat.util;

import com.elnoren.mobile.chat.ChatMessageTip;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

import json.JsonParser;

/**
 * Builds the tip lines shown in a chat (entered the class, withdrew a message ...): local text
 * messages of the same conversation whose "chatMessageTip" attribute holds the tip.
 */
public class ChatMessageTipBuilder {

    /** A tip message in the conversation of the given message, at its time. */
    public static EMMessage build(EMMessage message, ChatMessageTip tip) {
        EMMessage tipMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
        tipMessage.addBody(new EMTextMessageBody(" "));
        try {
            tipMessage.setAttribute("chatMessageTip", new JSONObject(JsonParser.getInstance().toJson(tip)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        tipMessage.setChatType(message.getChatType());
        tipMessage.setTo(message.conversationId());
        tipMessage.setMsgTime(message.getMsgTime());
        tipMessage.setStatus(EMMessage.Status.SUCCESS);
        return tipMessage;
    }

    /** Stores a tip with the given text in the conversation of the given message, at the given time. */
    public static void addTip(EMMessage message, String text, long time) {
        ChatMessageTip tip = new ChatMessageTip();
        tip.setMsg(text);
        tip.setTime(time);
        EMMessage tipMessage = build(message, tip);
        tipMessage.setMsgTime(time);
        EMClient.getInstance().chatManager().saveMessage(tipMessage);
    }
}
