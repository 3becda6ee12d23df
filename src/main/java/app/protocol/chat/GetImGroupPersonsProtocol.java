/*
 * Handles the page's request for a chat group's member list by reading "groupid" from the JSON
 * params. It then gathers admin and member ids on a background executor and posts them to the
 * page's JavaScript callback. The locally known group is tried first. When that group is absent or
 * lists nobody, the group is fetched from the server and saved before its lists are used. Blank
 * params or a blank group id return without any callback.
 */
package app.protocol.chat;

import android.app.Activity;
import android.os.AsyncTask;

import app.base2.ThreadPools;
import app.chat.mediapick.BaseProtocol;
import app.net.http2.StringUtils3;
import app.video.upload.ChatManager;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取群聊用户列表
 */
@Protocol(name = "CLIENT_GET_IMGROUP_PERSONS")
public class GetImGroupPersonsProtocol extends BaseProtocol {
    /**
     * One static executor is shared by every instance, and each lookup task is submitted to it
     * rather than to the AsyncTask default.
     */
    public static Executor executor = ThreadPools.getExecutor();

    public GetImGroupPersonsProtocol(Activity activity, WebClient mWebView) {
        super(activity, mWebView);
    }

    @Override
    public void execute(String params) {
        if (StringUtils3.isBlank(params))
            return;
        try {
            JSONObject obj = new JSONObject(params);
            String imGroupId = obj.optString("groupid");
            if(StringUtils3.isBlank(imGroupId))
                return;

            // doInBackground runs on the executor, and onPostExecute runs back on the main thread
            // with its result.
            new AsyncTask<Void,Void,List<String>>(){

                @Override
                public List<String> doInBackground(Void... voids) {

                    // cached group first, otherwise fetch it from the server
                    EMGroup emGroup = ChatManager.getGroup(imGroupId);
                    if(null != emGroup){
                        // Admins come first, then members, copied into a new list so the group's
                        // own lists are left unchanged.
                        List<String> memberNames = new ArrayList<>(emGroup.getAdminList());
                        memberNames.addAll(emGroup.getMembers());

                        // A cached group whose lists are both empty falls through to the server
                        // fetch instead of answering with an empty list.
                        if(!memberNames.isEmpty()){
                            return memberNames;
                        }
                    }

                    try {
                        EMGroup fetchedGroup = ChatManager.fetchGroup(imGroupId);
                        // Saving the fetched group lets a later request for the same id take the
                        // cached path above.
                        ChatManager.saveGroupInfo(fetchedGroup);

                        List<String> memberNames = new ArrayList<>(fetchedGroup.getAdminList());
                        memberNames.addAll(fetchedGroup.getMembers());
                        return memberNames;
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                    // Reached only when the fetch throws a HyphenateException, and that null
                    // becomes the names passed to onPostExecute.
                    return null;
                }

                @Override
                public void onPostExecute(List<String> names) {
                    // The result arrives asynchronously, so the callback is skipped if the web
                    // client is gone or the activity is closing.
                    if(null == client ||null == getActivity() || getActivity().isFinishing()){
                        return;
                    }
                    JSONObject result = new JSONObject();
                    try {
                        // The id is returned under the key "grouid" exactly as spelled, and the
                        // page has to read that key.
                        result.put("grouid", imGroupId);
                        result.put("users",new JSONArray(names));
                        String json = result.toString();
                        client.callJs(callbackName, json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.executeOnExecutor(executor);

        } catch (Exception e) {
            // Catches JSON parse errors in params, and in that case the page gets no callback.
            e.printStackTrace();
        }
    }
}
