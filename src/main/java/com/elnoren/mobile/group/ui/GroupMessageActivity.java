package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;

import topic.body.GroupMessageFragment;
import topic.body.SwipeBackActivity;

/**
 * Hosts a single GroupMessageFragment that is built from the intent's "args" bundle.
 */
public class GroupMessageActivity extends SwipeBackActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        if (savedInstanceState != null) {
            return;
        }
        GroupMessageFragment msgFragment = GroupMessageFragment.newInstance(getIntent().getBundleExtra("args"));
        // replace is used instead of add, and this runs only on first creation (a restored fragment
        // is kept on recreation), so the container ends up holding a single fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, msgFragment).commit();
    }
}
