/*
 * Shows one reminder received as the "remind" parcelable: its content, its repeat interval, and
 * its happen time, coloured by whether that time has passed. It also shows any topic, note, notice
 * or live attachment parsed from the reminder's JSON, plus local images listed by AttImageDao.
 * initViews ends by calling loadImages, which queries by the reminder's id, so the intent is read
 * before initViews. Each opening calls ReminderManager.markRead for the reminder. From this screen
 * the user can share, delete after confirming, mark done (which schedules the next repeat), or tap
 * the content to edit in AddRemindActivity while isRead is 0; all but sharing close the screen.
 */
package com.elnoren.reminder.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.bean.AttImage;
import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.reminder.R;
import com.elnoren.reminder.bean.Attachment;
import com.elnoren.reminder.bean.TopicImage;

import e.g.a0.c.AttImageDao;
import e.g.a0.e.AttachmentOpener;
import lib.app.reminder.data.AppPaths;
import lib.app.reminder.data.ImageLoadUtils;
import lib.app.reminder.data.ReminderManager;
import e.g.a0.f.TimeFormatUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 提醒详情页面
 * */
public class RemindDetailActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView backButton;
    public ImageView addButton; //shareRemind
    public TextView rightTitle;
    public TextView midTitle;
    public TextView happenTimeView;
    public TextView repeatView;
    public TextView happenTimeHint; //设置字体颜色
    public TextView remindContentView;
    public Button deleteButton;
    public Button doneButton;

    // 提醒全部内容的layout，区别与编辑
    public LinearLayout allContentLayout;
    // 提醒时间的layout
    public LinearLayout timeZoneLayout;
    // 提醒附件的容器
    public LinearLayout attContainer;
    //动态加载的图片view, 提醒图片布局容器
    public LinearLayout imgContainer;

    /**
     * Read from the intent in onCreate before initViews, because loadImages reads its id.
     */
    public RemindBean reminder;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_detail);
        reminder = getIntent().getParcelableExtra("remind");
        initViews();

        if(reminder != null){
            // The done button is hidden once isRead is 1, and the notification time row is hidden
            // when getNeedNoti is 0.
            int flag = reminder.isRead == 1 ? View.GONE : View.VISIBLE;
            doneButton.setVisibility(flag);
            remindContentView.setText(reminder.getRemindContent());
            flag = reminder.getNeedNoti() == 0 ? View.GONE : View.VISIBLE;
            timeZoneLayout.setVisibility(flag);
            repeatView.setText(TimeFormatUtils.formatRemindTime(this, reminder.getRemindTime()));

            // Both the hint and the time turn detailTimeColor once the happen time is in the past,
            // and otherwise use contentTextColor.
            int color = System.currentTimeMillis() > reminder.getHappenTime() ? getResources().getColor( R.color.detailTimeColor) : getResources().getColor(R.color.contentTextColor);
            happenTimeHint.setTextColor(color);
            happenTimeView.setTextColor(color);

            // A happen time of 0 shows "未知" instead of being formatted as the epoch.
            String happenTimeStr = 0 != reminder.getHappenTime() ? AppPaths.dateFormat.format(new Date(reminder.getHappenTime())) : "未知";
            happenTimeView.setText(happenTimeStr);
        }

        //附件显示
        if (!TextUtils.isEmpty(reminder.getNoteJsonString())) {
            // removeAllViews keeps a single attachment card. Types 1 (topic), 2 (note), 8 (notice)
            // and 66 (live) each build a card, and any other type adds nothing. The shared card
            // layout's delete icon is hidden because this screen does not remove attachments.
            attContainer.removeAllViews();
            View noteView = LayoutInflater.from(this).inflate(R.layout.layout_att_note, null);
            TextView noteTitleTv = (TextView) noteView.findViewById(R.id.att_title_tv);
            TextView noteContentTv = (TextView) noteView.findViewById(R.id.att_content_tv);
            TextView noteFromTv = (TextView) noteView.findViewById(R.id.att_from_tv);
            ImageView attImage = (ImageView) noteView.findViewById(R.id.att_img_iv);
            ImageView deleteImageView = (ImageView) noteView.findViewById(R.id.att_delete_iv);
            deleteImageView.setVisibility(View.GONE);

            // The parsed Attachment fills the card, but each click handler passes the raw JSON
            // string back to AttachmentOpener.
            Attachment att = Attachment.getAttachmentFromJson(reminder.getNoteJsonString());
            //话题
            if (att.getAttachmentType() == 1) {
                String title = att.getAtt_topic().getTitle();
                String content = att.getAtt_topic().getContent();
                List<String> images = att.getAtt_topic().getImages();
                // Shows at most the first image, and only when the list is non-empty and its first
                // entry has text.
                if (images != null && images.size() > 0 && !TextUtils.isEmpty(images.get(0))) {
                    attImage.setVisibility(View.VISIBLE);
                    ImageLoadUtils.loadInto(this, attImage, images.get(0));
                } else {
                    attImage.setVisibility(View.GONE);
                }
                noteTitleTv.setText(TextUtils.isEmpty(title) ? "话题" : title);
                noteContentTv.setText(content);
                // For topics, the source line names the topic's group.
                noteFromTv.setText("来自-" + att.getAtt_topic().getAtt_group().getName() + "-小组");
                attContainer.addView(noteView);
                noteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AttachmentOpener.getInstance().openAttachment(RemindDetailActivity.this, reminder.getNoteJsonString());
                    }
                });

            } else if (att.getAttachmentType() == 2) {//笔记
                String title = att.getAtt_note().getTitle();
                String content = att.getAtt_note().getContentTxt();
                List<String> images = att.getAtt_note().getImages();
                if (images != null && images.size() > 0 && !TextUtils.isEmpty(images.get(0))) {
                    attImage.setVisibility(View.VISIBLE);
                    ImageLoadUtils.loadInto(this, attImage, images.get(0));
                } else {
                    attImage.setVisibility(View.GONE);
                }
                noteTitleTv.setText(TextUtils.isEmpty(title) ? "笔记" : title);
                noteContentTv.setText(content);
                // For notes, the source line names the note's creator.
                noteFromTv.setText("来自—" + att.getAtt_note().getCreatorName() + "-的笔记");
                attContainer.addView(noteView);
                noteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AttachmentOpener.getInstance().openAttachment(RemindDetailActivity.this, reminder.getNoteJsonString());
                    }
                });

            } else if (att.getAttachmentType() == 8) {//通知
                String title = att.getAtt_notice().getTitle();
                String content = att.getAtt_notice().getContent();
                List<TopicImage> images = att.getAtt_notice().getImgs();
                // Notice images are TopicImage objects, so their URL comes from getImgUrl.
                if (images != null && images.size() > 0 && !TextUtils.isEmpty(images.get(0).getImgUrl())) {
                    attImage.setVisibility(View.VISIBLE);
                    ImageLoadUtils.loadInto(this, attImage, images.get(0).getImgUrl());
                } else {
                    attImage.setVisibility(View.GONE);
                }
                noteTitleTv.setText(TextUtils.isEmpty(title) ? "通知" : title);
                noteContentTv.setText(content);
                noteFromTv.setText("来自通知");
                attImage.setVisibility(View.GONE);
                attContainer.addView(noteView);
                noteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AttachmentOpener.getInstance().openAttachment(RemindDetailActivity.this, reminder.getNoteJsonString());
                    }
                });

            } else if (att.getAttachmentType() == 66) {//直播
                // A live attachment uses its own layout that shows only the anchor's user name,
                // and its click goes to openLive rather than openAttachment.
                View view = LayoutInflater.from(this).inflate(R.layout.layout_att_live, null);
                TextView anchorTv = (TextView) view.findViewById(R.id.att_live_anchor);
                anchorTv.setText(att.getAtt_live().getUserName());
                attContainer.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AttachmentOpener.getInstance().openLive(RemindDetailActivity.this, reminder.getNoteJsonString());
                    }
                });
            }
        }

        //已阅提醒
        ReminderManager manager = new ReminderManager(this);
        // Runs on every open, after the views have been filled, and passes the reminder id with 0.
        manager.markRead(reminder.getId(), 0);
    }



    /* 加载自定义提醒的图片附件 */
    public void loadImages(){
        // Each image becomes a full-width ImageView with a 10 px bottom margin, appended to
        // imgContainer in query order and loaded from its local URL.
        AttImageDao attDao = new AttImageDao(this);
        final List<AttImage> attImages = attDao.queryByRemindId(reminder.getId());
        if(attImages != null && attImages.size() > 0){
            ImageView[] imgIvs = new ImageView[attImages.size()];
            for(int i = 0; i< attImages.size(); i++){
                ImageView iv = new ImageView(this);
                LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                imgLayoutParams.setMargins(0, 0, 0, 10);
                iv.setLayoutParams(imgLayoutParams);
                ImageLoadUtils.loadInto(this, iv, attImages.get(i).getLocalUrl());
                imgIvs[i] = iv;
                imgContainer.addView(iv, imgLayoutParams);
            }
            for(int i = 0; i<= imgIvs.length-1; i++){
                // The index is stored as a tag keyed by the R.string.app_name resource id. The
                // click handler reads it back as the gallery's starting position, e.g. tapping the
                // third image sends curPosition 2 with every local URL in imgUrls.
                imgIvs[i].setTag(R.string.app_name, i);
                imgIvs[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int) v.getTag(R.string.app_name);
                        ArrayList<String> urls = null;
                        if(attImages != null && attImages.size() > 0 ){
                            // Rebuilds the URL list on each tap, in the same order as the image
                            // views, so the gallery position lines up with the tapped view.
                            urls = new ArrayList<String>();
                            for(AttImage a:attImages){
                                urls.add(a.getLocalUrl());
                            }
                        }
                        Intent imgGalleryIntent = new Intent(RemindDetailActivity.this, ImgDetailGalleryActivity.class);
                        imgGalleryIntent.putStringArrayListExtra("imgUrls", urls);
                        imgGalleryIntent.putExtra("curPosition", pos);
                        startActivity(imgGalleryIntent);
                    }
                });

            }

        }



    }

    /* 初始化控件*/
    public void initViews() {
        backButton = (ImageView) findViewById(R.id.actionbar_iv_left);
        addButton = (ImageView) findViewById(R.id.actionbar_iv_add);
        rightTitle = (TextView) findViewById(R.id.actionbar_tv_right);
        midTitle = (TextView) findViewById(R.id.actionbar_tv_mid);

        happenTimeView = (TextView) findViewById(R.id.detail_time_happen);
        happenTimeHint = (TextView) findViewById(R.id.detail_happen_time_hint);
        repeatView = (TextView) findViewById(R.id.repeat_reminde);
        remindContentView = (TextView) findViewById(R.id.detail_remind_content);

        timeZoneLayout = (LinearLayout) findViewById(R.id.detail_noti_time_zone);
        attContainer = (LinearLayout) findViewById(R.id.detail_att_container);
        imgContainer = (LinearLayout) findViewById(R.id.detail_img_container);
        allContentLayout = (LinearLayout) findViewById(R.id.detail_all_content);
        deleteButton = (Button) findViewById(R.id.remind_delete);
        doneButton = (Button) findViewById(R.id.set_done);

        // The shared action bar is adjusted for this screen: the right text is hidden and the add
        // icon becomes the share button.
        rightTitle.setVisibility(View.INVISIBLE);
        addButton.setVisibility(View.VISIBLE);
        addButton.setImageResource(R.mipmap.reminder_share_img);
        midTitle.setText(getResources().getString(R.string.remind_detail));

        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        allContentLayout.setOnClickListener(this);
        // Runs last, after imgContainer has been found, and depends on reminder having been set in
        // onCreate.
        loadImages();
    }

    /* 雙擊编辑*/
    public class DoubleTapListener implements View.OnTouchListener {

        /**
         * tapCount counts ACTION_DOWN events and returns to 0 after every second tap. The tap
         * times are milliseconds cast to int.
         */
        public int tapCount = 0;
        public int firstTapTime = 0;
        public int secondTapTime = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                tapCount = tapCount + 1;
                if (tapCount == 1) {
                    firstTapTime = (int) System.currentTimeMillis();
                } else if (tapCount == 2) {
                    secondTapTime = (int) System.currentTimeMillis();
                    // For example, a first tap at t and a second at t+800 open the editor for a
                    // reminder with isRead 0, while t+1200 does nothing. Either way all three
                    // counters then reset, so the next tap counts as a first one.
                    if (secondTapTime - firstTapTime < 1000) {//判断俩次点击的时间间隔（默认设置为１秒）
                        if (reminder.isRead == 0) {
                            Intent detailToEdit = new Intent(RemindDetailActivity.this, AddRemindActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("remind", reminder);
                            detailToEdit.putExtras(bundle);
                            detailToEdit.putExtra("fromFlag", 3); // 来自提醒详情
                            startActivity(detailToEdit);
                            finish();
                        }
                    }
                    tapCount = 0;
                    firstTapTime = 0;
                    secondTapTime = 0;
                }
            }
            // Returning true consumes every touch event given to this listener.
            return true;
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.actionbar_iv_left) {
            this.finish();
        } else if (id == R.id.remind_delete) {
            confirmDelete();
        } else if (id == R.id.set_done) { // 标记接收到的商专已完成
            ReminderManager manager = new ReminderManager(this);
            // 添加提醒
            if(reminder.getRemindTime() > 0){
                RemindBean remind = new RemindBean(0, System.currentTimeMillis(),
                        reminder.getHappenTime() + reminder.getRemindTime(),
                        reminder.getRemindTime(),
                        reminder.getRemindContent(),
                        0);
                manager.add(remind);
            }
            manager.updateStatus(reminder, 1);
            finish();
        } else if (id == R.id.actionbar_iv_add) {//分享提醒
            // Shares the whole RemindBean through AttachmentOpener, and the screen stays open.
            AttachmentOpener.getInstance().openReminder(this, reminder);
        } else if (id == R.id.detail_all_content) {
            // Editing is offered only while isRead is 0. finish removes this detail screen, so
            // leaving the editor does not come back to it.
            if(reminder.isRead == 0){
                Intent detailToEdit = new Intent(RemindDetailActivity.this, AddRemindActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("remind", reminder);
                detailToEdit.putExtras(bundle);
                detailToEdit.putExtra("fromFlag", 3); // 来自提醒详情
                startActivity(detailToEdit);
                finish();
            }
        }
    }

    /* 确认是否删除提醒 */
    public void confirmDelete(){
        // The reminder is deleted only from the positive button; the negative button just
        // dismisses the dialog.
        new AlertDialog.Builder(this).setTitle("提示").setMessage("真的要删除该提醒吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteRemind();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    // 删除提醒
    public void deleteRemind(){
        // Deletes the whole bean and closes; the list screen reloads in onResume and so drops the
        // deleted reminder.
        ReminderManager manager = new ReminderManager(this);
        manager.delete(reminder);
        finish();
    }
}
