package com.elnoren.mobile.webapp.ui;

import android.app.Activity;
import android.os.Bundle;

import com.elnoren.mobile.app.AppInfo;

import app.course.list.ResourceLauncher;

/**
 * Opens the app a recent or home resource stands for (the AppInfo in the "args" bundle) the way
 * the resource list opens it, then goes away.
 */
public class SubjectRedirectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getBundleExtra("args");
        AppInfo appInfo = args != null ? (AppInfo) args.getParcelable("appInfo") : null;
        if (appInfo != null) {
            new ResourceLauncher().openApp(this, appInfo);
        }
        finish();
    }
}
