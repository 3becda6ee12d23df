/*
 * Handles the web page's request to join an IM group: it reads groupId from the JSON parameters,
 * asks GroupCreator to join that group, and reports the outcome to the page through the JavaScript
 * callback named by callbackName. On success it also opens the chat screen for that group. Any
 * failure before the join request goes out, including unparsable JSON or a blank groupId, is
 * reported as result 0 with no errorMsg.
 */
package app.protocol.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.async.DefaultTaskCallback;
import app.chat.mediapick.BaseProtocol;
import app.net.http2.StringUtils3;
import app.video.upload.GroupCreator;

import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.to.TData;
import com.fanzhou.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加入群聊
 */
@Protocol(name = "CLIENT_IM_ADD_PERSON_TO_GROUP")
public class AddPersonToGroupProtocol extends BaseProtocol {

    public AddPersonToGroupProtocol(Activity activity, WebClient mWebView) {
        super(activity, mWebView);
    }

    @Override
    public void execute(String params) {
        try {
            JSONObject obj = new JSONObject(params);
            final String groupId = obj.optString("groupId");
            // Throwing here sends a blank id into the catch block below, so the page still gets a
            // result-0 callback rather than no answer.
            if(StringUtils3.isBlank(groupId)){
                throw new Exception("groupId is null");
            }

            // The chat screen is started from the application context, not the activity, and
            // Android requires FLAG_ACTIVITY_NEW_TASK for that, which is why the flag is added
            // below.
            final Context appContext = activity.getApplicationContext();
            GroupCreator creator = new GroupCreator(activity, new SelPersonInfo(), new DefaultTaskCallback() {
                @Override
                public void onPostExecute(Object o) {
                    // The result is dropped when the web client is gone or the activity is
                    // finishing, so neither the chat screen nor the callback fires for a closed
                    // page.
                    if(null == client ||null == getActivity() || getActivity().isFinishing()){
                        return;
                    }
                    TData t = (TData) o;
                    // Only result 1 opens the chat, but the page receives result and errorMsg for
                    // every outcome.
                    if(t.getResult() == 1){
                        Intent i = new Intent(appContext, ChattingActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("imGroupName", groupId);
                        appContext.startActivity(i);
                    }
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("result",t.getResult());
                        jsonObject.put("errorMsg", t.getErrorMsg());
                        client.callJs(callbackName, jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            });

            creator.joinGroupById(groupId);

        } catch (Exception e) {
            e.printStackTrace();
            JSONObject obj = new JSONObject();
            try {
                obj.put("result",0);
                client.callJs(callbackName, obj.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }
}
