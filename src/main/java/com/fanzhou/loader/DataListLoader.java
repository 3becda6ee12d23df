/*
 * Runs the request in a background loader and always delivers a usable TDataList: either the
 * parsed reply, or a failure with result 0 whose errorMsg is the exception text, or the
 * exception's class name when that text is empty. Both paths end in the same step, which puts an
 * empty TList in place of a null data and an empty ArrayList in place of a null list, so callers
 * can iterate without null checks.
 */
package com.fanzhou.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TList;

import java.util.ArrayList;

import json.JsonParser;

/**
 * Loads the request that args describe (see {@link DataLoader#load}) and parses the reply as
 * TDataList&lt;T&gt;; data and its list are never null. A failure is result 0 with errorMsg.
 * With keepJson the raw reply is kept in jsonData.
 */
public class DataListLoader<T> extends AsyncTaskLoader<TDataList<T>> {

    private final Bundle args;
    private final Class<T> itemClass;
    private final boolean keepJson;

    public DataListLoader(Context context, Bundle args, Class<T> itemClass, boolean keepJson) {
        super(context);
        this.args = args == null ? new Bundle() : args;
        this.itemClass = itemClass;
        this.keepJson = keepJson;
    }

    @Override
    protected void onStartLoading() {
        // Each start of the loader triggers a new request, because no delivered result is cached
        // here.
        forceLoad();
    }

    @Override
    @SuppressWarnings("unchecked")
    public TDataList<T> loadInBackground() {
        TDataList<T> data;
        try {
            String json = DataLoader.load(args);
            if (TextUtils.isEmpty(json)) {
                // An empty reply is thrown on purpose, so the catch below turns it into result 0
                // with this text.
                throw new Exception("接口异常，数据为空");
            }
            data = (TDataList<T>) JsonParser.getInstance().fromJson(json, TDataList.getType(itemClass));
            if (keepJson) {
                data.setJsonData(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
            data = new TDataList<>();
            data.setResult(0);
            data.setErrorMsg(TextUtils.isEmpty(e.getMessage()) ? e.getClass().getSimpleName() : e.getMessage());
        }
        if (data.getData() == null) {
            data.setData(new TList<T>());
        }
        if (data.getData().getList() == null) {
            data.getData().setList(new ArrayList<T>());
        }
        return data;
    }
}
