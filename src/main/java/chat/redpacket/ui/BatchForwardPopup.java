/*
 * Shows a full-screen focusable popup with two forwarding choices and a cancel button; each button
 * closes the window, and the two choices then call the matching BatchForwardListener method.
 */
package chat.redpacket.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class BatchForwardPopup extends PopupWindow implements View.OnClickListener {

    private TextView singleButton;
    private TextView combineButton;
    private TextView cancelButton;
    private BatchForwardListener listener;

    public BatchForwardPopup(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_batch_forward_popup, null);
        initViews(view);
        setContentView(view);
        setWidth(-1);
        // Both dimensions are match-parent (-1); with focus, outside touch and a transparent
        // background all set, a tap outside the content or the back key dismisses the window.
        setHeight(-1);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
    }

    private void initViews(View rootView) {
        singleButton = rootView.findViewById(R.id.tv_single);
        combineButton = rootView.findViewById(R.id.tv_combine);
        cancelButton = rootView.findViewById(R.id.tv_cancel);
        singleButton.setOnClickListener(this);
        combineButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // dismiss runs before the callback, so the listener finds the popup already closed and may
        // open another window; with no listener set, both choices only close the popup.
        if (v.equals(singleButton)) {
            dismiss();
            if (listener != null) {
                listener.onSingleClick();
            }
        } else if (v.equals(combineButton)) {
            dismiss();
            if (listener != null) {
                listener.onCombineClick();
            }
        } else if (v.equals(cancelButton)) {
            dismiss();
        }
    }

    public void setListener(BatchForwardListener listener) {
        this.listener = listener;
    }

    public interface BatchForwardListener {
        void onSingleClick();

        void onCombineClick();
    }
}
