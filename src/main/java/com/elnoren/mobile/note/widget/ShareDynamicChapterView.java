package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.chad.library.adapter.base.BaseViewHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicDataInfo;

import app.note.detail2.ShareDynamicChapterDelegate;

/**
 * A shared chapter in the list of the shared-note feed, bound like the chapter rows of the feed's
 * recycler list ({@link ShareDynamicChapterDelegate}).
 */
public class ShareDynamicChapterView extends FrameLayout {
    private final ShareDynamicChapterDelegate delegate = new ShareDynamicChapterDelegate();
    private final BaseViewHolder holder;

    public ShareDynamicChapterView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_share_dynamic_chapter_new, this);
        holder = new BaseViewHolder(this);
    }

    public void setTag(String tag) {
        super.setTag(tag);
    }

    /** The feed's tab type: "1" may label an activity, "12" hides the label. */
    public void setTitle_type(String titleType) {
        delegate.setKeyword(titleType);
    }

    public void setDynamicRecommendInfo(DynamicDataInfo info) {
        delegate.bindChapter(holder, info);
    }
}
