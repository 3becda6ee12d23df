/*
 * Shows a group's topic screen. It reads the group, groupId, bbsId, name and validateMsgId from
 * the intent extras and hosts ResourceTopicListFragment in R.id.fragment. reloadTopicList fetches
 * the group through a DataLoader, loadCompleteListener parses it into a Group in the background,
 * and handleLoadResult adds either the resource list or the sub list fragment. A back press goes
 * to the fragments before the activity closes, and a group returned for REQUEST_CODE_GROUP
 * refreshes the held group and shows the resource list.
 */
package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.TopicSubListFragment;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;

import app.lifecycle.BackNavigable;
import app.lifecycle.BaseActivity;
import app.api.ApiUrls2;
import app.group.classid.FolderCacheManager;
import app.widget.ToastUtils2;

import java.lang.ref.WeakReference;

public class TopicListActivity extends BaseActivity {
    /**
     * Request code that onActivityResult checks before taking a returned group.
     */
    public final static int REQUEST_CODE_GROUP = 0x0000faac;
    /**
     * Id of the single loader this activity runs. It is shared by the loader callbacks and the
     * background parser.
     */
    public static final int LOADER_ID = 0x000098f0;

    public static final String SUB_LIST_FRAGMENT_TAG = "TopicSubListFragment";
    public static final String RESOURCE_LIST_FRAGMENT_TAG = "ResourceTopicListFragment";

    /**
     * Holds the activity only weakly. handleLoadResult uses it to post the fragment transaction.
     */
    public ActivityHandler handler = new ActivityHandler(this);

    public String groupId;
    public String bbsId;
    public String name;
    public String validateMsgId;

    public Group group;
    public TopicSubListFragment subListFragment;
    public ResourceTopicListFragment resourceListFragment;

    public View loadingView;
    public View reloadView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list2);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            group = (Group) bundle.getParcelable("group");
            groupId = bundle.getString("groupId");
            bbsId = bundle.getString("bbsId");
            name = bundle.getString("name");
            validateMsgId = bundle.getString("validateMsgId");
        }

        // A Group extra overrides the groupId, bbsId and name read from the plain extras.
        if (group != null) {
            groupId = group.getId();
            bbsId = group.getBbsid();
            name = group.getName();
        }

        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(group != null ? group.getName() : name);

        loadingView = findViewById(R.id.pbWait);
        reloadView = findViewById(R.id.reload);
        // The reload view stays hidden until a load fails.
        reloadView.setVisibility(View.GONE);

        // The resource list is added at creation (a recreated screen keeps the restored one);
        // subListFragment stays null unless handleLoadResult sets it.
        resourceListFragment = (ResourceTopicListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (resourceListFragment == null) {
            resourceListFragment = ResourceTopicListFragment.newInstance(bundle);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment, resourceListFragment)
                    .commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared FolderCacheManager when this screen is destroyed.
        FolderCacheManager.getInstance().clear();
    }

    @Override
    public void onBackPressed() {
        // Each fragment gets a chance to consume the back press, the sub list first and then the
        // resource list. Only when neither does is the audio float window shown and the activity
        // closed.
        if (subListFragment != null && subListFragment.isAdded()) {
            if (subListFragment instanceof BackNavigable && subListFragment.canGoBack()) {
                BackNavigable back = (BackNavigable) subListFragment;
                if (back.onBackPressed()) {
                    return;
                }
            }
        }
        if (resourceListFragment != null && resourceListFragment.isAdded()) {
            if (resourceListFragment instanceof BackNavigable && resourceListFragment.canGoBack()) {
                BackNavigable back = (BackNavigable) resourceListFragment;
                if (back.onBackPressed()) {
                    return;
                }
            }
        }
        AudioPlayerController.getInstance().showFloatWindows();
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_GROUP && resultCode == RESULT_OK) {
            if (data != null) {
                Group group = (Group) data.getParcelableExtra("group");
                if (group != null) {
                    // Only hasRecs and topicIndex are copied into the held group; the returned
                    // object itself is not kept.
                    if (this.group != null) {
                        this.group.setHasRecs(group.getHasRecs());
                        this.group.setTopicIndex(group.getTopicIndex());
                    }
                    // With no resource list yet, one is created from the launch extras and
                    // replaces the container's content. Otherwise the sub list is hidden, the
                    // resource list is shown, and its tabs are rebuilt.
                    if (resourceListFragment == null) {
                        resourceListFragment = ResourceTopicListFragment.newInstance(getIntent().getExtras());
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fragment, resourceListFragment, RESOURCE_LIST_FRAGMENT_TAG)
                                .commit();
                    } else {
                        if (subListFragment != null) {
                            getSupportFragmentManager().beginTransaction().hide(subListFragment).commit();
                        }
                        getSupportFragmentManager().beginTransaction().show(resourceListFragment).commit();
                        resourceListFragment.initTabs();
                    }
                }
            }
        }
    }

    private void reloadTopicList() {
        Bundle args = new Bundle();
        // The API URL built from groupId, bbsId and the current puid travels to the loader in the
        // args bundle under "apiUrl".
        args.putString("apiUrl", ApiUrls2.getCircle(groupId, bbsId, AccountManager.getInstance().getAccount().getPuid(), 256));

        // The old loader is destroyed first, so initLoader creates a new one with these args
        // instead of reusing the previous loader and its result.
        getSupportLoaderManager().destroyLoader(LOADER_ID);
        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        // Removing the listener while loading keeps repeat taps from starting another reload.
        reloadView.setOnClickListener(null);
        getSupportLoaderManager().initLoader(LOADER_ID, args, new TopicLoaderCallbacks());
    }

    private void handleLoadResult(Result result) {
        // Status 1 is treated as success, with getData holding the Group parsed in the background.
        if (result.getStatus() == 1) {
            group = (Group) result.getData();
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // The loaded group and validateMsgId are put into the bundle handed to the new
                // fragment.
                bundle.putParcelable("group", group);
                bundle.putString("validateMsgId", validateMsgId);
            }
            final boolean canAddMember = canAddMember(group);
            // Picks the resource list when the group has recs or the user may add members, and the
            // sub list otherwise.
            if (group.getHasRecs() > 0 || canAddMember) {
                resourceListFragment = ResourceTopicListFragment.newInstance(bundle);
            } else {
                subListFragment = TopicSubListFragment.newInstance(bundle);
            }

            // Fragment transactions cannot be committed directly inside onLoadFinished, so the add
            // is posted. It is skipped if the activity is already finishing.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    // Re-tests the same condition as above so that the fragment added is the one
                    // that was created.
                    if (group.getHasRecs() == 0 && !canAddMember) {
                        getSupportFragmentManager().beginTransaction()
                                .add(R.id.fragment, subListFragment)
                                .commit();
                    } else {
                        getSupportFragmentManager().beginTransaction()
                                .add(R.id.fragment, resourceListFragment)
                                .commit();
                    }
                }
            });

        } else {
            // On failure the message is toasted and the reload view is offered; tapping it calls
            // reloadTopicList again.
            ToastUtils2.showText(TopicListActivity.this, result.getMessage());
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reloadTopicList();
                }
            });
        }
    }

    private boolean canAddMember(Group group) {
        // True only when the group and its auth both exist and getAddMem returns 1.
        return group != null && group.getGroupAuth() != null && group.getGroupAuth().getAddMem() == 1;
    }

    /**
     * handleMessage only defers to Handler. The class is used for post calls.
     */
    public static class ActivityHandler extends Handler {
        public WeakReference<TopicListActivity> activityRef;
        public ActivityHandler(TopicListActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    public DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            // Runs off the main thread and parses the raw result into a Group before
            // onLoadFinished receives it.
            switch (id) {
                case LOADER_ID:
                    DataParser.parseObject(context, result, Group.class);
                    break;
            }
        }
    };

    public final class TopicLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = null;
            switch (id) {
                case LOADER_ID:

                    // Builds a DataLoader from args carrying apiUrl. Any other id returns null.
                    loader = new DataLoader(TopicListActivity.this, args);
                    loader.setOnCompleteListener(loadCompleteListener);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, final Result result) {
            int id = loader.getId();
            // The loader is destroyed as soon as it delivers, so its result is handled once, and
            // reloadTopicList starts a new loader each time.
            getSupportLoaderManager().destroyLoader(id);
            switch (loader.getId()) {

                case LOADER_ID:
                    handleLoadResult(result);
                    break;
            }
        }
        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }
}
