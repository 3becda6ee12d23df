/*
 * Shows the current account's reminders in a list, split by a radio toggle into a not-yet-happened
 * tab (flag 0) and a happened tab (flag 1). onCreate first binds the views and copies the saved
 * account into AppPaths.userAccount, then builds the DAO and adapter and loads tab 0. onResume and
 * the radio listener reload using the flag kept in happenFlag. loadReminders replaces the
 * reminders field, sorts it and hands it to the adapter. Item clicks, deletion and marking done
 * all index into that field, and tapping a row opens the detail screen with the chosen RemindBean
 * as a parcelable.
 */
package com.elnoren.reminder.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.reminder.R;

import e.g.a0.b.ReminderAdapter;
import lib.app.reminder.data.AppPaths;
import lib.app.reminder.data.ReminderManager;
import e.g.a0.f.ReminderDao;
import e.g.a0.f.PrefsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 *          提醒盒子
 * */
public class RemindBoxActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView backButton;
    public ImageView menuButton;
    public TextView emptyView;  //无提醒时显示
    public RadioGroup actionRadioGroup;
    public RadioButton unhappenRadio ;
    public RadioButton pastRadio ;

    public RelativeLayout searchLayout;
    public LinearLayout listContainer; //点击收起添加按钮

    /**
     * 0 selects reminders that have not happened and 1 those that have. It starts at Java's
     * default 0, which matches the first load in onCreate, and onResume reuses it so the current
     * tab is kept after returning from another screen.
     */
    public int happenFlag; //提醒事件 是还是否(0, 1)


    public ListView reminderListView;
    /**
     * Replaced by each loadReminders call with the DAO result, which the code treats as possibly
     * null; row positions from clicks, delete and mark-done index into whichever list is current.
     */
    public List<RemindBean> reminders = new ArrayList<>();
    public ReminderDao reminderDao;
    public ReminderAdapter reminderAdapter;

    public PopupWindow popupWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_box);
        initViews();

        // Has to run before any loadReminders call, because the query filters by
        // AppPaths.userAccount.
        loadAccount(); //加载当前用户账号

        reminderDao = new ReminderDao(this);
        reminderAdapter = new ReminderAdapter(this, reminders);
        reminderListView.setAdapter(reminderAdapter);

        // Every scroll state change, including the list settling back to idle, closes the
        // adapter's item popup.
        reminderListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //滑动收回listView的popWindow
                reminderAdapter.hidePopup();
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        loadReminders(0); //默认未发生提醒
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the current tab so that additions, edits and deletions made on other screens
        // show up on return.
        loadReminders(happenFlag);
    }


    /* 加载所有提醒 */
    public void loadReminders(int Flag){
        reminders = reminderDao.queryReminders(AppPaths.userAccount, Flag);

        if(reminders!= null && reminders.size() > 0) {
            // The comparator orders by happen time, latest first. For tab 0 the list is then
            // reversed, e.g. happen times 10, 30, 20 sort to 30, 20, 10 and reverse to 10, 20, 30,
            // so the soonest upcoming reminder leads. Tab 1 keeps the most recent past reminder
            // first.
            Comparator comparator = new ReminderTimeComparator(); // 实例化比较器
            Collections.sort(reminders, comparator); // 调用Collections的sort()方法进行比较排序
            if(Flag == 0){// new ---> old, 先近后远
                Collections.reverse(reminders);
            }
        }

        // 没有提醒或无发生、未发生提醒时 显示无提醒的view
        int n = reminders != null && reminders.size() > 0 ? View.GONE : View.VISIBLE;
        // The "no reminders" view shows when the query returns null or an empty list, and is
        // hidden otherwise.
        emptyView.setVisibility(n);

        // The adapter receives the tab flag along with the list, and notifyDataSetChanged then
        // redraws the rows.
        reminderAdapter.setData(reminders);
        reminderAdapter.setHappenFlag(Flag);
        reminderAdapter.notifyDataSetChanged();
    }


    /* 初始化控件 */
    public void initViews() {
        // The item and radio listeners passed here are field initializers, which Java runs before
        // onCreate, so none of them is null when it is attached.
        emptyView = (TextView)findViewById(R.id.no_remind);
        backButton = (ImageView)findViewById(R.id.iv_back);
        menuButton = (ImageView)findViewById(R.id.iv_menu);
        reminderListView = (ListView)findViewById(R.id.remind_box_lv);

        unhappenRadio = (RadioButton) findViewById(R.id.rb_unhappen);
        pastRadio = (RadioButton) findViewById(R.id.rb_past);
        actionRadioGroup = (RadioGroup) findViewById(R.id.action_rg);

        searchLayout = (RelativeLayout) findViewById(R.id.reminder_search);
        listContainer = (LinearLayout) findViewById(R.id.box_lv_container);

        menuButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        listContainer.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        reminderListView.setOnItemClickListener(itemClickListener);
        reminderListView.setOnItemLongClickListener(itemLongClickListener);
        actionRadioGroup.setOnCheckedChangeListener(checkedChangeListener);
    }

    /* 加载账号信息 */
    public void loadAccount() {
        // Reads "account" from the "accountInfo" preferences. A missing or empty value leaves
        // AppPaths.userAccount unchanged.
        PrefsHelper helper = new PrefsHelper(this, "accountInfo");
        if(!TextUtils.isEmpty(helper.getString("account"))){
            AppPaths.userAccount = helper.getString("account");
        }
    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id: the menu icon opens AddRemindActivity, back finishes, the search
        // bar opens ReminderSearchActivity, and a tap on the list container closes any open item
        // popup.
        int id = v.getId();
        if (id == R.id.iv_menu) { //更多操作 menu  添加提醒
            Intent addReminder = new Intent(this, AddRemindActivity.class);
            startActivity(addReminder);
        } else if (id == R.id.iv_back) { //退出当前intent
            this.finish();
        } else if (id == R.id.reminder_search) {
            Intent searchIntent = new Intent(this, ReminderSearchActivity.class);
            startActivity(searchIntent);
        } else if (id == R.id.box_lv_container) { //点击收起添加按钮
            if(reminderAdapter != null){
                reminderAdapter.hidePopup();
            }
        }
    }

    /* 提醒事件查询item  check 事件监听
    *@params checkedId  点击的Radio Id*/
    public RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // An unknown checkedId leaves happenFlag as it was, so the reload repeats the current
            // tab. The popup is hidden first because its rows are about to be replaced.
            if(checkedId == R.id.rb_unhappen){
                happenFlag = 0;
            }else if(checkedId == R.id.rb_past){
                happenFlag = 1;
            }
            reminderAdapter.hidePopup();
            loadReminders(happenFlag);
        }
    };


    /* listView 单击事件监听 */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent reminderIntent = new Intent(RemindBoxActivity.this, RemindDetailActivity.class);
            Bundle remindBundle = new Bundle();
            // Relies on the list rows being in the same order as reminders, which loadReminders
            // handed to the adapter.
            remindBundle.putParcelable("remind", reminders.get(position));
            reminderIntent.putExtras(remindBundle);
            startActivity(reminderIntent);
        }
    };

    /* listView 长按item 监听 */
    public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            // Returning false leaves the long press unconsumed, and nothing else happens.
            return false;
        }
    };

    /* 确认是否删除提醒 */
    public void confirmDelete(final int position){
        // The reminder is deleted only from the positive button; the negative button just
        // dismisses the dialog. position is final so the listener can capture it.
        new AlertDialog.Builder(this).setTitle("提示").setMessage("真的要删除该提醒吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteReminder(position);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /* 提醒分组
    * */
    public void openGroupEdit(){
        // Passes the current tab to GroupEditActivity under "happenFlag".
        Intent gEButtonenIntent = new Intent(this, GroupEditActivity.class);
        gEButtonenIntent.putExtra("happenFlag", happenFlag);
        startActivity(gEButtonenIntent);
    }


    /* 删除提醒 */
    public void deleteReminder(int pos){
        // Deletes from storage, then removes the same index from the in-memory list and refreshes
        // the adapter without querying again.
        new ReminderManager(this).delete(reminders.get(pos));
        reminders.remove(pos);
        reminderAdapter.notifyDataSetChanged();
    }

    /* 标记提醒事件已发生 */
    public void markReminderDone(int position){
        ReminderManager manager = new ReminderManager(this);
        //添加提醒
        if(reminders.get(position).getRemindTime() > 0){
            // A positive repeat interval schedules the next occurrence as a new reminder created
            // now, with its happen time moved forward by the interval, e.g. happenTime 1000 plus
            // remindTime 600 gives 1600. The original then gets status 1 and is dropped from the
            // shown list.
            RemindBean remind = new RemindBean(0, System.currentTimeMillis(),
                    reminders.get(position).getHappenTime() + reminders.get(position).getRemindTime(),
                    reminders.get(position).getRemindTime(),
                    reminders.get(position).getRemindContent(),
                    0);
            manager.add(remind);
        }
        manager.updateStatus(reminders.get(position), 1);
        reminders.remove(position);
        reminderAdapter.notifyDataSetChanged();
    }



    /* 设置提醒比较器 按发生时间 由晚到早 */
    public class ReminderTimeComparator implements Comparator{
        @Override
        public int compare(Object lhs, Object rhs) {
            // getHappenTime returns a boxed value, so compareTo is used. Comparing r2 to r1
            // reverses the natural order, putting later times first.
            RemindBean r1 = (RemindBean) lhs;
            RemindBean r2 =  (RemindBean) rhs;
            return r2.getHappenTime().compareTo(r1.getHappenTime());
        }
    }

}
