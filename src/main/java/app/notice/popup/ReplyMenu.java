/*
 * Full-screen transparent popup for a viewed notice that offers reply, reply-all and relay
 * actions. Which reply actions appear depends on the isShowReply value stored in SharedPrefs. A
 * tap on a button dismisses the popup and then calls the matching ReplyMenuListener method, while
 * a tap on the backdrop only dismisses.
 */
package app.notice.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.util2.SharedPrefs;

/**
 * 查看公告菜单弹层
 *
 */
public class ReplyMenu extends PopupWindow implements View.OnClickListener {
    public Context context;
    public TextView replyBtn, cancelBtn, replyAllBtn, relayBtn;
    public View contentView;
    public View replyAllDivider;
    public ReplyMenuListener listener;

    public interface ReplyMenuListener {
        void onReply();

        void onReplyAll();

        void onRelay();

        void onCancel();
    }

    /**
     * Each button and the root view send clicks to onClick; the root fills the window, so a tap
     * outside the buttons counts as a backdrop tap.
     */
    public ReplyMenu(Context context) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.notify_reply_menu, null);
        replyBtn = (TextView) contentView.findViewById(R.id.btn_save_reply);
        replyAllBtn = (TextView) contentView.findViewById(R.id.btn_save_all);
        relayBtn = (TextView) contentView.findViewById(R.id.btn_save_relay);
        cancelBtn = (TextView) contentView.findViewById(R.id.btnCancel);

        replyAllDivider = contentView.findViewById(R.id.divider_replay_all);

        cancelBtn.setOnClickListener(this);
        replyBtn.setOnClickListener(this);
        replyAllBtn.setOnClickListener(this);
        relayBtn.setOnClickListener(this);
        contentView.setOnClickListener(this);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(
                context.getResources().getColor(android.R.color.transparent));
        setBackgroundDrawable(dw);
        setOutsideTouchable(true);
        // Defaults to "0" when nothing is stored. Only "1" hides reply-all and its divider; "2",
        // "0" and any other value show both reply buttons. The relay button is not touched here.
        String showReply = SharedPrefs.get(context, "isShowReply", "0");
        //0默认显示所有
        //1显示回复发布者
        //2显示回复发布者和回复所有人
        if ("1".equals(showReply)) {
            replyAllBtn.setVisibility(View.GONE);
            replyAllDivider.setVisibility(View.GONE);
            replyBtn.setVisibility(View.VISIBLE);
        } else if ("2".equals(showReply)) {
            replyAllBtn.setVisibility(View.VISIBLE);
            replyBtn.setVisibility(View.VISIBLE);
        } else {
            replyAllBtn.setVisibility(View.VISIBLE);
            replyBtn.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Dismisses before notifying, so the listener runs with the popup closed; a null listener
     * makes every tap a plain dismiss.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(replyBtn)) {
            dismiss();
            if (null != listener) {
                listener.onReply();
            }
        } else if (v.equals(cancelBtn)) {
            dismiss();
            if (null != listener) {
                listener.onCancel();
            }
        } else if (v.equals(replyAllBtn)) {
            dismiss();
            if (null != listener) {
                listener.onReplyAll();
            }
        } else if (v.equals(relayBtn)) {
            dismiss();
            if (null != listener) {
                listener.onRelay();
            }
        } else if (v.equals(contentView)) {
            dismiss();
        }
    }

    public void setListener(ReplyMenuListener listener) {
        this.listener = listener;
    }
}
