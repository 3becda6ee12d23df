/*
 * Handles a web-page request to publish a resource. execute parses the JSON payload, and when the
 * catalog id matches CATALOG_ID_PUBLISH and the target type is 0, it wraps one attachment and one
 * group into forward parameters and opens CreateTopicActivityNew for a result. The parsed group
 * and the tip messages are kept in fields. onActivityResult later uses them to toast the error
 * text, or, through showResultAndReply, to show a success dialog and post a result of 1 back to
 * the page. Each execute call rewrites these fields, so a result is answered with the values of
 * the latest request.
 */
package app.protocol.webapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardParams;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.CreateTopicActivityNew;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import json.JsonParser;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.forward.AttachmentFactory;
import app.group.select.GroupNavigator;
import app.chat.mediapick.BaseProtocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**资源发布
 * {
 * "cataid": "100000001",
 * "target": {
 * "type": 0,   0 为直接分享
 * "targetInfo": 群组信息 json,
 * "tipMsg": {
 * "errMsg": 错误提示,
 * "sucMsg": 成功的提示
 * }
 * }
 * }
 */
@Protocol(name = "CLIENT_RES_PUBLISH")
public class ClientResPublishProtocol extends BaseProtocol {

    public static final String CATALOG_ID_PUBLISH = "100000001";
    public static final int REQUEST_CODE_CREATE_TOPIC = 0xF586;

    /**
     * Bound to the main looper, so the reply to the page is queued on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by execute from targetInfo and read only later, when the user taps the dialog's confirm
     * button.
     */
    public Group selectedGroup;
    public int sourceType;
    public String successMsg;
    public String errorMsg;

    public ClientResPublishProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String json) {
        if (StringUtils3.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jobRoot = new JSONObject(json);
            String cataId = jobRoot.optString("cataid");
            JSONObject jobTarget = jobRoot.optJSONObject("target");
            // Without a target object, jobTarget is null and the exception raised here ends
            // execution in the catch block, so no screen opens.
            int isDirect = jobTarget.optInt("type");
            JSONObject jobTip = jobTarget.optJSONObject("tipMsg");
            // Cleared first so messages from an earlier request do not carry over when tipMsg is
            // absent.
            successMsg = null;
            errorMsg = null;
            if (jobTip != null) {
                successMsg = jobTip.optString("sucMsg");
                errorMsg = jobTip.optString("errMsg");
            }
            // Stays 0 for any other catalog id, in which case nothing further happens; cataid
            // "100000001" sets it to 3.
            sourceType = 0;
            if (CATALOG_ID_PUBLISH.equals(cataId)) {
                sourceType = 3;
                // The attachment is built from the whole payload string, not from the target
                // object alone.
                Attachment attachment = AttachmentFactory.attachmentFromJson(json, sourceType);
                if (isDirect == 0) {
                    String targetInfo = jobTarget.optString("targetInfo");
                    selectedGroup = JsonParser.getInstance().fromJson(targetInfo, Group.class);
                    List<Attachment> attachments = new ArrayList<>();
                    attachments.add(attachment);
                    ArrayList<Group> selecteGroups = new ArrayList<>();
                    selecteGroups.add(selectedGroup);
                    SourceData sourceData = new SourceData();
                    sourceData.setSubjectJson(json);
                    sourceData.setSourceType(sourceType);
                    ForwardParams forwardParams = new ForwardParams();
                    forwardParams.setAttachmentList(new ArrayList<>(attachments));
                    forwardParams.setForwardMode(0);
                    forwardParams.setSourceType(sourceType);
                    forwardParams.setSourceData(sourceData);
                    Intent intent = new Intent(activity, CreateTopicActivityNew.class);    //发布话题的界面
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("forwardParams", forwardParams);
                    bundle.putParcelableArrayList("selectedGroups", selecteGroups);
                    bundle.putInt("from", 3);
                    intent.putExtra("args", bundle);
                    // The request code lets onActivityResult below pick out this screen's result
                    // from others.
                    getHostFragment().startActivityForResult(intent, REQUEST_CODE_CREATE_TOPIC);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without a data intent are ignored, so the page receives no
        // reply in those cases.
        if (requestCode == REQUEST_CODE_CREATE_TOPIC && resultCode == Activity.RESULT_OK && data != null) {
            String forwardFlag = data.getStringExtra("success");
            // A non-empty "success" extra marks a completed forward; an empty or missing one takes
            // the toast branch.
            if (!StringUtils3.isEmpty(forwardFlag)) {   //转发成功
                showResultAndReply();   //转发成功，弹窗
            } else {    //转发失败
                // errorMsg may be null when tipMsg was absent in this call.
                ToastUtils2.showMessage(activity, errorMsg);
            }
        }
    }

    private void showResultAndReply() {
        // With no success message, no dialog appears, but the result of 1 is still sent below.
        if (!StringUtils3.isEmpty(successMsg)) {
            CustomerDialog customerDialog = new CustomerDialog(activity);
            customerDialog.setTitleText("提示");
            customerDialog.setMessageText(successMsg);
            customerDialog.setConfirmButton("去看看", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    publishResource();      //去群组讨论
                }
            });
            customerDialog.setCancelButton(activity.getString(R.string.dialog_btn_add_group_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            customerDialog.show();
        }
        // The page receives {"result":1} whether or not the dialog appeared, and the send is
        // queued rather than run inline.
        final JSONObject result = new JSONObject();
        try {
            result.put("result", 1);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sendResult(protocolName, result.toString());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void publishResource() {
        // Opens the group parsed by the most recent execute call, which may differ if a newer
        // request ran meanwhile.
        GroupNavigator.openTopicListForGroup(getContext(), selectedGroup);
    }
}
