/*
 * Builds a one-field form in code and, on save, runs the rename off the main thread. The group's
 * local copy supplies its description and size, the app server gets the update, and on success the
 * group is fetched again and stored. The callback then ends the screen with the new name, or shows
 * a failure toast.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fanzhou.to.TData;
import com.hyphenate.chat.EMGroup;

import java.util.concurrent.Executor;

import app.base2.ThreadPools;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import app.network.ApiClients;
import app.video.upload.ChatManager;
import app.widget.ToastUtils2;
import e.g.i.e.e.c.TaskExecutor;
import e.g.u.chat.api.ChatApi;

/**
 * Renames a group chat (extras "imGroupId", "imGroupName"): the new name goes to the app server with the group's
 * description and size, the group is then fetched and saved again, and the name is handed back ("imGroupName",
 * RESULT_OK). A blank name sends nothing.
 */
public class GroupNameEditActivity extends FragmentActivity {

    /**
     * The executor is static, so every instance of this screen shares it.
     */
    public static Executor executor = ThreadPools.getExecutor();
    public EditText nameEdit;
    public Button saveButton;
    public String imGroupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imGroupId = getIntent().getStringExtra("imGroupId");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        nameEdit = new EditText(this);
        nameEdit.setSingleLine();
        nameEdit.setText(getIntent().getStringExtra("imGroupName"));
        saveButton = new Button(this);
        saveButton.setText("保存");
        saveButton.setOnClickListener(v -> save());
        root.addView(nameEdit);
        root.addView(saveButton);
        setContentView(root);
    }

    public void save() {
        // Surrounding spaces are trimmed, so a name made only of spaces counts as empty and is
        // refused here with a toast.
        final String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils2.showText(this, "群聊名称不能为空");
            return;
        }
        // The button is disabled while the request runs so repeated taps don't send it twice; both
        // callbacks enable it again.
        saveButton.setEnabled(false);
        TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() throws Exception {
                // Without a local copy of the group there is no description or size to send, so
                // the task reports false.
                EMGroup group = ChatManager.getGroup(imGroupId);
                if (group == null) {
                    return false;
                }
                // The size is sent as text: a max user count of 200, for example, goes as "200".
                retrofit2.Response<TData<String>> response = ApiClients.createInterceptedRequest("https://learn.example/")
                        .create(ChatApi.class)
                        .updateGroupInfo(imGroupId, name, group.getDescription(), group.getMaxUserCount() + "").execute();
                // A missing body or any result other than 1 counts as failure.
                if (response.body() == null || response.body().getResult() != 1) {
                    return false;
                }
                // The group is fetched again and saved so that the stored copy matches the server
                // after the change.
                ChatManager.saveGroupInfo(ChatManager.fetchGroup(imGroupId));
                return true;
            }
        }, executor).setCallback(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean done) {
                saveButton.setEnabled(true);
                // Boolean.TRUE.equals also treats a null result as failure.
                if (Boolean.TRUE.equals(done)) {
                    setResult(RESULT_OK, new Intent().putExtra("imGroupName", name));
                    finish();
                } else {
                    ToastUtils2.showText(GroupNameEditActivity.this, "修改失败");
                }
            }

            @Override
            public void onError(Throwable e) {
                saveButton.setEnabled(true);
                ToastUtils2.showText(GroupNameEditActivity.this, "修改失败");
            }
        });
    }
}
