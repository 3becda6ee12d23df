/*
 * Handles CLIENT_SELECT_RES by opening the resource selector and returning what the user picks.
 * handle builds a selector intent, registers selectListener with the shared ResourceManager, then
 * starts the activity. When the selector reports a non-empty selection, the listener serializes it
 * and sends it back under CLIENT_SELECT_RES. destory clears the listener from the manager, so
 * later selections are not delivered to this protocol.
 */
package app.protocol.subscription;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.course.list.ResourceManager;
import app.net.http2.QueryStrings;
import json.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Protocol(name = "CLIENT_SELECT_RES")
public class SelectResProtocol extends BaseProtocol {
    /**
     * Registered in the ResourceManager singleton before each launch; a null or empty selection
     * sends nothing, so a cancelled pick gives the page no reply.
     */
    public ResourceManager.ResourceCallback selectListener = new ResourceManager.ResourceCallback() {
        @Override

        public void onResourcesSelected(List<Resource> selected) {
            if (selected != null && !selected.isEmpty()) {

                List<Resource> finalList = new ArrayList<>();

                finalList.addAll(selected);
                try {
                    // The selection is serialized to a JSON string and stored as a string value
                    // under selectInfo. The page therefore receives {"selectInfo":"[...]"} and
                    // must parse the inner text a second time.
                    String jsonStr = JsonParser.getInstance().toJson(finalList);
                    JSONObject obj = new JSONObject();
                    obj.put("selectInfo", jsonStr);
                    sendResult("CLIENT_SELECT_RES", obj.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    };
    /**
     * Read from the payload on each non-blank call; any non-zero value makes the selector ignore
     * empty folders.
     */
    public int ignoreEmptyFolder;

    public SelectResProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(final String json) {
        try {
            Intent intent = null;
            if (QueryStrings.isBlank(json)) {
                // A blank payload opens the plain local-select mode with no catalogue or suffix
                // filters.
                intent = ResourceSelectorFragment.createIntentWithSelectable(hostActivity, ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT.ordinal(), false);
            } else {

                List<String> cataidList = new ArrayList<>();
                List<String> suffixList = new ArrayList<>();

                JSONObject obj = new JSONObject(json);
                int enableSingleSelctedEvent = obj.optInt("enableSingleSelctedEvent", 0);
                JSONArray cataidArr = obj.optJSONArray("cataidList");
                if (cataidArr != null) {
                    for (int i = 0; i < cataidArr.length(); i++) {
                        JSONObject cataidObj = cataidArr.optJSONObject(i);
                        String cataid = cataidObj.optString("cataid");
                        // Entries failing this test are dropped. An array element that is not an
                        // object makes optJSONObject return null; the exception that follows is
                        // caught below, and the selector is not opened.
                        if (!QueryStrings.isEqual(cataid, "")) {
                            cataidList.add(cataid);
                        }
                    }
                }

                cataidList.add("");

                JSONArray suffixArr = obj.optJSONArray("suffixList");
                if (suffixArr != null) {
                    for (int i = 0; i < suffixArr.length(); i++) {
                        JSONObject suffixObj = suffixArr.optJSONObject(i);
                        String suffix = suffixObj.optString("suffix");
                        suffixList.add(suffix);
                    }
                }
                if (suffixList.size() > 0 && !cataidList.contains("")) {
                    cataidList.add("");
                }

                ignoreEmptyFolder = obj.optInt("ignoreEmptyFolder", 0);
                // Special-chapter mode receives both filter lists, the single-select flag (0 when
                // absent) and the ignore-empty-folders flag as a boolean.
                intent = ResourceSelectorFragment.createIntentWithLists(hostActivity, ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(), false, cataidList, suffixList, enableSingleSelctedEvent, ignoreEmptyFolder != 0);
            }
            // Set before the selector starts, so the callback is in place for any selection it
            // reports.
            ResourceManager.getInstance().setSelectListener(selectListener);
            hostActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destory() {
        // Clearing both the field and the manager's reference leaves a selector that is still open
        // with no callback to report to.
        selectListener = null;
        ResourceManager.getInstance().setSelectListener((ResourceManager.ResourceCallback) null);
        super.destory();
    }
}
