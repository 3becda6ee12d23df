/*
 * Shows a reminder whose content, happen time and creation time arrive as separate intent extras
 * rather than as a RemindBean, with the content read-only. The join button saves it to the user's
 * own reminders through ReminderManager, but only while its happen time is still in the future.
 * The share icon passes it to AttachmentOpener without saving it. Both actions build a RemindBean
 * from the same extras with id 0, a repeat interval of 0 and status 0.
 */
package com.elnoren.reminder.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.reminder.R;

import e.g.a0.e.AttachmentOpener;
import lib.app.reminder.data.AppPaths;
import lib.app.reminder.data.ReminderManager;

import java.util.Date;

public class RemindDetailByNetActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView backButton;
    public ImageView addButton; //shareRemind
    public TextView rightTitle;
    public TextView titleView;
    public TextView happenTimeView;
    public Button joinButton;

    public EditText contentEdit;
    /**
     * Boxed Longs that are filled from getLongExtra, which gives 0 when an extra is absent.
     */
    public Long happenTime;
    public Long createTime;
    public String remindContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_detail_by_net);
        initViews();

        // These extra keys must match exactly what the sending code puts into the intent.
        remindContent = getIntent().getStringExtra("remindeContent");
        happenTime = getIntent().getLongExtra("happenTime", 0);
        createTime = getIntent().getLongExtra("creatTime", 0);

        // A happen time of 0, which includes a missing extra, shows "未知".
        String happenTimeStr = 0 != happenTime ? AppPaths.dateFormat.format(new Date(happenTime)) : "未知";
        happenTimeView.setText(happenTimeStr);
        contentEdit.setText(remindContent);
        // Making the EditText non-focusable keeps the content display-only.
        contentEdit.setFocusable(false);

    }


    public void initViews() {
        backButton = (ImageView) findViewById(R.id.actionbar_iv_left);
        addButton = (ImageView) findViewById(R.id.actionbar_iv_add);
        rightTitle = (TextView) findViewById(R.id.actionbar_tv_right);
        titleView = (TextView) findViewById(R.id.actionbar_tv_mid);
        happenTimeView = (TextView) findViewById(R.id.detail_time_happen);
        contentEdit = (EditText) findViewById(R.id.detail_remind_content);
        joinButton = (Button) findViewById(R.id.join_reminder);

        rightTitle.setVisibility(View.INVISIBLE);
        addButton.setImageResource(R.mipmap.reminder_share_img);
        titleView.setText("提醒详情");
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        joinButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.actionbar_iv_left) {
            this.finish();
        } else if (id == R.id.join_reminder) {
            // Saving is refused with a toast once the happen time has passed. A missing happenTime
            // extra reads as 0, which is always earlier than the current time, so it is refused
            // too.
            if(happenTime < System.currentTimeMillis()){
                Toast.makeText(this, "提醒时间已过", Toast.LENGTH_SHORT).show();
            }else{
                // A repeat interval of 0L means no next occurrence is ever scheduled from this
                // reminder.
                RemindBean remind = new RemindBean(0, createTime, happenTime, 0L, remindContent, 0);
                ReminderManager manager = new ReminderManager(this);
                manager.add(remind);
                Toast.makeText(this, "已保存至您的提醒列表", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if (id == R.id.actionbar_iv_add) {//分享提醒
            // Builds the same bean as the join button but only shares it; nothing is stored.
            RemindBean remind = new RemindBean(0, createTime, happenTime, 0L, remindContent, 0);
            AttachmentOpener.getInstance().openReminder(this, remind);
        }
    }
}
