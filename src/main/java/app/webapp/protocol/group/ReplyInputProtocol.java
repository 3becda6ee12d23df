/*
 * Handles a web page's request to open the native topic-reply editor, then reports the editor's
 * outcome back to the page. execute passes the JSON parameter to openReplyEditor, which checks the
 * group, topic, reply and level fields, builds a Topic from the parsed TopicBody and starts
 * TopicReplyEditorActivity for a result. The topic and parentReply fields carry the request over
 * to onActivityResult, which echoes their ids with the editor's result JSON. Both fields are
 * cleared at the start of every request.
 */
package app.webapp.protocol.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.TopicReplyEditorActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.net.http2.StringUtils3;
import json.JsonParser;

import org.json.JSONObject;

@Protocol(name = "CLIENT_TRIGGER_REPLY_INPUT")
public class ReplyInputProtocol extends BaseProtocol {
    /**
     * onActivityResult compares against this code to pick out the reply editor's result; 0xFFEE is
     * 65518.
     */
    public static final int REPLY_REQUEST_CODE = 0xFFEE;      //回复编辑请求码

    /**
     * openReplyEditor does nothing unless protocolName equals this value.
     */
    public static final String PROTOCOL = "CLIENT_TRIGGER_REPLY_INPUT";

    /**
     * Set only just before the editor is launched; onActivityResult reports nothing while it is
     * null.
     */
    public Topic topic;
    /**
     * Left null for a reply to the topic itself; onActivityResult adds replyID only when it is
     * set.
     */
    public TopicReply parentReply;

    public ReplyInputProtocol(Activity host, WebClient webClient) {
        super(host, webClient);
    }

    /**
     * Copies the display fields of the parsed body into a Topic and keeps the body itself as well;
     * uuid is always "0", whatever the body holds.
     */
    private Topic toTopic(TopicBody body) {
        Topic topic = new Topic();
        topic.setTopicBody(body);
        topic.setChoice(body.getChoice());
        topic.setContent(body.getText_content());
        topic.setContent_imgs(body.getImg_data());
        topic.setCreaterId(body.getCreaterId());
        topic.setCreaterName(body.getCreaterName());
        topic.setCreate_time(body.getCreate_time());
        topic.setId(body.getId());
        topic.setIsPraise(body.getIsPraise());
        topic.setPhoto(body.getPhoto());
        topic.setPraise_count(body.getPraise_count());
        topic.setReply_count(body.getReply_count());
        topic.setTitle(body.getTitle());
        topic.setTop(body.getTop());
        topic.setCreaterFacility(body.getCreaterFacility());
        topic.setIsRepost(body.getIsRepost());
        topic.setType(body.getType());
        topic.setAttachment(body.getAttachment());
        topic.setUuid("0");
        return topic;
    }

    private void openReplyEditor(String jsonParams) {
        // Cleared first so that a rejected or failed request cannot report with a previous
        // request's topic.
        topic = null;
        parentReply = null;
        if (StringUtils3.isEmpty(jsonParams)) {
            return;
        }
        if (PROTOCOL.equals(protocolName)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonParams);
                // optInt yields 0 when the key is missing, so inputType, replyLevel and imageWidth
                // default to 0.
                int inputType = jsonObject.optInt("inputType");
                String _groupId = jsonObject.optString("groupId");
                if (StringUtils3.isEmpty(_groupId)) {
                    // A missing groupId becomes "0", which the check below treats as "no group".
                    _groupId = "0";
                }
                Group group = new Group();
                group.setId(_groupId);

                TopicBody topicBody = null;
                JSONObject jsonTopic = jsonObject.optJSONObject("topicInfo");
                if (jsonTopic != null) {
                    String jsonInfo = jsonTopic.toString();
                    topicBody = JsonParser.getInstance().fromJson(jsonInfo, TopicBody.class);
                }
                if (topicBody == null) {
                    // A missing or unparseable topicInfo becomes a body with id 0, which also
                    // counts as "no topic".
                    topicBody = new TopicBody();
                    topicBody.setId(0L);
                }

                JSONObject jsonReply = jsonObject.optJSONObject("replyInfo");
                if (jsonReply != null) {
                    String jsonReplyInfo = jsonReply.toString();
                    parentReply = JsonParser.getInstance().fromJson(jsonReplyInfo, TopicReply.class);
                }
                int replyLevel = jsonObject.optInt("replyLevel");
                int imageWidth = jsonObject.optInt("imageWidth");
                String flagInfo = jsonObject.optString("flagInfo");

                // Without flagInfo, both a real group and a real topic are required: groupId "12"
                // with topic id 0 and an empty flagInfo returns here without opening the editor.
                if (("0".equals(group.getId())
                        || topicBody.getId() == 0) && StringUtils3.isEmpty(flagInfo)) {
                    return;
                }

                // Level 0 is a reply to the topic, so a real parent reply must not be sent with
                // it.
                if (replyLevel == 0 && !(parentReply == null || parentReply.getId() == 0)) {
                    return;
                }
                // Any non-zero level needs a parent reply with a non-zero id. If this returns,
                // parentReply stays set but topic stays null, so nothing is reported later.
                if (replyLevel != 0 && (parentReply == null || parentReply.getId() == 0)) {
                    return;
                }
                // Reached with level 0 and replyInfo {"id":0}: that placeholder is dropped so the
                // editor gets no parent.
                if (parentReply != null && parentReply.getId() == 0) {
                    parentReply = null;
                }

                Intent intent = new Intent(activity, TopicReplyEditorActivity.class);
                Bundle bundle = new Bundle();
                // topic is assigned only once every check has passed.
                topic = toTopic(topicBody);
                bundle.putInt("inputType", inputType);
                bundle.putParcelable("group", group);
                bundle.putParcelable("topic", topic);
                bundle.putParcelable("parentReply", parentReply);
                bundle.putInt("resultImageWidth", imageWidth);
                bundle.putString("flagInfo", flagInfo);
                // The editor receives all its arguments inside the single "args" bundle.
                intent.putExtra("args", bundle);
                getHost().startActivityForResult(intent, REPLY_REQUEST_CODE);
                if (getHost().getActivity() != null) {
                    // Passing 0 for both animations opens the editor without a transition.
                    getHost().getActivity().overridePendingTransition(0, 0);
                }
            } catch (Exception e) {
                // Any parse or launch failure is only logged; the editor is not opened, and topic
                // stays null unless the launch call itself failed.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void execute(String param) {
        openReplyEditor(param);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result carrying this protocol's request code is handled.
        if (requestCode == REPLY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Bundle bundle = data.getBundleExtra("args");
                if (bundle != null) {
                    int resultStatus = bundle.getInt("resultStatus");
                    String jsonResult = bundle.getString("resultJson");
                    // resultStatus 1 is the only status reported; a null topic means this instance
                    // launched no editor.
                    if (resultStatus == 1 && topic != null) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("topicId", topic.getId());
                            if (parentReply != null) {
                                jsonObject.put("replyID", parentReply.getId());
                            }
                            jsonObject.put("jsonResult", jsonResult);
                            // The page receives topicId, replyID when replying to a reply, and the
                            // editor's raw result JSON.
                            webClient.sendProtocolResult("CLIENT_TRIGGER_REPLY_INPUT", jsonObject.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

}
