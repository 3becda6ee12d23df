package com.elnoren.mobile.group.topic;

import android.os.Bundle;

import com.elnoren.mobile.R;

import app.group.classid.TopicCheckListFragment;
import app.search.ui.BaseSearchActivity;

/**
 * Searches the group's topics waiting for review: the search bar over a TopicCheckListFragment
 * opened in search mode (the extras carry "fromType", "group" and "courseGroupItem").
 */
public class TopicCheckSearchActivity extends BaseSearchActivity {

    public TopicCheckListFragment listFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAutoSearch(false);
        super.onCreate(savedInstanceState);
        listFragment = TopicCheckListFragment.newInstance(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.container, listFragment).commitNow();
    }

    @Override
    public void onSearch(String text) {
        super.onSearch(text);
        listFragment.search(text);
    }
}
