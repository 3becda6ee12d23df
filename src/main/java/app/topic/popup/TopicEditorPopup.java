/*
 * A full-screen, focusable popup offering camera, pick and cancel options, which reports the
 * chosen option to an OptionListener. A tap on cancel or on the container background dismisses the
 * popup and then calls onCancel. Camera and pick only notify the listener and leave the popup
 * open. show anchors the popup to the bottom of a parent view and registers it with PopupManager.
 */
package app.topic.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.base.popup.PopupManager;

public class TopicEditorPopup implements View.OnClickListener {

    public Context context;
    public PopupWindow popupWindow;

    public OptionListener listener;

    /**
     * The popup is built immediately, so dismiss and show work right after construction.
     */
    public TopicEditorPopup(Context context) {
        this.context = context;
        initView();
    }

    public void initView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pw_topic_editor_option, null);
        // Full-screen size means taps on the background land on rlContainer, which is handled as
        // cancel.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        contentView.findViewById(com.fanzhou.R.id.rlContainer).setOnClickListener(this);
        ((TextView) contentView.findViewById(R.id.choose_camera)).setOnClickListener(this);
        ((TextView) contentView.findViewById(R.id.choose_pick)).setOnClickListener(this);
        ((TextView) contentView.findViewById(R.id.choose_canncel)).setOnClickListener(this);

        // A transparent background drawable is set so that outside-touch and back-key dismissal
        // take effect on the platform PopupWindow.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.popup_window);
    }

    public void dismiss() {
        // Safe to call when the popup is not showing, because it acts only if the popup is
        // visible.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // Every listener call is null-checked, so the popup works without a listener. Taps then
        // only dismiss on cancel.
        if(view.getId() == R.id.choose_camera){
            if(listener!=null){
                listener.onCamera();
            }
        }else if(view.getId() == R.id.choose_pick){
            if(listener!=null){
                listener.onPick();
            }
        }else if(view.getId() == R.id.choose_canncel || view.getId() == com.fanzhou.R.id.rlContainer){
            // The popup is dismissed before onCancel runs, so the listener sees it already closed.
            popupWindow.dismiss();
            if(listener!=null){
                listener.onCancel();
            }
        }
    }


    public void show(View parent) {
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // Registered with PopupManager after showing, which keeps the shown popup tracked there.
        PopupManager.getInstance().add(popupWindow);
    }

    public interface OptionListener {
        void onCamera();

        void onPick();

        void onCancel();
    }

    public void setListener(OptionListener listener) {
        this.listener = listener;
    }
}
