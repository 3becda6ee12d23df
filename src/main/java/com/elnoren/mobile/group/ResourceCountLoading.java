/*
 * Shows a loading screen that refetches a group's data and hands it back to the caller. onCreate
 * takes the group from the launching Intent's extras, then loadResourceCount builds the request
 * URL and starts a DataLoader. The loader's completeListener passes the result to DataParser with
 * Group as the target type. onLoadFinished then destroys the loader and calls finishWithResult,
 * which ends the activity.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;

import app.lifecycle.BaseActivity;
import app.api.ApiUrls2;

public class ResourceCountLoading extends BaseActivity {
    public static final int LOADER_ID = 2552;
    public Group group;

    private void loadResourceCount() {
        Bundle args = new Bundle();
        String apiUrl = ApiUrls2.getCircle(group.getId(),group.getBbsid(),
                AccountManager.getInstance().getAccount().getPuid(), 256);
        args.putString("apiUrl", apiUrl);
        // initLoader with an existing id reuses that loader and its last result, so destroying it
        // first forces a fresh request.
        getSupportLoaderManager().destroyLoader(LOADER_ID);
        getSupportLoaderManager().initLoader(LOADER_ID, args, new ResourceCountLoaderCallbacks());
    }

    private void finishWithResult(Result result) {
        Group data = null;
        // Only status 1 counts as success; any other status leaves data null.
        if (result.getStatus() == 1) {
            data = (Group) result.getData();
        }
        Intent intent = new Intent();
        if (data != null) {
            intent.putExtra("group", data);
        }
        // RESULT_OK is returned even on failure, so the caller can tell success only by whether
        // the group extra is present.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_count_loading);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            group = bundle.getParcelable("group");
        }
        loadResourceCount();
    }

    public DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int loaderId, Result result) {
            switch (loaderId) {
                case LOADER_ID:
                    DataParser.parseObject(context, result, Group.class);
                    break;
            }
        }
    };

    public final class ResourceCountLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // Returns null for any id other than LOADER_ID.
            DataLoader loader = null;
            switch (id) {
                case LOADER_ID:
                    loader = new DataLoader(ResourceCountLoading.this, args);
                    loader.setOnCompleteListener(completeListener);
                    break;
                default:
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            int loaderId = loader.getId();
            // Destroying the loader here stops it from redelivering the same result, for example
            // after a configuration change, and lets loadResourceCount start clean.
            getSupportLoaderManager().destroyLoader(loaderId);
            switch (loaderId) {
                case LOADER_ID:
                    finishWithResult(result);
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }
}
