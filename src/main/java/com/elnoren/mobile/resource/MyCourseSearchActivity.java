/*
 * Opens a search screen holding ResourceSearchFragment, passing it the intent's "args" bundle, or
 * a new one, with the intent's "mode" added. The keyboard starts visible when no "key" keyword was
 * passed and hidden when one was.
 */
package com.elnoren.mobile.resource;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.elnoren.mobile.R;

import app.lifecycle.BaseActivity;
import app.course.list.ResourceSearchFragment;
import app.net.http2.StringUtils3;

public class MyCourseSearchActivity extends BaseActivity {
    public String keyword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getBundleExtra("args");
        int mode = getIntent().getIntExtra("mode", 0);
        if (bundle != null) {
            keyword = bundle.getString("key");
        } else {
            bundle = new Bundle();
        }
        // mode is written even when no args bundle came with the intent, so the fragment always
        // receives it.
        bundle.putInt("mode", mode);
        if (StringUtils3.isEmpty(keyword)) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.flContainer, ResourceSearchFragment.newInstance(bundle)).commit();
    }
}
