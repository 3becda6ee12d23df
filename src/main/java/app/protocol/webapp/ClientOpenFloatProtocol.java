/*
 * Handles the CLIENT_OPEN_FLOAT web call. It parses the JSON payload and stores the image URL,
 * subject URL and show flag through ReadSubjectFloatManager.saveFloatConfig. When the flag is
 * false, it also hides the float that is already showing.
 */
package app.protocol.webapp;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.capture.task.ReadSubjectFloatManager;
import app.chat.mediapick.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_FLOAT")
public class ClientOpenFloatProtocol extends BaseProtocol{
    public ClientOpenFloatProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String json) {
        try{
            JSONObject joRoot = new JSONObject(json);
            String imgUrl = joRoot.optString("specialImageUrl");
            String subjectUrl = joRoot.optString("specialUrl");
            // A missing "folatValue" key counts as false, so that payload both saves a hidden
            // config and hides the current float.
            boolean isShowFloat = joRoot.optBoolean("folatValue",false);
            ReadSubjectFloatManager.saveFloatConfig(activity,imgUrl,subjectUrl,isShowFloat);
            if(!isShowFloat){
                ReadSubjectFloatManager.getInstance().hide();
            }
        }catch (JSONException e){
            // Malformed JSON is only logged, so nothing is saved or hidden.
            e.printStackTrace();
        }
    }

    @Override
    public void destory() {

    }
}
