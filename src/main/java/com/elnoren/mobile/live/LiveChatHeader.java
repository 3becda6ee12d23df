/*
 * Builds the input row shown above a live chat: a message field plus buttons for forbidding,
 * reward, note, emoji, keyboard, praise and send. initHorizontalLayout inflates the row, finds the
 * buttons and routes each click through onClick to the listener held by the base class; send also
 * passes the field's current text. Chained setters change each button's visibility, enabled state
 * or background. The inner InputBar groups the settings for the typing area and acts directly on
 * this header's fields.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;

import app.live.player.ChatInputController;

/**
 * 聊天输入框和表情切换
 *
 */

public class LiveChatHeader extends LiveChatBaseHeader implements View.OnClickListener {

    /**
     * Wraps the edit text found in initHorizontalLayout; send reads its text and InputBar changes
     * its state. This and every button field stay null until initHorizontalLayout has run, so each
     * setter below needs that call to have happened first.
     */
    public ChatInputController chatHelper;
    public Button forbiddenButton;
    public Button rewardButton;
    public Button noteButton;
    public Button emojiButton;
    public Button keyboardButton;
    public Button praiseButton;
    public Button sendButton;

    public LiveChatHeader(Context context) {
        super(context);
    }

    public LiveChatHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveChatHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflation has to come first because findViewById searches only children already attached;
     * every button then sends its clicks to this view's onClick.
     */
    @Override
    public void initHorizontalLayout() {
        super.initHorizontalLayout();

        LinearLayout.inflate(getContext(), R.layout.live_chat_header, this);

        forbiddenButton = findViewById(R.id.btn_chat_forbidden);
        rewardButton = findViewById(R.id.btn_live_reward);
        LiveChatFooterEditText chatEditText = findViewById(R.id.live_chat_message);
        chatHelper = new ChatInputController(getContext(), chatEditText);
        noteButton = findViewById(R.id.btn_note);
        emojiButton = findViewById(R.id.btn_emoji);
        keyboardButton = findViewById(R.id.btn_keyboard);
        praiseButton = findViewById(R.id.btn_praise);
        sendButton = findViewById(R.id.btn_send);

        forbiddenButton.setOnClickListener(this);
        rewardButton.setOnClickListener(this);
        noteButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);
        praiseButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    public ChatInputController getChatHelper() {
        return chatHelper;
    }

    /**
     * The visibility setters take View.VISIBLE, INVISIBLE or GONE and return this so calls chain,
     * e.g. setEmojiVisibility(View.GONE).setKeyboardVisibility(View.VISIBLE).
     */
    public LiveChatHeader setForbiddenVisibility(int visibility) {
        forbiddenButton.setVisibility(visibility);
        return this;
    }

    public LiveChatHeader setRewardVisibility(int visibility) {
        rewardButton.setVisibility(visibility);
        return this;
    }

    public LiveChatHeader setNoteVisibility(int visibility) {
        noteButton.setVisibility(visibility);
        return this;
    }

    public LiveChatHeader setEmojiVisibility(int visibility) {
        emojiButton.setVisibility(visibility);
        return this;
    }

    public LiveChatHeader setKeyboardVisibility(int visibility) {
        keyboardButton.setVisibility(visibility);
        return this;
    }

    public LiveChatHeader setPraiseVisibility(int visibility) {
        praiseButton.setVisibility(visibility);
        return this;
    }

    public LiveChatHeader setSendVisibility(int visibility) {
        sendButton.setVisibility(visibility);
        return this;
    }


    public LiveChatHeader setForbiddenBackground(int resId) {
        forbiddenButton.setBackgroundResource(resId);
        return this;
    }

    public LiveChatHeader setForbiddenEnabled(boolean enabled) {
        forbiddenButton.setEnabled(enabled);
        return this;
    }

    public LiveChatHeader setEmojiEnabled(boolean enabled) {
        emojiButton.setEnabled(enabled);
        return this;
    }

    /**
     * Loads the drawable through the header's resources and sets it, whereas
     * setForbiddenBackground hands the id to setBackgroundResource.
     */
    public LiveChatHeader setEmojiBackground(int resId) {
        emojiButton.setBackground(getResources().getDrawable(resId));
        return this;
    }

    public LiveChatHeader setKeyboardBackground(int resId) {
        keyboardButton.setBackground(getResources().getDrawable(resId));
        return this;
    }

    public LiveChatHeader setKeyboardEnabled(boolean enabled) {
        keyboardButton.setEnabled(enabled);
        return this;
    }

    public LiveChatHeader setSendEnabled(boolean enabled) {
        sendButton.setEnabled(enabled);
        return this;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, every click is dropped.
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_chat_forbidden) {
            listener.onForbiddenClick();
        } else if (id == R.id.btn_live_reward) {
            listener.onRewardClick();
        } else if (id == R.id.btn_note) {
            listener.onNoteClick();
        } else if (id == R.id.btn_emoji) {
            listener.onEmojiClick();
        } else if (id == R.id.btn_keyboard) {
            listener.onKeyboardClick();
        } else if (id == R.id.btn_praise) {
            listener.onPraiseClick();
        } else if (id == R.id.btn_send) {
            // The field's text is passed as a String; it is not cleared here, InputBar.clearInput
            // does that.
            String content = String.valueOf(chatHelper.getText());
            listener.onSendClick(content);
        }
    }

    /**
     * Each call returns a new InputBar; it holds no state of its own and acts on this header's
     * fields, so any two instances behave the same.
     */
    public InputBar getInputBar() {
        return new InputBar();
    }

    public InputBar setup() {
        return new InputBar();
    }

    /**
     * The header's input row seen as one unit: forbidding it locks the edit text, the emoji button or
     * the send button. The setters chain.
     */
    public class InputBar {

        public InputBar setInputForbidden(boolean forbidden) {
            chatHelper.setEnabledState(!forbidden).setFocusableState(!forbidden);
            return this;
        }

        public InputBar setEmojiForbidden(boolean forbidden) {
            // Qualified with LiveChatHeader.this because InputBar declares its own
            // setEmojiEnabled(boolean), which calls this method; unqualified, the two would call
            // each other until the stack overflows.
            LiveChatHeader.this.setEmojiEnabled(!forbidden);
            return this;
        }

        public InputBar setSendForbidden(boolean forbidden) {
            // InputBar has no setSendEnabled, so this resolves to the header's method.
            setSendEnabled(!forbidden);
            return this;
        }

        public InputBar clearInput() {
            chatHelper.setText("");
            return this;
        }

        public InputBar setInputBackground(int resId) {
            chatHelper.setBackgroundRes(resId);
            return this;
        }

        public InputBar setChatEnabled(boolean enabled) {
            // For example setChatEnabled(false) makes the edit text disabled and unfocusable and
            // disables send, while the emoji and praise buttons keep their state.
            return setInputForbidden(!enabled).setSendForbidden(!enabled);
        }

        public InputBar setPraiseEnabled(boolean enabled) {
            praiseButton.setEnabled(enabled);
            return this;
        }

        public InputBar setEmojiEnabled(boolean enabled) {
            return setEmojiForbidden(!enabled);
        }

        /**
         * The settings take effect as they are made; apply ends the chain.
         */
        public InputBar apply() {
            return this;
        }
    }

    /**
     * 播放点赞动画效果
     */
    public void animatePraise() {
        // Grows the praise button from 100% to 110% about its centre (pivots at half its width and
        // height) over 300 ms; fill-after is not set, so the button returns to its normal size
        // when the animation ends.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        praiseButton.startAnimation(scaleAnimation);
    }

}
