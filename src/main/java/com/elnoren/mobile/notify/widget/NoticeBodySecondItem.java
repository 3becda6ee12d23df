/*
 * Inflates a fixed layout into itself and keeps references to the praise panel, praise users,
 * reply bar and load-all view so the notice detail can fill them and show or hide each separately.
 * setData writes the reply count, the praise count and the joined names of the praising users from
 * a NoticeInfo; setReplyOrder swaps the order button's icon. The three buttons pass taps to
 * whatever listener is set when the tap happens, so taps before a listener is set are ignored.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.notify.NoticeInfo;

import e.g.u.v0.topicutil.NumberFormatUtils;

/**
 * The row between a notice and its replies in the notice detail: praise button and count, the users who praised,
 * the reply bar (reply count, reply order) and "load all". Taps go to the {@link ViewNoticeBody.NoticeBodyListener}.
 */
public class NoticeBodySecondItem extends LinearLayout {

    public View praisePanel;
    public Button praiseButton;
    public TextView praiseCountView;
    public RelativeLayout praiseUserLayout;
    public TextView praiseUserView;
    public View replyBar;
    public TextView replyCountView;
    public Button replyOrderButton;
    public View loadAllView;

    /**
     * The notice from the last setData call, including null.
     */
    public NoticeInfo notice;
    public int replyOrder;
    public ViewNoticeBody.NoticeBodyListener listener;

    public NoticeBodySecondItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Attached to this view, so the returned root is this item and the lookups below search
        // its children.
        View root = LayoutInflater.from(context).inflate(R.layout.view_notice_body_second, this, true);
        praisePanel = root.findViewById(R.id.llPraisePanel);
        praiseButton = (Button) root.findViewById(R.id.btnPraise);
        praiseCountView = (TextView) root.findViewById(R.id.tv_praise_count);
        praiseUserLayout = (RelativeLayout) root.findViewById(R.id.rlPraiseUser);
        praiseUserView = (TextView) root.findViewById(R.id.tvPraiseUser);
        replyBar = root.findViewById(R.id.llReplyBar);
        replyCountView = (TextView) root.findViewById(R.id.tvReplyCount);
        replyOrderButton = (Button) root.findViewById(R.id.btnReplyOrder);
        loadAllView = root.findViewById(R.id.viewLoadAll);
        // The listener is read at tap time, so it may be set after construction.
        praiseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPraise();
                }
            }
        });
        replyOrderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReplyOrder();
                }
            }
        });
        loadAllView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLoadAll();
                }
            }
        });
    }

    public void setNoticeBodyListener(ViewNoticeBody.NoticeBodyListener listener) {
        this.listener = listener;
    }

    public void setData(NoticeInfo notice) {
        this.notice = notice;
        // With a null notice the views keep whatever text they showed before.
        if (notice == null) {
            return;
        }
        replyCountView.setText("回复 " + NumberFormatUtils.formatCount(notice.getReply_count()));
        // A count of zero or less shows an empty label rather than "0".
        praiseCountView.setText(notice.getPraise_count() > 0 ? NumberFormatUtils.formatCount(notice.getPraise_count()) : "");
        StringBuilder names = new StringBuilder();
        if (notice.getPraise_users() != null) {
            for (PraiseUser user : notice.getPraise_users()) {
                // The separator goes only between names; e.g. users A, B, C give "A、B、C".
                if (names.length() > 0) {
                    names.append("、");
                }
                names.append(user.getUname());
            }
        }
        // With no praise users the text is set empty, clearing names from an earlier notice.
        praiseUserView.setText(names);
    }

    /** 0 oldest first, 1 newest first (as the topic body's order button). */
    public void setReplyOrder(int order) {
        this.replyOrder = order;
        // Order 1 picks the inverted icon; any other value, 0 included, picks the position icon.
        // The label is the same for both.
        replyOrderButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(order == 1
                ? R.drawable.icon_topic_reply_invert : R.drawable.icon_topic_reply_position), null, null, null);
        replyOrderButton.setText(R.string.topic_body_order_tag_time);
    }

    public void setReplyOrderEnable(boolean enable) {
        replyOrderButton.setEnabled(enable);
    }

    /**
     * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE), as do the other visibility
     * setters below.
     */
    public void setReplyOrderVisiable(int visibility) {
        replyOrderButton.setVisibility(visibility);
    }

    public void setReplyBarVisible(int visibility) {
        replyBar.setVisibility(visibility);
    }

    public void setRlPraiseUserVisibility(int visibility) {
        praiseUserLayout.setVisibility(visibility);
    }

    public void setPraisePanelVisiable(int visibility) {
        praisePanel.setVisibility(visibility);
    }

    public void setLoadAllVisibility(int visibility) {
        loadAllView.setVisibility(visibility);
    }
}
