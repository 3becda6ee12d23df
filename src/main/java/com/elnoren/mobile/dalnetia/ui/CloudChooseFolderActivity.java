package com.elnoren.mobile.dalnetia.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.mobile.R;

import app.file.picker.CloudFolderPickerFragment;
import app.lifecycle.BaseActivity;

/**
 * Chooses a folder (or file) of the cloud disk: hosts the cloud folder picker with the intent's
 * extras (mode, the files to move, the disk type...). The picker hands the choice back itself;
 * the back key first goes up a folder.
 */
public class CloudChooseFolderActivity extends BaseActivity {

    public CloudFolderPickerFragment fragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            fragment = CloudFolderPickerFragment.newInstance(args);
            getSupportFragmentManager().beginTransaction().add(R.id.flContainer, fragment).commit();
        } else {
            fragment = (CloudFolderPickerFragment) getSupportFragmentManager().findFragmentById(R.id.flContainer);
        }
    }

    @Override
    public void onBackPressed() {
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
