package com.elnoren.study.contacts.ui;

import android.os.Bundle;
import android.view.View;

/**
 * Both attention lists of a person on one screen: it opens on the people the person follows, and a
 * tap on the title switches to the people who follow the person and back. Extras as for
 * {@link PersonAttentionActivity}: "isCurrentUser" and "user".
 */
public class MyFollowToFollowMeActivity extends PersonAttentionActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!getIntent().hasExtra("attentionType")) {
            getIntent().putExtra("attentionType", TYPE_FOLLOWING);
        }
        super.onCreate(savedInstanceState);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getIntent().putExtra("attentionType", attentionType == TYPE_FOLLOWING ? TYPE_FOLLOWERS : TYPE_FOLLOWING);
                recreate();
            }
        });
    }
}
