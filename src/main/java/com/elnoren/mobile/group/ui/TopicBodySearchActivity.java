/*
 * Search screen for topic bodies. It reuses the caller's "args" bundle with "from" set to 14 to
 * build a TopicBodyFragment that shows the results. On back, it returns update and delete flags in
 * the result and puts the fragment's topic back into TempDataCache under "topic".
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;

import app.iclass.sync.TempDataCache;
import topic.body.TopicBodyFragment;
import app.search.ui.SearchActivity;

public class TopicBodySearchActivity extends SearchActivity {

    private Bundle extras;
    private TopicBodyFragment searchFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // searchType and extras are set before super.onCreate, so they are already in place when
        // the base setup runs.
        searchType = 19;
        extras = getIntent().getBundleExtra("args");
        super.onCreate(savedInstanceState);
    }

    public void addHistory(String searchContent) {
        extras.putInt("from", 14);
        extras.putString("searchContent", searchContent);
        searchFragment = TopicBodyFragment.newInstance(extras);
        // Adds a new fragment on the back stack on each call. commitAllowingStateLoss avoids the
        // exception thrown after the state has been saved.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_search, searchFragment).addToBackStack(TopicBodySearchActivity.class.getName()).commitAllowingStateLoss();
    }

    @Override
    public void filterResults(String searchContent) {
        // Filtering is forwarded only to a live fragment.
        if (searchFragment != null && !searchFragment.isFinishing())
            searchFragment.search(searchContent);
    }

    @Override
    public Fragment createResultFragment() {
        // Reuses the fragment if addHistory already created one.
        if (searchFragment == null) {
            extras.putInt("from", 14);
            searchFragment = TopicBodyFragment.newInstance(extras);
        }
        return searchFragment;
    }

    @Override
    public void onBackPressed() {
        TempDataCache.getInstance().remove("topicBody");
        TempDataCache.getInstance().remove("topic");
        if (null != searchFragment) {
            if (!searchFragment.canGoBack()) {
                return;
            }
            Bundle bundle = new Bundle();
            // Put back after both keys were removed above, so the caller can read the topic.
            TempDataCache.getInstance().put("topic", searchFragment.getTopic());
            bundle.putBoolean("isUpdate", searchFragment.isUpdate());
            bundle.putBoolean("isDeleteTopicOnSearch", searchFragment.isDeleteTopicOnSearch());
            Intent intent = new Intent();
            intent.putExtra("args", bundle);
            setResult(RESULT_OK, intent);

        } else {
            super.onBackPressed();
        }
        finish();
    }
}
