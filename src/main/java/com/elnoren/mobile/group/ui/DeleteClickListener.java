/*
 * Click handler for a topic's delete action. It closes the fragment's popup window if one is
 * showing, then picks a warning message from the group's permissions. It then opens a
 * CustomerDialog whose cancel button (CancelClickListener) just dismisses it and whose confirm
 * button (ConfirmDeleteClickListener) deletes the topic. The public fragment and topic fields are
 * the state the confirm handler reads back.
 */
package com.elnoren.mobile.group.ui;

import android.view.View;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.Topic;

public class DeleteClickListener implements View.OnClickListener {
    public final TopicSubListFragment fragment;
    public final Topic topic;

    public DeleteClickListener(TopicSubListFragment fragment, Topic topic) {
        this.fragment = fragment;
        this.topic = topic;
    }

    @Override
    public void onClick(View view) {
        // The popup is looked up through the fragment's static accessor and may be null, so it is
        // checked before isShowing.
        if (TopicSubListFragment.getPopupWindow(fragment) != null && TopicSubListFragment.getPopupWindow(fragment).isShowing()) {
            TopicSubListFragment.getPopupWindow(fragment).dismiss();
        }
        String message;
        GroupAuth ga;
        Group group = TopicSubListFragment.getGroup(fragment);
        // Only a group whose auth reports getAddMem() == 1 gets comment__delete_message3; a null
        // group, a null auth or any other value falls back to common_delete_remind.
        if (group != null) {
            ga = group.getGroupAuth();
            if (ga != null) {
                if (ga.getAddMem() == 1) {
                    message = fragment.getResources().getString(R.string.comment__delete_message3);
                } else {
                    message = fragment.getResources().getString(R.string.common_delete_remind);
                }
            } else {
                message = fragment.getResources().getString(R.string.common_delete_remind);
            }
        } else {
            message = fragment.getResources().getString(R.string.common_delete_remind);
        }
        // The dialog is built on the fragment's host activity and handed to the cancel handler, so
        // that handler dismisses this exact instance.
        final CustomerDialog deleteDialog = new CustomerDialog(TopicSubListFragment.getHostActivity(fragment));
        deleteDialog.setMessageText(message);
        deleteDialog.setCancelButton(fragment.getString(R.string.topiclist_code_Cancel),
                new CancelClickListener(this, deleteDialog));
        deleteDialog.setConfirmButton(fragment.getString(R.string.topiclist_code_Delete),
                new ConfirmDeleteClickListener(this));
        deleteDialog.show();

    }
}
