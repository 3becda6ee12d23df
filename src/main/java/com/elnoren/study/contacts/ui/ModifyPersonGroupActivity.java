/*
 * Creates a new contact group, or renames the group passed in the "personGroup" extra when one is
 * present. initViews sets the title and the prefilled name from that group, and a TextWatcher
 * keeps the clear icon and the done button in step with the text while cutting it to 16
 * characters. Done runs saveGroupName, which validates the name and then calls ContactManager
 * asynchronously. The TaskCallback shows the progress view during the call and finishes on result
 * 1, otherwise it shows a toast. Only the create path sets RESULT_OK; the back button sets
 * RESULT_CANCELED.
 */
package com.elnoren.study.contacts.ui;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.R;
import com.fanzhou.to.TData;

import app.async.TaskCallback;
import app.contacts.ContactManager;
import app.net.http2.StatusBarUtil;
import app.lifecycle.BaseActivity;
import app.net.http2.StringUtils2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

public class ModifyPersonGroupActivity extends BaseActivity implements View.OnClickListener {
	public static final int LOADER_CREATE_ID = 21;
    public static final int LOADER_RENAME_ID = 22;
    /**
     * Static accessors that the anonymous TaskCallbacks use to reach the progress view and clear
     * icon.
     */
    public static View getProgressView(ModifyPersonGroupActivity activity) {
        return activity.progressView;
    }
    public static ImageView getClearButton(ModifyPersonGroupActivity activity) {
        return activity.clearButton;
    }
    public TextView titleView;

    public InputMethodManager inputMethodManager;
    public Button leftButton;
    public Button rightButton;
    public ImageView clearButton;
    public View progressView;
    public EditText nameEdit;
    public ContactManager groupManager;
    public LoaderManager loaderManager;
    /**
     * Null means create mode; a value means rename mode for that group.
     */
    public PersonGroup group = null;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        StatusBarUtil.setup(this);
		setContentView(R.layout.fragment_self_dept_edit);
        // Must be read before initViews, which uses it for the title and the prefilled name.
        group = getIntent().getParcelableExtra("personGroup");
		initViews();
        loaderManager = getSupportLoaderManager();
        groupManager = ContactManager.getInstance(ModifyPersonGroupActivity.this);
        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);

	}
    
    /**
     * Rejects a name that is empty after trimming. In rename mode it also rejects an unchanged
     * name without a request: for a group "Work", the input " Work " trims to "Work" and only
     * shows the unchanged toast.
     */
    private void saveGroupName() {
        String newGroupName = nameEdit.getText().toString().trim();
        if (StringUtils2.isEmpty(newGroupName)) {
            ToastUtils2.showMessage(ModifyPersonGroupActivity.this, "分组名不能为空");
            return;
        }
        if (group==null){
            createGroup(newGroupName);
        }else {
            if (newGroupName.equals(group.getName())) {
                ToastUtils2.showMessage(ModifyPersonGroupActivity.this, "分组名没有变化");
                return;
            }
            renameGroup(newGroupName);
        }

    }

	private void initViews() {
        this.titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.message_new_group));
        if (group!=null){
            titleView.setText(getString(R.string.note_Rename));
        }
        this.nameEdit = (EditText) this.findViewById(R.id.editName);
        nameEdit.setHint(R.string.persongroup_create_hint);
        // Prefills the old name with the cursor at its end. This happens before the watcher is
        // attached, so this setText does not trigger it.
        if (group!=null&&!TextUtils.isEmpty(group.getName())){
            String oldName = group.getName();
            nameEdit.setText(oldName);
            nameEdit.setSelection(oldName.length());
        }
        this.clearButton = (ImageView) this.findViewById(R.id.iv_delete);
        this.clearButton.setOnClickListener(this);
		this.leftButton = (Button)findViewById(R.id.btnLeft);
		this.leftButton.setOnClickListener(this);
        this.rightButton = (Button)findViewById(R.id.btnRight);
        this.rightButton.setText(getString(R.string.comment_done));
        this.rightButton.setTextSize(16);
        this.rightButton.setVisibility(View.VISIBLE);
		this.rightButton.setOnClickListener(this);
        this.progressView = findViewById(R.id.pbWait);
        progressView.setVisibility(View.GONE);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString().trim();
                if (StringUtils2.isEmpty(value)) {
                    clearButton.setVisibility(View.GONE);
                } else if(clearButton.getVisibility()==View.GONE) {
                    clearButton.setVisibility(View.VISIBLE);
                }
                // Also enables or disables the done button; its clear-icon handling repeats what
                // the lines above already did.
                refreshActionButtons(ModifyPersonGroupActivity.this, value);
                // Length is checked on the trimmed value, and the cut is shifted by the leading
                // spaces so it removes characters from the end of the trimmed text. The delete
                // calls this watcher again, which stops once the text is short enough.
                if(value.length()>16){
                    ToastUtils2.showMessageRes(ModifyPersonGroupActivity.this,R.string.persongroup_create);
                    // Example: "  abcdefghijklmnopq" has two leading spaces and 17 trimmed
                    // characters, so start is 2, newIndex is 19, and delete(18, 19) removes the
                    // final "q".
                    int start = s.toString().indexOf(value);
                    int newIndex = start + value.length();
                    s.delete(start + 16,newIndex);
                }
            }
        });
        // Sets the starting state: enabled when a rename prefilled the name, disabled and gray
        // when the field is empty.
        updateActionButtons(nameEdit.getText().toString().trim());
	}

    public static void refreshActionButtons(ModifyPersonGroupActivity activity, final String value) {
        activity.updateActionButtons(value);
    }

    /**
     * Disables done with setClickable(false) and gray text rather than hiding it.
     */
    private void updateActionButtons(String newValue) {
        if (!TextUtils.isEmpty(newValue)) {
            clearButton.setVisibility(View.VISIBLE);
            rightButton.setClickable(true);
            rightButton.setTextColor(getResources().getColor(R.color.user_change_btn));
        } else {
            clearButton.setVisibility(View.GONE);
            rightButton.setClickable(false);
            rightButton.setTextColor(getResources().getColor(R.color.normal_gray));
        }
    }
    /**
     * Sends the group id as a string along with the new name. On success it finishes without
     * setting a result, so the caller receives the default RESULT_CANCELED.
     */
    private void renameGroup(String newGroupName) {
        groupManager.updateRemarkRemote(group.getId()+"", newGroupName,new TaskCallback() {
            @Override
            public void onPreExecute() {
                getProgressView(ModifyPersonGroupActivity.this).setVisibility(View.VISIBLE);
            }

            @Override
            public void onUpdateProgress(Object value) {

            }

            @Override
            public void onPostExecute(Object result) {
                getProgressView(ModifyPersonGroupActivity.this).setVisibility(View.GONE);
                // A null result only hides the progress view; the screen stays open with no
                // message.
                if(result==null){
                    return;
                }

                TData modifyTData = (TData) result;

                if (modifyTData.getResult() == 1) {

                    finish();
                } else {
                    String msg = modifyTData.getErrorMsg();
                    if (StringUtils3.isEmpty(msg)) {
                        msg = "抱歉，修改分组失败~~(>_<)~~，请稍后再试";
                    }
                    ToastUtils2.showMessage(ModifyPersonGroupActivity.this, msg);
                }


            }
        });
    }
    /**
     * Passes the new name to the manager's loadGroupById. On result 1 it sets RESULT_OK before
     * finishing, which makes the create path the only one that reports success to the caller.
     */
    private void createGroup(final String newGroupName) {
        groupManager.loadGroupById(newGroupName, new TaskCallback() {
            @Override
            public void onPreExecute() {
                getProgressView(ModifyPersonGroupActivity.this).setVisibility(View.VISIBLE);
            }

            @Override
            public void onUpdateProgress(Object value) {

            }

            @Override
            public void onPostExecute(Object result) {
                getProgressView(ModifyPersonGroupActivity.this).setVisibility(View.GONE);
                if(result==null){
                    return;
                }

                TData modifyTData = (TData) result;

                if (modifyTData.getResult() == 1) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    String msg = modifyTData.getErrorMsg();
                    if (StringUtils3.isEmpty(msg)) {
                        msg = "抱歉，获取分组列表失败~~(>_<)~~，请稍后再试";
                    }
                    ToastUtils2.showMessage(ModifyPersonGroupActivity.this, msg);
                }


            }
        });
    }
    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    }
	/**
	 * Clearing the text fires the watcher, which hides the clear icon and disables done.
	 */
	@Override
	public void onClick(View v) {
		if(v.equals(leftButton)){
            hideKeyboard();
			setResult(RESULT_CANCELED);
			ModifyPersonGroupActivity.this.finish();
		}else if(v.equals(rightButton)){
            saveGroupName();
		}else if(v.equals(clearButton)){
		    nameEdit.setText("");
        }
	}
	
	
	
}
