/*
 * Starts or resumes an online meeting from a web page's CLIENT_CXMEETING call, and reports back
 * when a matching status event arrives. The constructor registers with EventBus and destory
 * unregisters, so destory must be called or the instance keeps receiving events. invoke parses the
 * JSON parameter. With meetData, it resumes a running lesson on the same channel, refuses a
 * different channel with a toast, or starts a new lesson when none is running. Without meetData,
 * it opens a plain meeting room. Each launching path records meetingRoomId, which dealEvent checks
 * against incoming events before sending {"status":1} back.
 */
package app.bridge.meeting;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.core.module.meetingsw.event.MeetingStatusEvent;
import app.widget.ToastUtils2;
import e.g.u.conference.MeetingLauncher;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_CXMEETING")
public class CxMeetingAction extends BaseProtocol {

    /**
     * Room of the last invoke that opened or resumed a lesson; status events are matched against it.
     */
    public String meetingRoomId;

    public CxMeetingAction(Activity activity, WebClient client) {
        super(activity, client);
        EventBus.getDefault().register(this);
    }

    @Override
    public void invoke(String param) {
        // Null or empty parameters are ignored before any parsing.
        if (TextUtils.isEmpty(param)) return;
        try {
            JSONObject json = new JSONObject(param);
            String roomId = json.optString("meetingRoomId");
            String chatRoomId = json.optString("chatRoomId");
            // Defaults apply when keys are absent: 10000 for hosterLimit and 500 for both compare
            // limits, while missing statuses become 0 and missing strings become "".
            int hosterLimit = json.optInt("hosterLimit", 10000);
            int audioStatus = json.optInt("audioStatus");
            int videoStatus = json.optInt("videoStatus");
            int compareMemLimit = json.optInt("compareMemLimit", 500);
            int compareChosenMemLimit = json.optInt("compareChosenMemLimit", 500);
            String meetData = json.optString("meetData");
            String statPointerURL = json.optString("statPointerURL");
            String statTalkPointerURL = json.optString("statTalkPointerURL");
            String sharePointerURL = json.optString("sharePointerURL");
            String jobUrl = json.optString("joburl");
            String ext = json.optString("ext");

            if (!TextUtils.isEmpty(jobUrl)) {
                try {
                    // The job URL arrives percent-encoded, so "a%2Fb" becomes "a/b"; if decoding
                    // fails, the encoded value is kept.
                    jobUrl = URLDecoder.decode(jobUrl, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            if (!TextUtils.isEmpty(meetData)) {
                // meetData is a JSON string nested inside the parameter, so a malformed value
                // throws JSONException and aborts the whole call.
                JSONObject meetObj = new JSONObject(meetData);
                String rtc_video_token = meetObj.optString("rtc_video_token");
                String rtc_screen_token = meetObj.optString("rtc_screen_token");
                String rtm_video_token = meetObj.optString("rtm_video_token");
                String rtc_appid = meetObj.optString("rtc_appid");
                String courseid = meetObj.optString("courseid");
                // This key is read as camel-case "classId", while the course key is lowercase
                // "courseid".
                String classid = meetObj.optString("classId");
                String uuid = meetObj.optString("uuid");

                // A non-null mainSession means a lesson is already running, and only that same
                // channel may be re-entered. A different room is refused with a toast and
                // meetingRoomId is left unchanged, so events stay tied to the earlier room.
                if (LessonOnlineManager.getInstance(hostActivity).mainSession != null) {
                    if (TextUtils.equals(roomId, LessonOnlineManager.getInstance(hostActivity).getChannel())) {
                        meetingRoomId = roomId;
                        LessonOnlineManager.getInstance(hostActivity).resumeMeeting();
                        MeetingLauncher.openMeetingFromPop(hostActivity);
                    } else {
                        ToastUtils2.show(hostActivity, hostActivity.getString(R.string.course_online_conflict));
                    }
                } else {
                    meetingRoomId = roomId;
                    MeetingLauncher.startMeetingSw(hostActivity, rtc_appid, meetingRoomId,
                            rtc_video_token, rtc_screen_token, rtm_video_token,
                            courseid, uuid, audioStatus, videoStatus, classid,
                            hosterLimit, statPointerURL, statTalkPointerURL, sharePointerURL,compareMemLimit,compareChosenMemLimit,jobUrl,ext);
                }
            } else {
                meetingRoomId = roomId;
                MeetingLauncher.startMeetingRoom(hostActivity, meetingRoomId, chatRoomId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealEvent(MeetingStatusEvent event) {
        // Events for other rooms are ignored. Before any launch, meetingRoomId is null, and
        // TextUtils.equals then matches only an event whose room id is also null.
        if(TextUtils.equals(event.getRoomId(),meetingRoomId)){
            JSONObject result = new JSONObject();
            try {
                // The reported status is always 1; nothing from the event besides its room id is
                // used.
                result.put("status", 1);
                sendResult(result.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public void destory() {
        super.destory();
        // Unregistering here stops dealEvent from firing on this instance after teardown.
        EventBus.getDefault().unregister(this);
    }
}
