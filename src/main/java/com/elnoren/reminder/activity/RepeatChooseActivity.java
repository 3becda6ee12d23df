/*
 * Lets the user pick how often a reminder repeats from a list, and hands the choice back to the
 * calling activity as a repeat period plus a display name. onCreate sets the default to no repeat,
 * with a period of 0 and the "never" string, before building the views. Each item click overwrites
 * the two fields. The back key and the action-bar back icon both return them as RESULT_OK extras
 * "repeatTime" and "repeatName" and then finish.
 */
package com.elnoren.reminder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.reminder.R;

import lib.app.reminder.adapter.ResourceManager;
import app.net.http2.FileUtils2;

/**
 * Description:重复时间提醒
 */
public class RepeatChooseActivity extends AppCompatActivity implements OnClickListener {

	/**
	 * actionbar 组件
	 */
	public TextView titleText;
	public TextView rightText;
	public ImageView backIcon;
	public ImageView addIcon;
	/**
	 * 列表
	 */
	public ListView repeatList;
	public ResourceManager repeatAdapter;
	/**
	 * 重复备份数据
	 */
	public Long repeatTime = 0l;
	public String repeatName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repeat_choose);
		repeatName = getResources().getString(R.string.remind_never);
		initViews();
	}

	/**
	 * 初始化组件
	 */
    public void initViews(){
    	titleText = (TextView)findViewById(R.id.actionbar_tv_mid);
    	rightText = (TextView)findViewById(R.id.actionbar_tv_right);
    	backIcon = (ImageView) findViewById(R.id.actionbar_iv_left);
    	addIcon = (ImageView)findViewById(R.id.actionbar_iv_add);
    	repeatList = (ListView)findViewById(R.id.repeat_lv);
    	// The right text and the add icon are hidden because this screen only needs a title and a
    	// back control.
    	rightText.setVisibility(View.GONE);
    	addIcon.setVisibility(View.GONE);
    	titleText.setText(getResources().getString(R.string.remind_repeat));
    	// The back icon goes through onClick, so it returns the same result as the hardware back
    	// key.
    	backIcon.setOnClickListener(this);
    	repeatAdapter = new ResourceManager(this);
    	repeatList.setAdapter(repeatAdapter);
    	repeatList.setOnItemClickListener(itemClickListener);
    }
    
    /**
     * 返回点击
     */
    @Override
	public void onBackPressed() {
    	// The current fields are returned even if no row was tapped, so the caller then gets 0 and
    	// the "never" name.
    	Intent intent = new Intent();
    	intent.putExtra("repeatTime", repeatTime);
    	intent.putExtra("repeatName", repeatName);
		setResult(RESULT_OK, intent);
		finish();
	}
    
    /**
     * 重复设置
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Only rows currently laid out are children, so the check mark is updated just for
			// visible rows; child index is offset from position by the first visible position.
			for (int i = 0; i < parent.getChildCount(); i++) {
				if(parent.getFirstVisiblePosition() + i == position){
					View choose = (parent.getChildAt(i)).findViewById(R.id.iv_repeat_choosed);
					choose.setVisibility(View.VISIBLE);
				}else{
					View choose = (parent.getChildAt(i)).findViewById(R.id.iv_repeat_choosed);
					choose.setVisibility(View.GONE);
				}
			}
			// Each list position maps to a fixed day count; for example, position 3 gives
			// 14*ONE_DAY with the two-weeks name. Month and year are fixed counts of 30 and 365
			// days, and any position above 5 leaves the previous choice unchanged.
			if(0 == position){
				repeatTime = 0l;
				repeatName = getResources().getString(R.string.remind_never);
			}else if(1 == position){
				repeatTime = FileUtils2.ONE_DAY;
				repeatName = getResources().getString(R.string.remind_everyday);
			}else if(2 == position){
				repeatTime = 7*FileUtils2.ONE_DAY;
				repeatName = getResources().getString(R.string.remind_one_week);
			}else if(3 == position){
				repeatTime = 14*FileUtils2.ONE_DAY;
				repeatName = getResources().getString(R.string.remind_two_weeks);
			}else if(4 == position){
				repeatTime = 30*FileUtils2.ONE_DAY;
				repeatName = getResources().getString(R.string.remind_one_mounth);
			}else if(5 == position){
				repeatTime = 365*FileUtils2.ONE_DAY;
				repeatName = getResources().getString(R.string.remind_one_year);
			}
		}
    };
    
    @Override
	public void onClick(View v) {
		// Only the back icon is registered with this listener, so any other id is ignored.
		if (v.getId() == R.id.actionbar_iv_left) {
			Intent intent = new Intent();
	    	intent.putExtra("repeatTime", repeatTime);
	    	intent.putExtra("repeatName", repeatName);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
    
}
