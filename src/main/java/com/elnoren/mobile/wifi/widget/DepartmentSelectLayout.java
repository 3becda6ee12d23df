/*
 * Row that shows a department name and lets the user pick another from a text picker built from
 * the stored department list. Picking a non-empty name puts that name in the text and reports a
 * department id, found by matching the name against the list, to the optional
 * OnDepartmentSelectListener. departmentId can be set from outside and is also overwritten by a
 * successful name match, so getDepartmentID returns whichever happened last.
 */
package com.elnoren.mobile.wifi.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.wifi.bean.DepartmentBean;
import com.elnoren.pickerview.TextPickerView;

import app.media.ListUtils;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName DepartmentSelectLayout
 * @Description 考勤统计 选择部门 布局
 */
public class DepartmentSelectLayout extends LinearLayout implements View.OnClickListener {
    public TextView departmentText;
    public OnDepartmentSelectListener listener;

    /**
     * Starts as an empty list and is replaced wholesale by setDepartments.
     */
    public List<DepartmentBean> departments;
    /**
     * Defaults to 0; it is returned unchanged when a picked name matches no department.
     */
    public int departmentId;


    public DepartmentSelectLayout(Context context) {
        this(context, null);
    }

    public DepartmentSelectLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DepartmentSelectLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        departments = new ArrayList<>();
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.item_department_select, this);
        setGravity(Gravity.CENTER_VERTICAL);
        departmentText = findViewById(R.id.chooseDepartmentTv);
        departmentText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == departmentText) {
            showDepartmentPicker();
        }
    }

    private void showDepartmentPicker() {
        // The picker always opens on the first entry, whatever the current department is. An empty
        // picked name changes nothing and notifies no one.
        new TextPickerView.Builder(getContext(), (departmentName, position) -> {
            if (!StringUtils3.isEmpty(departmentName)) {
                departmentText.setText(departmentName);
                if (listener != null) {
                    listener.onDepartmentSelected(findDepartmentId(departmentName));
                }
            }
        })
                .setCyclic(false)
                .setSelectedPosition(0)
                .setLineSpacing(2.f)
                .setCancelable(false)
                .setCenterLabel(false)
                .setSubmitColor(getResources().getColor(R.color.elnoren_blue))
                .setCancelColor(getResources().getColor(R.color.elnoren_blue))
                .setGravity(Gravity.CENTER)
                .setOptions(getDepartmentList())
                .build()
                .show();
    }

    /**
     * Matches names ignoring case, and the first match wins when names repeat. With an empty list
     * or no match, the previous id is kept and returned.
     */
    private int findDepartmentId(String departmentName) {
        if (ListUtils.isEmpty(departments)) {
            return departmentId;
        }
        for (int i = 0; i < departments.size(); i++) {
            DepartmentBean department = departments.get(i);
            if (department.getName().equalsIgnoreCase(departmentName)) {
                departmentId = department.getId();
                break;
            }
        }
        return departmentId;
    }

    private List<String> getDepartmentList() {
        List<String> items = new ArrayList<>();
        // With no departments the picker shows a single default entry; picking it keeps the
        // current id because findDepartmentId has nothing to match.
        items.add(getResources().getString(R.string.default_department));
        if (ListUtils.isEmpty(departments)) {
            return items;
        }
        // When departments exist the default entry is dropped, so picker positions line up with
        // list indexes.
        items.clear();
        for (DepartmentBean department : departments) {
            items.add(department.getName());
        }
        return items;
    }

    public DepartmentSelectLayout setDepartments(List<DepartmentBean> departments) {
        this.departments = departments;
        // Requires a non-empty list. It shows the first name but leaves departmentId unchanged.
        departmentText.setText(this.departments.get(0).getName());
        return this;
    }

    public int getDepartmentID() {
        return departmentId;
    }

    public void setDepartmentID(int departmentId) {
        this.departmentId = departmentId;
    }

    public void setOnDepartmentSelectListener(OnDepartmentSelectListener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        departmentText.setText(text);
    }

    public interface OnDepartmentSelectListener {
        void onDepartmentSelected(int departmentId);
    }

}
