/*
 * Reads the extras in onCreate to choose between create and rename mode, then sets up the title,
 * the name field and the buttons. onClick routes each button: cancel finishes, confirm calls
 * submit, and the clear icon empties the field. submit checks the name, builds the request
 * parameters, passes them to the view model and observes the returned LiveData. On success it sets
 * the static deptCreated flag, which is shared by the whole process, and returns the department
 * and the name to the caller.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.viewmodel.BuildDeptViewModel;
import com.fanzhou.to.TData;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import app.lifecycle.BaseActivity;
import app.widget.ToastUtils2;

/**
 * Creates a department (extras "pid": the parent department, "newTeamDept": 2 when it is a team)
 * or renames one (extra "dept": the ContactsDepartmentInfo). On success the static flags tell the
 * contact screens to reload their department lists when they resume.
 */
public class BuildNewDeptActivity extends BaseActivity implements View.OnClickListener {
    /** Set when a department was created or renamed here. */
    public static boolean deptCreated;
    /** Set by screens that changed department data elsewhere (a group created for a department). */
    public static boolean needReload;
    /** Set when department membership changed (a chat created for or members added to it). */
    public static boolean needRefresh;

    /**
     * These are passed as the url argument of fetchDept; submit picks URL_ADD when no department
     * was given.
     */
    public static final String URL_ADD = "addDept";
    public static final String URL_UPDATE = "updateDept";

    public TextView titleView;
    public Button cancelButton;
    public Button sureButton;
    public EditText nameEdit;
    public ImageView deleteButton;
    public View progressView;

    /**
     * A null dept means create mode and a non-null dept means rename mode; this choice drives the
     * title, the prefilled name, the url and the parameters.
     */
    public ContactsDepartmentInfo dept;
    public String pid;
    public int teamCode;
    public BuildDeptViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_self_dept_edit);
        dept = getIntent().getParcelableExtra("dept");
        pid = getIntent().getStringExtra("pid");
        // Defaults to 0 when the extra is missing; only the value 2 changes the title and adds the
        // type parameter.
        teamCode = getIntent().getIntExtra("newTeamDept", 0);
        // ViewModelProviders.of(this) returns the same view model for this activity across
        // configuration changes.
        viewModel = ViewModelProviders.of(this).get(BuildDeptViewModel.class);

        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(dept == null ? (teamCode == 2 ? "新建团队" : "新建部门") : getString(R.string.common_rename));
        nameEdit = (EditText) findViewById(R.id.editName);
        nameEdit.setHint("请输入名称");
        if (dept != null && !TextUtils.isEmpty(dept.getName())) {
            nameEdit.setText(dept.getName());
            // Puts the cursor after the prefilled name.
            nameEdit.setSelection(dept.getName().length());
        }
        deleteButton = (ImageView) findViewById(R.id.iv_delete);
        deleteButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.btnLeft);
        cancelButton.setText(getString(R.string.comment_cancle));
        cancelButton.setOnClickListener(this);
        sureButton = (Button) findViewById(R.id.btnRight);
        sureButton.setText(getString(R.string.comment_sure));
        sureButton.setVisibility(View.VISIBLE);
        sureButton.setOnClickListener(this);
        progressView = findViewById(R.id.pbWait);
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (v == sureButton) {
            submit();
        } else if (v == deleteButton) {
            nameEdit.setText("");
        }
    }

    /** Trims the name; an empty or unchanged name sends no request. */
    public void submit() {
        // The name is trimmed before both checks, so "  Sales " counts as unchanged for a
        // department named "Sales".
        final String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils2.showToast(this, "名称不能为空");
            return;
        }
        if (dept != null && name.equals(dept.getName())) {
            ToastUtils2.showToast(this, "名称没有变化");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        String url;
        if (dept == null) {
            url = URL_ADD;
            // A missing pid is sent as an empty string.
            params.put("pid", pid == null ? "" : pid);
            if (teamCode == 2) {
                params.put("type", String.valueOf(teamCode));
            }
        } else {
            url = URL_UPDATE;
            params.put("deptid", dept.getId());
        }
        String encoded;
        try {
            // Java always supports UTF-8. URLEncoder turns a space into '+', so "A B" is sent as
            // "A+B". The name is passed apart from the params map.
            encoded = URLEncoder.encode(name, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            encoded = name;
        }
        progressView.setVisibility(View.VISIBLE);
        // Each confirm tap starts a new request and a new observer, bound to this activity's
        // lifecycle.
        LiveData<TData<String>> result = viewModel.fetchDept(this, url, encoded, params);
        result.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> data) {
                progressView.setVisibility(View.GONE);
                // Only result 1 counts as success, and null data is treated as a failure.
                if (data != null && data.getResult() == 1) {
                    deptCreated = true;
                    if (dept != null) {
                        // Updates the passed-in copy so the returned department carries the new
                        // name; in create mode the returned "dept" extra is null.
                        dept.setName(name);
                    }
                    // The launching intent is reused as the result, so its original extras, such
                    // as pid, go back as well.
                    setResult(Activity.RESULT_OK, getIntent().putExtra("dept", dept).putExtra("name", name));
                    finish();
                } else {
                    // Uses the server's errorMsg when there is one, and the fixed fallback text
                    // otherwise.
                    ToastUtils2.showToast(BuildNewDeptActivity.this,
                            data == null || TextUtils.isEmpty(data.getErrorMsg()) ? "操作失败,请稍后重试" : data.getErrorMsg());
                }
            }
        });
    }
}
