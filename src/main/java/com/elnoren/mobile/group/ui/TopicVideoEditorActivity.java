/*
 * Hosts a GroupReplyFragment over a tappable background as a reply editor, with no open or close
 * animation. The fragment reports that it is done through onReplyResult, and the activity then
 * removes it and closes itself.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;

import com.elnoren.mobile.R;

import app.lifecycle.BaseActivity;
import app.web.toolbar.StatusBarHelper;
import app.net.http2.StatusBarUtil;
import topic.body.GroupReplyFragment;
import topic.body.ReplyEditor;

public class TopicVideoEditorActivity extends BaseActivity implements ReplyEditor.ReplyCallback {

    public GroupReplyFragment editorFragment;
    public View replyBg;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The "args" bundle both picks the keyboard mode here and becomes the fragment's
        // arguments. An inputType of 1 starts with the keyboard hidden and any other value shows
        // it; both modes resize the window for the keyboard.
        Bundle bundle = getIntent().getBundleExtra("args");
        int inputType = bundle.getInt("inputType");
        if (inputType == 1) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_video_editor);
        StatusBarHelper.of(this).setEnabled(false);

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // After a recreation the fragment manager already holds the editor in flContainer, so a
        // new one is added only when none is found, and the callback is set on either one.
        editorFragment = (GroupReplyFragment) supportFragmentManager.findFragmentById(R.id.flContainer);
        if (editorFragment == null) {
            editorFragment = GroupReplyFragment.newInstance(bundle);
            supportFragmentManager.beginTransaction()
                    .add(R.id.flContainer, editorFragment)
                    .commit();
        }

        if (editorFragment != null) {
            editorFragment.setCallback(this);
        }

        replyBg = findViewById(R.id.reply_bg);
        replyBg.setVisibility(View.VISIBLE);
        // Tapping outside the editor hands a back press to the fragment and hides the background.
        replyBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editorFragment != null) {
                    editorFragment.onBackPressed();
                }
                if (replyBg != null) {
                    replyBg.setVisibility(View.GONE);
                }
            }
        });
        StatusBarUtil.setStatusBarColor(getWindow(), ContextCompat.getColor(this, R.color.night_float_color), false);
    }

    @Override
    public void onReplyResult(Bundle args) {
        if (editorFragment != null) {
            // commitAllowingStateLoss lets the removal go through even after the activity state is
            // saved. Clearing the field makes a later background tap skip the fragment.
            getSupportFragmentManager().beginTransaction().remove(editorFragment).commitAllowingStateLoss();
        }
        editorFragment = null;
        if (replyBg != null) {
            replyBg.setVisibility(View.GONE);
        }

        // With the fragment removed, this back press closes the activity through finish() with no
        // transition.
        onBackPressed();
    }

    @Override
    public void setProgressVisibility(int i) {

    }
}
