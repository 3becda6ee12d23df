/*
 * Shows a homework's students on two swipeable pages, each a StudentSelectFragment built from the
 * same launching intent extras: page 0 with finished set to true and page 1 with finished set to
 * false. The radio tabs and the pager follow each other: tapping a tab moves the pager, and
 * swiping checks the matching tab. The back button closes the activity. The two public update
 * methods only rewrite the tab labels with a count.
 */
package com.elnoren.mobile.misavio.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.mobile.R;

import app.lifecycle.BaseActivity;
import app.chat.course.viewer.StudentSelectFragment;

/**
 * 教师作业完成学生列表
 */
public class HomeworkStudentsActivity extends BaseActivity{
	public RadioGroup radioGroup;
	public RadioButton leftTab ;
	public RadioButton rightTab;
	public ViewPager viewPager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework_students);
		initViews();
		
	}
	/*
	 * 初始化视图
	 */
	private void initViews()
	{
		radioGroup = (RadioGroup)findViewById(R.id.rg_head);
		leftTab = (RadioButton) findViewById(R.id.rb_notice_tab_left);
		rightTab = (RadioButton)findViewById(R.id.rb_notice_tab_right);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// FragmentStatePagerAdapter may destroy pages and rebuild them later through getItem, so
		// each rebuilt fragment reads the intent extras again.
		viewPager.setAdapter(new HomeworkPagerAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Only positions 0 and 1 exist because getCount is 2, so the else branch means
				// page 1.
				if(position == 0)radioGroup.check(leftTab.getId());
				else 			radioGroup.check(rightTab.getId());
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		leftTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Changing the page fires onPageSelected, which checks this same tab again.
				viewPager.setCurrentItem(0);
			}
		});
		rightTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});
		findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HomeworkStudentsActivity.this.finish();
			}
		});
	}
	
	public class HomeworkPagerAdapter extends FragmentStatePagerAdapter{

		public HomeworkPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if(position == 0)
			{
				Fragment fragment = new StudentSelectFragment();
				Bundle bundle = new Bundle();
				// If the "students" extra is missing it becomes 0; missing string extras are
				// passed on as null.
				bundle.putInt("students", getIntent().getIntExtra("students", 0));
				bundle.putString("courseid", getIntent().getStringExtra("courseid"));
				bundle.putString("clazzid", getIntent().getStringExtra("clazzid"));
				bundle.putString("knowledgeid", getIntent().getStringExtra("knowledgeid"));
				bundle.putString("jobid", getIntent().getStringExtra("jobid"));
				// True marks this page as the finished list, shown under the left tab.
				bundle.putBoolean("finished", true);
				fragment.setArguments(bundle);
				return fragment ;
			}
			else 
			{
				Fragment fragment = new StudentSelectFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("students", getIntent().getIntExtra("students", 0));
				bundle.putString("courseid", getIntent().getStringExtra("courseid"));
				bundle.putString("clazzid", getIntent().getStringExtra("clazzid"));
				bundle.putString("knowledgeid", getIntent().getStringExtra("knowledgeid"));
				bundle.putString("jobid", getIntent().getStringExtra("jobid"));
				// False marks this page as the unfinished list, shown under the right tab.
				bundle.putBoolean("finished", false);
				fragment.setArguments(bundle);
				return fragment ;
			}
		}

		@Override
		public int getCount() {
			// The count must stay at 2 to match the two tabs and the two setCurrentItem indices.
			return 2;
		}
		
	}
	/**
	 * 更新右侧未完成人数显示
	 */
	public void updateUnfinishedCount(int number)
	{
		// For example, a number of 3 sets the label to 未完成（3）, with full-width parentheses.
		rightTab.setText("未完成（"+number+"）");
	}
	/**
	 * 更新左侧已完成人数显示
	 */
	public void updateFinishedCount(int number)
	{
		// Mirrors updateUnfinishedCount, but for the left tab.
		leftTab.setText("已完成（"+number+"）");
	}
}
