/*
 * Runs the topic search screen with a TopicSubListFragment as its search fragment. When it closes,
 * it reports which topics were changed or deleted during the search, or it passes on a result that
 * arrives for REQUEST_CODE.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.choice.BackHandler;
import app.search.ui.BaseSearchActivity;

public class TopicSearchActivity extends BaseSearchActivity {
    public static final int REQUEST_CODE = 0xFF23;
    public TopicSubListFragment listFragment;
    /**
     * When a fragment exists, the changed and deleted topics are returned as RESULT_OK, even
     * when nothing changed, unless a result for REQUEST_CODE is being passed back.
     */
    @Override
    public void finish() {
        if (listFragment != null) {
            Intent intent = new Intent();
            Bundle args = new Bundle();
            args.putSerializable("changedTopicList", listFragment.getChangedTopics());
            args.putSerializable("deletedTopicList", listFragment.getDeletedTopics());
            intent.putExtra("args", args);
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            setResult(Activity.RESULT_OK, data);
            // Calling super.finish() skips this class's finish(), so the passed-on data is not
            // overwritten with the topic lists.
            super.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.searchType = 0x3;
        // Expects the launching intent to carry an "args" bundle. Its keys, plus from = 1, are
        // copied into the intent extras before super.onCreate, so createSearchFragment hands them
        // to the fragment as top-level arguments.
        Bundle bundle = getIntent().getBundleExtra("args");
        bundle.putInt("from", 1);
        getIntent().putExtras(bundle);
        super.onCreate(savedInstanceState);
    }

    @Override
    public BackHandler createSearchFragment() {
        listFragment = new TopicSubListFragment();
        listFragment.setArguments(getIntent().getExtras());
        return listFragment;
    }
}
