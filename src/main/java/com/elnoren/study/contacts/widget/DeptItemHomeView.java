/*
 * A list row that shows one department: its name, with the current search text highlighted when
 * the host context supplies it, and an optional selection checkbox. onFinishInflate must run
 * before any binding, since it looks up the child views and the current user's uid. Binding marks
 * the department deletable only when it is custom and was created by that user. The updateMargins
 * overloads pull the row container past its right edge by a dp width built from which action
 * buttons are shown.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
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

public class DeptItemHomeView extends LinearLayout implements
        View.OnClickListener {

    public View itemContainer;
    public TextView nameView;
    public TextView countView;
    public ContactsDepartmentInfo departmentInfo;
    public CheckBox checkBox;
    /**
     * Stays 0 when the account uid is not a decimal integer, since the parse failure below is
     * ignored.
     */
    public int currentUid;
    public boolean selected = false;
    public boolean selectMode = false;
    public Context context;
    /**
     * Both widths are in dp and are converted to pixels only when the margin is applied.
     */
    public int leftWidth = 70;
    public int rightWidth = 56;
    public DeptItemHomeView(Context context) {
        super(context);
        this.context = context;
    }

    public DeptItemHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        itemContainer = findViewById(R.id.itemContainer);
        nameView = (TextView) findViewById(R.id.tv_name);

        try {
            currentUid = Integer.parseInt(AccountManager.getInstance().getAccount().getUid());
        } catch (NumberFormatException e) {
        }
        checkBox = (CheckBox) findViewById(R.id.cb_selected);
        countView = (TextView) findViewById(R.id.tvCount);
        // The checkbox only reflects state; taps go to the row, and code sets the check through
        // setChecked or setCheckedWithIcon.
        checkBox.setClickable(false);
    }

    public void bindDepartment(ContactsDepartmentInfo info, boolean selected) {
        this.departmentInfo = info;
        this.selected = selected;
        String name = info.getName();
        // HighlightUtils marks the text supplied by the TextSource host within the name; other
        // hosts show the plain name.
        if (this.getContext() instanceof TextSource) {
            SpannableStringBuilder builder = HighlightUtils.highlight(name, ((TextSource) this.getContext()).getText());
            nameView.setText(builder);
        } else {
            nameView.setText(name);
        }

        // 自已创建的跟圈才可删除
        if (info.getCustom() == 1 && info.getCreatorid() == currentUid) {
            setCanDelete(true);
        } else {
            setCanDelete(false);
        }
    }

    public void setChecked(boolean isChecked) {
        checkBox.setChecked(isChecked);
    }

    public void setCanDelete(boolean canDelete) {
        // Writes into the bound ContactsDepartmentInfo, so a department must be bound first.
        departmentInfo.setCanDel(canDelete);
    }

    public ContactsDepartmentInfo getDepartmentInfo() {
        return departmentInfo;
    }

    @Override
    public void onClick(View v) {

        // The department travels as the "dept" extra, so ContactsPersonActivity receives a
        // serialized copy rather than this instance.
        Intent intent = new Intent(getContext(), ContactsPersonActivity.class);
        intent.putExtra("dept", departmentInfo);
        getContext().startActivity(intent);
    }

    /**
     * Example: showDft, showDel and showFt all true gives 2*56 + 70 + 56 = 238 dp, applied as a
     * right margin of -238 dp converted to pixels.
     */
    public void updateMargins(boolean showDel, boolean showFt, boolean showDft) {
        MarginLayoutParams layoutParams = (MarginLayoutParams) itemContainer
                .getLayoutParams();
        int width = 0;
        if (showDft) {
            width += 2 * rightWidth;
        }
        if (showDel) {
            width += leftWidth;
        } else {
            layoutParams.rightMargin = 0;
        }
        if (showFt) {
            width += rightWidth;
        } else {
            layoutParams.rightMargin = 0;
        }
        layoutParams.rightMargin = -DisplayUtils.dpToPx(getContext(), width);
        itemContainer.setLayoutParams(layoutParams);
    }

    /**
     * Same binding as bindDepartment except that it leaves the selected flag unchanged.
     */
    public void setDepartmentInfo(ContactsDepartmentInfo departmentInfo) {
        this.departmentInfo = departmentInfo;
        String name = departmentInfo.getName();
        if (this.getContext() instanceof TextSource) {
            SpannableStringBuilder builder = HighlightUtils.highlight(name, ((TextSource) this.getContext()).getText());
            nameView.setText(builder);
        } else {
            nameView.setText(name);
        }

        // 自已创建的跟圈才可删除
        if (departmentInfo.getCustom() == 1 && departmentInfo.getCreatorid() == currentUid) {
            setCanDelete(true);
        } else {
            setCanDelete(false);
        }
    }

    /**
     * Records the mode and shows or hides the checkbox; the checked state itself is not changed.
     */
    public void setSelect(boolean select) {
        selectMode = select;
        if (select) {
            checkBox.setVisibility(VISIBLE);
        } else {
            checkBox.setVisibility(GONE);
        }
    }

    /**
     * hideDel adds 2*56 dp; otherwise any view2Width other than 1 adds 2*70 dp. Example: hideDel
     * false, view2Width 0, noDel and noCancel true gives 140 + 70 + 56 = 266 dp.
     */
    public void updateMargins(boolean noDel, boolean noCancel, boolean hideDel, int view2Width) {
        MarginLayoutParams layoutParams = (MarginLayoutParams) itemContainer
                .getLayoutParams();
        int width = 0;
        if (hideDel) {
            width += 2 * rightWidth;
        } else if (view2Width != 1) {
            width += leftWidth * 2;
        }

        if (noDel) {
            width += leftWidth;
        } else {
            layoutParams.rightMargin = 0;
        }
        if (noCancel) {
            width += rightWidth;
        } else {
            layoutParams.rightMargin = 0;
        }
        layoutParams.rightMargin = -DisplayUtils.dpToPx(getContext(), width);
        itemContainer.setLayoutParams(layoutParams);
    }


    public boolean isChecked() {
        return checkBox.isChecked();
    }


    public void setCheckedWithIcon(boolean checked){
        if(checked){
            checkBox.setChecked(false);
            checkBox.setButtonDrawable(R.drawable.state_unchecked);
        }else{
            checkBox.setChecked(true);
            checkBox.setButtonDrawable(R.drawable.group_member_checked);
        }
    }

}
