/*
 * Handles the user's friend groups on the server: loading the groups, loading one group's members,
 * changing a group's membership and deleting a group. Each method builds a URL with ApiUrls2, runs
 * one async task, and passes the task's progress and start events to the caller's TaskCallback
 * unchanged. When the task finishes, server messages are shown as toasts, and the caller receives
 * either the raw response or only its result code. Loaded groups are kept in the static
 * friendGroups list, which cacheFriendGroups also merges into.
 */
package app.contacts;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.FriendGroup;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TMsg;

import app.api.ApiUrls2;
import app.async.DataListTask;
import app.async.MsgTask;
import app.async.TaskCallback;
import app.base2.BaseManager;
import app.widget.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

public class FriendGroupManager extends BaseManager {

    /**
     * Shared by all instances. Set by loadFriendGroups and merged into by cacheFriendGroups; it
     * stays null until one of them runs.
     */
    public static List<FriendGroup> friendGroups;

    public FriendGroupManager(Context c) {
        super(c);
    }

    public void loadGroupMembers(final String groupId, final TaskCallback callback) {
        // Asks for page 1 with a page size of 99999, so one request returns the members in a
        // single page.
        String url = ApiUrls2.getUserFriendGroupUrl(context, groupId, 1, 99999);
        new DataListTask<ContactPersonInfo>(context, url, ContactPersonInfo.class, new TaskCallback() {
            @Override
            public void onUpdateProgress(Object data) {
                if (callback != null) {
                    callback.onUpdateProgress(data);
                }
            }

            @Override
            public void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @Override
            public void onPostExecute(Object data) {
                TDataList<ContactPersonInfo> list = (TDataList<ContactPersonInfo>)data;

                // Result 0 shows the server's error message as a toast, but the callback still
                // receives the full response.
                if (list.getResult() == 0) {
                    ToastUtils2.show(context, list.getErrorMsg());
                }

                if (callback != null) {
                    callback.onPostExecute(data);
                }
            }
        }).execute(new String[0]);
    }

    /**
     * rows holds the group's current members and personList the wanted members. The two are
     * compared by uid, and only the difference is sent to the server.
     */
    public void updateGroupMembers(final String groupId, List<ContactPersonInfo> rows, List<ContactPersonInfo> personList, final TaskCallback callback) {
        StringBuilder addedBuilder = new StringBuilder();
        StringBuilder removedBuilder = new StringBuilder();

        if (rows == null) {
            rows = new ArrayList<ContactPersonInfo>();
        }

        // Worked example: rows [A,B,C] and personList [B,D]. B is found and removed from rows, and
        // D is not found, so added becomes "D,". The rows left, A and C, give removed "A,C,". The
        // caller's rows list is changed by these removals.
        for (ContactPersonInfo p : personList) {
            boolean found = false;
            for (int i = 0; i < rows.size(); i++) {
                ContactPersonInfo p2 = rows.get(i);
                if (p.getUid().equals(p2.getUid())){
                    rows.remove(i);
                    found = true;
                    break;
                }
            }
            if (!found) {
                addedBuilder.append(p.getUid()).append(",");
            }
        }

        for (ContactPersonInfo p3 : rows) {
            removedBuilder.append(p3.getUid()).append(",");
        }

        // When nothing was added or removed, the callback receives 1, the code toastMessage treats
        // as success, and no request is sent.
        if (addedBuilder.length() == 0 && removedBuilder.length() == 0) {
            if (callback != null) {
                callback.onPostExecute(1);
            }
            return;
        }

        String url = ApiUrls2.addUserFriendGroup(context, groupId, addedBuilder.toString(), removedBuilder.toString());
        new MsgTask<String>(context, url, String.class, new TaskCallback() {
            @Override
            public void onUpdateProgress(Object data) {
                if (callback != null) {
                    callback.onUpdateProgress(data);
                }
            }

            @Override
            public void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onPostExecute(Object data) {
                TMsg<String> msg = (TMsg<String>) data;
                toastMessage(msg);

                if (callback != null) {
                    // The caller receives only the result code, not the message object.
                    callback.onPostExecute(msg.getResult());
                }
            }
        }).execute(new String[0]);
    }

    /**
     * Deletes the group on the server. It leaves the friendGroups cache unchanged.
     */
    public void deleteGroup(final String groupId, final TaskCallback callback) {
        String url = ApiUrls2.delUserFriendGroupUrl(context, groupId);
        new MsgTask<String>(context, url, String.class, new TaskCallback() {
            @Override
            public void onUpdateProgress(Object data) {
                if (callback != null) {
                    callback.onUpdateProgress(data);
                }
            }

            @Override
            public void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onPostExecute(Object data) {
                TMsg<String> msg = (TMsg<String>) data;
                toastMessage(msg);

                if (callback != null) {
                    callback.onPostExecute(msg.getResult());
                }
            }
        }).execute(new String[0]);
    }

    public void loadFriendGroups(final TaskCallback callback) {
        String url = ApiUrls2.getUserFriendGroups(context, 1, 99999);
        new DataListTask<FriendGroup>(context, url, FriendGroup.class, new TaskCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onPostExecute(Object data) {
                TDataList<FriendGroup> list = (TDataList<FriendGroup>) data;

                // The cache is replaced only on result 1 with a non-null list. Otherwise the
                // previous friendGroups is kept, and the callback receives only the result code.
                if (list.getResult() == 1) {
                    if (list.getData().getList() != null) {
                        friendGroups = list.getData().getList();
                    }
                }

                if (callback != null) {
                    callback.onPostExecute(list.getResult());
                }
            }

            @Override
            public void onUpdateProgress(Object data) {
                if (callback != null) {
                    callback.onUpdateProgress(data);
                }
            }

            @Override
            public void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }
        }).execute(new String[0]);
    }

    /**
     * Removes cached groups equal to the incoming ones, using FriendGroup.equals, and then appends
     * all incoming groups. Updated groups therefore move to the end, and the cache is created if
     * it was null.
     */
    public static void cacheFriendGroups(List<FriendGroup> fgs) {
        if (friendGroups == null) {
            friendGroups = new ArrayList<FriendGroup>();
        }
        for (FriendGroup fg : fgs) {
            if (friendGroups.contains(fg)) {
                friendGroups.remove(fg);
            }
        }
        friendGroups.addAll(fgs);
    }

    /**
     * On result 1 the server's message is shown and on result 0 its error message, each only when
     * not empty. Any other result shows nothing.
     */
    private void toastMessage(TMsg<String> msg) {
        if (msg.getResult() == 1 && !TextUtils.isEmpty(msg.getMsg())) {
            ToastUtils2.show(context, msg.getMsg());
        } else if (msg.getResult() == 0 && !TextUtils.isEmpty(msg.getErrorMsg())) {
            ToastUtils2.show(context, msg.getErrorMsg());
        }
    }
}
