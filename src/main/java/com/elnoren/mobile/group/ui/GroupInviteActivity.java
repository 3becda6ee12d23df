/*
 * Collects the invite message for a group and sends it together with the people and departments
 * picked earlier. initData reads the launch bundle and the selected-contact cache, and initViews
 * fills the title, the send button and a default message. The send button runs submitInvite, which
 * turns the selections into form fields through buildInviteParams and starts a loader.
 * MemberInviteCallback turns the raw reply into a status and message in the background. On the
 * main thread it then either finishes with RESULT_OK or offers a retry dialog that calls
 * submitInvite again.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.support.v4.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.Loader;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Response;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.loader.Result;

import app.widget.ToastUtils2;
import app.lifecycle.BaseActivity;
import app.util2.CommonUtils2;
import app.cache.attention.SelectedAttentionCache;
import app.api.ApiUrls2;
import app.group.GroupParser;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupInviteActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Id under which the submit loader is both created and destroyed, shared by submitInvite and
     * MemberInviteCallback.
     */
    public static final int LOADER_ID = 65299;

    public Activity activity;
    public LoaderManager loaderManager;

    public View waitView;
    public Button leftButton;
    public Button rightButton;
    public TextView titleView;
    public EditText messageInput;

    /**
     * Chooses how contacts are encoded: 1 sends phone and name pairs in eps_name, and any other
     * value sends uids. It is read from the addMemFrom extra and defaults to 0.
     */
    public int addMemberFrom = 0;
    public Group group;
    public ArrayList<ContactPersonInfo> contacts;
    public ArrayList<ContactsDepartmentInfo> departments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_invite);
        activity = this;
        loaderManager = getSupportLoaderManager();
        initData();
        initViews();
    }

    /**
     * Without the "args" bundle, contacts and departments stay empty and group stays null;
     * buildInviteParams reads group, so the activity expects the bundle to carry groupInfo.
     */
    private void initData() {
        Bundle args = getIntent().getBundleExtra("args");
        contacts = new ArrayList<>();
        departments = new ArrayList<>();
        if (args != null) {
            group = (Group) args.getParcelable("groupInfo");
            // Selected people come from SelectedAttentionCache, not the bundle; a null or empty
            // result leaves contacts empty.
            ArrayList<ContactPersonInfo> list = SelectedAttentionCache.loadCache(true);
            if (list != null && !list.isEmpty()) {
                contacts.addAll(list);
            }
            ArrayList<ContactsDepartmentInfo> selectedDepts = args.getParcelableArrayList("selectedDept");
            if (selectedDepts != null && !selectedDepts.isEmpty()) {
                departments.addAll(selectedDepts);
            }
            addMemberFrom = args.getInt("addMemFrom", 0);
        }
    }

    private void initViews() {
        leftButton = (Button) findViewById(R.id.btnLeft);
        titleView = (TextView) findViewById(R.id.tvTitle);
        rightButton = (Button) findViewById(R.id.btnRight);
        messageInput = (EditText) findViewById(R.id.etMsg);
        waitView = findViewById(R.id.vgWait);

        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);

        titleView.setText("邀请语");
        rightButton.setText("发送");

        // The default text is built from the signed-in account's name; the cursor is then moved to
        // its end so typing appends.
        String message = "我是" + AccountManager.getInstance().getAccount().getName() + "，邀请你加入我创建的小组";
        messageInput.setText(message);
        messageInput.setSelection(messageInput.length());

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            activity.finish();
        } else if (v == rightButton) {
            hideKeyboard();
            submitInvite();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus() returns null when no view has focus, and then nothing is hidden.
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void submitInvite() {
        // initLoader reuses a loader already registered under the same id and ignores new args, so
        // the old one is destroyed first; this is what lets a retry send freshly built fields.
        loaderManager.destroyLoader(LOADER_ID);
        HashMap<String, String> params = buildInviteParams();
        if (params == null) {
            return;
        }
        ((TextView) waitView.findViewById(R.id.tvLoading)).setText("正在发送请稍候…");
        waitView.setVisibility(View.VISIBLE);
        String url = ApiUrls2.addCmemsUrl();
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        // The loader receives the endpoint and the field map through this bundle under the keys
        // apiUrl and fieldsMap.
        args.putSerializable("fieldsMap", params);
        loaderManager.initLoader(LOADER_ID, args, new MemberInviteCallback(activity));
    }

    /**
     * Example: addMemberFrom 0 with contacts of uid 12 and 34 and one department 7 gives uids
     * "12,34", deptids "7" and eps_name "".
     */
    private HashMap<String, String> buildInviteParams() {
        HashMap<String, String> fieldsMap = new HashMap<>();
        fieldsMap.put("circleId", group.getId());
        fieldsMap.put("uid", AccountManager.getInstance().getAccount().getUid());
        StringBuilder uidSB = new StringBuilder();
        StringBuilder epsSB = new StringBuilder();
        StringBuilder deptSB = new StringBuilder();
        epsSB.append("[");
        if (contacts != null && !contacts.isEmpty()) {
            for (ContactPersonInfo contact : contacts) {
                if (addMemberFrom == 1) {
                    epsSB.append("{\"data\":\"" + contact.getPhone() +
                            "\",\"name\":\"" + contact.getName() + "\"},");
                } else {
                    uidSB.append(contact.getUid() + ",");
                }
            }
        }
        if (departments != null && !departments.isEmpty()) {
            for (ContactsDepartmentInfo dept : departments) {
                deptSB.append(dept.getId() + ",");
            }
        }
        // Drops the trailing comma left by the join loops; an empty builder is left as is.
        if (uidSB.length() > 0) {
            uidSB.deleteCharAt(uidSB.length() - 1);
        }
        if (deptSB.length() > 0) {
            deptSB.deleteCharAt(deptSB.length() - 1);
        }
        // This removes the last character of eps_name. With contacts in phone mode, that is the
        // trailing comma, and "]" then closes the array. With no contacts, it removes the opening
        // "[" and leaves an empty string, so no "]" is added.
        epsSB.deleteCharAt(epsSB.length() - 1);
        if (epsSB.length() > 0) {
            epsSB.append("]");
        }
        fieldsMap.put("eps_name", epsSB.toString());
        fieldsMap.put("uids", uidSB.toString());
        fieldsMap.put("deptids", deptSB.toString());
        fieldsMap.put("joinDesc", messageInput.getText().toString());
        return fieldsMap;
    }

    /**
     * Inner class, so it uses the activity's loaderManager, waitView and submitInvite directly.
     */
    public class MemberInviteCallback implements LoaderManager.LoaderCallbacks<Result> {
        public Context context;

        public MemberInviteCallback(Context context) {
            this.context = context;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(context, args);
            loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(int id, Result result) {
                    String resultStr = result.getRawData();
                    Response response = GroupParser.parseResponse(resultStr);
                    if (response == null) {
                        result.setStatus(0);
                        if (CommonUtils2.isNetworkConnected(context)) {
                            result.setMessage(context.getString(R.string.message_add_user_error));
                        } else {
                            result.setMessage(context.getString(R.string.message_no_network));
                        }
                    } else {
                        if (response.isResult()) {
                            result.setStatus(1);
                            result.setData(response.getData());
                            result.setMessage(response.getMsg());
                        } else {
                            result.setStatus(0);
                            result.setMessage(response.getMsg());
                        }
                    }
                }
            });
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, final Result result) {
            // The finished loader is destroyed so the next submit builds a new one with new args.
            loaderManager.destroyLoader(LOADER_ID);
            waitView.setVisibility(View.GONE);
            if (result != null) {
                ToastUtils2.showToast(activity, result.getMessage());
                // Status 1 returns RESULT_OK and closes the screen. Any other status shows the
                // message in a dialog whose confirm button resubmits with the current fields.
                if (result.getStatus() == 1) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    CustomerDialog dlg = new CustomerDialog(activity);
                    dlg.setTitle(R.string.prompt);
                    dlg.setMessageText(result.getMessage())
                            .setConfirmButton("重试", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    submitInvite();
                                }
                            }).setCancelButton(getString(R.string.dialog_btn_add_group_cancel), null);
                    dlg.show();
                }
            } else {
                // A null result gets the generic add-user error toast and no retry dialog.
                ToastUtils2.showToast(activity, R.string.message_add_user_error);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }
}
