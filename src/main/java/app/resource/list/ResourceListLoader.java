/*
 * Loads resources for the signed-in account from ResourceDao on a background thread and keeps the
 * list in result. Once a list is held, onStartLoading delivers it instead of querying again.
 * Nothing shown clears it, so a fresh query needs a new loader.
 */
package app.resource.list;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

import app.resource.table.ResourceDao;

/**
 * Loads the signed-in user's collection from the local store: the resources of the folder
 * "folderId" of the arguments, or all of them when folderId is -2.
 */
public class ResourceListLoader extends AsyncTaskLoader<List<Resource>> {

    public static final long ALL_FOLDERS = -2L;

    private final long folderId;
    private List<Resource> result;

    public ResourceListLoader(Context context, Bundle args) {
        super(context);
        // Null arguments, or arguments without a "folderId" key, both mean all folders.
        this.folderId = args == null ? ALL_FOLDERS : args.getLong("folderId", ALL_FOLDERS);
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }

    @Override
    public List<Resource> loadInBackground() {
        // The owner uid is read when the load runs, not when the loader is created.
        String owner = AccountManager.getInstance().getAccount().getUid();
        ResourceDao dao = ResourceDao.getInstance(getContext());
        List<Resource> list = folderId == ALL_FOLDERS ? dao.listByOwner(owner) : dao.listByFolder(owner, folderId);
        // A null from the DAO becomes an empty list, so the cached and delivered value is never
        // null.
        result = list == null ? new ArrayList<Resource>() : list;
        return result;
    }
}
