/*
 * Handles the web page's CLIENT_ADDTO_GROUP call by joining the user to the group described in the
 * call and reporting the outcome back to the page. handleCall parses the "groupInfo" JSON string
 * into a Group and stores it in the group field. joinGroup then hands that group to a GroupJoiner,
 * which shows a join popup over the activity. When the join finishes, either listener path hides
 * the web loading indicator and calls sendJoinResult, which posts a JSON result to the page's
 * callback. handleCall also registers groupListener on the shared GroupSelectorHelper singleton,
 * and destory clears that singleton's callbacks.
 */
package app.webapp.protocol.group;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.fanzhou.ui.WebClient;

import topic.body.GroupJoiner;
import topic.body.JoinGroupPopup;
import app.group.select.GroupSelectorHelper;
import app.net.http2.StringUtils3;
import json.JsonParser;
import app.chat.mediapick.BaseProtocol;

import java.util.List;

import org.json.JSONObject;

@Protocol(name = "CLIENT_ADDTO_GROUP")
public class AddToGroupProtocol extends BaseProtocol {
    /**
     * Request code passed to GroupJoiner.create together with the loader manager.
     */
    public final static int REQUEST_ADD_GROUP = 65365;
    /**
     * Taken from the host activity's support loader manager in the constructor and handed to
     * GroupJoiner.
     */
    public LoaderManager loaderManager;


    /**
     * Group parsed by the latest handleCall. The join listeners read this field when they report,
     * so a later call changes the group that a pending join reports on.
     */
    public Group group;
    /**
     * Selection callback that handleCall registers on GroupSelectorHelper. Both methods look only
     * at the first group of a non-empty list.
     */
    public GroupSelectorHelper.GroupSelectionCallback groupListener = new GroupSelectorHelper.GroupSelectionCallback() {


        @Override
        public void onGroupsSelected(List<Group> list) {
            if (!list.isEmpty()) {
                Group group = list.get(0);
                if (group.getIsFolder() == 1) {
                    group.getId();
                }
            }
        }


        @Override
        public void onSelectionResult(List<Group> grouplist, List<Topic> topicList, List<TopicFolder> folderList, List<Group> errorList) {
            if (!grouplist.isEmpty()) {
                Group group = grouplist.get(0);
                if (group.getIsFolder() == 1) {
                    group.getId();
                }

            }
        }

    };

    public AddToGroupProtocol(FragmentActivity activity, WebClient wc) {
        super(activity, wc);
        this.loaderManager = activity.getSupportLoaderManager();

    }

    /**
     * 加入小组
     */
    private void joinGroup() {
        // Stops when there is no group, the group has no id, or getStatus_join() is 1. In each of
        // these cases no popup appears and the page receives no callback.
        if (group == null || group.getId() == null || group.getStatus_join() == 1) {
            return;
        }
        GroupJoiner groupJoiner = GroupJoiner.create(activity, group, loaderManager, REQUEST_ADD_GROUP);
        groupJoiner.setJoinListener(new GroupJoiner.GroupJoinListener() {
            @Override
            public void onStart() {
                // Shows the web client's loading indicator while the join request runs; onComplete
                // hides it.
                webClient.showLoading("正在加入小组...");

            }

            @Override
            public void onError(String msg) {
            }

            @Override
            public void onComplete(TData tData) {
                webClient.hideLoading();
                // Reports the result for the group field as it is when the join completes.
                sendJoinResult(group, tData);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess() {

            }
        });

        // The popup is anchored on the root view of the activity's android.R.id.content view.
        groupJoiner.showJoinPopup(activity.getWindow().getDecorView().findViewById(
                android.R.id.content).getRootView(), new JoinGroupPopup.JoinListener() {

            @Override
            public void onResult(TData<String> result) {

                // Reports only while the web client still exists and the activity is not
                // finishing, so a closed page gets no callback.
                if (webClient != null && getActivity() != null && !getActivity().isFinishing()) {
                    webClient.hideLoading();
                    sendJoinResult(group, result);
                }

            }

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onJoinSuccess(Group g, String content) {

            }

            @Override
            public void onJoinFailed(String errorMsg) {

            }

            @Override
            public void onCancel() {

            }

        });

    }

    @Override
    public void destory() {
        super.destory();
        // Clears every callback on the process-wide helper, including the groupListener that
        // handleCall registered.
        GroupSelectorHelper.getInstance().clearCallbacks();
    }

    @Override
    public void handleCall(String params) {

        if (StringUtils3.isEmpty(params)) {
            return;
        }
        // Registration happens before the JSON is parsed, so it stays in place even when groupInfo
        // is empty or parsing fails.
        GroupSelectorHelper.getInstance().setGroupCallback(groupListener);

        try {
            JSONObject jsonObject = new JSONObject(params);
            // optString returns "" for a missing key, which the next check treats as empty, so the
            // call ends there.
            String groupInfo = jsonObject.optString("groupInfo");
            if (StringUtils3.isEmpty(groupInfo)) {
                return;
            }
            group = JsonParser.getInstance().fromJson(groupInfo, Group.class);
            joinGroup();
        } catch (Exception e) {

            // Any exception from parsing or from joinGroup is printed, and the page gets no
            // callback.
            e.printStackTrace();
        }
    }

    /**
     * Builds {"result": r, "resultMsg": ...}. When r is 1 it adds the success message, the group
     * id, the current user's puid and, if it is non-empty, the bbsid. Otherwise resultMsg carries
     * the error message. For example, result 1 with bbsid "b7" yields result, resultMsg, groupId,
     * puid and bbsid "b7".
     */
    private void sendJoinResult(Group group, TData<String> tData) {
        try {
            JSONObject json = new JSONObject();
            int result = tData.getResult();
            json.put("result", tData.getResult());
            if (result == 1) {
                json.put("resultMsg", tData.getMsg());
                json.put("groupId", group.getId());
                json.put("puid", AccountManager.getInstance().getCurrentUser().getPuid());
                if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
                    json.put("bbsid", group.getBbsid());
                }
            } else {
                json.put("resultMsg", tData.getErrorMsg());
            }
            // callbackName is inherited from BaseProtocol; the reply goes to that JavaScript
            // function as a JSON string.
            webClient.javascript(callbackName, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
