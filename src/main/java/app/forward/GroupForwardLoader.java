/*
 * Submits a group share form as a multipart request through a DataLoader run by the activity's
 * LoaderManager, and reports progress to an optional LoadListener. submitForm puts text fields and
 * scaled image files into two maps, puts the request URL into a Bundle and starts the loader under
 * LOADER_ID. FormLoaderCallbacks adds the two maps to that Bundle when the loader is created. When
 * the result arrives, the loader is destroyed and the listener gets onSuccess or onFailure, then
 * onLoadEnd.
 */
package app.forward;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.elnoren.mobile.forward.FormParams4Group;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;

import app.api.ApiUrls2;
import app.net.http2.StringUtils3;
import json.ImageUtils;
import json.JsonParser;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class GroupForwardLoader implements DataLoader.OnCompleteListener {

    /**
     * Single id used to destroy, start and recognise this class's loader; callbacks with other ids
     * are ignored.
     */
    public static final int LOADER_ID = 0xff11;

    public static final float SIZE_LIMIT = 850.0f;

    public LoadListener listener;

    public FragmentActivity activity;
    public LoaderManager loaderManager;

    /**
     * The LoaderManager is taken from the activity once, so the loaders this class starts belong
     * to that activity.
     */
    public GroupForwardLoader(FragmentActivity activity) {
        this.activity = activity;
        loaderManager = activity.getSupportLoaderManager();
    }

    /**
     * Registered on each DataLoader in onCreateLoader; only results for LOADER_ID are passed to
     * DataParser.parseResultStatus.
     */
    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {
        if (id == LOADER_ID) {
            DataParser.parseResultStatus(context, result);
        }
    }

    public void submitForm(FormParams4Group params) {
        // initLoader reuses an existing loader with the same id, so the old one is destroyed
        // first; that way each submit builds a new loader with the new maps.
        loaderManager.destroyLoader(LOADER_ID);

        if (listener != null) {
            listener.onLoadStart();
        }

        HashMap<String, String> fieldsMap = new HashMap<String, String>();
        HashMap<String, File> filesMap = new HashMap<String, File>();
        try {
            // A blank title, content or files_url is left out of the request rather than sent
            // empty.
            if (!StringUtils3.isBlank(params.getTitle()))
                fieldsMap.put("title", params.getTitle());
            if (!StringUtils3.isBlank(params.getContent()))
                fieldsMap.put("content", params.getContent());
            if (!StringUtils3.isBlank(params.getFiles_url()))
                fieldsMap.put("files_url", params.getFiles_url());

            addFiles(filesMap, params.getImages());

            com.google.gson.Gson serializer = JsonParser.getSerializer();
            fieldsMap.put("sourceInfo", serializer.toJson(params.getSourceInfo()));
            fieldsMap.put("destinationInfo", serializer.toJson(params.getDestinationInfo()));

            fieldsMap.put("remind", params.getRemind() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", ApiUrls2.addShareUrl(AccountManager.getInstance().getAccount().getUid(), 1));
        loaderManager.initLoader(LOADER_ID, bundle, new FormLoaderCallbacks(fieldsMap, filesMap));
    }

    /**
     * Replaces each album item with a scaled copy from ImageUtils and skips items whose copy path
     * is empty or missing on disk. The key index comes from the map size, so skipped images leave
     * no gaps: with three images where the second fails, the keys are files#0 and files#1.
     */
    private void addFiles(HashMap<String, File> filesMap, List<AlbumItem> images) {
        if (images != null && !images.isEmpty()) {
            for (AlbumItem item : images) {
                String path = ImageUtils.scaleAndSaveLarge(activity, item.getMediaPath());
                if (StringUtils3.isEmpty(path) || !new File(path).exists()) {
                    continue;
                }
                // Each image is its own part named "files" (keys "files#0", "files#1", …).
                filesMap.put("files#" + filesMap.size(), new File(path));
            }
        }
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    public interface LoadListener {
        void onLoadStart();        // 上传开始

        void onLoadEnd();        // 上传结束

        void onSuccess(Result result);    // 上传成功

        void onFailure(Result result);    // 上传失败
    }

    /**
     * Holds the prepared maps until the LoaderManager asks for the loader. It then puts them into
     * the Bundle from submitForm, next to apiUrl, before passing that Bundle to the DataLoader.
     */
    public class FormLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public HashMap<String, String> fieldsMap;
        public HashMap<String, File> filesMap;

        public FormLoaderCallbacks(HashMap<String, String> fieldsMap, HashMap<String, File> filesMap) {
            this.fieldsMap = fieldsMap;
            this.filesMap = filesMap;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle bundle) {
            if (id == LOADER_ID) {
                bundle.putSerializable("fieldsMap", fieldsMap);
                bundle.putSerializable("filesMap", filesMap);
                DataLoader loader = new DataLoader(activity, bundle);
                loader.setOnCompleteListener(GroupForwardLoader.this);
                return loader;
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            int id = loader.getId();
            // The finished loader is destroyed so its result is delivered only once. A status of 1
            // counts as success and any other value as failure, and onLoadEnd follows either one.
            loaderManager.destroyLoader(id);
            if (id == LOADER_ID) {
                if (data.getStatus() == 1) {
                    if (listener != null) {
                        listener.onSuccess(data);
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure(data);
                    }
                }
                if (listener != null) {
                    listener.onLoadEnd();
                }
            }

        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }
}
