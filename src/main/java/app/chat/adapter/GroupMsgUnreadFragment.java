package app.chat.adapter;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import app.api.ApiUrls2;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import app.net.util.HttpHelper;
import app.video.upload.ConversationManager;
import app.widget.ToastUtils2;
import e.g.i.e.e.c.TaskExecutor;
import json.gson.GsonProvider;
import com.elnoren.mobile.chat.ui.GroupMsgReadersActivity;

/**
 * The unread page of a group message's readers: the members who have not read it, with a button
 * on top that reminds all of them in the app (shown while someone is left unread).
 */
public class GroupMsgUnreadFragment extends GroupMsgListFragment {
    public TextView remindButton;
    private int remindVisibility = View.GONE;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        remindButton = new TextView(getActivity());
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        remindButton.setPadding(pad, pad, pad, pad);
        remindButton.setGravity(Gravity.CENTER);
        remindButton.setTextColor(Color.parseColor("#0099FF"));
        remindButton.setText("提醒未读成员");
        remindButton.setVisibility(remindVisibility);
        remindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remindInApp();
            }
        });
        listView.addHeaderView(remindButton);
        super.onActivityCreated(savedInstanceState);
    }

    /** Shows or hides the remind button (hidden when nobody is left unread). */
    public void setRemindVisibility(int visibility) {
        remindVisibility = visibility;
        if (remindButton != null) {
            remindButton.setVisibility(visibility);
        }
    }

    private void remindInApp() {
        if (allPersons.isEmpty()) {
            ToastUtils2.showToast(getContext(), "没有需要提醒的人员");
            return;
        }
        StringBuilder uids = new StringBuilder();
        for (ContactPersonInfo person : allPersons) {
            uids.append(person.getUid()).append(",");
        }
        final HashMap<String, String> params = new HashMap<>();
        params.put("tuids", uids.toString());
        String groupName = getActivity() instanceof GroupMsgReadersActivity
                ? ConversationManager.getInstance(getContext()).getGroupTitle(((GroupMsgReadersActivity) getActivity()).chatGroup) : "";
        final String url = ApiUrls2.sendRemind(getContext(), 1, groupId + "_" + msgId, groupName, "4");
        TaskExecutor.getInstance().submit(new BackgroundTask<TData<String>>() {
            @Override
            public TData<String> doInBackground() {
                try {
                    return GsonProvider.fromJson(HttpHelper.postForm(url, params),
                            new TypeToken<TData<String>>() {
                            }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).setCallback(new TaskCallback<TData<String>>() {
            @Override
            public void onComplete(TData<String> result) {
                if (!isAdded()) {
                    return;
                }
                boolean ok = result != null && result.getResult() == 1;
                String message = result == null ? null : result.getMsg();
                ToastUtils2.showToast(getContext(), TextUtils.isEmpty(message) ? (ok ? "提醒已发送" : "提醒失败") : message);
            }

            @Override
            public void onError(Throwable e) {
                if (isAdded()) {
                    ToastUtils2.showToast(getContext(), "提醒失败");
                }
            }
        });
    }
}
