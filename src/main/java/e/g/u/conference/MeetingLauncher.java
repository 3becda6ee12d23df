/*
 * Static entry points that open the two online-lesson activities by packing extras into intents.
 * Meeting-room ids go to the YS screen and RTC channels go to the Sw screen. The class also shares
 * a meeting link as a web-page attachment and creates a meeting over HTTP. joinMeetingCheckNetwork
 * guards a join: it refuses while the floating meeting window shows, asks for confirmation on a
 * mobile connection, then goes through joinMeetingFromJson to startMeetingYS. Several entry points
 * read the current account's puid and pass it as both the meetingUid and the meetingPwd extra.
 */
package e.g.u.conference;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttMeeting;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.LesssonOnlineActivitySw;
import com.elnoren.mobile.conferenceys.LesssonOnlineActivityYS;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.study.account.AccountManager;

import app.util2.CommonUtils2;
import app.meeting.ui.AttachmentListener;
import app.meeting.ui.ApiClient;
import app.meeting.ui.MeetingFloatWindow;
import app.meeting.ui.StringCallback;
import app.net.http2.StringUtils3;
import app.forward.AttachmentFactory;
import app.group.dynamic.request.NoteLauncher;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingLauncher {
    public static final String TAG = "MeetingUtils";

    /**
     * Does nothing for an empty meeting id. The session becomes the chat room id and the invite
     * code is sent empty.
     */
    public static void startMeetingRoom(Context context, String meetingId, String session) {
        if (!StringUtils3.isEmpty(meetingId)) {
            String uid = AccountManager.getInstance().getAccount().getPuid();

            Intent intent = new Intent(context, LesssonOnlineActivityYS.class);
            intent.putExtra("chatRoomId", session);
            intent.putExtra("meetingRoomId", meetingId);
            intent.putExtra("mInviteCode", "");
            intent.putExtra("meetingUid", uid);
            intent.putExtra("meetingPwd", uid);
            context.startActivity(intent);
        }
    }

    /**
     * Reads id, incode, transmitUrl and puid from the JSON text. For example,
     * {"id":42,"puid":"p1"} gives meetingId "42", and a current user with puid "p1" enters as
     * manager.
     */
    public static void joinMeetingFromJson(Context context, String webp) {
        String logMessage = "webp: " + webp;

        String meetingId = "", inviteCode = "", transmitUrl = "", ownerPuid = "";
        try {
            JSONObject object = new JSONObject(webp);
            if (object.has("id")) {
                // The int is appended to an empty string to form the id text; when id is absent,
                // meetingId stays empty and startMeetingYS later does nothing.
                meetingId += object.getInt("id");
            }
            if (object.has("incode")) {
                inviteCode = object.getString("incode");
            }
            if (object.has("transmitUrl")) {
                transmitUrl = object.getString("transmitUrl");
            }
            if (object.has("puid")) {
                ownerPuid = object.getString("puid");
            }

        } catch (JSONException e) {
            // fields that could not be parsed keep their empty defaults
        }

        String uid = AccountManager.getInstance().getAccount().getPuid();
        boolean isInviter = StringUtils3.isEqual(uid, ownerPuid);

        startMeetingYS(context, meetingId, inviteCode, transmitUrl, uid, uid, isInviter);
    }

    /**
     * Opens the Sw screen with no channel and an empty invite code.
     */
    public static void openMeetingWithoutInvite(Context context) {
        String uid = AccountManager.getInstance().getAccount().getPuid();

        Intent intent = new Intent(context, LesssonOnlineActivitySw.class);
        intent.putExtra("mInviteCode", "");
        intent.putExtra("meetingUid", uid);
        intent.putExtra("meetingPwd", uid);
        context.startActivity(intent);
    }

    /**
     * An empty channel does nothing. A channel equal to LessonOnlineManager's current one brings
     * the running screen forward; any other channel starts the Sw screen with it.
     */
    public static void openMeetingChannel(Activity context, String channel) {
        if (!StringUtils3.isEmpty(channel)) {
            LessonOnlineManager manager = LessonOnlineManager.getInstance(context);
            if (StringUtils3.isEqual(channel, manager.getChannel())) {
                openMeetingFromPop(context);
            } else {
                Intent intent = new Intent(context, LesssonOnlineActivitySw.class);
                intent.putExtra("channel", channel);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Shows a toast and does not join while a floating meeting window is showing. Otherwise it
     * joins at once, unless the helper reports a mobile data connection.
     */
    public static void joinMeetingCheckNetwork(final Context context, final String webp) {
        if (MeetingFloatWindow.isShowing()) {
            Toast.makeText(context, "你有正在进行的会议，请先关闭...", Toast.LENGTH_SHORT).show();
        } else {
            if (CommonUtils2.isMobileConnected(context)) {
                CustomerDialog dialog = new CustomerDialog(context);
                dialog.setTitleText("提示");
                dialog.setMessageRes(R.string.not_wifi_tip);
                // The dialog can't be cancelled, so only its two buttons close it, and only the
                // confirm button joins.
                dialog.setCancelable(false);
                dialog.setCancelButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.setConfirmButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        joinMeetingFromJson(context, webp);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                joinMeetingFromJson(context, webp);
            }
        }
    }

    /**
     * The card's content is the account name, four spaces and the current time in MM-dd HH:mm
     * form. It is sent to the session "meeting_" plus the room id through the note launcher.
     */
    public static void shareMeeting(Context context, String meetingRoomId, String url) {
        AttWebPage attWebPage = new AttWebPage();
        attWebPage.setContent(AccountManager.getInstance().getAccount().getName() + "    "
                + new SimpleDateFormat("MM-dd HH:mm").format(
                new Date(System.currentTimeMillis())).toString());
        attWebPage.setTitle("视频会议");

        String meeting_logo = "http://static.example/res/images/meeting_logo.png";

        attWebPage.setLogo(meeting_logo);

        attWebPage.setUrl(url);
        attWebPage.setShowContent(1);

        NoteLauncher noteLauncher = new NoteLauncher(context);
        String session = "meeting_" + meetingRoomId;
        ArrayList<Attachment> atts = new ArrayList<>();
        Attachment webPageAtt = AttachmentFactory.webPageAttachment(attWebPage);
        atts.add(webPageAtt);
        noteLauncher.launchNoteDefault(11, session, atts,
                false, true, true, false, true, null);
    }

    /**
     * Does nothing for an empty room id. isInviter becomes the isManagerUser extra that marks the
     * user as meeting manager.
     */
    public static void startMeetingYS(Context context, String meetingRoomId,
                                      String inviteCode, String transmitUrl,
                                      String uid, String pwd, boolean isInviter) {
        if (!StringUtils3.isEmpty(meetingRoomId)) {
            Intent intent = new Intent(context, LesssonOnlineActivityYS.class);
            intent.putExtra("meetingRoomId", meetingRoomId);
            intent.putExtra("mInviteCode", inviteCode);
            intent.putExtra("meetingUid", uid);
            intent.putExtra("meetingPwd", pwd);
            intent.putExtra("transmitUrl", transmitUrl);
            intent.putExtra("isManagerUser", isInviter);
            context.startActivity(intent);
        }
    }

    /**
     * Returns the intent without starting it. Unlike startMeetingYS, it does not check for an
     * empty id and sets no isManagerUser extra.
     */
    public static Intent buildMeetingIntent(Context context, String meetingRoomId, String inviteCode, String transmitUrl) {
        String uid = AccountManager.getInstance().getAccount().getPuid();

        Intent intent = new Intent(context, LesssonOnlineActivityYS.class);
        intent.putExtra("meetingRoomId", meetingRoomId);
        intent.putExtra("mInviteCode", inviteCode);
        intent.putExtra("meetingUid", uid);
        intent.putExtra("meetingPwd", uid);
        intent.putExtra("transmitUrl", transmitUrl);
        return intent;
    }

    /**
     * Passes every RTC token, limit and URL through as extras. The reorder flag brings an existing
     * instance of the activity forward instead of stacking a new one.
     */
    public static void startMeetingSw(Activity context, String rtcAppid,
                                      String rtcChannel, String rtcVideoToken, String rtcScreenToken, String rtmVideoToken,
                                      String courseId, String uid, int audioStatus, int videoStatus,
                                      String classId, int hosterLimit,
                                      String statPointerURL,
                                      String statTalkPointerURL,
                                      String sharePointerURL,
                                      int compareMemLimit,
                                      int compareChosenMemLimit,
                                      String jobUrl,
                                      String ext) {
        Intent intent = new Intent(context, LesssonOnlineActivitySw.class);
        intent.putExtra("rtc_appid", rtcAppid);
        intent.putExtra("channel", rtcChannel);
        intent.putExtra("rtc_video_token", rtcVideoToken);
        intent.putExtra("rtc_screen_token", rtcScreenToken);
        intent.putExtra("rtm_video_token", rtmVideoToken);
        intent.putExtra("courseid", courseId);
        intent.putExtra("uuid", uid);
        intent.putExtra("audioStatus", audioStatus);
        intent.putExtra("videoStatus", videoStatus);
        intent.putExtra("classId", classId);
        intent.putExtra("hosterLimit", hosterLimit);
        intent.putExtra("statPointerURL", statPointerURL);
        intent.putExtra("statTalkPointerURL", statTalkPointerURL);
        intent.putExtra("sharePointerURL", sharePointerURL);
        intent.putExtra("compareMemLimit", compareMemLimit);
        intent.putExtra("compareChosenMemLimit", compareChosenMemLimit);
        intent.putExtra("jobUrl", jobUrl);
        intent.putExtra("ext", ext);

        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * Carries only the fromPop flag, so the screen that is brought forward keeps its current
     * meeting.
     */
    public static void openMeetingFromPop(Activity activity) {
        Intent intent = new Intent(activity, LesssonOnlineActivitySw.class);
        intent.putExtra("fromPop", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    public static void openMeetingFromPopApp(Application activity) {
        Intent intent = new Intent(activity, LesssonOnlineActivitySw.class);
        intent.putExtra("fromPop", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Starting an activity from an Application context needs NEW_TASK, because there is no
        // calling activity task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Builds the same web-page card as shareMeeting but hands it to the generic forward flow
     * inside a SourceData.
     */
    public static void shareMeetingAttachment(Context context, String url) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(25);
        AttWebPage webpage = new AttWebPage();
        webpage.setContent(AccountManager.getInstance().getAccount().getName() + "    "
                + new SimpleDateFormat("MM-dd HH:mm").format(
                new Date(System.currentTimeMillis())).toString());
        webpage.setTitle("视频会议");
        String meeting_logo = "http://static.example/res/images/meeting_logo.png";

        webpage.setLogo(meeting_logo);
        webpage.setUrl(url);
        webpage.setShowContent(1);
        sourceData.setAttWebPage(webpage);

        AttachmentFactory.forward(context,sourceData, 0);
    }

    // Creates a meeting on the server and hands it back as a meeting attachment.
    public static void createMeeting(Context context, String sourceId, int sourceType, final AttachmentListener listener) {
        String url = "http://authen.example/apis/meet/createMeet?sourceType=1&sourceId=" + sourceId;
        ApiClient.request(url, new StringCallback( ) {
            @Override
            public void onError(String jsonstr) {
                // Passes on the server's error text, or a fixed connection-failed message when
                // that text is empty.
                listener.onPathPicked(StringUtils3.isEmpty(jsonstr) ? "连接失败" : jsonstr);
            }

            @Override
            public void onSuccess(String jsonstr) {
                if (StringUtils3.isEmpty(jsonstr)) {
                    if (listener != null) {
                        listener.onPathPicked("服务器返回错误");
                    }
                    return;
                }

                // Only a result of 1 counts as success. Without a result field the code stays on
                // the failure path and reports errorMsg or its default.
                int result = 0;
                int id = 0;
                String errorMsg = "创建失败";

                try {
                    JSONObject object = new JSONObject(jsonstr);
                    if (object.has("result")) {
                        result = object.getInt("result");
                    }

                    if (object.has("errorMsg")) {
                        errorMsg = object.getString("errorMsg");
                    }

                    // The data value is read as text and parsed again as an object to find the id.
                    // For example, {"result":1,"data":{"id":7}} ends as an attachment with id "7".
                    if (object.has("data")) {
                        String data = object.getString("data");
                        if (!TextUtils.isEmpty(data)) {
                            JSONObject objData = new JSONObject(data);
                            if (objData.has("id")) {
                                id = objData.getInt("id");
                            } else if (result == 1) {
                                // Reported once; any other result reports its errorMsg below.
                                if (listener != null) {
                                    listener.onPathPicked("会议Id不存在");
                                }
                                return;
                            }
                        }
                    } else if (result == 1) {
                        if (listener != null) {
                            listener.onPathPicked("数据为空");
                        }
                        return;
                    }
                } catch (JSONException e) {
                    // Any malformed JSON ends here with a parse-error message and builds no
                    // attachment.
                    if (listener != null) {
                        listener.onPathPicked("解析异常");
                    }
                    return;
                }

                if (result == 1) {
                    // The id is carried as text in a meeting attachment of type 36 with an empty
                    // second argument.
                    AttMeeting attMeeting = new AttMeeting("" + id, "");
                    Attachment attachment = new Attachment();
                    attachment.setAtt_meeting(attMeeting);
                    attachment.setAttachmentType(36);

                    if (listener != null) {
                        listener.onAttachmentPicked(attachment);
                    }
                } else {
                    if (listener != null) {
                        listener.onPathPicked(errorMsg);
                    }
                }
            }
        });


    }
}
