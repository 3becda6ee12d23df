/*
 * Forwards content from a web page into the app's forward flow. execute reads cataid, content and
 * attachmentType from the JSON param. A non-empty cataid goes to handleSubject, which builds a
 * SourceData for that cataid and starts AttachmentFactory.forward with REQUEST_CODE_FORWARD.
 * Otherwise attachmentType 49 forwards an image, using a locally saved copy or downloading one
 * first. onActivityResult turns the return from the forward screen into a CLIENT_TRANSFER_INFO
 * reply to the page, and handleSubject records aid and sourceType in public fields as it runs.
 */
package app.protocol.subscription;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.ui.WebClient;

import app.cloud.upload.DalneTiaUtils;
import app.forward.AttachmentFactory;
import app.common.storage.PathUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import json.JsonParser;
import app.chat.mediapick.BaseProtocol;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.reflect.TypeToken;

@Protocol(name = "CLIENT_TRANSFER_INFO")
public class TransferInfoAction extends BaseProtocol {
    /**
     * onActivityResult compares against this code to recognise the return from forwards that
     * handleSubject starts.
     */
    public static final int REQUEST_CODE_FORWARD = 0xFE11;

    /**
     * Overwritten with content.aid on every handleSubject call.
     */
    public String aid;
    /**
     * Reset to 0 on each handleSubject call; only the general cataid mapping sets another value,
     * so the 100000022 and 100000019 paths leave it at 0.
     */
    public int sourceType;

    public TransferInfoAction(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String param) {
        // A blank param does nothing, and the page gets no reply.
        if (StringUtils3.isBlank(param)) {
            return;
        }

        try {
            JSONObject object = new JSONObject(param);
            String cataid = object.optString("cataid");
            JSONObject contentObject = object.optJSONObject("content");
            // -1 marks a missing attachmentType. A non-empty cataid takes priority, so
            // attachmentType is looked at only when cataid is empty.
            int attachmentType = object.optInt("attachmentType", -1);
            if (!StringUtils3.isEmpty(cataid)) {
                handleSubject(contentObject, cataid, param);
            } else {
                if (attachmentType != -1) {
                    handleImageType(attachmentType, contentObject, param);
                }
            }
        } catch (Exception e) {
            // Malformed JSON or a failure inside the handlers is only logged.
            e.printStackTrace();
        }
    }

    private void handleImageType(int attachmentType, JSONObject contentObject, String param) {
        if(contentObject==null){
            return;
        }
        // Only type 49 is handled, and only when content carries a non-empty imageUrl; any other
        // type returns with nothing done.
        switch (attachmentType) {
            case 49:
                String imageUrl = contentObject.optString("imageUrl");
                if (StringUtils3.isEmpty(imageUrl)) {
                    return;
                }
                loadImage(imageUrl);
                break;
        }
    }

    private void handleSubject(JSONObject contentObject, String cataid, String param) {
        // Read with optString, so a missing aid becomes an empty string.
        aid = contentObject.optString("aid");
        sourceType = 0;
        // Cataid 100000022 is forwarded as a chat course attachment with source type 9. It is
        // tagged with a new Account that carries only the current uid.
        if ("100000022".equals(cataid)) {
            SourceData source = new SourceData();
            source.setSourceType(9);
            source.setChatAttachment(toChatCourseAttachment(param));
            Account account = new Account();
            account.setUid(AccountManager.getInstance().getAccount().getUid());
            source.setUser(account);
            AttachmentFactory.forward(getFragment(), source, REQUEST_CODE_FORWARD);
            return;
        }

        // Cataid 100000019 is converted to a cloud file via DalneTiaUtils and forwarded with
        // source type 18; a null Resource or a null conversion ends silently.
        if ("100000019".equals(cataid)) {
            Resource resource = JsonParser.getParser().fromJson(param, Resource.class);
            if (resource == null) {
                return;
            }
            DalneTiaFile1 small = DalneTiaUtils.fromResource(resource);
            if (small==null) {
                return;
            }

            SourceData source = new SourceData();
            source.setSourceType(18);
            source.setDalneTiaFile(small);
            AttachmentFactory.forward(getFragment(), source, REQUEST_CODE_FORWARD);
            return;
        }

        // The remaining cataids map to fixed source types, for example 100000005 gives 4 and
        // 100000026 gives 41. An unlisted cataid returns without forwarding.
        if ("100000001".equals(cataid)) {
            sourceType = 3;
        } else if ("100000005".equals(cataid)) {
            sourceType = 4;
        } else if ("100000008".equals(cataid)) {
            sourceType = 5;
        } else if ("100000006".equals(cataid)) {
            sourceType = 6;
        } else if ("100000018".equals(cataid)) {
            sourceType = 16;
        } else if ("100000015".equals(cataid)) {
            sourceType = 25;
        } else if ("100000026".equals(cataid)) {
            sourceType = 41;
        } else {
            return;
        }


        SourceData source = new SourceData();
        source.setSourceType(sourceType);
        // For 100000015 the content fields are copied into an AttWebPage. Missing keys fall back
        // to empty strings, toolbarType 2, showContent 0 and resType 0, and the raw param goes
        // along as resWebJson. Every other mapped cataid sends the raw param as subjectJson.
        if ("100000015".equals(cataid)) {
            AttWebPage webPage = new AttWebPage();
            String resTitle = contentObject.optString("resTitle");
            String resUrl = contentObject.optString("resUrl");
            String resLogo = contentObject.optString("resLogo");
            int toolbarType = contentObject.optInt("toolbarType", 2);
            int showContent = contentObject.optInt("showContent");
            String resContent = contentObject.optString("resContent");
            int resType = contentObject.optInt("resType", 0);
            webPage.setContent(resContent);
            webPage.setResType(resType);
            webPage.setTitle(resTitle);
            webPage.setLogo(resLogo);
            webPage.setUrl(resUrl);
            webPage.setShowContent(showContent);
            webPage.setToolbarType(toolbarType);
            source.setAttWebPage(webPage);
            source.setResWebJson(param);
        } else {
            source.setSubjectJson(param);
        }
        AttachmentFactory.forward(getFragment(), source, REQUEST_CODE_FORWARD);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The page gets a reply only for REQUEST_CODE_FORWARD. RESULT_OK gives result 1 and any
        // other code gives 0. aid and target are added only when the returned extras have target
        // "shufang", so OK with aid "7" replies with result 1, aid "7" and target "shufang".
        if (requestCode == REQUEST_CODE_FORWARD) {
            try {
                JSONObject resultObject = new JSONObject();
                if (resultCode == Activity.RESULT_OK) {
                    resultObject.put("result", 1);
                    if (data != null && data.getExtras() != null) {
                        Bundle extras = data.getExtras();
                        String target = extras.getString("target");
                        if (!StringUtils3.isEmpty(target)) {
                            if (StringUtils3.isEqual(target, "shufang")) {
                                resultObject.put("aid", extras.getString("aid"));
                                resultObject.put("target", target);
                            }
                        }
                    }
                } else {
                    resultObject.put("result", 0);
                }
                client.sendResult("CLIENT_TRANSFER_INFO", resultObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadImage(final String imageUrl) {
        // PathUtils maps the URL to a local path. If that path is empty or has no file, Glide
        // downloads the bitmap, saves it there and then forwards it; otherwise the saved file is
        // forwarded at once without showing the indicator.
        final String imageSavePath = PathUtils.getImagePath(imageUrl);
        if (StringUtils3.isEmpty(imageSavePath) || !new File(imageSavePath).exists()) {
            Glide.with(activity).asBitmap().load(imageUrl).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onLoadStarted(Drawable drawable) {
                    // Each Glide callback returns early once the activity is closing, without
                    // touching the indicator, storage or the forward flow.
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    client.showLoading();
                }

                @Override
                public void onLoadFailed(@Nullable Drawable drawable) {
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    // A failed download only hides the indicator; nothing is forwarded and the
                    // page gets no reply.
                    client.hideLoading();
                }

                @Override
                public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    client.hideLoading();
                    // The bitmap is written before forwarding, so the forward carries a local path
                    // along with the URL.
                    ImageLoader2.saveBitmap(resource, imageSavePath);
                    forwardImage(imageSavePath, imageUrl);
                }
            });
        } else {
            forwardImage(imageSavePath, imageUrl);
        }
    }

    private void forwardImage(String imagePath, String imageUrl) {
        // Wraps exactly one picture, holding both its local path and its original URL, in a
        // SourceData for the activity-based forward.
        List<ForwardPictureInfo> pictureInfos = new ArrayList<>();
        ForwardPictureInfo pictureInfo = new ForwardPictureInfo();
        pictureInfo.setLocalPath(imagePath);
        pictureInfo.setImgUrl(imageUrl);
        pictureInfos.add(pictureInfo);
        SourceData sourceData = new SourceData();
        sourceData.setPictureInfoList(pictureInfos);
        AttachmentFactory.forward(activity, 2, sourceData, null, 0);
    }


    /**
     * Always returns an attachment of type 15 wrapping an AttChatCourse. The course fields are
     * filled only when cataid is 100000022. If content or description is missing or the JSON is
     * bad, the exception is logged and the AttChatCourse is returned with no fields set.
     */
    public Attachment toChatCourseAttachment(String param) {
        AttChatCourse attChatCourse = new AttChatCourse();
        try {
            JSONObject object = new JSONObject(param);
            String cataid = object.optString("cataid");
            JSONObject content = object.optJSONObject("content");
            JSONObject description = content.optJSONObject("description");
            String descriptionStr = description.toString();
            // description is turned into a generic map through a Gson TypeToken so it can be
            // stored as a HashMap. The title comes from description.liveTitle, while subTitle and
            // logo come from content.
            Map<String, Object> map = JsonParser.getParser().fromJson(descriptionStr, new TypeToken<HashMap<String, Object>>() {
            }.getType());

            if ("100000022".equals(cataid)) {
                attChatCourse.setDescription((HashMap) map);
                attChatCourse.setSubTitle(content.optString("subTitle"));
                attChatCourse.setTitle(description.optString("liveTitle"));
                attChatCourse.setType(4);
                attChatCourse.setToolbarType(2);
                attChatCourse.setLogo(content.optString("logo"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Attachment attachment = new Attachment();
        attachment.setAttachmentType(15);
        attachment.setAtt_chat_course(attChatCourse);
        return attachment;
    }
}
