/*
 * Two-tab emoji picker: a small-smiley panel and a big-emoji panel share one area, and the tab
 * rows switch which panel is shown and which tab is highlighted. Selections from either panel are
 * forwarded to a single OnEmojiListener. The listener is read when each event fires, so it can be
 * set or replaced after construction. With no listener set, selections are dropped.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.util.SmileUtils;

import app.chat.adapter.ExpressionInputCallback;
import app.live.player.BigEmoji;

public class LiveEmojiPanel extends LinearLayout {

    public SmallEmojiPanel smallPanel;
    public BigEmojiPanel bigPanel;
    public OnEmojiListener listener;

    /**
     * Every constructor chains to the three-argument one, so the layout is inflated exactly once
     * per instance.
     */
    public LiveEmojiPanel(Context context) {
        this(context, null);
    }

    public LiveEmojiPanel(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveEmojiPanel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_live_emoji, this);
        smallPanel = findViewById(R.id.smile_panel);
        // Only smiley selection is forwarded. The other callbacks of this interface do nothing,
        // and onReplySubmitted always returns false.
        smallPanel.setItemClickListener(new ExpressionInputCallback() {
            @Override
            public void onSmileSelected(SmileUtils.SmileData smileData) {
                if (listener != null) {
                    listener.onSmileSelected(smileData);
                }
            }

            @Override
            public void onExpressionSelected(ExpressionInfo info) {

            }

            @Override
            public void onKeyboardHidden() {

            }

            @Override
            public void onEmojiPageChanged(int sequence) {

            }

            @Override
            public boolean onReplySubmitted(CharSequence text, ChatMsgReply reply) {
                return false;
            }
        });
        bigPanel = findViewById(R.id.big_smile_panel);
        // Big-emoji picks reach the listener unchanged, through onBigEmojiSelected.
        bigPanel.setOnItemClickListener(new BigEmojiPanel.OnEmojiClickListener() {
            @Override
            public void onEmojiSelected(BigEmoji.BigEmojiItem item) {
                if (listener != null) {
                    listener.onBigEmojiSelected(item);
                }
            }
        });
        // In the initial state the big-emoji panel is shown, its tab has the chat_expression color
        // and the small tab is white. The two tab handlers below keep the visible panel's tab in
        // chat_expression and the other tab in white.
        smallPanel.setVisibility(View.GONE);
        bigPanel.setVisibility(View.VISIBLE);
        final RelativeLayout smallTab = findViewById(R.id.rlSmile);
        final RelativeLayout bigTab = findViewById(R.id.rlBigSmile);
        smallTab.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        bigTab.setBackgroundColor(getContext().getResources().getColor(R.color.chat_expression));
        // Each tab handler sets both backgrounds and both visibilities, so repeated taps on the
        // same tab leave the state unchanged.
        smallTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                smallTab.setBackgroundColor(getContext().getResources().getColor(R.color.chat_expression));
                bigTab.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                smallPanel.setVisibility(View.VISIBLE);
                bigPanel.setVisibility(View.GONE);
            }
        });

        bigTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                smallTab.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                bigTab.setBackgroundColor(getContext().getResources().getColor(R.color.chat_expression));
                smallPanel.setVisibility(View.GONE);
                bigPanel.setVisibility(View.VISIBLE);
            }
        });
    }

    public void setOnEmojiListener(OnEmojiListener listener) {
        this.listener = listener;
    }

    /**
     * Each method matches one panel: onSmileSelected is for the small panel and onBigEmojiSelected
     * for the big panel.
     */
    public interface OnEmojiListener {

        void onSmileSelected(SmileUtils.SmileData smileData);

        void onBigEmojiSelected(BigEmoji.BigEmojiItem item);
    }
}
