/*
 * Runs a DataLoader for the check URL through the given LoaderManager and turns its Result into a
 * yes or no for the LoadCallback. load() calls onStart, then destroys and starts loader LOADER_ID
 * again so that each call fetches anew. onLoadFinished destroys the loader once more and calls
 * onChecked. The callback must be set before load() to receive both calls.
 */
package app.resource.list;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;

import org.json.JSONObject;

/**
 * Asks the server whether the user may open a resource (the rights check URL) and reports the answer:
 * a reply whose "result" is 1 grants it; any other reply or a failed request refuses it.
 */
public class ResourceCheckLoader implements LoaderManager.LoaderCallbacks<Result> {

    /**
     * Other loaders in the same LoaderManager need a different id, or load() would destroy them.
     */
    public static final int LOADER_ID = 0x5243;

    private final Context context;
    private final LoaderManager loaderManager;
    private final String url;
    private LoadCallback loadCallback;

    public ResourceCheckLoader(Context context, LoaderManager loaderManager, String url) {
        this.context = context;
        this.loaderManager = loaderManager;
        this.url = url;
    }

    public void setLoadCallback(LoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    public void load() {
        if (loadCallback != null) {
            loadCallback.onStart();
        }
        Bundle args = new Bundle();
        args.putString(DataLoader.DATA_URL, url);
        // initLoader with an existing id reuses the old loader and its last result. Destroying it
        // first forces a fresh request.
        loaderManager.destroyLoader(LOADER_ID);
        loaderManager.initLoader(LOADER_ID, args, this);
    }

    @Override
    public Loader<Result> onCreateLoader(int id, Bundle args) {
        return new DataLoader(context, args);
    }

    @Override
    public void onLoadFinished(Loader<Result> loader, Result result) {
        loaderManager.destroyLoader(LOADER_ID);
        boolean right = false;
        // Raw data is parsed only when the Result is non-null and has status 1. Otherwise right
        // stays false.
        if (result != null && result.getStatus() == 1) {
            try {
                // optInt returns 0 when "result" is missing, so such a reply refuses. Malformed
                // JSON throws into the catch and also leaves right false.
                right = new JSONObject(result.getRawData()).optInt("result") == 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (loadCallback != null) {
            loadCallback.onChecked(right);
        }
    }

    @Override
    public void onLoaderReset(Loader<Result> loader) {
    }

    public interface LoadCallback {
        void onStart();

        void onChecked(boolean right);
    }
}
