/*
 * Shows a bottom-anchored input bar for a danmu line and switches it between the soft keyboard and
 * an emoji panel. show() focuses the edit text and asks for the keyboard 150 ms later. The emoji
 * button hides the keyboard and shows the panel 12 ms later, and setPanelVisible keeps the panel
 * and the two toggle buttons in step. Text leaves through InputListener.onSend: typed text with
 * isEmoji false, or a big emoji's code with isEmoji true. All view fields are set in onCreate, so
 * the helpers that touch views depend on it having run.
 */
package app.player.danmu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.live.LiveEmojiPanel;
import com.elnoren.mobile.player.danmu.view.VideoDanmuEditText;

import app.live.player.BigEmoji;
import app.log.Logger;

public class DanmuInputDialog extends Dialog {
    /**
     * Posts the delayed keyboard and panel actions; a no-argument Handler binds to the
     * constructing thread's Looper, so the dialog must be built on a Looper thread.
     */
    private final Handler handler = new Handler();

    private VideoDanmuEditText editText;
    private ImageView emojiButton;
    private ImageView keyboardButton;
    private TextView sendButton;

    private LiveEmojiPanel emojiPanel;
    private InputMethodManager inputMethod;

    /**
     * Receiver of send and cancel events; it may be null, and each call site checks for that.
     */
    private InputListener listener;

    public DanmuInputDialog(@NonNull Context context) {
        super(context);
    }

    public DanmuInputDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public DanmuInputDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void dismiss() {
        resetInput();
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Dialog runs onCreate during its first show(), so the layout and views exist before
        // show() calls focusInput.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_send_danmu_bar);
        initViews();
    }

    @Override
    public void show() {
        super.show();
        // Focus comes first, then the keyboard request 150 ms later, giving the window time to
        // attach before the input method is asked.
        focusInput();
        requestKeyboardDelayed();
    }

    private void initViews() {
        // Back presses may close the dialog, but a touch outside it does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            // The assignment replaces every flag the window had with FLAG_NOT_TOUCH_MODAL alone,
            // so touches outside the dialog reach the windows behind it.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Resizes the window so the bar sits above the soft keyboard instead of under it.
            params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            window.setAttributes(params);
        }

        editText = findViewById(R.id.write_message);
        emojiButton = findViewById(R.id.btn_emoji);
        keyboardButton = findViewById(R.id.btn_keyboard);
        sendButton = findViewById(R.id.btn_send);
        emojiPanel = findViewById(R.id.emoji_panel);
        // Keyboard mode is the starting state, so the panel begins hidden.
        emojiPanel.setVisibility(View.GONE);

        inputMethod = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        bindListeners();
    }

    private void bindListeners() {
        // One ClickHandler serves all four views and picks its action by view id.
        final ClickHandler handler = new ClickHandler();
        editText.setOnClickListener(handler);
        emojiButton.setOnClickListener(handler);
        keyboardButton.setOnClickListener(handler);
        sendButton.setOnClickListener(handler);
        emojiPanel.setOnEmojiListener(new LiveEmojiPanel.OnEmojiListener() {
            @Override
            public void onSmileSelected(SmileUtils.SmileData smile) {
                try {
                    String code = smile.code;
                    // The delete entry inserts nothing; it replays a DEL key press so the edit
                    // text removes what sits before the cursor.
                    if ("[del]".equals(code)) {
                        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                        editText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                    } else {
                        int selectionStart = editText.getSelectionStart();
                        Spannable spannable = SmileUtils.getSmiledText(getContext(), smile);

                        Editable editable = editText.getEditableText();
                        // Inserts at the cursor when it lies inside the text, otherwise appends;
                        // for "ab", cursor 1 gives "a😀b", while cursor 2 (the end) or -1 (no
                        // selection) appends.
                        if (selectionStart >= 0 && selectionStart < editable.length()) {
                            editable.insert(selectionStart, spannable);
                        } else {
                            editable.append(spannable);
                        }
                    }
                } catch (Exception e) {
                    Logger.error("live_tag", Log.getStackTraceString(e));
                }
            }

            @Override
            public void onBigEmojiSelected(BigEmoji.BigEmojiItem item) {
                // A big emoji is never inserted into the text; its code is sent at once with
                // isEmoji true and the dialog closes.
                if (listener != null) {
                    listener.onSend(item.getCode(), true);
                }
                DanmuInputDialog.this.dismiss();
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME send action sends, and unlike the send button it leaves the dialog
                // open; returning true consumes every action so the IME does no default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendDanmu();
                }
                return true;
            }
        });

        editText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long-press also switches to keyboard mode; returning false lets the default
                // long-press handling, such as text selection, still run.
                showKeyboard();
                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the send button enabled only while the edit text holds text.
                updateSendButton();
            }
        });

        editText.setBackListener(new VideoDanmuEditText.BackPressListener() {
            @Override
            public void onBackPressed() {
                // A back press reported by the edit text only closes the keyboard and panel; the
                // dialog stays open.
                resetInput();
            }
        });

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back on the dialog closes it and then reports onCancel; returning true stops the
                // default cancel handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    if (listener != null) {
                        listener.onCancel();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Public so the host can collapse the keyboard and emoji panel without closing the dialog.
     */
    public void resetInput() {
        hideKeyboard();
        setPanelVisible(false);
    }

    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    private void showEmojiPanel() {
        // The keyboard is told to hide first and the panel appears 12 ms later, after the hide
        // request has been issued.
        hideKeyboard();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setPanelVisible(true);
            }
        }, 12);
    }

    private void showKeyboard() {
        setPanelVisible(false);
        focusInput();
        requestKeyboardDelayed();
    }

    private void requestKeyboardDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethod.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 150);
    }

    private void setPanelVisible(boolean visible) {
        // Exactly one of the two toggle buttons is visible: the keyboard button while the panel
        // shows, the emoji button otherwise.
        if (visible) {
            emojiPanel.setVisibility(View.VISIBLE);
            emojiButton.setVisibility(View.GONE);
            keyboardButton.setVisibility(View.VISIBLE);
        } else {
            emojiPanel.setVisibility(View.GONE);
            emojiButton.setVisibility(View.VISIBLE);
            keyboardButton.setVisibility(View.GONE);
        }
    }

    private void focusInput() {
        // The view is made focusable before requestFocus, which has no effect on a view that
        // cannot take focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    private void hideKeyboard() {
        // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
        inputMethod.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void sendDanmu() {
        // Sends whatever the field holds; the IME path can reach here with empty text, since only
        // the send button is gated on emptiness.
        Editable text = editText.getText();
        if (listener != null) {
            listener.onSend(text.toString(), false);
        }
        resetInput();
        // Clearing the text fires afterTextChanged, which disables the send button again.
        editText.setText("");
    }

    private void updateSendButton() {
        if (TextUtils.isEmpty(editText.getText())) {
            sendButton.setEnabled(false);
        } else {
            sendButton.setEnabled(true);
        }
    }

    public class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Send from the button also dismisses the dialog, whereas the editor action path keeps
            // it open.
            int id = v.getId();
            if (id == R.id.btn_emoji) {
                showEmojiPanel();
            } else if (id == R.id.write_message || id == R.id.btn_keyboard) {
                showKeyboard();
            } else if (id == R.id.btn_send) {
                sendDanmu();
                dismiss();
            }
        }
    }

    /**
     * Callbacks to the host: onCancel fires only from the dialog's back-key handler, and onSend's
     * isEmoji tells a big emoji code from typed text.
     */
    public interface InputListener {
        void onCancel();
        void onSend(String text, boolean isEmoji);
    }
}
