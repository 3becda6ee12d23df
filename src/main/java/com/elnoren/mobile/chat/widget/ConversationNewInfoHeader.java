/*
 * A reduced variant of ConversationGroupHeader for a group info page: it inflates its own header
 * layout in initView and, after the parent binds the group, hides nine of the inherited sections.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.chat.EMGroup;

import app.contacts.dao.ContactPersonInfoDao;
import app.video.upload.ConversationManager;

public class ConversationNewInfoHeader extends ConversationGroupHeader {
    public ConversationNewInfoHeader(Context context) {
        super(context);
    }

    /**
     * Sets the inherited context, helper and root fields itself before bindViews, which looks up
     * its views inside the layout inflated here.
     */
    @Override
    public void initView(Context context) {
        this.context = context;
        groupHelper = ConversationManager.getInstance(context);
        imHelper = ContactPersonInfoDao.getInstance(context);
        rootView = LayoutInflater.from(context).inflate(R.layout.view_conversation_new_info_header, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(rootView, layoutParams);
        bindViews(rootView);
        // The listener unregisters itself on the first global layout pass and does nothing else,
        // so it runs at most once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // The user id is read once, so an account must be signed in before this view is created.
        currentUserId = AccountManager.getInstance().getAccount().getUid();
    }

    @Override
    public void setGroupData(EMGroup group) {
        // The sections are hidden only after bindGroup runs, so any visibility it gives them is
        // overwritten; putting the hiding first would let bindGroup show them again.
        super.bindGroup(group, 0);
        groupNameLayout.setVisibility(GONE);
        searchBar.setVisibility(GONE);
        memberLayout.setVisibility(GONE);
        silentLayout.setVisibility(GONE);
        noDisturbLayout.setVisibility(GONE);
        clearRecordLayout.setVisibility(GONE);
        actionHistoryLayout.setVisibility(GONE);
        instructionsView.setVisibility(GONE);
        reportLayout.setVisibility(GONE);
    }

    public ConversationNewInfoHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConversationNewInfoHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
