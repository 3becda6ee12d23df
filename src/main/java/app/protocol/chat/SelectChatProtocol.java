/*
 * Lets the page pick group chats and returns the picks. execute opens the chat-group list in
 * choice mode for result. onActivityResult takes the selectedItems extra, rejects more than 10
 * with a toast, and sends the rest to the page as JSON. Empty or unparsable parameters start
 * nothing.
 */
package app.protocol.chat;

import android.app.Activity;
import android.content.Intent;

import app.base2.Codes;
import app.chat.mediapick.BaseProtocol;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import java.util.ArrayList;

import json.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_SELECT_CHAT")
public class SelectChatProtocol extends BaseProtocol {

    /**
     * Works out to 35216; onActivityResult ignores replies that carry any other code.
     */
    public static final int REQUEST_SELECT_CHAT = 35200 + 16;

    public SelectChatProtocol(Activity activity, WebClient mWebView) {
        super(activity, mWebView);
    }

    @Override
    public void execute(String params) {
        if (StringUtils3.isEmpty(params))
            return;
        startSelectChat(params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_CHAT) {
            if (resultCode == Activity.RESULT_OK) {
                if (null != data) {
                    ArrayList<ConversationInfo> infos = data.getParcelableArrayListExtra("selectedItems");
                    int size = 0;
                    if (null != infos) size = infos.size();
                    // More than 10 picks shows a toast and sends nothing, so the page gets no
                    // reply; exactly 10 is accepted.
                    if (size > 10) {
                        ToastUtils2.showText(activity, "选择群聊数最多为10");
                        return;
                    }
                    sendSelectedChats(infos);
                }
            }
        }

    }

    private void startSelectChat(String options) {
        try {

            JSONObject jsonObject = new JSONObject(options);
            int maxSelectLimitCount = jsonObject.optInt("maxSelectLimitCount");

            Intent i = new Intent(activity, MyChatGroupsActivity.class);
            i.putExtra(Codes.EXTRA_FROM, Codes.CODE_15);
            i.putExtra("choiceModel", true);
            // The reply is matched by REQUEST_SELECT_CHAT in onActivityResult above.
            startActivityForResult3(i, REQUEST_SELECT_CHAT);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendSelectedChats(ArrayList<ConversationInfo> selectChats) {
        // A null list, which is what a missing selectedItems extra gives, sends nothing.
        if(selectChats == null){
            return;
        }
        try {
            // The list is serialised to a JSON string and stored as a string value, so the page
            // receives it as escaped text, as in {"selectInfo":"[...]"}, and has to parse it
            // again.
            String conversationInfoJson = JsonParser.getInstance().toJson(selectChats);
            JSONObject selectInfo = new JSONObject();
            selectInfo.put("selectInfo", conversationInfoJson);
            sendResult(selectInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
