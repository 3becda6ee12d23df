/*
 * Each submitted search builds a fresh MessageMergeFragment from a copy of the intent's extras
 * plus "kw", and swaps it into the container.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;

import app.chat.adapter.MessageMergeFragment;
import app.search.ui.BaseSearchActivity;

/**
 * Searches the messages of one kind (extras "messageSpeciesId" and "title"): each search submitted
 * loads the kind's messages with the words as "kw".
 */
public class MessageSearchActivity extends BaseSearchActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both flags are set before super.onCreate, where the base search activity does its setup.
        setAutoSearch(false);
        setNeedBaseView(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getSearchHint() {
        return getString(R.string.pcenter_message_search);
    }

    @Override
    public void onSearch(String text) {
        keyword = text;
        // The extras are copied so that "kw" is not written into the intent's own extras.
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        args.putString("kw", text);
        Fragment fragment = new MessageMergeFragment();
        fragment.setArguments(args);
        searchHandler = (MessageMergeFragment) fragment;
        // commitAllowingStateLoss lets a search go through even after the activity state has been
        // saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }
}
