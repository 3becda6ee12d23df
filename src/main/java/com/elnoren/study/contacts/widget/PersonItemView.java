package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.R;

import app.util2.ImageLoader2;

/**
 * Person row of the contact picker lists (layout item_contacts_person): avatar, name, department
 * and a selection check box. toggleSelect / toggleChecked flip the box and report the new state
 * to the OnCheckListener (the adapter, which keeps the selected list).
 */
public class PersonItemView extends LinearLayout {
    /** Set by ContactsPersonList: rows are shown inside the grouped person list. */
    public static boolean inPersonList;

    public interface OnCheckListener {
        void onCheckChanged(PersonItemView view, ContactPersonInfo person, boolean checked);
    }

    public ContactPersonInfo personInfo;
    public View itemContainer;
    public CheckBox checkBox;
    public ImageView iconView;
    public TextView nameView;
    public TextView deptView;
    public OnCheckListener checkListener;

    public PersonItemView(Context context) {
        this(context, null);
    }

    public PersonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        itemContainer = findViewById(R.id.itemContainer);
        checkBox = (CheckBox) findViewById(R.id.cb_selected);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        nameView = (TextView) findViewById(R.id.tv_name);
        deptView = (TextView) findViewById(R.id.tv_dept);
    }

    /** Binds the person; selectable shows the check box, checked sets it. */
    public void bindPerson(ContactPersonInfo person, boolean selectable, boolean checked) {
        personInfo = person;
        nameView.setText(person.getShowName());
        ImageLoader2.load(getContext(), person.getPic(), iconView);
        deptView.setText(person.getDept());
        deptView.setVisibility(TextUtils.isEmpty(person.getDept()) ? GONE : VISIBLE);
        checkBox.setVisibility(selectable ? VISIBLE : GONE);
        checkBox.setChecked(checked);
    }

    public ContactPersonInfo getPersonInfo() {
        return personInfo;
    }

    public void setOnCheckListener(OnCheckListener listener) {
        checkListener = listener;
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void toggleSelect() {
        checkBox.setChecked(!checkBox.isChecked());
        if (checkListener != null) {
            checkListener.onCheckChanged(this, personInfo, checkBox.isChecked());
        }
    }

    public void toggleChecked() {
        toggleSelect();
    }
}
