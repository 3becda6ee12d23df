/*
 * A list row that shows one department: its name, its member count, a tag when the current user
 * created it, and swipe-style action buttons. onFinishInflate must run before any bind call,
 * because it looks up the child views and reads the current user's id that the creator check
 * compares against. bindDepartment and setDepartmentInfo set the department and text, then call
 * updateCanDel. updateCanDel marks deletability and caps the name width from the screen width
 * minus the space its neighbours need. The setRightButtons variants choose the visible action
 * buttons and shift itemContainer by a negative right margin equal to their combined width.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.ui.ContactsPersonActivity;

import app.base2.TextSource;
import app.media.HighlightUtils;
import app.net.http2.DisplayUtils;

public class DeptItemView extends LinearLayout implements View.OnClickListener {
    public ContactsDepartmentInfo departmentInfo;
    public boolean selected = false;
    public boolean selectMode = false;
    /**
     * Widths in dp for the action buttons; the setRightButtons methods add them up and convert the
     * total to pixels once.
     */
    public int editWidth = 70;
    public int buttonWidth = 56;
    public Context context;

    public View itemContainer;
    public View leftArea;
    public TextView nameView;
    public TextView selfCreateTag;
    public TextView countView;
    public CheckBox checkBox;
    public TextView editButton;
    public TextView deleteButton;
    public TextView chatGroupButton;
    public TextView groupButton;
    public TextView unreadTagQl;
    public TextView unreadTagXz;
    public TextView oneKeyChatGroupButton;
    public TextView oneKeyXGroupButton;
    public View divider;

    /**
     * Compared with a department's creator id to decide whether the user created it; it stays 0
     * when the account uid is not a number.
     */
    public int currentUserId;

    public DeptItemView(Context context) {
        super(context);
        this.context = context;
    }

    public DeptItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        itemContainer = findViewById(R.id.itemContainer);

        nameView = (TextView) findViewById(R.id.tv_name);
        selfCreateTag = (TextView) findViewById(R.id.tv_self_create);
        leftArea = findViewById(R.id.v_left_area);
        try {
            // A non-numeric uid, including null, throws NumberFormatException from parseInt; it is
            // swallowed, so the row simply never counts as self-created.
            currentUserId = Integer.parseInt(AccountManager.getInstance().getAccount().getUid());
        } catch (NumberFormatException ignored) {
        }
        editButton = (TextView) findViewById(R.id.tvEdit);
        deleteButton = (TextView) findViewById(R.id.tvDelete);
        chatGroupButton = (TextView) findViewById(R.id.tvChatGroup);
        groupButton = (TextView) findViewById(R.id.tvGroup);

        checkBox = (CheckBox) findViewById(R.id.cb_selected);
        countView = (TextView) findViewById(R.id.tvCount);
        oneKeyChatGroupButton = (TextView) findViewById(R.id.bn_onekeyChatGroup);
        oneKeyXGroupButton = (TextView) findViewById(R.id.bn_onekeyXGroup);
        // The checkbox ignores its own taps; its state changes only through setChecked or
        // setCheckState.
        checkBox.setClickable(false);
        unreadTagQl = (TextView) findViewById(R.id.tv_unread_tag_ql);
        unreadTagXz = (TextView) findViewById(R.id.tv_unread_tag_xz);
        divider = findViewById(R.id.vLine);
    }

    /**
     * The show flag is stored in selected, which matters only in updateCanDel, where it reserves
     * room for the checkbox next to the name.
     */
    public void bindDepartment(ContactsDepartmentInfo department, boolean show) {
        departmentInfo = department;
        selected = show;
        String deptName = department.getName();
        // The name is highlighted only when the hosting context supplies search text through
        // TextSource; otherwise it is plain.
        if (getContext() instanceof TextSource) {
            //设置为高亮
            SpannableStringBuilder builder = HighlightUtils.highlight(deptName, ((TextSource) getContext()).getText());
            nameView.setText(builder);
        } else {
            nameView.setText(deptName);
        }
        // Zero and negative counts both display as "0".
        if (department.getUsercount() > 0) {
            countView.setText(department.getUsercount() + "");
        } else {
            countView.setText("0");
        }
        // The row is deletable only for a custom department (custom == 1) whose creator is the
        // current user.
        if (department.getCustom() == 1 && department.getCreatorid() == currentUserId) {
            updateCanDel(true);
        } else {
            updateCanDel(false);
        }
    }

    public void setChecked(boolean check) {
        checkBox.setChecked(check);
    }

    /**
     * Requires departmentInfo to be set already, since it writes canDel into it and reads its
     * level. Both bind paths assign the field before calling this.
     */
    public void updateCanDel(boolean canDel) {
        departmentInfo.setCanDel(canDel);
        // The self-create tag appears only on level-1 departments that the user can delete.
        selfCreateTag.setVisibility(departmentInfo.getLevel() == 1 && canDel ? VISIBLE : GONE);
        if (departmentInfo.getLevel() == 1 && canDel) {
            // measure(0, 0) passes UNSPECIFIED specs, so each view reports its natural width
            // before layout has run.
            selfCreateTag.measure(0, 0);
            countView.measure(0, 0);
            checkBox.measure(0, 0);
            // Example: screen 1080px, tag 120px, count 60px, and 25dp = 75px at density 3 give
            // 825px. If selected, a 60px checkbox plus 15dp (45px) leaves 720px.
            int width = DisplayUtils.getScreenWidth(context) - selfCreateTag.getMeasuredWidth() - countView.getMeasuredWidth() - DisplayUtils.dpToPx(context, 25);
            if (selected) {
                width -= checkBox.getMeasuredWidth() + DisplayUtils.dpToPx(context, 15);
            }
            nameView.setMaxWidth(width);
        } else {
            countView.measure(0, 0);
            checkBox.measure(0, 0);
            // With no tag, only the count width and a 20dp margin are reserved.
            int width = DisplayUtils.getScreenWidth(context) - countView.getMeasuredWidth() - DisplayUtils.dpToPx(context, 20);
            if (selected) {
                width -= checkBox.getMeasuredWidth() + DisplayUtils.dpToPx(context, 15);
            }
            nameView.setMaxWidth(width);
        }
    }

    public ContactsDepartmentInfo getDepartmentInfo() {
        return departmentInfo;
    }

    @Override
    public void onClick(View v) {
        // Passes the bound department under the "dept" extra, so departmentInfo must be set before
        // a click.
        Intent i = new Intent(getContext(), ContactsPersonActivity.class);
        i.putExtra("dept", departmentInfo);
        getContext().startActivity(i);
    }

    /**
     * The sum is kept in dp. Example: Groupable, editable and deletable give 56+56+70+56 = 238dp.
     * With Groupable false and isGroup not 1, only groupButton shows, yet it adds 2 × editWidth =
     * 140dp.
     */
    public void setRightButtonsWithGroup(boolean editable, boolean deletable, boolean Groupable, int isGroup) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemContainer.getLayoutParams();
        int childCount = 0;
        if (Groupable) {
            chatGroupButton.setVisibility(VISIBLE);
            groupButton.setVisibility(GONE);
            childCount += buttonWidth;
            childCount += buttonWidth;
        } else {
            if (isGroup == 1) {
                groupButton.setVisibility(GONE);
                chatGroupButton.setVisibility(GONE);
            } else {
                chatGroupButton.setVisibility(GONE);
                groupButton.setVisibility(VISIBLE);
                childCount += editWidth;
                childCount += editWidth;
            }
        }

        if (editable) {
            editButton.setVisibility(VISIBLE);
            childCount += editWidth;
        } else {
            lp.rightMargin = 0;
            editButton.setVisibility(GONE);
        }
        if (deletable) {
            deleteButton.setVisibility(VISIBLE);
            childCount += buttonWidth;
        } else {
            lp.rightMargin = 0;

            deleteButton.setVisibility(GONE);
        }
        // This assignment sets the final margin in every case. When no button is visible,
        // childCount is 0 and the margin becomes 0.
        lp.rightMargin = -DisplayUtils.dpToPx(getContext(), childCount);
        itemContainer.setLayoutParams(lp);
    }

    /**
     * Unlike setRightButtonsWithGroup, Groupable here shows both the chat and group buttons, each
     * counted as buttonWidth, and has no isGroup case.
     */
    public void setRightButtons(boolean editable, boolean deletable, boolean Groupable) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemContainer.getLayoutParams();
        int childCount = 0;
        if (Groupable) {
            chatGroupButton.setVisibility(VISIBLE);
            groupButton.setVisibility(VISIBLE);
            childCount += buttonWidth;
            childCount += buttonWidth;
        } else {
            chatGroupButton.setVisibility(GONE);
            groupButton.setVisibility(GONE);
        }

        if (editable) {
            editButton.setVisibility(VISIBLE);
            childCount += editWidth;
        } else {
            lp.rightMargin = 0;
            editButton.setVisibility(GONE);
        }
        if (deletable) {
            deleteButton.setVisibility(VISIBLE);
            childCount += buttonWidth;
        } else {
            lp.rightMargin = 0;
            deleteButton.setVisibility(GONE);
        }
        lp.rightMargin = -DisplayUtils.dpToPx(getContext(), childCount);
        itemContainer.setLayoutParams(lp);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    /**
     * Each branch pairs the checked state it applies with the matching drawable: unchecked with
     * state_unchecked, checked with group_member_checked.
     */
    public void setCheckState(boolean isChecked) {
        if (isChecked) {
            checkBox.setChecked(false);
            checkBox.setButtonDrawable(R.drawable.state_unchecked);
        } else {
            checkBox.setChecked(true);
            checkBox.setButtonDrawable(R.drawable.group_member_checked);
        }
    }

    /**
     * Same binding as bindDepartment but keeps the current selected flag, so the name width
     * reserves checkbox space according to the last bindDepartment call.
     */
    public void setDepartmentInfo(ContactsDepartmentInfo departmentInfo) {
        this.departmentInfo = departmentInfo;
        String deptName = departmentInfo.getName();
        if (getContext() instanceof TextSource) {
            //设置为高亮
            SpannableStringBuilder builder = HighlightUtils.highlight(deptName, ((TextSource) getContext()).getText());
            nameView.setText(builder);
        } else {
            nameView.setText(deptName);
        }
        if (departmentInfo.getUsercount() > 0) {
            countView.setText(departmentInfo.getUsercount() + "");
        } else {
            countView.setText("0");
        }
        if (departmentInfo.getCustom() == 1 && departmentInfo.getCreatorid() == currentUserId) {
            //自建班级且是创建者
            updateCanDel(true);
        } else {
            updateCanDel(false);
        }
    }

    /**
     * Only the exit path changes leftArea; entering select mode reveals just the checkbox.
     */
    public void setSelect(boolean select) {
        selectMode = select;
        if (selectMode) {
            checkBox.setVisibility(VISIBLE);
        } else {
            checkBox.setVisibility(GONE);
            leftArea.setVisibility(GONE);
        }
    }
}
