/*
 * Shows a full-screen popup with save, submit and cancel actions and passes the choice to a
 * PopupActionListener. Each show call inflates a new view and PopupWindow, shows it at the bottom
 * of the anchor view's window, and registers it with PopupManager. A tap on a button or on the
 * background calls the listener and then dismisses the window.
 */
package app.note.editor;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.libhtmleditor.R;

import app.base.popup.PopupManager;

public class MissionPopup {
    /**
     * One method is called per tap, and both the cancel button and the background map to onCancel.
     */
    public interface PopupActionListener {
        void onSave();

        void onSubmit();

        void onCancel();
    }

    public Context context;
    public View anchorView;
    public PopupActionListener listener;

    public MissionPopup(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
    }

    public void setListener(PopupActionListener listener) {
        this.listener = listener;
    }

    /**
     * Each call builds a new window, and nothing here keeps a reference to an earlier one.
     */
    public void show() {
        View view = LayoutInflater.from(context).inflate(R.layout.mission_popwindow_view, null);
        final PopupWindow pw = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        TextView titleText = (TextView) view.findViewById(R.id.tv_title);
        TextView saveButton = (TextView) view.findViewById(R.id.tv_save);
        TextView cancleButton = (TextView) view.findViewById(R.id.tv_cancel);
        TextView submitButton = (TextView) view.findViewById(R.id.tv_submit);
        View rlpop = view.findViewById(R.id.rlpop);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dismiss call sits inside the listener check, so without a listener the
                // buttons leave the popup open.
                if (getListener(MissionPopup.this) != null) {
                    getListener(MissionPopup.this).onSave();
                    pw.dismiss();
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getListener(MissionPopup.this) != null) {
                    getListener(MissionPopup.this).onSubmit();
                    pw.dismiss();
                }
            }
        });
        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getListener(MissionPopup.this) != null) {
                    getListener(MissionPopup.this).onCancel();
                    pw.dismiss();
                }
            }
        });
        // A tap on the background area counts as cancel.
        rlpop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getListener(MissionPopup.this) != null) {
                    getListener(MissionPopup.this).onCancel();
                    pw.dismiss();
                }
            }
        });
        // An outside-touchable window with a background drawable can be dismissed by outside
        // touches or the Back key, and that path does not call onCancel; focusable lets the window
        // take key events.
        pw.setOutsideTouchable(true);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setFocusable(true);

        pw.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);//显示PopupWindow
        // Registered with PopupManager after it is shown, as is done for the attach popup.
        PopupManager.getInstance().show(pw);
    }

    public static PopupActionListener getListener(MissionPopup instance) {
        return instance.listener;
    }
}
