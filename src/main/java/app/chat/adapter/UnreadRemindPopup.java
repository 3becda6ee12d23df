package app.chat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * Bottom popup with the ways to remind the members who have not read a group message: in the
 * app, by SMS, by phone call or by email. A tap closes the popup and reports the chosen way.
 */
public class UnreadRemindPopup extends PopupWindow {

    public interface RemindListener {
        void onSmsRemind();

        void onPhoneRemind();

        void onInAppRemind();

        void onEmailRemind();
    }

    private RemindListener listener;

    public UnreadRemindPopup(Context context) {
        super(context);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        addOption(context, panel, R.string.unread_remind_in_app, 4);
        addOption(context, panel, R.string.unread_remind_sms, 2);
        addOption(context, panel, R.string.unread_remind_phone, 3);
        addOption(context, panel, R.string.unread_remind_email, 1);
        addOption(context, panel, R.string.comment_cancle, 0);
        setContentView(panel);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void addOption(Context context, LinearLayout panel, int textRes, final int way) {
        TextView option = new TextView(context);
        option.setText(textRes);
        option.setTextColor(way == 0 ? 0xFF999999 : 0xFF333333);
        option.setTextSize(16);
        option.setGravity(Gravity.CENTER);
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        option.setPadding(padding, padding, padding, padding);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener == null) {
                    return;
                }
                if (way == 4) {
                    listener.onInAppRemind();
                } else if (way == 2) {
                    listener.onSmsRemind();
                } else if (way == 3) {
                    listener.onPhoneRemind();
                } else if (way == 1) {
                    listener.onEmailRemind();
                }
            }
        });
        panel.addView(option, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setListener(RemindListener listener) {
        this.listener = listener;
    }
}
