/*
 * Turns push payload JSON into MessageProfile objects. parseMessageProfile parses a raw string.
 * When isHuaweiDevice is true and the payload did not come from a notification, it first unwraps
 * the JSON held in "content". It then hands the object to parseMessageBody, which reads fields
 * from body.custom and falls back to outer keys for some of them. parseMessageObject instead maps
 * a flat object whose fields sit at the top level. Missing keys come through as the org.json
 * defaults: empty string for text and 0 for numbers.
 */
package message.push;

import android.os.Build;
import android.text.TextUtils;

import com.elnoren.mobile.messagecenter.MessageCategory;
import com.elnoren.mobile.messagecenter.MessageProfile;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageProfileParser {

    /**
     * Returns null for an empty string or for input that is not valid JSON; the exception is
     * printed, not rethrown.
     */
    public static MessageProfile parseMessageProfile(String message, boolean fromNotification) {
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        try {
            JSONObject messageJson = new JSONObject(message);
            if (isHuaweiDevice()) { // 是华为手机
                // Only the non-notification path is unwrapped; notification extras arrive with
                // fromNotification true and are read as they are. If "content" is absent or does
                // not parse as a JSON object, the outer object is kept and parsed instead.
                if (!fromNotification) {
                    String content = messageJson.optString("content");
                    if (!TextUtils.isEmpty(content)) {
                        try {
                            messageJson = new JSONObject(content);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return parseMessageBody(messageJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * For any non-null input a new profile is returned; when "body" or "body.custom" is missing,
     * it comes back without any field set.
     */
    public static MessageProfile parseMessageBody(JSONObject messageJson) {
        if (messageJson == null) {
            return null;
        }
        JSONObject messageBody = (JSONObject) messageJson.opt("body");
        MessageProfile messageProfile = new MessageProfile();
        if (messageBody != null) {
            JSONObject custom = (JSONObject) messageBody.opt("custom");
            if (custom != null) {
                // The id prefers custom.messageID and falls back to the top-level msg_id. For
                // example, {"msg_id":"x9","body":{"custom":{}}} gives id "x9", while a non-empty
                // messageID "m1" wins over msg_id.
                if (!TextUtils.isEmpty(custom.optString("messageID"))) {
                    messageProfile.setId(custom.optString("messageID"));
                } else {
                    messageProfile.setId(messageJson.optString("msg_id"));
                }
                messageProfile.setCataid(custom.optInt("cataid"));
                messageProfile.setAtype(custom.optInt("atype"));
                messageProfile.setTypeid(custom.optInt("typeid"));
                messageProfile.setTypename(custom.optString("typename"));
                // The title follows the same pattern: custom.title first, body.title when that is
                // empty.
                if (!TextUtils.isEmpty(custom.optString("title"))) {
                    messageProfile.setTitle(custom.optString("title"));
                } else {
                    messageProfile.setTitle(messageBody.optString("title"));
                }
                messageProfile.setSender(custom.optString("sender"));
                messageProfile.setSendername(custom.optString("sendername"));
                messageProfile.setSendtime(custom.optLong("sendtime"));
                messageProfile.setEndtime(custom.optLong("endtime"));
                messageProfile.setUpdatetime(custom.optLong("updatetime"));
                messageProfile.setDescription(custom.optString("description"));
                messageProfile.setBody(custom.optString("body"));
                messageProfile.setLogoimg(custom.optString("logoimg"));
                messageProfile.setInvaild(custom.optInt("invaild"));
                messageProfile.setUnread(custom.optInt("unread"));
                messageProfile.setMessageID(custom.optString("messageID"));
                if (TextUtils.isEmpty(messageProfile.getId())) {
                    messageProfile.setId(messageProfile.getMessageID());
                }
                // An empty cataname falls back to body.text. The same condition and sources name
                // the MessageCategory below, so the profile's cataname and the category name
                // always match.
                String cataname = custom.optString("cataname");
                if (!TextUtils.isEmpty(cataname)) {
                    messageProfile.setCataname(custom.optString("cataname"));
                } else {
                    messageProfile.setCataname(messageBody.optString("text"));
                }
                messageProfile.setSid(custom.optString("sid"));
                messageProfile.setPid(custom.optString("pid"));
                // The category reuses the profile's cataid as its id.
                MessageCategory category = new MessageCategory();
                category.setId(messageProfile.getCataid());
                if (!TextUtils.isEmpty(cataname)) {
                    category.setName(custom.optString("cataname"));
                } else {
                    category.setName(messageBody.optString("text"));
                }
                messageProfile.setCategory(category);
                messageProfile.setAbname(custom.optString("abname"));
            }
        }

        return messageProfile;
    }

    /**
     * Uses the same field mapping as parseMessageBody, but reads from the top level of the object
     * with no outer fallbacks. The one exception is id, which takes messageID when "id" is empty;
     * cataname also names the category.
     */
    public static MessageProfile parseMessageObject(JSONObject messageJson) {
        if (messageJson == null) {
            return null;
        }

        MessageProfile messageProfile = new MessageProfile();
        messageProfile.setId(messageJson.optString("id"));
        messageProfile.setCataid(messageJson.optInt("cataid"));
        messageProfile.setAtype(messageJson.optInt("atype"));
        messageProfile.setTypeid(messageJson.optInt("typeid"));
        messageProfile.setTypename(messageJson.optString("typename"));
        messageProfile.setTitle(messageJson.optString("title"));
        messageProfile.setSender(messageJson.optString("sender"));
        messageProfile.setSendername(messageJson.optString("sendername"));
        messageProfile.setSendtime(messageJson.optLong("sendtime"));
        messageProfile.setEndtime(messageJson.optLong("endtime"));
        messageProfile.setUpdatetime(messageJson.optLong("updatetime"));
        messageProfile.setDescription(messageJson.optString("description"));
        messageProfile.setBody(messageJson.optString("body"));
        messageProfile.setLogoimg(messageJson.optString("logoimg"));
        messageProfile.setInvaild(messageJson.optInt("invaild"));
        messageProfile.setUnread(messageJson.optInt("unread"));
        messageProfile.setMessageID(messageJson.optString("messageID"));
        if (TextUtils.isEmpty(messageProfile.getId())) {
            messageProfile.setId(messageProfile.getMessageID());
        }
        messageProfile.setCataname(messageJson.optString("cataname"));
        messageProfile.setSid(messageJson.optString("sid"));
        messageProfile.setPid(messageJson.optString("pid"));
        MessageCategory category = new MessageCategory();
        category.setId(messageProfile.getCataid());
        category.setName(messageJson.optString("cataname"));
        messageProfile.setCategory(category);
        messageProfile.setAbname(messageJson.optString("abname"));
        return messageProfile;
    }

    /**
     * Compares Build.MANUFACTURER case-insensitively against a fixed string. The result decides
     * the "content" unwrapping above and whether PushMessageHandler sends a report.
     */
    public static boolean isHuaweiDevice() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
