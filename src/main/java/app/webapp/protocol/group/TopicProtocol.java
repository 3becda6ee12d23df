/*
 * Handles CLIENT_OPEN_TOPIC by opening TopicBodyActivity for one topic through the hosting
 * fragment. An args Bundle carries the group ids, the topic id and a "from" code derived from
 * source. For source 100, it also attaches class details from the optional classInfo object
 * through parseClassInfo. When the topic screen returns OK with canRefresh set, onActivityResult
 * sends CLIENT_REFRESH_EVENT to the web page.
 */
package app.webapp.protocol.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.group.select.TopicManager;
import app.chat.mediapick.BaseProtocol;
import app.net.http2.QueryStrings;

import org.json.JSONObject;

@Protocol(name ="CLIENT_OPEN_TOPIC")
public class TopicProtocol extends BaseProtocol {
   public static final int TOPIC_REQUEST_CODE = 0x0000FF99;
    public TopicProtocol(Activity context, WebClient webViewDelegate) {
        super(context, webViewDelegate);
    }

    @Override
    public void handleCall(String params) {
        if(QueryStrings.isEmpty(params)){
           return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            String groupId = jsonObject.optString("GroupId");
            String bbsid = jsonObject.optString("Groupbbsid");
            // A missing or non-numeric TopicId reads as 0, and missing string keys read as empty
            // strings.
            long topicId = jsonObject.optLong("TopicId");
            int source = jsonObject.optInt("source");
            String uuid = jsonObject.optString("uuid");

            Topic topic = new Topic();
            topic.setId(topicId);
            Group group= new Group();
            group.setId(groupId);
            group.setBbsid(bbsid);
            TopicArgsBean topicArgsBean = new TopicArgsBean(group, topic, 4);
            if (source == 2){
                topicArgsBean.setFrom(8);
            }
            TopicManager.getInstance().createTopicIntent(getActivity(), topicArgsBean);
            Intent intent = new Intent(context, TopicBodyActivity.class);
            Bundle args = new Bundle();
            // source maps to from as follows: 2 gives 8, 1 gives 4, 100 gives 2, and anything else
            // gives 4, including a missing key read as 0.
            if (source == 2){
                args.putInt("from",8);
            }else if (source == 1){
                args.putInt("from",4);
            } else if (source == 100) {
                args.putInt("from", 2);
                    // For example, source 100 with classInfo {"classId":"7","role":1} sends from 2
                    // plus a CourseGroupClassItem with classId "7" and rule 1. Without a classInfo
                    // object, only from 2 is sent.
                    CourseGroupClassItem courseGroupClassInfo = parseClassInfo(jsonObject);
                if (courseGroupClassInfo != null) {
                    args.putParcelable("courseGroupClassInfo", courseGroupClassInfo);
                }
            } else {
                args.putInt("from",4);
            }
            args.putString("groupId", groupId);
            args.putString("groupBBSId", bbsid);
            args.putLong("topicId", topicId);
            // uuid is added only when non-empty, so the topic screen never gets an empty uuid key
            // from this path.
            if (!TextUtils.isEmpty(uuid)) {
                args.putString("uuid", uuid);
            }
            intent.putExtra("args", args);
            // The activity is started from the fragment with TOPIC_REQUEST_CODE, the same code
            // onActivityResult below checks.
            getFragment().startActivityForResult(intent, TOPIC_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private CourseGroupClassItem parseClassInfo(JSONObject json) {
        // optJSONObject returns null when classInfo is absent or is not an object, which makes
        // this method return null.
        JSONObject jsonObject = json.optJSONObject("classInfo");
        if (jsonObject != null) {
            CourseGroupClassItem courseGroupClassInfo = new CourseGroupClassItem();
            courseGroupClassInfo.setClassId(jsonObject.optString("classId"));
            courseGroupClassInfo.setChatId(jsonObject.optString("classChatid"));
            courseGroupClassInfo.setClassBbsid(jsonObject.optString("classBbsid"));
            courseGroupClassInfo.setCourseId(jsonObject.optString("courseId"));
            // The JSON key "role" feeds setRule, and className fills both name and bName.
            courseGroupClassInfo.setRule(jsonObject.optInt("role"));
            courseGroupClassInfo.setName(jsonObject.optString("className"));
            courseGroupClassInfo.setbName(jsonObject.optString("className"));
            return courseGroupClassInfo;
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four conditions are required. A missing data intent or a false canRefresh means no
        // refresh event is sent.
        if (resultCode == Activity.RESULT_OK && requestCode == TOPIC_REQUEST_CODE &&
                data != null && data.getBooleanExtra("canRefresh",false)){
            webClient.dispatchEvent("CLIENT_REFRESH_EVENT");
        }
    }

}
