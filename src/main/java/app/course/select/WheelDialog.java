/*
 * Wraps a Dialog anchored at the bottom of the screen that holds a title, a WheelView picker and
 * cancel and confirm buttons. The constructor builds the whole view, so setTitle, setItems,
 * setOffset and setSelection can be called before show. Confirm dismisses the dialog and then
 * passes the wheel's selected index and text to the OnSelectListener. Cancel, or a touch outside
 * the dialog, only dismisses it.
 */
package app.course.select;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.pickerview.lib.WheelView;

import java.util.List;

public class WheelDialog {

    public final Context context;
    public OnSelectListener listener;
    public Dialog dialog;
    public WheelView wheelView;
    public TextView titleView;


    public WheelDialog(@NonNull Context context) {
        this.context = context;
        initView();
    }

    private void initView() {
        View view       = LayoutInflater.from(context)
                .inflate(R.layout.dialog_change_score, null);
        titleView = view.findViewById(com.fanzhou.R.id.tv_title);
        dialog          = new Dialog(context, R.style.NoBoundDialog);
        // The window attributes are changed after the content is set, making the dialog full
        // width, as tall as its content, and pinned to the bottom.
        Window window = dialog.getWindow();
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);

        }
        view.findViewById(com.fanzhou.R.id.btnCancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        view.findViewById(com.fanzhou.R.id.btnSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, and the wheel is read afterwards;
                // dismissing only hides the dialog, so the wheel still holds the selection.
                dismiss();
                if (listener != null) {
                    listener.onSelected(wheelView.getSeletedIndex(),
                                                    wheelView.getSeletedItem());
                }
            }
        });
        // Assigned after the click handlers are created, which works because they read wheelView
        // only when clicked.
        wheelView = view.findViewById(R.id.wvList);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void setSelection(int position) {
        // Only positive positions are passed on, so 0 or a negative value leaves the wheel's
        // current selection as it is.
        if(position > 0){
            wheelView.setSeletion(position);
        }
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setOffset(int offset) {
        // Non-positive offsets are ignored, keeping the wheel's own default.
        if (offset > 0) {
            wheelView.setOffset(offset);
        }
    }

    public void setItems(List<String> list) {
        // A null or empty list is ignored, so the wheel keeps whatever items it already had.
        if (list == null || list.isEmpty()) return;
        wheelView.setItems(list);
    }


    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * onSelected receives the wheel's selected index together with its text.
     */
    public interface OnSelectListener {
        void onSelected(int selectedIndex, String item);

        void onDismiss();
    }
}
