/*
 * Inflates its layout into itself, keeps public references to its parts and forwards taps to a
 * GroupInfoFooterListener. The listener may be set after construction, since every handler reads
 * the field at tap time. Loading runs in a cycle: refresh hides the load-more and empty texts and
 * shows the spinner before asking the listener for more. The caller ends the cycle with
 * stopLoading and then either setLoadMoreEnabled or setEmptyText. The quit button's visibility and
 * text come from the group's join status and its dismiss right.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;

/**
 * Footer of the group info page's member list: the member count (opens member management), a
 * load-more entry with its loading state or an empty text, and the quit button, which dismisses
 * the group for a user who may.
 */
public class ViewGroupInfoFooter extends LinearLayout {

    public GroupInfoFooterListener listener;
    public TextView memberCountView;
    public TextView loadMoreView;
    public View loadingView;
    public TextView emptyView;
    public Button quitButton;

    public ViewGroupInfoFooter(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_group_info_footer, this, true);
        memberCountView = findViewById(R.id.tvMemberCount);
        loadMoreView = findViewById(R.id.tvLoadMore);
        loadingView = findViewById(R.id.pbLoading);
        emptyView = findViewById(R.id.tvEmpty);
        quitButton = findViewById(R.id.btnQuit);
        memberCountView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onManageMembers();
                }
            }
        });
        loadMoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping load more runs the same loading cycle as a direct call to refresh.
                refresh();
            }
        });
        quitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onQuitClick();
                }
            }
        });
    }

    public void setGroupInfoFooterListener(GroupInfoFooterListener listener) {
        this.listener = listener;
    }

    public void showMemberEntry(boolean show) {
        memberCountView.setVisibility(show ? VISIBLE : GONE);
    }

    public void updateMemberCount(Group group) {
        // A null group leaves the last count on screen.
        if (group != null) {
            memberCountView.setText(getContext().getString(R.string.group_info_members, group.getMem_count()));
        }
    }

    /** Only a member sees the button; it reads "dismiss" when the user may dismiss the group. */
    public void setQuitGroupBtnState(Group group) {
        // A null group hides the button too; with join status 1, a dismiss right of 1 shows the
        // dismiss text and any other value shows the quit text.
        if (group == null || group.getStatus_join() != 1) {
            quitButton.setVisibility(GONE);
            return;
        }
        GroupAuth auth = group.getGroupAuth();
        quitButton.setVisibility(VISIBLE);
        quitButton.setText(auth != null && auth.getDismiss() == 1 ? R.string.group_info_dismiss : R.string.group_info_quit);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreView.setVisibility(enabled ? VISIBLE : GONE);
        // Disabling leaves the empty text as it is, so it can still show while load more is
        // hidden.
        if (enabled) {
            emptyView.setVisibility(GONE);
        }
    }

    /** Loads the next members: shows the loading state and asks the listener. */
    public void refresh() {
        loadMoreView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
        if (listener != null) {
            // With no listener, the spinner stays until stopLoading is called.
            listener.onLoadMore();
        }
    }

    public void stopLoading() {
        loadingView.setVisibility(GONE);
    }

    public void setEmptyText(String text) {
        emptyView.setText(text);
        // Only shows the text; the spinner and load-more entry keep their current visibility.
        emptyView.setVisibility(VISIBLE);
    }

    public interface GroupInfoFooterListener {
        void onLoadMore();

        void onQuitClick();

        void onManageMembers();
    }
}
