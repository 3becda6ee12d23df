/*
 * Tells other parts of the app that a notice changed. For a non-zero noticeId from the JSON, it
 * posts an IndexHolder with that id and then a TextHolder of "1" on the default EventBus. The
 * class keeps no state, and the subscribers decide what happens next.
 */
package app.protocol.chat;

import android.app.Activity;
import android.text.TextUtils;

import app.chat.mediapick.BaseProtocol;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import notice.model.IndexHolder;
import notice.model.TextHolder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_UPDATE_NOTICE_LIST")
public class UpdateNoticeListProtocol extends BaseProtocol {

    public UpdateNoticeListProtocol(Activity activity, WebClient mWebView) {
        super(activity, mWebView);
    }

    @Override
    public void execute(String params) {
        updateNoticeList(params);
    }

    private void updateNoticeList(String params) {
        if (TextUtils.isEmpty(params)) {
            return;
        }
        int noticeId;
        int isProcess;
        try {
            JSONObject object = new JSONObject(params);
            noticeId = object.optInt("noticeId");
            isProcess = object.optInt("isProcess");
            // A missing or zero noticeId posts nothing, so neither event goes out.
            if (noticeId == 0) {
                return;
            }
            // The events reach only the subscribers registered on the default bus at the time they
            // are posted.
            EventBus.getDefault().post(new IndexHolder(noticeId));
            EventBus.getDefault().post(new TextHolder("1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
