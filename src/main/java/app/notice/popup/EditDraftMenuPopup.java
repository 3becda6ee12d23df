/*
 * Same menu shape as DraftMenuPopup but inflated from the edit-draft layout and reported through
 * EditDraftMenuListener: each of the three buttons dismisses and then makes one listener call, and
 * the root backdrop only dismisses.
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
public class EditDraftMenuPopup extends PopupWindow implements View.OnClickListener {

    public View rootView;
    public TextView giveUpView;
    public TextView saveDraftView;
    public TextView cancelView;

    /**
     * Optional; when null, every click still dismisses the popup but reports nothing.
     */
    public EditDraftMenuListener listener;

    /**
     * Callbacks match the three buttons one to one; a tap on the backdrop calls none of them.
     */
    public interface EditDraftMenuListener {

        void giveUp();

        void saveDraft();

        void cancel();
    }

    public EditDraftMenuPopup(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.create_notice_editdraft_menu, null);

        giveUpView = rootView.findViewById(R.id.btnGive_up);
        saveDraftView = rootView.findViewById(R.id.btnSave_draft);
        cancelView = rootView.findViewById(R.id.btnCancel);

        giveUpView.setOnClickListener(this);
        saveDraftView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        // The root view covers the whole screen, so tapping anywhere outside the buttons lands in
        // the last onClick branch.
        rootView.setOnClickListener(this);

        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent))); // outside点击消失
        setOutsideTouchable(true);
    }

    public void setListener(EditDraftMenuListener listener) {
        this.listener = listener;
    }

    /**
     * dismiss runs first in each branch, so a listener that shows another popup or finishes the
     * screen finds this one already closed.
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
