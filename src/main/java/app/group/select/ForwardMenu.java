/*
 * Shows a full-screen popup at the bottom of the anchor view's window, offering a resource or a
 * topic choice, and reports the pick and every close to an optional listener. show() builds a
 * fresh PopupWindow on each call, wires each view's tap, displays the popup and hands it to
 * PopupManager. If no listener is set, the resource and topic taps do nothing.
 */
package app.group.select;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.base.popup.PopupManager;

/**
 * 分享的菜单pop
 */
public class ForwardMenu {
    public final Context context;
    public View anchorView;
    public MenuListener listener;

    /**
     * onDismiss runs on every close, including after a choice, so a pick gives onResourceChosen
     * and then onDismiss.
     */
    public interface MenuListener {
        void onResourceChosen();

        void onTopicChosen();

        void onDismiss();
    }

    public void setListener(MenuListener listener) {
        this.listener = listener;
    }

    public ForwardMenu(View anchorView, Context context) {
        this.anchorView = anchorView;
        this.context = context;
    }

    public void show() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.layout_forward_select_res_group, null);
        // MATCH_PARENT in both directions makes the popup cover the screen, so rlContainer acts as
        // a tappable backdrop behind the menu items.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView tvResource = (TextView) contentView.findViewById(R.id.tvResource);
        View rlContainer = contentView.findViewById(com.fanzhou.R.id.rlContainer);

        // A backdrop tap closes the popup without a choice, so the listener gets only onDismiss.
        rlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        tvResource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dismiss sits inside the null check, so with no listener the tap leaves the
                // popup open.
                if (listener != null) {
                    listener.onResourceChosen();
                    popupWindow.dismiss();
                }
            }
        });
        View tvTopic = contentView.findViewById(R.id.tvTopic);
        tvTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (listener != null) {
                    listener.onTopicChosen();
                    popupWindow.dismiss();
                }
            }
        });
        View tvCancel = contentView.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        popupWindow.setOutsideTouchable(true);
        // On older Android versions, a background drawable must be set for outside touches to
        // dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        // With Gravity.BOTTOM and zero offsets, the anchor view only supplies the window to show
        // in.
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);

        PopupManager.getInstance().addPopup(popupWindow);
    }
}
