/*
 * Builds the list for a notice detail screen: one row per entry of the notice's reply list, then a
 * single sort-bar row, then the comment rows of the base TopicReplyAdapter. getCount, getItem and
 * getItemViewType share one position layout, and getView picks a row builder by type. The sort-bar
 * view is created lazily in getView and kept in noticeBodyView. setNotice and the visibility
 * setters act only once that view exists, and refreshVisibility re-derives reply-bar and
 * praise-row visibility from the notice and the base comment count.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.widget.NoticeBaseItem;
import com.elnoren.mobile.notify.widget.NoticeBodySecondItem;
import com.elnoren.mobile.notify.widget.ViewNoticeBody;

import notice.folder.edit.TopicReplyAdapter;

import java.util.List;

/**
 * 通知详情界面adapter
 */
public class ShowNoticeAdapter extends TopicReplyAdapter {

    // 排序
    public TopicReplyOrder topicReplyOrder;
    /**
     * Null until the first sort-bar row is built in getView, so the setters below do nothing when
     * called before that.
     */
    public NoticeBodySecondItem noticeBodyView;
    public ViewNoticeBody.NoticeBodyListener bodyListener;

    /**
     * Receives a boolean each time refreshVisibility runs.
     */
    public PraiseStateListener praiseListener;
    /**
     * Reports true when praise_count is above zero, or when base items are included and the base
     * adapter holds at least one comment; e.g. no praise and one comment gives true.
     */
    private void notifyPraiseState() {
        if (praiseListener != null) {
            if ((notice != null && notice.getPraise_count() > 0) || (includeBaseItems && super.getCount() > 0)) {
                praiseListener.onStateChanged(true);
            } else {
                praiseListener.onStateChanged(false);
            }
        }
    }
    /**
     * Ordinals double as the view type ids from getItemViewType, and getViewTypeCount uses
     * values().length, so the two stay in step.
     */
    public enum ItemType {
        TYPE_NOTICE, TYPE_SORT_BAR, TYPE_REPLY
    }

    /**
     * When false, base comments are left out of getCount, so comment rows are never reached;
     * setting it redraws nothing by itself.
     */
    public boolean includeBaseItems = true;

    public ShowNoticeAdapter(Context mContext, List<TopicReply> results, OperationAuth operationAuth) {
        super(mContext, results, operationAuth);
    }

    /**
     * The reply bar is hidden only for source type 1000 with base items excluded. The praise-user
     * row is hidden for source types 4000 to 4002; otherwise it is shown when praise_count is
     * above zero or more than one base comment is included. For example, no praise and exactly one
     * comment hides the row while notifyPraiseState still reports true.
     */
    private void refreshVisibility() {
        if (notice != null && notice.getSourceType() == 1000 && !includeBaseItems) {
            noticeBodyView.setReplyBarVisible(View.GONE);
        } else {
            noticeBodyView.setReplyBarVisible(View.VISIBLE);
        }
        if ((notice != null && (notice.getSourceType() == 4000
                || notice.getSourceType() == 4001
                || notice.getSourceType() == 4002))) {
            setPraiseUserVisibility(View.GONE);
        }else if ((notice != null && notice.getPraise_count() > 0) || (includeBaseItems && super.getCount() > 1)) {
            setPraiseUserVisibility(View.VISIBLE);
        } else {
            setPraiseUserVisibility(View.GONE);
        }
        notifyPraiseState();
    }

    @Override
    public void setNotice(NoticeInfo notice) {
        super.setNotice(notice);
        // Before the sort bar exists, only the base adapter's notice is updated, and getView
        // pushes it into the sort bar when that row is built.
        if (noticeBodyView != null) {
            noticeBodyView.setData(notice);
            refreshVisibility();
        }
    }

    public void applyReplyOrder(int order) {
        if (noticeBodyView != null) {
            noticeBodyView.setReplyOrder(order);
        }
    }

    public void setIncludeBaseItems(boolean includeBaseItems) {
        this.includeBaseItems = includeBaseItems;
    }

    public void setPraiseUserVisibility(int visibility) {
        if (noticeBodyView != null) {
            noticeBodyView.setRlPraiseUserVisibility(visibility);
        }
    }
    @Override
    public int getCount() {
        // A rich-text notice (getIsRtf 1) shows no reply rows, only the sort bar and comments.
        if (notice != null && notice.getIsRtf() == 1) {
            return 1 + (includeBaseItems ? super.getCount() : 0);
        }
        // For example, 2 replies, not rich text, and 3 included comments give 1 + 2 + 3 = 6 rows.
        return 1 + (notice != null && notice.getReply() != null ? notice.getReply().size() : 0) + (includeBaseItems ? super.getCount() : 0);
    }

    @Override
    public Object getItem(int position) {
        // 依次为：通知的回复项、排序栏、评论项
        int replySize = notice != null && notice.getReply() != null ? notice.getReply().size() : 0;
        // Rich-text notices skip the reply rows, so the sort bar sits at position 0.
        if (notice != null && notice.getIsRtf() == 1) {
            replySize = 0;
        }
        // With 2 replies, positions 0 and 1 return reply entries, position 2 returns an empty
        // string for the sort bar, and position 3 maps to base item 0.
        if (position < replySize) {
            return notice.getReply().get(position);
        } else if(position == replySize){
            return "";
        }
        return super.getItem(position - replySize - 1);
    }

    @Override
    public int getItemViewType(int position) {
        int replySize = notice != null && notice.getReply() != null ? notice.getReply().size() : 0;
        if (notice != null && notice.getIsRtf() == 1) {
            replySize = 0;
        }
        // Uses the same position layout as getItem and getCount, so all three must change
        // together.
        if (position < replySize) {
            return ItemType.TYPE_NOTICE.ordinal();
        }else if (position == replySize) {
            return ItemType.TYPE_SORT_BAR.ordinal();
        }
        return ItemType.TYPE_REPLY.ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        if (viewType == ItemType.TYPE_NOTICE.ordinal()){
            convertView = getNoticeView(position, convertView);
        }else if(viewType == ItemType.TYPE_SORT_BAR.ordinal()){
            // A recycled sort-bar row is reused as is, and noticeBodyView still refers to the
            // instance created here first.
            if (convertView == null) {
                convertView = noticeBodyView = new NoticeBodySecondItem(parent.getContext());
            }
            noticeBodyView.setData(notice);
            // topicReplyOrder must be set through setTopicReplyOrder before this row is drawn,
            // because it is used here without a null check.
            noticeBodyView.setReplyOrder(topicReplyOrder.getOrders());
            noticeBodyView.setNoticeBodyListener(bodyListener);
            // The sort control is enabled and shown only when more than one base comment is
            // included; otherwise it is hidden and its enabled state is left as it was.
            if ((includeBaseItems && super.getCount() > 1)) {
                setReplyOrderEnabled(true);
                setReplyOrderVisibility(View.VISIBLE);
            } else {
                setReplyOrderVisibility(View.GONE);
            }
            refreshVisibility();
        }else if (viewType == ItemType.TYPE_REPLY.ordinal()) {
            // Comment rows are built by the base adapter.
            convertView = super.getView(position, convertView, parent);
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return ItemType.values().length;
    }

    /**
     * Also reruns refreshVisibility, which can override a reply-bar value set earlier through
     * setReplyHeaderVisibility.
     */
    public void setReplyOrderVisibility(int visibility) {
        if (noticeBodyView != null) {
            noticeBodyView.setReplyOrderVisiable(visibility);
            refreshVisibility();
        }
    }

    public void setReplyOrderEnabled(boolean enable) {
        if (noticeBodyView != null) {
            noticeBodyView.setReplyOrderEnable(enable);
        }
    }
    public void setTopicReplyOrder(TopicReplyOrder replyOrder) {
        this.topicReplyOrder = replyOrder;
    }

    public void setPraisePanelVisibility(int visibility) {
        if (noticeBodyView != null) {
            noticeBodyView.setPraisePanelVisiable(visibility);
            refreshVisibility();
        }
    }

    public void setBodyListener(ViewNoticeBody.NoticeBodyListener listener) {
        this.bodyListener = listener;
    }

    /**
     * Reuses convertView only when it is already a NoticeBaseItem. The local notice is the reply
     * entry at this position and shadows the adapter's notice field.
     */
    public View getNoticeView(int position, View convertView) {
        NoticeBaseItem noticeView;
        if (convertView instanceof NoticeBaseItem) {
            noticeView = (NoticeBaseItem) convertView;
        } else {
            noticeView = new NoticeBaseItem(context);
        }
        NoticeInfo notice = (NoticeInfo) getItem(position);
        if (notice != null) {
            noticeView.setData(notice);
        }
        return noticeView;
    }

    /**
     * 设置“加载全部”栏的显示状态
     */
    public void setLoadAllVisibility(int visibility) {
        if (noticeBodyView != null) {
            noticeBodyView.setLoadAllVisibility(visibility);
        }
    }

    /** The "load previous" bar of the comments: the sort bar's "load all". */
    public void setLoadPreviousVisibility(int visibility) {
        setLoadAllVisibility(visibility);
    }

    /** The reply order button of the sort bar. */
    public void setSortVisibility(int visibility) {
        setReplyOrderVisibility(visibility);
    }

    /** The reply bar (count and order) above the comments. */
    public void setReplyHeaderVisibility(int visibility) {
        // Unlike the other setters, this does not call refreshVisibility, so the next refresh may
        // reset the reply bar.
        if (noticeBodyView != null) {
            noticeBodyView.setReplyBarVisible(visibility);
        }
    }

    /**
     * hasPraised carries notifyPraiseState's check, which also counts base comments and not only
     * praise.
     */
    public interface PraiseStateListener {
        void onStateChanged(boolean hasPraised);
    }

    public void setPraiseListener(PraiseStateListener praiseListener) {
        this.praiseListener = praiseListener;
    }
}
