/*
 * Edits a group's introduction text and sends it to the server. onCreate sets up the title bar,
 * loads the Group from the intent extras into the editor, then attaches listeners. Save calls
 * submit, which treats unchanged text as a cancel, rejects empty text, and otherwise calls
 * saveIntroduce to build a request URL and start a loader under LOADER_ID.
 * IntroduceLoaderCallbacks handles the reply. On success it clears the cache, writes the new text
 * into the shared group field and returns the group with RESULT_OK.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.to.TData;

import app.lifecycle.BaseActivity;
import app.api.ApiUrls2;
import contact.repository.CacheManager;
import app.net.http2.StringUtils2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 修改小组简介
 * 
 * 类名称：GroupModifyIntroduceActivey
 */

public class GroupModifyIntroduceActivey extends BaseActivity implements View.OnClickListener {
	public EditText introduceEdit;
	public InputMethodManager inputMethodManager;
	public Button cancelButton;
	public Button saveButton;
	public Group group;
	public TextView titleView;
	public Context activityContext;
	public ImageButton clearButton;
	/**
	 * The only loader ID this screen uses. initLoader reuses an existing loader with the same ID,
	 * so the loader is destroyed before each request and after each reply.
	 */
	public static final int LOADER_ID = 65281;
	public View waitView;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifyintroduce);
		activityContext = this;
		// initViews must run before readIntent, which writes into introduceEdit. The watcher is
		// added after the prefill, so the prefilled text does not change the clear button until
		// the first edit.
		initViews();
		readIntent();
		initListener();
	}

	private void submit() {
		String introductStr = introduceEdit.getText().toString().trim();
		if (group == null) {
			showInfoError();
			return;
		}
		//入口：文本输入框中已原文本原内容一致
		if ((!StringUtils3.isEmpty(group.getIntroduce())) && group.getIntroduce().equals(introductStr)) {
			cancel();
			return;
		}
		// The check runs on the trimmed text, so input made only of spaces is rejected here.
		if (StringUtils3.isEmpty(introductStr)) {
			ToastUtils2.showToast(activityContext,"小组简介不能为空!!");
			return;
		}
		//保存到服务器
		saveIntroduce(introductStr);
	}

	private void readIntent() {
		// hideKeyboard uses this field, so readIntent must run before cancel or a successful save
		// can hide the keyboard.
		inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// The group parcelable is read under the key "group". Every missing level (intent,
				// extras, group) only shows a toast, and the screen stays open with group null.
				group = bundle.getParcelable("group");
				if (group != null) {
					String introductStr = group.getIntroduce();
					if (!StringUtils3.isEmpty(introductStr)) {
						introduceEdit.setText(introductStr);
					}
				} else {
					showInfoError();
				}
			} else {
				showInfoError();
			}
		} else {
			showInfoError();
		}
	}

	private void initViews() {
		introduceEdit = (EditText) findViewById(R.id.groupIntroduct);
		clearButton = (ImageButton) findViewById(R.id.introductBtn_clear);
		cancelButton = (Button) findViewById(R.id.btnLeft);
		cancelButton.setText("取消");
		cancelButton.setTextSize(16);
		cancelButton.setTextColor(getResources().getColor(R.color.account_gray));
		cancelButton.setCompoundDrawables(null, null, null, null);
		saveButton = (Button) findViewById(R.id.btnRight);
		saveButton.setText(R.string.btn_right_save);
		saveButton.setTextColor(getResources().getColor(R.color.user_change_btn));
		saveButton.setTextSize(16);
		saveButton.setVisibility(View.VISIBLE);
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("小组简介");
		waitView = findViewById(R.id.pbWait);
		waitView.setVisibility(View.GONE);
	}

	private void showInfoError() {
		ToastUtils2.showLongToast(this,"小组信息获取错误!!");
	}

	private void initListener() {
		cancelButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		introduceEdit.addTextChangedListener(textWatcher);
	}
	public TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		public void afterTextChanged(Editable s) {
			// Whitespace-only text counts as empty and hides the clear button.
			if(StringUtils2.isEmpty(s.toString().trim())){
				clearButton.setVisibility(View.GONE);
			} else {
				if (clearButton.getVisibility() == View.GONE) {
					clearButton.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	
	// 向服务器发送小组简介更新的请求
	private void saveIntroduce(final String introduce) {
		// Removes any earlier loader so that initLoader below builds a new one from these args.
		getSupportLoaderManager().destroyLoader(LOADER_ID);
		this.waitView.setVisibility(View.VISIBLE);
		Bundle args = new Bundle();
		ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// bbsid is sent when present, otherwise the group id. If group is null, no identifier is
		// added.
		if (group != null) {
			if (!TextUtils.isEmpty(group.getBbsid())) {
				String bbsid = group.getBbsid();
				nvps.add(new BasicNameValuePair("bbsid", bbsid));
			} else {
				nvps.add(new BasicNameValuePair("id", group.getId()));
			}
		}
		nvps.add(new BasicNameValuePair("introduce", introduce));
		nvps.add((new BasicNameValuePair("puid", AccountManager.getInstance().getAccount().getPuid())));
		// DepDataLoader receives the finished URL through the "url" argument.
		String url = ApiUrls2.updateCircleParamsUrl(nvps);
		args.putString("url", url);
		getSupportLoaderManager().initLoader(LOADER_ID, args, new IntroduceLoaderCallbacks(introduce));
	}

	public class IntroduceLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {
		public final String introduce;
		public IntroduceLoaderCallbacks(String introduce){
			this.introduce = introduce;
		}

		@Override
		public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
			getSupportLoaderManager().destroyLoader(LOADER_ID);
			waitView.setVisibility(View.GONE);
			// A result of 1 is treated as success. Any other value keeps the screen open and shows
			// an error toast.
			if (data.getResult() == 1) {
				CacheManager.getInstance().clearAll();
				ToastUtils2.showToast(activityContext,data.getMsg());
				// data intent
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Updates the same Group instance that readIntent loaded, so the returned parcel
				// carries the new introduction.
				group.setIntroduce(introduce);
				bundle.putParcelable("group", group);
				// The group is nested: the caller reads the "data" bundle, then "group" inside it.
				intent.putExtra("data", bundle);
				hideKeyboard();
				setResult(RESULT_OK, intent);
				finish();
			} else {
              String msg = data.getErrorMsg();
				// Falls back to a fixed message when the server gives no error text.
				if (StringUtils3.isBlank(msg)) {
					msg = "抱歉，小组简介修改失败~~(>_<)~~，请稍后再试";
				}
				ToastUtils2.showToast(activityContext,msg);
			}
		}

		@Override
		public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
			Loader<TData<String>> loader = null;
			// Any other ID returns null.
			if (id == LOADER_ID) {
				loader = (new DepDataLoader<String>(GroupModifyIntroduceActivey.this, args, String.class));
			}
			return loader;
		}
		@Override
		public void onLoaderReset(Loader<TData<String>> loader) {
		}
	}

	public void hideKeyboard() {
		inputMethodManager.hideSoftInputFromWindow(introduceEdit.getWindowToken(), 0);
	}
	
	public void cancel() {
		setResult(RESULT_CANCELED);
		hideKeyboard();
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:// 取消
			cancel();
			break;
		case R.id.btnRight:// 保存
			submit();
			break;
		case R.id.introductBtn_clear:
			// Clearing the text triggers the watcher, which hides the clear button.
			introduceEdit.setText("");
			break;
		}
	}

}
