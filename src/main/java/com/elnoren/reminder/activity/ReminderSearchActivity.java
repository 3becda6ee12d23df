/*
 * Lets the user search saved reminders by keyword and open a match in detail. Pressing the
 * keyboard's search action trims the input and passes it to search, which asks remindDao for
 * matches, hands the list to resultAdapter and shows or hides the empty hint. The results field is
 * shared with the item click handler, which opens RemindDetailActivity with the tapped entry, so a
 * tap indexes whatever list the last search returned. The action bar back icon closes the screen.
 */
package com.elnoren.reminder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.reminder.R;

import lib.app.reminder.adapter.CloudManager;
import lib.app.reminder.helper.NetErrorLogger;

import java.util.ArrayList;

/**
 * Description:搜索界面
 */
public class ReminderSearchActivity extends Activity implements OnClickListener {

	public ImageView leftIcon;
	public TextView titleText;
	public TextView rightText;
	public ImageView addIcon;
	public EditText searchEdit;
	public ListView resultList;
	public TextView noDataHint;
	
	/**
	 * Backs resultList; it is built in onCreate with results before any search has run, then
	 * refilled through setData on each search.
	 */
	public CloudManager resultAdapter;
	public ArrayList<RemindBean> results;
	public NetErrorLogger remindDao;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reminder_search);
		initViews();
		remindDao = new NetErrorLogger(this);
		resultAdapter = new CloudManager(this, results);
		resultList.setAdapter(resultAdapter);
	}

	public void initViews(){
		leftIcon = (ImageView)findViewById(R.id.actionbar_iv_left);
		titleText = (TextView)findViewById(R.id.actionbar_tv_mid);
		rightText = (TextView)findViewById(R.id.actionbar_tv_right);
		addIcon = (ImageView)findViewById(R.id.actionbar_iv_add);
		searchEdit = (EditText)findViewById(R.id.search_content_et);
		resultList = (ListView)findViewById(R.id.search_result_lv);
		noDataHint = (TextView)findViewById(R.id.no_data_hint);
		leftIcon.setOnClickListener(this);
		rightText.setOnClickListener(this);
		resultList.setOnItemClickListener(itemClickListener);
		titleText.setText(getResources().getString(R.string.remind_search));
		// The action bar's right text and add icon are hidden here, so onClick only ever needs to
		// handle the back icon.
		rightText.setVisibility(View.GONE);
		addIcon.setVisibility(View.GONE);
		searchEdit.setOnEditorActionListener(editorActionListener);
	}
	
	/**
	 * listView 点击事件
	 */
	public OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(ReminderSearchActivity.this, RemindDetailActivity.class);
			Bundle bundle = new Bundle();
			// The position indexes results, the same list last passed to the adapter, so the
			// tapped row and the bundled reminder line up.
			bundle.putParcelable("remind", results.get(position));
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	
	/**
	 * 搜索框的事件
	 */
	public OnEditorActionListener editorActionListener = new OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if(actionId == EditorInfo.IME_ACTION_SEARCH){
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// The keyboard is hidden before the input is checked, so it closes even when the
				// query turns out to be empty.
				imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				// Whitespace-only input counts as empty: "  " trims to "", only the toast appears,
				// and the previous results stay on screen.
				if(TextUtils.isEmpty(searchEdit.getText().toString().trim())){
					Toast.makeText(ReminderSearchActivity.this, "请输入检索词", Toast.LENGTH_SHORT).show();
				}else{
					search(searchEdit.getText().toString().trim());
				}
			}
			// Returning false leaves the action unconsumed, so the editor's default handling still
			// runs after the search.
			return false;
		}
	};
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.actionbar_iv_left) {
			finish();
		}
	}
	
	/**
	 * 检索
	 */
	public void search(String content){
		// Replaces the shared list, so later item clicks read these results rather than older
		// ones.
		results = remindDao.searchReminds(content);
		resultAdapter.setData(results);
		resultAdapter.notifyDataSetChanged();
		// The hint shows when the lookup returns null or an empty list and hides as soon as at
		// least one reminder matched.
		noDataHint.setVisibility((results != null && results.size() > 0) ? View.GONE: View.VISIBLE);
	}

}
