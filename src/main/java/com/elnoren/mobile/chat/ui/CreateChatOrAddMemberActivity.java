/*
 * A waiting screen with no input that either creates a new group chat or adds the selected people
 * to an existing one, then closes. onCreate reads the selection, the IM group id, the group name
 * and an origin code from the intent, and closes at once when there is no selection. A
 * GroupCreator shows and hides the progress bar through its callback. Its listener stores the
 * created EMGroup in group, which onPostExecute reads to return the group id with RESULT_OK.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.ui.BuildNewDeptActivity;
import com.elnoren.study.contacts.ui.BuildPersonActivity;
import com.hyphenate.chat.EMGroup;

import app.lifecycle.BaseActivity;
import app.video.upload.GroupCreator;
import app.async.DefaultTaskCallback;

/**
 * 创建群聊|添加成员
 */
public class CreateChatOrAddMemberActivity extends BaseActivity {
    public TextView loadingText;
    public View progressBar;
    public SelPersonInfo personInfo;
    /**
     * Set only by the GroupCreateListener below, and stays null unless onGroupCreated runs.
     */
    public EMGroup group = null;
    public String imGroupId;
    public String groupName;

    private void createGroup(int createFrom) {
        GroupCreator creator = new GroupCreator(this, personInfo, new DefaultTaskCallback() {
            @Override
            public void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object obj) {
                progressBar.setVisibility(View.GONE);
                // The result is cast to int, and only 1 counts as success. Any other value closes
                // the screen without calling setResult.
                int result = (int) obj;
                if (result == 1) {
                    // These static flags on the two contacts screens are set only on success.
                    BuildNewDeptActivity.needRefresh = true;
                    BuildPersonActivity.needRefresh = true;
                    Intent intent = new Intent();
                    // With no captured group, the RESULT_OK intent carries no "data" bundle.
                    if (group != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("groupChatId", group.getGroupId());
                        intent.putExtra("data", bundle);
                    }
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
            }
        });
        // The listener is registered before either create call, so callbacks made during that call
        // can reach it.
        creator.setListener(new GroupCreator.GroupCreateListener() {
            @Override
            public void onGroupCreated(EMGroup em) {
                group = em;
            }
        });
        // without an existing group id a new group is created, otherwise members are added to it
        if (TextUtils.isEmpty(imGroupId)) {
            creator.createGroup(groupName, createFrom);
        } else {
            creator.createGroupWithSelection(imGroupId, false);
        }
    }

    private void initViews() {
        progressBar = findViewById(R.id.pbWait);
        loadingText = findViewById(R.id.tvLoading);
        loadingText.setText(R.string.common_please_wait);
        loadingText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content is only a progress bar with a text, and there is no way to edit anything.
        setContentView(R.layout.wait_circle_bar_with_text_match_parent_transprent);
        initViews();
        Intent intent = getIntent();
        personInfo = intent.getParcelableExtra("selPersonInfo");
        imGroupId = intent.getStringExtra("imGroupId");
        groupName = intent.getStringExtra("groupName");
        // Defaults to 0 when the extra is absent, and is used only when a new group is created.
        int createFrom = intent.getIntExtra("chatCreateFrom", 0);
        // Without a selection nothing is created, and the screen closes without calling setResult,
        // which Android reports as RESULT_CANCELED.
        if (personInfo == null) {
            finish();
        } else {
            createGroup(createFrom);
        }
    }
}
