/*
 * Turns a JSON string describing a video list into an Attachment by taking the first video's
 * nested attachment JSON and deserializing it through GsonProvider; malformed input or an empty
 * list yields null.
 */
package app.player.media.attachment;

import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.study.account.AccountManager;

import json.gson.GsonProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttachmentParser {
    public static Attachment parseAttachment(String content) {
        int startPosition = 0;
        StringBuffer videoinfoURLStrbuff = null;
        try {
            JSONObject videoNodes = new JSONObject(content);
            startPosition = videoNodes.optInt("playPosition", 0);

            videoinfoURLStrbuff = new StringBuffer(videoNodes.optString("videoInfoURLStr"));
            if (!TextUtils.isEmpty(videoinfoURLStrbuff) && videoinfoURLStrbuff.toString().contains("?")) {
                videoinfoURLStrbuff.append("puid=" + AccountManager.getInstance().getAccount().getPuid());
            }
            String videoinfoURLStr = videoinfoURLStrbuff.toString();
            JSONArray videolist = videoNodes.optJSONArray("videolist");
            // A missing or empty videolist skips deserialization and falls through to the null
            // return; only the first entry is read, later ones are ignored.
            if (videolist != null && videolist.length() > 0) {
                // If the first element is not a JSON object, the cast throws and the catch below
                // turns that into null.
                JSONObject video = (JSONObject) videolist.get(0);
                String attachment = video.optString("attachment");
                // The attachment field holds JSON as a string, so it gets a second parse here into
                // the Attachment type.
                return GsonProvider.fromJson(attachment, Attachment.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
