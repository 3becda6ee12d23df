/*
 * Handles CLIENT_OPEN_GROUP by opening a group's topic list. When the page sends GroupInfo,
 * TopicListActivity is opened for that resource, described with the current page's viewerParams.
 * Otherwise, when a GroupId or Groupbbsid is present, GroupNavigator builds the intent from those
 * ids and sourceType. The intent variable starts as a bare TopicListActivity intent and is
 * replaced only in that second case, so when all three fields are blank the bare intent is what
 * starts.
 */
package app.webapp.protocol.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.group.ProtocolCodes;
import app.group.select.GroupNavigator;
import app.chat.mediapick.BaseProtocol;
import app.net.http2.QueryStrings;

import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_GROUP")
public class GroupProtocol extends BaseProtocol {
    public GroupProtocol(Activity context, WebClient webViewDelegate) {
        super(context, webViewDelegate);
    }

    @Override
    public void handleCall(String jsonStr) {

        if (QueryStrings.isEmpty(jsonStr)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String groupId = jsonObject.optString("GroupId");
            String bbsid = jsonObject.optString("Groupbbsid");
            // GroupInfo is itself a JSON string. If it is not valid JSON, the constructor below
            // throws and the whole call ends in the catch with nothing opened.
            String groupInfo = jsonObject.optString("GroupInfo");
            int sourceType = jsonObject.optInt("sourceType");
            String type = null;
            if (!QueryStrings.isEmpty(groupInfo)) {
                JSONObject object = new JSONObject(groupInfo);
                type = object.optString("type");
            }
            int ctype = jsonObject.optInt("ctype", 1);
            Intent intent = new Intent(getActivity(), TopicListActivity.class);
            Bundle bundle = new Bundle();
            // GroupInfo takes priority, and when it is present the ids are not used at all.
            if (!QueryStrings.isBlank(groupInfo)) {
                bundle.putString("groupInfo4Res", groupInfo);
                bundle.putInt("from", 5);
                // Without viewerParams, only groupInfo4Res and from 5 are sent.
                if (viewerParams != null) {
                    // The resource entry is a JSON snapshot of the current page's url, client
                    // toolbar flag and title, passed on as a string.
                    String resUrl = viewerParams.getUrl();
                    int showClientToolbar = viewerParams.getUseClientTool();
                    String title = viewerParams.getTitle();
                    JSONObject resourceEntry = new JSONObject();
                    resourceEntry.put("url", resUrl);
                    resourceEntry.put("showClientToolbar", showClientToolbar);
                    resourceEntry.put("title", title);
                    // The nested type maps CODE_3000 to resourceType 3 and CODE_3001 to 4. Any
                    // other type leaves resourceType unset.
                    if (ProtocolCodes.CODE_3000.equals(type)) {
                        bundle.putInt("resourceType", 3);
                    } else if (ProtocolCodes.CODE_3001.equals(type)) {
                        bundle.putInt("resourceType", 4);
                    }
                    bundle.putString("resourceEntry", resourceEntry.toString());
                    bundle.putBoolean("hideRight", true);
                }
                intent.putExtras(bundle);
            } else if (!QueryStrings.isBlank(groupId) || !QueryStrings.isBlank(bbsid)) {
                intent = GroupNavigator.createTopicListIntentWithSource(getActivity(), groupId, bbsid, null, sourceType);
            }
            getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
