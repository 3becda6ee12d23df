package com.elnoren.mobile.misavio.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;

import app.lifecycle.BaseActivity;
import app.web.toolbar.StatusBarHelper;
import app.main.core.lifecycle.helper.AddedChecker;
import app.chat.course.viewer.PersonalMissionFragment;

/**
 * 个人活动库
 */
public class PersonalMissionLibrary extends BaseActivity {
    public PersonalMissionFragment libraryFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        Bundle bundle = getIntent().getExtras();
        // The checker reports whether the fragment can still navigate back inside itself. It is
        // passed to the status bar helper alongside onBackPressed.
        StatusBarHelper.get(this).addChecker(backHandler);
        libraryFragment = (PersonalMissionFragment) getSupportFragmentManager().findFragmentById(R.id.flContainer);
        if (libraryFragment != null) {
            return;
        }
        libraryFragment = new PersonalMissionFragment();
        if(bundle != null) {
            // The fragment receives the activity extras unchanged when they exist.
            libraryFragment.setArguments(bundle);
        }
        getSupportFragmentManager().beginTransaction().add(R.id.flContainer, libraryFragment).commit();
    }

    @Override
    public void onBackPressed() {
        if(libraryFragment.canGoBack()) {
            libraryFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    public AddedChecker backHandler = new AddedChecker() {
        @Override
        public boolean check() {
            return libraryFragment.canGoBack();
        }
    };
}
