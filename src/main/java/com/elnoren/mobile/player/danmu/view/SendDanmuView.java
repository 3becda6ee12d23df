/*
 * Danmu input bar: a text field that switches between the soft keyboard and an emoji panel, and
 * hands finished text or a big-emoji code to a SendDanmuListener. initView inflates the layout and
 * binds the views, then setListeners wires clicks, the emoji panel, the IME send action, a text
 * watcher and the back key. setSmilePanelState swaps the panel with the emoji and keyboard
 * buttons. sendDanmu clears and collapses the bar after each send. Keyboard and panel changes are
 * posted to the view's Handler with short delays.
 */
package com.elnoren.mobile.player.danmu.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.live.LiveEmojiPanel;

import app.log.Logger;
import app.live.player.BigEmoji;

public class SendDanmuView extends RelativeLayout {
    public interface SendDanmuListener {
        void onSend(String text, boolean isEmoji);
    }

    /**
     * Bound to the looper of the thread that constructs the view.
     */
    public final Handler handler = new Handler();

    public ImageView emojiButton;
    public ImageView keyboardButton;
    public VideoDanmuEditText editText;
    public TextView sendButton;
    public LiveEmojiPanel emojiPanel;

    public InputMethodManager inputMethodManager;

    /**
     * When null, sends are dropped, but sendDanmu still resets and clears the bar.
     */
    public SendDanmuListener listener;

    public SendDanmuView(Context context) {
        super(context);
        initView();
    }

    public SendDanmuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SendDanmuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.video_send_danmu_bar, this);
        findViewById(R.id.rootView).setBackgroundColor(Color.parseColor("#F4F5F6"));
        editText = findViewById(R.id.write_message);
        editText.setBackgroundResource(R.drawable.bg_live_chat_input);
        emojiButton = findViewById(R.id.btn_emoji);
        keyboardButton = findViewById(R.id.btn_keyboard);
        sendButton = findViewById(R.id.btn_send);
        emojiPanel = findViewById(R.id.emoji_panel);
        // The panel starts hidden, and the two buttons keep their layout visibility until
        // setSmilePanelState first runs.
        emojiPanel.setVisibility(GONE);
        inputMethodManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        setListeners();
    }

    public class ButtonClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Dispatches by view id, so tapping the text field also opens the keyboard.
            int id = v.getId();
            if (id == R.id.btn_emoji) {
                showEmojiPanel();

            } else if (id == R.id.write_message
                    || id == R.id.btn_keyboard) {
                openKeyboard();

            } else if (id == R.id.btn_send) {
                sendDanmu();
            }
        }

    }

    private void setListeners() {
        editText.setOnClickListener(new ButtonClickListener());
        emojiButton.setOnClickListener(new ButtonClickListener());
        keyboardButton.setOnClickListener(new ButtonClickListener());
        sendButton.setOnClickListener(new ButtonClickListener());

        emojiPanel.setOnEmojiListener(new LiveEmojiPanel.OnEmojiListener() {
            @Override
            public void onSmileSelected(SmileUtils.SmileData smileData) {
                try {
                    // The "[del]" code sends a delete key to the field instead of inserting text.
                    if ("[del]".equals(smileData.code)) {
                        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                        editText.onKeyDown(KeyEvent.KEYCODE_DEL, event);

                    } else {
                        int index = editText.getSelectionStart(); // 获取光标位置
                        Spannable spannable = SmileUtils.getSmiledText(getContext(), smileData);
                        Editable editable = editText.getEditableText();

                        // A cursor of -1 or at the end appends, and any other position inserts at
                        // the cursor.
                        if (index < 0 || index >= editable.length()) {
                            editable.append(spannable);
                        } else {
                            editable.insert(index, spannable);
                        }
                    }
                } catch (Exception e) {
                    // Failures are logged, and the selection is ignored.
                    Logger.error("live_tag", Log.getStackTraceString(e));
                }
            }

            @Override
            public void onBigEmojiSelected(BigEmoji.BigEmojiItem item) {
                // Big emoji are sent at once with isEmoji true. They bypass the text field and
                // don't reset the bar.
                if (listener != null) {
                    listener.onSend(item.getCode(), true);
                }
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Every editor action is consumed by returning true, but only IME_ACTION_SEND
                // sends.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendDanmu();
                }
                return true;
            }
        });

        editText.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                openKeyboard();
                // Returning false lets the default long-press handling, such as text selection,
                // still run.
                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button follows the text: disabled when empty. Before the first edit it
                // keeps its layout state.
                updateSendButton();
            }
        });

        editText.setBackListener(new VideoDanmuEditText.BackPressListener() {
            @Override
            public void onBackPressed() {
                // The back key from the edit text collapses both the keyboard and the emoji panel.
                resetInputPanel();
            }
        });
    }

    private void updateSendButton() {
        if (TextUtils.isEmpty(editText.getText())) {
            sendButton.setEnabled(false);

        } else {
            sendButton.setEnabled(true);
        }
    }

    private void showEmojiPanel() {
        hideKeyboard();
        // The panel appears 12 ms after the keyboard hide is requested.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setSmilePanelState(true);
            }
        }, 12);
    }

    private void showKeyboardDelayed() {
        // The keyboard is shown 150 ms after openKeyboard has requested focus for the field.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(editText,
                        InputMethodManager.SHOW_IMPLICIT);
            }
        }, 150);
    }

    /**
     * Skips empty text, because the button state does not guard the IME action path.
     */
    private void sendDanmu() {
        CharSequence text = editText.getText();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (listener != null) {
            listener.onSend(text.toString(), false);
        }
        // Clearing the text afterwards triggers afterTextChanged, which disables the send button.
        resetInputPanel();
        editText.setText("");
    }

    private void openKeyboard() {
        // Order: hide the panel, focus the field, then show the keyboard after a delay.
        setSmilePanelState(false);
        focusEditText();
        showKeyboardDelayed();
    }

    public void resetInputPanel() {
        hideKeyboard();
        setSmilePanelState(false);
    }

    public void setSendDanmuBarListener(SendDanmuListener listener) {
        this.listener = listener;
    }

    private void setSmilePanelState(boolean shown) {
        if (shown) {
            emojiPanel.setVisibility(VISIBLE);
            emojiButton.setVisibility(GONE);
            keyboardButton.setVisibility(VISIBLE);
        } else {
            emojiPanel.setVisibility(GONE);
            emojiButton.setVisibility(VISIBLE);
            keyboardButton.setVisibility(GONE);
        }
    }

    private void focusEditText() {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // HIDE_NOT_ALWAYS leaves a keyboard open that was shown with SHOW_FORCED.
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
