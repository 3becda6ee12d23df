package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.chad.library.adapter.base.BaseViewHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicRecommendList;

import app.note.detail2.ShareDynamicRecommendItem;

/**
 * The horizontal recommendation strip in the list of the shared-note feed, bound like the strip
 * of the feed's recycler list ({@link ShareDynamicRecommendItem}).
 */
public class ShareDynamicRecommendListView extends FrameLayout {
    private final ShareDynamicRecommendItem delegate = new ShareDynamicRecommendItem();
    private final BaseViewHolder holder;

    public ShareDynamicRecommendListView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_share_dynamic_recommendlist_view, this);
        holder = new BaseViewHolder(this);
        delegate.context = context;
    }

    public void setDynamicRecommendInfo(DynamicRecommendList info) {
        delegate.bindRecommendList(holder, info);
    }

    /** A new list: the strip's adapter is made again on the next bind. */
    public void resetData() {
        delegate.adapter = null;
    }

    public void setJoinGroupListener(ShareDynamicRecommendItemView.JoinGroupListener listener) {
        delegate.setItemListener(listener == null ? null : listener::onJoinGroup);
    }

    public void setOnLoadMoreDataListener(OnLoadMoreDataListener listener) {
        delegate.setLoadMoreListener(listener == null ? null : listener::onLoadMore);
    }

    public void setHasMoreData(boolean hasMoreData) {
        delegate.setHasMore(hasMoreData);
    }

    /** Loads more recommendations when the strip is scrolled to its end. */
    public interface OnLoadMoreDataListener {
        void onLoadMore();
    }

    public interface OnLoadMoreListener extends OnLoadMoreDataListener {
    }
}
