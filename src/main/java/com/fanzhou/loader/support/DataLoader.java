package com.fanzhou.loader.support;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.android.common.utils.HttpUtils;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Loads the reply of the URL in args ("apiUrl", or "url") into a {@link Result}'s rawData on a
 * background thread: a GET, or a POST of "fieldsMap" (multipart with "filesMap"). An
 * {@link OnLoadingListener} replaces the request with its own work; an {@link OnCompleteListener}
 * then parses the result, still in the background.
 */
public class DataLoader extends AsyncTaskLoader<Result> {

    public static final String DATA_URL = "apiUrl";

    private final Bundle args;
    private OnLoadingListener onLoadingListener;
    private OnCompleteListener onCompleteListener;

    public DataLoader(Context context, Bundle args) {
        super(context);
        this.args = args == null ? new Bundle() : args;
    }

    public void setOnLoadingListener(OnLoadingListener onLoadingListener) {
        this.onLoadingListener = onLoadingListener;
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    public Bundle getArgs() {
        return args;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Result loadInBackground() {
        Result result = new Result();
        if (onLoadingListener != null) {
            onLoadingListener.onLoadingInBackground(this, result);
        } else {
            try {
                String raw = load(args);
                result.setRawData(raw);
                if (TextUtils.isEmpty(raw)) {
                    DataParser.processError(getContext(), result, null, "接口异常，数据为空");
                } else {
                    result.setStatus(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                DataParser.processError(getContext(), result, e, null);
            }
        }
        if (onCompleteListener != null) {
            onCompleteListener.onCompleteInBackground(getContext(), getId(), result);
        }
        return result;
    }

    /**
     * The request that args describe: the URL under "apiUrl" or "url"; a POST when "fieldsMap" or
     * "filesMap" is there, else a GET.
     */
    @SuppressWarnings("unchecked")
    public static String load(Bundle args) throws IOException {
        String url = args.getString(DATA_URL);
        if (TextUtils.isEmpty(url)) {
            url = args.getString("url");
        }
        if (TextUtils.isEmpty(url)) {
            throw new IOException("url is empty");
        }
        Map<String, String> fields = (Map<String, String>) args.getSerializable("fieldsMap");
        Map<String, File> files = (Map<String, File>) args.getSerializable("filesMap");
        if (fields == null && files == null) {
            return HttpUtils.fetchString(url);
        }
        return HttpUtils.post(url, fields, files);
    }

    /** Does the loading instead of the request, on the loader's thread. */
    public interface OnLoadingListener {
        void onLoadingInBackground(DataLoader loader, Result result);
    }

    /** Parses the loaded result on the loader's thread, before it is delivered. */
    public interface OnCompleteListener {
        default void onCompleteInBackground(Context context, int id, Result result) {
            onCompleteInBackground(id, result);
        }

        default void onCompleteInBackground(int id, Result result) {
        }
    }
}
