/*
 * Shows a bottom-anchored chat input dialog that reports user actions to a RobotChatCallbacks
 * listener. After onCreate inflates the layout, initViews wires up the input field and the two
 * buttons. The action button's label switches between send and cancel text as the input fills or
 * empties, and onClick chooses the callback by comparing that label. show focuses the input and
 * opens the keyboard after a short delay, while hide and dismiss close the keyboard. Callers read
 * and reset the text through getInputText and clearInput.
 */
package app.robot.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class RobotChatDialog extends Dialog implements View.OnClickListener {

    public RobotChatCallbacks listener;

    public EditText inputEdit;

    public TextView actionButton;

    public ImageView speechButton; // 语音按钮

    public RobotChatDialog(@NonNull Context context) {
        super(context);
    }

    public RobotChatDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public RobotChatDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_robot_chat);
        initViews();
    }

    private void initViews() {
        // Neither back presses nor outside touches close the dialog, so it goes away only through
        // hide or dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            // Plain assignment replaces all other window flags; FLAG_NOT_TOUCH_MODAL lets touches
            // outside the dialog reach the windows behind it.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Panning keeps the bottom-anchored input visible when the keyboard opens.
            params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
            window.setAttributes(params);
        }

        speechButton = (ImageView) findViewById(R.id.c_speech);

        inputEdit = (EditText) findViewById(R.id.c_chat);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                // An empty field shows the cancel label and any text shows send; onClick picks its
                // callback from these exact labels.
                actionButton.setText(length > 0 ? getContext().getResources().getString(com.fanzhou.R.string.send)
                        : getContext().getResources().getString(R.string.cancel));
            }
        });
        // Every editor action, whatever the action id, is consumed and treated as send, once per key press.
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event comes from an IME action; for key events only the down half sends,
                // so the up half is skipped.
                if (listener != null && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                    listener.onSend();
                }
                // Returning true even with no listener keeps the system's default editor action
                // from running.
                return true;
            }
        });
        // The watcher above reads actionButton only when the text changes, which happens after
        // this assignment.
        actionButton = (TextView) findViewById(R.id.c_action);

        speechButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    public void focusInput() {
        inputEdit.setFocusable(true);
        inputEdit.setFocusableInTouchMode(true);
        inputEdit.requestFocus();
    }

    @Override
    public void show() {
        super.show();
        // Focus is taken first so the delayed keyboard opens for the input field.
        focusInput();
        showKeyboardDelayed();
    }

    @Override
    public void hide() {
        super.hide();
        clearInputFocus();
        hideKeyboard();
    }

    @Override
    public void dismiss() {
        View focusedView = getCurrentFocus();
        // The keyboard is hidden only while a text view holds focus.
        if (focusedView instanceof TextView) {
            hideKeyboard();
        }
        super.dismiss();
    }

    public void clearInputFocus() {
        inputEdit.clearFocus();
    }

    private void hideKeyboard() {
        Context appContext = getContext().getApplicationContext();
        InputMethodManager imm = (InputMethodManager) (appContext.getSystemService(Context.INPUT_METHOD_SERVICE));
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        }
    }

    // 200毫秒之后打开键盘
    private void showKeyboardDelayed() {
        // The post runs the toggle on the UI thread; toggleSoftInput flips the keyboard's current
        // state, so it opens only if the keyboard is hidden at that moment.
        actionButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Context appContext = getContext().getApplicationContext();
                    InputMethodManager imm = (InputMethodManager) (appContext.getSystemService(Context.INPUT_METHOD_SERVICE));
                    if (imm != null) {
                        imm.toggleSoftInput(0, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 200L);
    }

    public CharSequence getInputText() {
        return inputEdit.getText();
    }

    public void clearInput() {
        inputEdit.setText("");
    }

    @Override
    public void onClick(View v) {
        // Without a listener every click is ignored.
        if (listener == null) return;
        if (v == speechButton) {
            listener.onSpeechClick();
        } else if (v == actionButton) {
            // For example, empty input labels the button cancel, so a click calls onCancel; a
            // label matching neither string fires nothing.
            if (getContext().getResources().getString(com.fanzhou.R.string.send)
                    .equals(actionButton.getText().toString())) {
                listener.onSend();
            } else if (getContext().getResources().getString(R.string.cancel).equals(actionButton.getText().toString())) {
                listener.onCancel();
            }
        }
    }

    public void setListener(RobotChatCallbacks listener) {
        this.listener = listener;
    }
}
