/*
 * Chat bar of the live and replay windows: a chat header on top and an emoji panel below it,
 * hidden until asked for. The soft keyboard and the panel are kept apart: showKeyboard hides the
 * panel, showEmojiPanel hides the keyboard, and hideInput hides both. setHeaderStatus sets which
 * header buttons show and whether input is locked, and setLargeScreenHeaderStatus maps the
 * player's large-window states onto it. One header listener, given through
 * setOnLiveChatHeaderListener, receives both header events and the big emojis picked in the panel.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.chat.util.SmileUtils;

import app.live.player.BigEmoji;

/**
 * Chat bar of the live and replay windows: the chat header (input, emoji, send...) over an emoji
 * panel. setHeaderStatus switches the header between its states; a big emoji is sent right away
 * through the header listener's onTitleChanged, a small one goes into the input.
 */
public class LiveChatView extends LinearLayout {

    /**
     * States accepted by setHeaderStatus, each with a case there. The large-screen groups come in
     * default, keyboard, emoji and edit forms; the rest toggle forbidding or verification.
     */
    public enum HeaderStatus {
        CHAT_NOT_VERIFIABLE, CHAT_VERIFIABLE,
        PULL_CHAT_FORBIDDEN, PULL_CHAT_NOT_FORBIDDEN,
        PUSH_CHAT_FORBIDDEN, PUSH_CHAT_NOT_FORBIDDEN,
        PUSH_LARGE_SCREEN_CHAT_FORBIDDEN, PUSH_LARGE_SCREEN_CHAT_NOT_FORBIDDEN,
        REPLAY_PULL_LARGE_SCREEN_DEFAULT_HEADER_STATUS, REPLAY_PULL_LARGE_SCREEN_EDIT_HEADER_STATUS,
        REPLAY_PULL_LARGE_SCREEN_EMOJI_HEADER_STATUS, REPLAY_PULL_LARGE_SCREEN_KEYBOARD_HEADER_STATUS,
        REPLAY_PUSH_LARGE_SCREEN_DEFAULT_HEADER_STATUS, REPLAY_PUSH_LARGE_SCREEN_EDIT_HEADER_STATUS,
        REPLAY_PUSH_LARGE_SCREEN_EMOJI_HEADER_STATUS, REPLAY_PUSH_LARGE_SCREEN_KEYBOARD_HEADER_STATUS,
        STREAM_DEFAULT_HEADER_STATUS, STREAM_LARGE_SCREEN_DEFAULT_HEADER_STATUS,
        STREAM_LARGE_SCREEN_EDIT_HEADER_STATUS, STREAM_LARGE_SCREEN_EMOJI_HEADER_STATUS,
        STREAM_LARGE_SCREEN_KEYBOARD_HEADER_STATUS
    }

    /**
     * The player's chat bar in the large window: default, emoji panel, keyboard, editing.
     */
    public enum PlayLargeScreenHeaderStatus {
        PLAY_LARGE_SCREEN_DEFAULT_HEADER_STATUS, PLAY_LARGE_SCREEN_EMOJI_HEADER_STATUS,
        PLAY_LARGE_SCREEN_KEYBOARD_HEADER_STATUS, PLAY_LARGE_SCREEN_EDIT_HEADER_STATUS
    }

    /**
     * getEditText reaches the input through this header's chat helper, so every input call depends
     * on init having created the header first.
     */
    public LiveChatHeader chatHeader;
    public LiveEmojiPanel emojiPanel;
    public HeaderStatus headerStatus;

    public LiveChatView(Context context) {
        super(context);
        init();
    }

    public LiveChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        chatHeader = new LiveChatHeader(getContext());
        chatHeader.initHorizontalLayout();
        addView(chatHeader);
        emojiPanel = new LiveEmojiPanel(getContext());
        // The panel starts hidden and is only shown by showEmojiPanel.
        emojiPanel.setVisibility(GONE);
        addView(emojiPanel);
        emojiPanel.setOnEmojiListener(new LiveEmojiPanel.OnEmojiListener() {
            @Override
            public void onSmileSelected(SmileUtils.SmileData smileData) {
                EditText editText = getEditText();
                // A small emoji's code is inserted at the cursor, not appended, so it lands where
                // the user is typing.
                editText.getText().insert(editText.getSelectionStart(), smileData.code);
            }

            @Override
            public void onBigEmojiSelected(BigEmoji.BigEmojiItem item) {
                // A big emoji is sent at once through onTitleChanged; with no listener set it is
                // ignored.
                if (chatHeader.listener != null) {
                    chatHeader.listener.onTitleChanged(item.getCode());
                }
            }
        });
    }

    public LiveChatHeader getChatHeader() {
        return chatHeader;
    }

    public EditText getEditText() {
        return chatHeader.getChatHelper().getEditText();
    }

    public void setOnLiveChatHeaderListener(LiveChatBaseHeader.OnLiveChatHeaderListener listener) {
        // The same listener goes to the header and to its chat helper, so events from either end
        // up in one place.
        chatHeader.setOnLiveChatHeaderListener(listener);
        chatHeader.getChatHelper().setListener(listener);
    }

    public void showKeyboard() {
        // Hiding the panel first keeps it from showing together with the keyboard.
        emojiPanel.setVisibility(GONE);
        EditText editText = getEditText();
        // The input takes focus before the keyboard is requested, since showSoftInput acts for the
        // focused view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void showEmojiPanel() {
        // The keyboard goes away before the panel appears, so only one of them takes the bottom of
        // the screen.
        hideSoftInput();
        emojiPanel.setVisibility(VISIBLE);
    }

    public void hideInput() {
        hideSoftInput();
        emojiPanel.setVisibility(GONE);
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The input's window token identifies the window whose keyboard is closed.
            imm.hideSoftInputFromWindow(getEditText().getWindowToken(), 0);
        }
    }

    /**
     * As setHeaderStatus for the player's large window; the reward button shows when the live takes
     * rewards.
     */
    public void setLargeScreenHeaderStatus(PlayLargeScreenHeaderStatus status, boolean reward) {
        // Reward visibility is applied on every call, before the mapping; a null status then fails
        // in the switch.
        chatHeader.setRewardVisibility(reward ? VISIBLE : GONE);
        // Each player state maps to the STREAM_LARGE_SCREEN state of the same suffix, e.g.
        // PLAY_LARGE_SCREEN_EMOJI_HEADER_STATUS to STREAM_LARGE_SCREEN_EMOJI_HEADER_STATUS.
        switch (status) {
            case PLAY_LARGE_SCREEN_DEFAULT_HEADER_STATUS:
                setHeaderStatus(HeaderStatus.STREAM_LARGE_SCREEN_DEFAULT_HEADER_STATUS);
                break;
            case PLAY_LARGE_SCREEN_EMOJI_HEADER_STATUS:
                setHeaderStatus(HeaderStatus.STREAM_LARGE_SCREEN_EMOJI_HEADER_STATUS);
                break;
            case PLAY_LARGE_SCREEN_KEYBOARD_HEADER_STATUS:
                setHeaderStatus(HeaderStatus.STREAM_LARGE_SCREEN_KEYBOARD_HEADER_STATUS);
                break;
            case PLAY_LARGE_SCREEN_EDIT_HEADER_STATUS:
                setHeaderStatus(HeaderStatus.STREAM_LARGE_SCREEN_EDIT_HEADER_STATUS);
                break;
        }
    }

    public HeaderStatus getHeaderStatus() {
        return headerStatus;
    }

    /**
     * Default: emoji button, no keyboard button, no send; keyboard: typing, send shown; emoji: the
     * panel is open, the keyboard button brings typing back; edit: text typed, send enabled.
     * Forbidden states lock the viewer's input, or mark the owner's forbid button.
     */
    public void setHeaderStatus(HeaderStatus status) {
        // The status is stored before it is applied, so getHeaderStatus reports the latest
        // request.
        headerStatus = status;
        LiveChatHeader.InputBar inputBar = chatHeader.getInputBar();
        switch (status) {
            case STREAM_DEFAULT_HEADER_STATUS:
            case STREAM_LARGE_SCREEN_DEFAULT_HEADER_STATUS:
            case REPLAY_PUSH_LARGE_SCREEN_DEFAULT_HEADER_STATUS:
            case REPLAY_PULL_LARGE_SCREEN_DEFAULT_HEADER_STATUS:
                // Among the four default states only
                // REPLAY_PULL_LARGE_SCREEN_DEFAULT_HEADER_STATUS hides the forbid button; the
                // other three show it.
                chatHeader.setEmojiVisibility(VISIBLE).setKeyboardVisibility(GONE).setSendVisibility(GONE)
                        .setForbiddenVisibility(status == HeaderStatus.REPLAY_PULL_LARGE_SCREEN_DEFAULT_HEADER_STATUS ? GONE : VISIBLE)
                        .setPraiseVisibility(VISIBLE);
                // Only the default states touch the panel, and they close it; the emoji states do
                // not open it, which is left to showEmojiPanel.
                emojiPanel.setVisibility(GONE);
                break;
            case STREAM_LARGE_SCREEN_KEYBOARD_HEADER_STATUS:
            case REPLAY_PUSH_LARGE_SCREEN_KEYBOARD_HEADER_STATUS:
            case REPLAY_PULL_LARGE_SCREEN_KEYBOARD_HEADER_STATUS:
                // Keyboard states: emoji button shown so the user can switch, keyboard button
                // hidden, send shown and praise hidden.
                chatHeader.setEmojiVisibility(VISIBLE).setKeyboardVisibility(GONE).setSendVisibility(VISIBLE).setPraiseVisibility(GONE);
                break;
            case STREAM_LARGE_SCREEN_EMOJI_HEADER_STATUS:
            case REPLAY_PUSH_LARGE_SCREEN_EMOJI_HEADER_STATUS:
            case REPLAY_PULL_LARGE_SCREEN_EMOJI_HEADER_STATUS:
                // Emoji states swap the two buttons: the keyboard button is shown to go back to
                // typing and the emoji button hidden.
                chatHeader.setEmojiVisibility(GONE).setKeyboardVisibility(VISIBLE).setSendVisibility(VISIBLE).setPraiseVisibility(GONE);
                break;
            case STREAM_LARGE_SCREEN_EDIT_HEADER_STATUS:
            case REPLAY_PUSH_LARGE_SCREEN_EDIT_HEADER_STATUS:
            case REPLAY_PULL_LARGE_SCREEN_EDIT_HEADER_STATUS:
                // Edit states touch only the send button, enabled only if the input holds text: ""
                // disables it and "a" enables it. Other buttons keep their last state.
                chatHeader.setSendVisibility(VISIBLE).setSendEnabled(getEditText().length() > 0);
                break;
            case PULL_CHAT_FORBIDDEN:
                // The viewer's input, emoji and send are all locked, and any typed text is
                // cleared.
                inputBar.setInputForbidden(true).setEmojiForbidden(true).setSendForbidden(true).clearInput();
                break;
            case PULL_CHAT_NOT_FORBIDDEN:
                // Unlocking restores the controls but not text cleared by the forbidden state.
                inputBar.setInputForbidden(false).setEmojiForbidden(false).setSendForbidden(false);
                break;
            case PUSH_CHAT_FORBIDDEN:
            case PUSH_LARGE_SCREEN_CHAT_FORBIDDEN:
                // The owner's forbid button only changes its selected mark here; input is not
                // locked.
                chatHeader.forbiddenButton.setSelected(true);
                break;
            case PUSH_CHAT_NOT_FORBIDDEN:
            case PUSH_LARGE_SCREEN_CHAT_NOT_FORBIDDEN:
                chatHeader.forbiddenButton.setSelected(false);
                break;
            case CHAT_VERIFIABLE:
                // CHAT_VERIFIABLE blocks sending and CHAT_NOT_VERIFIABLE allows it; nothing else
                // on the bar changes.
                inputBar.setSendForbidden(true);
                break;
            case CHAT_NOT_VERIFIABLE:
                inputBar.setSendForbidden(false);
                break;
        }
    }
}
