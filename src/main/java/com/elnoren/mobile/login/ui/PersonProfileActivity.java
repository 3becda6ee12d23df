/*
 * Hosts a PersonProfileFragment in the container layout, passing it the launching intent's extras
 * as arguments; pressing back always returns RESULT_OK.
 */
package com.elnoren.mobile.login.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.elnoren.mobile.R;

import app.lifecycle.BaseActivity;
import app.user.detail.PersonProfileFragment;

/**
 * 个人档案
 */
public class PersonProfileActivity extends BaseActivity {

    public PersonProfileFragment profileFragment;

    @Override
    public void onBackPressed() {
        // Finishes directly without calling super, so the caller receives RESULT_OK on every back
        // press.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        FragmentManager manager = getSupportFragmentManager();
        Bundle bundle = getIntent().getExtras();
        // After recreation the restored fragment is found here, and the field then keeps pointing
        // at that instance.
        profileFragment = (PersonProfileFragment) manager.findFragmentById(R.id.container);
        if (profileFragment != null) {
            return;
        }
        profileFragment = new PersonProfileFragment();
        profileFragment.setArguments(bundle);
        // Adds the fragment only when none was restored into the container.
        manager.beginTransaction().add(R.id.container, profileFragment).commit();
    }
}
