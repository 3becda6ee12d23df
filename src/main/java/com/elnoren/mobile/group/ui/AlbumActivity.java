package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;

import app.base.BaseActivity2;
import topic.body.CameraAlbumFragment;

/**
 * The photo album picker: holds a CameraAlbumFragment that gets the caller's extras (the images
 * already chosen, how many may be chosen, media type, crop) and answers the caller itself with the
 * chosen images or the cropped image.
 */
public class AlbumActivity extends BaseActivity2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        if (savedInstanceState == null) {
            Fragment fragment = CameraAlbumFragment.newInstance();
            fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.flContainer, fragment)
                    .commit();
        }
    }
}
