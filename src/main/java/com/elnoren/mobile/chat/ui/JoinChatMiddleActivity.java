/*
 * Shows the group name passed in and, when the join button is pressed, asks GroupCreator to add
 * the user to the group by id. The callback either opens the chat and closes this page or shows
 * the server's error message in a toast.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.to.TData;

import app.async.DefaultTaskCallback;
import app.base.BaseActivity2;
import app.video.upload.GroupCreator;
import app.widget.ToastUtils2;

/**
 * The page a shared group chat opens on: shows the chat's name and joins it on the button; once
 * joined, the chat opens in its place. A failed join shows the server's message.
 */
public class JoinChatMiddleActivity extends BaseActivity2 {

    public String chatGroupId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_chat_middle);
        chatGroupId = getIntent().getStringExtra("chatGroupId");
        TextView nameView = findViewById(R.id.tv_group_name);
        nameView.setText(getIntent().getStringExtra("chatGroupName"));
        Button joinButton = findViewById(R.id.btn_join);
        joinButton.setOnClickListener(v -> join());
    }

    private void join() {
        // With no group id there is nothing to join, so the page just closes.
        if (TextUtils.isEmpty(chatGroupId)) {
            finish();
            return;
        }
        GroupCreator creator = new GroupCreator(this, new SelPersonInfo(), new DefaultTaskCallback() {
            @Override
            public void onPostExecute(Object o) {
                // The answer can arrive after the user has left this page; in that case no chat is
                // opened.
                if (isFinishing()) {
                    return;
                }
                TData t = (TData) o;
                // A result of 1 counts as joined. The group id itself is passed as "imGroupName",
                // and finish keeps this page out of the back stack behind the chat.
                if (t.getResult() == 1) {
                    Intent intent = new Intent(JoinChatMiddleActivity.this, ChattingActivity.class);
                    intent.putExtra("imGroupName", chatGroupId);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtils2.showToast(JoinChatMiddleActivity.this, t.getErrorMsg());
                }
            }
        });
        creator.joinGroupById(chatGroupId);
    }
}
