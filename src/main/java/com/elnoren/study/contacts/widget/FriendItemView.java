package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.R;

import app.util2.ImageLoader2;

/**
 * One person row of the contact / reader / praise lists (layout activity_myfriends_item_forsearch):
 * avatar, name, unit, department, a selection check box, an action button (follow / add friend)
 * and a time view the reader lists fill with the read or insert time.
 */
public class FriendItemView extends LinearLayout {
    public ContactPersonInfo personInfo;
    public boolean showExtra = true;

    public View itemContainer;
    public CheckBox cbSelect;
    public ImageView iconView;
    public TextView nameView;
    public TextView unitView;
    public TextView deptView;
    /** Tag shown on persons whose request is pending (search results, status 1). */
    public TextView statusTag;
    public Button btnAction;
    public View actionContainer;
    public View dividerView;
    /** The time column; tvTime and timeView are the same view under the two names the lists use. */
    public TextView timeView;
    public TextView tvTime;

    public FriendItemView(Context context) {
        this(context, null);
    }

    public FriendItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        itemContainer = findViewById(R.id.itemContainer);
        cbSelect = (CheckBox) findViewById(R.id.cb_selected);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        nameView = (TextView) findViewById(R.id.tv_name);
        unitView = (TextView) findViewById(R.id.tv_unit);
        deptView = (TextView) findViewById(R.id.tv_dept);
        statusTag = (TextView) findViewById(R.id.tv_status_tag);
        btnAction = (Button) findViewById(R.id.btn_action);
        actionContainer = findViewById(R.id.action_container);
        dividerView = findViewById(R.id.divider);
        timeView = (TextView) findViewById(R.id.tvTime);
        tvTime = timeView;
    }

    /** Whether the unit and department lines are shown under the name. */
    public void showExtraInfo(boolean show) {
        showExtra = show;
        unitView.setVisibility(show && personInfo != null && !TextUtils.isEmpty(personInfo.getSchoolname()) ? VISIBLE : GONE);
        if (!show) {
            deptView.setVisibility(GONE);
        }
    }

    public void setCheckVisible(boolean visible) {
        cbSelect.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Binds name, avatar, unit and department of the person; checked sets the selection box. */
    public void bindData(ContactPersonInfo person, boolean checked) {
        personInfo = person;
        nameView.setText(person.getShowName());
        ImageLoader2.load(getContext(), person.getPic(), iconView);
        String unit = person.getSchoolname();
        unitView.setText(unit);
        unitView.setVisibility(showExtra && !TextUtils.isEmpty(unit) ? VISIBLE : GONE);
        deptView.setText(person.getDept());
        deptView.setVisibility(showExtra && !TextUtils.isEmpty(person.getDept()) ? VISIBLE : GONE);
        cbSelect.setChecked(checked);
    }
}
