/*
 * Opens the chat screen from the page. It chooses a group chat when groupId is present and a
 * one-to-one chat with personId otherwise. If both are blank, or the JSON cannot be parsed,
 * nothing opens.
 */
package app.protocol.chat;

import android.app.Activity;
import android.content.Intent;

import app.chat.mediapick.BaseProtocol;
import app.net.http2.StringUtils3;

import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_CHAT")
public class OpenChatProtocol extends BaseProtocol {

    public OpenChatProtocol(Activity activity, WebClient mWebView) {
        super(activity, mWebView);
    }

    @Override
    public void execute(String call) {
        openChat(call);
    }

    private void openChat(String call){
        if (StringUtils3.isEmpty(call))
            return;
        try {
            final JSONObject obj = new JSONObject(call);
            //打开chat聊天界面
            String groupId = obj.optString("groupId");//群Id
            String userId = obj.optString("personId");//人员Id
            Intent i = new Intent(getActivity(), ChattingActivity.class);
            // groupId takes priority, so when both ids are given personId is ignored; exactly one
            // of the extras imGroupName or imUsername is set on the intent.
            if(!StringUtils3.isBlank(groupId)){
                i.putExtra("imGroupName", groupId);
            }else{
                if(StringUtils3.isBlank(userId))
                    return;
                i.putExtra("imUsername", userId);
            }
            getActivity().startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
