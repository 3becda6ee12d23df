/*
 * Wraps a chat footer edit text so it accepts multi-line input capped at 100 characters and
 * forwards user actions to a single header listener. The constructor installs the filter and every
 * view listener at once, but the header listener stays null until setListener is called. Each
 * forwarding callback checks for null, so clicks, edits or send actions before then are silently
 * dropped. The setters pass straight through to the edit text and return this so calls can be
 * chained.
 */
package app.live.player;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.live.LiveChatBaseHeader;
import com.elnoren.mobile.live.LiveChatFooterEditText;

public class ChatInputController {
    public Context context;
    public LiveChatFooterEditText editText;
    /**
     * Public and possibly null; it is read at event time, so a listener set after construction
     * still receives later events.
     */
    public LiveChatBaseHeader.OnLiveChatHeaderListener listener;

    public ChatInputController(Context context, LiveChatFooterEditText editText) {
        this.context = context;
        this.editText = editText;
        bindListeners();
    }

    private void bindListeners() {
        // The limit here and the toast text inside the filter both say 100 independently, so
        // changing one means changing the other.
        editText.setFilters(new InputFilter[]{new LengthInputFilter(100)});
        editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setSingleLine(false);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain click and a long click both go to onMoreClicked.
                if (listener != null)
                    listener.onMoreClicked();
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
                if (listener != null) {
                    // Runs after every edit, including those from setText, so the listener also
                    // sees text set programmatically.
                    listener.onSubTitleChanged(s);
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the send action forwards the current text through onTitleChanged; every
                // action, send or not, returns true and is therefore consumed.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (listener != null)
                        listener.onTitleChanged(editText.getText());
                    return true;
                }
                return true;
            }
        });
        editText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null)
                    listener.onMoreClicked();
                // Returning false leaves the long press unconsumed, so the view's own long-press
                // handling still runs after the listener.
                return false;
            }
        });
        // Back presses from the keyboard are accepted and ignored.
        editText.setOnKeyboardListener(new LiveChatFooterEditText.OnKeyboardListener() {
            @Override
            public void onKeyboardBackPressed() {

            }
        });
    }

    /**
     * Caps the total text length by trimming or rejecting each insertion, and avoids leaving a
     * lone high surrogate at the cut.
     */
    public class LengthInputFilter implements InputFilter {
        public int maxLength;

        public LengthInputFilter(int maxLength) {
            super();
            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                   int dend) {

            int destLen = dest.length();
            int sourceCount = end - start;       //输入字符个数

            // Remaining room after removing the span being replaced: with maxLength 100, dest
            // length 98 and nothing replaced, length is 2, so a 4-character paste is trimmed to
            // its first 2.
            int length = maxLength - (destLen - (dend - dstart));

            // The toast appears only when there is no room at all; a partial insertion is trimmed
            // without notice.
            if (length <= 0) {
                Toast.makeText(context, "您的评论不能超过100个字符", Toast.LENGTH_SHORT).show();
                return "";
            } else if (length >= sourceCount) {  //return null,则表示不对输入(source)进行过滤操作
                return null;
            }

            // Index just past the last character that still fits, measured in the source.
            int newCursorPosition = length + start;
            char newEndChar = source.charAt(newCursorPosition - 1);
            // Example: one slot left and the source starts with a surrogate pair; the cut falls
            // after the high surrogate, the index steps back to start, and the whole insertion is
            // dropped.
            if (Character.isHighSurrogate(newEndChar)) {  //末尾字符是高位代理项
                if (--newCursorPosition == start) //高位代理项前不能已无内容
                    return "";
            }


            return source.subSequence(start, newCursorPosition);
        }
    }

    public LiveChatFooterEditText getEditText() {
        return editText;
    }

    public CharSequence getText() {
        return editText.getText();
    }

    /**
     * The length filter also applies here, so text longer than the limit is trimmed or refused.
     */
    public ChatInputController setText(CharSequence text) {
        editText.setText(text);
        return this;
    }

    public ChatInputController setTextResource(int resId) {
        editText.setText(resId);
        return this;
    }

    public ChatInputController setHint(CharSequence hint) {
        editText.setHint(hint);
        return this;
    }

    public ChatInputController setHintResource(int resId) {
        editText.setHint(resId);
        return this;
    }

    public ChatInputController setEnabledState(boolean enabled) {
        editText.setEnabled(enabled);
        return this;
    }

    public ChatInputController setFocusableState(boolean focusable) {
        editText.setFocusable(focusable);
        return this;
    }

    public ChatInputController setTouchFocusable(boolean focusable) {
        editText.setFocusableInTouchMode(focusable);
        return this;
    }

    public ChatInputController focusInput() {
        editText.requestFocus();
        return this;
    }

    public ChatInputController setBackgroundRes(int resId) {
        editText.setBackgroundResource(resId);
        return this;
    }

    /**
     * Replaces any earlier listener; only one receives events.
     */
    public void setListener(LiveChatBaseHeader.OnLiveChatHeaderListener listener) {
        this.listener = listener;
    }
}
