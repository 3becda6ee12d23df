/*
 * Answers CLIENT_GET_USER_GROUPS with the user's groups as JSON, optionally filtered by
 * extendType. "0" keeps groups with extend type 0, "1" keeps type 1, and anything else sends all
 * groups. When the device is online and the user is logged in, handleCall only asks the shared
 * GroupManager to load or sync. The reply comes later from
 * GroupLoadListener.refreshGroupsWithTitle, which is registered in the constructor and removed in
 * destory. When offline, it filters the root group's cached list right away, provided that list is
 * not empty. The extendType field carries the filter from the call to that later callback.
 */
package app.webapp.protocol.group;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.util2.CommonUtils2;
import app.group.select.GroupLoaderBase;
import app.net.http2.StringUtils3;
import json.JsonParser;
import app.chat.mediapick.BaseProtocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@Protocol(name = "CLIENT_GET_USER_GROUPS")
public class GetUserGroupsProtocol extends BaseProtocol {
    /**
     * Copy of the root group's children, rebuilt on every filterGroups call. normalGroups and
     * classGroups are reused buffers for the filtered results.
     */
    public List<Group> allGroups = new ArrayList<>();
    public List<Group> normalGroups = new ArrayList<>();
    public List<Group> classGroups = new ArrayList<>();
    public String extendType;
    public Activity hostActivity;
    public GroupLoaderBase groupListener;

    public GetUserGroupsProtocol(FragmentActivity activity, WebClient wc) {
        super(activity, wc);
        this.hostActivity = activity;
        groupListener = new GroupLoadListener(this.hostActivity);
        // Registered for the whole life of this protocol, until destory removes it.
        GroupManager.getInstance(this.hostActivity).addLoadListener(groupListener);
    }

    /**
     * Nothing is sent when the root group has no children. Example: with children of extend types
     * 0, 1 and 0, extendType "1" sends a one-element array, "0" sends two elements, and "" or "2"
     * sends all three.
     */
    private void filterGroups(String extendType) {
        Group group = GroupManager.getInstance(getActivity()).getRootGroup();
        allGroups.clear();
        allGroups.addAll(group.getList());
        if (TextUtils.isEmpty(extendType)) {//传入为空
            if (allGroups == null || allGroups.isEmpty()) {
                return;
            }
            sendResult(JsonParser.getInstance().toJson(allGroups));
        } else if (extendType.equals("0")) {
            if (allGroups == null || allGroups.isEmpty()) {
                return;
            }
            // The buffer is cleared before it is refilled, so results from earlier calls don't
            // pile up.
            if (normalGroups != null && !normalGroups.isEmpty()) {
                normalGroups.clear();
            }
            for (Group mgroup : allGroups) {
                if (mgroup.getExtendType() == 0) {
                    normalGroups.add(mgroup);
                }
            }
            sendResult(JsonParser.getInstance().toJson(normalGroups));
        } else if (extendType.equals("1")) {
            if (allGroups == null || allGroups.isEmpty()) {
                return;
            }
            if (classGroups != null && !classGroups.isEmpty()) {
                classGroups.clear();
            }
            for (Group mgroup : allGroups) {
                if (mgroup.getExtendType() == 1) {
                    classGroups.add(mgroup);
                }
            }
            sendResult(JsonParser.getInstance().toJson(classGroups));
        } else {
            if (allGroups == null || allGroups.isEmpty()) {
                return;
            }
            sendResult(JsonParser.getInstance().toJson(allGroups));
        }
    }

    private void loadGroupsIfLoggedIn() {
        // When the user is logged out nothing loads, and the page gets no reply.
        if (AccountManager.getInstance().isLoggedOut()) {
            return;
        }
        syncGroups();
    }

    /**
     * With cached children it requests a SYNC. With none, it requests a SYNC if GroupManager
     * reports a past load, or otherwise a first full LOAD.
     */
    private void syncGroups() {
        Group group = GroupManager.getInstance(getActivity()).getRootGroup();
        if (CommonUtils2.isAnyCollectionEmpty(group.getList())) {
            if (GroupManager.isLoaded()) {
                GroupManager.getInstance(getActivity()).load(getActivity(), GroupManager.LoadMode.SYNC);
            } else {
                GroupManager.getInstance(getActivity()).load(getActivity(), GroupManager.LoadMode.LOAD);
            }
        } else {
            GroupManager.getInstance(getActivity()).load(getActivity(), GroupManager.LoadMode.SYNC);
        }
    }

    @Override
    public void handleCall(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            // A missing key gives "", which filterGroups treats as a request for all groups.
            extendType = json.optString("extendType");//判断是班级，还是小组.1班级，0 小组
            boolean connected = CommonUtils2.isNetworkConnected(hostActivity);
            if (connected) {
                loadGroupsIfLoggedIn();
            } else {
                Group group = GroupManager.getInstance(getActivity()).getRootGroup();
                // Offline with an empty cache, the page gets no reply.
                if (!CommonUtils2.isAnyCollectionEmpty(group.getList())) {
                    filterGroups(extendType);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void destory() {
        super.destory();
        // Unregisters the listener added in the constructor, so loads that finish later no longer
        // reach this protocol.
        GroupManager.getInstance(getActivity()).removeLoadListener(groupListener);
    }

    public class GroupLoadListener extends GroupLoaderBase {

        public GroupLoadListener(Context context) {
            super(context);
        }

        @Override
        public void loadGroups(GroupManager.LoadMode loadMode) {

        }

        @Override
        public void refreshGroups(GroupManager.LoadMode loadMode) {

        }

        @Override
        public void loadGroupsWithTitle(GroupManager.LoadMode loadMode, String name) {

        }

        /**
         * Only this listener method sends a reply, and it skips replying once the host activity is
         * finishing.
         */
        @Override
        public void refreshGroupsWithTitle(GroupManager.LoadMode loadMode, String name) {
            if (hostActivity.isFinishing()) {
                return;
            }
            filterGroups(extendType);
        }
    }

}
