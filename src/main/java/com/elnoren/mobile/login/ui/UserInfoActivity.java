/*
 * Hosts a UserDetailFragment in a container, passing the launching intent's extras ("uid" and,
 * from two of the four launchers, "puid") as its arguments. Back press returns RESULT_OK, carrying
 * the fragment's result intent when it builds one.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.elnoren.mobile.R;

import app.lifecycle.BaseActivity;
import app.user.detail.UserDetailFragment;

public class UserInfoActivity extends BaseActivity {
    public UserDetailFragment infoFragment;

    public static void startUserInfo(Context context, String uid) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    public static void startUserInfoWithPuid(Context context, String uid, String puid) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("puid", puid);
        context.startActivity(intent);
    }

    /**
     * The for-result launchers let the caller read, in onActivityResult, whatever intent the
     * fragment builds on back press.
     */
    public static void startUserInfoForResult(Activity activity, String uid, String puid, int requestCode) {
        Intent intent = new Intent(activity, UserInfoActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("puid", puid);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startUserInfoForResult(Activity activity, String uid, int requestCode) {
        Intent intent = new Intent(activity, UserInfoActivity.class);
        intent.putExtra("uid", uid);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {
        // infoFragment is set in onCreate; after a recreate it is the fragment the manager
        // restored.
        Intent intent = infoFragment.buildResultIntent();
        // A null intent still finishes with RESULT_OK, just without extras.
        if (intent == null) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        FragmentManager fm = getSupportFragmentManager();
        Bundle args = getIntent().getExtras();
        // On a recreate the fragment manager has already restored the fragment into the container,
        // so it is looked up instead of created.
        if (savedInstanceState != null) {
            infoFragment = (UserDetailFragment) fm.findFragmentById(R.id.container);
        }
        if (infoFragment == null) {
            infoFragment = new UserDetailFragment();
            // The launcher's extras become the fragment's arguments unchanged.
            infoFragment.setArguments(args);
            // Added only when no fragment was restored from a saved state.
            fm.beginTransaction().add(R.id.container, infoFragment).commit();
        }
    }
}
