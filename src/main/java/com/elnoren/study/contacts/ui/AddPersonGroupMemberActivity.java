/*
 * Subclass of BuildPersonActivity that decides what happens to the persons picked on the inherited
 * selection screen. With the addPerson extra false, it calls ContactManager.addMembersToGroup for
 * the inherited personGroup and shows progress while that runs. With the extra true, it only saves
 * the selection to SelectedAttentionCache. Both paths end with RESULT_OK and finish() on success.
 * The inherited search bar is shown only when the falg extra equals 101.
 */
package com.elnoren.study.contacts.ui;

import android.os.Bundle;
import android.view.View;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TDataList;

import app.contacts.ContactManager;
import app.base2.ThreadPools;
import app.async.TaskCallback;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.cache.attention.SelectedAttentionCache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 添加个人到自建组
 */
public class AddPersonGroupMemberActivity extends BuildPersonActivity {
    public static Executor executor = ThreadPools.getExecutor();
    public static final int REQUEST_CODE = 1000;

    public ContactManager personGroupHelper;
    public String usersGroupId;
    /**
     * Holds the value of the "falg" extra; only 101 changes behaviour, by showing the search bar.
     */
    public int flag = 0;
    /**
     * true:不调用添加接口，只将选中的人放入缓存
     */
    public boolean addPerson2 = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        personGroupHelper = ContactManager.getInstance(this);

        // The extra key is read as spelled, "falg", so callers must use that exact key. When it is
        // absent the value is 0 and the search bar is hidden.
        flag = getIntent().getIntExtra("falg", 0);
        addPerson2 = getIntent().getBooleanExtra("addPerson", false);
        usersGroupId = getIntent().getStringExtra("usersGroupId");
        if (flag == 101) {
            searchBar.setVisibility(View.VISIBLE);
        } else {
            searchBar.setVisibility(View.GONE);

        }
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }


    /**
     * Overrides the base hook that receives the selected persons and branches on addPerson2.
     */
    @Override
    public void addPersonsToGroup(final List<ContactPersonInfo> selectedPersons) {
        if (!this.addPerson2) {
            // The group id is turned into a string by concatenation, for example 42 becomes "42".
            personGroupHelper.addMembersToGroup(this.personGroup.getName(), this.personGroup.getId() + "", selectedPersons,
                    new TaskCallback() {

                        @Override
                        public void onUpdateProgress(Object obj) {}

                        @Override
                        public void onPreExecute() {
                            progressView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onPostExecute(Object obj) {
                            progressView.setVisibility(View.GONE);

                            // A null result hides the progress view and does nothing else, so the
                            // screen stays open with no message.
                            if (obj == null) {
                                return;
                            }
                            TDataList tdt = (TDataList) obj;
                            int resultCode = tdt.getResult();
                            // Only result 1 counts as success. Any other code shows the server's
                            // error text, or a fixed fallback message when that text is empty.
                            if (resultCode == 1) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                String error = tdt.getErrorMsg();
                                if (StringUtils3.isEmpty(error)) {
                                    error = "抱歉，添加个人失败~~(>_<)~~，请稍后再试";
                                }
                                ToastUtils2.showToast(AddPersonGroupMemberActivity.this,
                                        error);
                            }
                        }
                    });
        } else {

            // The cast needs the list to be an ArrayList; any other List type would throw
            // ClassCastException here.
            ArrayList<ContactPersonInfo> list = (ArrayList<ContactPersonInfo>) selectedPersons;
            SelectedAttentionCache.save(list);
            setResult(RESULT_OK);
            finish();
        }
    }

}
