/*
 * Binds a list of feedback messages to rows of one reused layout, changing the shared message
 * objects in place. getView picks the side, time, text and state label for each message. A tap on
 * a failed label opens a single resend popup placed on rootView's window. Confirming marks the
 * message as sending, refreshes the list and passes the message to the listener, which does the
 * actual sending.
 */
package app.study.api.feedback;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.feedback.FeedbackMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Rows of the feedback conversation: the user's messages (message type 1) on the right, the
 * service's replies on the left, with the sending state (0 sent, 1 sending, 2 failed). Tapping a
 * failed message offers to send it again through the {@link OnMessageActionListener}.
 */
public class FeedbackAdapter extends BaseAdapter {
    public Context context;
    /**
     * Anchor for the resend popup, which is centred in this view's window.
     */
    public View rootView;
    public int layoutId;
    public List<FeedbackMessage> messages;
    public OnMessageActionListener listener;
    /**
     * The open resend popup, or null; at most one exists because each new popup first dismisses
     * the old one.
     */
    public PopupWindow popupWindow;

    public interface OnMessageActionListener {
        void onAction(FeedbackMessage message);
    }

    public FeedbackAdapter(Context context, View rootView, int layoutId, List<FeedbackMessage> messages) {
        this.context = context;
        this.rootView = rootView;
        this.layoutId = layoutId;
        // The caller's list is kept as is, so its later changes show once notifyDataSetChanged is
        // called.
        this.messages = messages;
    }

    public void setOnItemActionListener(OnMessageActionListener listener) {
        this.listener = listener;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void dismissPopup() {
        // Does nothing when no popup is open, so it can be called at any time.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so it does not follow a message when items are
        // inserted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled; the cast below needs the root of layoutId to be a LinearLayout.
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        final FeedbackMessage message = messages.get(position);
        // Message type 1 is the user's own message; every other type is shown as a reply on the
        // left.
        boolean mine = message.getMessageType() == 1;
        ((LinearLayout) convertView).setGravity(mine ? Gravity.END : Gravity.START);
        ((TextView) convertView.findViewById(R.id.tvTime)).setText(
                new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(message.getTime())));
        TextView content = (TextView) convertView.findViewById(R.id.tvContent);
        // Falls back to the image name and then to empty text, so an image-only message shows its
        // file name.
        content.setText(message.getContent() != null ? message.getContent()
                : message.getImageName() != null ? message.getImageName() : "");
        TextView state = (TextView) convertView.findViewById(R.id.tvState);
        // Shown only for the user's own messages in state 1 or 2; replies and sent messages hide
        // it.
        state.setVisibility(mine && message.getState() != 0 ? View.VISIBLE : View.GONE);
        // Every state other than 1 gets the failed text, which stays hidden for state 0 anyway.
        state.setText(message.getState() == 1 ? R.string.feedback_sending : R.string.feedback_send_failed);
        // A new listener on each bind, because a recycled row may now show a different message.
        state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while the message is still sending (state 1) are ignored.
                if (message.getState() == 2) {
                    showResendPopup(message);
                }
            }
        });
        return convertView;
    }

    private void showResendPopup(final FeedbackMessage message) {
        dismissPopup();
        Button resend = new Button(context);
        resend.setText(R.string.feedback_resend);
        // A focusable popup sized to its one button.
        popupWindow = new PopupWindow(resend, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
                // The state is set to sending before the callback, so the row shows it at once and
                // the tap check above blocks a second resend.
                message.setState(1);
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onAction(message);
                }
            }
        });
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }
}
