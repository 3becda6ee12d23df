package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;

/**
 * A topic row of the topic folder edit list (TopicFolderListAdapter): the topic card
 * (item_root_topic) with its selection box, filling the list's width.
 */
public class EditTopicItemView extends FrameLayout {

    public EditTopicItemView(Context context) {
        super(context);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.item_root_topic, this, true);
    }
}
