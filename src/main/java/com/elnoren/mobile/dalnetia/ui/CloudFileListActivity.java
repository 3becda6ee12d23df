package com.elnoren.mobile.dalnetia.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.mobile.R;

import app.file.picker.CloudFolderPickerFragment;
import app.lifecycle.BaseActivity;

/**
 * Lists a folder of the cloud disk (an unpacked archive or a shared folder): hosts the cloud folder picker with the intent's
 * extras (the folder, the disk type...);
 * the back key first goes up a folder.
 */
public class CloudFileListActivity extends BaseActivity {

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
