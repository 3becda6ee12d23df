/*
 * A clickable row view that shows a group chat's title, the time of its last message and a content
 * preview from a ConversationInfo, and passes taps on to an OnGroupChatClickListener. Its layout
 * is inflated into itself, so root is this view.
 */
package com.elnoren.misavio.aphone.ui.course;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;

import app.core.mobile.chat.time.ChatTimeFormatter;
import app.net.http2.StringUtils3;

public class CourseGroupChatLabel extends LinearLayout {

    public interface OnGroupChatClickListener {
        public void onClick3();
    }

    public View root;
    public TextView titleText;
    public TextView timeText;
    public TextView contentText;
    public OnGroupChatClickListener clickListener;

    public CourseGroupChatLabel(Context context) {
        this(context, null);
    }

    public CourseGroupChatLabel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseGroupChatLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        root = inflate(getContext(), R.layout.student_group_chat_label, this);
        titleText = findViewById(R.id.tv_label);
        timeText = findViewById(R.id.tv_recent_time);
        contentText = findViewById(R.id.tv_content);
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick3();
                }
            }
        });
    }

    public void setTvLabel(String labelText) {
        this.titleText.setText(labelText);
    }

    public void bindConversation(ConversationInfo conversationInfo) {
        // A null conversation returns at once and leaves the earlier time and content as they
        // were.
        if (conversationInfo == null) {
            return;
        }
        String timeString = ChatTimeFormatter.format(conversationInfo.getLastMsgTime(), getContext());
        // When the formatter returns blank text, the time line is cleared and set to GONE, so it
        // takes up no space in the layout.
        if (StringUtils3.isBlank(timeString)) {
            timeText.setText("");
            timeText.setVisibility(View.GONE);
        } else {
            timeText.setText(timeString);
            timeText.setVisibility(View.VISIBLE);
        }

        CharSequence content = conversationInfo.getContent();
        // A null preview hides the content line but keeps its previous text.
        if (content != null) {
            contentText.setText(content);
            contentText.setVisibility(View.VISIBLE);
        } else {
            contentText.setVisibility(View.GONE);
        }
    }

    /**
     * An overload that holds the listener the root's click handler calls through onClick3; with no
     * listener set, taps do nothing.
     */
    public void setOnClickListener(OnGroupChatClickListener l) {
        this.clickListener = l;
    }

}
