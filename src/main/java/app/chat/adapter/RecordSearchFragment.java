package app.chat.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.chat.bean.MsgRecordDetail;
import com.elnoren.mobile.chat.ui.ChattingForSearchActivity;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.ArrayList;
import java.util.List;

import app.choice.BackHandler;
import app.choice.ChoiceController;
import app.contacts.dao.ContactPersonInfoDao;

/**
 * The text messages of one chat (argument "conversationId") that contain the keyword typed, newest
 * first, the keyword highlighted; a message opens the chat at it.
 */
public class RecordSearchFragment extends Fragment implements BackHandler {
    public final List<MsgRecordDetail> records = new ArrayList<>();
    public MsgRecordSearchAdapter adapter;
    public ChoiceController callback;
    public Activity hostActivity;
    public String keyword;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        RecyclerView recordList = new RecyclerView(getContext());
        recordList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MsgRecordSearchAdapter(getContext(), records);
        adapter.keyword = keyword;
        adapter.setListener(new MsgRecordSearchAdapter.OnRecordClickListener() {
            @Override
            public void onRecordClick(MsgRecordDetail record) {
                openChat(record);
            }
        });
        recordList.setAdapter(adapter);
        return recordList;
    }

    @Override
    public void setHostActivity(Activity activity) {
        this.hostActivity = activity;
    }

    @Override
    public void setCallback(ChoiceController callback) {
        this.callback = callback;
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        records.clear();
        String conversationId = getArguments() == null ? null : getArguments().getString("conversationId");
        EMConversation conversation = conversationId == null ? null
                : EMClient.getInstance().chatManager().getConversation(conversationId);
        if (conversation != null && !TextUtils.isEmpty(keyword)) {
            ContactPersonInfoDao contactDao = ContactPersonInfoDao.getInstance(getContext());
            List<EMMessage> found = conversation.searchMsgFromDB(keyword, -1, 2000, null, EMConversation.EMSearchDirection.UP);
            for (int i = found.size() - 1; i >= 0; i--) {
                EMMessage message = found.get(i);
                if (!(message.getBody() instanceof EMTextMessageBody)) {
                    continue;
                }
                ContactPersonInfo sender = contactDao.resolveByUid(message.getFrom());
                String name = sender != null ? sender.getShowName() : message.getFrom();
                String pic = sender != null ? sender.getPic() : null;
                records.add(new MsgRecordDetail(name, pic, ((EMTextMessageBody) message.getBody()).getMessage(), message.getMsgTime()));
            }
        }
        if (adapter != null) {
            adapter.keyword = keyword;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onReset() {
        setKeyword(null);
    }

    private void openChat(MsgRecordDetail record) {
        String conversationId = getArguments().getString("conversationId");
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
        boolean group = conversation != null && conversation.getType() != EMConversation.EMConversationType.Chat;
        Intent intent = new Intent(getContext(), ChattingForSearchActivity.class);
        intent.putExtra(group ? "imGroupName" : "imUsername", conversationId);
        intent.putExtra("firstMsgTime", record.getLastMsgTime());
        intent.putExtra("kw", keyword);
        startActivity(intent);
    }
}
