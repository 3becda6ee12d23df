package com.elnoren.mobile.player.attachment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;

import app.base.BaseActivity2;
import app.player.media.attachment.AttachmentVideoFragment;

/**
 * Plays a video attachment (the "videoAttachment" extra): holds an AttachmentVideoFragment that
 * gets the caller's extras and finishes the screen when there is no attachment.
 */
public class AttachmentVideoActivity extends BaseActivity2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        if (savedInstanceState == null) {
            Fragment fragment = new AttachmentVideoFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.flContainer, fragment)
                    .commit();
        }
    }
}
