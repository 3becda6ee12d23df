/*
 * Reports which users are currently in the online lesson's RTM channel. invoke asks the shared
 * LessonOnlineManager for the channel members. On success, each member becomes an item with peerId
 * and isOnline set to true, and the items are stored as a JSON-array string under OnlineStatus.
 * The result is then posted through a Handler to send it back to the web app.
 */
package app.bridge.meeting;

import android.app.Activity;
import android.os.Handler;

import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannelMember;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_GET_ONLINELESSON_STATUS")
public class GetOnlineLessonStatusAction extends BaseProtocol {

    public LessonOnlineManager lessonManager;
    public Handler handler;

    public GetOnlineLessonStatusAction(Activity activity, WebClient client) {
        super(activity, client);
        lessonManager = LessonOnlineManager.getInstance(activity);
        // Bound to the looper of the thread that constructs the action, so sendResult runs there
        // rather than directly inside the RTM callback.
        handler = new Handler();
    }

    @Override
    public void invoke(String param) {
        lessonManager.getChannelMembers(new ResultCallback<List<RtmChannelMember>>() {
            @Override
            public void onSuccess(List<RtmChannelMember> rtmChannelMembers) {
                // A null or empty member list, like onFailure, sends nothing, so the web app gets
                // no reply in those cases.
                if(rtmChannelMembers==null || rtmChannelMembers.isEmpty()){
                    return;
                }
                final JSONObject obj = new JSONObject();
                JSONArray array = new JSONArray();
                for(RtmChannelMember member:rtmChannelMembers){
                    JSONObject item = new JSONObject();
                    try {
                        item.put("peerId", member.getUserId());
                        item.put("isOnline", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(item);
                }
                try {
                    // The array is stored as a string rather than a nested array, so the web app
                    // must parse OnlineStatus a second time to reach the items.
                    obj.put("OnlineStatus", array.toString());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            sendResult(obj.toString());
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {

            }
        });
    }
}
