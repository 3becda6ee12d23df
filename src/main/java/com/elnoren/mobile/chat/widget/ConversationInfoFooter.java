/*
 * Builds the bottom section of a group chat's info page: a quit-or-dismiss button, a separate
 * dismiss-group row and a load footer that stays hidden. Construction inflates the layout, binds
 * the views and caches the signed-in user id. setGroupData then decides what is visible and which
 * label applies, by comparing that id with the group owner and by reading the user's role. Clicks
 * never act directly; they go to the GroupInfoListener, which is looked up at click time, so it
 * may be set before or after setGroupData.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.chat.EMGroup;

import app.home.popup.UserAuthManager;
import app.video.upload.ConversationManager;

/**
 * 群聊页面，底部视图
 */


public class ConversationInfoFooter extends RelativeLayout {

    public Button quitGroupButton;
    public View dismissGroupLayout;
    public Button dismissGroupButton;
    public View memberMoreView;
    public View loadFooterView;
    public TextView loadingText;
    public View footerView;

    public EMGroup group;
    public String currentUid;
    public Context context;

    /**
     * Returns the listener field as it stands at call time, which is null until one is set, so
     * every click handler checks the result first.
     */
    public static GroupInfoListener getListener(ConversationInfoFooter conversationInfoFooter) {
        return conversationInfoFooter.listener;
    }

    /**
     * Callbacks for the two buttons; onQuitOrDismiss receives the ownership flag so the receiver
     * can tell a quit from a dismiss.
     */
    public interface GroupInfoListener {
        void onDismissGroup(EMGroup group);

        void onQuitOrDismiss(EMGroup group, boolean isOwner);
    }


    public GroupInfoListener listener;

    public ConversationInfoFooter(Context context) {
        super(context);
        init(context);
    }

    public ConversationInfoFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ConversationInfoFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        footerView = LayoutInflater.from(context).inflate(R.layout.view_conversation_info_footer, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(footerView, layoutParams);
        bindViews(footerView);
        // The id is read once here, so an account must already exist when the view is built, and a
        // later account change is not seen by this view.
        currentUid = AccountManager.getInstance().getAccount().getUid();
    }

    private void bindViews(View view) {
        quitGroupButton = view.findViewById(R.id.btnQuitGroup);
        // The quit button starts hidden and only setGroupData can reveal it, so a footer that
        // never gets group data shows no quit option.
        quitGroupButton.setVisibility(View.GONE);

        dismissGroupLayout = view.findViewById(R.id.rlDismissGroup);
        dismissGroupButton = view.findViewById(R.id.btnDismissGroup);

        memberMoreView = view.findViewById(R.id.v_member_more);

        loadFooterView = view.findViewById(R.id.vLoadFooter);
        // The load footer serves as a fixed end-of-list marker: its spinner is hidden, its text is
        // the list-end string, and the whole footer stays hidden until a caller shows it.
        loadingText = loadFooterView.findViewById(R.id.tv_loading);
        final View headProgressBar = loadFooterView.findViewById(R.id.head_progressBar);
        headProgressBar.setVisibility(GONE);
        loadingText.setText(view.getContext().getString(R.string.list_end));
        loadFooterView.setVisibility(GONE);
    }

    public void setGroupData(final EMGroup group) {
        // A null group leaves every view as bindViews set it.
        if (group == null) {
            return;
        }
        this.group = group;
        // Example: owner "a1" and current user "a1" give isOwner true; the group must have a
        // non-null owner or this call throws.
        final boolean isOwner = this.group.getOwner().equals(currentUid);
        boolean personalGroupFlag = ConversationManager.isPersonalGroup(group);

        // The personal-group check can only show the button and the hidden-quit check can only
        // hide it; because the hide check runs second, it wins when both apply.
        if (!personalGroupFlag) {
            quitGroupButton.setVisibility(View.VISIBLE);
        }
        if (ConversationManager.isQuitButtonHidden(group)) {
            quitGroupButton.setVisibility(GONE);
        }
        // The label is set even when the button stays hidden, so it is already correct if the
        // button is shown later.
        if (isOwner) {
            quitGroupButton.setText(context.getString(R.string.pcenter_wechat_dismiss));
        } else {
            quitGroupButton.setText(context.getString(R.string.pcenter_wechat_quite));
        }
        // group and isOwner are captured now; calling setGroupData again installs a new click
        // listener holding the new values.
        quitGroupButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener(ConversationInfoFooter.this) != null) {
                    getListener(ConversationInfoFooter.this).onQuitOrDismiss(group, isOwner);
                }
            }
        });

        // Only non-owners reach the dismiss-row logic; for the owner, dismissing goes through the
        // quit button, whose label was switched to the dismiss string above.
        if (!isOwner) {
            OperationAuth currentUserAuth = UserAuthManager.getInstance().getAuth();
            // Without an auth record the method stops here, after the quit button is fully set up,
            // so only the dismiss row is skipped.
            if (currentUserAuth == null) {
                return;
            }
            int authRole = currentUserAuth.getRole();
            // Role 1 is the only value that reveals the dismiss row; any other role leaves the
            // row's visibility unchanged.
            if (authRole == 1) {
                dismissGroupLayout.setVisibility(View.VISIBLE);
                dismissGroupButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getListener(ConversationInfoFooter.this) != null) {
                            getListener(ConversationInfoFooter.this).onDismissGroup(group);
                        }
                    }
                });
            }
        }
    }

    public void setGroupInfoFooterListener(GroupInfoListener l) {
        this.listener = l;
    }
}
