/*
 * Builds and places a small popup of text rows, each passing its label to a click listener.
 * setItems must run first: it creates the PopupWindow and its rows, and the show methods only
 * position that window. showAt does both steps and wraps clicks so the popup closes before the
 * listener field gets the label. showPopup centers the popup on screen above the anchor, or below
 * it or mid-screen when there is too little room above.
 */
package app.base2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;

import java.util.List;

public class ToolbarPopup {
    /**
     * Null until setItems runs; each setItems call replaces it with a new window.
     */
    public PopupWindow popupWindow;
    /**
     * Read only by the wrapper in showAt, at click time.
     */
    public ItemClickListener listener;

    public interface ItemClickListener {
        void onItemClick(PopupWindow popupWindow, String item);
    }

    public ToolbarPopup() {

    }

    /**
     * Rows call the listener parameter, not the listener field, passing the current popupWindow;
     * with a null parameter, taps do nothing.
     */
    public ToolbarPopup setItems(Context context, List<String> items, final ItemClickListener listener) {
        View pwToolbar = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_1_group, null);
        View mbtn = pwToolbar.findViewById(R.id.btn);
        mbtn.setVisibility(View.GONE);
        LinearLayout llItems = (LinearLayout) pwToolbar.findViewById(R.id.llItems);
        popupWindow = new PopupWindow(pwToolbar, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // 设置点击空白区域消失
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside taps dismiss the popup because a background drawable is set alongside outside
        // touch.
        popupWindow.setOutsideTouchable(true);

        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < items.size(); i++) {
            View view = inflater.inflate(R.layout.pw_toolbar_item, null);
            // The first row hides its divider, so dividers appear only between rows.
            if(i == 0){
                view.findViewById(R.id.show_divler).setVisibility(View.GONE);
            }
            TextView mTextView = (TextView) view.findViewById(R.id.btn1);
            final String label = items.get(i);
            mTextView.setText(label);
            mTextView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != listener) {
                                listener.onItemClick(getPopupWindow(), label);
                            }
                        }
                    });
            llItems.addView(view);
        }

        return this;
    }

    /** The listener of the rows shown by showAt; it may be set after showing. */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the labels as rows next to the anchor (placed as showPopup places them); a tapped row goes to the listener
     * of setListener and closes the popup. style: the callers' popup style code (32 at every call); this popup has
     * one style.
     */
    public void showAt(Context context, View anchor, String[] labels, int style) {
        setItems(context, java.util.Arrays.asList(labels), new ItemClickListener() {
            @Override
            public void onItemClick(PopupWindow window, String item) {
                window.dismiss();
                if (listener != null) {
                    listener.onItemClick(window, item);
                }
            }
        });
        showPopup(context, anchor);
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * Needs setItems first. x centers the popup on the anchor: an anchor 200 wide and a popup 120
     * wide give 40. y lifts the popup from the anchor's bottom by both heights: 50 + 80 gives
     * -130, so the popup's bottom meets the anchor's top.
     */
    public void showAboveCentered(View anchor) {
        View popupRoot = popupWindow.getContentView();
        popupRoot.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int popupWidth = popupRoot.getMeasuredWidth();
        int popupHeight = popupRoot.getMeasuredHeight();

        int anchorWidth = anchor.getWidth();
        int anchorHeight = anchor.getHeight();

        // horizontal centering
        int x = (anchorWidth - popupWidth) / 2;

        // place just above the anchor view
        int y = -(anchorHeight + popupHeight);

        popupWindow.showAsDropDown(anchor, x, y);
    }

    public void showPopup(Context context, View anchor) {
        if (context == null)
            return;
        View contentView = popupWindow.getContentView();
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // This view may be absent, so the background swap below checks for null.
        RelativeLayout rlContent = (RelativeLayout) contentView.findViewById(com.fanzhou.R.id.rlContent);

// 计算contentView的size
        contentView.measure(w, h);
        int popupWidth = contentView.getMeasuredWidth();
        int popupHeight = contentView.getMeasuredHeight();
        Rect rect = new Rect();
        // A hidden anchor leaves rect empty, so y becomes just -popupHeight.
        if (anchor.getVisibility() == View.VISIBLE) {
            anchor.getGlobalVisibleRect(rect);
        }
        // Centers on the screen width and clamps to 0 for a popup wider than the screen; a screen
        // 1080 wide and a popup 400 wide give 340.
        int x = (DisplayUtils.getScreenWidth(context) - popupWidth) / 2;
        int y = -popupHeight + rect.top;//向上弹出
        x = x < 0 ? 0 : x;
        //判断顶部弹出是否有问题
        int anchorY = getScreenY(anchor);
        int statusHeight = ImageLoader2.getStatusBarHeight(anchor.getContext());
        int screenHeight = DisplayUtils.getScreenHeight(anchor.getContext());
        int anchorHeight = anchor.getMeasuredHeight();

        // There is too little room above when the popup's top would land under the status bar, or
        // under 60 when the helper returns -1. Example: anchor at 300, popup 400 high, status bar
        // 72: -100 < 72, so the lower branches run.
        if (anchorY - popupHeight < (statusHeight == -1 ? 60 : statusHeight)) {
            //优先在底部
            if (screenHeight - anchorY - anchorHeight > popupHeight) {
                if (rlContent != null) {

                    rlContent.setBackgroundResource(R.drawable.bg_view_selection_toolbar2_top);
                }
                popupWindow.showAsDropDown(anchor, x, 0);

            } else {
                // Neither side has room, so the popup is centered vertically.
                popupWindow.showAtLocation(anchor, Gravity.CENTER_VERTICAL, x, 0);

            }
        } else {
            // With room above, the popup's bottom edge sits at the anchor's visible top, with an x
            // offset of 0.
            popupWindow.showAtLocation(anchor, Gravity.TOP, 0, y);
        }
    }

    /**
     * Returns the anchor's top edge in screen coordinates; getLocationOnScreen fills the array as
     * [x, y].
     */
    private int getScreenY(View anchor) {
        int[] style = new int[2];
        anchor.getLocationOnScreen(style);
        return style[1];
    }
}
