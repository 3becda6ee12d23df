package app.chat.course.viewer;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;

/**
 * Asks for the message sent with an invitation that needs the invitee's confirmation. Submit
 * hands the text to the listener; the popup stays until the request completes (onComplete), and
 * can be shown again with the same text (reopen) when the request must be repeated.
 */
public class VerifyMessagePopup {

    public interface OnMessageListener {
        void onCancel();

        void onSubmit(String msg);
    }

    private final Fragment fragment;
    private PopupWindow popupWindow;
    private EditText input;
    private View anchor;
    private OnMessageListener listener;

    public VerifyMessagePopup(Fragment fragment) {
        this.fragment = fragment;
    }

    public void show(View anchor, OnMessageListener listener) {
        this.anchor = anchor;
        this.listener = listener;
        if (popupWindow == null) {
            build();
        }
        reopen();
    }

    private void build() {
        android.content.Context context = fragment.getContext();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        input = new EditText(context);
        input.setHint(R.string.verify_message_hint);
        content.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText(R.string.knowledge_search_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        Button send = new Button(context);
        send.setText(R.string.verify_message_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSubmit(getMessage());
                }
            }
        });
        buttons.addView(cancel);
        buttons.addView(send);
        content.addView(buttons);
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(false);
    }

    public String getMessage() {
        return input == null ? "" : input.getText().toString().trim();
    }

    /** Shows the popup again, keeping the typed message. */
    public void reopen() {
        if (popupWindow != null && anchor != null && !popupWindow.isShowing() && fragment.isAdded()) {
            popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        }
    }

    /** The invitation was sent: the popup closes. */
    public void onComplete() {
        dismiss();
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
