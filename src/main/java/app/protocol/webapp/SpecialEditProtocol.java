/*
 * Opens SubjectActivity for the subject named in the page's params, passing specialTitle and
 * specialId as the title and id extras.
 */
package app.protocol.webapp;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.resource.SubjectActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.net.http2.StringUtils3;

import org.json.JSONObject;

/**
 * 打开专题页面
 * url:CLIENT_SPECIAL_EDIT
 * params:
 * {
 *   specialTitle:"标题",
 *   specialId:123456
 * }
 */
@Protocol(name = "CLIENT_SPECIAL_EDIT")
public class SpecialEditProtocol extends BaseProtocol {

    public SpecialEditProtocol(Activity activity, WebClient pageClient) {
        super(activity, pageClient);
    }

    @Override
    public void handle(String params) {
        // Empty params open nothing. Invalid JSON is caught and only printed.
        if (StringUtils3.isEmpty(params)) return;
        try {
            JSONObject json = new JSONObject(params);
            String title = json.optString("specialTitle");
            // optString reads a numeric specialId such as 123456 as the string "123456", and a
            // missing key as "".
            String id = json.optString("specialId");
            Intent intent = new Intent(activity, SubjectActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("id", id);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
