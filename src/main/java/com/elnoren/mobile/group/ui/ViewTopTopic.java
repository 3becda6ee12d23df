/*
 * Shows a group's pinned topics as a vertical list of rows and reports taps on them to a listener.
 * setData rebuilds every row on each call: it clears the list, inflates one row per topic, picks a
 * display title through a chain of fallbacks, and wires click and long-click handlers to the
 * TopicClickListener set through setOnItemClickListener. The content view starts at zero height,
 * and setData switches it between zero and wrap-content, so the control takes no space when
 * nothing is pinned.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttMission;
import com.elnoren.mobile.group.Topic;

import app.net.http2.QueryStrings;

import java.util.List;

/**
 * 群的置顶话题动态更新控件
 */
public class ViewTopTopic extends RelativeLayout {

    public Context context;
    public LayoutInflater inflater;
    public View contentView;
    public LinearLayout topicList;//话题列表
    public TopicClickListener listener;

    public ViewTopTopic(Context context) {
        super(context);
        init(context);
    }

    public ViewTopTopic(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewTopTopic(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.view_top_topic, null);
        // Height starts at zero so the control stays collapsed until setData supplies at least one
        // topic.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        addView(contentView, params);
        findViews(contentView);
        // Records the control's height once, after the first layout pass, then unregisters itself
        // so later layouts leave the height field alone.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                height = getHeight();
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    private void findViews(View contentView) {
        topicList = (LinearLayout) contentView.findViewById(R.id.llTopicList);
    }

    @SuppressWarnings("deprecation")
    public void setData(List<Topic> data) {
        // Rows are rebuilt from scratch on every call, so passing the same list again does not add
        // duplicate rows.
        topicList.removeAllViews();
        // Null or empty input collapses the content view to zero height and leaves the list empty.
        if (data == null || data.isEmpty()) {
            LayoutParams params = (LayoutParams) contentView.getLayoutParams();
            params.height = 0;
            contentView.setLayoutParams(params);
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            final Topic topic = data.get(i);
            List<Attachment> atts = topic.getAttachment();
            View view_topic = null;
            view_topic = inflater.inflate(R.layout.item_top_topic, null);
            final TextView tvNotReadTag = (TextView) view_topic.findViewById(R.id.tvNotReadTag);
            final View coverView = view_topic.findViewById(R.id.viewCover);
            TextView tvTitle = (TextView) view_topic.findViewById(R.id.tvTitle);
            String title = topic.getTitle();
            // The title falls back in order: title, then content, then the image marker if the
            // topic has content images, then the attachment marker if it has attachments. For
            // example, an empty title and content with one image gives "[图片]".
            if (QueryStrings.isEmpty(title)) {
                title = topic.getContent();
            }
            if (QueryStrings.isEmpty(title) && topic.getContent_imgs() != null && !topic.getContent_imgs().isEmpty()) {
                title = "[图片]";
            }
            if (QueryStrings.isEmpty(title) && atts != null && !atts.isEmpty()) {
                title = "[附件]";
            }
            ImageView ivActiveHeader = (ImageView) view_topic.findViewById(R.id.ivMissionHeader);
            TextView tvTag = (TextView) view_topic.findViewById(R.id.tvTag);
            tvNotReadTag.setVisibility(GONE);
            tvTag.setVisibility(VISIBLE);
            ivActiveHeader.setVisibility(GONE);
            // 附件成员群的命名为“群名称”+“群聊”
            if (topic.isActiveTopic()) {
                AttMission att_mission = topic.getAttachment().get(0).getAtt_mission();
                if (att_mission != null) {
                    int atype = att_mission.getAtype();
                    if (atype == 37) {
                        AttChatGroup att_chat_group = topic.getAttachment().get(0).getAtt_chat_group();
                        if (att_chat_group != null) {
                            // 通过聊天群att，取得群名称，修改界面标题
                            title = att_chat_group.getGroupName() + "群聊";
                        }
                    } else if (atype == 34 || atype == 2) {
                        title = att_mission.getTitle();
                    }
                }

                tvTag.setText(context.getString(R.string.note_top));
                if (topic.getAlreadlyRead() == 1) {
                    tvNotReadTag.setVisibility(VISIBLE);
                } else {
                    tvNotReadTag.setVisibility(GONE);
                }
            } else {
                tvTag.setText(context.getString(R.string.note_top));
            }
            tvTitle.setText(title);
            view_topic.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onTopicLongClick(v,  coverView, topic);
                    }
                    // Returning true consumes the long press, so the click handler does not also
                    // fire for it.
                    return true;
                }
            });
            // The row keeps its unread tag view as its tag, so code holding only the row view can
            // reach it.
            view_topic.setTag(tvNotReadTag);
            view_topic.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The unread tag is hidden before the callback, and only when a listener
                        // is set; without one the tap does nothing.
                        tvNotReadTag.setVisibility(GONE);
                        listener.onTopicClick(topic);
                    }
                }
            });
            final View viewLine = view_topic.findViewById(R.id.viewLine);
            // Only the last row hides its divider; with three topics, the row at index 2 has no
            // line.
            if (i == data.size() - 1) {
                viewLine.setVisibility(View.GONE);
            } else {
                viewLine.setVisibility(View.VISIBLE);
            }
            topicList.addView(view_topic);
        }

        LayoutParams params = (LayoutParams) contentView.getLayoutParams();
        params.height = LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(params);
    }

    public void setOnItemClickListener(TopicClickListener listener) {
        this.listener = listener;
    }

    public interface TopicClickListener {
        void onTopicClick(Topic topic);
        void onTopicLongClick(View view, View cover, Topic topic);
    }

    /**
     * Height in pixels from the first layout pass; it stays 0 until then and is not refreshed when
     * setData later changes the content.
     */
    public int height;
}
