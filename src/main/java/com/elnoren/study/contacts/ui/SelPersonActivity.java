package com.elnoren.study.contacts.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.SelPersonInfo;

import app.contacts.select.ContactSelectFragment2;
import app.lifecycle.BaseActivity;
import app.net.http2.StatusBarUtil;

/**
 * The person picker (contacts in choice mode, ContactSelectFragment2). The caller's preselection
 * comes as a SelPersonInfo "selectedItems" and is handed to the list as its selected persons and
 * departments; the list returns the pick itself (RESULT_OK; persons through SelectedAttentionCache,
 * departments as "selectedDeptItems").
 * Not done yet: the create-chat / add-to-"imGroupId" confirm of sourceType CODE_4 (the list leaves
 * CODE_4 to its host's confirm button, ContactsHost).
 */
public class SelPersonActivity extends BaseActivity {
    public String imGroupId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.apply(this);
        setContentView(R.layout.activity_common_for_fragment);
        Bundle extras = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        imGroupId = extras.getString("imGroupId");
        Parcelable selected = extras.getParcelable("selectedItems");
        if (selected instanceof SelPersonInfo) {
            SelPersonInfo info = (SelPersonInfo) selected;
            extras.remove("selectedItems");
            extras.putParcelableArrayList("selectedItems", info.getList_person_all());
            extras.putParcelableArrayList("selectedDeptItems", info.getDepartmentList(false));
        }
        extras.putBoolean("choiceModel", true);
        extras.putBoolean("showDeptList", true);
        if (savedInstanceState == null) {
            Fragment fragment = new ContactSelectFragment2();
            fragment.setArguments(extras);
            getSupportFragmentManager().beginTransaction().add(R.id.ll_parent, fragment).commit();
        }
    }
}
