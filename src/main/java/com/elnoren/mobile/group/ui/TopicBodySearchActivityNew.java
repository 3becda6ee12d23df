/*
 * Hosts a topic-body search screen: onCreate tags the incoming "args" bundle with a source value
 * before the base search activity starts, and pressing back clears cached topic data, then returns
 * the fragment's topic and update/delete flags to the caller before finishing.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;

import app.iclass.sync.TempDataCache;
import topic.body.TopicBodyFragment2;
import app.choice.BackHandler;
import app.search.ui.BaseSearchActivity;

public class TopicBodySearchActivityNew extends BaseSearchActivity {

    private Bundle extras;
    private TopicBodyFragment2 fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        searchType = 19;
        // The launching intent must carry an "args" bundle, or putInt fails on null.
        Bundle extras = getIntent().getBundleExtra("args");
        extras.putInt("from", 14);
        getIntent().putExtras(extras);
        // The search type and extras are set first so they are in place when the base onCreate
        // runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    public BackHandler createSearchFragment() {
        fragment = new TopicBodyFragment2();
        return fragment;
    }

    @Override
    public void onBackPressed() {
        TempDataCache.getInstance().remove("topicBody");
        TempDataCache.getInstance().remove("topic");
        // This field is assigned when the search fragment is created.
        // Otherwise back uses default handling and then finish.
        if (null != fragment) {
            // When the fragment refuses, the activity stays open and no result is set.
            if (!fragment.canGoBack()) {
                return;
            }
            Bundle bundle = new Bundle();
            // The current topic goes back into the cache right after the clear above, so the
            // caller can read it.
            TempDataCache.getInstance().put("topic", fragment.getTopic());
            bundle.putBoolean("isUpdate", fragment.isUpdate());
            bundle.putBoolean("isDeleteTopicOnSearch", fragment.isDeleteTopicOnSearch());
            Intent intent = new Intent();
            intent.putExtra("args", bundle);
            setResult(RESULT_OK, intent);

        } else {
            super.onBackPressed();
        }
        finish();
    }

}
