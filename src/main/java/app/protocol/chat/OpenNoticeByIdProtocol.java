/*
 * Opens a single notice screen for the NoticeID and ClazzId in the page's JSON. Both are read as
 * ints: a missing or zero NoticeID ends the call, while a missing ClazzId is passed on as 0.
 */
package app.protocol.chat;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import app.chat.mediapick.BaseProtocol;

import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

//根据id打开公告
@Protocol(name = "CLIENT_OPEN_NOTICE_BYID")
public class OpenNoticeByIdProtocol extends BaseProtocol {

    public OpenNoticeByIdProtocol(Activity activity, WebClient mWebView) {
        super(activity, mWebView);
    }


    @Override
    public void execute(String params) {
        openNoticeById(params);
    }

    private void openNoticeById(String params) {
        if (TextUtils.isEmpty(params)) {
            return;
        }
        String noticeId;
        String clazzId;
        try {
            JSONObject object = new JSONObject(params);
            // optInt gives 0 for a missing or non-numeric value, which turns into "0" and stops
            // the call below. Otherwise the trip through a string and parseInt returns the same
            // int, for example 125 becomes "125" and then 125 again.
            noticeId = object.optInt("NoticeID") + "";
            clazzId = object.optInt("ClazzId") + "";
            if (noticeId.equals("0")) {
                return;
            }
            Intent intent = new Intent(activity, NoticeBodyActivity.class);
            intent.putExtra("noticeId", Integer.parseInt(noticeId));
            intent.putExtra("clazzId", Integer.parseInt(clazzId));
            activity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
