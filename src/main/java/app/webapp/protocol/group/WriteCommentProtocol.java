/*
 * Handles CLIENT_WRITE_COMMENT by opening TopicVideoEditorActivity through the host fragment. It
 * writes a new comment, or edits an existing one when the call includes a "comment" object. The
 * editor receives a Group whose id is this instance's randomId and whose bbsid comes from the
 * call. When the editor returns RESULT_OK for REQUEST_WRITE_COMMENT, onActivityResult sends
 * {"operateType": ..., "data": reply text} to the page's callback. operateType is kept from the
 * call until the result arrives.
 */
package app.webapp.protocol.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.TopicVideoEditorActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.net.http2.StringUtils3;
import app.user.profile.UserNameChecker;
import json.JsonParser;
import app.chat.mediapick.BaseProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

@Protocol(name = "CLIENT_WRITE_COMMENT")
public class WriteCommentProtocol extends BaseProtocol {
    /**
     * Request code passed to startActivityForResult and checked again in onActivityResult.
     */
    public final static int REQUEST_WRITE_COMMENT = 65417;
    /**
     * Static, so it is shared by every instance. When a result arrives, it holds the operateType
     * from the latest handleCall of any instance.
     */
    public static String operateType = "";
    /**
     * Drawn once per instance from a time-seeded Random, so every editor opened by the same
     * instance gets the same Group id.
     */
    public long randomId;

    public WriteCommentProtocol(Activity activity, WebClient wc) {
        super(activity, wc);
        randomId = new Random(System.currentTimeMillis()).nextLong();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes, cancellations and null intents are all ignored.
        if (resultCode != Activity.RESULT_OK ||
                requestCode != REQUEST_WRITE_COMMENT || data == null) {
            return;
        }
        Bundle resultBundle = data.getBundleExtra("args");
        if (resultBundle != null) {

            // A missing reply key gives "", and an empty reply sends nothing to the page.
            String replyText = resultBundle.getString("reply", "");

            if (TextUtils.isEmpty(replyText)) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("operateType", operateType);
                jsonObject.put("data", replyText);

                webClient.javascript(callbackName, jsonObject.toString());
            } catch (Exception e) {

                e.printStackTrace();
            }

        }
    }

    @Override
    public void handleCall(String params) {

        if (StringUtils3.isEmpty(params)) {
            return;
        }

        try {
            // If UserNameChecker reports the user name as incomplete, the call stops before the
            // editor opens.
            if (!UserNameChecker.requireCompleteUserName(activity, false)) {
                return;
            }
            JSONObject jsonObject = new JSONObject(params);
            int inputType = jsonObject.optInt("inputType");//键盘类型
            String bbsId = jsonObject.optString("bbsid");
            String hintText = jsonObject.optString("hintText");
            String dataUUid = jsonObject.optString("dataUuid");
            jsonObject.optString("type");
            String replyUuid = jsonObject.optString("replyUuid");
            // Saved in the static field so that onActivityResult can echo it back.
            operateType = jsonObject.optString("operateType");
            JSONObject comment = jsonObject.optJSONObject("comment");
            Group group = new Group();
            group.setId(randomId + "");
            group.setBbsid(bbsId);
            Intent intent = new Intent(activity, TopicVideoEditorActivity.class);
            Bundle bdl = new Bundle();
            bdl.putInt("from", 1);
            bdl.putInt("commentType", 1);
            bdl.putInt("inputType", inputType);
            bdl.putParcelable("group", group);
            bdl.putString("dataUuid", dataUUid);
            bdl.putString("replyUuid", replyUuid);
            bdl.putString("hintText", hintText);
            bdl.putInt("canChooseOriginalImg", 1);

            // Edit mode copies the given content, images and attachments into a TopicReply passed
            // as "editReply", and passes the comment's uuid as "updateUUID".
            if (comment != null) {
                String content = comment.optString("content");
                comment.optString("contentImgs");
                String uuidData = comment.optString("uuid");//编辑评论的uuid
                String creatorName = comment.optString("creatorName");
                JSONArray imgsArray = comment.optJSONArray("imgsArray");
                TopicReply mTopicReply = new TopicReply();
                mTopicReply.setCreater_name(creatorName);
                // Empty content leaves the reply's content unset.
                if (!TextUtils.isEmpty(content)) {
                    mTopicReply.setContent(content);
                }
                // Empty image URLs are skipped; for example, ["u1","","u2"] yields two TopicImage
                // entries.
                if (imgsArray != null && imgsArray.length() > 0) {
                    List<TopicImage> images = new ArrayList<>();
                    for (int i = 0; i < imgsArray.length(); i++) {
                        String imageUrl = imgsArray.optString(i);
                        if (!TextUtils.isEmpty(imageUrl)) {
                            TopicImage imge = new TopicImage();
                            imge.setImgUrl(imageUrl);
                            images.add(imge);
                        }
                    }
                    mTopicReply.setImg_data(images);
                }
                // "attachment" is a string that holds a JSON array, not an array itself, and each
                // element is parsed into an Attachment. A string that is not an array, or an
                // element that is not an object, throws; the catch prints it and the editor never
                // opens. "[]" sets an empty attachment list.
                String attachmentStr = comment.optString("attachment");
                if (!TextUtils.isEmpty(attachmentStr)) {
                    JSONArray array = new JSONArray(attachmentStr);
                    List<Attachment> attachmentList = new ArrayList<>();
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject attachmentjson = array.getJSONObject(i);
                            Attachment attachment = JsonParser.getInstance().fromJson(attachmentjson.toString(), Attachment.class);
                            attachmentList.add(attachment);
                        }
                    }

                    mTopicReply.setAttachment(attachmentList);
                }
                bdl.putString("updateUUID", uuidData);
                bdl.putParcelable("editReply", mTopicReply);
            }
            intent.putExtra("args", bdl);
            // Started through getHostFragment() with REQUEST_WRITE_COMMENT, which onActivityResult
            // checks.
            getHostFragment().startActivityForResult(intent, REQUEST_WRITE_COMMENT);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
