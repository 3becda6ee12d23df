/*
 * Builds a member row of a group chat in code, without a layout file. It is one 60dp white content
 * row inside the ViewSwipeListItem, holding a check box, a 40dp avatar, a name that takes the free
 * width and a friend label at the end. The caller fills avatar, name and label; isItemChecked
 * reads the box.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fanzhou.widget.ViewSwipeListItem;

/**
 * A row of a group chat's member list: check box (in pick mode), avatar, name and a friend
 * button on the right.
 */
public class ViewGropChatSwipeListItem extends ViewSwipeListItem {
    public CheckBox checkBox;
    public ImageView avatar;
    public TextView nameText;
    public TextView friendButton;

    public ViewGropChatSwipeListItem(Context context) {
        this(context, null);
    }

    public ViewGropChatSwipeListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = dp(12);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(pad, pad / 2, pad, pad / 2);
        content.setBackgroundColor(Color.WHITE);
        checkBox = new CheckBox(context);
        // The box takes neither clicks nor focus, so taps reach the row and the box changes only
        // through setChecked.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        content.addView(checkBox);
        avatar = new ImageView(context);
        // Fills the square avatar and crops whatever overflows, keeping the picture's aspect
        // ratio.
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(dp(40), dp(40));
        avatarParams.rightMargin = pad;
        content.addView(avatar, avatarParams);
        nameText = new TextView(context);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        nameText.setTextColor(Color.BLACK);
        nameText.setSingleLine();
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        content.addView(nameText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        friendButton = new TextView(context);
        friendButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // Vertical padding is a third of pad: with pad 36px that is 12px above and below.
        friendButton.setPadding(pad, pad / 3, pad, pad / 3);
        // Not focusable, so the label does not take focus from the row.
        friendButton.setFocusable(false);
        content.addView(friendButton);
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(60)));
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: at density 2.625, dp(12) is 31.5 + 0.5 = 32.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public boolean isItemChecked() {
        return checkBox.isChecked();
    }
}
