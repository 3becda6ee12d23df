/*
 * Builds local chat tip messages about red packets being claimed, turns the tag markup inside tip
 * text into a colored two-character span, and routes opening a packet either to a web page or to a
 * native activity. The tip text stored in each message's chatMessageTip attribute embeds
 * redPacketTag, which the span builders later locate and replace.
 */
package app.chat.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.PacketReceiveInfo;
import com.elnoren.mobile.chat.ui.OpenRedPacketActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import app.api.ApiUrls2;
import app.base2.Codes;
import app.video.upload.UnreadCountManager;
import json.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketHelper {

    /**
     * Matched verbatim by buildTipSpan and highlightRedPacket, so tip text built with any other
     * string is shown without a span.
     */
    public static String redPacketTag = "<font color=\"#fb9d3b\">红包</font>";

    public static void openRedPacketPage(Context context, String redPacketId) {
        openRedPacketWeb(context, redPacketId);
    }

    public static void openRedPacket(Context context, String redPacketId) {
        // Passes status 0, so no EXTRA_FROM extra is added.
        openRedPacketWithStatus(context, redPacketId, 0);
    }

    public static void openRedPacketWeb(Context context, String redPacketId) {
        WebViewerParams params = new WebViewerParams();
        // The viewer activity receives the URL and settings through the webViewerParams extra.
        params.setUrl(ApiUrls2.redPacketSplitUrl(redPacketId, 0));
        params.setUseClientTool(3);
        Intent webViewer = new Intent(context, WebAppViewerActivity.class);
        webViewer.putExtra("webViewerParams", params);
        context.startActivity(webViewer);
    }

    public static EMMessage createReceivedMessage(PacketReceiveInfo receiveInfo, String conversationId) {
        EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        EMTextMessageBody textMessageBody = new EMTextMessageBody("红包");
        String content = "你领取了自己发的" + redPacketTag;
        // A receiveOver of 1 marks the packet as fully claimed and appends that note.
        if (receiveInfo.getReceiveOver() == 1) {
            content += "，你的红包已被领完";
        }
        ChatMessageTip sysTip = new ChatMessageTip();
        sysTip.setMsg(content);
        sysTip.setType(1);
        sysTip.setId(receiveInfo.getPacketId());
        try {
            // If the tip cannot be turned into JSON the error is only printed and the message is
            // returned without the attribute.
            msg.setAttribute("chatMessageTip", new JSONObject(JsonParser.getInstance().toJson(sysTip)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        msg.addBody(textMessageBody);
        msg.setFrom(receiveInfo.getReceiveId());
        msg.setTo(conversationId);
        msg.setChatType(EMMessage.ChatType.GroupChat);
        msg.setMsgTime(System.currentTimeMillis());
        return msg;
    }

    public static EMMessage createReceiptMessage(EMMessage message, PacketReceiveInfo receiveInfo) {
        EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        EMTextMessageBody textMessageBody = new EMTextMessageBody("红包");
        String name = receiveInfo.getReceiveName();
        // A 12-character name becomes its first 9 characters plus three dots; names of 10 or fewer
        // characters stay whole.
        if (name.length() > 10) {
            name = name.substring(0, 9) + "...";
        }
        String content = name + "领取了你的";
        content += redPacketTag;
        if (receiveInfo.getReceiveOver() == 1) {
            content += "，你的红包已被领完";
        }
        ChatMessageTip sysTip = new ChatMessageTip();
        sysTip.setMsg(content);
        sysTip.setType(1);
        sysTip.setId(receiveInfo.getPacketId());
        try {
            msg.setAttribute("chatMessageTip", new JSONObject(JsonParser.getInstance().toJson(sysTip)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reuses the source message's id and, below, its sender, chat type and time.
        msg.setMsgId(message.getMsgId());
        msg.addBody(textMessageBody);
        msg.setFrom(message.getFrom());
        // The recipient is copied only for chats other than one-to-one; for one-to-one chats it is
        // left unset.
        if (message.getChatType() != EMMessage.ChatType.Chat) {
            msg.setTo(message.getTo());
        }
        msg.setChatType(message.getChatType());
        msg.setMsgTime(message.getMsgTime());
        return msg;
    }

    public static Spannable buildTipSpan(final Context context, final ChatMessageTip tip) {
        final String tipText = tip.getMsg();
        int index = tipText.indexOf(redPacketTag);
        if (index < 0) {
            return new SpannableString(tipText);
        }
        // Every tag is replaced but only the first gets a span: the text before it is unchanged
        // and the replacement is two characters, so index to index+2 covers exactly that word. For
        // example "你领取了自己发的" plus the tag gives index 8 and a span over characters 8 to 10.
        String replaced = tipText.replace(redPacketTag, "红包");
        SpannableString spannable = new SpannableString(replaced);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding without calling super sets only the color, so the default link
                // underline is not drawn.
                ds.setColor(0xFFfb9d3b);
            }

            @Override
            public void onClick(View widget) {
                openRedPacketPage(context, tip.getId());
            }
        }, index, index + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static Spannable highlightRedPacket(String tipText) {
        int index = tipText.indexOf(redPacketTag);
        if (index < 0) {
            return new SpannableString(tipText);
        }

        String replaced = tipText.replace(redPacketTag, "红包");
        SpannableString spannable = new SpannableString(replaced);
        // Same coloring as buildTipSpan, but clicking does nothing.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFFfb9d3b);
            }

            @Override
            public void onClick(View widget) {
            }
        }, index, index + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static void openRedPacketWithStatus(Context context, String redPacketId, int from) {
        int unreadCount = UnreadCountManager.getInstance(context).getUnreadCount(redPacketId);
        // A nonzero unread count for this id sends the user to the web page; zero opens the native
        // activity.
        if (unreadCount != 0) {
            openRedPacketWeb(context, redPacketId);
        } else {
            Intent intent = new Intent(context, OpenRedPacketActivity.class);
            intent.putExtra("redPacketId", redPacketId);
            // The source code is only attached when positive, so 0 means no EXTRA_FROM extra.
            if (from > 0) {
                intent.putExtra(Codes.EXTRA_FROM, from);
            }
            context.startActivity(intent);
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // Passing 0 for both animations switches off the transition when the caller is an
                // Activity.
                activity.overridePendingTransition(0, 0);
            }
        }
    }
}
