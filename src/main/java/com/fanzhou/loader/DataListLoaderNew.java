/*
 * Follows the same flow as DataListLoader, but here the reply's data is the item list itself. The
 * request runs in the background, and a thrown or empty reply becomes result 0 with errorMsg,
 * which falls back to the exception's class name when its message is empty. A null data is
 * replaced by an empty ArrayList on success and on failure alike, and the raw reply is not kept.
 */
package com.fanzhou.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.to.TDataListNew;

import java.util.ArrayList;

import json.JsonParser;

/**
 * Like {@link DataListLoader}, for replies whose data is the item list itself (TDataListNew);
 * data is never null. A failure is result 0 with errorMsg.
 */
public class DataListLoaderNew<T> extends AsyncTaskLoader<TDataListNew<T>> {

    private final Bundle args;
    private final Class<T> itemClass;

    public DataListLoaderNew(Context context, Bundle args, Class<T> itemClass, boolean keepJson) {
        super(context);
        this.args = args == null ? new Bundle() : args;
        this.itemClass = itemClass;
    }

    @Override
    protected void onStartLoading() {
        // Each start triggers a new request rather than returning an earlier result.
        forceLoad();
    }

    @Override
    @SuppressWarnings("unchecked")
    public TDataListNew<T> loadInBackground() {
        TDataListNew<T> data;
        try {
            String json = DataLoader.load(args);
            if (TextUtils.isEmpty(json)) {
                // Thrown so that an empty body takes the same failure path as a network error.
                throw new Exception("接口异常，数据为空");
            }
            data = (TDataListNew<T>) JsonParser.getInstance().fromJson(json, TDataListNew.getType(itemClass));
        } catch (Exception e) {
            e.printStackTrace();
            data = new TDataListNew<>();
            data.setResult(0);
            data.setErrorMsg(TextUtils.isEmpty(e.getMessage()) ? e.getClass().getSimpleName() : e.getMessage());
        }
        if (data.getData() == null) {
            data.setData(new ArrayList<T>());
        }
        return data;
    }
}
