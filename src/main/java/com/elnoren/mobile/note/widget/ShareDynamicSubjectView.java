package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.chad.library.adapter.base.BaseViewHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicDataInfo;

import app.note.detail2.DynamicSubjectItemDelegate;

/**
 * A recommended subject in the list of the shared-note feed, bound like the subject rows of the
 * feed's recycler list ({@link DynamicSubjectItemDelegate}).
 */
public class ShareDynamicSubjectView extends FrameLayout {
    private final DynamicSubjectItemDelegate delegate = new DynamicSubjectItemDelegate();
    private final BaseViewHolder holder;

    public ShareDynamicSubjectView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_share_dynamic_subject_new, this);
        holder = new BaseViewHolder(this);
    }

    public void setTag(String tag) {
        super.setTag(tag);
    }

    /** The feed's tab type: "1" may label an activity, "12" hides the label. */
    public void setTitle_type(String titleType) {
        delegate.setSubjectType(titleType);
    }

    public void setDynamicRecommendInfo(DynamicDataInfo info) {
        delegate.bindDynamicSubject(holder, info);
    }
}
