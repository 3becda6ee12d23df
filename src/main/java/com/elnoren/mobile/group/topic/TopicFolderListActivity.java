/*
 * Has no view of its own. On first creation it checks the topic and group extras, opens the folder
 * picker with a one-topic list, and waits for the picker's result. A picked folder triggers an
 * asynchronous move request, and the activity finishes as soon as that request answers, whatever
 * the outcome. Missing extras, a cancelled pick or a result with no folder finish it at once with
 * no result set.
 */
package com.elnoren.mobile.group.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;

import java.util.ArrayList;

import app.group.classid.FolderCacheManager;
import app.lifecycle.BaseActivity;
import app.network.ApiClients;
import app.widget.ToastUtils2;
import group.api.TopicApi;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Moves one topic ("topic" extra) of a group ("group") into a folder: the group's folder list
 * opens in pick mode, starting in "mfolder" (null = the root); the picked folder receives the
 * topic. A successful move returns RESULT_OK with the topic under "needFulsh".
 */
public class TopicFolderListActivity extends BaseActivity {

    /**
     * The request code for the picker. Results arriving with any other code are ignored in
     * onActivityResult.
     */
    public static final int REQUEST_PICK_FOLDER = 0xF02;

    public Topic topic;
    public Group group;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Without extras, or without the topic or the group, there is nothing to move, so the
        // screen closes before any picker opens.
        if (extras == null) {
            finish();
            return;
        }
        topic = extras.getParcelable("topic");
        group = extras.getParcelable("group");
        if (topic == null || group == null) {
            finish();
            return;
        }
        // The picker is opened only on first creation, so a recreated activity does not open a
        // second one.
        if (savedInstanceState == null) {
            ArrayList<Topic> topics = new ArrayList<>();
            topics.add(topic);
            FolderCacheManager.startFolderPicker(this, (TopicFolder) extras.getParcelable("mfolder"), group, null,
                    topics, extras, REQUEST_PICK_FOLDER);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_FOLDER) {
            return;
        }
        // A missing result intent is treated the same as no folder picked.
        TopicFolder folder = data == null ? null : (TopicFolder) data.getParcelableExtra("selectFolder");
        if (resultCode != Activity.RESULT_OK || folder == null) {
            finish();
            return;
        }
        moveTopic(folder);
    }

    private void moveTopic(TopicFolder folder) {
        ApiClients.createRequest("https://forum.example/", true).create(TopicApi.class)
                .addTopicsToFolder(group.getBbsid(), AccountManager.getInstance().getAccount().getPuid(),
                        topic.getUuid(), folder.getFolder_uuid())
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        TData<String> body = response.body();
                        // Result code 1 counts as success: the moved topic goes back under
                        // "needFulsh" with RESULT_OK. Any other code shows the server's error
                        // text, and a null body shows nothing. In both of those cases the default
                        // canceled result stays.
                        if (body != null && body.getResult() == 1) {
                            Intent intent = new Intent();
                            intent.putExtra("needFulsh", topic);
                            setResult(Activity.RESULT_OK, intent);
                        } else if (body != null) {
                            ToastUtils2.showText(TopicFolderListActivity.this, body.getErrorMsg());
                        }
                        finish();
                    }

                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable t) {
                        // A network or conversion failure shows the exception message and sets no
                        // result before closing.
                        ToastUtils2.showText(TopicFolderListActivity.this, t.getMessage());
                        finish();
                    }
                });
    }
}
