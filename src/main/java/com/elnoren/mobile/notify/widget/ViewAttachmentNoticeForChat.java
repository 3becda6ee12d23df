/*
 * A variant of the notice card for the chat page, with its own layout and a fixed two-line format.
 * It inherits setAttachment, bindViews and getSourceLabel from ViewAttachmentNotice. It overrides
 * initView to inflate the chat layout and also cache the main content area, which its applyTheme
 * then recolors. Its setData always shows the source label as the title and the most useful notice
 * text below it.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttNotice;

import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import app.core.mobile.theme.ThemeManager;

/***
 * 聊天页面使用的类视图
 */
public class ViewAttachmentNoticeForChat extends ViewAttachmentNotice {
    public View mainContentView;

    public ViewAttachmentNoticeForChat(Context context) {
        super(context);
    }

    public ViewAttachmentNoticeForChat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // This layout must carry the ids that the inherited bindViews looks up, or setData will
        // hit null views.
        attachmentView = inflater.inflate(R.layout.view_attachment_chat_course, null);
        attachmentView.setMinimumHeight(DisplayUtils.dpToPx(this.context, 70));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addView(attachmentView, lp);
        bindViews(attachmentView);
        mainContentView = attachmentView.findViewById(R.id.vMainContent);

    }

    @Override
    public void setData(AttNotice notice) {
        iconView.setVisibility(VISIBLE);
        if ("topicDiscuss".equals(notice.getTag())) {
            iconView.setImageResource(R.drawable.ic_topic_discuss);
        } else if ("homework".equals(notice.getTag())) {
            iconView.setImageResource(R.drawable.ic_homework);
        } else {
            iconView.setImageResource(R.drawable.icon_att_notice);
        }

        titleView.setVisibility(VISIBLE);
        titleView.setText(getSourceLabel(notice));
        contentView.setVisibility(VISIBLE);
        if(!StringUtils3.isEmpty(notice.getTitle())){
            contentView.setText(notice.getTitle());
        }else if(!StringUtils3.isEmpty(notice.getContent())){
            contentView.setText(notice.getContent());
        }else if(notice.getImgs()!=null && notice.getImgs().size()>0){
            contentView.setText("图片");
        }else{
            contentView.setText("附件");
        }
    }

    @Override
    public void applyTheme() {
        rlContainer.setBackgroundResource(ThemeManager.getThemeResId(context,R.drawable.bg_circle_border_ff0099ff));
        mainContentView.setBackgroundResource(ThemeManager.getThemeResId(context,R.color.background));
        titleView.setTextColor(ThemeManager.getThemeColor(context,R.color.CommentTextColor));
        contentView.setTextColor(ThemeManager.getThemeColor(context,R.color.CommentTextColor2));
    }
}
