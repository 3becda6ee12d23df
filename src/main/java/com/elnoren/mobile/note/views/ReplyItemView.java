/*
 * Stacks a collapsible ReplyItemTextView above a "show more" toggle and binds them to a
 * TopicReply. The reply's showAll flag is both restored from and written back on each toggle, so
 * the expansion survives rebinding. The toggle's visibility follows the text view's ellipsized
 * LiveData. That LiveData is observed with the view's Context, which must be a LifecycleOwner.
 */
package com.elnoren.mobile.note.views;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicReply;

import app.net.http2.DisplayUtils;

public class ReplyItemView extends LinearLayout {

    public ReplyItemTextView contentView;
    public TopicReply topicReply;
    public TextView showMoreView;

    public ReplyItemView(Context context) {
        this(context, null);
    }

    public ReplyItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        // Shares this view's attributes, so an XML maxLines also sets the collapsed limit.
        contentView = new ReplyItemTextView(getContext(), attrs);
        contentView.setId(R.id.tvReplyContent);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        showMoreView = new TextView(getContext());
        showMoreView.setText(R.string.message_tip_show_more);
        showMoreView.setTextColor(0xFF0099FF);
        showMoreView.setTextSize(16);
        showMoreView.setVisibility(GONE);
        LayoutParams lpShowMore = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 10 dp gap between the text and the toggle.
        lpShowMore.topMargin = DisplayUtils.dpToPx(getContext(), 10f);
        addView(showMoreView, lpShowMore);

        // Each click flips the current state, and setExpanded updates the label and the bound
        // reply.
        showMoreView.setOnClickListener(view -> {
            setExpanded(!contentView.isExpanded());
        });
    }

    public void setTopicReply(TopicReply topicReply) {
        this.topicReply = topicReply;
        // Applies the stored expansion before observing, so the toggle label matches the reply
        // being shown.
        this.setExpanded(topicReply.isShowAll());

        // Removes this owner's earlier observer, because the view can be bound to many replies in
        // turn and observers would otherwise pile up.
        contentView.getIsEllipsizedLiveData().removeObservers((LifecycleOwner) getContext());
        contentView.getIsEllipsizedLiveData().observe((LifecycleOwner) getContext(), isEllipsized -> {
            if (isEllipsized) {
                showMoreView.setVisibility(VISIBLE);
            } else {
                showMoreView.setVisibility(GONE);
            }
        });
    }

    public void setExpanded(boolean expanded) {
        contentView.setExpanded(expanded);

        if (expanded) {
            showMoreView.setText(R.string.message_tip_show_less);
        } else {
            showMoreView.setText(R.string.message_tip_show_more);
        }

        // Before the first setTopicReply call there is no reply to update, for example on a click
        // right after construction.
        if (topicReply != null) {
            topicReply.setShowAll(expanded);
        }
    }
}
