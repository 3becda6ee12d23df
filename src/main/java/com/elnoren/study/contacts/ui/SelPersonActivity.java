package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.SelPersonInfo;

import java.util.ArrayList;

import app.contacts.select.ContactSelectFragment2;
import app.lifecycle.BaseActivity;
import app.net.http2.StatusBarUtil;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;

/**
 * The person picker (contacts in choice mode, ContactSelectFragment2). The caller's preselection
 * comes as a SelPersonInfo "selectedItems" and is handed to the list as its selected persons and
 * departments; the picked persons come back as "selectedItems" (RESULT_OK). With an "imGroupId"
 * the picked persons are first added to that chat group (CreateChatOrAddMemberActivity) and the
 * screen closes when that is done.
 */
public class SelPersonActivity extends BaseActivity {
    public static final int REQUEST_ADD_TO_GROUP = 1;

    public String imGroupId;
    public int pendingResultCode = Activity.RESULT_CANCELED;
    public Intent pendingResult;
    public boolean adding;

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

    @Override
    public void setResult(int resultCode, Intent data) {
        pendingResultCode = resultCode;
        pendingResult = data;
        super.setResult(resultCode, data);
    }

    @Override
    public void finish() {
        if (imGroupId != null && !adding && pendingResultCode == Activity.RESULT_OK && pendingResult != null) {
            ArrayList<ContactPersonInfo> persons = pendingResult.getParcelableArrayListExtra("selectedItems");
            if (persons != null && !persons.isEmpty()) {
                adding = true;
                SelPersonInfo info = new SelPersonInfo();
                info.addPersonList(persons);
                Intent intent = new Intent(this, CreateChatOrAddMemberActivity.class);
                intent.putExtra("selPersonInfo", info);
                intent.putExtra("imGroupId", imGroupId);
                startActivityForResult(intent, REQUEST_ADD_TO_GROUP);
                return;
            }
        }
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ADD_TO_GROUP) {
            setResult(resultCode, pendingResult);
            super.finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
