/*
 * Builds one check box per reminder channel from the given NoticeRemindInfo, where a field value
 * of 1 means checked. Pressing done writes each box back as 1 or 0 into the same object and
 * returns it under "noticeRemindInfo" with code 101. Leaving any other way sets no result, so a
 * caller that acts only on 101 sees no change.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;

/**
 * Chooses how the readers who have not read a notice yet are reminded (email, SMS, voice call,
 * app, WeChat): the "noticeRemindInfo" given is edited and handed back with result code 101 when
 * done; back leaves it unchanged.
 */
public class NoticeUnreadRemindActivity extends Activity {

    /**
     * A custom result code, distinct from RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int RESULT_REMIND_SET = 101;

    private NoticeRemindInfo remindInfo;
    private CheckBox emailBox;
    private CheckBox smsBox;
    private CheckBox voiceBox;
    private CheckBox appBox;
    private CheckBox wxBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remindInfo = getIntent().getParcelableExtra("noticeRemindInfo");
        // Without the extra a fresh NoticeRemindInfo is used, so the boxes start from its default
        // field values.
        if (remindInfo == null) {
            remindInfo = new NoticeRemindInfo();
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(R.string.notice_unread_remind_title);
        root.addView(title);
        emailBox = addBox(root, R.string.notice_unread_remind_email, remindInfo.getSend_msg_email());
        smsBox = addBox(root, R.string.notice_unread_remind_sms, remindInfo.getSend_msg_sms());
        voiceBox = addBox(root, R.string.notice_unread_remind_voice, remindInfo.getSend_msg_voice());
        appBox = addBox(root, R.string.notice_unread_remind_app, remindInfo.getSend_msg_app());
        wxBox = addBox(root, R.string.notice_unread_remind_wx, remindInfo.getSend_msg_wx());
        Button done = new Button(this);
        done.setId(R.id.btn_confirm);
        done.setText(R.string.notice_unread_remind_done);
        done.setOnClickListener(v -> {
            // All five channels are written, so any channel left unchecked is stored as 0 whatever
            // it held before.
            remindInfo.setSend_msg_email(emailBox.isChecked() ? 1 : 0);
            remindInfo.setSend_msg_sms(smsBox.isChecked() ? 1 : 0);
            remindInfo.setSend_msg_voice(voiceBox.isChecked() ? 1 : 0);
            remindInfo.setSend_msg_app(appBox.isChecked() ? 1 : 0);
            remindInfo.setSend_msg_wx(wxBox.isChecked() ? 1 : 0);
            Intent data = new Intent();
            data.putExtra("noticeRemindInfo", remindInfo);
            setResult(RESULT_REMIND_SET, data);
            finish();
        });
        root.addView(done);
        setContentView(root);
    }

    private CheckBox addBox(LinearLayout root, int label, int checked) {
        CheckBox box = new CheckBox(this);
        box.setText(label);
        // Only exactly 1 checks the box; e.g. a stored 2 shows unchecked and is saved back as 0
        // when done is pressed.
        box.setChecked(checked == 1);
        root.addView(box);
        return box;
    }
}
