/*
 * Full-screen transparent menu whose three buttons each dismiss the popup and then forward one
 * call to the optional listener; a tap on the empty root area only dismisses it.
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

/**
 * 放弃、保存草稿、取消
 */
public class DraftMenuPopup extends PopupWindow implements View.OnClickListener {

    public View rootView;
    public TextView giveUpView;
    public TextView saveDraftView;
    public TextView cancelView;

    public DraftMenuListener listener;

    public interface DraftMenuListener {

        void giveUp();

        void saveDraft();

        void cancel();
    }

    public DraftMenuPopup(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.create_notice_draft_menu, null);

        giveUpView = rootView.findViewById(R.id.btnGive_up);
        saveDraftView = rootView.findViewById(R.id.btnSave_draft);
        cancelView = rootView.findViewById(R.id.btnCancel);

        giveUpView.setOnClickListener(this);
        saveDraftView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        // The root listener makes taps on the empty backdrop close the menu; the buttons handle
        // their own clicks, so those taps don't reach the root branch.
        rootView.setOnClickListener(this);

        // Match-parent size makes the layout cover the screen, so the root view catches every tap
        // outside the buttons.
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent))); // outside点击消失
        setOutsideTouchable(true);
    }

    public void setListener(DraftMenuListener listener) {
        this.listener = listener;
    }

    /**
     * Each branch dismisses before calling back, so the popup is already closed when the listener
     * runs; with no listener set, the buttons just close it.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(giveUpView)) {
            dismiss();
            if (listener != null) {
                listener.giveUp();
            }
        } else if (v.equals(saveDraftView)) {
            dismiss();
            if (listener != null) {
                listener.saveDraft();
            }
        } else if (v.equals(cancelView)) {
            dismiss();
            if (listener != null) {
                listener.cancel();
            }
        } else if (v.equals(rootView)) {
            dismiss();
        }
    }
}
