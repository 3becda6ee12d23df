/*
 * Lets the user tick reminders from a list filtered by happenFlag and delete them together.
 * onCreate loads and sorts the reminders. resetSelection then gives checkStates one false entry
 * per reminder. Row taps and the select-all toggle keep selectedItems, checkStates and allChecked
 * in step and push checkStates to the adapter. The delete button's colours show whether anything
 * is selected. Deleting goes through ReminderManager, and then the list, the selection and the
 * check states are rebuilt.
 */
package com.elnoren.reminder.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.reminder.R;

import lib.app.reminder.adapter.FileCleaner;
import lib.app.reminder.data.AppPaths;
import lib.app.reminder.data.ReminderManager;
import lib.app.reminder.helper.NetErrorLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupEditActivity extends Activity implements View.OnClickListener {
	
	public ImageView exitView;	//退出当前界面
	public TextView chooseModeView;	//切换全选模式
	public TextView deleteView;	//删除
	public ListView listView;	//列表
		
	public boolean allChecked; 	//全选
	/**
	 * Read from the "happenFlag" intent extra, defaulting to 0; it picks which reminders are
	 * queried and whether they are shown oldest first (0) or newest first.
	 */
	public int happenFlag;
	public List<RemindBean> reminders; //备忘事项列表
	/**
	 * Holds the same RemindBean objects as reminders, so removeAll and remove find them in that
	 * list.
	 */
	public List<RemindBean> selectedItems = new ArrayList<RemindBean>(); //选中了的备忘事项
	/**
	 * Index-aligned with reminders: entry i is the checkbox state of row i.
	 */
	public List<Boolean> checkStates = new ArrayList<Boolean>(); //checkBox选中状态集合

	/**
	 * Built while reminders is still null; the real list is handed over later through setReminders
	 * in loadReminders.
	 */
	public FileCleaner adapter = new FileCleaner(this, reminders);
	public NetErrorLogger netErrorLogger = new NetErrorLogger(this);
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.group_edit_exit) {//退出当前界面
			finish();
		} else if (id == R.id.group_edit_delete_tv) {//删除
			// The delete button does nothing but show a toast until at least one reminder is
			// ticked.
			if (selectedItems.size() > 0) {
				//确保有要删除的事项
				new ReminderManager(this).deleteReminders(selectedItems);
				// Drops the deleted reminders from the shown list after ReminderManager has
				// deleted them.
				reminders.removeAll(selectedItems);
				selectedItems.clear();
				allChecked = false;
				// Must be cleared before resetSelection, which appends one false per remaining
				// reminder; e.g. deleting 2 of 5 leaves checkStates as three false entries.
				checkStates.clear(); //清空当前选中状态的集合
				resetSelection();
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, "请选择删除条目", Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.group_edit_choose_mode) {//切换全选模式
			allChecked = !allChecked;
			chooseModeView.setText(allChecked ? "取消全选" : "全选");
			if (allChecked) {
				//全选
				selectedItems.clear();
				// Copies every reminder, so a following delete removes the whole list.
				selectedItems.addAll(reminders);
				for (int i = 0; i < checkStates.size(); i++) {
					checkStates.set(i, true);
				}
			} else {
				//全部不选
				for (int i = 0; i < checkStates.size(); i++) {
					checkStates.set(i, false);
				}
				selectedItems.clear();
			}
			adapter.setCheckStates(checkStates);
			adapter.notifyDataSetChanged();
			// At least one selection gives a blue background and white text; none gives the
			// outline background and grey text.
			deleteView.setBackgroundResource(selectedItems.size() > 0 ? R.color.elnorenBlue : R.drawable.shape_line_bg);
			deleteView.setTextColor(selectedItems.size() > 0 ? 0xffffffff : this.getResources().getColor(R.color.timeGrey));
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_edit);
		// Views must exist before loadReminders, because resetSelection writes to chooseModeView
		// and deleteView.
		initViews();
		//获取happenFlag
		happenFlag = this.getIntent().getIntExtra("happenFlag", 0);
		//加载数据,刷新adapter
		loadReminders(happenFlag);
	}
	
	private void initViews() {
		exitView = (ImageView) findViewById(R.id.group_edit_exit);
		chooseModeView = (TextView) findViewById(R.id.group_edit_choose_mode);
		deleteView = (TextView) findViewById(R.id.group_edit_delete_tv);
		listView = (ListView) findViewById(R.id.group_edit_lv);
		chooseModeView.setOnClickListener(this);
		exitView.setOnClickListener(this);
		deleteView.setOnClickListener(this);
		// The adapter is attached before any data is loaded; loadReminders fills and refreshes it.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}
	
	/**
	 *	恢复选择状态
	 */
	public void resetSelection() {
		chooseModeView.setText("全选");
		deleteView.setBackgroundResource(R.drawable.shape_line_bg);
		deleteView.setTextColor(getResources().getColor(R.color.timeGrey));
		//初始化当前事项的选中状态
		if (reminders != null && reminders.size() > 0) {
			// Adds entries without clearing, so callers that rebuild the state clear checkStates
			// first.
			for (int i = 0; i < reminders.size(); i++) {
				checkStates.add(false);
			}
			adapter.setCheckStates(checkStates);
		}
	}
	
	/**
	 * 根据happenFlag查询备忘事项列表,并且刷新adapter
	 * @param happenFlag
	 */
	public void loadReminders(int happenFlag) {
		// The query result can be null, which the sort and resetSelection both check for.
		reminders = netErrorLogger.queryReminders(AppPaths.userId, happenFlag);
		adapter.setHappenFlag(happenFlag);
		//按照发生时间排序, happenFlag为0时倒序
		if (reminders != null && reminders.size() > 0) {
			HappenTimeComparator comp = new HappenTimeComparator();
			Collections.sort(reminders, comp);
			// The comparator puts later happen times first; e.g. times 1,3,2 sort to 3,2,1 and are
			// reversed to 1,2,3 when happenFlag is 0.
			if (happenFlag == 0) {
				Collections.reverse(reminders);
			}
		}
		//恢复选择状态
		resetSelection();
		adapter.setReminders(reminders);
		adapter.notifyDataSetChanged();
	}
	
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			//点击checkBox之后,更改checkBox的状态,selectedItems添加删除元素,检测是否选择全部了,是否有数据了,删除是否可用
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.group_edit_item_cb);
			// A tap anywhere on the row flips that row's checkbox, and its new state drives the
			// rest of this method.
			checkBox.setChecked(!checkBox.isChecked());
			
			//添加或删除选中的元素
			if (checkBox.isChecked()) {
				selectedItems.add(reminders.get(position));
			} else {
				selectedItems.remove(reminders.get(position));
			}
			//修改当前checkBox的选中状态
			checkStates.set(position, checkBox.isChecked());
			adapter.setCheckStates(checkStates);
			adapter.notifyDataSetChanged();
			//修改删除按钮可用情况
			deleteView.setBackgroundResource(selectedItems.size() > 0 ? R.color.elnorenBlue : R.drawable.shape_line_bg);
			deleteView.setTextColor(selectedItems.size() > 0 ? 0xffffffff : GroupEditActivity.this.getResources().getColor(R.color.timeGrey));
			//是否全选
			chooseModeView.setText(selectedItems.size() == reminders.size() ? "取消全选" : "全选");
			// Kept in step so the next tap on the toggle flips correctly; e.g. ticking all 3 of 3
			// rows by hand sets it to true, and the toggle then clears everything.
			allChecked = selectedItems.size() == reminders.size() ? true : false;
		}
	};
	
	/**
	 * 根据happentime 进行排序
	 */
	public class HappenTimeComparator implements Comparator {
		@Override
		public int compare(Object object1, Object object2) {
			RemindBean reminder1 = (RemindBean) object1;
			RemindBean reminder2 = (RemindBean) object2;
			// Compares the second reminder's happen time to the first, giving descending order.
			return reminder2.getHappenTime().compareTo(reminder1.getHappenTime());
		}
	}
	
}
