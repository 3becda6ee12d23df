/*
 * Lets the user switch the notice reply mode between "1" (reply) and "0" (comment), then returns
 * the chosen mode as the activity result. onCreate reads the current mode from the intent and
 * shows a mark icon on the matching row. Tapping the other row switches the mode, and leaving the
 * screen by back or tvBack always returns RESULT_OK with the current mode.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.widget.ToastUtils2;
import app.lifecycle.BaseActivity;
import app.web.toolbar.StatusBarHelper;

public class NoticeReplyModeActivity extends BaseActivity implements View.OnClickListener {

    public ImageView replyIcon;
    public ImageView commentIcon;
    public String replyMode = "0";     // 0-评论; 1-回复;

    /**
     * Must run before setReplyMode, because that method writes to replyIcon and commentIcon.
     */
    private void initViews() {
        TextView tvBack = findViewById(R.id.tvBack);
        TextView tvFinish = findViewById(R.id.tvFinish);
        View rlReply = findViewById(R.id.rl_reply);
        View rlComment = findViewById(R.id.rl_comment);
        replyIcon = findViewById(R.id.iv_reply);
        commentIcon = findViewById(R.id.iv_comment);

        tvBack.setOnClickListener(this);
        tvFinish.setOnClickListener(this);
        rlReply.setOnClickListener(this);
        rlComment.setOnClickListener(this);

        // tvFinish is hidden, so back and tvBack are the ways to leave the screen and return the
        // mode.
        tvFinish.setVisibility(View.GONE);
    }

    /**
     * Resource id 0 clears the icon, so only the selected row shows the mark.
     */
    private void setReplyMode(boolean isReplyMode) {
        replyIcon.setImageResource(isReplyMode ? R.drawable.ic_notice_reply_mode : 0 );
        commentIcon.setImageResource(isReplyMode ? 0 : R.drawable.ic_notice_reply_mode);
        replyMode = isReplyMode ? "1" : "0";
    }

    @Override
    public void onBackPressed() {
        // The mode goes back as RESULT_OK even when it was not changed.
        Intent intent = new Intent();
        intent.putExtra("replyMode", replyMode);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_reply) {
            // The toast appears only when the mode actually changes; tapping the row that is
            // already selected does nothing.
            if ("0".equals(replyMode)) {
                setReplyMode(true);
                ToastUtils2.showToast(this, R.string.notice_letter_mode_success);
            }
        } else if (id == R.id.rl_comment) {
            if ("1".equals(replyMode)) {
                setReplyMode(false);
                ToastUtils2.showToast(this, R.string.notice_letter_mode_success);
            }
        } else if (id == R.id.tvBack || id == R.id.tvFinish) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.from(this).setLightMode(false);
        setContentView(R.layout.activity_notice_reply_mode);

        initViews();
        // If the extra is missing, replyMode is null for a moment. "1".equals(null) is false, so
        // setReplyMode(false) sets it to "0" (comment).
        replyMode = getIntent().getStringExtra("replyMode");
        setReplyMode("1".equals(replyMode));
    }
}
