/*
 * Reads every contact from ContactPersonInfoDao on a background thread through a LoaderManager
 * loader. It gives the list to the listener once per search call and destroys the loader after
 * each delivery.
 */
package app.core.main.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.elnoren.study.contacts.ContactPersonInfo;

import app.contacts.dao.ContactPersonInfoDao;

import java.util.List;

/**
 * Loads the user's contacts from the local contact table off the main thread and hands the whole
 * list to the listener; the caller matches the keyword against it.
 */
public class ContactLoader implements LoaderManager.LoaderCallbacks<List<ContactPersonInfo>> {

    public static final int LOADER_ID = 0x434c;

    private final Context context;
    private final DataLoadListener<ContactPersonInfo> listener;
    private final LoaderManager loaderManager;

    public ContactLoader(Context context, DataLoadListener<ContactPersonInfo> listener, LoaderManager loaderManager) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.loaderManager = loaderManager;
    }

    public void search(String keyword) {
        // Destroying first makes initLoader create a new loader, so each call rereads the table
        // instead of reusing an earlier result.
        loaderManager.destroyLoader(LOADER_ID);
        loaderManager.initLoader(LOADER_ID, null, this);
    }

    @Override
    public Loader<List<ContactPersonInfo>> onCreateLoader(int id, Bundle args) {
        return new AsyncTaskLoader<List<ContactPersonInfo>>(context) {
            @Override
            protected void onStartLoading() {
                // Starting the loader forces the read, because AsyncTaskLoader would not load
                // otherwise.
                forceLoad();
            }

            @Override
            public List<ContactPersonInfo> loadInBackground() {
                return ContactPersonInfoDao.getInstance(getContext()).listContacts();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<ContactPersonInfo>> loader, List<ContactPersonInfo> contacts) {
        // Destroyed so the same result is not delivered a second time, for example after the host
        // restarts.
        loaderManager.destroyLoader(LOADER_ID);
        // A null result, or a missing listener, means nothing is delivered, not even an empty
        // list.
        if (listener != null && contacts != null) {
            listener.onLoaded(contacts);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<ContactPersonInfo>> loader) {
    }
}
