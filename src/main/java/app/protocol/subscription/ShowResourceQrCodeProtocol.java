/*
 * Handles CLIENT_SHOW_RESOURCE_QR_CODE by packaging a resource from the web page as a forward
 * attachment and opening ForwardForQRCodeActivity with it. handle parses cataid and the content
 * object, and shareResource chooses a path by cataid. The paths are: a chat-course attachment from
 * buildChatAttachment, a cloud-disk file converted by DalneTiaUtils, or a table of other source
 * types whose attachment comes from AttachmentFactory. Each launch wraps the attachment list and
 * SourceData in ForwardParams with forward mode 0 and passes it in a Bundle under "forwardSource".
 * sourceType and resourceKey are instance fields overwritten on every call.
 */
package app.protocol.subscription;

import android.app.Activity;
import android.os.Bundle;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.forward.ForwardForQRCodeActivity;
import com.elnoren.mobile.forward.ForwardParams;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.ui.WebClient;
import com.google.gson.reflect.TypeToken;

import app.chat.mediapick.BaseProtocol;
import app.cloud.upload.DalneTiaUtils;
import app.forward.AttachmentFactory;
import app.net.http2.QueryStrings;
import json.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_SHOW_RESOURCE_QR_CODE")
public class ShowResourceQrCodeProtocol extends BaseProtocol {

    /**
     * Request code handed to ForwardForQRCodeActivity.start on every launch from this class.
     */
    public static final int FORWARD_REQUEST_CODE = 0xFE11;
    /**
     * Reset to 0 on each share, then set to a mapped type (3, 4, 5, 6, 16, 25 or 41) only in the
     * last branch of shareResource.
     */
    public int sourceType;
    public String resourceKey;

    public ShowResourceQrCodeProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String json) {
        if(QueryStrings.isEmpty(json))
            return;
        try {
            JSONObject obj = new JSONObject(json);
            String cataid = obj.optString("cataid");
            JSONObject content = obj.optJSONObject("content");
            // The raw payload is passed along too, because some branches store or re-parse the
            // whole message rather than just content. A payload without a content object leaves
            // content null, and the exception this raises in shareResource is caught here.
            shareResource(content, cataid, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareResource(JSONObject content, String cataid, String msg){
        // Read from content before any branch, so content must be present even on paths that never
        // use it.
        resourceKey = content.optString("");
        sourceType = 0;
        if("".equals(cataid)){
            SourceData data = new SourceData();
            // Chat-course sharing uses source type 9. The attachment built from the whole message
            // is both stored in SourceData and sent as the only list item, and the user is an
            // Account carrying only the current uid.
            data.setSourceType(9);
            data.setChatAttachment(buildChatAttachment(msg));
            Account account = new Account();
            account.setUid(AccountManager.getInstance().getAccount().getUid());
            data.setUser(account);
            ArrayList<Attachment> attList = new ArrayList<>();
            attList.add(data.getChatAttachment());

            ForwardParams params = new ForwardParams();
            params.setSourceType(data.getSourceType());
            params.setForwardMode(0);
            params.setSourceData(data);
            params.setAttachmentList(attList);
            Bundle bundle = new Bundle();
            bundle.putParcelable("forwardSource", params);
            ForwardForQRCodeActivity.start(hostActivity, bundle, FORWARD_REQUEST_CODE);
        }
        //云盘转发走资源类型
        else if("".equals(cataid)){
            // The cloud-disk path parses the whole payload as a Resource, and returns quietly when
            // that parse or the conversion to DalneTiaFile1 gives null.
            Resource res = JsonParser.getInstance().fromJson(msg, Resource.class);
            if(res == null)
                return;
            DalneTiaFile1 anotherBean = DalneTiaUtils.fromResource(res);
            if(anotherBean == null)
                return;
            SourceData data = new SourceData();
            data.setSourceType(18);
            data.setDalneTiaFile(anotherBean);
        }else{
            // Each accepted cataid maps to a fixed source type; a cataid matching none of them
            // returns without opening anything.
            if("".equals(cataid)){
                sourceType = 3;
            }else if("".equals(cataid)){
                sourceType = 4;
            }else if("".equals(cataid)){
                sourceType = 5;
            }else if("".equals(cataid)){
                sourceType = 6;
            }else if("".equals(cataid)){
                sourceType = 16;
            }else if("".equals(cataid)){
                sourceType = 25;
            }else if("".equals(cataid)){
                sourceType = 41;
            }else{
                return;
            }
            SourceData data = new SourceData();
            data.setSourceType(sourceType);
            // For the web-page type, the attachment is built from content fields: title, url,
            // logo, resContent as its text, showContent (0 if missing) and toolbarType (2 if
            // missing). The whole payload is also kept as resWebJson.
            if("".equals(cataid)){
                AttWebPage attWebPage = new AttWebPage();
                String resTitle = content.optString("resTitle");
                String resUrl = content.optString("resUrl");
                String resLogo = content.optString("resLogo");
                final int toolbarType = content.optInt("toolbarType", 2);
                int showContent = content.optInt("showContent");
                String introBefore = content.optString("resContent");
                attWebPage.setContent(introBefore);
                attWebPage.setTitle(resTitle);
                attWebPage.setLogo(resLogo);
                attWebPage.setUrl(resUrl);
                attWebPage.setShowContent(showContent);
                attWebPage.setToolbarType(toolbarType);
                data.setAttWebPage(attWebPage);
                data.setResWebJson(msg);
            }else{
                // All other mapped types keep the whole payload as subject JSON for
                // AttachmentFactory to read.
                data.setSubjectJson(msg);
            }
            Attachment attachment = AttachmentFactory.attachmentFromSource(hostActivity, data);
            // When the factory returns null, no forward screen opens.
            if(attachment == null)
                return;
            ArrayList<Attachment> attList = new ArrayList<>();
            attList.add(attachment);

            ForwardParams params = new ForwardParams();
            params.setSourceType(data.getSourceType());
            params.setForwardMode(0);
            params.setSourceData(data);
            params.setAttachmentList(attList);
            Bundle bundle = new Bundle();
            bundle.putParcelable("forwardSource", params);
            ForwardForQRCodeActivity.start(hostActivity, bundle, FORWARD_REQUEST_CODE);
        }
    }

    /**
     * Builds a type-15 attachment wrapping an AttChatCourse; the course fields are filled only
     * when cataid passes the check, otherwise an empty course is wrapped. description is converted
     * to a HashMap through Gson's TypeToken. A missing content or description object raises a
     * NullPointerException, which the JSONException catch does not cover, so it propagates up to
     * handle.
     */
    public Attachment buildChatAttachment(String msg) {
        AttChatCourse attachment = new AttChatCourse();
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String cataid = jsonObject.optString("cataid");
            JSONObject content = jsonObject.optJSONObject("content");
            JSONObject description = content.optJSONObject("description");
            Map<String, Object> descMap = (Map<String, Object>)JsonParser.getInstance().fromJson(description.toString(), new TypeToken<HashMap<String, Object>>() {}.getType());
            if ("".equals(cataid)) {
                attachment.setDescription((HashMap<String, Object>) descMap);
                attachment.setSubTitle(content.optString("subTitle"));
                attachment.setTitle(description.optString("liveTitle"));
                // Type 4 and toolbar type 2 are fixed; the title comes from description's
                // liveTitle, while subTitle and logo come from content.
                attachment.setType(4);
                attachment.setToolbarType(2);
                attachment.setLogo(content.optString("logo"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Attachment result = new Attachment();
        result.setAttachmentType(15);
        result.setAtt_chat_course(attachment);
        return result;
    }
}
