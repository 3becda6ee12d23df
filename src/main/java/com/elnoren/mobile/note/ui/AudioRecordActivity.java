package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.attachment.Attachment;

import app.core.editor.record.VoiceRecordFragment;

/**
 * Records a voice message (extras "from", "audioType", "record_uuid", "needSyncUpload" go to the
 * recorder). A recording uploaded to the cloud disk (from 1) comes back as "resultData", set by
 * the recorder itself; any other comes back as the extra "attachment", both with RESULT_OK.
 * The recorder is the whole screen: refused the overlay with nothing recorded, it closes.
 */
public class AudioRecordActivity extends FragmentContainerActivity implements VoiceRecordFragment.RecordCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", VoiceRecordFragment.class.getName());
        super.onCreate(savedInstanceState);
        if (contentFragment instanceof VoiceRecordFragment) {
            ((VoiceRecordFragment) contentFragment).setCallback(this);
        }
    }

    @Override
    public void onAttachmentReady(Attachment attachment) {
        Intent data = new Intent();
        data.putExtra("attachment", attachment);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onOverlayGranted(boolean finish) {
        if (finish) {
            finish();
        }
    }

    @Override
    public void onRecordRestart() {
    }

    @Override
    public void onRecordContinue() {
    }

    @Override
    public void onRecordConfirm() {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onRecordError() {
    }

    @Override
    public void onRecordStopped() {
    }

    @Override
    public void onRecordStart() {
    }

    @Override
    public void onUploadStart() {
    }

    @Override
    public void onUploadStart2() {
    }
}
