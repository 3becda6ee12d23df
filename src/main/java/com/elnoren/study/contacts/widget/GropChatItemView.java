/*
 * Builds a swipeable group-chat row entirely in code, with no layout file. The row is a white 64dp
 * content row holding check box, avatar and name, followed by an 80dp red delete label as the
 * second child of the ViewSwipeListItem. bind fills the avatar and title from a ConversationInfo,
 * and isItemChecked reads the box state that the caller sets.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.widget.ConversationAvatar2;
import com.fanzhou.widget.ViewSwipeListItem;

/**
 * A row of the group chat list: check box (shown in choice mode), avatar and name, and a delete
 * button revealed by swiping the row left.
 */
public class GropChatItemView extends ViewSwipeListItem {
    public CheckBox checkBox;
    public ConversationAvatar2 avatar;
    public TextView nameText;
    public TextView deleteButton;

    public GropChatItemView(Context context) {
        this(context, null);
    }

    public GropChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // All sizes go through dp so the row keeps its physical size across densities. The
        // vertical padding is half the horizontal one: where pad is 32px, that is 32px at the
        // sides and 16px top and bottom.
        int pad = dp(12);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(pad, pad / 2, pad, pad / 2);
        content.setBackgroundColor(Color.WHITE);
        checkBox = new CheckBox(context);
        // The box takes neither clicks nor focus, so a tap lands on the row instead of toggling
        // the box; its state changes only when code calls setChecked.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        content.addView(checkBox);
        avatar = new ConversationAvatar2(context);
        LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(dp(44), dp(44));
        avatarParams.rightMargin = pad;
        content.addView(avatar, avatarParams);
        nameText = new TextView(context);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        nameText.setTextColor(Color.BLACK);
        nameText.setSingleLine();
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        // Zero width with weight 1 gives the name all the width left after box and avatar, and a
        // long name is cut to one line with an ellipsis at the end.
        content.addView(nameText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(64)));
        deleteButton = new TextView(context);
        deleteButton.setGravity(Gravity.CENTER);
        deleteButton.setTextColor(Color.WHITE);
        deleteButton.setBackgroundColor(Color.RED);
        deleteButton.setText(R.string.comment_delete);
        // Added after the content row, so it is the second child, with the same 64dp height as the
        // row.
        addView(deleteButton, new LayoutParams(dp(80), dp(64)));
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: at density 2.625, dp(12) is 31.5 + 0.5 = 32.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Shows the conversation's avatar (its picture list, picture or the group default) and title. */
    public void bind(ConversationInfo info) {
        nameText.setText(info.getTitle());
        // A non-empty picture list wins over the single picture. A null or empty list falls
        // through, and with no picture either the group default drawable is shown.
        if (info.getListPic() != null && !info.getListPic().isEmpty()) {
            avatar.setImage(info.getListPic());
        } else if (!TextUtils.isEmpty(info.getPic())) {
            avatar.setImage(info.getPic());
        } else {
            avatar.setImageResource(R.drawable.ic_group_head_item);
        }
    }

    public boolean isItemChecked() {
        return checkBox.isChecked();
    }
}
