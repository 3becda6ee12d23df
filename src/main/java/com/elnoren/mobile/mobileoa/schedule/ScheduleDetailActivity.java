/*
 * Shows one to-do entry for viewing and editing, or builds a new one, depending on the "typeFrom"
 * extra. Mode 0 loads a stored entry by id, 1 drafts an entry from a serialized attachment, -1
 * starts blank, and -2 prefills from a parcelable passed in. The remind, priority and label dialog
 * callbacks write into the shared scheduleInfo and refresh the matching text. saveSchedule then
 * copies the edit fields into scheduleInfo, updates or adds it through ScheduleManager, and
 * returns RESULT_OK. attContent and attachments hold the single attachment shown, and removing it
 * in the layout clears what gets saved.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.attachment.model.AttScheduleInfo;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.study.account.AccountManager;
import com.umeng.analytics.MobclickAgent;

import app.lifecycle.BaseActivity;
import app.lifecycle.statusbar.StatusBarConfig;
import app.web.toolbar.StatusBarHelper;
import app.base2.Codes;
import app.schedule2.LabelDialog;
import app.schedule2.PriorityDialog;
import app.schedule2.ScheduleRemindSettingDialog;
import app.schedule2.ScheduleDao;
import app.schedule2.ScheduleManager;
import app.schedule2.SchedulePlayer;
import app.schedule2.ScheduleTimeUtils;
import app.attachment.AttachmentOpener;
import app.attachment.AttachmentParser;
import app.forward.AttachmentFactory;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import json.gson.GsonProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 待办详情
 */
public class ScheduleDetailActivity extends BaseActivity implements
        View.OnClickListener,
        ScheduleRemindSettingDialog.OnRemindSettingListener, PriorityDialog.TokenResult, LabelDialog.OnLabelSelectedListener {

    /* View mode */
    public TextView titleView;
    /**
     * btnRight saves the entry and btnRight2 forwards it; both route through onClick.
     */
    public Button btnLeft, btnRight, btnRight2;
    /**
     * Shown only in mode 0; tapping it toggles the done state, saves the entry and closes the
     * screen.
     */
    public ImageView detailDoneIcon;
    public ScrollView scrollView;
    /* Dynamic layout control*/
    public RelativeLayout remindTimeZone, labelZone, priorityZone, noteZone;
    public ImageView priorityIcon,onekeyTypeIcon,imgIcon;
    public TextView remindTimeText, labelText, priorityText;
    public EditText titleEdit, contentEdit;

    /**
     * Becomes true once the remind dialog reports a choice. From then on saveSchedule skips
     * guessing a date from the title.
     */
    public boolean isRemindTimeSet;
    /**
     * Mirrors scheduleInfo's donestate and is kept in step by setDoneState.
     */
    public boolean isDone;
    /**
     * Serialized attachment, taken from the intent in mode 1 or from the stored entry by
     * fillScheduleData. It is set to "" when the user removes the attachment, and saveSchedule
     * writes it back into scheduleInfo.
     */
    public String attContent;
    public AttachmentViewLayout attachmentLayout;

    public ScheduleRemindSettingDialog remindTimeDialog;
    public LabelDialog labelDialog;
    public PriorityDialog priorityDialog;
    /**
     * Starts as an empty entry for modes 1 and -1. Mode 0 replaces it with the stored row, and
     * mode -2 replaces it with the parcelable when one is given.
     */
    public ScheduleInfo scheduleInfo = new ScheduleInfo();
    /**
     * Used to load the entry in onCreate and again in onBackPressed to reload it for comparison.
     */
    public int scheduleId;
    /**
     * The value -2 is also handled, meaning an entry passed in as the "cardInfo" parcelable.
     */
    public int typeFrom;   // 0=查看，1=一键生成为待办，-1=新增待办
    /**
     * Backs the attachment layout; onItemRemoved removes from it directly.
     */
    public List<Attachment> attachments = new ArrayList<>();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_oa_schedule_detail);
        StatusBarConfig statusBarConfig = StatusBarHelper.with(this);
        statusBarConfig.setDarkMode(false);
        // A missing extra defaults to 0, which opens view mode and looks up id 0.
        scheduleId = getIntent().getIntExtra("scheduleID", 0);
        typeFrom = getIntent().getIntExtra("typeFrom", 0);
        attContent = getIntent().getStringExtra("attContent");
        // Must run before the mode branches, because every branch writes to the views it binds.
        initViews();
        if (typeFrom == 0) {
            // May return null for an unknown id, in which case the screen closes without filling
            // the form.
            scheduleInfo = ScheduleDao.getInstance(this).getScheduleById(scheduleId);
            if (scheduleInfo == null) {
                finish();
                return;
            }
            // An unread entry whose time has already passed is marked read and saved immediately,
            // before the form is filled.
            if (scheduleInfo != null && scheduleInfo.getReadstate() == 0 && scheduleInfo.getHappentime() != 0 && scheduleInfo.getHappentime() < System.currentTimeMillis()) { // 时间到，变状态
                scheduleInfo.setReadstate(1);
                ScheduleManager.getInstance(ScheduleDetailActivity.this).updateSchedule(scheduleInfo);
            }
            fillScheduleData();
            // setDoneState also writes donestate back, so the icon, text colours and flag start
            // out consistent.
            detailDoneIcon.setVisibility(View.VISIBLE);
            setDoneState(scheduleInfo.getDonestate() == 1);
        } else if (typeFrom == 1) {
            // Mode 1: when attContent is empty, a toast is shown and the form stays blank.
            detailDoneIcon.setVisibility(View.GONE);
            if (!StringUtils3.isEmpty(attContent)) {
                onekeyTypeIcon.setVisibility(View.GONE);
                // When an attachment is present the left padding is narrower, to sit beside the
                // type icon.
                int dp15 = DisplayUtils.dp2px(ScheduleDetailActivity.this, 15f);
                int dp12 = DisplayUtils.dp2px(ScheduleDetailActivity.this, 12f);
                if (!StringUtils3.isEmpty(attContent)) {
                    titleEdit.setPadding(dp12, dp15, dp15, dp15);
                } else
                    titleEdit.setPadding(dp15, dp15, dp15, dp15);

                // If parsing returns null, onCreate stops here, leaving an empty title and no
                // attachment.
                Attachment att = AttachmentParser.parseAttachment(attContent);
                if (att == null) return;
                if (att.getAttachmentType() == 8) {
                    String title = att.getAtt_notice().getTitle();
                    if (att.getAtt_notice().getSourceType() == 1000) {
                        // The title becomes "【creator】 " followed by the notice title. When the
                        // notice has no title, a fixed word for its source type is used instead,
                        // and sourceType also picks the icon.
                        title = StringUtils3.isEmpty(title) ? "【" + att.getAtt_notice().getCreaterName() + "】 站内信函" : "【" + att.getAtt_notice().getCreaterName() + "】 " + title;
                        onekeyTypeIcon.setImageResource(R.drawable.schedule_onekey_type_zhannei);
                    } else if (att.getAtt_notice().getSourceType() == 4000) {
                        title = StringUtils3.isEmpty(title) ? "【" + att.getAtt_notice().getCreaterName() + "】 审批" : "【" + att.getAtt_notice().getCreaterName() + "】 " + title;
                        onekeyTypeIcon.setImageResource(R.drawable.schedule_onekey_type_shenpi);
                    } else {
                        title = StringUtils3.isEmpty(title) ? "【" + att.getAtt_notice().getCreaterName() + "】 通知" : "【" + att.getAtt_notice().getCreaterName() + "】 " + title;
                        onekeyTypeIcon.setImageResource(R.drawable.schedule_onekey_type_notice);
                    }
                    titleEdit.setText(title);
                    // For these types the title is already filled, so focus and the keyboard go to
                    // the content field.
                    contentEdit.requestFocus();
                    attachments.add(att);
                    initAttachmentView();
                    showKeyboard(contentEdit);
                } else if (att.getAttachmentType() == 42) { // parse message title
                    String title;

                    if (StringUtils3.isEmpty(att.getAtt_chat_message().getMessageContent())) {
                        title = "【" + att.getAtt_chat_message().getConversationName() + "】" + "聊天消息";
                    } else {
                        title = "【" + att.getAtt_chat_message().getConversationName() + "】" + att.getAtt_chat_message().getMessageContent();
                        title.trim();
                    }
                    // All whitespace is stripped, so a title like "【A B】hi there" becomes
                    // "【AB】hithere" before it is measured.
                    final String content = removeWhitespace(title);

                    // Delayed by 100 ms so that titleEdit has been laid out; before layout
                    // getWidth() returns 0.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The available width is the field width minus 20 dp. The title is cut
                            // only when its unpadded text would exceed this.
                            float length = titleEdit.getWidth() - DisplayUtils.dp2px(ScheduleDetailActivity.this, 20f);
                            float textSize = titleEdit.getTextSize();
                            if (measureTextWidth(content, textSize) < length) {
                                titleEdit.setText(content);
                                titleEdit.setSelection(content.length());
                            } else {
                                // Truncation starts at 15 chars, so the shortest result is 14
                                // chars plus "...". If no prefix overflows before the end of
                                // content, the full title is kept.
                                titleEdit.setText(content);
                                titleEdit.setSelection(content.length());
                                // Example: if content is 40 chars and the first 20 chars plus
                                // "..." are the first prefix wider than length, the field gets
                                // chars 0–18 followed by "...".
                                for (int i = 15; i < content.length(); i++) {
                                    if (measureTextWidth(content.substring(0, i) + "...", textSize) > length) {
                                        titleEdit.setText(content.substring(0, i - 1) + "...");
                                        titleEdit.setSelection((content.substring(0, i - 1) + "...").length());
                                        break;
                                    }
                                }
                            }
                        }
                    }, 100);
                    onekeyTypeIcon.setImageResource(R.drawable.schedule_onekey_type_xiaoxi);
                    // The content field receives the untrimmed message text, while the title gets
                    // the whitespace-stripped version.
                    contentEdit.setText(att.getAtt_chat_message().getMessageContent());
                    attachments.add(att);
                    // No keyboard is shown in this branch, unlike types 8 and 2.
                    initAttachmentView();
                } else if (att.getAttachmentType() == 2) { // parse Note title
                    String title = StringUtils3.isEmpty(att.getAtt_note().getTitle()) ? "【" + att.getAtt_note().getCreatorName() + "】 笔记" : "【" + att.getAtt_note().getCreatorName() + "】 " + att.getAtt_note().getTitle();
                    titleEdit.setText(title);
                    onekeyTypeIcon.setImageResource(R.drawable.schedule_onekey_type_note);
                    contentEdit.requestFocus();
                    attachments.add(att);
                    initAttachmentView();
                    showKeyboard(contentEdit);
                }
            } else {
                onekeyTypeIcon.setVisibility(View.GONE);
                ToastUtils2.showShort(this, "附件参数为空");
                return;
            }
        } else if (typeFrom == -1) {
            // Mode -1: focus goes to the title, and showKeyboard then opens the keyboard for that
            // focused field.
            detailDoneIcon.setVisibility(View.GONE);
            titleEdit.requestFocus();
            showKeyboard(contentEdit);
        }  else if (typeFrom == -2) {
            // Mode -2: if the parcelable is absent, scheduleInfo stays empty and the form stays
            // blank.
            detailDoneIcon.setVisibility(View.GONE);
            ScheduleInfo info = getIntent().getExtras().getParcelable("cardInfo");
            if (info != null) {
                scheduleInfo = info;
                fillScheduleData();
            }
        }
    }

    private void initAttachmentView() {
        // With nothing to show, the layout is hidden and no listeners are attached.
        if (attachments.isEmpty()) {
            attachmentLayout.setVisibility(View.GONE);
            return;
        }
        attachmentLayout.setShowTailView(false);
        attachmentLayout.setEditMode(true);
        attachmentLayout.setAttachmentList(attachments);
        attachmentLayout.setVisibility(View.VISIBLE);
        // Removing the attachment empties attContent, so the next save stores no attachment.
        attachmentLayout.setOnItemRemovedListener(new AttachmentViewLayout.OnItemRemovedListener() {
            @Override
            public void onItemRemoved(Attachment att) {
                attContent = "";
                attachments.remove(att);
            }
        });

        attachmentLayout.setOnItemClickListener(new AttachmentViewLayout.OnItemClickListener() {
            @Override
            public void onItemClick(boolean local, AttachmentView view) {
                Attachment attachment = view.getAttachment();
                int type = attachment.getAttachmentType();
                // Only types 2 and 8 react to a tap; clicks on any other type do nothing.
                switch (type) {
                    case 2: // 笔记
                        AttNote attNote = attachment.getAtt_note();
                        if (attNote != null) {
                            Intent intent = new Intent(ScheduleDetailActivity.this, ShowNoteActivity.class);
                            intent.putExtra(Codes.EXTRA_FROM, Codes.FROM_SCHEDULE);
                            intent.putExtra("notebookCid", attNote.getNoteBookCid());
                            intent.putExtra("notebookName", attNote.getNoteBookName());
                            intent.putExtra("noteId", attNote.getCid());
                            startActivity(intent);
                        }
                        break;
                    case 8: // 定义附件点击行为
                        AttachmentOpener.openAttachment(ScheduleDetailActivity.this, attachment);
                        break;
                }
            }
        });
    }

    public void fillScheduleData() {
        contentEdit .setText(scheduleInfo.getContent());
        titleEdit.setText(scheduleInfo.getTitle());
        // Puts the caret after the title text.
        titleEdit.setSelection(scheduleInfo.getTitle().length());
        titleEdit.requestFocus();

        // A happentime of 0 means no time is set.
        remindTimeText.setText(scheduleInfo.getHappentime() == 0 ? getResources().getString(R.string.schedule_unset) : ScheduleTimeUtils.formatTime(ScheduleDetailActivity.this, scheduleInfo.getHappentime()));
        // Priority 2 shows high, 1 shows medium, and anything else shows low. onPrioritySelected
        // uses the same text, colours and icons.
        if (scheduleInfo.getPrioritynew() == 2) {
            priorityText.setText("高");
            priorityText.setTextColor(Color.parseColor("#ff3b30"));
            priorityIcon.setImageResource(R.drawable.schedule_edit_priority_high);
        } else if (scheduleInfo.getPrioritynew() == 1) {
            priorityText.setText("中");
            priorityText.setTextColor(Color.parseColor("#ff8d30"));
            priorityIcon.setImageResource(R.drawable.schedule_edit_priority_mid);
        } else {
            priorityText.setText("低");
            priorityText.setTextColor(Color.parseColor("#0099ff"));
            priorityIcon.setImageResource(R.drawable.schedule_edit_priority_no);
        }


        if (!StringUtils3.isEmpty(scheduleInfo.getLable())) {
            labelText.setText(scheduleInfo.getLable());
        } else {
            labelText.setText("未设置");
        }
        // Overwrites the attachment reference with the entry's own, which in mode -2 comes from
        // the parcelable.
        attContent = scheduleInfo.getAttContent();
        int dp15 = DisplayUtils.dp2px(this, 15f);
        int dp12 = DisplayUtils.dp2px(this, 12f);
        if (!StringUtils3.isEmpty(attContent)) {
            titleEdit.setPadding(dp12, dp15, dp15, dp15);
        } else
            titleEdit.setPadding(dp15, dp15, dp15, dp15);

        // The type icon is never shown for an entry being filled from stored data.
        onekeyTypeIcon.setVisibility(View.GONE);
        // Only attachment types 8, 42 and 2 are added. For any other parsed type,
        // initAttachmentView is not called here.
        if (!StringUtils3.isEmpty(attContent)) {
            Attachment att = AttachmentParser.parseAttachment(attContent);
            if (att == null) return;
            if (att.getAttachmentType() == 8) {
                attachments.add(att);
                initAttachmentView();
            } else if (att.getAttachmentType() == 42) {
                attachments.add(att);
                initAttachmentView();
            } else if (att.getAttachmentType() == 2) {
                attachments.add(att);
                initAttachmentView();
            }
        }
    }

    public void initViews() {
        titleEdit = findViewById(R.id.schedule_detail_title);
        contentEdit = findViewById(R.id.schedule_detail_content);
        titleView = findViewById(R.id.tvTitle);
        btnLeft = findViewById(R.id.btnLeft);
        btnRight = findViewById(R.id.btnRight);
        btnRight2 = findViewById(R.id.btnRight2);
        detailDoneIcon = findViewById(R.id.detail_done_icon);
        // The forward button is hidden here, though its click handler is still set.
        btnRight2.setVisibility(View.GONE);
        btnRight2.setOnClickListener(this);
        btnRight2.setBackgroundResource(R.drawable.iv_zhuanfa);
        remindTimeZone = findViewById(R.id.schedule_detail_set_remindtime);
        priorityZone = findViewById(R.id.schedule_detail_set_priority);
        remindTimeText = findViewById(R.id.schedule_detail_remind_time);
        labelText = findViewById(R.id.schedule_detail_label);
        priorityIcon = findViewById(R.id.schedule_detail_priority);
        attachmentLayout = findViewById(R.id.schedule_add_attachment);
        labelZone = findViewById(R.id.detail_label_zone);
        onekeyTypeIcon = findViewById(R.id.schedule_detail_onekey_type);
        noteZone = findViewById(R.id.beizhu_zone);
        priorityText = findViewById(R.id.schedule_detail_priority_category);
        scrollView = findViewById(R.id.schedule_detail_sv);
        imgIcon = findViewById(R.id.schedule_detail_img_icon);

        titleView.setText(R.string.schedule_detail_title);

        btnRight.setText(R.string.schedule_text_confirm);
        btnRight.setTextColor(Color.parseColor("#0099FF"));

        btnLeft.setVisibility(View.VISIBLE);
        btnRight.setVisibility(View.VISIBLE);

        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        remindTimeZone.setOnClickListener(this);
        labelZone.setOnClickListener(this);
        priorityZone.setOnClickListener(this);
        priorityIcon.setOnClickListener(this);
        detailDoneIcon.setOnClickListener(this);
        imgIcon.setOnClickListener(this);
        // Tapping the note area makes the content field focusable, focuses it and opens the
        // keyboard.
        noteZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentEdit.setFocusable(true);
                contentEdit.setFocusableInTouchMode(true);
                contentEdit.requestFocus();
                showKeyboard(contentEdit);
            }
        });

    }

    public void saveSchedule() {
        // A blank or all-whitespace title aborts the save with a toast; nothing is written and the
        // screen stays open.
        if (StringUtils3.isEmpty(titleEdit.getText().toString().trim())) {
            ToastUtils2.showShort(this, getResources().getString(R.string.schedule_title_empty_tip));
            return;
        }

        // The label name is resolved to a stored label id for the current account. If no label
        // with that name exists, the existing lableId is kept.
        if (!StringUtils3.isEmpty(scheduleInfo.getLable())) {
            ScheduleLabelInfo scheduleLabel = ScheduleDao.getInstance(this).getLabelByName(scheduleInfo.getLable(), AccountManager.getInstance().getAccount().getUid());
            if (scheduleLabel != null) scheduleInfo.setLableId(scheduleLabel.getSid());
        }
        /* 修改创建日期 */
        if (typeFrom != 0) {
            // Every mode except viewing stamps a new creation time.
            scheduleInfo.setCreattime(System.currentTimeMillis());
        }

        /* 自动识别日期 */
        if(!isRemindTimeSet && scheduleInfo.getHappentime() == 0 && typeFrom == 0){
            if(!StringUtils3.isEqual(titleEdit.getText().toString().trim(),scheduleInfo.getTitle())){
                try{
                    long helpTimeCheck = ScheduleTimeUtils.parseTime(titleEdit.getText().toString().trim());
                    scheduleInfo.setHappentime(helpTimeCheck);
                }catch (Exception e) {
                    scheduleInfo.setHappentime(0);
                }
            }
        }

        // Title and content are stored trimmed. Modes -1 and -2 below overwrite them again with
        // the untrimmed text.
        scheduleInfo.setTitle(titleEdit.getText().toString().trim());
        scheduleInfo.setContent(contentEdit.getText().toString().trim());
        scheduleInfo.setAttContent(attContent);
        // Mode 0 updates the existing row; the other modes add a new one under the current
        // account.
        if (typeFrom == 0) {
            ScheduleManager.getInstance(this).updateSchedule(scheduleInfo);
        } else if (typeFrom == 1) {
            MobclickAgent.onEvent(getApplicationContext(),"addTODO");
            scheduleInfo.setAccount(AccountManager.getInstance().getAccount().getUid());
            ScheduleManager.getInstance(this).addSchedule(this,scheduleInfo);
            ToastUtils2.showShort(ScheduleDetailActivity.this, getResources().getString(R.string.schedule_add_success));
        } else if (typeFrom == -1) {
            MobclickAgent.onEvent(getApplicationContext(),"addTODO");
            scheduleInfo.setTitle(titleEdit.getText().toString());
            scheduleInfo.setContent(contentEdit.getText().toString());
            scheduleInfo.setAccount(AccountManager.getInstance().getAccount().getUid());
            scheduleInfo.setAttContent(attContent);
            ScheduleManager.getInstance(this).addSchedule(this,scheduleInfo);
            ToastUtils2.showShort(ScheduleDetailActivity.this, getResources().getString(R.string.schedule_add_success));
        } else if (typeFrom == -2) {
            MobclickAgent.onEvent(getApplicationContext(),"addTODO");
            int lid = 0;
            // When the card carries a label id, a new label row is created from its name and the
            // returned id is used. Otherwise lid stays 0, replacing any id set earlier in this
            // method.
            if(scheduleInfo.lableId != 0){//有标签
                ScheduleLabelInfo labelInfo = new ScheduleLabelInfo(scheduleInfo.getLable());
                labelInfo.setCreattime(System.currentTimeMillis());
                lid = ScheduleDao.getInstance(this).insertLabel(labelInfo);
            }
            scheduleInfo.setTitle(titleEdit.getText().toString());
            scheduleInfo.setContent(contentEdit.getText().toString());
            scheduleInfo.setAccount(AccountManager.getInstance().getAccount().getUid());
            scheduleInfo.setAttContent(attContent);
            scheduleInfo.setLableId(lid);
            ScheduleManager.getInstance(this).addSchedule(this,scheduleInfo);
            ToastUtils2.showShort(ScheduleDetailActivity.this, getResources().getString(R.string.schedule_add_success));
        }
        // Every successful save returns FORWARD_SCHEDULE_STATE true; a confirmed back press in
        // modes other than 0 returns false.
        Intent intent = new Intent();
        intent.putExtra("FORWARD_SCHEDULE_STATE", true);
        setResult(RESULT_OK,intent);
        finish();
    }

    public void forwardSchedule() {
        // Converts to AttScheduleInfo by a Gson round trip, so only fields whose JSON names match
        // are carried over.
        AttScheduleInfo att_scheduleInfo = GsonProvider.fromJson(GsonProvider.toJson(scheduleInfo), AttScheduleInfo.class);
        Attachment attachment = new Attachment();
        attachment.setAtt_schedule(att_scheduleInfo);

        SourceData sourceData = new SourceData();
        sourceData.setChatAttachment(attachment);
        // The same type code is set on the attachment, on the source data and in the forward call.
        attachment.setAttachmentType(45);
        sourceData.setSourceType(45);

        AttachmentFactory.forward(this, sourceData, 45);
    }

    @Override
    public void onRemindSet(long dateTime, boolean present, long remindTime) {
        // Both branches store dateTime; 0 clears the time and shows the unset text.
        isRemindTimeSet = true;
        if (dateTime != 0) {
            scheduleInfo.setHappentime(dateTime);
            remindTimeText.setText(ScheduleTimeUtils.formatTime(ScheduleDetailActivity.this, dateTime));
        } else {
            scheduleInfo.setHappentime(dateTime);
            remindTimeText.setText(getResources().getString(R.string.schedule_unset));
        }
        scheduleInfo.setRemindtime(remindTime);
        scheduleInfo.setRemindState(present ? 1 : 0);
        // Resetting readstate to 0 lets onCreate mark the entry read again once the new time has
        // passed.
        scheduleInfo.setReadstate(0);
    }

    /**
     * Changes only the in-memory entry and the views; callers must persist it themselves.
     */
    public void setDoneState(boolean isDone) {
        this.isDone = isDone;
        // Done entries show grey text and open entries black; the icon switches between grey and
        // blue.
        titleEdit.setTextColor(isDone ? Color.parseColor("#999999") : Color.parseColor("#000000"));
        contentEdit.setTextColor(isDone ? Color.parseColor("#999999") : Color.parseColor("#000000"));
        detailDoneIcon.setImageResource(isDone ? R.drawable.detail_done_icon_grey : R.drawable.detail_done_icon_blue);
        scheduleInfo.setDonestate(isDone ? 1 : 0);
    }

    @Override
    public void onPrioritySelected(int priority) {
        // Both priority fields get the same value. 0 means low, 1 medium, and any other value
        // high.
        scheduleInfo.setPriority(priority);
        scheduleInfo.setPrioritynew(priority);
        scheduleInfo.setPriorityname(priority == 0 ? "低" : priority == 1 ? "中" : "高");
        priorityText.setTextColor(Color.parseColor(priority == 0 ? "#0099ff" : priority == 1 ? "#ff8d30" : "#ff3b30"));
        priorityText.setText(priority == 0 ? "低" : priority == 1 ? "中" : "高");
        priorityIcon.setImageResource(priority == 0 ? R.drawable.schedule_edit_priority_no : priority == 1 ? R.drawable.schedule_edit_priority_mid : R.drawable.schedule_edit_priority_high);
    }

    @Override
    public void onBackPressed() {
        // Mode 0: the current text is written into scheduleInfo, then compared with a fresh copy
        // from the database. If the row is gone or the copies match, the screen closes without a
        // prompt and without setting a result.
        if (typeFrom == 0) {
            scheduleInfo.setTitle(titleEdit.getText().toString().trim());
            scheduleInfo.setContent(contentEdit.getText().toString().trim());
            ScheduleInfo scheduleInfoForJudge = ScheduleDao.getInstance(this).getScheduleById(scheduleId);
            // Equality is judged by toString(), so only fields included in ScheduleInfo's string
            // form count as changes.
            if (scheduleInfoForJudge == null || isSameSchedule(scheduleInfoForJudge, scheduleInfo)) {
                finish();
            } else {
                CustomerDialog dialog = new CustomerDialog(this);
                dialog.setMessageRes(R.string.schedule_cancle_dialog_tip_1);
                dialog.setCancelable(false);
                dialog.setCancelButton(R.string.schedule_cancle_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.setConfirmButton(R.string.schedule_text_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        dialog.dismiss();
                    }
                }).show();
            }
        } else {
            // Every other mode asks before leaving; confirming returns FORWARD_SCHEDULE_STATE
            // false.
            CustomerDialog dialog = new CustomerDialog(this);
            dialog.setMessageRes(R.string.schedule_cancle_dialog_tip_1);
            dialog.setCancelable(false);
            dialog.setCancelButton(R.string.schedule_cancle_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setConfirmButton(R.string.schedule_text_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.putExtra("FORWARD_SCHEDULE_STATE", false);
                    setResult(RESULT_OK,intent);
                    finish();
                    dialog.dismiss();
                }
            }).show();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnLeft) {
            onBackPressed();
        } else if (id == R.id.btnRight) {
            saveSchedule();
        } else if (id == R.id.schedule_detail_set_remindtime) {
            // The remind dialog is built once with scheduleInfo and reused on later taps.
            if(remindTimeDialog != null){
                remindTimeDialog.show();
                return;
            }
            remindTimeDialog = new ScheduleRemindSettingDialog(this, scheduleInfo);
            remindTimeDialog.setListener(this);
            remindTimeDialog.show();
        } else if (id == R.id.detail_label_zone) {
            // The label dialog is rebuilt on each tap so it starts from the current label id and
            // name.
            labelDialog = new LabelDialog(this);
            labelDialog.setSelectedLabelId(scheduleInfo.getLableId());
            if (StringUtils3.isEmpty(scheduleInfo.getLable()))
                labelDialog.setSelectedLabel("");
            else
                labelDialog.setSelectedLabel(scheduleInfo.getLable());
            labelDialog.setOnLabelSelectedListener(this);
            labelDialog.show();
        } else if (id == R.id.schedule_detail_set_priority) {
            if(priorityDialog != null){
                priorityDialog.show();
            }else{
                priorityDialog = new PriorityDialog(this);
                priorityDialog.setListener(this);
                priorityDialog.show();
            }
            // Runs after show() in both branches, so a reused dialog also reflects the current
            // priority.
            priorityDialog.setPriority(scheduleInfo.getPriority());
        } else if (id == R.id.btnRight2) {
            forwardSchedule();
        } else if (id == R.id.detail_done_icon) {
            // Toggling done resets the creation time and the order position to 0, saves the entry,
            // plays a sound and closes without setting a result.
            scheduleInfo.setCreattime(System.currentTimeMillis());
            scheduleInfo.setOrderposition(0);
            setDoneState(!isDone);
            ScheduleManager.getInstance(this).updateSchedule(scheduleInfo);
            SchedulePlayer.playDoneSound(this);
            finish();
        }
    }

    @Override
    public void onLabelSelected(int scheduleLabelId, String mLabelStr) {
        // An empty name is stored as given and shown as the unset text.
        scheduleInfo.setLableId(scheduleLabelId);
        scheduleInfo.setLable(mLabelStr);
        if (StringUtils3.isEmpty(mLabelStr))
            labelText.setText("未设置");
        else
            labelText.setText(mLabelStr);
    }

    public void showKeyboard(final EditText editText) {
        // Runs 300 ms later, so it acts on whichever view has focus at that moment rather than at
        // call time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Shows the keyboard for the currently focused view, leaving it open if it is
                // already up. The editText argument is unused.
                View focused = getCurrentFocus();
                if (focused != null) {
                    manager.showSoftInput(focused, 0);
                }
            }
        }, 300);
    }

    public String removeWhitespace(String content) {
        // The \s* alternative also matches empty strings; replacing with "" still removes every
        // whitespace run. For example, "a b\tc" becomes "abc".
        final String REGEX = "\\s*|\t|\r|\n";
        if (content != null) {
            Pattern p = Pattern.compile(REGEX);
            Matcher m = p.matcher(content);
            String after = m.replaceAll("");// 正则替换
            return after;
        } else {
            // A null input returns an empty string rather than null.
            return "";
        }
    }

    public boolean isSameSchedule(ScheduleInfo a, ScheduleInfo b) {
        return StringUtils3.isEqual(a.toString(), b.toString());
    }

    public float measureTextWidth(String text, float textSize) {
        // Uses a fresh paint with only the size set, so the EditText's typeface and other paint
        // settings are not applied to the measurement.
        TextPaint paint = new TextPaint();
        paint.setTextSize(textSize);
        return paint.measureText(text);
    }
}
