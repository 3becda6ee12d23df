/*
 * Finishes the host activity and returns the attachments chosen in the web page to its caller. The
 * message's "message" array is parsed into Attachment objects and placed in the result intent as a
 * parcelable list under attachmentList with RESULT_OK.
 */
package app.webapp.bridge2;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.net.http2.StringUtils3;
import com.google.gson.reflect.TypeToken;
import json.JsonParser;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 多文件选择回调
 */
@Protocol(name = "CLIENT_ATTACHMENT_SELECTED")
public class AttachmentSelected extends BaseProtocol {


    public AttachmentSelected(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String msg) {
        if (StringUtils3.isBlank(msg) )
            return;
        try {
            JSONObject callJs = new JSONObject(msg);
            // The anonymous subclass keeps the generic list type at runtime so the parser can
            // build Attachment items.
            Type typeResult = new TypeToken<ArrayList<Attachment>>() {
            }.getType();
            ArrayList<Attachment> list = JsonParser.getInstance().fromJson(callJs.optJSONArray("message").toString(), typeResult);

            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("attachmentList", list);
            // The result is set before finish so the caller receives it; if any parsing step
            // throws, the catch leaves the activity open with no result.
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
