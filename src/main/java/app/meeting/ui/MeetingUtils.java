/*
 * Static helpers that start MeetingActivity with room and join extras, share a meeting link as a
 * web-page attachment, and create a meeting over HTTP. To join, joinMeetingChecked first refuses
 * while a meeting window is showing and asks for confirmation on mobile data. joinMeetingFromJson
 * then parses the join JSON and passes it to startMeetingActivity, which launches only for a
 * non-empty room id. joinMeeting, joinMeetingFromJson and createMeetingIntent use the current
 * account's puid as both the meeting uid and password. createMeeting reports through
 * AttachmentListener: an attachment on success, otherwise a message string.
 */
package app.meeting.ui;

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
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.meeting.MeetingActivity;
import com.elnoren.study.account.AccountManager;

import app.log.Logger;
import app.group.dynamic.request.NoteLauncher;
import app.forward.AttachmentFactory;
import app.net.http2.StringUtils3;
import app.util2.CommonUtils2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingUtils {

    public static final String TAG = "MeetingUtils";


    /**
     * 直接加入会议
     */
    public static void joinMeeting(Context mContext, String roomId) {
        // An empty room id does nothing and gives no feedback; the invite code extra is always an
        // empty string on this path.
        if (!StringUtils3.isEmpty(roomId)) {
            String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
            Intent intent = new Intent(mContext, MeetingActivity.class);
            intent.putExtra("meetingRoomId", roomId);
            intent.putExtra("mInviteCode", "");
            intent.putExtra("meetingUid", puid);
            intent.putExtra("meetingPwd", puid);
            mContext.startActivity(intent);
        }
    }

    /**
     * 分享会议网页
     */
    public static void shareMeetingPage(Context mContext, String webpage) {
        SourceData source = new SourceData();
        source.setSourceType(25);
        AttWebPage attWeb = new AttWebPage();
        // Content is the account name, four spaces, then the current local time as month-day and
        // 24-hour hour:minute.
        attWeb.setContent(AccountManager.getInstance().getCurrentAccount().getName() + "    " + new SimpleDateFormat("MM-dd HH:mm").format(new Date(System.currentTimeMillis())).toString());
        attWeb.setTitle("视频会议");
        attWeb.setLogo("http://assets.example/res/images/meeting_logo.png");
        attWeb.setUrl(webpage);
        attWeb.setShowContent(1);
        source.setAttWebPage(attWeb);
        AttachmentFactory.forward(mContext, source, 0);
    }

    public static void joinMeetingFromJson(Context mContext, String value){
        Logger.info("AppMeeting" ,"webp: " + value);
        // All four fields default to empty strings, so a missing key leaves its extra empty.
        String mJoinId = "";
        String mInviteCode = "";
        String transmitUrl = "";
        String mOwnerPuid = "";
        try {
            JSONObject json = new JSONObject(value);
            if (json.has("id")) {
                // The id is read as an int and turned into a string, e.g. {"id":123} gives "123".
                mJoinId = "" + json.getInt("id");
            }
            if (json.has("incode")) {
                mInviteCode = json.getString("incode");
            }
            if (json.has("transmitUrl")) {
                transmitUrl = json.getString("transmitUrl");
            }
            if (json.has("puid")) {
                mOwnerPuid = json.getString("puid");
            }

        } catch (JSONException e) {
            // fields not parsed yet keep their empty defaults
        }
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // isManager is true when the current account's puid matches the owner puid from the JSON.
        boolean isManager =  StringUtils3.isEqual(puid, mOwnerPuid);

        // If the id was absent, or parsing failed before reaching it, mJoinId is still empty and
        // startMeetingActivity launches nothing.
        startMeetingActivity(mContext, mJoinId, mInviteCode, transmitUrl, puid, puid, isManager);
    }


    /**
     * 加入会议
     */
    public static void joinMeetingChecked(final Context mContext, String value) {
        // An ongoing meeting blocks a new join, with only a toast.
        if (MeetingFloatWindow.isShowing()) {
            Toast.makeText(mContext, "你有正在进行的会议，请先关闭...", Toast.LENGTH_SHORT).show();
        } else {
            // On mobile data the join waits for the user's choice; otherwise it starts at once.
            if (CommonUtils2.isMobileConnected(mContext)) {
                final CustomerDialog dialog = new CustomerDialog(mContext);
                dialog.setTitleText("提示");
                dialog.setMessageRes(R.string.not_wifi_tip);
                // Not cancelable, so only the two buttons close the dialog.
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
                        // The join is started before the dialog is dismissed; value is the outer
                        // parameter captured by this listener.
                        joinMeetingFromJson(mContext, value);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                joinMeetingFromJson(mContext, value);
            }
        }
    }

    public static void startMeetingActivity(Context mContext, String mJoinId, String mInviteCode,
                                            String transmitUrl, String joinPuid,
                                            String joinPwd, boolean isManager) {
        // The only guard: an empty join id starts nothing and reports nothing.
        if (!StringUtils3.isEmpty(mJoinId)) {
            Intent intent = new Intent(mContext, MeetingActivity.class);
            intent.putExtra("meetingRoomId", mJoinId);
            intent.putExtra("mInviteCode", mInviteCode);
            intent.putExtra("meetingUid", joinPuid);
            intent.putExtra("meetingPwd", joinPwd);
            intent.putExtra("transmitUrl", transmitUrl);
            // Unlike createMeetingIntent, this path also passes whether the user owns the meeting.
            intent.putExtra("isManagerUser", isManager);
            mContext.startActivity(intent);

        }
    }

    /**
     * Sets the same extras as startMeetingActivity except isManagerUser, has no empty-id check,
     * and returns the intent so the caller decides how to start it.
     */
    public static Intent createMeetingIntent(Context mContext, String mJoinId, String mInviteCode,
                                             String transmitUrl){
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        Intent intent = new Intent(mContext, MeetingActivity.class);
        intent.putExtra("meetingRoomId", mJoinId);
        intent.putExtra("mInviteCode", mInviteCode);
        intent.putExtra("meetingUid", puid);
        intent.putExtra("meetingPwd", puid);
        intent.putExtra("transmitUrl", transmitUrl);
        return intent;
    }

    public static void shareMeetingToChat(Context mContext,String roomId, String webpage) {
        AttWebPage attWeb = new AttWebPage();
        attWeb.setContent(AccountManager.getInstance().getCurrentAccount().getName()+ "    "+new SimpleDateFormat("MM-dd HH:mm").format(new Date(System.currentTimeMillis())).toString());
        attWeb.setTitle("视频会议");
        attWeb.setLogo("http://assets.example/res/images/meeting_logo.png");
        attWeb.setUrl(webpage);
        attWeb.setShowContent(1);
        NoteLauncher noteLauncher = new NoteLauncher(mContext);
        // The note target uid is the room id with a fixed prefix, e.g. roomId "123" gives
        // "meeting_123".
        String uid = "meeting_" + roomId;
        ArrayList<Attachment> attachmentList = new ArrayList<>();
        // The note carries a single web-page attachment built the same way as in shareMeetingPage.
        attachmentList.add(AttachmentFactory.webPageAttachment(attWeb));
        noteLauncher.launchNoteDefault(11, uid, attachmentList, false,
                true, true, false, true, null);
    }



    public static void createMeeting (Context context,String id,int openState, AttachmentListener listener) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("http://auth.example/apis/meet/createMeet?");
        // The query always has sourceType 1, followed by the given id, e.g. id "42" gives
        // "sourceType=1&sourceId=42".
        stringBuilder.append("sourceType=").append(1).append("&sourceId=").append(id);
        ApiClient.get(stringBuilder.toString(), new StringCallback() {
            @Override
            public void onError(String error) {
                String message = error;
                // An empty error text is replaced by a generic connection-failure message before
                // it reaches the listener.
                if(StringUtils3.isEmpty(error)) {
                     message = "连接失败";
                }
                listener.onPathPicked(message);
            }

            @Override
            public void onSuccess(String response) {
                // Default failure text; it is overwritten by errorMsg when present and shown only
                // when result is not 1.
                String msgMeg = "创建失败";
                if(!StringUtils3.isEmpty(response)) {
                    // Both default to 0, and only a result of exactly 1 counts as success.
                    int id = 0;
                    int result = 0;
                    try {
                        JSONObject jo = new JSONObject(response);
                        if (jo.has("result")) {
                            result = jo.getInt("result");
                        }
                        if (jo.has("errorMsg")) {
                            msgMeg = jo.getString("errorMsg");
                        }
                        if (jo.has("data")) {
                            // The data value is read as text and parsed a second time as its own
                            // JSON object, e.g. data "{\"id\":7}" gives id 7.
                            String data = jo.getString("data");
                            if (!TextUtils.isEmpty(data)) {
                                JSONObject json = new JSONObject(data);
                                if (json.has("id")) {
                                    id = json.getInt("id");

                                } else if (result == 1) {
                                    // Missing id or data reports here once and stops; any other
                                    // result reports its errorMsg below.
                                    listener.onPathPicked("会议Id不存在");
                                    return;
                                }

                            }
                        } else if (result == 1) {
                            listener.onPathPicked("数据为空");
                            return;
                        }
                    } catch (JSONException e) {
                        // A parse error reports once and stops.
                        if (listener != null) {
                            listener.onPathPicked("解析异常");
                        }
                        return;
                    }
                    // Success builds a meeting attachment from the numeric id as a string, with an
                    // empty second argument, and hands it to the listener.
                    if (result == 1) {

                        AttMeeting attMeeting = new AttMeeting("" + id,"");
                        Attachment att_meeting = new Attachment();
                        att_meeting.setAtt_meeting(attMeeting);
                        att_meeting.setAttachmentType(36);
                        if (listener != null) {
                            listener.onAttachmentPicked(att_meeting);
                        }
                    } else {
                        if (listener != null) {
                            listener.onPathPicked(msgMeg);
                        }
                    }
                } else {
                    // An empty response body is reported as a server error.
                    if (listener != null) {
                        listener.onPathPicked("服务器返回错误");
                    }
                }
            }
        });
    }
}
