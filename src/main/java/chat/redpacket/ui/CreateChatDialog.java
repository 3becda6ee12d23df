/*
 * Builds the dialog in code rather than from a layout file: a vertical column of title, message,
 * code boxes with a hidden number field under them, notice, and a row of three equal-width
 * buttons. Callers set texts and the mode after construction, then attach listeners through the
 * button setters, which return the dialog for chaining. The OK handler resets dismissOnAction to
 * true before each call into its listener. A listener that calls setDismissOnAction(false)
 * therefore keeps the dialog open for that one click only, for example to show a notice after a
 * wrong code.
 */
package chat.redpacket.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.notify.widget.VerifyPwdInputView;

/**
 * The dialog of creating a group chat: a message, or (password mode) a six-character code typed
 * into a hidden field and shown in boxes, with OK, Cancel and an optional third choice.
 * OK closes it unless setDismissOnAction(false) was called from its listener.
 */
public class CreateChatDialog extends Dialog {
    private final TextView titleText;
    private final TextView contentText;
    private final TextView noticeText;
    private final VerifyPwdInputView passwordInput;
    private final EditText inputEdit;
    private final Button okButton;
    private final Button cancelButton;
    private final Button rightButton;
    /**
     * Read only by the OK handler, which sets it to true before its listener runs; the listener
     * may then clear it.
     */
    private boolean dismissOnAction = true;

    public CreateChatDialog(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // 16 dp converted to pixels; at density 2.0 this is 32 px of padding on each side.
        int pad = (int) (16 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        titleText = new TextView(context);
        titleText.setTextSize(17);
        titleText.setGravity(Gravity.CENTER);
        root.addView(titleText);
        contentText = new TextView(context);
        contentText.setVisibility(View.GONE);
        root.addView(contentText);
        passwordInput = new VerifyPwdInputView(context);
        passwordInput.setVisibility(View.GONE);
        root.addView(passwordInput);
        inputEdit = new EditText(context);
        inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // the code is typed here and shown in the boxes
        inputEdit.setAlpha(0f);
        // One pixel high and full width, so the field can hold focus and take keyboard input while
        // adding almost no height.
        root.addView(inputEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        noticeText = new TextView(context);
        noticeText.setVisibility(View.GONE);
        root.addView(noticeText);
        LinearLayout buttons = new LinearLayout(context);
        cancelButton = new Button(context);
        rightButton = new Button(context);
        rightButton.setVisibility(View.GONE);
        okButton = new Button(context);
        // Width 0 with weight 1 each splits the row equally among the visible buttons, ordered
        // Cancel, third choice, OK. A GONE button gets no share, so while the third choice is
        // hidden, Cancel and OK each take half.
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(rightButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(okButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setContent(String content) {
        contentText.setText(content);
        // Empty or null content hides the message row, so no blank gap is left.
        contentText.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
    }

    public void setNotice(String notice) {
        noticeText.setText(notice);
        // Same rule as setContent: an empty notice takes no space.
        noticeText.setVisibility(TextUtils.isEmpty(notice) ? View.GONE : View.VISIBLE);
    }

    /** Password mode shows the code boxes instead of the message. */
    public void setPasswordMode(boolean passwordMode) {
        passwordInput.setVisibility(passwordMode ? View.VISIBLE : View.GONE);
        inputEdit.setVisibility(passwordMode ? View.VISIBLE : View.GONE);
        // On leaving password mode, the message is shown again only if it has text. A later
        // setContent sets visibility from the text alone, so call setPasswordMode after setContent
        // to keep the message hidden.
        contentText.setVisibility(passwordMode || TextUtils.isEmpty(contentText.getText()) ? View.GONE : View.VISIBLE);
    }

    /**
     * The box view and the field are exposed so the caller can read the typed code and tie the two
     * together; this class does no linking between them.
     */
    public VerifyPwdInputView getPasswordInput() {
        return passwordInput;
    }

    public EditText getInputEdit() {
        return inputEdit;
    }

    public void setDismissOnAction(boolean dismiss) {
        dismissOnAction = dismiss;
    }

    public CreateChatDialog setOkButton(int textRes, final DialogInterface.OnClickListener listener) {
        okButton.setText(textRes);
        okButton.setOnClickListener(v -> {
            // Reset on every click, so a false left by an earlier click cannot keep the dialog
            // open now.
            dismissOnAction = true;
            if (listener != null) {
                // The dialog itself is passed as the DialogInterface, with BUTTON_POSITIVE as the
                // which value.
                listener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
            if (dismissOnAction) {
                dismiss();
            }
        });
        return this;
    }

    public CreateChatDialog setCancelButton(int textRes, final DialogInterface.OnClickListener listener) {
        cancelButton.setText(textRes);
        cancelButton.setOnClickListener(v -> {
            // Cancel closes before its listener runs, so that listener cannot keep the dialog
            // open.
            dismiss();
            if (listener != null) {
                listener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }
        });
        return this;
    }

    /** The third choice (entering a password instead). */
    public void setRightListener(final DialogInterface.OnClickListener listener) {
        // Calling this is what makes the third button appear; its text is a fixed string resource,
        // not supplied by the caller.
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(com.elnoren.mobile.R.string.create_chat_use_password);
        rightButton.setOnClickListener(v -> {
            dismiss();
            listener.onClick(this, DialogInterface.BUTTON_NEUTRAL);
        });
    }
}
