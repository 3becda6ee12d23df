/*
 * Student search screen that hosts a StudentSelectFragment and passes each query to it. onCreate
 * reads course, class, mode and selection extras before calling super.onCreate, and shows a
 * confirm action only when choice mode is on and from is 1. createResultFragment builds the
 * fragment's arguments from those fields. The confirm action shows the selection count and asks
 * the fragment to confirm.
 */
package com.elnoren.mobile.misavio.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.study.contacts.ContactPersonInfo;

import app.web.toolbar.StatusBarHelper;
import app.chat.course.viewer.StudentSelectFragment;
import app.search.ui.SearchActivity;

import java.util.ArrayList;

public class NoticePersonSearchActivity extends SearchActivity {
    public StudentSelectFragment fragment;
    //班级ID
    public String clazzid;
    public String courseid;
    public boolean choiceMode;
    //来自通讯录还是对比
    public String contrastFrom;
    //从群或课程，0或1
    public int fromType;
    public ArrayList<ContactPersonInfo> selectedItems = new ArrayList<>();
    public ArrayList<Clazz> selectedClazzItems = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The search type and auto-search flag are set before super.onCreate, as are the fields
        // read from the extras.
        searchType = 38;
        setAutoSearch(false);
        Bundle bundle = getIntent().getExtras();
        clazzid = bundle.getString("clazzid");
        courseid = bundle.getString("courseid");
        choiceMode = bundle.getBoolean("choiceMode", false);
        // from is 0 or 1 depending on whether the caller is a group or a course.
        fromType = bundle.getInt("from");
        // Defaults to an empty string, so the equals call in createResultFragment does not meet
        // null.
        contrastFrom = bundle.getString("contrastFrom", "");
        selectedItems = bundle.getParcelableArrayList("selectedItems");
        selectedClazzItems = bundle.getParcelableArrayList("selectedClazzItems");
        super.onCreate(savedInstanceState);
        if(choiceMode&&fromType==1){
            actionText.setVisibility(View.VISIBLE);
            initFragments();
        }else{
            actionText.setVisibility(View.GONE);
        }
        StatusBarHelper.get(this).setEnabled(false);
    }

    @Override
    public Fragment createResultFragment() {
        if (fragment == null) {
            fragment = new StudentSelectFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putString("clazzid",clazzid);
        bundle.putString("courseid",courseid);
        // The fragment's choice mode comes only from contrastFrom: false when it is "contrast",
        // true otherwise, whatever the choiceMode field holds.
        if(contrastFrom.equals("contrast")){
            bundle.putBoolean("choiceMode",false);
        }else{
            bundle.putBoolean("choiceMode",true);
        }
        bundle.putInt("from",fromType);
        bundle.putParcelableArrayList("selectedItems", selectedItems);
        bundle.putSerializable("selectedClazzItems", selectedClazzItems);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void filterResults(String constraint) {
        if (fragment != null && !fragment.isFinishing()) {
            fragment.searchStudents(constraint);
        }
    }

    public void initFragments(){
        if(choiceMode&&fromType==1) {
            actionText.setVisibility(View.VISIBLE);
            // With no fragment or no selection the action reads "确定" in gray; with three selected
            // it reads "确定(3)" in blue.
            if(fragment==null || fragment.getSelectedItems().isEmpty()){
                actionText.setText("确定");
                actionText.setTextColor(getResources().getColor(R.color.normal_gray));
            }else{
                actionText.setText("确定("+fragment.getSelectedItems().size()+")");
                actionText.setTextColor(getResources().getColor(R.color.blue_0099ff));
            }
            actionText.setOnClickListener(confirmClickListener);
        }
    }

    public View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only a click on actionText triggers the fragment's confirmSelection.
            if(v.equals(actionText)){
                fragment.confirmSelection();
            }
        }
    };
}
