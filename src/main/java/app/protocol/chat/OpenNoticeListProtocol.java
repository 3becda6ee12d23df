/*
 * Opens the notice list screen with the notice type, list type and course id taken from the page's
 * JSON. The intent is tagged with Codes.CODE_32 as EXTRA_FROM. A parsing failure is logged and
 * nothing opens.
 */
package app.protocol.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.base2.Codes;
import app.chat.mediapick.BaseProtocol;

import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_NOTICE_LIST")
public class OpenNoticeListProtocol extends BaseProtocol {
    /**
     * Set in the constructor to the same activity that is passed to the base class.
     */
    public Activity activity;

    public OpenNoticeListProtocol(Activity activity, WebClient mWebView) {
        super(activity, mWebView);
        this.activity = activity;
    }

    @Override
    public void execute(String params) {
        try {
            JSONObject json = new JSONObject(params);
            // optInt gives 0 for missing numbers, so an empty {} asks for noticelist_type 0, the
            // inbox.
            int notice_type = json.optInt("notice_type");
            int noticelist_type = json.optInt("noticelist_type"); //显示的消息类型 0为收件箱  1为草稿箱

            String couseId = json.optString("couseId");
            // The course id is accepted under either "couseId" or "courseId", and "couseId" wins
            // when both are set; the bundle always stores it as "courseId".
            if (TextUtils.isEmpty( couseId)) {
                couseId = json.optString("courseId");
            }
            Bundle bundle = new Bundle();
            bundle.putInt("notice_type", notice_type);
            bundle.putInt("noticelist_type", noticelist_type);
            bundle.putString("courseId", couseId);

            Intent intent = new Intent(activity, NoticeListActivity.class);
            intent.putExtras(bundle);
            intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_32);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
