/*
 * Runs a keyword search of the group square as a one-shot background load. search puts the first
 * page's URL in the loader arguments and restarts the loader. The AsyncTaskLoader fetches and
 * parses that page, and onLoadFinished records the total count and passes the list to the
 * listener. getTotalCount stays 0 until a load has finished.
 */
package app.core.main.course.market;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.elnoren.mobile.group.Group;
import com.fanzhou.to.TList;

import java.util.ArrayList;

import app.api.ApiUrls2;
import app.core.main.loader.DataLoadListener;
import app.group.GroupParser;
import app.net.http2.HttpHelper;

/**
 * Searches the group square (the public groups) for a keyword through the LoaderManager; the
 * groups found go to the listener, and getTotalCount tells how many there are in all.
 */
public class GroupMarketLoader implements LoaderManager.LoaderCallbacks<TList<Group>> {

    public static final int LOADER_ID = 0x4d41;

    private final Context context;
    private final LoaderManager loaderManager;
    private final DataLoadListener<Group> listener;
    private int totalCount;

    public GroupMarketLoader(Context context, LoaderManager loaderManager, DataLoadListener<Group> listener) {
        this.context = context.getApplicationContext();
        this.loaderManager = loaderManager;
        this.listener = listener;
    }

    public void search(String keyword) {
        Bundle args = new Bundle();
        args.putString("url", ApiUrls2.searchGroupSquareUrl(keyword, 1));
        // restartLoader drops any search still running under LOADER_ID, so only the latest
        // keyword's result reaches the listener.
        loaderManager.restartLoader(LOADER_ID, args, this);
    }

    public int getTotalCount() {
        return totalCount;
    }

    @NonNull
    @Override
    public Loader<TList<Group>> onCreateLoader(int id, final Bundle args) {
        return new AsyncTaskLoader<TList<Group>>(context) {
            @Override
            protected void onStartLoading() {
                // AsyncTaskLoader loads nothing until forced, so starting the loader starts the
                // fetch.
                forceLoad();
            }

            @Override
            public TList<Group> loadInBackground() {
                return GroupParser.parseGroupPage(HttpHelper.fetchText(args.getString("url")));
            }
        };
    }

    @Override
    public void onLoadFinished(@NonNull Loader<TList<Group>> loader, TList<Group> result) {
        // Destroying the loader keeps the finished result from being delivered again, for example
        // when the host restarts; the next search creates a new loader.
        loaderManager.destroyLoader(LOADER_ID);
        totalCount = result == null ? 0 : result.getAllCount();
        // A failed fetch, or a page without a list, gives the listener an empty list rather than
        // null.
        listener.onLoaded(result == null || result.getList() == null ? new ArrayList<Group>() : result.getList());
    }

    @Override
    public void onLoaderReset(@NonNull Loader<TList<Group>> loader) {
    }
}
