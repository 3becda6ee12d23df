package com.elnoren.mobile.intelligentclassroom;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import app.lifecycle.BaseActivity;

/**
 * The group screens of the smart classroom a page shows students' work on: one row per group screen, by the
 * addresses the page gives in "screen_ips".
 */
public class GroupScreenActivity extends BaseActivity {
    public ListView screenList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> ips = getIntent().getStringArrayListExtra("screen_ips");
        ArrayList<String> rows = new ArrayList<>();
        if (ips != null) {
            for (int i = 0; i < ips.size(); i++) {
                rows.add("第" + (i + 1) + "组  " + ips.get(i));
            }
        }
        screenList = new ListView(this);
        screenList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(screenList);
    }
}
