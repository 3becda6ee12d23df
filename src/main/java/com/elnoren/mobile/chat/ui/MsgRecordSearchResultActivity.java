/*
 * Searches one conversation's locally stored messages for the keyword and turns each text hit into
 * a MsgRecordDetail, taking the sender's name and picture from the contacts store. Tapping a
 * record opens a chat screen for that conversation, which scrolls to the first message at or after
 * the record's time.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.MessageSearchResult;
import com.elnoren.mobile.chat.bean.MsgRecordDetail;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.ArrayList;
import java.util.List;

import app.base2.Codes;
import app.base2.TextSource;
import app.chat.adapter.MsgRecordSearchAdapter;
import app.contacts.dao.ContactPersonInfoDao;
import app.lifecycle.BaseActivity;

/**
 * The messages of one conversation that hold the searched words (extras "kw" and
 * "messageSearchResult"), newest first. A message opens the chat at it.
 */
public class MsgRecordSearchResultActivity extends BaseActivity implements TextSource {
    /**
     * The keyword is also returned through getText for anything that reads this activity as a
     * TextSource.
     */
    private String keyword;
    private MessageSearchResult searchResult;
    /**
     * loadRecords fills this list before the adapter is given it.
     */
    private final List<MsgRecordDetail> records = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_record_search_result);
        keyword = getIntent().getStringExtra("kw");
        searchResult = getIntent().getParcelableExtra("messageSearchResult");
        ((TextView) findViewById(R.id.tvTitle)).setText(searchResult.getTitle());
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadRecords();
        RecyclerView recordList = findViewById(R.id.rv_records);
        recordList.setLayoutManager(new LinearLayoutManager(this));
        MsgRecordSearchAdapter adapter = new MsgRecordSearchAdapter(this, records);
        adapter.setListener(new MsgRecordSearchAdapter.OnRecordClickListener() {
            @Override
            public void onRecordClick(MsgRecordDetail record) {
                openChat(record);
            }
        });
        recordList.setAdapter(adapter);
    }

    @Override
    public String getText() {
        return keyword;
    }

    private void loadRecords() {
        // The search result's id is used as the conversation id; if there is no local
        // conversation, the list stays empty.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(searchResult.getId());
        if (conversation == null) {
            return;
        }
        ContactPersonInfoDao contactDao = ContactPersonInfoDao.getInstance(this);
        // A timestamp of -1 with direction UP searches back through the stored messages, returning
        // at most 2000 hits.
        List<EMMessage> found = conversation.searchMsgFromDB(keyword, -1, 2000, null, EMConversation.EMSearchDirection.UP);
        // The loop walks from the end, so records come out in the reverse of the search's order.
        for (int i = found.size() - 1; i >= 0; i--) {
            EMMessage message = found.get(i);
            // Only text messages are kept, since other message bodies have no text to show.
            if (!(message.getBody() instanceof EMTextMessageBody)) {
                continue;
            }
            ContactPersonInfo sender = contactDao.resolveByUid(message.getFrom());
            // A sender missing from the contacts store shows as their raw uid, with no picture.
            String name = sender != null ? sender.getShowName() : message.getFrom();
            String pic = sender != null ? sender.getPic() : null;
            records.add(new MsgRecordDetail(name, pic, ((EMTextMessageBody) message.getBody()).getMessage(), message.getMsgTime()));
        }
    }

    private void openChat(MsgRecordDetail record) {
        Intent intent;
        // Course chats open the course chat screen with their ChatCourseInfo; all other
        // conversations open the plain chat screen.
        if (searchResult.getChatCourseInfo() != null) {
            intent = new Intent(this, CourseChatForSearchActivity.class);
            intent.putExtra("chatCourseInfo", searchResult.getChatCourseInfo());
        } else {
            intent = new Intent(this, ChattingForSearchActivity.class);
        }
        int conversationType = searchResult.getConversationType();
        // For types 1 and 2 the id is passed as a group name; for any other type it is passed as a
        // user name.
        if (conversationType == 1 || conversationType == 2) {
            intent.putExtra("imGroupName", searchResult.getId());
        } else {
            intent.putExtra("imUsername", searchResult.getId());
        }
        // The opened chat screen selects the first message whose time is not earlier than this
        // value.
        intent.putExtra("firstMsgTime", record.getLastMsgTime());
        intent.putExtra("kw", keyword);
        intent.putExtra(Codes.EXTRA_FROM, Codes.FROM_MESSAGE_SEARCH);
        startActivity(intent);
    }
}
