/*
 * Handles a web-page call that opens TopicListInFolderActivity for one topic folder, using bbsid,
 * name and folder_uuid read from a JSON string. The parsed values are packed into a Group and a
 * TopicFolder. The folder is sent both on its own and as a one-element list, and the screen is
 * started for a result under FOLDER_REQUEST_CODE. When that screen returns RESULT_OK, the hosting
 * activity reports RESULT_OK to its own caller and finishes.
 */
package app.webapp.protocol.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.ui.TopicListInFolderActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.net.http2.QueryStrings;

import java.util.ArrayList;

import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_TOPIC_FOLDER")
public class TopicFolderProtocol extends BaseProtocol {
    public static final int FOLDER_REQUEST_CODE = 0x00000FE4;
    /**
     * The list is a field; each call empties it first, so only the folder being opened is
     * passed.
     */
    public ArrayList<TopicFolder> folders = new ArrayList<>();

    public TopicFolderProtocol(Activity context, WebClient webViewDelegate) {
        super(context, webViewDelegate);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, or a cancelled result, leave the host activity open, and only the
        // base class handling runs.
        if (requestCode == FOLDER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    public void handleCall(String params) {

        // Empty input returns without starting anything, while malformed JSON is only logged by
        // the catch below.
        if (QueryStrings.isEmpty(params)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            // optString returns an empty string for a missing key, so absent fields give empty
            // values rather than an exception.
            String bbsid = jsonObject.optString("bbsid");
            String groupName = jsonObject.optString("name");
            String uuid = jsonObject.optString("folder_uuid");
            Intent intent = new Intent(getActivity(), TopicListInFolderActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("group_choiceModel", false);

            Group group = new Group();
            group.setName(groupName);
            group.setBbsid(bbsid);
            bundle.putParcelable("groupInfo", group);
            TopicFolder folder = new TopicFolder();
            folder.setFolder_uuid(uuid);
            bundle.putParcelable("folder", folder);
            folders.clear();
            folders.add(folder);
            bundle.putParcelableArrayList("folderlist", folders);
            intent.putExtras(bundle);
            startForResult(intent, FOLDER_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
