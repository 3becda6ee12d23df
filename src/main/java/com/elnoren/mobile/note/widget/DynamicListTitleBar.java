/*
 * A title bar built on NoteListTitleBar: it inflates its own layout, keeps its container view for
 * background changes, shows popups at a fixed offset from the top, and restyles the friend
 * button's arrow.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.bean.ServiceAppConfig;

import app.net.http2.DisplayUtils;

public class DynamicListTitleBar extends NoteListTitleBar {

    public View container;

    public DynamicListTitleBar(Context context) {
        super(context);
    }

    public DynamicListTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void showPopup(PopupWindow popupWindow) {
        // Popups open centered at the top of the window, 62dp down.
        popupWindow.showAtLocation(this, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                0, DisplayUtils.dp2px(getContext(), 62f));
    }

    @Override
    public View getLayoutView() {
        View dynamicListTitleBar = LayoutInflater.from(getContext())
                .inflate(R.layout.view_dynamic_list_title_bar, this);
        // container is set only here, so setTitleBackgroundColor works only after this method has
        // run.
        container = dynamicListTitleBar.findViewById(R.id.container);
        return dynamicListTitleBar;
    }

    @Override
    public void setFriendBtnDrawable(int id) {
        // When the config's getNoNoteOptions() is 1, the arrow and its padding are removed, and
        // friendBtnDrawable is left unchanged.
        if (ServiceAppConfig.getCurConfig().getNoNoteOptions() == 1) {
            friendRadio.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            friendRadio.setCompoundDrawablePadding(0);
        } else {

            // White arrow icons are swapped for their blue versions; any other id passes through
            // unchanged.
            if (R.drawable.white_ic_down == id) {
                id = R.drawable.blue_ic_down;
            } else if (R.drawable.white_ic_up == id) {
                id = R.drawable.blue_ic_up;
            }

            friendBtnDrawable = id;
            friendRadio.setCompoundDrawablesWithIntrinsicBounds(0, 0, id, 0);
            friendRadio.setCompoundDrawablePadding(20);
        }
    }

    @Override
    public void setFriendBtnText(String text) {
        friendRadio.setText(text);
    }

    public void setTitleBackgroundColor(int resId) {
        container.setBackgroundResource(resId);
    }
}
