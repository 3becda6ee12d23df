package app.chat.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.CreateChatGroupActivity;

import app.search.ui.BaseFragment3;

/**
 * The page of the message tab: a title bar (with the button that starts a group chat) over the
 * conversation list. The tab tells it when it is shown or hidden.
 */
public class MessageListFragment extends BaseFragment3 {
    private ConversationFolderBaseFragment conversationList;

    public static MessageListFragment newInstance(Bundle args) {
        MessageListFragment fragment = new MessageListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** Reloads the conversations of the list (pull to refresh). */
    public static void refresh(MessageListFragment owner) {
        if (owner.conversationList != null && owner.conversationList.isAdded()) {
            owner.conversationList.reloadConversations();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout titleBar = new LinearLayout(inflater.getContext());
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(0xFF0099FF);
        TextView title = new TextView(inflater.getContext());
        title.setText(R.string.message_tab_title);
        title.setTextColor(0xFFFFFFFF);
        title.setTextSize(17);
        title.setGravity(Gravity.CENTER);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        ImageButton add = new ImageButton(inflater.getContext());
        add.setImageResource(R.drawable.ic_share_chat_add);
        add.setContentDescription(getString(R.string.message_start_group_chat));
        add.setOnClickListener(v -> startActivity(new Intent(getActivity(), CreateChatGroupActivity.class)));
        titleBar.addView(add);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (48 * inflater.getContext().getResources().getDisplayMetrics().density)));

        FrameLayout content = new FrameLayout(inflater.getContext());
        content.setId(R.id.fl_message_list);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        conversationList = (ConversationFolderBaseFragment) getChildFragmentManager().findFragmentById(R.id.fl_message_list);
        if (conversationList == null) {
            conversationList = ConversationFolderBaseFragment.newInstance(getArguments());
            getChildFragmentManager().beginTransaction().replace(R.id.fl_message_list, conversationList).commitAllowingStateLoss();
        }
    }

    /** The message tab was selected (true) or left (false). */
    public void setActive(boolean active) {
        if (conversationList == null || !conversationList.isAdded()) {
            return;
        }
        if (active) {
            conversationList.onTabShown();
            conversationList.reloadConversations();
        } else {
            conversationList.onTabHidden();
        }
    }
}
