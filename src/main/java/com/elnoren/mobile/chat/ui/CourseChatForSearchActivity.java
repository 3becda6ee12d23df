package com.elnoren.mobile.chat.ui;

import com.hyphenate.chat.EMMessage;

/**
 * A course chat opened from the message search: it shows the conversation from the found message
 * on (extra "firstMsgTime").
 */
public class CourseChatForSearchActivity extends CourseChatActivity {

    @Override
    public void refresh() {
        chatAdapter.refresh();
        long firstMsgTime = getIntent().getLongExtra("firstMsgTime", 0);
        for (int i = 0; i < chatAdapter.getCount(); i++) {
            EMMessage message = chatAdapter.getItem(i).message;
            if (message != null && message.getMsgTime() >= firstMsgTime) {
                messageList.setSelection(i);
                return;
            }
        }
    }
}
