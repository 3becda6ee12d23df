/*
 * Builds the bottom section of a one-to-one chat info page, which offers to clear the chat history
 * and to search it. Construction inflates the layout and routes clicks to this view's onClick.
 * setPersonData must be called before either action is used, because both read the contact's uid
 * as the conversation id. Clearing goes from a confirmation dialog to the static clearRecord and
 * then to doClearRecord. doClearRecord deletes the conversation through ChatManager when the chat
 * SDK has it, and shows a toast in every case.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ChatRecordSearchActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import app.contacts.dao.ContactPersonInfoDao;
import app.video.upload.ChatManager;
import app.video.upload.ConversationManager;
import app.widget.ToastUtils2;

/**
 * 个人会话，底部视图
 */


public class ConversationPersonFooter extends RelativeLayout implements View.OnClickListener {

    public ViewGroup clearRecordLayout;
    public TextView clearRecordText;
    public ViewGroup searchRecordLayout;
    public View footerView;

    public ContactPersonInfo personInfo;
    public String currentUid;

    public Handler handler = new Handler();
    public ContactPersonInfoDao conversationHelper;
    public ConversationManager authHelper;
    public Context context;

    @Override
    public void onClick(View view) {
        if (view == clearRecordText) {
            showClearDialog();
        } else if (view == searchRecordLayout) {
            openSearchRecord();
        }
    }

    private void openSearchRecord() {
        Intent intent = new Intent(getContext(), ChatRecordSearchActivity.class);
        // The search screen receives the contact's uid under the "conversationId" key, so
        // personInfo must be set first or this line throws.
        intent.putExtra("conversationId", personInfo.getUid());
        getContext().startActivity(intent);
    }


    private void showClearDialog() {
        // Only confirming clears the history; the cancel button has a null listener, so it just
        // closes the dialog.
        final CustomerDialog dialog = new CustomerDialog(context);
        dialog.setMessageRes(R.string.comment_clear_message)
                .setConfirmButton(R.string.comment_done,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearRecord(ConversationPersonFooter.this);
                            }
                        }).setCancelButton(R.string.cancel, null);
        dialog.show();
    }

    /**
     * Static entry point used by the dialog callback to reach the private doClearRecord of the
     * given footer.
     */
    public static void clearRecord(ConversationPersonFooter footer) {
        footer.doClearRecord();
    }

    /**
     * 清空聊天记录
     */
    private void doClearRecord() {
        String conversationId = personInfo.getUid();
        // A null or empty uid skips deletion but still reaches the toast below.
        if (!TextUtils.isEmpty(conversationId)) {
            // getConversation looks up a single chat, not a group, by this id; deletion runs only
            // when it returns a conversation.
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId,
                    EMConversation.EMConversationType.Chat);
            if (conversation != null) {
                ChatManager.deleteConversation(getContext(), conversationId);
            }
        }
        // The toast appears on every path, including when nothing was deleted.
        ToastUtils2.showToast(getContext(), "聊天记录已清空");
    }

    public interface ConversationOperateListener {
        void onOperate();
    }

    public ConversationOperateListener listener;

    public void setConversationOperateListener(ConversationOperateListener l) {
        this.listener = l;
    }

    public ConversationPersonFooter(Context context) {
        super(context);
        init(context);
    }

    public ConversationPersonFooter(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ConversationPersonFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setPersonData(ContactPersonInfo personInfo) {
        // A null contact is ignored and keeps any contact set earlier.
        if (personInfo == null) {
            return;
        }
        this.personInfo = personInfo;
        // The clear row is shown only once a contact is known, since clearing needs its uid.
        clearRecordLayout.setVisibility(View.VISIBLE);
    }

    public void init(Context context) {
        this.context = context;
        authHelper = ConversationManager.getInstance(context);
        conversationHelper = ContactPersonInfoDao.getInstance(context);
        footerView = LayoutInflater.from(context).inflate(R.layout.view_conversation_person_footer, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(footerView, layoutParams);
        bindViews(footerView);
        // The id is read once at construction, so an account must be signed in before this view is
        // created.
        currentUid = AccountManager.getInstance().getAccount().getUid();
    }

    public void bindViews(View view) {
        clearRecordText = view.findViewById(R.id.tvClearChatRecord);
        clearRecordLayout = view.findViewById(R.id.vgClearChatRecord);

        searchRecordLayout = view.findViewById(R.id.vgSearchChatRecord);

        clearRecordText.setOnClickListener(this);

        // The search row may be absent from the layout, so it is null-checked; the clear text view
        // is not checked, because its listener is set unconditionally.
        if (searchRecordLayout != null) {
            searchRecordLayout.setOnClickListener(this);
        }
    }
}
